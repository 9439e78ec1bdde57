/*
 * Keeps optical box names in PoteauBoitierOptique.db, one name per row keyed by an integer id. The
 * object carries only the name, so the id lives only in the table. saveToDb takes the id as an
 * argument, and loaded objects do not keep it. toString returns the name for display.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauBoitierOptique {

    public String nom;

    public PoteauBoitierOptique(String nom) {
        this.nom = nom;
    }

    public String toString(){
        return this.nom;
    }

    public PoteauBoitierOptique(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        this.nom = response.getString("nom");
    }

    /**
     * Returns an object holding only the name of the matching row; for example, id 3 queries
     * id='3'. It returns null when no row matches, after closing the response.
     */
    public static PoteauBoitierOptique getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            PoteauBoitierOptique boitier = new PoteauBoitierOptique(response);
            response.close();
            return boitier;
        }
        else
        {
            response.close();
            return null;
        }
    }

    public static PoteauBoitierOptique[] getAllFromDb() {
        return PoteauBoitierOptique.getFromDb(null);
    }

    /**
     * The array is sized from getCount, so each row in ascending id order fills the next slot.
     */
    public static PoteauBoitierOptique[] getFromDb(String sql) {
        SQLiteResponse response = databaseHelper.getRows(sql,"id ASC");
        PoteauBoitierOptique[] boitiers = new PoteauBoitierOptique[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            PoteauBoitierOptique boitier = new PoteauBoitierOptique(response);

            boitiers[i] = boitier;
            i++;
        }
        response.close();
        return boitiers;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The caller chooses the id, and reusing an id targets the same key in the table.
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
            super("PoteauBoitierOptique.db", "poteau_boitiers_optiques", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL");
        }
    }

}
