/*
 * Holds named entries in a dedicated SQLite table keyed by an integer id. A shared static helper
 * serves the lookups by id, the full ordered list and the table wipe. Instances keep only nom, and
 * saveToDb writes them under an id the caller passes in.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauRtForcerCableBranchement {
    /**
     * One helper per class, created when the class loads, so each of these entity types opens its
     * own database file.
     */
    private static PoteauRtForcerCableBranchement.DatabaseHelper databaseHelper = new PoteauRtForcerCableBranchement.DatabaseHelper();

    public String nom;

    public PoteauRtForcerCableBranchement(String nom) {
        this.nom = nom;
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public PoteauRtForcerCableBranchement(SQLiteResponse cursor) {
        // Delegates to fromDatabase, so building an object and refreshing it later read a row the
        // same way.
        lib.database.PoteauRtForcerCableBranchement.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        this.nom = cursor.getString("nom");
    }

    public static PoteauRtForcerCableBranchement getByIdFromDb(int id) {
        // For id 12 the condition text is id='12'. The cursor is closed whether or not a row was
        // found.
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauRtForcerCableBranchement newPoteauRtForcerCableBranchement = new PoteauRtForcerCableBranchement(cursor);
            cursor.close();
            return newPoteauRtForcerCableBranchement;
        }
    }

    public static PoteauRtForcerCableBranchement[] getAllFromDb() {
        return lib.database.PoteauRtForcerCableBranchement.getFromDb((String)null);
    }

    public static PoteauRtForcerCableBranchement[] getFromDb(String conditions) {
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "id ASC");

        // Elements are filled in id order, one per row. If the cursor yields fewer rows than
        // getCount reported, the unfilled tail stays null.
        PoteauRtForcerCableBranchement[] themes = new PoteauRtForcerCableBranchement[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauRtForcerCableBranchement(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    /**
     * Empties only this table through its helper. The other Poteau tables have their own helpers
     * and files and are left untouched.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The id column is the primary key, and nom is limited to VARCHAR(150) and declared
            // NOT NULL.
            super("PoteauRtForcerCableBranchement.db", "poteau_forcer_cable_branchement", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
