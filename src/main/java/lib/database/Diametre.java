/*
 * Describes a diameter entry with a name, an inside measure and a width, and derives three layout
 * values from the width: Cadre, Padding and BorderRadius. Only id, nom, interieur and largeur go
 * through JSON and the table. The derived values are recomputed by PaddingCalcul whenever largeur
 * is set, in the plain constructor, in fromJson and in fromDatabase. Query results are sorted by
 * largeur, then nom.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Diametre
{
    //<editor-fold desc="Diametre">

    //<editor-fold "Attributes">
    public int id;
    public String nom;
    public double interieur;
    public int largeur;

    /**
     * Derived by PaddingCalcul from largeur and never saved; they change only when it reruns.
     */
    public int Padding;
    public int BorderRadius;
    public int Cadre;
    //</editor-fold>

    //<editor-fold "Methods">
    private void PaddingCalcul()
    {
        // Cadre is largeur rounded up to a multiple of 30: largeur 45 gives ceil(1.5) = 2, so
        // Cadre is 60, and largeur 60 stays 60.
        this.Cadre =  (int) Math.ceil((double) this.largeur / 30) * 30;
        // Half the gap between Cadre and largeur, rounded down: (60 - 45) / 2 = 7.5 gives 7, and a
        // largeur that is already a multiple of 30 gives 0.
        this.Padding =  (int) Math.floor((double) (this.Cadre - this.largeur) / 2);
        // Half of largeur rounded down, so 45 gives 22.
        this.BorderRadius =  (int) Math.floor((double) this.largeur / 2);
    }

    @Override
    public String toString()
    {
        return String.valueOf(this.nom);
    }
    //</editor-fold>

    // </editor-fold>

    //<editor-fold desc="Constructor">
    public Diametre(int id, String nom, int largeur)
    {
        // interieur is not set here and stays 0.0, which is the value saveToDb then writes.
        this.id = id;
        this.nom = nom;
        this.largeur = largeur;
        PaddingCalcul();
    }
    //</editor-fold>

    //<editor-fold desc="JSON relative">
    public Diametre(JSONObject valuesAsJson)
    {
        fromJson(valuesAsJson);
    }

    public void fromJson(JSONObject valuesAsJson)
    {
        try
        {
            this.id = valuesAsJson.getInt("id");
            this.nom = valuesAsJson.getString("nom");
            this.interieur = valuesAsJson.getDouble("interieur");
            this.largeur = valuesAsJson.getInt("largeur");
            // Runs only after largeur is read; if an earlier key throws, the derived values are
            // not recomputed. The error is logged, not rethrown.
            PaddingCalcul();
        }
        catch (JSONException e)
        {
            ControllerActivity.createLogFileStatically("Database.Diametre", e);
            e.printStackTrace();
        }

    }
    //</editor-fold>

    //<editor-fold desc="Database management">

    //<editor-fold desc="Database attributes">
    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    //</editor-fold>

    //<editor-fold desc="Database methods">

    //<editor-fold desc="Constructors for create from database">
    public Diametre(SQLiteResponse valuesAsSQLiteResponse)
    {
        fromDatabase(valuesAsSQLiteResponse);
    }

    public void fromDatabase(SQLiteResponse valuesAsSQLiteResponse)
    {
        this.id = valuesAsSQLiteResponse.getInt("id");
        this.nom = valuesAsSQLiteResponse.getString("nom");
        this.interieur = valuesAsSQLiteResponse.getDouble("interieur");
        this.largeur = valuesAsSQLiteResponse.getInt("largeur");
        // The derived fields are rebuilt from the stored width because the table has no columns
        // for them.
        PaddingCalcul();
    }
    //</editor-fold>

    //<editor-fold desc="CRUD">
    public static Diametre getByIdFromDb(int id)
    {
        String where = "id='" + String.valueOf(id) + "'";
        String order = "id asc";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // A miss returns null; the response is closed on both branches.
        if (sqLiteResponse.moveToFirst())
        {
            Diametre element = new Diametre(sqLiteResponse);
            sqLiteResponse.close();
            return element;
        }
        else
        {
            sqLiteResponse.close();
            return null;
        }
    }

    public static Diametre[] getAllFromDb()
    {
        return getFromDb(null);
    }

    public static Diametre[] getFromDb(String where)
    {
        // Ordered by width first, so entries with equal largeur fall back to nom order.
        String order = "largeur ASC, nom ASC";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // Sized from the row count and filled one slot per moveToNext; an empty result gives an
        // empty array.
        Diametre[] results = new Diametre[sqLiteResponse.getCount()];

        int i = 0;
        while (sqLiteResponse.moveToNext())
        {
            results[i] = new Diametre(sqLiteResponse);
            i++;
        }

        sqLiteResponse.close();

        return results;
    }

    public static void deleteAllFromDb()
    {
        databaseHelper.truncateTable();
    }

    public void saveToDb()
    {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("nom", nom);
        values.put("interieur", interieur);
        values.put("largeur", largeur);

        databaseHelper.saveRow(values);
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Database creation query">
    public static class DatabaseHelper extends SQLiteHelper
    {
        DatabaseHelper()
        {
            super(
                    "Diametre.db",
                    "diametres",
                    "id INT PRIMARY KEY, nom VARCHAR(4) NOT NULL, interieur FLOAT(5,2) NOT NULL, largeur INT(3) NOT NULL",
                    new String[0]
            );
        }
    }
    //</editor-fold>

    //</editor-fold>

}
