/*
 * Models a crit record with its address, map view, Lambert coordinates, trench measurements
 * between a source and a destination chamber, a drawing and up to five photos, and moves it
 * between JSON, a local SQLite table and text files. Instances are filled from JSON through
 * fromJson or from a table row through fromDatabase, or built empty and then edited. toJson and
 * toJsonPhoto produce outgoing objects, while saveToDb writes the row plus one base64 text file
 * per photo under offline/crit/<id>. The project, the chambers and the address lookups are
 * resolved through the Database singleton, whose project must be loaded before any load or save.
 * changeId keeps this table, the CritLight table and the photo directory aligned when a crit is
 * renumbered.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosData;
import lib.database.utils.IPhotosToJson;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;

import org.json.JSONException;
import org.json.JSONObject;

public class Crit extends CritLight implements IPhotosToJson, IPhotosData {
    /**
     * Photo slot codes accepted by getUri, getBase64 and getNameFile; any other value falls
     * through to their default branch.
     */
    public static final int PHOTO_1 = 1001;
    public static final int PHOTO_2 = 1002;
    public static final int PHOTO_3 = 1003;
    public static final int PHOTO_4 = 1004;
    public static final int PHOTO_5 = 1005;
    /**
     * Shared by every instance and by the static queries, so all Crit rows go to the one crits
     * table in Crit.db.
     */
    private static final Crit.DatabaseHelper databaseHelper = new Crit.DatabaseHelper();
    /**
     * Project the crit belongs to; its id is written to the projets column, and its getSupportById
     * resolves the chamber ids on load.
     */
    public Projet projet;

    /**
     * Projected coordinates that changeLatLng derives from lat/lng: lambertX/Y in Lambert II
     * étendu, and lambert93X/Y in Lambert 93.
     */
    public double lambertX;
    public double lambertY;
    public double lambert93X;
    public double lambert93Y;
    /**
     * Chambers at each end of the trench; only their ids are persisted, and on load they are
     * looked up again through the project's getSupportById.
     */
    public SupportLight chambreSrc;
    public SupportLight chambreDst;
    public double longueurTranchee;
    public double distanceChambreSrcMedian;
    public double distanceChambreDstMedian;
    /**
     * Saved map view (centre and zoom), stored separately from the crit's own lat/lng.
     */
    public double mapLat;
    public double mapLng;
    public int mapZoom;
    /**
     * Drawing payload; it is held in the draw TEXT column and, when loading from the table,
     * fetched separately with getBigTextField.
     */
    public String draw64;
    public String commentaire;
    /**
     * Per-slot photo references stored in the photo_N columns; the matching photoN64 fields hold
     * the base64 image data, which is kept in text files rather than in the table.
     */
    public String photo1;
    public String photo2;
    public String photo3;
    public String photo4;
    public String photo5;
    public String photo164;
    public String photo264;
    public String photo364;
    public String photo464;
    public String photo564;

    /**
     * Starts a fresh crit attached to the currently loaded project. Every text field starts as an
     * empty string so the NOT NULL text columns get a value, while both chambers stay null until
     * they are set.
     */
    public Crit(int id, String type, String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie, String voie, Ville ville, double lat, double lng) {
        super(id, type, numVoie, complNumVoie, typeVoie, voie, ville, lat, lng);
        this.projet = Database.getInstance().projet;
        this.lambertX = 0.0d;
        this.lambertY = 0.0d;
        this.lambert93X = 0.0d;
        this.lambert93Y = 0.0d;
        this.chambreSrc = null;
        this.chambreDst = null;
        this.longueurTranchee = 0.0d;
        this.distanceChambreSrcMedian = 0.0d;
        this.distanceChambreDstMedian = 0.0d;
        this.mapLat = 0.0d;
        this.mapLng = 0.0d;
        this.mapZoom = 0;
        this.draw64 = "";
        this.commentaire = "";
        this.photo1 = "";
        this.photo2 = "";
        this.photo3 = "";
        this.photo4 = "";
        this.photo5 = "";
        this.photo164 = "";
        this.photo264 = "";
        this.photo364 = "";
        this.photo464 = "";
        this.photo564 = "";
    }

    /**
     * Directory name matching the offline/crit path used for photo files.
     */
    public String getNameDir() {
        return "crit";
    }

    public int getObjectId() {
        return this.id;
    }

    public String getRawPrefix() {
        return "";
    }

    /**
     * Maps a slot code to its photo reference; for example, PHOTO_3 (1003) returns photo3, and
     * unknown codes return an empty string.
     */
    public String getUri(int photo) {
        switch (photo) {
            case PHOTO_1:
                return this.photo1;
            case PHOTO_2:
                return this.photo2;
            case PHOTO_3:
                return this.photo3;
            case PHOTO_4:
                return this.photo4;
            case PHOTO_5:
                return this.photo5;
            default:
                return "";
        }
    }

    /**
     * Same mapping as getUri, but it returns the base64 data of the slot.
     */
    public String getBase64(int photo) {
        switch (photo) {
            case PHOTO_1:
                return this.photo164;
            case PHOTO_2:
                return this.photo264;
            case PHOTO_3:
                return this.photo364;
            case PHOTO_4:
                return this.photo464;
            case PHOTO_5:
                return this.photo564;
            default:
                return "";
        }
    }

    /**
     * Crit photos carry no separate drawing, so this method and hasDraw report none for every
     * slot.
     */
    public String getBase64Draw(int photo) {
        return "";
    }

    public boolean hasDraw(int photo) {
        return false;
    }

    /**
     * The preview flag does not change the name, and codes outside 1001–1005 give vue.jpg.
     */
    public String getNameFile(int photo, boolean preview) {
        switch (photo) {
            case PHOTO_1:
                return "photo_1.jpg";
            case PHOTO_2:
                return "photo_2.jpg";
            case PHOTO_3:
                return "photo_3.jpg";
            case PHOTO_4:
                return "photo_4.jpg";
            case PHOTO_5:
                return "photo_5.jpg";
            default:
                return "vue.jpg";
        }
    }

    /**
     * Sets the position and recomputes both Lambert projections from it, so after this call the
     * four projected fields match the new lat/lng.
     */
    public void changeLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        LatLng latLng = new LatLng(lat, lng);
        XYZ xyzLambert = GeoConverter.WGS84ToLambertIIEtendu(latLng);
        this.lambertX = xyzLambert.x;
        this.lambertY = xyzLambert.y;
        XYZ xyzLambert93 = GeoConverter.WGS84ToLambert93(latLng);
        this.lambert93X = xyzLambert93.x;
        this.lambert93Y = xyzLambert93.y;
    }

    /**
     * CritLight's constructor calls fromJson, which dispatches to the override below, so the whole
     * object is filled from JSON. This works only because Crit's fields have no initializers;
     * initializers would run after super() and overwrite those values.
     */
    public Crit(JSONObject obj) {
        super(obj);
    }

    /**
     * Reads the base fields first and then the crit-specific keys; the chamber ids are resolved
     * through the current project, so that project must already hold those supports. Base64 photo
     * data is not part of the JSON and is reset to empty. A missing or mistyped key throws
     * JSONException, which is logged; fields assigned before that key keep their new values and
     * the rest keep their previous ones.
     */
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        Database db = Database.getInstance();
        try {
            this.projet = db.projet;
            this.lambertX = obj.getDouble("lambert_x");
            this.lambertY = obj.getDouble("lambert_y");
            this.lambert93X = obj.getDouble("lambert_93_x");
            this.lambert93Y = obj.getDouble("lambert_93_y");
            this.chambreSrc = db.projet.getSupportById(obj.getInt("chambre_src"));
            this.chambreDst = db.projet.getSupportById(obj.getInt("chambre_dst"));
            this.longueurTranchee = obj.getDouble("longueur_tranchee");
            this.distanceChambreSrcMedian = obj.getDouble("distance_chambre_src_median");
            this.distanceChambreDstMedian = obj.getDouble("distance_chambre_dst_median");
            this.mapLat = obj.getDouble("map_latitude");
            this.mapLng = obj.getDouble("map_longitude");
            this.mapZoom = obj.getInt("map_zoom");
            this.draw64 = obj.getString("draw");
            this.commentaire = obj.getString("commentaires");
            this.photo1 = obj.getString("photo_1");
            this.photo2 = obj.getString("photo_2");
            this.photo3 = obj.getString("photo_3");
            this.photo4 = obj.getString("photo_4");
            this.photo5 = obj.getString("photo_5");
            this.photo164 = "";
            this.photo264 = "";
            this.photo364 = "";
            this.photo464 = "";
            this.photo564 = "";
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Crit", e);
            e.printStackTrace();
        }
    }

    /**
     * Applies an id remapping in which aIds is keyed by class name and its "Crit" entry maps old
     * ids to new ones. For example, {"Crit": {-3: 57}} turns id -3 into 57, and ids absent from
     * the map stay unchanged.
     */
    public void refreshId(ArrayMap<String, ArrayMap<Integer, Integer>> aIds) {
        ArrayMap<Integer, Integer> aIdsByClass = aIds.get("Crit");
        if (aIdsByClass.containsKey(this.id)) {
            this.id = aIdsByClass.get(this.id).intValue();
        }
    }

    /**
     * Builds the outgoing JSON with the project, address lookups and chambers sent as ids, and
     * leaves out compl_num_voie when there is none. The photo columns, the base64 data and
     * is_updated are not included; toJsonPhoto builds separate per-photo objects.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("projets", this.projet.id);
            obj.put("type", this.type);
            obj.put("num_voie", this.numVoie);
            if (getComplNumVoie() != null) {
                obj.put("compl_num_voie", getComplNumVoie().id);
            }
            obj.put("type_voie", getTypeVoie().id);
            obj.put("voie", this.voie);
            obj.put("villes", getVille().id);
            obj.put("lng", this.lng);
            obj.put("lat", this.lat);
            obj.put("lambert_x", this.lambertX);
            obj.put("lambert_y", this.lambertY);
            obj.put("lambert_93_x", this.lambert93X);
            obj.put("lambert_93_y", this.lambert93Y);
            obj.put("chambre_src", this.chambreSrc.id);
            obj.put("chambre_dst", this.chambreDst.id);
            obj.put("longueur_tranchee", this.longueurTranchee);
            obj.put("distance_chambre_src_median", this.distanceChambreSrcMedian);
            obj.put("distance_chambre_dst_median", this.distanceChambreDstMedian);
            obj.put("map_latitude", this.mapLat);
            obj.put("map_longitude", this.mapLng);
            obj.put("map_zoom", this.mapZoom);
            obj.put("draw", this.draw64);
            obj.put("commentaires", this.commentaire);
            obj.put("is_deleted", this.isDeleted ? 1 : 0);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Crit", e);
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Tags one photo payload with the class name "Crit", the field name and the crit id; the crop
     * argument is not written.
     */
    public JSONObject toJsonPhoto(String field, String photo, String crop) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("class", "Crit");
            obj.put("field", field);
            obj.put("id", this.id);
            obj.put("photo", photo);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Crit", e);
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Passes placeholders to the base constructor, then overwrites every field from the current
     * row; the cursor must already be positioned on a row.
     */
    public Crit(SQLiteResponse cursor) {
        super(-1, "", "", null, null, "", null, 0.0d, 0.0d);
        fromDatabase(cursor);
    }

    /**
     * Reads the row column by column, in the same columns saveToDb writes; a compl_num_voie of 0
     * means none and leaves complNumVoie untouched. The drawing comes from getBigTextField instead
     * of the cursor, since the column list given to DatabaseHelper leaves out draw. Each photo's
     * base64 is read from offline/crit/<id>/photo_N, so the id must be set first, as it is here.
     */
    public void fromDatabase(SQLiteResponse cursor) {
        Database db = Database.getInstance();
        this.id = cursor.getInt("id");
        this.projet = db.projet;
        this.type = cursor.getString("type");
        this.numVoie = cursor.getString("num_voie");
        if (cursor.getInt("compl_num_voie") != 0) {
            this.complNumVoie = db.getComplNumVoieById(cursor.getInt("compl_num_voie"));
        }
        this.typeVoie = db.getTypeVoieById(cursor.getInt("type_voie"));
        this.voie = cursor.getString("voie");
        this.ville = db.getVilleById(cursor.getInt("villes"));
        this.lng = cursor.getDouble("lng");
        this.lat = cursor.getDouble("lat");
        this.lambertX = cursor.getDouble("lambert_x");
        this.lambertY = cursor.getDouble("lambert_y");
        this.lambert93X = cursor.getDouble("lambert_93_x");
        this.lambert93Y = cursor.getDouble("lambert_93_y");
        this.chambreSrc = db.projet.getSupportById(cursor.getInt("chambre_src"));
        this.chambreDst = db.projet.getSupportById(cursor.getInt("chambre_dst"));
        this.longueurTranchee = cursor.getDouble("longueur_tranchee");
        this.distanceChambreSrcMedian = cursor.getDouble("distance_chambre_src_median");
        this.distanceChambreDstMedian = cursor.getDouble("distance_chambre_dst_median");
        this.mapLat = cursor.getDouble("map_latitude");
        this.mapLng = cursor.getDouble("map_longitude");
        this.mapZoom = cursor.getInt("map_zoom");
        this.draw64 = getPhotoBase64FromDb(this.id, "draw");
        this.commentaire = cursor.getString("commentaires");
        this.photo1 = cursor.getString("photo_1");
        this.photo2 = cursor.getString("photo_2");
        this.photo3 = cursor.getString("photo_3");
        this.photo4 = cursor.getString("photo_4");
        this.photo5 = cursor.getString("photo_5");
        this.photo164 = getPhotoBase64FromFile(this.id, "photo_1");
        this.photo264 = getPhotoBase64FromFile(this.id, "photo_2");
        this.photo364 = getPhotoBase64FromFile(this.id, "photo_3");
        this.photo464 = getPhotoBase64FromFile(this.id, "photo_4");
        this.photo564 = getPhotoBase64FromFile(this.id, "photo_5");
        this.isUpdated = cursor.getInt("is_updated") == 1;
        this.isDeleted = cursor.getInt("is_deleted") == 1;
    }

    /**
     * Returns the crit with this id, or null when no row matches; the cursor is closed on both
     * paths.
     */
    public static Crit getByIdFromDb(int id) {
        SQLiteResponse cursor = databaseHelper.getRows("id='" + id + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Crit crit = new Crit(cursor);
        cursor.close();
        return crit;
    }

    /**
     * Reads one text file from the crit's directory; saveToDb writes these files under the same
     * names.
     */
    public static String getPhotoBase64FromFile(int id, String nameFile) {
        return ControllerActivity.readTextFileStatically("offline/crit/" + id, nameFile);
    }

    public static String getPhotoBase64FromDb(int id, String field) {
        return databaseHelper.getBigTextField(field, id);
    }

    /**
     * A null where clause selects every row.
     */
    public static Crit[] getAllFromDb() {
        return getFromDb(null);
    }

    /**
     * The array is sized from the row count and filled in cursor order (villes, then type,
     * ascending), with one crit per slot; whereQuery is a raw SQL condition.
     */
    public static Crit[] getFromDb(String whereQuery) {
        SQLiteResponse cursor = databaseHelper.getRows(whereQuery, "villes ASC, type ASC");
        Crit[] critArray = new Crit[cursor.getCount()];
        int count = 0;
        while (cursor.moveToNext()) {
            int count2 = count + 1;
            critArray[count] = new Crit(cursor);
            count = count2;
        }
        cursor.close();
        return critArray;
    }

    /**
     * Empties the crits table; the photo files under offline/crit are not touched here.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    /**
     * A negative id still above SQLiteHelper.START_DECREMENTAL is swapped for
     * getNextDecrementalId() before anything is written, because the id also names the photo
     * directory. Non-negative ids and ids at or below that bound are kept.
     */
    public void saveToDb() {
        if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL) {
            this.id = databaseHelper.getNextDecrementalId();
        }
        String model = "offline/crit/" + this.id;
        ContentValues cv = new ContentValues();
        cv.put("id", this.id);
        cv.put("projets", this.projet.id);
        cv.put("type", this.type);
        cv.put("num_voie", this.numVoie);
        if (getComplNumVoie() != null) {
            cv.put("compl_num_voie", getComplNumVoie().id);
        }
        cv.put("type_voie", getTypeVoie().id);
        cv.put("voie", this.voie);
        cv.put("villes", getVille().id);
        cv.put("lng", this.lng);
        cv.put("lat", this.lat);
        cv.put("lambert_x", this.lambertX);
        cv.put("lambert_y", this.lambertY);
        cv.put("lambert_93_x", this.lambert93X);
        cv.put("lambert_93_y", this.lambert93Y);
        cv.put("chambre_src", this.chambreSrc.id);
        cv.put("chambre_dst", this.chambreDst.id);
        cv.put("longueur_tranchee", this.longueurTranchee);
        cv.put("distance_chambre_src_median", this.distanceChambreSrcMedian);
        cv.put("distance_chambre_dst_median", this.distanceChambreDstMedian);
        cv.put("map_latitude", this.mapLat);
        cv.put("map_longitude", this.mapLng);
        cv.put("map_zoom", this.mapZoom);
        cv.put("draw", this.draw64);
        cv.put("commentaires", this.commentaire);
        cv.put("photo_1", this.photo1);
        cv.put("photo_2", this.photo2);
        cv.put("photo_3", this.photo3);
        cv.put("photo_4", this.photo4);
        cv.put("photo_5", this.photo5);
        // Base64 data goes to one text file per slot rather than into the row; fromDatabase reads
        // them back with getPhotoBase64FromFile.
        ControllerActivity.createTextFileStatically(model, "photo_1", this.photo164);
        ControllerActivity.createTextFileStatically(model, "photo_2", this.photo264);
        ControllerActivity.createTextFileStatically(model, "photo_3", this.photo364);
        ControllerActivity.createTextFileStatically(model, "photo_4", this.photo464);
        ControllerActivity.createTextFileStatically(model, "photo_5", this.photo564);
        cv.put("is_updated", this.isUpdated ? 1 : 0);
        cv.put("is_deleted", this.isDeleted ? 1 : 0);
        databaseHelper.saveRow(cv);
    }

    /**
     * Renumbers a crit in this table's row, in the light table and the in-memory project list
     * through CritLight.changeId, and in the photo directory, so the files stay reachable under
     * the new id. Equal ids do nothing.
     */
    public static void changeId(int idOld, int idNew) {
        if (idOld != idNew) {
            databaseHelper.changeFieldValue("id", idOld, idNew);
            CritLight.changeId(idOld, idNew);
            ControllerActivity.renameFileStatically("offline/crit/" + idOld, "offline/crit/" + idNew);
        }
    }

    /**
     * Rewrites references to a renumbered support in both chamber columns; for example,
     * changeSupportId(-2, 40) passes -2 and 40 to changeFieldValue for chambre_src and for
     * chambre_dst.
     */
    public static void changeSupportId(int idOld, int idNew) {
        databaseHelper.changeFieldValue("chambre_src", idOld, idNew);
        databaseHelper.changeFieldValue("chambre_dst", idOld, idNew);
    }

    /**
     * Declares Crit.db with a single crits table. The first string is the column schema, the
     * second array lists the columns that hold ids of other records, and the third lists every
     * column except draw.
     */
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Crit.db",
                    "crits",
                    "id INT PRIMARY KEY" +
                            ", projets INT NOT NULL" +
                            ", type VARCHAR(50) NOT NULL" +
                            ", num_voie VARCHAR(6) NOT NULL" +
                            ", compl_num_voie INT NULL" +
                            ", type_voie INT NOT NULL" +
                            ", voie VARCHAR(200) NOT NULL" +
                            ", villes INT NOT NULL" +
                            ", lng VARCHAR(40) NOT NULL" +
                            ", lat VARCHAR(40) NOT NULL" +
                            ", lambert_x VARCHAR(40) NOT NULL" +
                            ", lambert_y VARCHAR(40) NOT NULL" +
                            ", lambert_93_x VARCHAR(40) NOT NULL" +
                            ", lambert_93_y VARCHAR(40) NOT NULL" +
                            ", chambre_src INT NOT NULL" +
                            ", chambre_dst INT NOT NULL" +
                            ", longueur_tranchee VARCHAR(40) NOT NULL" +
                            ", distance_chambre_src_median VARCHAR(40) NOT NULL" +
                            ", distance_chambre_dst_median VARCHAR(40) NOT NULL" +
                            ", map_latitude VARCHAR(40) NOT NULL" +
                            ", map_longitude VARCHAR(40) NOT NULL" +
                            ", map_zoom INT(3) NOT NULL" +
                            ", draw TEXT NOT NULL" +
                            ", commentaires TEXT NOT NULL" +
                            ", photo_1 VARCHAR(255) NOT NULL" +
                            ", photo_2 VARCHAR(255) NOT NULL" +
                            ", photo_3 VARCHAR(255) NOT NULL" +
                            ", photo_4 VARCHAR(255) NOT NULL" +
                            ", photo_5 VARCHAR(255) NOT NULL" +
                            ", is_updated INT(1) NOT NULL" +
                            ",is_deleted INT(1) NOT NULL",
                    new String[]{"projets",
                            "compl_num_voie",
                            "type_voie",
                            "villes",
                            "chambre_src",
                            "chambre_dst"},
                    new String[]{"id",
                            "projets",
                            "type",
                            "num_voie",
                            "compl_num_voie",
                            "type_voie",
                            "voie",
                            "villes",
                            "lng",
                            "lat",
                            "lambert_x",
                            "lambert_y",
                            "lambert_93_x",
                            "lambert_93_y",
                            "chambre_src",
                            "chambre_dst",
                            "longueur_tranchee",
                            "distance_chambre_src_median",
                            "distance_chambre_dst_median",
                            "map_latitude",
                            "map_longitude",
                            "map_zoom",
                            "commentaires",
                            "photo_1",
                            "photo_2",
                            "photo_3",
                            "photo_4",
                            "photo_5",
                            "is_updated",
                            "is_deleted"});
        }
    }
}
