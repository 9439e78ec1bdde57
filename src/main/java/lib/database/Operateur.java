/*
 * Stores operators, each with an id, a name and a colour string, in the operateurs table of
 * Operateur.db. Each way of filling an object (constructor, fromJson, fromDatabase) turns the
 * colour string into an Android colour int in ColorRef using the same rule. Only id, nom and
 * couleur are persisted, so ColorRef is always rebuilt on load. Queries return operators sorted by
 * name.
 */
package lib.database;

import android.content.ContentValues;
import android.graphics.Color;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Operateur {
    public String couleur;
    /**
     * Android colour int derived from couleur. It is not stored in the table and is recomputed
     * whenever couleur is set by a constructor or a loader.
     */
    public int ColorRef;
    public int id;
    public String nom;

    public Operateur(int id, String nom, String couleur) {
        this.id = id;
        this.nom = nom;
        this.couleur = couleur;
        // An empty colour falls back to black. Otherwise Color.parseColor must accept the string,
        // such as "#FF0000", which fits the 7-character couleur column; a string it rejects makes
        // it throw IllegalArgumentException.
        if (couleur.equalsIgnoreCase("")) {
            ColorRef = Color.BLACK;
        } else {
            ColorRef = Color.parseColor(couleur);
        }
    }

    public String toString(){
        return this.nom;
    }

    public Operateur(JSONObject object)
    {
        this.fromJson(object);
    }

    /**
     * The catch handles only JSONException. If a key fails before couleur is read, ColorRef keeps
     * its previous value.
     */
    public void fromJson(JSONObject jObj) {
        try{
            this.id = jObj.getInt("id");
            this.nom = jObj.getString("nom");
            this.couleur = jObj.getString("couleur");
            if (couleur.equalsIgnoreCase("")) {
                ColorRef = Color.BLACK;
            } else {
                ColorRef = Color.parseColor(couleur);
            }
        }
        catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Operateur", e);
            e.printStackTrace();
        }
    }

    public Operateur(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    /**
     * Applies the same colour rule as the constructor, so a row read back gets the same ColorRef
     * as the object that was saved.
     */
    public void fromDatabase(SQLiteResponse response) {
        this.id = response.getInt("id");
        this.nom = response.getString("nom");
        this.couleur = response.getString("couleur");
        if (couleur.equalsIgnoreCase("")) {
            ColorRef = Color.BLACK;
        } else {
            ColorRef = Color.parseColor(couleur);
        }
    }

    public static Operateur getByIdFromDb(int id) {
        // Builds a clause such as id='4' and closes the response before returning. The result is
        // null when no row matches.
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            Operateur operateur = new Operateur(response);
            response.close();
            return operateur;
        }
        else
        {
            response.close();
            return null;
        }
    }

    public static Operateur[] getAllFromDb() {
        return Operateur.getFromDb(null);
    }

    public static Operateur[] getFromDb(String sql) {
        // Unlike the other tables in this package, results are sorted by nom rather than by id.
        SQLiteResponse response = databaseHelper.getRows(sql,"nom ASC");
        Operateur[] operateurs = new Operateur[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            Operateur operateur = new Operateur(response);

            operateurs[i] = operateur;
            i++;
        }
        response.close();
        return operateurs;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * ColorRef is not written here; it is rebuilt from couleur when the row is loaded.
     */
    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", nom);
        values.put("couleur", couleur);
        databaseHelper.saveRow(values);
    }

    private static final Operateur.DatabaseHelper databaseHelper = new Operateur.DatabaseHelper();

    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {
            super("Operateur.db", "operateurs", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL, couleur VARCHAR(7) NOT NULL");
        }
    }

}
