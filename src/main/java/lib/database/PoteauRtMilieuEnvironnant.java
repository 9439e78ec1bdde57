/*
 * Keeps named entries in a dedicated SQLite table keyed by an integer id that instances do not
 * hold. The static readers go through one shared helper, build objects carrying only nom, and
 * close each cursor before returning. saveToDb stores an instance under an id supplied by the
 * caller.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauRtMilieuEnvironnant {
    /**
     * Created once when the class loads and used by every method here, so all of them target one
     * file and one table.
     */
    private static PoteauRtMilieuEnvironnant.DatabaseHelper databaseHelper = new PoteauRtMilieuEnvironnant.DatabaseHelper();

    public String nom;

    public PoteauRtMilieuEnvironnant(String nom) {
        this.nom = nom;
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public PoteauRtMilieuEnvironnant(SQLiteResponse cursor) {
        lib.database.PoteauRtMilieuEnvironnant.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        // Only nom is copied from the current row, and the id column is ignored.
        this.nom = cursor.getString("nom");
    }

    public static PoteauRtMilieuEnvironnant getByIdFromDb(int id) {
        // For id 9 the condition is id='9'. When no row exists, the cursor is closed and null is
        // returned instead of an empty object.
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauRtMilieuEnvironnant newPoteauRtMilieuEnvironnant = new PoteauRtMilieuEnvironnant(cursor);
            cursor.close();
            return newPoteauRtMilieuEnvironnant;
        }
    }

    public static PoteauRtMilieuEnvironnant[] getAllFromDb() {
        return lib.database.PoteauRtMilieuEnvironnant.getFromDb((String)null);
    }

    public static PoteauRtMilieuEnvironnant[] getFromDb(String conditions) {
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "id ASC");

        // One element per row, filled in id order, and the cursor is closed once the loop ends.
        PoteauRtMilieuEnvironnant[] themes = new PoteauRtMilieuEnvironnant[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauRtMilieuEnvironnant(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The id is passed in rather than taken from the instance, so it has to be the same number
     * used later with getByIdFromDb.
     */
    public void saveToDb(int id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The table has an integer primary key id and a nom column declared NOT NULL.
            super("PoteauRtMilieuEnvironnant.db", "poteau_milieux_environnant", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
