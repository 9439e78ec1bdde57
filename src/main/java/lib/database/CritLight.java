/*
 * Holds the light form of a crit: its address, position and sync flags, without measurements or
 * photos. Projects list these objects, sort them by getNom, and store them in their own crits
 * table in CritLight.db. update copies the Database's current full crit into the matching entry of
 * the project list, creating and inserting an entry when none exists, and persists it when the
 * project is offline. Objects are filled from JSON or from a table row, saved with an optional
 * overwrite, and renumbered in both the table and the project list by changeId.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class CritLight implements Comparable {
    public int id;
    public String type;
    public String numVoie;
    public ComplNumVoie complNumVoie;
    public TypeVoie typeVoie;
    public String voie;
    public Ville ville;
    public double lng;
    public double lat;
    /**
     * update sets isUpdated after copying changes in; both flags are stored as 1 or 0.
     */
    public boolean isUpdated;
    public boolean isDeleted;

    /**
     * Shared by all instances and static queries; Crit uses its own helper for its own database
     * file.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();


    public Ville getVille() {
        return this.ville;
    }

    public ComplNumVoie getComplNumVoie() {
        return this.complNumVoie;
    }

    public TypeVoie getTypeVoie() {
        return this.typeVoie;
    }


    /**
     * Renvoi la distance entre ce crit et un support
     */
    public double getDistance(SupportLight support) {
        return GeoConverter.getDistance(
                new LatLng(lat, lng),
                new LatLng(support.lat, support.lng)
        );
    }

    /**
     * Joins the parts with single spaces and skips an absent complement or street type; for
     * example, "12", "bis", "rue" and "Haute" give "12 bis rue Haute".
     */
    public String getAdresse() {
        String adresse = numVoie;
        if (getComplNumVoie() != null) {
            adresse += " " + getComplNumVoie().nom;
        }
        if (getTypeVoie() != null) {
            adresse += " " + getTypeVoie().nom;
        }
        return adresse + " " + voie;
    }

    /**
     * Label used for display and sorting, made of the city's id rather than its name followed by
     * the type, for example "75 : tranchée"; getVille() must not be null.
     */
    public String getNom() {
        return String.valueOf(getVille().id) + " : " + type;
    }

    @Override
    public String toString() {
        return getNom();
    }


    /**
     * Syncs the project's entry for this id with Database.crit. Without an entry, a new light crit
     * is built from Database.crit, flagged as updated and inserted into the project; otherwise the
     * existing entry's address and position are overwritten and flagged. The row is force-saved
     * only for an offline project, and the project itself is saved only when a crit was inserted.
     */
    public static void update(int id) {
        Database db = Database.getInstance();

        CritLight currentCritLight = db.projet.getCritById(id);
        if (currentCritLight == null) {
            currentCritLight = new CritLight(
                    id,
                    db.crit.type,
                    db.crit.numVoie,
                    db.crit.getComplNumVoie(),
                    db.crit.typeVoie,
                    db.crit.voie,
                    db.crit.getVille(),
                    db.crit.lat,
                    db.crit.lng
            );
            currentCritLight.isUpdated = true;
            if (db.projet != null) {
                db.projet.insertCrit(currentCritLight);
                if (db.projet.isOffline) {
                    currentCritLight.saveToDb(true);
                    db.projet.saveToDb(true);
                }
            }
        } else {
            currentCritLight.type = db.crit.type;
            currentCritLight.numVoie = db.crit.numVoie;
            currentCritLight.complNumVoie = db.crit.getComplNumVoie();
            currentCritLight.typeVoie = db.crit.typeVoie;
            currentCritLight.voie = db.crit.voie;
            currentCritLight.ville = db.crit.getVille();
            currentCritLight.lat = db.crit.lat;
            currentCritLight.lng = db.crit.lng;
            currentCritLight.isUpdated = true;
            if (db.projet != null) {
                if (db.projet.isOffline) {
                    currentCritLight.saveToDb(true);
                }
            }
        }

    }

    /**
     * Orders by comparing getNom strings, so city ids compare as text and "10 : A" sorts before "9
     * : A"; any other type throws ClassCastException.
     */
    public int compareTo(Object c) {
        CritLight crit = (CritLight) c;
        return this.getNom().compareTo(crit.getNom());
    }


    /**
     * New objects start neither updated nor deleted.
     */
    public CritLight(int id, String type, String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie, String voie, Ville ville, double lat, double lng) {
        this.id = id;
        this.type = type;
        this.numVoie = numVoie;
        this.complNumVoie = complNumVoie;
        this.typeVoie = typeVoie;
        this.voie = voie;
        this.ville = ville;
        this.lat = lat;
        this.lng = lng;
        this.isUpdated = false;
        this.isDeleted = false;
    }

    /**
     * Fills everything from JSON; when a subclass overrides fromJson, its version runs here
     * instead.
     */
    public CritLight(JSONObject obj) {
        fromJson(obj);
    }

    /**
     * An empty compl_num_voie string means no complement and leaves the field unset; any other
     * value is read as an int id. Both flags are reset, and a JSONException is logged, leaving
     * only the fields assigned before the failing key updated.
     */
    public void fromJson(JSONObject obj) {
        Database db = Database.getInstance();
        try {
            this.id = obj.getInt("id");
            this.type = obj.getString("type");
            this.numVoie = obj.getString("num_voie");
            if (!obj.getString("compl_num_voie").equals("")) {
                this.complNumVoie = db.getComplNumVoieById(obj.getInt("compl_num_voie"));
            }
            this.typeVoie = db.getTypeVoieById(obj.getInt("type_voie"));
            this.voie = obj.getString("voie");
            this.lat = obj.getDouble("lat");
            this.lng = obj.getDouble("lng");
            this.ville = db.getVilleById(obj.getInt("villes"));
            this.isUpdated = false;
            this.isDeleted = false;
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.CritLight", e);
            e.printStackTrace();
        }
    }

    public CritLight(SQLiteResponse cursor) {
        fromDatabase(cursor);
    }

    /**
     * A compl_num_voie of 0 means none.
     */
    public void fromDatabase(SQLiteResponse cursor) {
        Database db = Database.getInstance();
        this.id = cursor.getInt("id");
        this.type = cursor.getString("type");
        this.numVoie = cursor.getString("num_voie");
        this.typeVoie = db.getTypeVoieById(cursor.getInt("type_voie"));
        this.voie = cursor.getString("voie");
        this.ville = db.getVilleById(cursor.getInt("villes"));
        if (cursor.getInt("compl_num_voie") != 0) {
            this.complNumVoie = db.getComplNumVoieById(cursor.getInt("compl_num_voie"));
        }
        this.lat = cursor.getDouble("lat");
        this.lng = cursor.getDouble("lng");
        this.isUpdated = cursor.getInt("is_updated") == 1;
        this.isDeleted = cursor.getInt("is_deleted") == 1;
    }

    /**
     * Returns null when no row has this id; the cursor is closed either way.
     */
    public static CritLight getByIdFromDb(int id) {
        SQLiteResponse cursor = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        CritLight support = new CritLight(cursor);
        cursor.close();
        return support;
    }

    public static CritLight[] getAllFromDb() {
        return getFromDb(null);
    }
    /**
     * Fills an array sized from the row count in the order villes, then type; a null whereQuery
     * selects all rows.
     */
    public static CritLight[] getFromDb(String whereQuery) {
        int i = 0;
        SQLiteResponse cursor = databaseHelper.getRows(whereQuery, "villes ASC, type ASC");
        CritLight[] supportArray = new CritLight[cursor.getCount()];
        while (cursor.moveToNext()) {
            supportArray[i++] = new CritLight(cursor);
        }
        cursor.close();
        return supportArray;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }
    /**
     * Without force, an existing row with this id is left as it is and nothing is written; with
     * force, the row is saved regardless. Unlike Crit's table, no projets column is stored here.
     */
    public void saveToDb(boolean force) {
        if (!force) {
            if (databaseHelper.isRowIdExists(String.valueOf(id))) {
                return;
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("type", type);
        cv.put("num_voie", numVoie);
        if (getComplNumVoie() != null) {
            cv.put("compl_num_voie", getComplNumVoie().id);
        }
        cv.put("type_voie", getTypeVoie().id);
        cv.put("voie", voie);
        cv.put("villes", getVille().id);
        cv.put("lng", lng);
        cv.put("lat", lat);
        cv.put("is_updated", isUpdated ? 1 : 0);
        cv.put("is_deleted", isDeleted ? 1 : 0);
        databaseHelper.saveRow(cv);
    }

    /**
     * Renames the row and every project entry that carries idOld, and requires a loaded project;
     * equal ids do nothing.
     */
    public static void changeId(int idOld, int idNew) {
        if (idOld != idNew) {
            Database db = Database.getInstance();
            databaseHelper.changeFieldValue("id", idOld, idNew);
            for (CritLight crit: db.projet.crits) {
                if (crit.id == idOld) {
                    crit.id = idNew;
                }
            }
        }
    }

    /**
     * CritLight.db's crits table holds only address, position and flags, and the array lists the
     * columns that hold ids of other records.
     */
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("CritLight.db",
                    "crits",
                    "id INT PRIMARY KEY" +
                            ", type VARCHAR(50) NOT NULL" +
                            ", num_voie VARCHAR(6) NOT NULL" +
                            ", compl_num_voie INT NULL" +
                            ", type_voie INT NOT NULL" +
                            ", voie VARCHAR(200) NOT NULL" +
                            ", villes INT NOT NULL" +
                            ", lng VARCHAR(40) NOT NULL" +
                            ", lat VARCHAR(40) NOT NULL" +
                            ", is_updated INT(1) NOT NULL" +
                            ",is_deleted INT(1) NOT NULL",
                    new String[]{"compl_num_voie",
                            "type_voie",
                            "villes"});
        }
    }
}
