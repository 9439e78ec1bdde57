/*
 * Keeps a list of crossarm layer names in PoteauNappeArmement.db, one name per row under an
 * integer id. The object stores only the name, so the id must be passed to saveToDb and is not
 * kept when a row is read back. toString returns the name for use in lists.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauNappeArmement {

    public String nom;

    public PoteauNappeArmement(String nom) {
        this.nom = nom;
    }

    public String toString(){
        return this.nom;
    }

    public PoteauNappeArmement(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        this.nom = response.getString("nom");
    }

    /**
     * Looks up a row with a clause such as id='5' and wraps only its name. It returns null when no
     * row matches, after closing the response.
     */
    public static PoteauNappeArmement getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            PoteauNappeArmement nappe = new PoteauNappeArmement(response);
            response.close();
            return nappe;
        }
        else
        {
            response.close();
            return null;
        }
    }

    public static PoteauNappeArmement[] getAllFromDb() {
        return PoteauNappeArmement.getFromDb(null);
    }

    /**
     * getCount fixes the array size before the loop, and each row in ascending id order takes the
     * next index.
     */
    public static PoteauNappeArmement[] getFromDb(String sql) {
        SQLiteResponse response = databaseHelper.getRows(sql,"id ASC");
        PoteauNappeArmement[] nappes = new PoteauNappeArmement[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            PoteauNappeArmement nappe = new PoteauNappeArmement(response);

            nappes[i] = nappe;
            i++;
        }
        response.close();
        return nappes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The id is supplied by the caller, since the object carries none; saving twice with one id
     * targets the same key.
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
            super("PoteauNappeArmement.db", "poteau_nappes_armement", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL");
        }
    }

}
