/*
 * Models an equipment type with a name, capacity, volume, usable flag and an owning Operateur, and
 * moves it between JSON, an SQLite table and memory. Both the JSON and the database readers turn
 * the stored operator id into an Operateur through the shared Database instance, so that instance
 * must already hold the operators. Both writers store only the operator's id back.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipementType
{
    public int id;
    public String Nom;
    public String Capacite;
    public String Volume;
    public int Utilisable;

    public Operateur operateur;

    public EquipementType(int id, String Nom, String Capacite, String Volume, Operateur operateur, int utilisable) {
        this.id = id;
        this.Nom = Nom;
        this.Capacite = Capacite;
        this.Volume = Volume;
        this.operateur = operateur;
        this.Utilisable = utilisable;
    }

    public Operateur getOperateur() {
        return operateur;
    }

    public String toString() {
        return Nom;
    }

    public EquipementType(JSONObject json) {
        fromJson(json);
    }
    /**
     * Reads the keys in order. If one is missing or mistyped, the exception is logged and
     * swallowed, so the fields after it keep their previous values, which are defaults when called
     * from the constructor. For example, without "volume", id, Nom and Capacite are set while
     * Volume stays null, operateur stays null and Utilisable stays 0.
     */
    public void fromJson(JSONObject json) {
        try {
            Database database = Database.getInstance();
            id = json.getInt("id");
            Nom = json.getString("nom");
            Capacite = json.getString("capacite");
            Volume = json.getString("volume");
            // The "operateurs" key holds a single operator id, which is looked up rather than
            // parsed as an object.
            operateur = database.getOperateurById(json.getInt("operateurs"));
            Utilisable = json.getInt("utilisable");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.EquipementType", e);
            e.printStackTrace();
        }
    }

    /**
     * operateur must be non-null, because only JSONException is caught here.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("nom", Nom);
            json.put("capacite", Capacite);
            json.put("volume", Volume);
            json.put("operateurs", getOperateur().id);
            json.put("utilisable", Utilisable);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.EquipementType", e);
            e.printStackTrace();
        }
        return json;
    }

    //region Database
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The column names match the JSON keys, so fromDatabase and fromJson read the same
            // names.
            super(
                    "EquipementType.db",
                    "equipements_type",
                    "id INT PRIMARY KEY, " +
                            "nom VARCHAR(100) NOT NULL, " +
                            "capacite VARCHAR(20) NOT NULL, " +
                            "volume VARCHAR(20) NOT NULL, " +
                            "operateurs INT NOT NULL, " +
                            "utilisable INT(1) NOT NULL",
                    new String[]{"operateurs"}
            );
        }
    }

    public EquipementType(SQLiteResponse desk) {
        fromDatabase(desk);
    }
    public void fromDatabase(SQLiteResponse desk) {
        Database db = Database.getInstance();
        id = desk.getInt("id");
        Nom = desk.getString("nom");
        Capacite = desk.getString("capacite");
        Volume = desk.getString("volume");
        operateur = db.getOperateurById(desk.getInt("operateurs"));
        Utilisable = desk.getInt("utilisable");
    }

    public static EquipementType getByIdFromDb(int id) {
        // Returns null when no row matches; otherwise it builds the object from the first row.
        SQLiteResponse desk = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!desk.moveToFirst()) { desk.close(); return null; }
        EquipementType obj = new EquipementType(desk);
        desk.close();
        return obj;
    }
    public static EquipementType[] getAllFromDb() {
        return getFromDb(null);
    }
    public static EquipementType[] getFromDb(String where) {
        SQLiteResponse desk = databaseHelper.getRows(where, "nom ASC");
        // The array is sized from the row count and then filled by stepping through each row,
        // ordered by name.
        EquipementType[] objs = new EquipementType[desk.getCount()];
        int key = 0;
        while (desk.moveToNext()) objs[key++] = new EquipementType(desk);
        desk.close();
        return objs;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("nom", Nom);
        row.put("capacite", Capacite);
        row.put("volume", Volume);
        // Stores only the operator id, as toJson does, so operateur must be non-null here as well.
        row.put("operateurs", getOperateur().id);
        row.put("utilisable", Utilisable);
        databaseHelper.saveRow(row);
    }
    //endregion
}
