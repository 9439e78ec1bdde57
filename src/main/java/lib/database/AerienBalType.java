/*
 * Stores BAL type names in a local SQLite table of id and nom. An object keeps only the name
 * inherited from MasqueAerienBalType and not its id, so saveToDb takes the id as a parameter. The
 * class reads one row by id or several by filter, saves a single row, and can empty the table.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class AerienBalType extends MasqueAerienBalType {
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public AerienBalType(String name)
    {
        super(name);
    }
    /**
     * Initialise l'objet à partir d'une requête BDD
     */
    public AerienBalType(SQLiteResponse DBresult)
    {
        // Starts with no name, which fromDatabase then fills from the row.
        super(null);
        this.fromDatabase(DBresult);
    }

    public void fromDatabase(SQLiteResponse DBresult)
    {
        // The id column is read by the query but not kept on the object.
        this.nom = DBresult.getString("nom");
    }

    public static AerienBalType getByIdFromDb(int id)
    {
        // The id is written into the filter. If no row matches, the cursor is closed and null is
        // returned.
        SQLiteResponse DBresult = databaseHelper.getRows("id='" + id + "'", "id asc");
        if(!DBresult.moveToFirst())
        {
            DBresult.close();
            return null;
        }
        AerienBalType type = new AerienBalType(DBresult);
        DBresult.close();
        return type;
    }
    /**
     * Retourne un tableau de POJO de tous les types de BAL en BDD
     * @return AerienBalType[]
     */
    public static AerienBalType[] getAllFromDb()
    {
        return getFromDb(null);
    }
    /**
     * Retourne un tableau de POJO des types de BAL en BDD
     * @return AerienBalType[]
     */
    public static AerienBalType[] getFromDb(String where)
    {
        // Rows are ordered by id, and the array is sized from the row count before iterating.
        SQLiteResponse DBresult = databaseHelper.getRows(where, "id ASC");
        AerienBalType[] typeTab = new AerienBalType[DBresult.getCount()];
        int i = 0;
        while (DBresult.moveToNext())
        {
            typeTab[i] = new AerienBalType(DBresult);
            i++;
        }
        DBresult.close();
        return typeTab;
    }
    public static void deleteAllFromDb()
    {
        databaseHelper.truncateTable();
    }
    /**
     * The caller supplies the row id, because the object does not carry one.
     */
    public void saveToDb(int id)
    {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper
    {
        DatabaseHelper()
        {
            super("AerienBalType.db", "aerien_bal_type",
                    "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL",
                    new String[0]);
        }
    }
}
