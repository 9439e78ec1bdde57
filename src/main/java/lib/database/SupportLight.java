/*
 * Models a support of a project as a light record: identity, type, address, position and the ids
 * of the supports linked to it. Records are loaded from JSON or from the supports table of
 * SupportLight.db and saved back there. Links are kept symmetric: checkSupportsLies,
 * deleteSupportLie and changeId walk the supports of Database.getInstance().projet and rewrite the
 * other side, saving changed rows only when the project is offline. update copies the edited
 * Database.support into the matching project entry or creates one. Geometry helpers derive
 * distance and angle from lat and lng in degrees, and compareTo sorts by the ville-numero name.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import java.util.ArrayList;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportLight implements Comparable{
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * update sets both flags to true, and saveToDb persists them as is_releve and is_updated;
     * isReleve may also come from the JSON key releve.
     */
    public boolean isReleve;
    public boolean isUpdated = false;

    public int id;
    public String numero;
    public SupportType supportType;
    public int supportState;
    public String chambreType;
    public PoteauModele poteauModele;
    public String balType;
    public double poteauHauteurMesuree;
    public String numVoie;
    public ComplNumVoie complNumVoie;
    public TypeVoie typeVoie;
    public String voie;
    public Ville ville;
    public double lat;
    public double lng;
    public boolean aCreer;
    /**
     * Ids of linked supports; getSupportsLightLies skips any id not found in the project, and a
     * stored entry that is not a number is read back as 0.
     */
    public int supportsLies[];

    public SupportLight(int id, String numero, SupportType supportType, int supportState, String chambreType, PoteauModele poteauModele, String balType, String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie, String voie, Ville ville, double lat, double lng, boolean aCreer){
        Database database = Database.getInstance();
        this.id = id;
        this.numero = numero;
        this.supportType = supportType;
        this.supportState = supportState;
        this.chambreType = chambreType;
        // Support type id 4 forces the poteau modele with id -2 and type id 5 the one with id -3,
        // ignoring the argument; any other type, or no type, keeps the model passed in.
        if(supportType!=null){
            switch (supportType.id){
                case 4:
                    this.poteauModele = database.getPoteauModeleById(-2);
                    break;
                case 5:
                    this.poteauModele = database.getPoteauModeleById(-3);
                    break;
                default:
                    this.poteauModele = poteauModele;
                    break;
            }
        }
        else {
            this.poteauModele = poteauModele;
        }
        this.balType = balType;
        this.poteauHauteurMesuree = 0.0;
        this.numVoie = numVoie;
        this.complNumVoie = complNumVoie;
        this.typeVoie = typeVoie;
        this.voie = voie;
        this.ville = ville;
        this.lat = lat;
        this.lng = lng;
        this.aCreer = aCreer;
        this.supportsLies = new int[0];
    }

    public SupportLight(SQLiteResponse result){
        fromDatabase(result);
    }

    public SupportLight(JSONObject jsonObject){
        fromJson(jsonObject);
    }

    public Ville getVille() {
        return this.ville;
    }

    public ComplNumVoie getComplNumVoie() {
        return this.complNumVoie;
    }

    public TypeVoie getTypeVoie() {
        return this.typeVoie;
    }

    public SupportType getSupportType() {
        return this.supportType;
    }

    public PoteauModele getPoteauModele() {
        return this.poteauModele;
    }

    public SupportLight[] getSupportsLightLies() {
        Database database = Database.getInstance();
        ArrayList<SupportLight> lightSupports = new ArrayList<SupportLight>();
        // Resolves each linked id through the project, so the result can be shorter than
        // supportsLies: links [3, 8] with no support 8 give a single element.
        for (int i=0;i<this.supportsLies.length;i++) {
            SupportLight support = database.projet.getSupportById(this.supportsLies[i]);
            if(support!=null){
                lightSupports.add(support);
            }
        }
        return lightSupports.toArray(new SupportLight[0]);
    }

    /**
     * Support type 2 takes the height of its poteau modele (0.0 without one), type 3 a fixed 5.0,
     * type 4 the measured height, and every other type 0.0.
     */
    public double computeHeight(){
        switch (supportType.id){
            case 2:
                return poteauModele!=null?poteauModele.hauteur:0.0;
            case 3:
                return 5.0;
            case 4:
                return poteauHauteurMesuree;
            default:
                return 0.0;
        }
    }

    public double getDistance(SupportLight supportLight){
        return GeoConverter.getDistance(new LatLng(this.lat, this.lng), new LatLng(supportLight.lat, supportLight.lng));
    }

    public int getAngle(SupportLight supportLight){
        double initLat=this.lat*Math.PI/180.0;
        double initLong=this.lng*Math.PI/180.0;
        double finalLat=supportLight.lat*Math.PI/180.0;
        double finalLong=supportLight.lng*Math.PI/180.0;

        double dLong=(finalLong-initLong);
        // great-circle initial bearing
        double y=Math.sin(dLong)*Math.cos(finalLat);
        double x=Math.cos(initLat)*Math.sin(finalLat)-Math.sin(initLat)*Math.cos(finalLat)*Math.cos(dLong);

        // atan2 gives -180 to 180 degrees, and adding 630 keeps the operand positive for %. The
        // result is counted counterclockwise from east: north gives 360-(0+630)%360 = 90, west
        // 360-540%360 = 180, south 270, and east 360-720%360 = 360 rather than 0.
        double n=360.0-(Math.toDegrees(Math.atan2(y, x))+630.0)%360.0;
        return (int) Math.round(n);
    }

    /**
     * Joins the number, the optional complement name, the optional road type name and the road
     * name with single spaces: "12", no complement, type "rue" and voie "X" give "12 rue X".
     */
    public String getAdresse(){
        String adresse = this.numVoie;
        if(this.getComplNumVoie()!=null){
            adresse += " "+this.getComplNumVoie().nom;
        }
        if(this.getTypeVoie()!=null){
            adresse += " "+this.getTypeVoie().nom;
        }
        adresse += " "+this.voie;
        return adresse;
    }

    /**
     * Types 2 to 4 answer with the gespot label of the poteau modele, or an empty string without
     * one; type 5 answers with balType, and any other type with chambreType.
     */
    public String getTypeOuModele(){
        switch (this.getSupportType().id){
            case 2:
            case 3:
            case 4:
                if(this.getPoteauModele() == null)return "";
                return this.getPoteauModele().gespot;
            case 5:
                return this.balType;
            default:
                return this.chambreType;
        }
    }

    /**
     * Types 1 to 5 can hold a masque, and types 2 to 5 a nappe (next method); any other type id
     * can hold neither.
     */
    public boolean canContainMasque(){
        switch (this.getSupportType().id){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    public boolean canContainNappe(){
        switch (this.getSupportType().id){
            case 2:
            case 3:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    /**
     * Joins the ville id and numero with a dash: ville 75 with numero "012" gives "75-012". With
     * no ville the name is empty.
     */
    public String getNom(){
        if(this.getVille() == null)return "";
        return String.valueOf(this.getVille().id)+"-"+this.numero;
    }

    public String toString(){
        if(this.getSupportType() == null)return "";
        return this.getSupportType().nom+" "+this.getNom();
    }

    /**
     * Copies the edited Database.support into the project entry with the same id, or builds a new
     * entry when none exists. It then marks the entry as releve and updated and reconciles its
     * links with the other supports.
     */
    public static void update(int id){
        Database database = Database.getInstance();
        SupportLight se = database.projet.getSupportById(id);
        if(se==null){
            // A new entry goes through the constructor, so support type 4 or 5 replaces the poteau
            // modele taken from Database.support.
            se = new SupportLight(id, database.support.numero, database.support.getSupportType(), database.support.supportState, database.support.chambreType, database.support.getPoteauModele(), database.support.balType, database.support.numVoie, database.support.getComplNumVoie(), database.support.typeVoie, database.support.voie, database.support.getVille(), database.support.lat, database.support.lng, database.support.aCreer);
            se.isReleve = true;
            se.isUpdated = true;
            se.supportsLies = database.support.getSupportsLies();
            se.checkSupportsLies();
            if(database.projet != null){
                // Only a new support is added to the project; offline, both the support row and
                // the project are saved.
                database.projet.insertSupport(se);
                if(database.projet.isOffline){
                    se.saveToDb(true);
                    database.projet.saveToDb(true);
                }
            }
        }
        else{
            // An existing entry is updated in place, so every holder of this object sees the new
            // values; offline, only its own row is saved.
            se.numero = database.support.numero;
            se.supportType = database.support.getSupportType();
            se.supportState = database.support.supportState;
            se.chambreType = database.support.chambreType;
            se.poteauModele = database.support.getPoteauModele();
            se.balType = database.support.balType;
            se.numVoie = database.support.numVoie;
            se.complNumVoie = database.support.getComplNumVoie();
            se.typeVoie = database.support.typeVoie;
            se.voie = database.support.voie;
            se.ville = database.support.getVille();
            se.lat = database.support.lat;
            se.lng = database.support.lng;
            se.aCreer = database.support.aCreer;
            se.isReleve = true;
            se.isUpdated = true;
            se.supportsLies = database.support.getSupportsLies();
            se.checkSupportsLies();
            if(database.projet != null && database.projet.isOffline){
                se.saveToDb(true);
            }
        }
    }

    /**
     * This support's list is taken as the truth. For each other project support: if this lists it
     * but it does not list this, this id is appended to its list; if it lists this but this does
     * not list it, the link is removed from its side. Only supports that changed are saved, and
     * only when the project is offline.
     */
    public void checkSupportsLies(){
        Database database = Database.getInstance();
        boolean isin1, isin2;
        // Reads database.projet.supports directly, so a project must be loaded before this is
        // called.
        for (SupportLight inter : database.projet.supports) {
            if (inter.id != this.id) {
                isin1 = false;
                for (int intvois1 : this.supportsLies) {
                    if (intvois1 == inter.id) {
                        isin1 = true;
                        break;
                    }
                }
                isin2 = false;
                for (int intvois2 : inter.supportsLies) {
                    if (intvois2 == this.id) {
                        isin2 = true;
                        break;
                    }
                }
                if (isin1 != isin2) {
                    if (isin1) {
                        // Grows the list by one: a list [3, 8] with this id 5 becomes [3, 8, 5].
                        int tmp[] = inter.supportsLies;
                        inter.supportsLies = new int[tmp.length+1];
                        System.arraycopy(tmp, 0, inter.supportsLies, 0, tmp.length);
                        inter.supportsLies[tmp.length] = this.id;
                    }
                    else {
                        inter.deleteSupportLie(this.id);
                    }
                    if(database.projet != null && database.projet.isOffline){
                        inter.saveToDb(true);
                    }
                }
            }
        }
    }

    /**
     * Removes the first occurrence of voisId and does nothing when it is absent.
     */
    public void deleteSupportLie(int voisId){
        int pos = -1;

        for (int i=0;i<this.supportsLies.length;i++){
            if(voisId == this.supportsLies[i]){
                pos = i;
                break;
            }
        }

        if(pos == -1){
            return;
        }

        // Copies around the found slot. For [7, 9, 12] and voisId 9, pos is 1 and the prefix [7]
        // is copied; pos then becomes 2, and the one element from index 2 lands at index 1, giving
        // [7, 12].
        int supportsLies[] = new int[this.supportsLies.length-1];
        if (pos > 0) {
            System.arraycopy(this.supportsLies, 0, supportsLies, 0, pos);
        }
        if (++pos < this.supportsLies.length) {
            System.arraycopy(this.supportsLies, pos, supportsLies, pos-1, this.supportsLies.length-1-pos+1);
        }
        this.supportsLies = supportsLies;
    }

    /**
     * Breaks a link from both ends: the support with supportId drops voisId and the support with
     * voisId drops supportId, and each is saved when the project is offline.
     */
    public static void deleteSupportLie(int supportId, int voisId){
        Database database = Database.getInstance();
        for (SupportLight support : database.projet.supports) {
            if(support.id == supportId || support.id == voisId){
                support.deleteSupportLie(support.id==supportId?voisId:supportId);
                if(database.projet != null && database.projet.isOffline){
                    support.saveToDb(true);
                }
            }
        }
    }

    public static void deleteSupportsLies(int[][] supportsLies){
        for (int[] supportLies : supportsLies) {
            Support.deleteSupportLie(supportLies[0], supportLies[1]);
        }
    }

    /**
     * Compares getNom strings, so the order is textual, not numeric: "10-1" sorts before "9-1"
     * because '1' precedes '9'.
     */
    public int compareTo(Object object){
        SupportLight supportO = (SupportLight) object;
        return this.getNom().compareTo(supportO.getNom());
    }

    public void fromJson(JSONObject jsonObject){
        Database database = Database.getInstance();
        // Reset first, so a JSON object without supports_lies, or one whose parsing fails part
        // way, leaves no stale links.
        this.supportsLies = new int[0];
        try{
            this.id = jsonObject.getInt("id");
            this.numero = jsonObject.getString("numero");
            this.supportType = database.getSupportTypeById(jsonObject.getInt("supports_type"));
            this.supportState = jsonObject.getInt("supports_state");
            this.numVoie = jsonObject.getString("num_voie");
            // An empty string in compl_num_voie, or in poteau_modeles below, means none and leaves
            // the field null instead of looking up an id.
            this.complNumVoie = jsonObject.getString("compl_num_voie").equals("")?null:database.getComplNumVoieById(jsonObject.getInt("compl_num_voie"));
            this.typeVoie = database.getTypeVoieById(jsonObject.getInt("type_voie"));
            this.voie = jsonObject.getString("voie");
            this.ville = database.getVilleById(jsonObject.getInt("villes"));
            this.lat = jsonObject.getDouble("lat");
            this.lng = jsonObject.getDouble("lng");
            this.aCreer = jsonObject.getInt("a_creer")==1;
            this.chambreType = jsonObject.getString("chambre_type");
            this.poteauModele = jsonObject.getString("poteau_modeles").equals("")?null:database.getPoteauModeleById(jsonObject.getInt("poteau_modeles"));
            this.balType = jsonObject.getString("bal_type");
            // The measured height arrives as a string; text that does not parse as a number leaves
            // the previous value, which is 0.0 for a newly built object.
            try {
                this.poteauHauteurMesuree = Double.parseDouble(jsonObject.getString("poteau_hauteur_mesuree"));
            } catch(NumberFormatException nfe) {}
            if(jsonObject.has("releve")){
                this.isReleve = jsonObject.getInt("releve")==1;
            }
            if(jsonObject.has("supports_lies")){
                JSONArray arrayVois = jsonObject.getJSONArray("supports_lies");
                this.supportsLies = new int[arrayVois.length()];
                for (int j=0;j<arrayVois.length();j++){
                    this.supportsLies[j]=arrayVois.getInt(j);
                }
            }
        }
        catch (JSONException e){
            // A JSONException stops the remaining reads; it is logged, and the fields read so far
            // are kept.
            ControllerActivity.createLogFileStatically("Database.SupportLight",e);
            e.printStackTrace();
        }
    }

    public void fromDatabase(SQLiteResponse result){
        Database database = Database.getInstance();
        this.id = result.getInt("id");
        this.numero = result.getString("numero");
        this.supportType = database.getSupportTypeById(result.getInt("supports_type"));
        this.supportState = result.getInt("supports_state");
        this.chambreType = result.getString("chambre_type");
        // A stored 0 stands for no poteau modele, as 0 in compl_num_voie below stands for no
        // complement; the field is then left untouched.
        if(result.getInt("poteau_modeles")!=0){
            this.poteauModele = database.getPoteauModeleById(result.getInt("poteau_modeles"));
        }
        this.balType = result.getString("bal_type");
        this.poteauHauteurMesuree = result.getDouble("poteau_hauteur_mesuree");
        this.numVoie = result.getString("num_voie");
        this.typeVoie = database.getTypeVoieById(result.getInt("type_voie"));
        this.voie = result.getString("voie");
        this.ville = database.getVilleById(result.getInt("villes"));
        if(result.getInt("compl_num_voie")!=0){
            this.complNumVoie = database.getComplNumVoieById(result.getInt("compl_num_voie"));
        }
        this.lat = result.getDouble("lat");
        this.lng = result.getDouble("lng");
        this.aCreer = result.getInt("a_creer")==1;
        this.isReleve = result.getInt("is_releve")==1;
        this.isUpdated = result.getInt("is_updated")==1;
        this.supportsLies = new int[0];
        // Links are stored as comma-separated ids: "3,8" becomes [3, 8]. An empty string gives no
        // links, and an entry that is not a number becomes 0.
        String supportsLies = result.getString("supports_lies");
        if (!supportsLies.equals("")) {
            String ids[] = supportsLies.split(",");
            this.supportsLies = new int[ids.length];
            for (int k=0;k<ids.length;k++) {
                try {
                    int id = Integer.parseInt(ids[k], 10);
                    this.supportsLies[k] = id;
                } catch (NumberFormatException e) {
                    this.supportsLies[k] = 0;
                }
            }
        }
    }

    public static SupportLight getByIdFromDb(int ligneId){
        SQLiteResponse result = databaseHelper.getRows("id='"+String.valueOf(ligneId)+"'","id asc");
        if(!result.moveToFirst()){
            result.close();
            return null;
        }
        SupportLight support = new SupportLight(result);
        result.close();
        return support;
    }

    public static SupportLight[] getAllFromDb(){
        return getFromDb(null);
    }

    public static SupportLight[] getFromDb(String select){
        SQLiteResponse result = databaseHelper.getRows(select,"villes ASC, numero ASC");
        SupportLight[] supports = new SupportLight[result.getCount()];
        int i=0;
        while (result.moveToNext()){
            supports[i] = new SupportLight(result);
            i++;
        }
        result.close();
        return supports;
    }

    public static void deleteAllFromDb(){
        databaseHelper.truncateTable();
    }

    public void saveToDb(boolean ifExistsUpdate){
        // With ifExistsUpdate false, an id already in the table is left untouched; with true, the
        // row is written whatever is there.
        if(!ifExistsUpdate && databaseHelper.isRowIdExists(String.valueOf(this.id)))return;
        // Each id is prefixed with a comma and the first comma is dropped below, so [3, 8] is
        // stored as "3,8"; an empty list leaves supports_lies out of the values.
        StringBuilder supportsLies = new StringBuilder();
        for (int v : this.supportsLies){
            supportsLies.append(",").append(v);
        }
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("numero", this.numero);
        values.put("supports_type", getSupportType().id);
        values.put("supports_state", this.supportState);
        values.put("chambre_type", this.chambreType);
        // poteau_modeles and compl_num_voie are left out of the values when not set.
        if(this.getPoteauModele() != null){
            values.put("poteau_modeles", this.getPoteauModele().id);
        }
        values.put("bal_type", this.balType);
        values.put("poteau_hauteur_mesuree", this.poteauHauteurMesuree);
        values.put("num_voie", this.numVoie);
        if(this.getComplNumVoie() != null){
            values.put("compl_num_voie", this.getComplNumVoie().id);
        }
        values.put("type_voie", getTypeVoie().id);
        values.put("voie", this.voie);
        values.put("villes", this.getVille().id);
        values.put("lng", this.lng);
        values.put("lat", this.lat);
        values.put("a_creer", this.aCreer?1:0);
        values.put("is_releve", this.isReleve?1:0);
        values.put("is_updated", this.isUpdated?1:0);
        if(supportsLies.length()>0){
            values.put("supports_lies", supportsLies.substring(1));
        }
        databaseHelper.saveRow(values);
    }

    /**
     * Renames a support. The id column is changed from oldId to newId in the table, and the
     * in-memory support with oldId takes newId. Every other support that links to oldId has its
     * first such link rewritten and is saved.
     */
    public static void changeId(int oldId, int newId){
        if(oldId==newId)return;
        Database database = Database.getInstance();
        databaseHelper.changeFieldValue("id", oldId, newId);
        for (SupportLight support : database.projet.supports) {
            if(support.id != oldId){
                for (int j=0;j<support.supportsLies.length;j++) {
                    if (support.supportsLies[j]==oldId) {
                        support.supportsLies[j]=newId;
                        support.saveToDb(true);
                        break;
                    }
                }
            }
            else {
                support.id = newId;
            }
        }
    }

    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("SupportLight.db", "supports", "id INT PRIMARY KEY, numero VARCHAR(15) NOT NULL, supports_type INT NOT NULL, supports_state INT NOT NULL, chambre_type VARCHAR(15) NOT NULL, poteau_modeles INT NULL, bal_type VARCHAR(30) NULL, poteau_hauteur_mesuree FLOAT NOT NULL, num_voie VARCHAR(6) NOT NULL, compl_num_voie INT NULL, type_voie INT NOT NULL, voie VARCHAR(200) NOT NULL, villes INT NOT NULL, lng VARCHAR(40) NOT NULL, lat VARCHAR(40) NOT NULL, a_creer INT(1) NOT NULL, supports_lies TEXT NULL, is_releve INT(1) NOT NULL, is_updated INT(1) NOT NULL", new String[]{"compl_num_voie", "type_voie", "villes", "supports_type", "poteau_modeles"});
        }
    }
}
