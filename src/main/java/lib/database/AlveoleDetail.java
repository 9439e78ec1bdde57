/*
 * Holds one row of the alveoles_details table together with its tubes, cables, reservations and
 * linked alveoles, and moves that tree between JSON, SQLite and memory. A row is read by
 * fromDatabase, then getFullFromDb loads the children through the child classes' static queries.
 * saveToDb writes the row first, then each child with this object as parent, and prunes tubes and
 * cables that are no longer held. The child arrays are replaced rather than resized, so
 * addReservation and removeReservation build new arrays. All database access goes through the
 * shared static databaseHelper and the Database singleton.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlveoleDetail {
    public int id;
    public Diametre diametre;
    public int Aiguille;
    public int Mauvais;
    public int Enterre;
    public int Sature;
    public int Casse;
    public String Liaison;
    public double Longueur;
    public double LongueurSaved;
    public double Occupation = 0;
    /**
     * Both loaders copy Occupation here right after reading it, so this keeps the last loaded
     * value until other code changes either field.
     */
    public double OccupationPrev = 0;
    public int Etat = 0;
    public int Couleur = 0;

    /**
     * The constructors and both loaders start these arrays empty rather than null, so callers can
     * read .length without a null check.
     */
    public Alveole[] alveoles;
    public Tube[] tubes;
    public CableAlveole[] cables;
    public Reservation[] reservations;

    public AlveoleDetail(int id, Diametre diametre, int aiguille, int mauvais, int enterre, int sature, int casse, String liaison, double longueur, double longueurSaved) {
        this.id = id;
        this.diametre = diametre;
        this.Aiguille = aiguille;
        this.Mauvais = mauvais;
        this.Enterre = enterre;
        this.Sature = sature;
        this.Casse = casse;
        this.Liaison = liaison;
        this.Longueur = longueur;
        this.LongueurSaved = longueurSaved;

        this.cables = new CableAlveole[0];
        this.tubes = new Tube[0];
        this.alveoles = new Alveole[0];
        this.reservations = new Reservation[0];
    }

    public Diametre getDiametre() { return this.diametre; }
    public Alveole[] getAveolesLiees() { return this.alveoles; }
    public Tube[] getTubes() { return this.tubes; }
    public CableAlveole[] getCables() { return this.cables; }
    public Reservation[] getReservations() { return this.reservations; }

    /* ---------------------------------
     * 	Reservations
     * --------------------------------- */
    public void addReservation(Reservation reservation) {
        // Set new array
        Reservation[] reservations = new Reservation[this.getReservations().length + 1];
        // Copy existing values
        for (int i = 0; i < this.getReservations().length; i++) {
            // Appending always allocates a fresh array one longer, so a caller still holding the
            // array from an earlier getReservations keeps seeing the previous contents.
            reservations[i] = this.getReservations()[i];
        }

        // Insert last value
        reservations[this.getReservations().length] = reservation;

        // Affectation
        this.reservations = reservations;
    }

    /**
     * nb is an index into the current array and must be in range: with an empty array the new size
     * is -1, and an index past the end lets cpt reach the new array's length during the copy. For
     * example, removing index 1 from [a, b, c] gives [a, c].
     */
    public void removeReservation(int nb) {
        // Set new array
        Reservation[] reservations = new Reservation[this.getReservations().length - 1];
        // Copy all values except the removed one
        int cpt = 0;
        for (int i = 0; i < this.getReservations().length; i++) {
            if (i != nb) {
                reservations[cpt] = this.getReservations()[i];
                cpt++;
            }
        }

        // Affectation
        this.reservations = reservations;
    }

    /**
     * Searches every masque of the database's support for an alveole whose detail equals this
     * object, and builds the label from the masque initiale, the alveole Numero and the support
     * string. When a linked alveole exists, " vers " and the support of its masque are appended.
     * Returns an empty string when no masque holds this detail.
     */
    public String getName() {
        Database db = Database.getInstance();
        for (int i = 0; i < db.support.getMasques().length; i++) {
            Masque masque = db.support.getMasques()[i];
            for (int j = 0; j < masque.getAlveoles().length; j++) {
                Alveole alveole = masque.getAlveoles()[j];
                if (this.equals(alveole.getAlveoleDetail())) {
                    String name = masque.getMasqueNom().initiale + alveole.Numero + " : " + db.support.toString();
                    if (getAveolesLiees().length > 0)
                        name += " vers " + getAveolesLiees()[0].getMasque().getSupport().toString();
                    return name;
                }
            }
        }

        return "";
    }

    /**
     * -1 marks the area as not yet computed; it is computed once from the diameter and then
     * reused, so a later change to diametre is not reflected.
     */
    private double surface = -1;
    public double getSurface() {
        if (this.surface == -1) {
            // Circle area from the inner diameter: with interieur 28 the radius is 14 and the area
            // is 14² × π ≈ 615.75.
            this.surface = (Math.pow(getDiametre().interieur / 2.0, 2) * Math.PI);
        }

        return this.surface;
    }

    /**
     * Treats occupation as the diameter of a circle and returns that circle's area as a percentage
     * of getSurface. The result is rounded to whole units or to one decimal, depending on the
     * diameter name and the size of the percentage.
     */
    public double getPourcentageOccupation(double occupation) {
        double valueTemp = (Math.pow(occupation / 2.0, 2) * Math.PI) * 100 / this.getSurface();
        // Number of decimals kept when rounding
        double number = 1;

        switch (this.getDiametre().nom) {
            case "28":
            case "33":
                // With interieur 28 and occupation 10: 78.54 × 100 / 615.75 ≈ 12.755. For the
                // names "28" or "33" this is at least 0.5, so number becomes 0 and the result is
                // 13.0.
                if (valueTemp >= 0.5) number = 0;
                break;

            case "45":
            case "60":
                if (valueTemp >= 4) number = 0;
                break;

            case "100":
                if (valueTemp >= 20) number = 0;
                break;

            case "150":
                if (valueTemp >= 8.5) number = 0;
                break;

            // Names not listed keep one decimal; the switch needs a non-null nom, or it throws
            // NullPointerException.
            default:
                number = 1;
                break;
        }

        // Scales by 10^number, rounds half up and scales back: 12.755 with one decimal gives
        // round(127.55) = 128, so 12.8.
        return Math.round((valueTemp * Math.pow(10, number))) / Math.pow(10, number);
    }

    public AlveoleDetail(SQLiteResponse response) {
        fromDatabase(response);
    }

    public AlveoleDetail(JSONObject object) {
        fromJson(object);
    }

    /**
     * A JSONException on any required key stops the parse there; fields after it keep their
     * previous values, except the child arrays, which are reset first.
     */
    public void fromJson(JSONObject object) {
        // The child arrays are reset before any key is read, so a missing key leaves empty arrays
        // rather than null or old content.
        this.cables = new CableAlveole[0];
        this.tubes = new Tube[0];
        this.alveoles = new Alveole[0];
        this.reservations = new Reservation[0];
        try {
            Database db = Database.getInstance();

            this.id = object.getInt("id");
            this.diametre = db.getDiametreById(object.getInt("diametres"));
            this.Aiguille = object.getInt("aiguille");
            this.Mauvais = object.getInt("mauvais");
            this.Enterre = object.getInt("enterre");
            this.Sature = object.getInt("sature");
            this.Casse = object.getInt("casse");
            this.Liaison = object.getString("liaison");

            // A length string that does not parse as a number leaves the field unchanged instead
            // of aborting the rest of the parse; a missing key still throws JSONException.
            try { this.Longueur = Double.parseDouble(object.getString("longueur")); } catch (NumberFormatException e) {}
            try { this.LongueurSaved = Double.parseDouble(object.getString("longueur_s")); } catch (NumberFormatException e) {}
            this.Occupation = object.getDouble("occupation");
            this.OccupationPrev = Occupation;

            // Child lists are optional; a key that is absent leaves the empty array set above.
            if (object.has("alveoles"))
                this.setAlveoles(object.getJSONArray("alveoles"));

            if (object.has("tubes"))
                this.setTubes(object.getJSONArray("tubes"));

            if (object.has("cables_alveoles"))
                this.setCables(object.getJSONArray("cables_alveoles"));

            if (object.has("reservations"))
                this.setReservations(object.getJSONArray("reservations"));
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.AlveoleDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * If one element fails to parse, the exception is logged, and the array keeps its full length
     * with null from that element on.
     */
    public void setAlveoles(JSONArray array) {
        try {
            this.alveoles = new Alveole[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.alveoles[i] = new Alveole(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.AlveoleDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setAlveoles: a failing element leaves null entries from that point.
     */
    public void setTubes(JSONArray array) {
        try {
            this.tubes = new Tube[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.tubes[i] = new Tube(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.AlveoleDetail", e);
            e.printStackTrace();
        }
    }

    public void setCables(JSONArray array) {
        try {
            this.cables = new CableAlveole[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.cables[i] = new CableAlveole(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.AlveoleDetail", e);
            e.printStackTrace();
        }
    }

    public void setReservations(JSONArray array) {
        try {
            this.reservations = new Reservation[array.length()];
            for (int i = 0; i < array.length(); i++) {
                this.reservations[i] = new Reservation(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.AlveoleDetail", e);
            e.printStackTrace();
        }
    }

    /**
     * assoc maps a class name to pairs of old and new ids. Tubes and cables whose id is found
     * there get the new id, and each tube then passes the whole map to its own children. The
     * "Tube" and "CableAlveole" entries must be present whenever the matching array is non-empty,
     * since a missing entry is null.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> assoc) {
        // Tubes
        ArrayMap<Integer, Integer> tubeAssoc = assoc.get("Tube");
        for(Tube tube : this.tubes) {
            if (tubeAssoc.containsKey(tube.id)) {
                tube.id = tubeAssoc.get(tube.id);
            }
            // Runs for every tube, whether or not its own id changed.
            tube.refreshChildId(assoc);
        }

        // Cables
        ArrayMap<Integer, Integer> cableAssoc = assoc.get("CableAlveole");
        for(CableAlveole cable : this.cables) {
            if (cableAssoc.containsKey(cable.id)) {
                cable.id = cableAssoc.get(cable.id);
            }
        }
    }

    
/* *********************************************
 *      Parsers
 * ******************************************* */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.id);
            object.put("diametres", this.getDiametre().id);
            object.put("aiguille", this.Aiguille);
            object.put("mauvais", this.Mauvais);
            object.put("enterre", this.Enterre);
            object.put("sature", this.Sature);
            object.put("casse", this.Casse);
            object.put("liaison", this.Liaison);
            object.put("longueur", this.Longueur);
            object.put("longueur_s", this.LongueurSaved);
            object.put("occupation", this.Occupation);
            // Only the masque of the first linked alveole is written, under "masques".
            if (this.getAveolesLiees().length > 0) {
                object.put("masques", this.getAveolesLiees()[0].getMasque().toJson());
            }

            // Tubes
            JSONArray array = new JSONArray();
            for (Tube aTmp : this.getTubes()) {
                array.put(aTmp.toJson());
            }

            object.put("tubes", array);

            // Cables
            JSONArray arrayCables = new JSONArray();
            for (CableAlveole aTmp : this.getCables()) {
                arrayCables.put(aTmp.toJson());
            }

            object.put("cables_alveoles", arrayCables);

            // Reservations
            JSONArray arrayReservations = new JSONArray();
            for (Reservation aTmp : this.getReservations()) {
                arrayReservations.put(aTmp.toJson(true));
            }

            object.put("reservations", arrayReservations);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.AlveoleDetail", e);
            e.printStackTrace();
        }

        return object;
    }

/* *********************************************
 *      Database
 * ******************************************* */
    public void fromDatabase(SQLiteResponse response) {
        // Reads only the row's own columns; the child arrays are reset to empty and are filled by
        // getFullFromDb, not here.
        Database db = Database.getInstance();

        this.id = response.getInt("id");
        this.diametre = db.getDiametreById(response.getInt("diametres"));
        this.Aiguille = response.getInt("aiguille");
        this.Mauvais = response.getInt("mauvais");
        this.Enterre = response.getInt("enterre");
        this.Sature = response.getInt("sature");
        this.Casse = response.getInt("casse");
        this.Liaison = response.getString("liaison");
        // Lengths are read as double.
        this.Longueur = response.getDouble("longueur");
        this.LongueurSaved = response.getDouble("longueur_s");
        this.Occupation = response.getDouble("occupation");
        this.OccupationPrev = Occupation;
        this.cables = new CableAlveole[0];
        this.tubes = new Tube[0];
        this.alveoles = new Alveole[0];
        this.reservations = new Reservation[0];
    }

    /**
     * Loads the row at the cursor's current position, then its tubes, its cables and its type-1
     * reservations without a parent, each filtered by this id. With no alveole, all liaisons are
     * loaded unless noloop is set, in which case none are. With an alveole and noloop, only the
     * single liaison to it is kept, or none.
     */
    private static AlveoleDetail getFullFromDb(SQLiteResponse response, Alveole alveole, boolean noloop) {
        AlveoleDetail aTmp = new AlveoleDetail(response);

        // Sub Params
        aTmp.tubes = Tube.getFromDb("alveoles_details='" + aTmp.id + "'", true);
        aTmp.cables = CableAlveole.getFromDb("alveoles_details='" + aTmp.id + "'");
        aTmp.reservations = Reservation.getFromDb("reservations_type='1' AND alveoles_details='" + aTmp.id + "' AND reservations_parent IS NULL", false);
        if (alveole == null) {
            if (!noloop) {
                aTmp.alveoles = Alveole.getLiaisonsFromDb(aTmp);
            }
        } else {
            Alveole liaisonAlveole = Alveole.getLiaisonFromDb(aTmp, alveole);

            if (noloop) {
                if (liaisonAlveole != null) {
                    Alveole[] tmp = new Alveole[1];
                    tmp[0] = liaisonAlveole;
                    aTmp.alveoles = tmp;
                } else {
                    aTmp.alveoles = new Alveole[0];
                }
            } else if (liaisonAlveole != null) {
                // tmp[0] is looked up from liaisonAlveole, so the liaison found first ends up
                // second in the array.
                Alveole[] tmp = new Alveole[2];
                tmp[0] = Alveole.getLiaisonFromDb(aTmp, liaisonAlveole);
                tmp[1] = liaisonAlveole;
                aTmp.alveoles = tmp;
            } else {
                Alveole[] tmp = new Alveole[1];
                // When no liaison to the given alveole exists, one liaison is still looked up,
                // with null as the second argument.
                tmp[0] = Alveole.getLiaisonFromDb(aTmp, null);
                aTmp.alveoles = tmp;
            }
        }

        return aTmp;
    }

    /**
     * Returns null when no row has this id; the cursor is closed on both paths, and only the first
     * matching row is used.
     */
    public static AlveoleDetail getByIdFromDb(int id, Alveole alveole, boolean noloop) {
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
        if (!response.moveToFirst()) {
            response.close();
            return null;
        }

        AlveoleDetail aTmp = getFullFromDb(response, alveole, noloop);
        response.close();
        return aTmp;
    }

    public static AlveoleDetail[] getAllFromDb(Alveole alveole, boolean noloop) {
        return getFromDb(null, alveole, noloop);
    }

    /**
     * A null where reads every row. The array is sized from getCount and filled with moveToNext,
     * which relies on the cursor starting before the first row. Each row also runs the child
     * queries in getFullFromDb.
     */
    public static AlveoleDetail[] getFromDb(String where, Alveole alveole, boolean noloop) {

        // Set response
        SQLiteResponse response = databaseHelper.getRows(where, "id ASC");

        // Prepare return value
        AlveoleDetail[] list = new AlveoleDetail[response.getCount()];

        // Fill all value
        int cpt = 0;
        while (response.moveToNext()) {
            list[cpt] = getFullFromDb(response, alveole, noloop);
            cpt++;
        }

        // Close connection
        response.close();

        // Return value
        return list;
    }

    /**
     * Empties this table and the tube and cable tables; reservation and alveole rows are left as
     * they are.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        Tube.deleteAllFromDb();
        CableAlveole.deleteAllFromDb();
    }

    /**
     * Saves this row before any child, so the children are written with this id after it may have
     * been replaced below.
     */
    public void saveToDb() {
        // Only ids strictly between SQLiteHelper.START_DECREMENTAL and 0 are replaced by the
        // helper's next decremental id. Zero, positive ids and ids at or below START_DECREMENTAL
        // are written as they are.
        if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL) {
            this.id = databaseHelper.getNextDecrementalId();
        }

        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("diametres", this.getDiametre().id);
        values.put("occupation", this.Occupation);
        values.put("aiguille", this.Aiguille);
        values.put("mauvais", this.Mauvais);
        values.put("enterre", this.Enterre);
        values.put("sature", this.Sature);
        values.put("casse", this.Casse);
        values.put("liaison", this.Liaison);
        values.put("longueur", this.Longueur);
        values.put("longueur_s", this.LongueurSaved);
        databaseHelper.saveRow(values);

        // Alveoles
        Alveole[] alveoles = this.getAveolesLiees();
        // Each linked alveole is saved against its own masque.
        for (Alveole alveole : alveoles) {
            alveole.saveToDb(alveole.getMasque());
        }

        // Tubes
        Tube[] tubes = this.getTubes();
        String deleteWhere = "alveoles_details='" + this.id + "'";
        if (tubes.length > 0) {
            StringBuilder ids = new StringBuilder();
            for (Tube aTmp : tubes) {
                // The id is appended after saveToDb because that call may replace the child's id.
                aTmp.saveToDb(this);
                ids.append(",").append(aTmp.id);
            }
            // With id 12 and tubes 5 and -3, the filter becomes alveoles_details='12' AND id NOT
            // IN (5,-3), so only tubes of this detail that are no longer in the array are deleted.
            // With no tubes, every tube of this detail is deleted.
            deleteWhere += " AND id NOT IN (" + ids.substring(1) + ")";
        }

        Tube.deleteGroupFromDb(deleteWhere);

        // Cables
        CableAlveole[] cables = this.getCables();
        deleteWhere = "alveoles_details='" + this.id + "'";
        if (cables.length > 0) {
            StringBuilder ids = new StringBuilder();
            for (CableAlveole aTmp : cables) {
                aTmp.saveToDb(this);
                ids.append(",").append(aTmp.id);
            }
            deleteWhere += " AND id NOT IN (" + ids.substring(1) + ")";
        }

        // Cables are pruned the same way as tubes.
        CableAlveole.deleteGroupFromDb(deleteWhere);

        // Reservation
        Reservation[] reservations = this.getReservations();
        // Reservations are only written here; none are deleted for being absent from the array.
        if (reservations.length > 0) {
            for (Reservation reservation : reservations) {
                reservation.saveToDb(this, null, null, null);
            }
        }
    }

    /**
     * Declares the alveoles_details table, whose column names match the scalar JSON keys used by
     * toJson and fromJson.
     */
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("AlveoleDetail.db", "alveoles_details",
                    "id INT PRIMARY KEY, " +
                            "diametres INT NOT NULL, " +
                            "occupation FLOAT(4,1) NOT NULL, " +
                            "aiguille INT(1) NOT NULL, " +
                            "mauvais INT(1) NOT NULL, " +
                            "enterre INT(1) NOT NULL, " +
                            "sature INT(1) NOT NULL, " +
                            "casse INT(1) NOT NULL, " +
                            "liaison VARCHAR(100) NOT NULL, " +
                            "longueur FLOAT NOT NULL, " +
                            "longueur_s FLOAT NOT NULL",
                    new String[] { "diametres" });
        }
    }
    private final static DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Equal ids do nothing. Otherwise the id column of this table is changed, and oldId and newId
     * are passed to changeAlveoleDetailId of Alveole, CableAlveole, Tube and Reservation. For
     * cables, that call rewrites the alveoles_details column.
     */
    public static void changeId(int oldId, int newId) {
        if (oldId == newId) {
            return;
        }

        databaseHelper.changeFieldValue("id", oldId, newId);
        Alveole.changeAlveoleDetailId(oldId, newId);
        CableAlveole.changeAlveoleDetailId(oldId, newId);
        Tube.changeAlveoleDetailId(oldId, newId);
        Reservation.changeAlveoleDetailId(oldId, newId);
    }
}
