/*
 * Models a masque: a named layout with block coordinates, a position, one photo and an array of
 * Alveole children, optionally tied to a SupportLight. It is built from JSON or from its SQLite
 * table and written back to either. The photo path lives in the table, while its base64 content
 * lives in a text file under offline/masques/<id>. Saving, deleting and renumbering cascade to the
 * Alveole table, and changeId also renames the photo directory, so rows, child rows and files stay
 * keyed by one id. The photo interfaces expose a single photo whatever the bloc index.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import com.obveza.fibees.ControllerActivity;

import java.util.ArrayList;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosData;
import lib.database.utils.IPhotosToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

public class Masque implements IPhotosToJson, IPhotosData {
    public static final int MASQUE_PHOTOS_1 = 101;
    public static final int MASQUE_PHOTOS_14 = 114;

    public int id;
    public int Fictif;
    public MasqueNom masqueNom;
    public String balType;
    public int BlocX;
    public int BlocY;
    public int Position;
    public String vue;
    /**
     * Base64 content of the photo. It is never stored in the table, only in the text file named
     * "vue".
     */
    public String vue64;
    public Administrateur Modificateur;
    /**
     * Timestamp from Function.getDateTime. It is reset to the current time on every construction
     * path rather than read from JSON or the table.
     */
    public String Modifier;
    /**
     * Starts as an empty array on every construction path, so loops over it never meet null. It is
     * filled by setAlveoles or getFullFromDb.
     */
    public Alveole[] alveoles;

    /**
     * Only set from "supports_object" JSON or by getLastEditFromDb and getLiaisonByIdFromDb.
     * Whether it is set changes what saveToDb writes.
     */
    public SupportLight support;

    public Masque(int id, int fictif, MasqueNom masqueNom, String balType, int blocX, int blocY, String vue, int position, Administrateur modificateur) {
        this.id = id;
        Fictif = fictif;
        this.masqueNom = masqueNom;
        this.balType = balType;
        BlocX = blocX;
        BlocY = blocY;
        this.vue = vue;
        this.vue64 = "";
        Position = position;
        Modifier = Function.getDateTime();
        Modificateur = modificateur;
        this.alveoles = new Alveole[0];
    }

    //region JSON
    @Override
    public int getObjectId() {
        return id;
    }
    @Override
    public String getUri(int blocBase) {
        // The bloc index is ignored because a masque has a single photo.
        return this.vue;
    }
    @Override
    public String getBase64(int blocBase) {
        return this.vue64;
    }
    @Override
    public String getBase64Draw(int blocBase) {
        // There is no drawing layer, which matches hasDraw returning false.
        return "";
    }

    @Override
    public boolean hasDraw(int blocBase) {
        return false;
    }

    @Override
    public String getRawPrefix() {
        // For a MasqueNom named "A" this gives "masque_A-". masqueNom must be non-null.
        return "masque_" + getMasqueNom().nom + "-";
    }

    @Override
    public String getNameDir() {
        return "masque";
    }

    @Override
    public String getNameFile(int blocBase, boolean draw) {
        return "vue.jpg";
    }

    //endregion

    public MasqueNom getMasqueNom() {
        return masqueNom;
    }

    public SupportLight getSupport() {
        return support;
    }

    public Alveole[] getAlveoles() {
        return alveoles;
    }

    /**
     * For each alveole with at least one linked alveole, collects the support id of the first
     * link's masque. Unlinked alveoles add nothing, and duplicates are kept, so two alveoles
     * linked to one support give that id twice.
     */
    public ArrayList<Integer> getSupportsLies() {
        ArrayList<Integer> supportsId = new ArrayList<>();
        for (Alveole alveole : getAlveoles()) {
            Alveole[] aveolesLiees = alveole.getAlveoleDetail().getAveolesLiees();
            if (aveolesLiees.length > 0)
                supportsId.add(aveolesLiees[0].getMasque().getSupport().id);
        }
        return supportsId;
    }

    public String toString() {
        return getMasqueNom() == null ? "" : "Masque " + getMasqueNom().nom;
    }

    public String toString(SupportLight support) {
        // Support type 5: adduction
        if (support.getSupportType().id == 5)
            return "Adduction " + this.balType;

        return this.toString();
    }

    public void changeDistance(Support support) {
        for (Alveole alveole : getAlveoles()) {
            AlveoleDetail alveoleDetail = alveole.getAlveoleDetail();
            if(alveoleDetail.getAveolesLiees().length == 0)
                continue;
            SupportLight supportLie = alveoleDetail.getAveolesLiees()[0].getMasque().getSupport();
            // The length is the distance between the two supports plus both support heights. For
            // example, supports 30 apart with heights 5 and 7 give 42.
            double distance = support.getDistance(supportLie) + support.computeHeight() + supportLie.computeHeight();
            // Longueur is only replaced while it still equals the last computed value, so a length
            // changed by hand is kept; LongueurSaved is always updated. With Longueur 40 and
            // LongueurSaved 40, both become 42. With Longueur 50 and LongueurSaved 40, Longueur
            // stays 50 and LongueurSaved becomes 42.
            if (alveoleDetail.Longueur == alveoleDetail.LongueurSaved)
                alveoleDetail.Longueur = distance;
            alveoleDetail.LongueurSaved = distance;
        }
    }

    public Masque(JSONObject json) {
        fromJson(json);
    }
    /**
     * The keys from "id" through "position" are required. A missing one is logged and leaves every
     * field after it unset.
     */
    public void fromJson(JSONObject json) {
        try {
            Database database = Database.getInstance();
            id = json.getInt("id");
            Fictif = json.getInt("fictif");
            masqueNom = database.getMasqueNomById(json.getInt("masques_noms"));
            balType = json.getString("bal_type");
            BlocX = json.getInt("blocx");
            BlocY = json.getInt("blocy");
            Position = json.getInt("position");
            // vue, vue64 and alveoles are cleared before the optional keys are read, so an absent
            // key leaves an empty value rather than an earlier one.
            vue = "";
            vue64 = "";
            Modifier = Function.getDateTime();
            // The modifier fields come from the current user and the clock, not from the JSON.
            Modificateur = database.User;
            this.alveoles = new Alveole[0];
            if (json.has("vue"))
                vue = json.getString("vue");
            if (json.has("alveoles"))
                setAlveoles(json.getJSONArray("alveoles"));

            if (json.has("supports_object")) {
                support = new SupportLight(json.getJSONObject("supports_object"));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Masque", e);
            e.printStackTrace();
        }
    }
    public void setAlveoles(JSONArray alveolesJson) {
        try {
            // The array is sized before parsing, so if element i fails, the slots from i onward
            // stay null.
            alveoles = new Alveole[alveolesJson.length()];
            for (int i = 0; i < alveolesJson.length(); i++) {
                alveoles[i] = new Alveole(alveolesJson.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Masque", e);
            e.printStackTrace();
        }
    }
    /**
     * newIds maps a class name to old-to-new id pairs and must contain an "Alveole" entry. Each
     * alveole whose id is a key takes the mapped id; for example, {-2: 57} turns alveole -2 into
     * 57. The same map is then passed down to that alveole's own children.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> newIds) {
        ArrayMap<Integer, Integer> aveolesIds = newIds.get("Alveole");
        for (Alveole v : alveoles) {
            if (aveolesIds.containsKey(v.id))
                v.id = aveolesIds.get(v.id);

            v.refreshChildId(newIds);
        }
    }
    /**
     * Neither vue nor support is written. masqueNom and Modificateur must be non-null, because
     * only JSONException is caught.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("fictif", Fictif);
            json.put("masques_noms", getMasqueNom().id);
            json.put("bal_type", balType);
            json.put("blocx", BlocX);
            json.put("blocy", BlocY);
            json.put("position", Position);
            json.put("modifier", Modifier);
            json.put("modificateur", Modificateur.Id);
            JSONArray aveolesJson = new JSONArray();
            for (int i = 0; i < getAlveoles().length; i++) {
                aveolesJson.put(getAlveoles()[i].toJson());
            }
            json.put("alveoles", aveolesJson);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Masque", e);
            e.printStackTrace();
        }
        return json;
    }
    @Override
    public JSONObject toJsonPhoto(String field, String base64, String blocPrefix) {
        JSONObject json = new JSONObject();
        try {
            json.put("class", "Masque");
            json.put("field", field);
            json.put("id", this.id);
            json.put("photo", base64);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Masque", e);
            e.printStackTrace();
        }

        return json;
    }

    //region Database

    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            // The supports and edit_time columns have no matching field. supports is filled from
            // saveToDb's argument and read back only where a support is attached, and edit_time
            // orders getLastEditFromDb.
            super(
                    "Masque.db",
                    "masques",
                    "id INT PRIMARY KEY, " +
                            "fictif INT(1) NOT NULL, " +
                            "masques_noms INT NOT NULL, " +
                            "bal_type VARCHAR(30) NOT NULL, " +
                            "blocx INT(3) NOT NULL, " +
                            "blocy INT(3) NOT NULL, " +
                            "supports INT NOT NULL, " +
                            "position INT(2) NOT NULL, " +
                            "vue VARCHAR(255) NOT NULL, " +
                            "edit_time INT NOT NULL",
                    new String[]{"masques_noms", "supports"}
            );
        }
    }

    public Masque(SQLiteResponse desk) {
        fromDatabase(desk);
    }
    public void fromDatabase(SQLiteResponse desk) {
        Database db = Database.getInstance();
        id = desk.getInt("id");
        Fictif = desk.getInt("fictif");
        masqueNom = db.getMasqueNomById(desk.getInt("masques_noms"));
        balType = desk.getString("bal_type");
        BlocX = desk.getInt("blocx");
        BlocY = desk.getInt("blocy");
        Position = desk.getInt("position");
        vue = desk.getString("vue");
        // The base64 photo is read from the text file written by saveToDb, not from the table.
        vue64 = getPhotoBase64FromDb(id, "vue");
        Modifier = Function.getDateTime();
        Modificateur = db.User;
        // Children are not loaded here; getFullFromDb fills them.
        this.alveoles = new Alveole[0];
    }

    private static Masque getFullFromDb(SQLiteResponse desk) {
        Masque obj = new Masque(desk);
        obj.alveoles = Alveole.getByMasqueFromDb(obj, true);
        return obj;
    }

    public static Masque getByIdFromDb(int id, boolean fetchAll) {
        SQLiteResponse desk = databaseHelper.getRows("id='" + id + "'", "id ASC");
        if (!desk.moveToFirst()) { desk.close(); return null; }
        Masque obj = fetchAll ? getFullFromDb(desk) : new Masque(desk);
        desk.close();
        return obj;
    }
    public static String getPhotoBase64FromDb(int id, String column) {
        return ControllerActivity.readTextFileStatically("offline/masques/" + id, column);
    }
    public static Masque[] getAllFromDb(boolean fetchAll) {
        return getFromDb(null, fetchAll);
    }
    public static Masque[] getFromDb(String where, boolean fetchAll) {
        // Sorted by the masque name id, not by the name text.
        SQLiteResponse desk = databaseHelper.getRows(where, "masques_noms ASC");
        Masque[] objs = new Masque[desk.getCount()];
        int key = 0;
        while (desk.moveToNext()) {
            objs[key++] = fetchAll ? getFullFromDb(desk) : new Masque(desk);
        }
        desk.close();
        return objs;
    }
    public static Masque getLastEditFromDb() {
        // Ordering by edit_time descending with a limit of 1 yields the most recently saved
        // masque.
        SQLiteResponse desk = databaseHelper.getRows(null, "edit_time DESC", 1);
        if (!desk.moveToFirst()) { desk.close(); return null; }
        Masque obj = new Masque(desk);
        // The supports column is read while the response is still open.
        obj.support = SupportLight.getByIdFromDb(desk.getInt("supports"));
        desk.close();
        return obj;
    }

    /**
     * Loads the masque with its support but without alveoles, unlike getByIdFromDb with fetchAll.
     */
    public static Masque getLiaisonByIdFromDb(int id) {
        SQLiteResponse desk = databaseHelper.getRows("id='" + id + "'", "id ASC");
        if (!desk.moveToFirst()) { desk.close(); return null; }
        Masque masque = new Masque(desk);
        masque.support = SupportLight.getByIdFromDb(desk.getInt("supports"));
        desk.close();
        return masque;
    }

    public static void deleteGroupFromDb(String where) {
        // Loads each matching masque so that deleteFromDb removes its alveoles as well as its row.
        for (Masque obj : getFromDb(where, false)) obj.deleteFromDb();
    }

    public void deleteFromDb() {
        Alveole.deleteByMasqueFromDb(this);
        databaseHelper.deleteRowById(id);
    }
    public static void deleteAllFromDb() {
        // Clears both tables outright without reading any rows.
        databaseHelper.truncateTable();
        Alveole.deleteAllFromDb();
    }
    public ArrayMap<String, int[]> saveToDb(SupportLight support) {
        // A null support writes nothing and returns an empty map.
        if (support == null) return new ArrayMap<>();
        // A negative id above SQLiteHelper.START_DECREMENTAL is swapped for the next decremental
        // id before the directory and row are built, so both use the new id.
        if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL) this.id = databaseHelper.getNextDecrementalId();
        String dir = "offline/masques/" + this.id;
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("fictif", Fictif);
        row.put("masques_noms", getMasqueNom().id);
        row.put("bal_type", balType);
        row.put("blocx", BlocX);
        row.put("blocy", BlocY);
        row.put("supports", support.id);
        row.put("position", Position);
        row.put("vue", vue);
        // Seconds since the epoch.
        row.put("edit_time", System.currentTimeMillis() / 1000);
        ControllerActivity.createTextFileStatically(dir, "vue", vue64);
        databaseHelper.saveRow(row);
        // With a support attached, the support is saved instead, and the alveoles are neither
        // saved nor pruned.
        if (this.support != null) {
            this.support.saveToDb(false);
            return new ArrayMap<>();
        } else {
            ArrayMap<String, int[]> toReturn = new ArrayMap<>();
            String where = "masques='" + this.id + "'";
            if (this.getAlveoles().length > 0) {
                StringBuilder aveolesIds = new StringBuilder();
                for (Alveole alveole : getAlveoles()) {
                    int[] ids = alveole.saveToDb(this);
                    // Each non-null pair returned by an alveole save is keyed by its two values
                    // joined with an underscore. For example, {-3, 42} becomes "-3_42".
                    if (ids != null) toReturn.put(ids[0] + "_" + ids[1], ids);
                    // The id is read after the alveole's save, so it is whatever id the alveole
                    // holds once saved.
                    aveolesIds.append(",").append(alveole.id);
                }
                where += " AND id NOT IN (" + aveolesIds.substring(1) + ")";
            }
            // Removes this masque's alveoles that were not just saved. With alveoles 5 and 7 on
            // masque 12, the filter is masques='12' AND id NOT IN (5,7). With no alveoles, every
            // alveole of the masque is removed.
            Alveole.deleteGroupFromDb(where);
            return toReturn;
        }
    }
    public static void changeId(int oldId, int newId) {
        // Equal ids skip all work. Otherwise the row, the alveoles' masque references and the
        // photo directory all move to the new id together.
        if (oldId != newId) {
            databaseHelper.changeFieldValue("id", oldId, newId);
            Alveole.changeMasqueId(oldId, newId);
            ControllerActivity.renameFileStatically("offline/masques/" + oldId, "offline/masques/" + newId);
        }
    }
    public static void changeSupportId(int oldId, int newId) {
        // Uses the same changeFieldValue call as changeId, but on the supports column instead of
        // id.
        databaseHelper.changeFieldValue("supports", oldId, newId);
    }
    //endregion
}
