/*
 * Describes a pole model with its dimensions, classification labels and a visibility flag. Models
 * are loaded from JSON or from the poteau_modeles table of PoteauModele.db. fromJson and
 * fromDatabase fill the same thirteen fields, and saveToDb writes them back under the column names
 * the table declares, with visible stored as 1 or 0. The static queries wrap each returned row
 * through fromDatabase and sort by height, then nature, then model. toString shows gespot rather
 * than the model name.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PoteauModele {
    public int id;
    public String    modele;
    public String    type;
    public String    gespot;
    public double    hauteur;
    public double    effortNominal;
    public String     classe;
    public String    nature;
    public String    natureEnedis;
    public String    type_1;
    public String    type_2;
    public String    description;
    public boolean   visible;

    /**
     * The isolant and point_attache arguments are stored in type_1 and type_2, the same fields
     * filled from the type_1 and type_2 JSON keys and columns.
     */
    public PoteauModele(int id,String modele,String type,String gespot,double hauteur,double effortNominal,String classe,String nature,
                        String natureEnedis,String isolant,String point_attache,String description,boolean visible){
        this.id = id;
        this.modele = modele;
        this.type = type;
        this.gespot = gespot;
        this.hauteur = hauteur;
        this.effortNominal = effortNominal;
        this.classe = classe;
        this.nature = nature;
        this.natureEnedis = natureEnedis;
        this.type_1 = isolant;
        this.type_2 = point_attache;
        this.description = description;
        this.visible = visible;
    }

    /**
     * Returns gespot, so lists display that code instead of modele.
     */
    public String toString(){
        return this.gespot;
    }

    public PoteauModele(JSONObject object)
    {
        this.fromJson(object);
    }

    public void fromJson(JSONObject jObj) {
        try{
            this.id = jObj.getInt("id");
            this.modele = jObj.getString("modele");
            this.type = jObj.getString("type");
            this.gespot = jObj.getString("gespot");
            // Height is read as a string and then parsed, so "12.5" gives 12.5. A value that does
            // not parse, such as an empty string, is ignored and leaves hauteur unchanged, which
            // is 0.0 for an object built by the JSON constructor.
            try {
                this.hauteur = Double.parseDouble(jObj.getString("hauteur"));
            } catch(NumberFormatException e){
                //do nothing
            }
            // Follows the same rule for effort_nominal: a parse failure keeps the previous value
            // instead of stopping the read.
            try {
                this.effortNominal = Double.parseDouble(jObj.getString("effort_nominal"));
            } catch(NumberFormatException e){
            //do nothing
            }
            this.classe = jObj.getString("classe");
            this.nature = jObj.getString("nature");
            this.natureEnedis = jObj.getString("nature_enedis");
            this.type_1 = jObj.getString("type_1");
            this.type_2 = jObj.getString("type_2");
            this.description = jObj.getString("description");
            // Only the value 1 counts as visible.
            this.visible = jObj.getInt("visible")==1;
        }
        catch (JSONException e) {
            // A missing key stops reading at that point. Later fields keep their previous values,
            // and the failure is logged and printed.
            ControllerActivity.createLogFileStatically("Database.PoteauModele", e);
            e.printStackTrace();
        }
    }

    public PoteauModele(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    public static PoteauModele getByIdFromDb(int id) {
        // Builds a clause such as id='12', closes the response on both paths, and returns null
        // when nothing matches.
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            PoteauModele poteauModele = new PoteauModele(response);
            response.close();
            return poteauModele;
        }
        else
        {
            response.close();
            return null;
        }
    }

    /**
     * Mirrors fromJson field for field, except that the numbers come straight from the FLOAT
     * columns, so no parsing step is needed.
     */
    public void fromDatabase(SQLiteResponse response) {
        this.id = response.getInt("id");
        this.modele = response.getString("modele");
        this.type = response.getString("type");
        this.gespot = response.getString("gespot");
        // Both numeric columns are declared FLOAT and are read with getDouble.
        this.hauteur = response.getDouble("hauteur");
        this.effortNominal = response.getDouble("effort_nominal");
        this.classe = response.getString("classe");
        this.nature = response.getString("nature");
        this.natureEnedis = response.getString("nature_enedis");
        this.type_1 = response.getString("type_1");
        this.type_2 = response.getString("type_2");
        this.description = response.getString("description");
        this.visible = response.getInt("visible")==1;
    }

    public static PoteauModele[] getAllFromDb() {
        return PoteauModele.getFromDb(null);
    }

    public static PoteauModele[] getFromDb(String sql) {
        // Sorting by hauteur first groups models by height; ties are broken by nature and then by
        // modele.
        SQLiteResponse response = databaseHelper.getRows(sql,"hauteur ASC, nature ASC, modele ASC");
        // The array length is taken from getCount before iterating, so every row lands in the next
        // slot in sorted order.
        PoteauModele[] poteauModeles = new PoteauModele[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            PoteauModele poteauModele = new PoteauModele(response);

            poteauModeles[i] = poteauModele;
            i++;
        }
        response.close();
        return poteauModeles;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * Writes every field as it currently stands, so a height or effort that failed to parse is
     * saved as 0.0 or as its previous value.
     */
    public void saveToDb() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("modele", modele);
        values.put("type", type);
        values.put("gespot", gespot);
        values.put("hauteur", hauteur);
        values.put("effort_nominal", effortNominal);
        values.put("classe", classe);
        values.put("nature", nature);
        values.put("nature_enedis", natureEnedis);
        values.put("type_1", type_1);
        values.put("type_2", type_2);
        values.put("description", description);
        // visible becomes 1 or 0 to fit the INT(1) column, which fromDatabase reads back with the
        // same rule.
        values.put("visible", visible?1:0);
        databaseHelper.saveRow(values);
    }

    private static PoteauModele.DatabaseHelper databaseHelper = new PoteauModele.DatabaseHelper();

    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {
            // These column names must stay aligned with the keys in fromDatabase and saveToDb.
            // nature_enedis is limited to two characters and classe to five.
            super("PoteauModele.db", "poteau_modeles", "id INT PRIMARY KEY, modele VARCHAR(100) NOT NULL, " +
                    "type VARCHAR(20) NOT NULL, " +
                    "gespot VARCHAR(50) NOT NULL, " +
                    "hauteur FLOAT NOT NULL, " +
                    "effort_nominal FLOAT NOT NULL, " +
                    "classe VARCHAR(5) NOT NULL, " +
                    "nature VARCHAR(50) NOT NULL, " +
                    "nature_enedis VARCHAR(2) NOT NULL, " +
                    "type_1 VARCHAR(50) NOT NULL, " +
                    "type_2 VARCHAR(50) NOT NULL, " +
                    "description VARCHAR(200) NOT NULL, " +
                    "visible INT(1) NOT NULL");
        }
    }

}
