/*
 * Keeps a list of pole model type names in PoteauModeleType.db, one name per row under an integer
 * id. Objects hold only the name, and the id exists only in the table: saveToDb takes it as a
 * parameter, and reading a row drops it. toString exposes the name for display in lists.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauModeleType {

    public String nom;

    public PoteauModeleType(String nom) {
        this.nom = nom;
    }

    public String toString(){
        return this.nom;
    }

    public PoteauModeleType(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        this.nom = response.getString("nom");
    }

    /**
     * Queries a clause such as id='2' and returns the name of that row, or null when there is
     * none. The response is closed in both cases.
     */
    public static PoteauModeleType getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            PoteauModeleType type = new PoteauModeleType(response);
            response.close();
            return type;
        }
        else
        {
            response.close();
            return null;
        }
    }

    public static PoteauModeleType[] getAllFromDb() {
        return PoteauModeleType.getFromDb(null);
    }

    /**
     * Sizes the array from getCount, then fills it row by row in ascending id order.
     */
    public static PoteauModeleType[] getFromDb(String sql) {
        SQLiteResponse response = databaseHelper.getRows(sql,"id ASC");
        PoteauModeleType[] types = new PoteauModeleType[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            PoteauModeleType type = new PoteauModeleType(response);

            types[i] = type;
            i++;
        }
        response.close();
        return types;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The id comes from the caller, because the object does not store one.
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
            super("PoteauModeleType.db", "poteau_modeles_type", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL");
        }
    }

}
