/*
 * Keeps a support BAL type as a bare name and stores it, under an id the caller supplies at save
 * time, in the support_bal_type table of SupportBalType.db. Queries read each cursor row through
 * fromDatabase, which takes only nom, so loaded objects carry no id; lists come back ordered by
 * id.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class SupportBalType {
    public String nom;

    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public SupportBalType(String nom){
        this.nom = nom;
    }

    public String toString(){
        return this.nom;
    }

    public SupportBalType(SQLiteResponse result){
        fromDatabase(result);
    }

    /**
     * Only nom is read; the id column stays in the table, where it serves ordering and lookup, and
     * is not kept on the object.
     */
    public void fromDatabase(SQLiteResponse result){
        this.nom = result.getString("nom");
    }

    public static SupportBalType getByIdFromDb(int balTypeId){
        SQLiteResponse result = databaseHelper.getRows("id='"+String.valueOf(balTypeId)+"'","id asc");
        if(!result.moveToFirst()){
            result.close();
            return null;
        }
        SupportBalType balType = new SupportBalType(result);
        result.close();
        return balType;
    }

    public static SupportBalType[] getAllFromDb(){
        return getFromDb(null);
    }

    public static SupportBalType[] getFromDb(String select){
        SQLiteResponse result = databaseHelper.getRows(select,"id ASC");
        SupportBalType[] balTypes = new SupportBalType[result.getCount()];
        int i=0;
        while (result.moveToNext()){
            balTypes[i] = new SupportBalType(result);
            i++;
        }
        result.close();
        return balTypes;
    }

    public static void deleteAllFromDb(){
        databaseHelper.truncateTable();
    }

    /**
     * The id is passed in rather than held by the object, so the same name can be written under
     * whichever id the caller chooses.
     */
    public void saveToDb(int id){
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", this.nom);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("SupportBalType.db", "support_bal_type", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
