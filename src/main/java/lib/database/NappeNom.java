/*
 * Maps one row of the nappes_nom table in NappeNom.db to an object holding an id and four names.
 * An object can be filled from JSON, from a database row or from direct values. The static methods
 * query through the shared databaseHelper and wrap each returned row with fromDatabase. saveToDb
 * writes the five fields back under the same column names that fromJson and fromDatabase read.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NappeNom {
    public int id;
    public String nom;
    public String nomEnedis;
    public String nomBal;
    public String initiale;

    public NappeNom(int id, String nom, String nomEnedis, String nomBal, String initiale) {
        this.id = id;
        this.nom = nom;
        this.nomEnedis = nomEnedis;
        this.nomBal = nomBal;
        this.initiale = initiale;
    }

    /**
     * Returns only nom, so any list or adapter that relies on toString shows that name.
     */
    public String toString(){
        return this.nom;
    }

    public NappeNom(JSONObject object)
    {
        this.fromJson(object);
    }

    /**
     * Reads the five keys in order. A missing or mistyped key throws JSONException, which is
     * logged and printed. Fields read before that key keep their new values, and the rest stay as
     * they were.
     */
    public void fromJson(JSONObject jObj) {
        try{
            this.id = jObj.getInt("id");
            this.nom = jObj.getString("nom");
            this.nomEnedis = jObj.getString("nom_enedis");
            this.nomBal = jObj.getString("nom_bal");
            this.initiale = jObj.getString("initiale");
        }
        catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.NappeNom", e);
            e.printStackTrace();
        }
    }

    public NappeNom(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        this.id = response.getInt("id");
        this.nom = response.getString("nom");
        this.nomEnedis = response.getString("nom_enedis");
        this.nomBal = response.getString("nom_bal");
        this.initiale = response.getString("initiale");
    }

    public static NappeNom getByIdFromDb(int id) {
        // Filters on the id as a quoted literal, so id 7 gives the clause id='7'. The response is
        // closed on both branches, and null means no row matched.
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            NappeNom nappeNom = new NappeNom(response);
            response.close();
            return nappeNom;
        }
        else
        {
            response.close();
            return null;
        }
    }

    public static NappeNom[] getAllFromDb() {
        return NappeNom.getFromDb(null);
    }

    /**
     * sql is passed to getRows as the filter, and getAllFromDb passes null. The array is sized
     * from getCount before the loop, so each row fills the next slot in ascending id order.
     */
    public static NappeNom[] getFromDb(String sql) {
        SQLiteResponse response = databaseHelper.getRows(sql,"id ASC");
        NappeNom[] nappesNom = new NappeNom[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            NappeNom nappeNom = new NappeNom(response);

            nappesNom[i] = nappeNom;
            i++;
        }
        response.close();
        return nappesNom;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", nom);
        values.put("nom_enedis", nomEnedis);
        values.put("nom_bal", nomBal);
        values.put("initiale", initiale);
        databaseHelper.saveRow(values);
    }

    /**
     * Shared by every static and instance method, and created when the class is first loaded.
     */
    private static NappeNom.DatabaseHelper databaseHelper = new NappeNom.DatabaseHelper();

    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {
            // These column names must match the keys used in fromDatabase and saveToDb.
            super("NappeNom.db", "nappes_nom", "id INT PRIMARY KEY, nom VARCHAR(50) NOT NULL, nom_enedis VARCHAR(50) NOT NULL, nom_bal VARCHAR(50) NOT NULL, initiale VARCHAR(3) NOT NULL");
        }
    }

}
