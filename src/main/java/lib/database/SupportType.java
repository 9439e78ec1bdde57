/*
 * Holds a support type as an id and a name, filled from a JSON object or an SQLite row and written
 * back to the supports_type table of SupportType.db through one static DatabaseHelper.
 * SupportLight compares this id with fixed values to choose heights, labels and what a support may
 * contain. Static lookups close their cursor before returning, and getFromDb orders results by
 * nom.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportType {
    public int id;
    public String nom;

    /**
     * One helper for the class; the static queries, truncation and saveToDb all use this table.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public SupportType(int id, String nom){
        this.id = id;
        this.nom = nom;
    }

    public String toString(){
        return this.nom;
    }

    public SupportType(JSONObject jsonObject){
        fromJson(jsonObject);
    }

    /**
     * A JSONException is logged through ControllerActivity and swallowed, leaving any field not
     * yet read unchanged.
     */
    public void fromJson(JSONObject jsonObject){
        try{
            this.id = jsonObject.getInt("id");
            this.nom = jsonObject.getString("nom");
        }
        catch (JSONException e){
            ControllerActivity.createLogFileStatically("Database.SupportType",e);
            e.printStackTrace();
        }
    }

    public SupportType(SQLiteResponse result){
        fromDatabase(result);
    }

    public void fromDatabase(SQLiteResponse result){
        this.id = result.getInt("id");
        this.nom = result.getString("nom");
    }

    public static SupportType getByIdFromDb(int ligneId){
        // Returns null when no row has that id, otherwise the first matching row; the cursor is
        // closed on both paths.
        SQLiteResponse result = databaseHelper.getRows("id='"+String.valueOf(ligneId)+"'","id asc");
        if(!result.moveToFirst()){
            result.close();
            return null;
        }
        SupportType supportType = new SupportType(result);
        result.close();
        return supportType;
    }

    public static SupportType[] getAllFromDb(){
        return getFromDb(null);
    }

    public static SupportType[] getFromDb(String select){
        SQLiteResponse result = databaseHelper.getRows(select,"nom ASC");
        // The array is sized from the row count and filled through moveToNext, which starts before
        // the first row, so every slot is set.
        SupportType[] supportTypes = new SupportType[result.getCount()];
        int i=0;
        while (result.moveToNext()){
            supportTypes[i] = new SupportType(result);
            i++;
        }
        result.close();
        return supportTypes;
    }

    public static void deleteAllFromDb(){
        databaseHelper.truncateTable();
    }

    public void saveToDb(){
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nom", this.nom);
        databaseHelper.saveRow(values);
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("SupportType.db", "supports_type", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
