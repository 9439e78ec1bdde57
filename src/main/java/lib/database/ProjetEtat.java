/*
 * Holds a project state (id and name) and maps it to and from JSON and the projets_etats table.
 * Projet resolves its projets_etats id into one of these objects, and Projet.toString shows its
 * name.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjetEtat {
    /**
     * Helper for the "projets_etats" table in ProjetEtat.db.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;
    public String nom;

    public ProjetEtat(int id, String nom) {
        this.id = id;
        this.nom = nom;
    }

    public String toString() {
        // An id of -1 prints as an empty string, and any other id prints the name.
        if (id == -1)
            return "";
        return nom;
    }

    public ProjetEtat(JSONObject jsonObject) {
        this.fromJson(jsonObject);
    }

    /**
     * Projets Etats
     */
    public void fromJson(JSONObject jsonObject) {
        // A missing "nom" leaves the name unset after id has already been read.
        try {
            id = jsonObject.getInt("id");
            nom = jsonObject.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + ProjetEtat.class.getSimpleName(), e);
            e.printStackTrace();
        }
    }

    /**
     * Database
     */
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The empty array means this table has no columns that refer to other tables.
            super(
                    "ProjetEtat.db",
                    "projets_etats",
                    "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL",
                    new String[0]
            );
        }
    }

    public ProjetEtat(SQLiteResponse response) {
        this.fromDatabase(response);
    }
    public void fromDatabase(SQLiteResponse res) {
        id = res.getInt("id");
        nom = res.getString("nom");
    }

    public static ProjetEtat getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }

        ProjetEtat res = new ProjetEtat(response);
        response.close();
        return res;
    }

    public static ProjetEtat[] getAllFromDb() {
        return getFromDb(null);
    }
    public static ProjetEtat[] getFromDb(String whereClause) {
        // A null clause returns every state, sorted by name.
        SQLiteResponse response = databaseHelper.getRows(whereClause, "nom ASC");
        ProjetEtat[] res = new ProjetEtat[response.getCount()];
        int i = 0;
        while(response.moveToNext()) {
            res[i] = new ProjetEtat(response);
            i++;
        }

        response.close();
        return res;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * Writes id and name through the helper's saveRow; unlike Projet.saveToDb, there is no
     * existence check first.
     */
    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", nom);

        databaseHelper.saveRow(values);
    }
}
