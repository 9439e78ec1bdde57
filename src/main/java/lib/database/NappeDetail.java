/*
 * Maps a row of nappes_details, together with its CableNappe and Reservation children and the
 * Nappe objects that share it. Supports JSON synchronisation, SQLite load and save through a
 * static helper, and the photo interfaces, which expose a single photo whose URI, base64 text and
 * file name do not depend on the id argument. Loading runs through getByIdFromDb or getFromDb into
 * getFullFromDb, which attaches cables, reservations and, depending on the nappe and
 * consultUniquement arguments, the linked nappes. Saving writes the photo text file and the row,
 * then each linked nappe, then the cables (deleting cable rows no longer present), then the
 * reservations. changeId carries an id change through the child tables and the photo folder.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosData;
import lib.database.utils.IPhotosToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NappeDetail implements IPhotosToJson, IPhotosData {

    /**
     * Helper for the nappes_details table, shared by all loaders and by saveToDb.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    public int id;
    public NappeNom nappeNom;
    public String Liaison;
    public int Sature;
    public double Longueur;
    public double LongueurSaved;
    public int TraverseeRoute;
    public int ReleveFleches;
    /**
     * Holds the photo_fleches column value returned by getUri.
     */
    public String PhotoFleches;
    public int Branchement;
    public CableNappe[] cables;
    /**
     * Base64 photo text is kept in a file under offline/nappe_details/<id>, not in the table; it
     * is read back by getPhotoBase64FromDb.
     */
    public String PhotoFleches64;
    /**
     * The Nappe objects that use this detail; toJson, getName and Nappe.saveToDb read only the
     * first entry.
     */
    public Nappe[] nappes;
    public Reservation[] reservations;

    public static final int AERIEN_FLECHES_PHOTOS_1 = 401;

    public NappeDetail(int id, NappeNom nappeNom, String Liaison, int Sature, double Longueur, double LongueurSaved, int TraverseeRoute, int ReleveFleches, String PhotoFleches) {
        this.id = id;
        this.nappeNom = nappeNom;
        this.Liaison = Liaison;
        this.Sature = Sature;
        this.Longueur = Longueur;
        this.LongueurSaved = LongueurSaved;
        this.TraverseeRoute = TraverseeRoute;
        this.ReleveFleches = ReleveFleches;
        this.PhotoFleches = PhotoFleches;
        // This constructor and fromDatabase start every child array empty, so callers can read
        // lengths without a null check.
        this.PhotoFleches64 = "";
        this.cables = new CableNappe[0];
        this.nappes = new Nappe[0];
        this.reservations = new Reservation[0];
    }

    /**
     * There is only one photo, so the id argument is ignored here and in the other photo hooks.
     */
    public String getUri(int id) {
        return this.PhotoFleches;
    }
    public String getBase64(int id) {
        return this.PhotoFleches64;
    }
    public String getNameDir() {
        return "nappedetail";
    }
    /**
     * Scans the current support's Aeriens and matches the first one whose first nappe uses this
     * detail; Numero 3 gives "aerien_3-". Nappes after the first in each Aerien are not checked.
     * When nothing matches, the fallback prefix "aerien_0-" is used.
     */
    public String getRawPrefix() {
        for (Aerien a:Database.getInstance().support.getAeriens()) {
            Nappe[] nappes = a.getNappes();
            if (nappes.length > 0 && nappes[0].getNappeDetail().id == this.id)
                return "aerien_" + a.Numero + "-";
        }
        return "aerien_0-";
    }
    public int getObjectId() {
        return this.id;
    }
    /**
     * The file name is fixed, and withDraw has no effect since hasDraw is always false.
     */
    public String getNameFile(int id, boolean withDraw) {
        return "photo_fleches.jpg";
    }
    public String getBase64Draw(int id) {
        return "";
    }
    public boolean hasDraw(int id) {
        return false;
    }

    public NappeNom getNappeNom() {
        return nappeNom;
    }
    public Nappe[] getNappesLiees() {
        return this.nappes;
    }
    public CableNappe[] getCables() {
        return this.cables;
    }
    public Reservation[] getReservations() {
        return this.reservations;
    }

    /**
     * Finds the nappe whose detail is this very instance; equals is not overridden, so this is a
     * reference match. Aerien 2 with initiale "B" gives "A2B : " plus the support text, and " vers
     * " plus the first linked nappe's support is added when one exists. That linked nappe needs
     * its Aerien loaded. Returns an empty string when no nappe matches.
     */
    public String getName() {
        Database database = Database.getInstance();
        for(int j=0;j<database.support.getAeriens().length;j++){
            Aerien aerien = database.support.getAeriens()[j];
            for(int k=0;k<aerien.getNappes().length;k++) {
                Nappe nappe = aerien.getNappes()[k];
                if (this.equals(nappe.getNappeDetail())) {
                    String name = "A" + aerien.Numero + nappe.getNappeDetail().getNappeNom().initiale + " : " + database.support.toString();
                    if (this.getNappesLiees().length > 0)
                        name += " vers " + this.getNappesLiees()[0].getAerien().getSupport().toString();
                    return name;
                }
            }
        }
        return "";
    }

    /**
     * Copies into an array one slot longer and appends the reservation at the end.
     */
    public void addReservation(Reservation reservation){
        Reservation[] reservationTmp = new Reservation[this.getReservations().length+1];

        for(int i=0;i<this.getReservations().length;i++){
            reservationTmp[i] = this.getReservations()[i];
        }
        reservationTmp[this.getReservations().length] = reservation;
        this.reservations = reservationTmp;
    }

    /**
     * index must be between 0 and length-1, or the loop writes past the shorter array. Removing
     * index 1 from three reservations keeps entries 0 and 2.
     */
    public void removeReservation(int index){
        Reservation[] reservationTmp = new Reservation[this.getReservations().length-1];
        int i=0;
        for(int j=0;j<this.getReservations().length;j++){
            if(j != index){
                reservationTmp[i] = this.getReservations()[j];
                i++;
            }
        }
        this.reservations = reservationTmp;
    }

    /******************************************************************************
     * SYNCHRONISATION
     ******************************************************************************/

    /**
     * From JSONObject
     */
    public NappeDetail(JSONObject object) {
        this.fromJson(object);
    }

    /**
     * From JSONObject
     * @param object
     */
    public void fromJson(JSONObject object) {

        try {
            Database database = Database.getInstance();

            // Données NappeDetail
            this.id = object.getInt("id");
            this.nappeNom = database.getNappeNomById(object.getInt("nappes_nom"));
            this.Liaison = object.getString("liaison");
            this.Sature = object.getInt("sature");
            try {
                this.Longueur = Double.parseDouble(object.getString("longueur"));
            } catch (NumberFormatException e) { }
            try {
                this.LongueurSaved = Double.parseDouble(object.getString("longueur_s"));
            } catch (NumberFormatException e) { }
            this.TraverseeRoute = object.getInt("traversee_route");
            this.ReleveFleches = object.getInt("releve_fleches");
            this.PhotoFleches = object.getString("photo_fleches");
            this.PhotoFleches64 = "";

            this.cables = new CableNappe[0];
            this.nappes = new Nappe[0];
            this.reservations = new Reservation[0];

            // Nappe
            if (object.has("nappes")) {
                // Each entry becomes a full Nappe, which can carry its own nappes_details_object.
                this.setNappes(object.getJSONArray("nappes"));
            }
            if (object.has("cables_nappes")) {
                this.setCables(object.getJSONArray("cables_nappes"));
            }
            if (object.has("reservations")) {
                this.setReservations(object.getJSONArray("reservations"));
            }

        } catch(JSONException e) {
            ControllerActivity.createLogFileStatically("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * Set cables from JSONArray
     * @param cables
     */
    public void setCables(JSONArray cables) {
        try {
            this.cables = new CableNappe[cables.length()];
            for (int i=0; i<cables.length(); i++)
                this.cables[i] = new CableNappe(cables.getJSONObject(i));
        } catch(JSONException e) {
            ControllerActivity.createLogFileStatically("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * Set liaisons from JSONArray
     * @param nappes
     */
    public void setNappes(JSONArray nappes) {
        try {
            this.nappes = new Nappe[nappes.length()];
            for (int i=0; i<nappes.length(); i++) {
                this.nappes[i] = new Nappe(nappes.getJSONObject(i));
            }
        } catch(JSONException e) {
            ControllerActivity.createLogFileStatically("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * Set reservations from JSONArray
     * @param reservations
     */
    public void setReservations(JSONArray reservations) {
        try {
            this.reservations = new Reservation[reservations.length()];
            for (int i=0; i<reservations.length(); i++)
                this.reservations[i] = new Reservation(reservations.getJSONObject(i));
        } catch(JSONException e) {
            ControllerActivity.createLogFileStatically("Database.NappeDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * Refresh negative Ids
     * @param refreshIds
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> refreshIds) {

        // Cables nappes
        ArrayMap<Integer, Integer> refreshIdsCableNappe = refreshIds.get("CableNappe");
        for (CableNappe cableNappe:this.cables)
            if (refreshIdsCableNappe.containsKey(cableNappe.id))
                cableNappe.id = refreshIdsCableNappe.get(cableNappe.id);
    }

    /**
     * To JSONObject
     */
    public JSONObject toJson() {

        JSONObject result = new JSONObject();
        try {
            // Données NappeDetail
            result.put("id", this.id);
            result.put("nappes_nom", this.getNappeNom().id);
            result.put("sature", this.Sature);
            result.put("liaison", this.Liaison);
            result.put("longueur", this.Longueur);
            result.put("longueur_s", this.LongueurSaved);
            result.put("traversee_route", this.TraverseeRoute);
            result.put("releve_fleches", this.ReleveFleches);

            // Nappes
            if (this.getNappesLiees().length > 0)
                result.put("nappes", this.getNappesLiees()[0].toJson());

            // Cables nappes
            JSONArray cablesArray = new JSONArray();
            for (int i = 0; i < this.getCables().length; i++)
                cablesArray.put(this.getCables()[i].toJson());
            result.put("cables", cablesArray);

            // Réservations
            JSONArray reservationsArray = new JSONArray();
            for (int i = 0; i < this.getReservations().length; i++)
                reservationsArray.put(this.getReservations()[i].toJson(true));
            result.put("reservations", reservationsArray);

        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.NappeDetail", e);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject toJsonPhoto(String nomCol, String fileName, String className) {
        JSONObject result = new JSONObject();
        try {
            result.put("class", "NappeDetail");
            result.put("field", nomCol);
            result.put("id", this.id);
            result.put("photo", fileName);

        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.NappeDetail", e);
            e.printStackTrace();
        }
        return result;
    }


    /******************************************************************************
     * BASE DE DONNÉES
     ******************************************************************************/

    /**
     * From database response
     */
    public NappeDetail(SQLiteResponse response) {
        this.fromDatabase(response);
    }
    /**
     * The base64 text comes from the per-id file, and the child arrays start empty until
     * getFullFromDb fills them.
     */
    public void fromDatabase(SQLiteResponse response) {
        Database database = Database.getInstance();
        this.id = response.getInt("id");
        this.nappeNom = database.getNappeNomById(response.getInt("nappes_nom"));
        this.Liaison = response.getString("liaison");
        this.Sature = response.getInt("sature");
        // FLOAT columns are read as double.
        this.Longueur = response.getDouble("longueur");
        this.LongueurSaved = response.getDouble("longueur_s");
        this.TraverseeRoute = response.getInt("traversee_route");
        this.ReleveFleches = response.getInt("releve_fleches");
        this.PhotoFleches = response.getString("photo_fleches");
        this.PhotoFleches64 = getPhotoBase64FromDb(this.id, "photo_fleches");

        this.cables = new CableNappe[0];
        this.nappes = new Nappe[0];
        this.reservations = new Reservation[0];
    }

    /**
     * Get from database, with children
     * @param response
     * @return
     */
    private static NappeDetail getFullFromDb(SQLiteResponse response, Nappe nappe, boolean consultUniquement) {
        NappeDetail object = new NappeDetail(response);
        object.cables = CableNappe.getFromDb("nappes_details='" + object.id + "'");
        object.reservations = Reservation.getFromDb("reservations_type='3' AND nappes_details='" + object.id + "' AND reservations_parent IS NULL", false);
        if (nappe == null) {
            if (!consultUniquement)
                object.nappes = Nappe.getLiaisonsFromDb(object);
        } else {
            Nappe nappeLiaison = Nappe.getLiaisonFromDb(object, nappe);
            if (consultUniquement) {
                if (nappeLiaison != null)
                    object.nappes = new Nappe[]{nappeLiaison};
                else
                    object.nappes = new Nappe[0];
            } else {
                if (nappeLiaison != null)
                    object.nappes = new Nappe[]{Nappe.getLiaisonFromDb(object, nappeLiaison), nappeLiaison};
                else
                    object.nappes = new Nappe[]{Nappe.getLiaisonFromDb(object, null)};

            }
        }
        return object;
    }

    /**
     * Get from database by id
     * @param id
     * @return
     */
    public static NappeDetail getByIdFromDb(int id, Nappe nappe, boolean consultUniquement) {
        // Returns null when no row has this id; otherwise returns the detail with its children.
        SQLiteResponse response = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }
        NappeDetail object = getFullFromDb(response, nappe, consultUniquement);
        response.close();
        return object;
    }

    /**
     * Reads the text entry nomCol from the folder offline/nappe_details/<id>, the same path that
     * saveToDb writes and changeId renames.
     */
    public static String getPhotoBase64FromDb(int id, String nomCol) {
        return ControllerActivity.readTextFileStatically("offline/nappe_details/" + id, nomCol);
    }

    /**
     * Get all from database
     * @return
     */
    public static NappeDetail[] getAllFromDb(Nappe nappe, boolean consultUniquement) {
        return getFromDb(null, nappe, consultUniquement);
    }

    /**
     * Get all from database (with parameter for children)
     * @param filter
     * @return
     */
    public static NappeDetail[] getFromDb(String filter, Nappe nappe, boolean consultUniquement) {
        // The same nappe and consultUniquement values apply to every row, and a null filter
        // selects all rows.
        SQLiteResponse response =  databaseHelper.getRows(filter, "id ASC");
        NappeDetail[] objects = new NappeDetail[response.getCount()];
        int cursor = 0;
        while (response.moveToNext()) {
            objects[cursor] = getFullFromDb(response, nappe, consultUniquement);
            cursor++;
        }
        response.close();
        return objects;
    }


    /**
     * Delete all from database
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        CableNappe.deleteAllFromDb();
    }

    /**
     * Save to database
     */
    public void saveToDb() {

        // Génère l'id
        if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL)
            this.id = databaseHelper.getNextDecrementalId();

        String path = "offline/nappe_details/" + this.id;

        // Données NappeDetail
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("nappes_nom", this.getNappeNom().id);
        values.put("sature", this.Sature);
        values.put("liaison", this.Liaison);
        values.put("longueur", this.Longueur);
        values.put("longueur_s", this.LongueurSaved);
        values.put("traversee_route", this.TraverseeRoute);
        values.put("releve_fleches", this.ReleveFleches);
        values.put("photo_fleches", this.PhotoFleches);

        ControllerActivity.createTextFileStatically(path, "photo_fleches", this.PhotoFleches64);

        databaseHelper.saveRow(values);

        // Nappe
        Nappe[] nappesTmp = this.getNappesLiees();
        // Each linked nappe is saved with its own Aerien; Nappe.saveToDb returns null without
        // writing when that Aerien is null.
        for (Nappe nappe : nappesTmp)
            nappe.saveToDb(nappe.getAerien());

        // Cables
        CableNappe[] cablesTmp = this.getCables();
        // Cables are saved before their ids are listed, because saving can change an id. For ids 5
        // and 8 the filter becomes "nappes_details='<id>' AND id NOT IN (5,8)", and substring(1)
        // removes the leading comma. With no cables, the filter deletes every cable of this
        // detail.
        String where = "nappes_details='" + this.id + "'";
        if (cablesTmp.length > 0) {
            StringBuilder cableNappeId = new StringBuilder();
            for (CableNappe cableNappe:cablesTmp) {
                cableNappe.saveToDb(this);
                cableNappeId.append(",");
                cableNappeId.append(cableNappe.id);
            }
            where += " AND id NOT IN (" + cableNappeId.substring(1) + ")";
        }
        CableNappe.deleteGroupFromDb(where);

        // Réservations
        Reservation[] reservationsTmp = this.getReservations();
        // Each reservation is saved with this detail as its parent argument; reservations removed
        // from the array are not deleted here.
        if (reservationsTmp.length > 0) {
            for (Reservation reservation:reservationsTmp)
                reservation.saveToDb(null, null, this, null);
        }
    }


    /**
     * Change un id
     * @param idPrV
     * @param idDefV
     */
    public static void changeId(int idPrV, int idDefV) {

        // The row id changes first, then the nappes_details references in Nappe, CableNappe and
        // Reservation. Last, the photo folder is renamed so getPhotoBase64FromDb finds it under
        // the new id.
        if (idPrV != idDefV) {
            // Change la table
            databaseHelper.changeFieldValue("id", idPrV, idDefV);

            // Change les tables enfant
            Nappe.changeNappeDetailId(idPrV, idDefV);
            CableNappe.changeNappeDetailId(idPrV, idDefV);
            Reservation.changeNappeDetailId(idPrV, idDefV);

            // Change la photo
            ControllerActivity.renameFileStatically("offline/nappe_details/" + idPrV, "offline/nappe_details/" + idDefV);
        }
    }


    /******************************************************************************
     * SOUS CLASSE : DatabaseHelper
     ******************************************************************************/
    public static class DatabaseHelper extends SQLiteHelper {
        /**
         * The column names in the last array match the keys that saveToDb puts into its
         * ContentValues.
         */
        DatabaseHelper() {
            super("NappeDetail.db",
                    "nappes_details",
                    "id INT PRIMARY KEY, nappes_nom INT NOT NULL, " +
                             "sature INT(1) NOT NULL, " +
                             "liaison VARCHAR(100) NOT NULL, " +
                             "longueur FLOAT NOT NULL, " +
                             "longueur_s FLOAT NOT NULL, " +
                             "traversee_route INT(1) NOT NULL, " +
                             "releve_fleches INT(1) NOT NULL, " +
                             "photo_fleches VARCHAR(255) NOT NULL",
                    new String[]{"nappes_nom"},
                    new String[]{"id", "nappes_nom", "sature", "liaison", "longueur", "longueur_s", "traversee_route", "releve_fleches", "photo_fleches"});
        }
    }
}
