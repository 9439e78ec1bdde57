/*
 * Holds a masque name with its id and initial, read from JSON or from its own SQLite table and
 * written back to that table. toString shows the initial rather than the full name. Masque keeps
 * only this id and resolves it through the shared Database.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MasqueNom
{
    public int id;
    public String nom;
    public String initiale;

    public MasqueNom(int id, String nom, String initiale) {
        this.id = id;
        this.nom = nom;
        this.initiale = initiale;
    }

    public String toString() {
        return initiale;
    }

    //region JSON
    public MasqueNom(JSONObject json) {
        fromJson(json);
    }
    /**
     * A missing key is logged and swallowed, leaving later fields at their previous values.
     * Without "initiale", id and nom are set, and initiale stays null when the object is built
     * from JSON.
     */
    public void fromJson(JSONObject json) {
        try {
            id = json.getInt("id");
            nom = json.getString("nom");
            initiale = json.getString("initiale");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.MasqueNom", e);
            e.printStackTrace();
        }
    }
    //endregion

    //region Database
    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The columns match the JSON keys. nom is declared up to 15 characters and initiale up
            // to 3.
            super(
                    "MasqueNom.db",
                    "masques_nom",
                    "id INT PRIMARY KEY, " +
                    "nom VARCHAR(15) NOT NULL, " +
                    "initiale VARCHAR(3) NOT NULL",
                    new String[0]
            );
        }
    }

    public MasqueNom(SQLiteResponse desk) {
        fromDatabase(desk);
    }
    public void fromDatabase(SQLiteResponse desk) {
        id = desk.getInt("id");
        nom = desk.getString("nom");
        initiale = desk.getString("initiale");
    }

    public static MasqueNom getByIdFromDb(int id) {
        // Returns null when no row has this id.
        SQLiteResponse desk = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!desk.moveToFirst()) { desk.close(); return null; }
        MasqueNom obj = new MasqueNom(desk);
        desk.close();
        return obj;
    }
    public static MasqueNom[] getAllFromDb() {
        return getFromDb(null);
    }
    public static MasqueNom[] getFromDb(String where) {
        // Sorted alphabetically by full name, not by initial.
        SQLiteResponse desk = databaseHelper.getRows(where, "nom ASC");
        MasqueNom[] objs = new MasqueNom[desk.getCount()];
        int key = 0;
        while (desk.moveToNext()) objs[key++] = new MasqueNom(desk);
        desk.close();
        return objs;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * Writes id, nom and initiale, with the id as the primary key.
     */
    public void saveToDb() {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("nom", nom);
        row.put("initiale", initiale);
        databaseHelper.saveRow(row);
    }
    //endregion
}
