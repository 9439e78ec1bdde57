/*
 * Stores named visual entries keyed by a text id, in a SQLite table that also holds a display
 * position. Instances keep both id and nom. saveToDb adds the position supplied by the caller, and
 * every read sorts by order_display rather than by id.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class PoteauRtVisuel {
    /**
     * Created when the class loads and shared by every read, by the table wipe and by saveToDb.
     */
    private static PoteauRtVisuel.DatabaseHelper databaseHelper = new PoteauRtVisuel.DatabaseHelper();

    public String id;
    public String nom;

    public PoteauRtVisuel(String id,String nom) {
        this.id = id;
        this.nom = nom;
    }

    @Override
    public String toString() {
        return this.nom;
    }

    public PoteauRtVisuel(SQLiteResponse cursor) {
        lib.database.PoteauRtVisuel.this.fromDatabase(cursor);
    }

    public void fromDatabase(SQLiteResponse cursor) {
        // The id is read as text, matching the VARCHAR(10) key column.
        this.id = cursor.getString("id");
        this.nom = cursor.getString("nom");
    }

    /**
     * A null id is joined in as the text null, giving the condition id='null'. Sorting by
     * order_display only matters if several rows share the id.
     */
    public static PoteauRtVisuel getByIdFromDb(String id) {
        // Single quotes are doubled so the id cannot break out of the SQL literal
        SQLiteResponse cursor = databaseHelper.getRows("id='" + (id == null ? null : id.replace("'", "''")) + "'", "order_display asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        } else {
            PoteauRtVisuel newPoteauRtVisuel = new PoteauRtVisuel(cursor);
            cursor.close();
            return newPoteauRtVisuel;
        }
    }

    public static PoteauRtVisuel[] getAllFromDb() {
        return lib.database.PoteauRtVisuel.getFromDb((String)null);
    }

    public static PoteauRtVisuel[] getFromDb(String conditions) {
        // Rows come back sorted by order_display, so the order value given to saveToDb decides
        // where each entry appears.
        SQLiteResponse cursor = databaseHelper.getRows(conditions, "order_display ASC");

        PoteauRtVisuel[] themes = new PoteauRtVisuel[cursor.getCount()];
        int i = 0;

        while(cursor.moveToNext()) {
            themes[i] = new PoteauRtVisuel(cursor);
            ++i;
        }

        cursor.close();
        return themes;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The order is written to order_display but not kept on the instance, so objects read back do
     * not know their position.
     */
    public void saveToDb(int order) {
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nom", this.nom);
        values.put("order_display", order);

        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The id is a text primary key of up to 10 characters, and nom and order_display are
            // both declared NOT NULL.
            super("PoteauRtVisuel.db", "poteau_visuels", "id VARCHAR(10) PRIMARY KEY, nom VARCHAR(150) NOT NULL,order_display INT(11) NOT NULL", new String[0]);
        }
    }
}
