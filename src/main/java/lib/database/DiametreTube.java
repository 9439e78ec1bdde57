/*
 * Holds a tube diameter whose nom is an int, loaded from JSON or from one SQLite table and written
 * back by id through a shared static helper. Both id and nom are read and written, so a loaded
 * instance can be saved again under its own id. The query methods build instances from the
 * response rows and close the response before returning. Lists come back ordered by nom.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DiametreTube
{
    //<editor-fold desc="DiametreTube">

    //<editor-fold "Attributes">
    public int id;
    /**
     * Numeric, and toString turns it into text with String.valueOf, so 25 displays as "25".
     */
    public int nom;
    //</editor-fold>

    //<editor-fold "Methods">
    @Override
    public String toString()
    {
        return String.valueOf(this.nom);
    }
    //</editor-fold>

    // </editor-fold>

    //<editor-fold desc="Constructor">
    public DiametreTube(int id, int nom)
    {
        this.id = id;
        this.nom = nom;
    }
    //</editor-fold>

    //<editor-fold desc="JSON relative">
    public DiametreTube(JSONObject valuesAsJson)
    {
        fromJson(valuesAsJson);
    }

    public void fromJson(JSONObject valuesAsJson)
    {
        // If nom fails to read, id keeps the value already read and nom stays as it was, 0 on a
        // fresh instance. The error is logged and printed, not rethrown.
        try
        {
            this.id = valuesAsJson.getInt("id");
            this.nom = valuesAsJson.getInt("nom");
        }
        catch (JSONException e)
        {
            ControllerActivity.createLogFileStatically("Database.DiametreTube", e);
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
    public DiametreTube(SQLiteResponse valuesAsSQLiteResponse)
    {
        fromDatabase(valuesAsSQLiteResponse);
    }

    public void fromDatabase(SQLiteResponse valuesAsSQLiteResponse)
    {
        this.id = valuesAsSQLiteResponse.getInt("id");
        this.nom = valuesAsSQLiteResponse.getInt("nom");
    }
    //</editor-fold>

    //<editor-fold desc="CRUD">
    public static DiametreTube getByIdFromDb(int id)
    {
        // The int is formatted into a quoted literal, so 3 becomes id='3'.
        String where = "id='" + String.valueOf(id) + "'";
        String order = "id asc";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // A miss returns null; the response is closed on both branches.
        if (sqLiteResponse.moveToFirst())
        {
            DiametreTube element = new DiametreTube(sqLiteResponse);
            sqLiteResponse.close();
            return element;
        }
        else
        {
            sqLiteResponse.close();
            return null;
        }
    }

    public static DiametreTube[] getAllFromDb()
    {
        return getFromDb(null);
    }

    public static DiametreTube[] getFromDb(String where)
    {
        // The column is declared INT, so rows sort by numeric value, with 8 before 10.
        String order = "nom ASC";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // Sized from the row count and filled one slot per moveToNext; no rows gives an empty
        // array, not null.
        DiametreTube[] results = new DiametreTube[sqLiteResponse.getCount()];

        int i = 0;
        while (sqLiteResponse.moveToNext())
        {
            results[i] = new DiametreTube(sqLiteResponse);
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

        // The row is keyed by this instance's own id, as set by the constructor, fromJson or
        // fromDatabase.
        values.put("id", id);
        values.put("nom", nom);

        databaseHelper.saveRow(values);
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Database creation query">
    public static class DatabaseHelper extends SQLiteHelper
    {
        DatabaseHelper()
        {
            // The column list makes id the primary key and nom a non-null INT(3).
            super(
                    "DiametreTube.db",
                    "diametres_tubes",
                    "id INT PRIMARY KEY, nom INT(3) NOT NULL",
                    new String[0]
            );
        }
    }
    //</editor-fold>

    //</editor-fold>

}
