/*
 * Models one tube inside an alveole detail and moves it between memory, JSON and an SQLite table.
 * A tube holds its number, its diameter, several flags, its occupation, and arrays of child cables
 * and reservations. It is built from a JSON object, a database row or explicit values; the row and
 * explicit constructors start with empty child arrays, which fromJson or getFullFromDb fill.
 * saveToDb needs the owning AlveoleDetail for the foreign key; it writes the tube row, then each
 * cable, removes cable rows the tube no longer holds, then saves each reservation. Surface and
 * occupation percentages derive from the diameter's nom value, and getName finds the tube through
 * the shared Database singleton's support.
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

public class Tube {
    /**
     * Aiguille, Mauvais, Souple and Sature are plain ints written unchanged to JSON and to the
     * INT(1) columns; Souple equal to 1 makes getAlveoleOccupation sum over the cables instead of
     * using the tube diameter.
     */
    public int id, Numero, Aiguille, Mauvais, Souple, Sature;
    public DiametreTube diametre;
    /**
     * Each load from JSON or from a row sets OccupationPrev to the loaded Occupation, so the
     * loaded value stays available after Occupation is edited.
     */
    public double Occupation=0, OccupationPrev=0;
    public int Etat=0;
    public CableTube[] cables;
    public Reservation[] reservations;

    // computed lazily from the diameter, -1 until then
    private double surface=-1;

    /**
     * Starts with empty child arrays, so getCables and getReservations return an empty array
     * rather than null for a tube built this way.
     */
    public Tube(int id, int numero, DiametreTube diametre, int aiguille, int mauvais, int souple, int sature){
        this.id = id;
        this.Numero = numero;
        this.diametre = diametre;
        this.Aiguille = aiguille;
        this.Mauvais = mauvais;
        this.Souple = souple;
        this.Sature = sature;
        cables = new CableTube[0];
        reservations = new Reservation[0];
    }

    public DiametreTube getDiametre(){return diametre;}
    /**
     * Resets the cached surface so the next getSurface call recomputes it from the new diameter.
     */
    public void setDiametre(DiametreTube diametre){this.diametre=diametre; surface=-1;}
    public CableTube[] getCables(){return cables;}
    public Reservation[] getReservations(){return reservations;}

    @Override
    public String toString() {
        return "Tube N°" + Numero;
    }

    public String toInitiale() {
        return "T"+Numero;
    }

    /**
     * Walks every masque, alveole and tube of the current support to find this instance, then
     * builds a label from the masque initiale, alveole number, tube number and support.
     */
    public String getName() {
        Database database=Database.getInstance();
        for (int i = 0; i < database.support.getMasques().length; i++) {
            Masque masque = database.support.getMasques()[i];
            for (int j = 0; j < masque.getAlveoles().length; j++) {
                Alveole alveole = masque.getAlveoles()[j];
                for(int n=0;n<alveole.getAlveoleDetail().getTubes().length;n++){
                    Tube tube = alveole.getAlveoleDetail().getTubes()[n];
                    // Tube does not override equals, so this matches only this same instance, not
                    // another tube with equal fields.
                    if (this.equals(tube)) {
                        String toReturn=masque.getMasqueNom().initiale+alveole.Numero+"T"+tube.Numero+" : "+database.support.toString();
                        // When the alveole has linked alveoles, only the first one is used, and
                        // its masque's support is appended after " vers ".
                        if(alveole.getAlveoleDetail().getAveolesLiees().length>0){
                            toReturn+=" vers "+alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().toString();
                        }
                        return toReturn;
                    }
                }
            }
        }
        // An empty string means the tube was not found under the current support.
        return "";
    }

    /**
     * Area of a circle whose diameter is the diameter's nom; for example nom 20 gives radius 10
     * and a surface of about 314.16. The result is cached until setDiametre is called.
     */
    public double getSurface(){
        if(surface==-1){
            double rayon=getDiametre().nom/2.0;
            surface=Math.pow(rayon,2)*Math.PI;
        }
        return surface;
    }
    /**
     * Percentage of the tube's area taken by a circle of the given diameter, rounded to one
     * decimal; for example diameter 7 in a tube of nom 20 gives 12.25, then ×10 = 122.5, which
     * rounds to 123, giving 12.3.
     */
    public double getPourcentageOccupation(double diametre){
        double surfaceRef=Math.pow(diametre/2.0,2)*Math.PI;
        return (Math.round(surfaceRef*100.0/getSurface()*10.0))/10.0;
    }
    /**
     * A Souple tube sums the alveole percentage of each cable's diameter, so with no cables it
     * returns 0; any other tube returns the alveole percentage of its own diameter.
     */
    public double getAlveoleOccupation(AlveoleDetail alveoleDetail){
        double occ=0;
        if(Souple==1){
            for(CableTube cab : cables){
                occ+=alveoleDetail.getPourcentageOccupation(cab.diametre);
            }
            return occ;
        }
        return alveoleDetail.getPourcentageOccupation(getDiametre().nom);
    }

    //JSON
    public JSONObject toJson() {
        // Writes the diameter as its id under "diametres" and nests the cable and reservation
        // objects; OccupationPrev is not written. On a JSONException the error is logged and
        // whatever was built so far is returned.
        JSONObject data=new JSONObject();
        try {
            data.put("id",id);
            data.put("numero",Numero);
            data.put("diametres",getDiametre().id);
            data.put("aiguille",Aiguille);
            data.put("mauvais",Mauvais);
            data.put("souple",Souple);
            data.put("sature",Sature);
            data.put("occupation",Occupation);
            JSONArray cables=new JSONArray();
            for (int i = 0; i < getCables().length; i++) {
                cables.put(getCables()[i].toJson());
            }
            data.put("cables_tubes",cables);
            JSONArray reservations=new JSONArray();
            for(int i=0;i<getReservations().length;i++){
                reservations.put(getReservations()[i].toJson(true));
            }
            data.put("reservations", reservations);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Tube",e);
            e.printStackTrace();
        }
        return data;
    }

    public Tube(JSONObject data){
        fromJson(data);
    }
    public void fromJson(JSONObject data) {
        Database database=Database.getInstance();
        try {
            id=data.getInt("id");
            Numero=data.getInt("numero");
            diametre=database.getDiametreTubeById(data.getInt("diametres"));
            Aiguille=data.getInt("aiguille");
            Mauvais=data.getInt("mauvais");
            Souple=data.getInt("souple");
            Sature=data.getInt("sature");
            Occupation=data.getDouble("occupation");
            // Records the loaded occupation as the previous value.
            OccupationPrev=Occupation;
            // Clears the children first, so an absent "cables_tubes" or "reservations" key leaves
            // empty arrays instead of the previous children.
            cables=new CableTube[0];
            reservations=new Reservation[0];
            if(data.has("cables_tubes")){
                setCables(data.getJSONArray("cables_tubes"));
            }
            if(data.has("reservations")){
                setReservations(data.getJSONArray("reservations"));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Tube",e);
            e.printStackTrace();
        }
    }
    public void setReservations(JSONArray reservations){
        try {
            // The array is allocated at full length before parsing, so if one element fails, it
            // and the later slots stay null.
            this.reservations=new Reservation[reservations.length()];
            for (int i = 0; i < reservations.length(); i++) {
                this.reservations[i]=new Reservation(reservations.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Tube",e);
            e.printStackTrace();
        }
    }
    public void setCables(JSONArray cables){
        try {
            // Same pattern as setReservations: a parse failure leaves the remaining cable slots
            // null.
            this.cables=new CableTube[cables.length()];
            for (int i = 0; i < cables.length(); i++) {
                this.cables[i]=new CableTube(cables.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Tube",e);
            e.printStackTrace();
        }
    }

    /**
     * oldIds must contain a "CableTube" map from old cable id to new id. Cables whose id is not in
     * the map keep their id, and reservations are not remapped here.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> oldIds) {
        ArrayMap<Integer,Integer> // old, new
                cablesOld=oldIds.get("CableTube");

        //Cable tube
        for(CableTube cableTube:cables){
            if(cablesOld.containsKey(cableTube.id)){
                cableTube.id=cablesOld.get(cableTube.id);
            }
        }
    }
    /**
     * Replaces the array with a copy one element longer; for example two reservations become
     * three, with the new one last.
     */
    public void addReservation(Reservation reservation){
        Reservation[] res=new Reservation[getReservations().length + 1];
        for(int i=0;i<getReservations().length;i++){
            res[i]=getReservations()[i];
        }
        res[getReservations().length]=reservation;
        this.reservations=res;
    }
    /**
     * index must lie within the current array; for example length 3 and index 1 keeps elements 0
     * and 2, in order, in a new array of length 2.
     */
    public void removeReservation(int index){
        Reservation[] res=new Reservation[getReservations().length-1];
        int j=0;
        for(int i=0;i<getReservations().length;i++){
            if(i != index){
                res[j]=getReservations()[i];
                j++;
            }
        }
        this.reservations=res;
    }

    //DATABASE
    private final static DatabaseHelper databaseHelper = new Tube.DatabaseHelper();
    /**
     * Stores tubes in the "tubes" table of Tube.db; alveoles_details holds the owning
     * AlveoleDetail id and diametres holds the DiametreTube id.
     */
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Tube.db", "tubes", "id INT PRIMARY KEY, alveoles_details INT NOT NULL, numero INT(2) NOT NULL, diametres INT NOT NULL, occupation FLOAT(4,1) NOT NULL, aiguille INT(1) NOT NULL, mauvais INT(1) NOT NULL, souple INT(1) NOT NULL, sature INT(1) NOT NULL", new String[]{"alveoles_details","diametres"});
        }
    }

    public Tube(SQLiteResponse c){
        fromDatabase(c);
    }
    /**
     * Reads only the tube's own columns; the alveoles_details value is not kept on the object, and
     * the children start empty.
     */
    public void fromDatabase(SQLiteResponse c) {
        Database database=Database.getInstance();
        id=c.getInt("id");
        Numero=c.getInt("numero");
        diametre=database.getDiametreTubeById(c.getInt("diametres"));
        Aiguille=c.getInt("aiguille");
        Mauvais=c.getInt("mauvais");
        Souple=c.getInt("souple");
        Sature=c.getInt("sature");
        Occupation=c.getDouble("occupation");
        OccupationPrev=Occupation;
        cables=new CableTube[0];
        reservations=new Reservation[0];
    }
    public static Tube[] getAllFromDb(boolean includeReservations) {
        return getFromDb(null, includeReservations);
    }
    /**
     * where is a raw SQL condition, or null for all rows, and results come in ascending id order.
     * With includeReservations true, each tube also gets its cables and reservations through
     * getFullFromDb.
     */
    public static Tube[] getFromDb(String where, boolean includeReservations) {
        SQLiteResponse c=databaseHelper.getRows(where, "id ASC");
        Tube[] res = new Tube[c.getCount()];
        int i=0;
        while(c.moveToNext()) {
            res[i]=includeReservations ? getFullFromDb(c) : new Tube(c);
            i++;
        }
        c.close();
        return res;
    }
    public static Tube getByIdFromDb(int id, boolean includeRelations) {
        // Returns null when no row has this id; the cursor is closed on both paths.
        SQLiteResponse c=databaseHelper.getRows("id='"+ id +"'", "id asc");
        if(!c.moveToFirst()) {
            c.close();
            return null;
        }
        Tube tube = includeRelations ? getFullFromDb(c) : new Tube(c);
        c.close();
        return tube;
    }
    /**
     * The cursor must already be on the wanted row. Cables are loaded by tube id, and reservations
     * are limited to those of type '2' that have no parent.
     */
    private static Tube getFullFromDb(SQLiteResponse c) {
        Tube tube=new Tube(c);
        //CableTube
        tube.cables=CableTube.getFromDb("tubes='" + tube.id + "'");
        //Reservation
        tube.reservations=Reservation.getFromDb("reservations_type='2' AND tubes='" + tube.id + "' AND reservations_parent IS NULL",false);
        return tube;
    }

    /**
     * Loads the tube row, then its parent AlveoleDetail, and returns the parent holding only this
     * tube; returns null when the id is unknown.
     */
    public static AlveoleDetail getByIdWithAlveoleDetailFromDb(int id) {
        SQLiteResponse c=databaseHelper.getRows("id='"+ id +"'", "id asc");
        if(!c.moveToFirst()) {
            c.close();
            return null;
        }
        AlveoleDetail alveoleDetail = AlveoleDetail.getByIdFromDb(c.getInt("alveoles_details"), null, false);
        // Replaces the parent's tubes with this single tube, loaded without its cables or
        // reservations.
        alveoleDetail.tubes=new Tube[]{new Tube(c)};
        c.close();
        return alveoleDetail;
    }

    /**
     * Empties both the tube table and the cable table; reservations are not touched here.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        CableTube.deleteAllFromDb();
    }
    /**
     * Deletes only tube rows; cable rows that refer to them stay.
     */
    public static void deleteGroupFromDb(String where) {
        databaseHelper.deleteRows(where);
    }

    public void saveToDb(AlveoleDetail alveoleDetail) {
        // Without an owner there is no alveoles_details value, so nothing is written.
        if (alveoleDetail == null) {
            return;
        }
        // A negative id above SQLiteHelper.START_DECREMENTAL gets a fresh id from
        // getNextDecrementalId before the row is written; all other ids are kept.
        if (id < 0 && id > SQLiteHelper.START_DECREMENTAL) {
            id = databaseHelper.getNextDecrementalId();
        }
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("alveoles_details", alveoleDetail.id);
        cv.put("numero", Numero);
        cv.put("diametres", getDiametre().id);
        cv.put("aiguille", Aiguille);
        cv.put("mauvais", Mauvais);
        cv.put("souple", Souple);
        cv.put("sature", Sature);
        cv.put("occupation", Occupation);
        databaseHelper.saveRow(cv);
        CableTube[] cableTubes = getCables();
        // Builds the condition that removes stale cables; for example tube 7 with cables 3 and 5
        // gives "tubes='7' AND id NOT IN (3,5)", and with no cables every cable row of tube 7 is
        // deleted.
        String where = "tubes='" + id + "'";
        if (cableTubes.length > 0) {
            StringBuilder ids = new StringBuilder();
            for (CableTube cab : cableTubes) {
                // Each cable is saved before its id is appended, so the list uses the id the cable
                // holds once its save returns.
                cab.saveToDb(this);
                ids.append(",");
                ids.append(cab.id);
            }
            where = where + " AND id NOT IN (" + ids.substring(1) + ")";
        }
        CableTube.deleteGroupFromDb(where);

        Reservation[] reservations=getReservations();
        if(reservations.length>0){
            for (Reservation reservation : reservations) {
                // Reservations are saved with this tube as their only owner; unlike cables,
                // reservation rows missing from the array are not deleted here.
                reservation.saveToDb(null,this,null,null);
            }
        }
    }

    /**
     * Does nothing when the ids are equal. Otherwise it renames the tube row and updates the tube
     * reference in the cable and reservation tables, so children stay attached.
     */
    public static void changeId(int oldId, int newId) {
        if (oldId != newId) {
            databaseHelper.changeFieldValue("id", oldId, newId);
            CableTube.changeTubeId(oldId, newId);
            Reservation.changeTubeId(oldId, newId);
        }
    }

    //get reference table change id
    public static void changeAlveoleDetailId(int oldId, int newId) {
        // Updates only the alveoles_details column of the tube rows; the tube ids are unchanged.
        databaseHelper.changeFieldValue("alveoles_details", oldId, newId);
    }
}
