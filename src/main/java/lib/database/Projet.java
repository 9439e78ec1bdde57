/*
 * Holds one project with its reference objects (operator, state, order type), which are looked up
 * by id through the Database singleton, and its child lists of towns, cables, supports and crits.
 * A Projet is filled from JSON with fromJson followed by the set* methods, from a SQLite row with
 * fromDatabase, or through the explicit constructor. saveToDb writes the project row with the
 * town, support and crit ids joined by commas, then saves each cable under this project's id.
 * getSelectedFromDb reverses that by rebuilding the child arrays from those id lists. toString,
 * toJson and saveToDb dereference operateur, etat and typeCommande, so the Database lookups must
 * resolve those ids when the project is filled.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Projet {
    /**
     * One helper per class for the "projets" table in Projet.db; every static query and saveToDb
     * goes through it.
     */
    private static DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Stored as is_selected 1 or 0; getSelectedFromDb and hasSelectedFromDb find projects by this
     * flag.
     */
    public boolean isSelected = false;
    /**
     * Never written to the database; fromDatabase sets it equal to isSelected.
     */
    public boolean isOffline = false;
    public int id;
    public String Nom;
    public Operateur operateur;
    public String NRO;
    public ProjetEtat etat;
    public String DateModifEtat;
    public String NumeroCommande;
    public TypeCommande typeCommande;
    public String geojsonLineURL;
    public String geojsonPolygonURL;
    /**
     * Filled only by setEquipementTypes; fromJson and fromDatabase reset it to empty.
     */
    public EquipementType[] equipementTypes;
    public Ville[] villes;
    public ProjetCable[] projetCables;
    public SupportLight[] supports;
    public CritLight[] crits;

    public Operateur getOperateur() {
        return operateur;
    }

    public ProjetEtat getEtat() {
        return etat;
    }

    public TypeCommande getTypeCommande() {
        return typeCommande;
    }

    public ProjetCable[] getProjetCables() {
        return projetCables;
    }

    public Ville[] getVilles() {
        return villes;
    }

    public SupportLight[] getSupports() {
        return supports;
    }

    public CritLight[] getCrits() {
        return crits;
    }


    /**
     * Linear scan that returns the first cable with a matching id, or null when none match.
     */
    public ProjetCable getProjetCableById(int id) {
        for (ProjetCable c : projetCables) {
            if (c.id == id)
                return c;
        }

        return null;
    }

    /**
     * Same first-match linear scan as getProjetCableById, over supports.
     */
    public SupportLight getSupportById(int id) {
        for (SupportLight c : supports) {
            if (c.id == id)
                return c;
        }

        return null;
    }

    /**
     * Same first-match linear scan, over crits.
     */
    public CritLight getCritById(int id) {
        for (CritLight c : crits) {
            if (c.id == id)
                return c;
        }

        return null;
    }

    /**
     * Builds an array one slot longer, appends the support and sorts by SupportLight's natural
     * ordering, so SupportLight must be Comparable. For example, 3 supports become a sorted
     * 4-element array. The field then points to the new array, so code still holding the old array
     * does not see the addition.
     */
    public void insertSupport(SupportLight support) {
        SupportLight[] newSupports = new SupportLight[supports.length + 1];
        System.arraycopy(supports, 0, newSupports, 0, supports.length);
        newSupports[supports.length] = support;
        Arrays.sort(newSupports);
        supports = newSupports;
    }

    /**
     * Same copy, append and sort as insertSupport, using CritLight's natural ordering.
     */
    public void insertCrit(CritLight crit) {
        CritLight[] newCrits = new CritLight[crits.length + 1];
        System.arraycopy(crits, 0, newCrits, 0, crits.length);
        newCrits[crits.length] = crit;
        Arrays.sort(newCrits);
        crits = newCrits;
    }

    /**
     * Keeps the global equipment types whose operator id equals this project's operator id;
     * operateur must be non-null.
     */
    public void setEquipementTypes() {
        Database db = Database.getInstance();
        List<EquipementType> list = new ArrayList<>();
        for (EquipementType et : db.equipementTypes) {
            if (et.getOperateur().id == operateur.id)
                list.add(et);
        }
        equipementTypes = list.toArray(new EquipementType[0]);
    }

    /**
     * Starts the URLs as "" and every child array as empty, so getters, lookups and saveToDb loops
     * never meet a null array.
     */
    public Projet(int id, String Nom, Operateur operateur, String NRO, ProjetEtat etat, String DateModifEtat, String NumeroCommande, TypeCommande typeCommande) {
        this.id = id;
        this.Nom = Nom;
        this.operateur = operateur;
        this.NRO = NRO;
        this.etat = etat;
        this.DateModifEtat = DateModifEtat;
        this.NumeroCommande = NumeroCommande;
        this.typeCommande = typeCommande;
        this.geojsonLineURL = "";
        this.geojsonPolygonURL = "";
        this.equipementTypes = new EquipementType[0];
        this.villes = new Ville[0];
        this.projetCables = new ProjetCable[0];
        this.supports = new SupportLight[0];
        this.crits = new CritLight[0];
    }

    /**
     * Requires etat to be set, because its nom is appended.
     */
    public String toString() {
        return Nom + " (" + getEtat().nom + ")";
    }

    public Projet(SQLiteResponse response) {
        this.fromDatabase(response);
    }

    public Projet(JSONObject jsonObject) {
        this.fromJson(jsonObject);
    }

    /**
     * Projets
     */
    public void fromJson(JSONObject jsonObject) {
        // If a key is missing, the exception is logged and the fields after it keep their previous
        // values.
        // Parsing the project resets all related arrays. Call setVilles, setProjetCables,
        // setSupports and setCrits after it, not before.
        equipementTypes = new EquipementType[0];
        villes = new Ville[0];
        projetCables = new ProjetCable[0];
        supports = new SupportLight[0];
        crits = new CritLight[0];
        try {
            Database database = Database.getInstance();
            id = jsonObject.getInt("id");
            Nom = jsonObject.getString("nom");
            NRO = jsonObject.getString("nro");
            // The integer keys are turned into objects by Database lookups, so the reference data
            // must already be loaded.
            operateur = database.getOperateurById(jsonObject.getInt("operateurs"));
            etat = database.getProjetEtatById(jsonObject.getInt("projets_etats"));
            DateModifEtat = jsonObject.getString("date_modif_etat");
            NumeroCommande = jsonObject.getString("numero_commande");
            typeCommande = database.getTypeCommandeById(jsonObject.getInt("type_commande"));
            geojsonLineURL = jsonObject.getString("geojson_line");
            geojsonPolygonURL = jsonObject.getString("geojson_polygon");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + Projet.class.getSimpleName(), e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces villes with an array the size of the JSON array. If element i fails to parse, the
     * slots from i onward stay null. For example, with 3 entries and a bad entry 1, only villes[0]
     * is filled.
     */
    public void setVilles(JSONArray json) {
        try {
            villes = new Ville[json.length()];
            for (int i = 0; i < json.length(); i++) {
                villes[i] = new Ville(json.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + Projet.class.getSimpleName(), e);
            e.printStackTrace();
        }
    }

    /**
     * Same as setVilles: on a parse error, the slots from the failing index onward stay null.
     */
    public void setProjetCables(JSONArray json) {
        try {
            projetCables = new ProjetCable[json.length()];
            for (int i = 0; i < json.length(); i++) {
                projetCables[i] = new ProjetCable(json.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + Projet.class.getSimpleName(), e);
            e.printStackTrace();
        }
    }

    /**
     * The loop bound is the new array's length, which equals json.length(), so this matches
     * setVilles.
     */
    public void setSupports(JSONArray json) {
        try {
            this.supports = new SupportLight[json.length()];
            for (int i = 0; i < this.supports.length; i++) {
                this.supports[i] = new SupportLight(json.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + Projet.class.getSimpleName(), e);
            e.printStackTrace();
        }
    }

    public void setCrits(JSONArray json) {
        try {
            this.crits = new CritLight[json.length()];
            for (int i = 0; i < this.crits.length; i++) {
                this.crits[i] = new CritLight(json.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + Projet.class.getSimpleName(), e);
            e.printStackTrace();
        }
    }

    /**
     * Writes the same keys that fromJson reads, with the reference objects reduced to their ids;
     * the child arrays are not included.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.id);
            object.put("nom", this.Nom);
            object.put("nro", this.NRO);
            object.put("operateurs", this.getOperateur().id);
            object.put("projets_etats", this.getEtat().id);
            object.put("date_modif_etat", this.DateModifEtat);
            object.put("numero_commande", this.NumeroCommande);
            object.put("type_commande", this.getTypeCommande().id);
            object.put("geojson_line", this.geojsonLineURL);
            object.put("geojson_polygon", this.geojsonPolygonURL);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database." + Projet.class.getSimpleName(), e);
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Database
     */
    public static class DatabaseHelper extends SQLiteHelper {
        /**
         * The arguments are the database file, the table name, the column definitions and the
         * three columns that hold ids of reference rows. Towns, supports and crits are stored as
         * TEXT id lists, not in separate link tables.
         */
        DatabaseHelper() {
            super(
                    "Projet.db",
                    "projets",
                    "id INT PRIMARY KEY, nom VARCHAR(200) NOT NULL, operateurs INT NOT NULL, villes TEXT NULL, nro VARCHAR(100) NOT NULL, projets_etats INT NOT NULL, date_modif_etat VARCHAR(30) NOT NULL, numero_commande VARCHAR(100) NOT NULL, geojson_line VARCHAR(255) NOT NULL, geojson_polygon VARCHAR(255) NOT NULL, type_commande INT NOT NULL, supports TEXT NULL, crits TEXT NULL, is_selected INT(1) NOT NULL",
                    new String[]{"operateurs", "projets_etats", "type_commande"}
            );
        }
    }

    /**
     * Reads the row at the cursor's current position without moving it, so the caller must
     * position the cursor first. It always leaves the child arrays empty, and only
     * getSelectedFromDb fills them afterwards.
     */
    public void fromDatabase(SQLiteResponse res) {
        Database database = Database.getInstance();

        id = res.getInt("id");
        Nom = res.getString("nom");
        NRO = res.getString("nro");
        operateur = database.getOperateurById(res.getInt("operateurs"));
        etat = database.getProjetEtatById(res.getInt("projets_etats"));
        DateModifEtat = res.getString("date_modif_etat");
        NumeroCommande = res.getString("numero_commande");
        typeCommande = database.getTypeCommandeById(res.getInt("type_commande"));
        geojsonLineURL = res.getString("geojson_line");
        geojsonPolygonURL = res.getString("geojson_polygon");
        isSelected = res.getInt("is_selected") == 1;
        // A project loaded while selected is flagged offline as well.
        isOffline = isSelected;
        equipementTypes = new EquipementType[0];
        villes = new Ville[0];
        projetCables = new ProjetCable[0];
        supports = new SupportLight[0];
        crits = new CritLight[0];
    }

    public static boolean hasSelectedFromDb() {
        // True when at least one row has is_selected='1'.
        return databaseHelper.getCount("is_selected='1'") > 0;
    }

    public static Projet getSelectedFromDb() {
        // When several rows are selected, the one with the lowest id is used.
        SQLiteResponse response = databaseHelper.getRows("is_selected='1'", "id ASC");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }

        Projet res = new Projet(response);
        res.setEquipementTypes();
        // Cables are found by their projets column, which ProjetCable.saveToDb fills with this
        // project's id.
        res.projetCables = ProjetCable.getFromDb("projets='" + res.id + "'");
        // Read before response.close(), because the cursor must still be open.
        final String supportsIds = response.getString("supports");
        final String critsIds = response.getString("crits");
        final String villesIds = response.getString("villes");
        // Each stored list such as "12,45" is placed into "id IN (12,45)". An empty string means
        // no children, and the empty array from the constructor is kept.
        if (!villesIds.equals("")) res.villes = Ville.getFromDb("id IN (" + villesIds + ")");
        if (!supportsIds.equals("")) res.supports = SupportLight.getFromDb("id IN (" + supportsIds + ")");
        if (!critsIds.equals("")) res.crits = CritLight.getFromDb("id IN (" + critsIds + ")");

        response.close();
        return res;
    }

    /**
     * Returns the project without its child lists; use getSelectedFromDb for a fully loaded
     * project.
     */
    public static Projet getByIdFromDb(int id) {
        SQLiteResponse response = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }

        Projet res = new Projet(response);
        response.close();
        return res;
    }

    public static Projet[] getAllFromDb() {
        return getFromDb(null);
    }

    /**
     * The array is sized by the row count and filled by advancing the cursor from before the first
     * row. A null clause selects every row; results are sorted by name.
     */
    public static Projet[] getFromDb(String whereClause) {
        SQLiteResponse response = databaseHelper.getRows(whereClause, "nom ASC");
        Projet[] res = new Projet[response.getCount()];
        int i = 0;
        while (response.moveToNext()) {
            res[i] = new Projet(response);
            i++;
        }

        response.close();
        return res;
    }

    /**
     * Clears the cable table too, since cables only exist under projects.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        ProjetCable.deleteAllFromDb();
    }

    public void saveToDb(boolean forceUpdate) {
        // Without forceUpdate, an existing row stops the whole save, including the cables.
        if (!forceUpdate && databaseHelper.isRowIdExists(String.valueOf(id)))
            return;

        StringBuilder villes = new StringBuilder();
        Ville[] villeArrayList = this.getVilles();
        // Each id gets a leading comma, and substring(1) removes the first one later. For example,
        // towns 4 and 7 give ",4,7", which becomes "4,7".
        for (Ville v : villeArrayList) {
            villes.append(",");
            villes.append(v.id);
        }
        StringBuilder supports = new StringBuilder();
        SupportLight[] supportLights = this.getSupports();
        for (SupportLight s : supportLights) {
            supports.append(",");
            supports.append(s.id);
        }
        StringBuilder crits = new StringBuilder();
        CritLight[] critLights = this.getCrits();
        for (CritLight c : critLights) {
            crits.append(",");
            crits.append(c.id);
        }

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nom", Nom);
        values.put("nro", NRO);
        values.put("operateurs", this.getOperateur().id);
        values.put("projets_etats", this.getEtat().id);
        values.put("date_modif_etat", DateModifEtat);
        values.put("numero_commande", NumeroCommande);
        values.put("geojson_line", this.geojsonLineURL);
        values.put("geojson_polygon", this.geojsonPolygonURL);
        values.put("type_commande", this.getTypeCommande().id);
        values.put("is_selected", isSelected ? 1 : 0);
        // An empty list leaves the column out of the values entirely rather than writing "".
        if (villes.length() > 0)
            values.put("villes", villes.substring(1));
        if (supports.length() > 0)
            values.put("supports", supports.substring(1));
        if (crits.length() > 0)
            values.put("crits", crits.substring(1));

        databaseHelper.saveRow(values);
        ProjetCable[] projetCableArrayList = getProjetCables();
        // Each cable row records this project's id, which is what getSelectedFromDb queries on.
        for (ProjetCable ProjetCable : projetCableArrayList)
            ProjetCable.saveToDb(this);
    }
}
