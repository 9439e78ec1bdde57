/*
 * Keeps a list of pole orientation names in PoteauOrientation.db, one name per row under an
 * integer id. Only the name lives in the object. saveToDb receives the id as an argument, and
 * loaded objects do not keep it. toString returns the name so lists can show it directly.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauOrientation {

    public String nom;

    public PoteauOrientation(String nom) {
        this.nom = nom;
    }

    public String toString(){
        return this.nom;
    }

    public PoteauOrientation(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        this.nom = response.getString("nom");
    }

    /**
     * Runs a clause such as id='1' and returns an object with that row's name. It returns null
     * when no row matches, and the response is closed on both branches.
     */
    public static PoteauOrientation getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            PoteauOrientation orientation = new PoteauOrientation(response);
            response.close();
            return orientation;
        }
        else
        {
            response.close();
            return null;
        }
    }

    public static PoteauOrientation[] getAllFromDb() {
        return PoteauOrientation.getFromDb(null);
    }

    /**
     * The array length comes from getCount, and rows fill it in ascending id order.
     */
    public static PoteauOrientation[] getFromDb(String sql) {
        SQLiteResponse response = databaseHelper.getRows(sql,"id ASC");
        PoteauOrientation[] orientations = new PoteauOrientation[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            PoteauOrientation orientation = new PoteauOrientation(response);

            orientations[i] = orientation;
            i++;
        }
        response.close();
        return orientations;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The caller picks the id, because the object stores only the name.
     */
    public void saveToDb(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", nom);
        databaseHelper.saveRow(values);
    }

    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {
            super("PoteauOrientation.db", "poteau_orientations", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL");
        }
    }

}
