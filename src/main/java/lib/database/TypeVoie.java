/*
 * Represents a road type as an id and a name, read from JSON or from the types_voie table in
 * TypeVoie.db and saved back with saveToDb. toString returns only the name. getFromDb and
 * getAllFromDb sort the types by name, and getByIdFromDb returns null for an unknown id.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeVoie {
    public int id;
    public String nom;

    public TypeVoie(int id, String nom){
        this.id = id;
        this.nom = nom;
    }

    @Override
    public String toString() {
        return nom;
    }

    //json
    public TypeVoie(JSONObject data){
        fromJson(data);
    }
    /**
     * Errors from a missing "id" or "nom" key are logged and swallowed, so the fields keep
     * whatever had been set before the failure.
     */
    public void fromJson(JSONObject data) {
        try {
            id=data.getInt("id");
            nom=data.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.TypeVoie",e);
            e.printStackTrace();
        }
    }

    //database
    private static DatabaseHelper databaseHelper=new TypeVoie.DatabaseHelper();
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("TypeVoie.db", "types_voie", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

    public TypeVoie(SQLiteResponse c){
        fromDatabase(c);
    }
    public void fromDatabase(SQLiteResponse c) {
        id=c.getInt("id");
        nom=c.getString("nom");
    }
    public static TypeVoie getByIdFromDb(int id) {
        SQLiteResponse c=databaseHelper.getRows("id='"+ id +"'", "id asc");
        if(!c.moveToFirst()){
            c.close();
            return null;
        }
        TypeVoie typeVoie=new TypeVoie(c);
        c.close();
        return typeVoie;
    }
    public static TypeVoie[] getAllFromDb() {
        return getFromDb(null);
    }
    /**
     * where is a raw SQL condition, or null for all rows; the cursor is read from first to last
     * row and closed before returning.
     */
    public static TypeVoie[] getFromDb(String where) {
        SQLiteResponse c=databaseHelper.getRows(where, "nom ASC");
        TypeVoie[] res = new TypeVoie[c.getCount()];
        int i=0;
        while(c.moveToNext()) {
            res[i]=new TypeVoie(c);
            i++;
        }
        c.close();
        return res;
    }
    public static void deleteAllFromDb(){databaseHelper.truncateTable();}
    /**
     * Writes both columns using the current id, so the caller must set a valid id before saving.
     */
    public void saveToDb() {
        ContentValues cv=new ContentValues();
        cv.put("id", id);
        cv.put("nom",nom);
        databaseHelper.saveRow(cv);
    }
}
