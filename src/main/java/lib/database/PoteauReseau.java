/*
 * Keeps id–name entries in a local SQLite table, and builds them from JSON objects or from
 * database rows. A JSON object fills the two public fields through fromJson, and a cursor row
 * fills them through fromDatabase. saveToDb writes the fields back through one shared static
 * helper. The static readers build instances from a cursor and close it before they return.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PoteauReseau {
    /**
     * Created once when the class loads, so every static reader, deleteAllFromDb and saveToDb use
     * the same file and table named in DatabaseHelper.
     */
    private static PoteauReseau.DatabaseHelper databaseHelper = new PoteauReseau.DatabaseHelper();

    public int id;
    public String nom;

    public PoteauReseau(int id,String nom) {
        this.id = id;
        this.nom = nom;
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public PoteauReseau(JSONObject data) {
        // The fields start at 0 and null, and fromJson then overwrites them.
        lib.database.PoteauReseau.this.fromJson(data);
    }

    /**
     * A missing or mistyped key stops the parse at that key. With {"id":4}, id becomes 4, nom
     * keeps its earlier value, and the error is logged rather than thrown.
     */
    public void fromJson(JSONObject data) {
        try {
            this.id = data.getInt("id");
            this.nom = data.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.PoteauReseau", e);
            e.printStackTrace();
        }
    }

    public PoteauReseau(SQLiteResponse cursor) {
        lib.database.PoteauReseau.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        this.id = cursor.getInt("id");
        this.nom = cursor.getString("nom");
    }

    public static PoteauReseau getByIdFromDb(int id) {
        // An id of 7 gives the condition id='7'. The cursor is closed on both paths, and only the
        // first matching row is turned into an object.
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauReseau newPoteauReseau = new PoteauReseau(cursor);
            cursor.close();
            return newPoteauReseau;
        }
    }

    public static PoteauReseau[] getAllFromDb() {
        return lib.database.PoteauReseau.getFromDb((String)null);
    }

    public static PoteauReseau[] getFromDb(String conditions) {
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "nom ASC");

        // The array is sized from the row count and filled with one element per moveToNext, so the
        // results come sorted by nom.
        PoteauReseau[] themes = new PoteauReseau[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauReseau(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nom", this.nom);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // This entity keeps its own database file, with id as the primary key and nom declared
            // NOT NULL.
            super("PoteauReseau.db", "poteau_reseau", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
