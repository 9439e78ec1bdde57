/*
 * Holds one cable of a project and maps it to and from JSON and the projets_cables table. The
 * cable has no field for its project: saveToDb writes the id of the Projet it is given into the
 * projets column, and Projet loads its cables with getFromDb on that column. The cable type is
 * resolved by id through the Database singleton, so it must be loaded before parsing. toString,
 * toJson and saveToDb all dereference that type.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjetCable {
    /**
     * Helper for the "projets_cables" table in ProjetCable.db, shared by all static queries and
     * saveToDb.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;
    /**
     * Used as the sort key when cables are listed by getFromDb.
     */
    public int Identifiant;
    public ProjetTypeCable projetTypeCable;
    public String De;
    public String Vers;
    public String Numero;
    public String Chemin;

    public ProjetCable(int id, int Identifiant, ProjetTypeCable projetTypeCable, String De, String Vers, String Numero, String Chemin) {
        this.id = id;
        this.Identifiant = Identifiant;
        this.projetTypeCable = projetTypeCable;
        this.De = De;
        this.Vers = Vers;
        this.Numero = Numero;
        this.Chemin = Chemin;
    }

    public ProjetTypeCable getProjetTypeCable() {
        return projetTypeCable;
    }

    public String toString() {
        // An id of -1 prints as an empty string; any other id needs projetTypeCable to be set.
        if (id == -1)
            return "";
        return "Câble n°" + Identifiant + ", " + Numero + " : " + getProjetTypeCable().Nom + " de " + De + " vers " + Vers;
    }

    public ProjetCable(JSONObject jsonObject) {
        this.fromJson(jsonObject);
    }

    /**
     * Projets Cables
     */
    public void fromJson(JSONObject jsonObject) {
        // If a key is missing, the exception is logged and the fields after it keep their earlier
        // values, which are the Java defaults when called from the JSON constructor.
        try {
            Database database = Database.getInstance();
            id = jsonObject.getInt("id");
            Identifiant = jsonObject.getInt("identifiant");
            projetTypeCable = database.getProjetTypeCableById(jsonObject.getInt("projets_type_cable"));
            De = jsonObject.getString("de");
            Vers = jsonObject.getString("vers");
            Numero = jsonObject.getString("numero");
            Chemin = jsonObject.getString("chemin");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + ProjetCable.class.getSimpleName(), e);
            e.printStackTrace();
        }
    }

    /**
     * The project id is not included, because the cable does not store it.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.id);
            object.put("identifiant", this.Identifiant);
            object.put("projets_type_cable", this.getProjetTypeCable().id);
            object.put("de", this.De);
            object.put("vers", this.Vers);
            object.put("numero", this.Numero);
            object.put("chemin", this.Chemin);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + ProjetCable.class.getSimpleName(), e);
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Database
     */
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The projets column ties each row to a project; the last array lists the two columns
            // holding ids of other rows.
            super(
                    "ProjetCable.db",
                    "projets_cables",
                    "id INT PRIMARY KEY, identifiant INT NOT NULL, projets INT NOT NULL, projets_type_cable INT NOT NULL, de VARCHAR(50) NOT NULL, vers VARCHAR(50) NOT NULL, numero VARCHAR(8) NOT NULL, chemin TEXT NOT NULL",
                    new String[]{"projets", "projets_type_cable"}
            );
        }
    }

    public ProjetCable(SQLiteResponse response) {
        this.fromDatabase(response);
    }
    /**
     * Reads the current cursor row without moving the cursor.
     */
    public void fromDatabase(SQLiteResponse res) {
        Database database = Database.getInstance();

        id = res.getInt("id");
        Identifiant = res.getInt("identifiant");
        projetTypeCable = database.getProjetTypeCableById(res.getInt("projets_type_cable"));
        De = res.getString("de");
        Vers = res.getString("vers");
        Numero = res.getString("numero");
        Chemin = res.getString("chemin");
    }

    /**
     * Returns null when no row has this id.
     */
    public static ProjetCable getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }

        ProjetCable res = new ProjetCable(response);
        response.close();
        return res;
    }

    public static ProjetCable[] getAllFromDb() {
        return getFromDb(null);
    }
    /**
     * The array is sized by the row count and filled row by row; results are sorted by
     * identifiant.
     */
    public static ProjetCable[] getFromDb(String whereClause) {
        SQLiteResponse response = databaseHelper.getRows(whereClause, "identifiant ASC");
        ProjetCable[] res = new ProjetCable[response.getCount()];
        int i = 0;
        while(response.moveToNext()) {
            res[i] = new ProjetCable(response);
            i++;
        }

        response.close();
        return res;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb(Projet projet) {
        // Without a project the projets column cannot be filled, so nothing is saved.
        if (projet == null)
            return;

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("identifiant", Identifiant);
        values.put("projets", projet.id);
        values.put("projets_type_cable", this.getProjetTypeCable().id);
        values.put("de", De);
        values.put("vers", Vers);
        values.put("numero", Numero);
        values.put("chemin", Chemin);

        databaseHelper.saveRow(values);
    }
}
