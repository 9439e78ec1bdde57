/*
 * Maps a row of id and name, read from a JSON object or from an SQLite cursor, into a Situation
 * and writes it back through one static DatabaseHelper bound to the situations table of
 * Situation.db. The static lookups build a where-clause on id or take a caller's selection, turn
 * each cursor row into an object through fromDatabase, and close the cursor before returning.
 * Lists come back sorted by nom.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Situation{
    public int id;
    public String nom;

    /**
     * Shared by every static query and by saveToDb, so all Situation objects read and write the
     * same table.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public Situation(int id, String nom){
        this.id = id;
        this.nom = nom;
    }

    public String toString(){
        return nom;
    }

    public Situation(JSONObject jsonObject){
        fromJson(jsonObject);
    }

    /**
     * A missing or mistyped key is logged and the exception swallowed; fields read before the
     * failure keep their new values, and the rest stay as they were.
     */
    public void fromJson(JSONObject jsonObject){
        try{
            this.id = jsonObject.getInt("id");
            this.nom = jsonObject.getString("nom");
        }
        catch (JSONException e){
            ControllerActivity.createLogFileStatically("Database.Situation",e);
            e.printStackTrace();
        }
    }

    public Situation(SQLiteResponse result){
        fromDatabase(result);
    }

    public void fromDatabase(SQLiteResponse result){
        this.id = result.getInt("id");
        this.nom = result.getString("nom");
    }

    public static Situation getByIdFromDb(int ligneId){
        // For ligneId 5 the selection is id='5'; no matching row gives null, otherwise the first
        // row is returned.
        SQLiteResponse result = databaseHelper.getRows("id='"+String.valueOf(ligneId)+"'","id asc");
        if(!result.moveToFirst()){
            result.close();
            return null;
        }
        Situation situation = new Situation(result);
        result.close();
        return situation;
    }

    public static Situation[] getAllFromDb(){
        return getFromDb(null);
    }

    public static Situation[] getFromDb(String select){
        SQLiteResponse result = databaseHelper.getRows(select,"nom ASC");
        Situation[] situations = new Situation[result.getCount()];
        int i=0;
        while (result.moveToNext()){
            situations[i] = new Situation(result);
            i++;
        }
        result.close();
        return situations;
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
            super("Situation.db", "situations", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }
}
