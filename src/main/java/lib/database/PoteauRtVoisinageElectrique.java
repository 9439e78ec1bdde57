/*
 * Keeps named entries in a local SQLite table keyed by an integer id that the objects themselves
 * do not store. One static helper serves the lookup by id, the id-ordered list, the table wipe and
 * saveToDb. Each read closes its cursor before returning the built objects.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauRtVoisinageElectrique {
    /**
     * Built when the class loads, so every call here shares one file and one table.
     */
    private static PoteauRtVoisinageElectrique.DatabaseHelper databaseHelper = new PoteauRtVoisinageElectrique.DatabaseHelper();

    public String nom;

    public PoteauRtVoisinageElectrique(String nom) {
        this.nom = nom;
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public PoteauRtVoisinageElectrique(SQLiteResponse cursor) {
        lib.database.PoteauRtVoisinageElectrique.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        this.nom = cursor.getString("nom");
    }

    public static PoteauRtVoisinageElectrique getByIdFromDb(int id) {
        // An id of 2 gives id='2'. Only the first matching row is read, and the object holds its
        // nom but not the id.
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauRtVoisinageElectrique newPoteauRtVoisinageElectrique = new PoteauRtVoisinageElectrique(cursor);
            cursor.close();
            return newPoteauRtVoisinageElectrique;
        }
    }

    public static PoteauRtVoisinageElectrique[] getAllFromDb() {
        return lib.database.PoteauRtVoisinageElectrique.getFromDb((String)null);
    }

    public static PoteauRtVoisinageElectrique[] getFromDb(String conditions) {
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "id ASC");

        // The array is sized by getCount and filled row by row in id order, and the cursor is
        // closed afterwards.
        PoteauRtVoisinageElectrique[] themes = new PoteauRtVoisinageElectrique[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauRtVoisinageElectrique(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The caller's id becomes the primary key of the written row, since the instance has no id of
     * its own.
     */
    public void saveToDb(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // Its own file, holding an integer id primary key and a nom column declared NOT NULL.
            super("PoteauRtVoisinageElectrique.db", "poteau_voisinages_electriques", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
