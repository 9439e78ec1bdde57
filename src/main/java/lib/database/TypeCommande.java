/*
 * Represents an order type as an id and a name. It is loaded from JSON or from the types_commande
 * table in TypeCommande.db and saved back row by row. toString shows only the name, and listing
 * methods return types sorted by name.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeCommande {
    public int id;
    public String nom;

    public TypeCommande(int id, String nom){
        this.id = id;
        this.nom = nom;
    }

    @Override
    public String toString() {
        return nom;
    }

    //json
    public TypeCommande(JSONObject data){
        fromJson(data);
    }
    /**
     * A JSONException is logged and not rethrown, so a partially filled object can result, such as
     * an id with a null name on a fresh instance.
     */
    public void fromJson(JSONObject data) {
        try {
            id=data.getInt("id");
            nom=data.getString("nom");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.TypeCommande",e);
            e.printStackTrace();
        }
    }

    //database
    private static DatabaseHelper databaseHelper=new TypeCommande.DatabaseHelper();
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("TypeCommande.db", "types_commande", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
        }
    }

    public TypeCommande(SQLiteResponse c){
        fromDatabase(c);
    }
    public void fromDatabase(SQLiteResponse c) {
        id=c.getInt("id");
        nom=c.getString("nom");
    }
    /**
     * Returns null when no row matches the id; the cursor is closed on both paths.
     */
    public static TypeCommande getByIdFromDb(int id) {
        SQLiteResponse c=databaseHelper.getRows("id='"+ id +"'", "id asc");
        if(!c.moveToFirst()){
            c.close();
            return null;
        }
        TypeCommande typeCommande=new TypeCommande(c);
        c.close();
        return typeCommande;
    }
    public static TypeCommande[] getAllFromDb() {
        return getFromDb(null);
    }
    /**
     * where is a raw SQL condition, or null for every row; the result array has one entry per row,
     * in ascending name order.
     */
    public static TypeCommande[] getFromDb(String where) {
        SQLiteResponse c=databaseHelper.getRows(where, "nom ASC");
        TypeCommande[] res = new TypeCommande[c.getCount()];
        int i=0;
        while(c.moveToNext()) {
            res[i]=new TypeCommande(c);
            i++;
        }
        c.close();
        return res;
    }
    public static void deleteAllFromDb(){databaseHelper.truncateTable();}
    /**
     * Saves the id exactly as held, since nothing here assigns one.
     */
    public void saveToDb() {
        ContentValues cv=new ContentValues();
        cv.put("id", id);
        cv.put("nom",nom);
        databaseHelper.saveRow(cv);
    }

}
