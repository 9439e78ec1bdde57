/*
 * Maps a named criterion type to rows of one SQLite table through a shared static helper. The
 * static query methods build instances from each response row through the SQLiteResponse
 * constructor, which delegates to fromDatabase, and close the response before returning. The
 * object holds only nom, and the row id lives only in the table, so callers must pass the id to
 * saveToDb themselves.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class CritType
{
    //<editor-fold desc="CritType">

    //<editor-fold "Attributes">
    public String nom;
    //</editor-fold>

    //<editor-fold "Methods">
    @Override
    public String toString()
    {
        return this.nom;
    }
    //</editor-fold>

    // </editor-fold>

    //<editor-fold desc="Constructor">
    public CritType(String nom)
    {
        this.nom = nom;
    }
    //</editor-fold>

    //<editor-fold desc="Database management">

    //<editor-fold desc="Database attributes">
    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    //</editor-fold>

    //<editor-fold desc="Database methods">

    //<editor-fold desc="Constructors for create from database">
    public CritType(SQLiteResponse valuesAsSQLiteResponse)
    {
        // Delegates so that building from a row and reloading an existing instance fill fields the
        // same way.
        fromDatabase(valuesAsSQLiteResponse);
    }

    public void fromDatabase(SQLiteResponse valuesAsSQLiteResponse)
    {
        // Only nom is read; the id column is ignored, so an instance loaded here does not know
        // which id it came from.
        this.nom = valuesAsSQLiteResponse.getString("nom");
    }
    //</editor-fold>

    //<editor-fold desc="CRUD">
    public static CritType getByIdFromDb(int id)
    {
        // The int is formatted into a quoted literal, so 7 becomes id='7'.
        String where = "id='" + String.valueOf(id) + "'";
        String order = "id asc";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // A false moveToFirst means no row matched; the response is closed on both branches, and a
        // miss returns null.
        if (sqLiteResponse.moveToFirst())
        {
            CritType element = new CritType(sqLiteResponse);
            sqLiteResponse.close();
            return element;
        }
        else
        {
            sqLiteResponse.close();
            return null;
        }
    }

    public static CritType[] getAllFromDb()
    {
        return getFromDb(null);
    }

    public static CritType[] getFromDb(String where)
    {
        String order = "id ASC";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // The array is sized from the row count before the loop, and each moveToNext fills the
        // next slot; with no matching rows the result is an empty array, not null.
        CritType[] results = new CritType[sqLiteResponse.getCount()];

        int i = 0;
        while (sqLiteResponse.moveToNext())
        {
            results[i] = new CritType(sqLiteResponse);
            i++;
        }

        sqLiteResponse.close();

        return results;
    }

    public static void deleteAllFromDb()
    {
        databaseHelper.truncateTable();
    }

    /**
     * The id comes from the caller because the instance keeps none.
     */
    public void saveToDb(int id)
    {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("nom", nom);

        databaseHelper.saveRow(values);
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Database creation query">
    public static class DatabaseHelper extends SQLiteHelper
    {
        DatabaseHelper()
        {
            super(
                    "CritType.db",
                    "crit_types",
                    "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL",
                    new String[0]
            );
        }
    }
    //</editor-fold>

    //</editor-fold>

}
