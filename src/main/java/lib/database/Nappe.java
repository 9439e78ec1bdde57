/*
 * Maps one row of the nappes table to a Nappe object: an id, an armement string, a linked
 * NappeDetail and, optionally, an Aerien. The Nappe can be built from or written to JSON for
 * synchronisation, and read from or saved to SQLite through one static DatabaseHelper. Database
 * loaders build a bare Nappe from the row and then attach its NappeDetail or Aerien with separate
 * queries. Arrays that carry details are sorted with compareTo, highest NappeNom id first.
 * saveToDb saves the detail before its own row, then may re-save a third nappe that shares the
 * same detail.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import com.obveza.fibees.ControllerActivity;

import java.util.Arrays;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Nappe implements Comparable{

    /**
     * One helper for the nappes table, used by every static loader and by instance saves.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    /**
     * Filled only from JSON (aeriens_object) or by the liaison loaders; fromDatabase never sets
     * it.
     */
    public Aerien aerien;

    public int id;
    public NappeDetail nappeDetail;
    public String armement;

    public Nappe(int id, NappeDetail nappeDetail, String armement) {
        this.id = id;
        this.nappeDetail = nappeDetail;
        this.armement = armement;
    }

    public NappeDetail getNappeDetail() {
        return this.nappeDetail;
    }

    public Aerien getAerien() {
        return this.aerien;
    }

    /**
     * Orders by the detail's NappeNom id, highest first: ids 5 and 2 give -1, so 5 sorts before 2.
     * Both nappes need nappeDetail and its NappeNom loaded, which is why loaders attach details
     * before Arrays.sort.
     */
    @Override
    public int compareTo(Object o) {
        Nappe c = (Nappe)o;
        if(this.getNappeDetail().getNappeNom().id > c.getNappeDetail().getNappeNom().id)
            return -1;
        else if(this.getNappeDetail().getNappeNom().id < c.getNappeDetail().getNappeNom().id)
            return 1;
        else
            return 0;
    }

    public String toString() {
        return "Nappe " + this.getNappeDetail().getNappeNom().nom;
    }

    /******************************************************************************
     * SYNCHRONISATION
     ******************************************************************************/

    /**
     * From JSONObject
     */
    public Nappe(JSONObject object) {
        this.fromJson(object);
    }
    /**
     * id and armement are required keys; a JSONException stops reading at that point, is logged,
     * and leaves the object partly filled. The detail and the Aerien are replaced only when their
     * keys are present.
     */
    public void fromJson(JSONObject object) {
        try {
            this.id = object.getInt("id");
            this.armement = object.getString("armement");

            // NappeDetail
            if (object.has("nappes_details_object"))
                this.nappeDetail = new NappeDetail(object.getJSONObject("nappes_details_object"));

            // Aerien
            if (object.has("aeriens_object"))
                this.aerien = new Aerien(object.getJSONObject("aeriens_object"));

        } catch(JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Nappe", e);
            e.printStackTrace();
        }
    }

    /**
     * Refresh negative Ids
     * @param refreshIds
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> refreshIds) {

        // Détail nappe
        ArrayMap<Integer, Integer> refreshIdsNappeDetail = refreshIds.get("NappeDetail");
        if (refreshIdsNappeDetail.containsKey(this.nappeDetail.id))
            this.nappeDetail.id = refreshIdsNappeDetail.get(this.nappeDetail.id);

        // Descend la récursion
        this.nappeDetail.refreshChildId(refreshIds);
    }

    /**
     * To JSONObject
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Données Nappe
            result.put("id", this.id);
            if (this.getNappeDetail() != null)
                result.put("nappes_details_object", this.getNappeDetail().toJson());
            if (this.getAerien() != null)
                result.put("aeriens", this.getAerien().id);
            result.put("armement", this.armement);

        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Nappe", e);
            e.printStackTrace();
        }
        return result;
    }


    /******************************************************************************
     * BASE DE DONNÉES
     ******************************************************************************/

    /**
     * From database
     */
    public Nappe(SQLiteResponse response) {
        this.fromDatabase(response);
    }
    /**
     * Only id and armement are read; callers resolve the aeriens and nappes_details columns with
     * their own queries.
     */
    public void fromDatabase(SQLiteResponse response) {
        this.id = response.getInt("id");
        this.armement = response.getString("armement");
    }

    /**
     * Get from database
     * @param id
     * @return
     */
    public static Nappe getByIdFromDb(int id) {
        // Returns a Nappe with no detail or Aerien attached, or null when no row has that id.
        SQLiteResponse response = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }
        Nappe object = new Nappe(response);
        response.close();
        return object;
    }

    /**
     * Get all from database
     * @return
     */
    public static Nappe[] getAllFromDb() {
        return getFromDb(null);
    }
    /**
     * A null filter selects every row; the array is sized from the row count before the loop fills
     * it.
     */
    public static Nappe[] getFromDb(String filter) {
        SQLiteResponse response =  databaseHelper.getRows(filter, "id ASC");
        Nappe[] objects = new Nappe[response.getCount()];
        int cursor = 0;
        while (response.moveToNext()) {
            objects[cursor] = new Nappe(response);
            // The sort below reads each nappe's detail, so it is loaded first, as in
            // getByAerienFromDb.
            objects[cursor].nappeDetail = NappeDetail.getByIdFromDb(response.getInt("nappes_details"), objects[cursor], true);
            cursor++;
        }
        response.close();

        Arrays.sort(objects);
        return objects;
    }

    /**
     * Get from database by Aerien
     * @param aerien
     * @return
     */
    public static Nappe[] getByAerienFromDb(Aerien aerien, boolean consultUniquement) {
        SQLiteResponse response =  databaseHelper.getRows("aeriens='" + aerien.id + "'", "id ASC");
        Nappe[] objects = new Nappe[response.getCount()];
        int cursor = 0;
        while (response.moveToNext()) {
            objects[cursor] = new Nappe(response);
            objects[cursor].nappeDetail = NappeDetail.getByIdFromDb(response.getInt("nappes_details"), objects[cursor], consultUniquement);
            cursor++;
        }
        response.close();
        Arrays.sort(objects);
        return objects;
    }

    /**
     * Get a nappe liaison
     * @param nappeDetail
     * @return
     */
    public static Nappe getLiaisonFromDb(NappeDetail nappeDetail, Nappe nappeActuelle) {
        String filter = "nappes_details='" + nappeDetail.id + "'";
        if (nappeActuelle != null)
            filter += " AND id!='" + nappeActuelle.id + "'";

        SQLiteResponse response =  databaseHelper.getRows(filter, "id ASC");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }
        Nappe object = new Nappe(response);
        object.aerien = Aerien.getLiaisonByIdFromDb(response.getInt("aeriens"));
        response.close();
        return object;
    }

    /**
     * Get all nappeLiaison
     * @param nappeDetail
     * @return
     */
    public static Nappe[] getLiaisonsFromDb(NappeDetail nappeDetail) {
        String filter = "nappes_details='" + nappeDetail.id + "'";
        SQLiteResponse response =  databaseHelper.getRows(filter, "id ASC");
        Nappe[] objects = new Nappe[response.getCount()];
        int cursor = 0;
        while (response.moveToNext()) {
            objects[cursor] = new Nappe(response);
            objects[cursor].aerien = Aerien.getLiaisonByIdFromDb(response.getInt("aeriens"));
            cursor++;
        }
        response.close();
        return objects;
    }

    /**
     * Get a nappe interrompu (entre trois supports)
     * @param nappeDetail
     * @param nappe1
     * @param nappe2
     * @return
     */
    public static Nappe getLiaisonCoupeeFromDb(NappeDetail nappeDetail, Nappe nappe1, Nappe nappe2) {
        SQLiteResponse response =  databaseHelper.getRows("nappes_details='" + nappeDetail.id + "'" +
                                                          " AND id!='" + nappe1.id + "'" +
                                                          " AND id!='" + nappe2.id + "'", "id ASC", 1);
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }
        Nappe object = new Nappe(response);
        object.nappeDetail = NappeDetail.getByIdFromDb(response.getInt("nappes_details"), null, true);
        object.aerien = Aerien.getLiaisonByIdFromDb(response.getInt("aeriens"));
        response.close();
        return object;
    }

    /**
     * Delete from database
     */
    public void deleteFromDb() {
        databaseHelper.deleteRowById(this.id);
    }

    /**
     * Delete from database by Aerien
     * @param aerien
     */
    public static void deleteByAerienFromDb(Aerien aerien) {
        databaseHelper.deleteRows("aeriens='" + aerien.id + "'");
    }

    /**
     * Supprime les données de la table Nappe selon une condition
     * @param condition
     */
    public static void deleteGroupFromDb(String condition) {
        databaseHelper.deleteRows(condition);
    }

    /**
     * Delete all from database
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        NappeDetail.deleteAllFromDb();
    }

    /**
     * Save to database
     * @param aerien
     */
    public int[] saveToDb(Aerien aerien) {

        if (aerien == null)
            return null;

        if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL)
            this.id = databaseHelper.getNextDecrementalId();

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("aeriens", aerien.id);
        values.put("armement", this.armement);
        // The detail is saved first because its save can change its id, and the row must store the
        // final value. With no detail, the Aerien is saved instead and nappes_details is left
        // unset, which the nullable column allows.
        if (this.getNappeDetail() != null) {
            this.getNappeDetail().saveToDb();
            values.put("nappes_details", this.getNappeDetail().id);
        } else if (this.getAerien() != null) {
            this.getAerien().saveToDb(this.getAerien().getSupport());
        }
        databaseHelper.saveRow(values);
        // When the detail already links another nappe, a third nappe on the same detail is looked
        // for. If one exists, its detail and cables are reset to -1 and saved again, and the third
        // nappe is re-saved with that detail. The result is the two support ids in ascending
        // order, for example 12 and 7 give {7, 12}; otherwise the result is null.
        if (this.getNappeDetail() != null && this.getNappeDetail().getNappesLiees().length > 0) {
            Nappe nappeLiee = this.getNappeDetail().getNappesLiees()[0];
            Nappe nappeCoupeeLiee = getLiaisonCoupeeFromDb(this.getNappeDetail(), this, nappeLiee);
            if (nappeCoupeeLiee != null) {
                NappeDetail nappeCoupeeDetail = nappeCoupeeLiee.getNappeDetail();
                nappeCoupeeDetail.id = -1;
                for (CableNappe cableNappe : nappeCoupeeDetail.getCables())
                    cableNappe.id = -1;
                nappeCoupeeDetail.saveToDb();
                nappeCoupeeLiee.saveToDb(nappeCoupeeLiee.getAerien());
                return new int[]{Math.min(nappeCoupeeLiee.getAerien().support.id, nappeLiee.getAerien().support.id), Math.max(nappeCoupeeLiee.getAerien().support.id, nappeLiee.getAerien().support.id)};
            }
        }
        return null;
    }

    /**
     * Change un id
     * @param idPrV
     * @param idDefV
     */
    public static void changeId(int idPrV, int idDefV) {
        if (idPrV != idDefV)
            databaseHelper.changeFieldValue("id", idPrV, idDefV);
    }


    /**
     * Change un id pour les liaisons
     * @param idPrV
     * @param idDefV
     */
    public static void changeAerienId(int idPrV, int idDefV) {
        // Updates the aeriens column of every nappe that pointed to the old Aerien id.
        if (idPrV != idDefV)
            databaseHelper.changeFieldValue("aeriens", idPrV, idDefV);
    }

    /**
     * Change un id pour les liaisons
     * @param idPrV
     * @param idDefV
     */
    public static void changeNappeDetailId(int idPrV, int idDefV) {
        if (idPrV != idDefV)
            databaseHelper.changeFieldValue("nappes_details", idPrV, idDefV);
    }


    /******************************************************************************
     * SOUS CLASSE : DatabaseHelper
     ******************************************************************************/
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Nappe.db",
                    "nappes",
                    "id INT PRIMARY KEY, aeriens INT NOT NULL, nappes_details INT NULL, armement VARCHAR(30) NOT NULL",
                    new String[]{"aeriens", "nappes_details"});
        }
    }

}
