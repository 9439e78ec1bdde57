/*
 * Keeps a list of named states in a local SQLite table, keyed by an id column that instances do
 * not carry. The static methods read rows through one shared helper into objects that hold nom, or
 * delete every row. saveToDb writes an instance under an id passed in by the caller.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauRtEtat {
    private static PoteauRtEtat.DatabaseHelper databaseHelper = new PoteauRtEtat.DatabaseHelper();

    public String nom;

    public PoteauRtEtat(String nom) {
        this.nom = nom;
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public PoteauRtEtat(SQLiteResponse cursor) {
        // This reads whatever row the cursor is on; getByIdFromDb and getFromDb move the cursor
        // before building each object.
        lib.database.PoteauRtEtat.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        this.nom = cursor.getString("nom");
    }

    public static PoteauRtEtat getByIdFromDb(int id) {
        // For id 3 the condition is id='3', ordered by id. When no row matches, the cursor is
        // closed and null comes back.
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauRtEtat newPoteauRtEtat = new PoteauRtEtat(cursor);
            cursor.close();
            return newPoteauRtEtat;
        }
    }

    public static PoteauRtEtat[] getAllFromDb() {
        return lib.database.PoteauRtEtat.getFromDb((String)null);
    }

    public static PoteauRtEtat[] getFromDb(String conditions) {
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "id ASC");

        PoteauRtEtat[] themes = new PoteauRtEtat[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauRtEtat(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * Writes id and nom as one row through the helper. The id is not stored on the instance, so
     * reading the row back takes the same number.
     */
    public void saveToDb(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("PoteauRtEtat.db", "poteau_etats", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
