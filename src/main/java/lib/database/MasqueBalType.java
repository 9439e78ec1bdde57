/*
 * Stores bal type names in their own SQLite table and reads them back as MasqueBalType objects.
 * The object keeps only the name, so the row id exists only in the table and must be supplied to
 * saveToDb by the caller.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class MasqueBalType extends MasqueAerienBalType
{
    public MasqueBalType(String nom) { super(nom); }

    public MasqueBalType(SQLiteResponse desk) {
        // The name starts as null and is filled from the row right after.
        super(null);
        fromDatabase(desk);
    }
    public void fromDatabase(SQLiteResponse desk) {
        nom = desk.getString("nom");
    }

    //region Database
    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super(
                    "MasqueBalType.db",
                    "masque_bal_type",
                    "id INT PRIMARY KEY, " +
                            "nom VARCHAR(150) NOT NULL",
                    new String[0]
            );
        }
    }

    public static MasqueBalType getByIdFromDb(int id) {
        SQLiteResponse desk = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!desk.moveToFirst()) { desk.close(); return null; }
        MasqueBalType obj = new MasqueBalType(desk);
        desk.close();
        return obj;
    }
    public static MasqueBalType[] getAllFromDb() {
        return getFromDb(null);
    }
    public static MasqueBalType[] getFromDb(String where) {
        // Rows come back in id order.
        SQLiteResponse desk = databaseHelper.getRows(where, "id ASC");
        MasqueBalType[] objs = new MasqueBalType[desk.getCount()];
        int key = 0;
        while (desk.moveToNext()) objs[key++] = new MasqueBalType(desk);
        desk.close();
        return objs;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * The id comes from the caller because the object has none. Passing the same id again targets
     * the same primary key.
     */
    public void saveToDb(int id) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("nom", nom);
        databaseHelper.saveRow(row);
    }
    //endregion
}
