/*
 * Represents a town with an id, a name and a postal code, loaded from JSON or from the villes
 * table in Ville.db. It is saved back with saveToDb. An id of -1 marks an empty town, which both
 * display methods turn into an empty string. Lists from getFromDb are sorted by town name.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Ville {
    public int id, Codepos;
    public String Commune;

    public Ville(int id, String Commune, int Codepos){
        this.id = id;
        this.Commune = Commune;
        this.Codepos = Codepos;
    }

    @Override
    public String toString() {
        // An id of -1 yields an empty string; any other town prints as id, dash, name, for example
        // id 12 and Commune "X" give "12-X".
        if(this.id==-1){
            return "";
        }
        return this.id+"-"+this.Commune;
    }

    /**
     * Builds the postal line as code then name, for example Codepos 1000 and Commune "X" give
     * "1000 X". Because Codepos is an int, a code with a leading zero prints without it.
     */
    public String getAdresse(){
        if(this.id==-1){
            return "";
        }
        return Codepos+" "+Commune;
    }

    //json
    public Ville(JSONObject data){
        fromJson(data);
    }
    /**
     * The JSON keys are lowercase ("commune", "codepos"). A failure is logged, leaving the fields
     * read before it set and the rest unchanged.
     */
    public void fromJson(JSONObject data) {
        try {
            id=data.getInt("id");
            Commune=data.getString("commune");
            Codepos=data.getInt("codepos");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Ville",e);
            e.printStackTrace();
        }
    }


    //database
    private static DatabaseHelper databaseHelper=new Ville.DatabaseHelper();
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Ville.db", "villes", "id INT PRIMARY KEY, commune VARCHAR(255) NOT NULL, codepos INT NOT NULL", new String[]{});
        }
    }

    public Ville(SQLiteResponse c){
        fromDatabase(c);
    }
    public void fromDatabase(SQLiteResponse c) {
        id=c.getInt("id");
        Commune=c.getString("commune");
        Codepos=c.getInt("codepos");
    }
    /**
     * Returns null when no town has this id; the cursor is closed before either return.
     */
    public static Ville getByIdFromDb(int id) {
        SQLiteResponse c=databaseHelper.getRows("id='"+ id +"'", "id asc");
        if(!c.moveToFirst()) {
            c.close();
            return null;
        }
        Ville ville=new Ville(c);
        c.close();
        return ville;
    }
    public static Ville[] getAllFromDb() {
        return getFromDb(null);
    }
    /**
     * where is a raw SQL condition, or null for all towns; results are sorted by commune name, not
     * by id.
     */
    public static Ville[] getFromDb(String where) {
        SQLiteResponse c=databaseHelper.getRows(where, "commune ASC");
        Ville[] res = new Ville[c.getCount()];
        int i=0;
        while(c.moveToNext()) {
            res[i]=new Ville(c);
            i++;
        }
        c.close();
        return res;
    }
    public static void deleteAllFromDb(){databaseHelper.truncateTable();}
    /**
     * Writes id, name and postal code through saveRow using the id already held by the object.
     */
    public void saveToDb() {
        ContentValues cv=new ContentValues();
        cv.put("id", id);
        cv.put("commune",Commune);
        cv.put("codepos",Codepos);
        databaseHelper.saveRow(cv);
    }
}
