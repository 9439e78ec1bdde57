/*
 * Stores named entries in their own SQLite table, keyed by an integer id that the object itself
 * does not keep. Rows are read through the static helper into instances that hold only nom.
 * saveToDb takes the id from the caller, so the same instance can be written under any key.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauRtAppuiStrategique {
    /**
     * Built when the class loads and shared by every static reader and by saveToDb, so all of them
     * point at one file and one table.
     */
    private static PoteauRtAppuiStrategique.DatabaseHelper databaseHelper = new PoteauRtAppuiStrategique.DatabaseHelper();

    public String nom;

    public PoteauRtAppuiStrategique(String nom) {
        this.nom = nom;
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public PoteauRtAppuiStrategique(SQLiteResponse cursor) {
        lib.database.PoteauRtAppuiStrategique.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        this.nom = cursor.getString("nom");
    }

    public static PoteauRtAppuiStrategique getByIdFromDb(int id) {
        // The query filters on the given id, but the returned object carries only nom, so the
        // caller has to keep the id it asked for. When nothing matches, the cursor is closed and
        // the result is null.
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauRtAppuiStrategique newPoteauRtAppuiStrategique = new PoteauRtAppuiStrategique(cursor);
            cursor.close();
            return newPoteauRtAppuiStrategique;
        }
    }

    public static PoteauRtAppuiStrategique[] getAllFromDb() {
        return lib.database.PoteauRtAppuiStrategique.getFromDb((String)null);
    }

    public static PoteauRtAppuiStrategique[] getFromDb(String conditions) {
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "id ASC");

        // The array gets one element per row, sorted by id, and the cursor is closed after the
        // loop.
        PoteauRtAppuiStrategique[] themes = new PoteauRtAppuiStrategique[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauRtAppuiStrategique(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The id argument becomes the primary-key column, and nom goes into a column declared NOT
     * NULL.
     */
    public void saveToDb(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("PoteauRtAppuiStrategique.db", "poteau_appuis_strategiques", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
