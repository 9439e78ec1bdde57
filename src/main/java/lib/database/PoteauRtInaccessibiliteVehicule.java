/*
 * Stores named entries in a local SQLite table keyed by integer id, with one static helper shared
 * by every read, write and wipe. Readers turn each cursor row into an instance that holds only
 * nom, sorted by id. saveToDb needs the id from the caller because the instance has none.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauRtInaccessibiliteVehicule {
    /**
     * Created when the class loads; every static method and saveToDb go through this same helper
     * and table.
     */
    private static PoteauRtInaccessibiliteVehicule.DatabaseHelper databaseHelper = new PoteauRtInaccessibiliteVehicule.DatabaseHelper();

    public String nom;

    public PoteauRtInaccessibiliteVehicule(String nom) {
        this.nom = nom;
    }

    @Override
    public String toString() {
        // The display text is nom alone, so two entries with the same name print the same.
        return this.nom;
    }

    public PoteauRtInaccessibiliteVehicule(SQLiteResponse cursor) {
        lib.database.PoteauRtInaccessibiliteVehicule.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        this.nom = cursor.getString("nom");
    }

    public static PoteauRtInaccessibiliteVehicule getByIdFromDb(int id) {
        // An id of 5 gives id='5' ordered by id ascending. Only the first row is used, and the
        // cursor is closed before returning.
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauRtInaccessibiliteVehicule newPoteauRtInaccessibiliteVehicule = new PoteauRtInaccessibiliteVehicule(cursor);
            cursor.close();
            return newPoteauRtInaccessibiliteVehicule;
        }
    }

    public static PoteauRtInaccessibiliteVehicule[] getAllFromDb() {
        return lib.database.PoteauRtInaccessibiliteVehicule.getFromDb((String)null);
    }

    public static PoteauRtInaccessibiliteVehicule[] getFromDb(String conditions) {
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "id ASC");

        // The array length comes from getCount, and each moveToNext fills the next slot in id
        // order.
        PoteauRtInaccessibiliteVehicule[] themes = new PoteauRtInaccessibiliteVehicule[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauRtInaccessibiliteVehicule(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The caller's id is written as the primary key next to nom.
     */
    public void saveToDb(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // Its own file and table, with id as the primary key and nom declared NOT NULL.
            super("PoteauRtInaccessibiliteVehicule.db", "poteau_inaccessibilites_vehicule", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
