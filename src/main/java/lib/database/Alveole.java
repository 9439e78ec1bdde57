/*
 * Alveole holds a numbered entry with an X/Y position and an optional AlveoleDetail and Masque,
 * and moves between JSON, SQLite rows and objects. Instances are built directly, from JSON
 * (fromJson) or from a row (fromDatabase), and are written back through toJson or saveToDb. Static
 * queries go through one shared DatabaseHelper on the "alveoles" table and sort by y then x, which
 * is the same order compareTo gives. saveToDb writes the detail or the masque before the row, then
 * may re-save a third Alveole that shares the same detail.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Alveole implements Comparable {

    /**
     * Shared by every instance and static method, so all reads and writes go to the single table
     * defined in the nested DatabaseHelper.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;

    public int Numero;

    public int X;

    public int Y;

    public AlveoleDetail alveoleDetail;

    public Masque masque;


    public Alveole(int id, int numero, int x, int y) {
        this.id = id;
        this.Numero = numero;
        this.X = x;
        this.Y = y;
    }

    public AlveoleDetail getAlveoleDetail() {
        return alveoleDetail;
    }

    public Masque getMasque() {
        return masque;
    }

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param obj the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code obj};
     * a positive integer if this instance is greater than
     * {@code obj}; 0 if this instance has the same order as
     * {@code obj}.
     * @throws ClassCastException if {@code obj} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(Object obj) {

        // Any object that is not an Alveole makes this cast throw ClassCastException. Y decides
        // first and X only breaks ties: (X=5,Y=1) sorts before (X=0,Y=2), and (X=1,Y=2) before
        // (X=3,Y=2).
        Alveole alv = (Alveole) obj;

        if (this.Y == alv.Y && this.X < alv.X)
            return -1;
        else if (this.Y < alv.Y)
            return -1;
        else return (this.Y > alv.Y) ? 1 : Integer.compare(this.X, alv.X);
    }

    @Override
    public String toString() {
        return "Alvéole N°" + this.Numero;
    }

    public Alveole(JSONObject object) {
        fromJson(object);
    }

    /**
     * If a key is missing, the JSONException is logged and swallowed. Fields read before the
     * failing key keep their new values and the later ones keep their old values. Nested objects
     * are parsed only when their key exists, otherwise alveoleDetail and masque stay as they were.
     */
    public void fromJson(JSONObject object){

        try {
            this.id = object.getInt("id");
            this.Numero = object.getInt("numero");
            this.X = object.getInt("x");
            this.Y = object.getInt("y");

            if(object.has("alveoles_details_object"))
                 this.alveoleDetail = new AlveoleDetail(object.getJSONObject("alveoles_details_object"));

            if(object.has("masques_object"))
                this.masque = new Masque(object.getJSONObject("masques_object"));

        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Alveole", e);
            e.printStackTrace();
        }
    }

    /**
     * The map is keyed by type name and then maps old id to new id. The map must hold
     * "AlveoleDetail" and alveoleDetail must be non-null. Example: {"AlveoleDetail": {-3 -> 17}}
     * with detail id -3 sets it to 17, then the detail remaps its own children from the same map.
     */
    public void refreshChildId(ArrayMap<String,ArrayMap<Integer,Integer>> map){

        ArrayMap<Integer,Integer> map2 = map.get("AlveoleDetail");

        if(map2.containsKey(this.alveoleDetail.id))
             this.alveoleDetail.id = map2.get(this.alveoleDetail.id);

        this.alveoleDetail.refreshChildId(map);
    }

    /**
     * Only the detail is nested, never the masque, so a round trip through fromJson restores
     * alveoleDetail but leaves masque null on a new instance.
     */
    public JSONObject toJson(){

        JSONObject object = new JSONObject();
        try {
            object.put("id",this.id);
            object.put("numero",this.Numero);
            object.put("x",this.X);
            object.put("y",this.Y);

            if (this.getAlveoleDetail() != null)
                object.put("alveoles_details_object", this.getAlveoleDetail().toJson());

        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Alveole", e);
            e.printStackTrace();
        }

        return object;
    }


    public Alveole(SQLiteResponse response) {
        fromDatabase(response);
    }

    /**
     * Only the four scalar columns are read. The masques and alveoles_details columns are read by
     * the static loaders, which fetch the related objects themselves.
     */
    public void fromDatabase(SQLiteResponse response) {

        this.id = response.getInt("id");
        this.Numero = response.getInt("numero");
        this.X = response.getInt("x");
        this.Y = response.getInt("y");
    }

    /**
     * The cursor is closed on both branches. Returns null when no row has this id.
     */
    public static Alveole getByIdFromDb(int id) {
        SQLiteResponse res = databaseHelper.getRows("id='" + id + "'", "id asc");

        if (res.moveToFirst()) {
            Alveole item = new Alveole(res);
            res.close();
            return item;
        } else {
            res.close();
            return null;
        }
    }

    public static Alveole[] getAllFromDb() {
        return getFromDb(null);
    }

    /**
     * The array is sized from getCount before iterating, so every slot is filled. A null where
     * returns every row, sorted by y then x.
     */
    public static Alveole[] getFromDb(String where) {

        int i = 0;

        SQLiteResponse res = databaseHelper.getRows(where, "y ASC, x ASC");
        Alveole[] items = new Alveole[res.getCount()];

        while (res.moveToNext()) {
            items[i] = new Alveole(res);
            i++;
        }

        res.close();
        return items;
    }

    /**
     * Each row's alveoles_details column loads its detail, with the new item passed as owner and
     * deep passed on unchanged.
     */
    public static Alveole[] getByMasqueFromDb(Masque masque, boolean deep) {

        int i = 0;

        SQLiteResponse res = databaseHelper.getRows("masques='" + masque.id + "'", "y ASC, x ASC");

        Alveole[] items = new Alveole[res.getCount()];

        while (res.moveToNext()) {
            items[i] = new Alveole(res);
            items[i].alveoleDetail = AlveoleDetail.getByIdFromDb(res.getInt("alveoles_details"), items[i], deep);
            i++;
        }

        res.close();
        return items;
    }

    /**
     * Returns at most one other Alveole on the same detail, the lowest id first. With exclude
     * null, any row on the detail can match. Its masque comes from the row's masques column.
     */
    public static Alveole getLiaisonFromDb(AlveoleDetail details, Alveole exclude) {

        String query = "alveoles_details='" + details.id + "'";

        if (exclude != null)
            query += " AND id!='" + exclude.id + "'";

        SQLiteResponse res = databaseHelper.getRows(query, "id ASC", 1);

        if (res.moveToFirst()) {

            Alveole alv_portee = new Alveole(res);
            alv_portee.masque = Masque.getLiaisonByIdFromDb(res.getInt("masques"));
            res.close();
            return alv_portee;

        } else {
            res.close();
            return null;
        }
    }

    /**
     * Lists every Alveole on the detail, each with its masque loaded, in id order.
     */
    public static Alveole[] getLiaisonsFromDb(AlveoleDetail details) {

        String query = "alveoles_details='" + details.id + "'";

        SQLiteResponse res = databaseHelper.getRows(query, "id ASC");

        Alveole[] alvs = new Alveole[res.getCount()];
        int i = 0;

        while (res.moveToNext()) {

            alvs[i] = new Alveole(res);
            alvs[i].masque = Masque.getLiaisonByIdFromDb(res.getInt("masques"));
            i++;
        }

        res.close();
        return alvs;
    }

    /**
     * Finds the lowest-id Alveole on the detail that is neither a nor b, and loads its full detail
     * (deep, no owner) and its masque.
     */
    public static Alveole getLiaisonCoupeeFromDb(AlveoleDetail details, Alveole a, Alveole b) {

        String query = "alveoles_details='" + details.id + "'" +
                       " AND id!='" + a.id + "'" +
                       " AND id!='" + b.id + "'";

        SQLiteResponse res = databaseHelper.getRows(query, "id ASC", 1);

        if (res.moveToFirst()) {

            Alveole alv_liens_coupees = new Alveole(res);
            alv_liens_coupees.alveoleDetail = AlveoleDetail.getByIdFromDb(res.getInt("alveoles_details"), null, true);
            alv_liens_coupees.masque = Masque.getLiaisonByIdFromDb(res.getInt("masques"));
            res.close();
            return alv_liens_coupees;

        } else {
            res.close();
            return null;
        }
    }

    public void deleteFromDb() {
        databaseHelper.deleteRowById(this.id);
    }

    public static void deleteByMasqueFromDb(Masque masque) {
        databaseHelper.deleteRows("masques='" + masque.id + "'");
    }

    public static void deleteGroupFromDb(String query) {
        databaseHelper.deleteRows(query);
    }

    /**
     * Clears this table and then the AlveoleDetail table. Other related tables are left to their
     * own classes.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        AlveoleDetail.deleteAllFromDb();
    }

    /**
     * Returns null when masque is null or no third Alveole is found. Negative ids above
     * SQLiteHelper.START_DECREMENTAL are replaced by the next decremental id before the write, and
     * other ids are kept.
     */
    public int[] saveToDb(Masque masque) {

        if(masque == null)
            return null;

        if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL)
            this.id = databaseHelper.getNextDecrementalId();

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("numero", this.Numero);
        values.put("x", this.X);
        values.put("y", this.Y);
        values.put("masques", masque.id);

        // The detail is saved first, and its id is read afterwards, so the column gets the id the
        // detail holds once saved.
        if (getAlveoleDetail() != null) {

            this.getAlveoleDetail().saveToDb();
            values.put("alveoles_details", this.getAlveoleDetail().id);

        } else if(getMasque() != null){
            this.getMasque().saveToDb(this.getMasque().getSupport());
        }

        databaseHelper.saveRow(values);

        if (getAlveoleDetail() != null) {

            // Only the first linked Alveole is used. Together with this one, it is excluded when
            // looking for a third Alveole on the same detail.
            if (this.getAlveoleDetail().getAveolesLiees().length > 0) {

                Alveole alv = this.getAlveoleDetail().getAveolesLiees()[0];

                Alveole alv_liens_coupees = Alveole.getLiaisonCoupeeFromDb(this.getAlveoleDetail(), this, alv);

                if (alv_liens_coupees != null) {

                    AlveoleDetail detail = alv_liens_coupees.getAlveoleDetail();
                    // The detail loaded for the third Alveole gets -1 on itself and on every
                    // cable, tube and tube cable before detail.saveToDb runs.
                    detail.id = -1;

                    for (CableAlveole cable: detail.getCables())
                        cable.id = -1;

                    for (Tube tube: detail.getTubes()){
                        tube.id = -1;

                        for (CableTube cable: tube.getCables())
                            cable.id = -1;
                    }

                    detail.saveToDb();

                    int [] masques = new int[2];
                    Masque m = alv_liens_coupees.getMasque();

                    // This recursive call may itself return an array, which is ignored here.
                    alv_liens_coupees.saveToDb(m);

                    // Returns the two support ids, smaller first: supports 12 and 7 give {7, 12}.
                    // Both masques and their supports must be non-null.
                    masques[0] = Math.min(m.support.id, alv.getMasque().support.id);
                    masques[1] = Math.max(m.support.id, alv.getMasque().support.id);

                    return masques;
                }
            }
        }

        return null;
    }

    public static void changeId(int id, int newId) {

        // Equal ids skip the update entirely.
        if (id == newId)
            return;

        databaseHelper.changeFieldValue("id", id, newId);
    }

    public static void changeMasqueId(int id, int newId) {

        databaseHelper.changeFieldValue("masques" , id, newId);
    }

    public static void changeAlveoleDetailId(int id, int newId) {

        databaseHelper.changeFieldValue("alveoles_details" , id, newId);
    }

    /**
     * Declares the "alveoles" table in "Alveole.db". id is the primary key, masques is required
     * and alveoles_details is nullable. The final array names those two link columns for
     * SQLiteHelper.
     */
    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {

            super(
                "Alveole.db", "alveoles",
                "id INT PRIMARY KEY," +
                    " numero INT(4) NOT NULL," +
                    " x INT(4) NOT NULL," +
                    " y INT(4) NOT NULL," +
                    " masques INT NOT NULL," +
                    " alveoles_details INT NULL",
                new String[]{"masques", "alveoles_details"}
            );
        }
    }
}
