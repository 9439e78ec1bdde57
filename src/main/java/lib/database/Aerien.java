/*
 * Holds one aerien: its number, BAL type, an angle with its saved copy, an optional support and
 * its nappes. It converts these to and from JSON and a local SQLite table. Loading from the
 * database fills only the scalar columns. getFullFromDb adds the nappes, and the liaison and
 * last-edit lookups attach the support from the supports column. saveToDb writes the row under the
 * support of liaison it is given. It then either saves the attached support, or saves each nappe
 * and deletes the stored nappes of this aerien that are no longer listed. Modifier and
 * Modificateur are set to the current date-time and the current user on every construction, not
 * read back from storage.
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

import utils.Function;

public class Aerien {
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();
    /**
     * Comes from the JSON key supports_object or the supports column. When it is non-null,
     * saveToDb saves it in place of the nappes.
     */
    public SupportLight support;
    public int id;
    public int Numero;
    public String balType;
    public int Angle;
    /**
     * Kept equal to Angle by changeAngle. Both are stored separately as angle and angle_s.
     */
    public int AngleSaved;
	public String Modifier;
	/**
	 * toJson reads Id from this field, so it must be non-null before serialising.
	 */
	public Administrateur Modificateur;
    public Nappe[] nappes;

    // Création d'un aérien avec six nappes par défaut
    public Aerien(int idDe, int numero, String balType, int angle, int angleSaved, Administrateur administrateur)
    {
        // The singleton provides the default nappe names and armement. poteauNappeArmements must
        // have at least one entry.
        Database database = Database.getInstance();
        id = idDe;
        Numero = numero;
        this.balType = balType;
        Angle = angle;
        AngleSaved = angleSaved;
        Modifier = Function.getDateTime();
        Modificateur = administrateur;

        // Each default nappe uses one random id for both the Nappe and its NappeDetail.
        int idNappe1 = SQLiteHelper.getRandomId();
        int idNappe2 = SQLiteHelper.getRandomId();
        int idNappe3 = SQLiteHelper.getRandomId();
        int idNappe4 = SQLiteHelper.getRandomId();
        int idNappe5 = SQLiteHelper.getRandomId();
        int idNappe6 = SQLiteHelper.getRandomId();

        nappes = new Nappe[6];
        // Name ids run in reverse: nappes[0] gets the name of id 6 and nappes[5] the name of id 1.
        // Every default has empty strings and zero values.
        nappes[0] = new Nappe(idNappe1, new NappeDetail(idNappe1, database.getNappeNomById(6), "", 0, 0, 0, 0, 0, ""), database.poteauNappeArmements[0].nom);
        nappes[1] = new Nappe(idNappe2, new NappeDetail(idNappe2, database.getNappeNomById(5), "", 0, 0, 0, 0, 0, ""), database.poteauNappeArmements[0].nom);
        nappes[2] = new Nappe(idNappe3, new NappeDetail(idNappe3, database.getNappeNomById(4), "", 0, 0, 0, 0, 0, ""), database.poteauNappeArmements[0].nom);
        nappes[3] = new Nappe(idNappe4, new NappeDetail(idNappe4, database.getNappeNomById(3), "", 0, 0, 0, 0, 0, ""), database.poteauNappeArmements[0].nom);
        nappes[4] = new Nappe(idNappe5, new NappeDetail(idNappe5, database.getNappeNomById(2), "", 0, 0, 0, 0, 0, ""), database.poteauNappeArmements[0].nom);
        nappes[5] = new Nappe(idNappe6, new NappeDetail(idNappe6, database.getNappeNomById(1), "", 0, 0, 0, 0, 0, ""), database.poteauNappeArmements[0].nom);
    }

    public SupportLight getSupport()
    {
        return this.support;
    }

    public Nappe[] getNappes()
    {
        return this.nappes;
    }

    /**
     * Follows only the first link of the first nappe, so the result holds at most one support id.
     * It is empty when there are no nappes or that nappe has no links.
     */
    public Integer[] getSupportsLies()
    {
        if(getNappes().length == 0 || getNappes()[0].getNappeDetail().getNappesLiees().length == 0) return new Integer[0];
        return new Integer[] { getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().id };
    }

    @Override
    public String toString()
    {
        // Numero 0 gives an empty label, and 3 gives "Aérien 3".
        if(this.Numero == 0) return "";
        return "Aérien " + Numero;
    }

    public String toString(SupportLight supportOfLiaison)
    {
        // A support of type id 5 switches the label to "Adduction " plus the BAL type. A null
        // support or any other type falls back to the plain label.
        if(supportOfLiaison == null || supportOfLiaison.getSupportType().id != 5) return toString();
        return "Adduction " + balType;
    }

    // Mise à jour de l'angle
    public void changeAngle(SupportLight supportOfLiaison)
    {
        // The angle is measured from supportOfLiaison to the support at the far end of the first
        // nappe's first link. Each linked aerien gets the opposite direction, passed through
        // Function.degres0to360, so an angle of 90 hands 270 to it.
        if(getNappes().length == 0 || getNappes()[0].getNappeDetail().getNappesLiees().length == 0) return;
        this.Angle = supportOfLiaison.getAngle(getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());
        int angleOpposite = Function.degres0to360(this.Angle + 180);
        this.AngleSaved = this.Angle;
        for (Nappe nappe : getNappes()) {
            // Nappes with no link are skipped, so only aeriens that are really linked are turned.
            if(nappe.getNappeDetail().getNappesLiees().length == 0) continue;
            Aerien aerienLie = nappe.getNappeDetail().getNappesLiees()[0].getAerien();
            aerienLie.Angle = angleOpposite;
            aerienLie.AngleSaved = angleOpposite;
        }
    }

    public void changeDistance(SupportLight supportOfLiaison)
    {
        // There is no guard here, so the first nappe must exist and have at least one linked
        // nappe.
        double distance = supportOfLiaison.getDistance(getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());
        for (Nappe nappe : getNappes()) {
            NappeDetail detail = nappe.getNappeDetail();
            // A length that differs from its saved value is kept, while LongueurSaved always takes
            // the new distance. With Longueur 50, saved 50 and distance 62, both become 62. With
            // Longueur 55 and saved 50, Longueur stays 55 and saved becomes 62.
            if(detail.Longueur == detail.LongueurSaved)
                detail.Longueur = distance;
            detail.LongueurSaved = distance;
        }
    }

    public Aerien(JSONObject aerien)
    {
        this.fromJson(aerien);
    }
    public void fromJson(JSONObject aerien)
    {
        // A missing key throws at that point and is only logged. Fields read after it keep their
        // earlier values.
        Database database = Database.getInstance();
        try {
            this.id = aerien.getInt("id");
            this.Numero = aerien.getInt("numero");
            this.balType = aerien.getString("bal_type");
            this.Angle = aerien.getInt("angle");
            this.AngleSaved = aerien.getInt("angle_s");
            this.Modifier = Function.getDateTime();
            this.Modificateur = database.User;
            // Reset here so that when there is no nappes key the result is an empty array, not the
            // previous nappes.
            this.nappes = new Nappe[0];
            if(aerien.has("nappes")) this.setNappes(aerien.getJSONArray("nappes"));
            if(aerien.has("supports_object")) this.support = new SupportLight(aerien.getJSONObject("supports_object"));
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Aerien", e);
            e.printStackTrace();
        }
    }
    public void setNappes(JSONArray nappes)
    {
        try {
            // If one element fails to parse, the slots after it stay null.
            this.nappes = new Nappe[nappes.length()];
            for (int i = 0; i < nappes.length(); i++) {
                this.nappes[i] = new Nappe(nappes.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Aerien", e);
            e.printStackTrace();
        }
    }
    /**
     * childsId maps a type name to old-to-new ids and must contain a "Nappe" entry. Ids with no
     * mapping are kept. Each nappe then remaps its own children from the same map.
     */
    public void refreshChildId(ArrayMap<String, ArrayMap<Integer, Integer>> childsId)
    {
        ArrayMap<Integer, Integer> nappesId = childsId.get("Nappe");
        for (Nappe nappe : this.nappes) {
            if(nappesId.containsKey(nappe.id)) nappe.id = nappesId.get(nappe.id);
            nappe.refreshChildId(childsId);
        }
    }
    /**
     * The support and edit_time are not written.
     */
    public JSONObject toJson()
    {
        JSONObject aerien = new JSONObject();
        try {
            aerien.put("id", this.id);
            aerien.put("numero", this.Numero);
            aerien.put("bal_type", this.balType);
            aerien.put("angle", this.Angle);
            aerien.put("angle_s", this.AngleSaved);
            aerien.put("modifier", this.Modifier);
            aerien.put("modificateur", this.Modificateur.Id);
            JSONArray nappes = new JSONArray();
            for (Nappe nappe : this.getNappes()) {
                nappes.put(nappe.toJson());
            }
            aerien.put("nappes", nappes);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Aerien", e);
            e.printStackTrace();
        }
        return aerien;
    }


    /**
     * Initialise l'objet à partir d'une requête BDD
     */
    public Aerien(SQLiteResponse DBresult)
	{
		this.fromDatabase(DBresult);
	}
	/**
	 * Only the row's scalar columns are read. The support is not loaded, and the nappes start
	 * empty until getFullFromDb fills them.
	 */
	public void fromDatabase(SQLiteResponse DBresult)
    {
        Database database = Database.getInstance();
        this.id = DBresult.getInt("id");
        this.Numero = DBresult.getInt("numero");
        this.balType = DBresult.getString("bal_type");
        this.Angle = DBresult.getInt("angle");
        this.AngleSaved = DBresult.getInt("angle_s");
        this.Modifier = Function.getDateTime();
        this.Modificateur = database.User;
        this.nappes = new Nappe[0];
    }
    /**
     * Runs one extra query for the nappes of each row, linked back to this aerien.
     */
    private static Aerien getFullFromDb(SQLiteResponse DBresult)
    {
        Aerien aerien = new Aerien(DBresult);
        aerien.nappes = Nappe.getByAerienFromDb(aerien, true);
        return aerien;
    }

    public static Aerien getByIdFromDb(int id, boolean full)
	{
		SQLiteResponse DBresult = databaseHelper.getRows("id='" + id + "'", "id asc");
		if(!DBresult.moveToFirst())
		{
			DBresult.close();
			return null;
		}
        Aerien aerien;
		// full true also loads the nappes. false loads only the row.
		if(full) aerien = Aerien.getFullFromDb(DBresult);
		else aerien = new Aerien(DBresult);
		DBresult.close();
		return aerien;
	}
	/**
	 * Retourne un tableau de POJO de tous les aériens en BDD
	 * @return Aerien[]
	 */
	public static Aerien[] getAllFromDb(boolean full)
	{
		return getFromDb(null, full);
	}
	/**
	 * Retourne un tableau de POJO des aériens en BDD
	 * @return Aerien[]
	 */
	public static Aerien[] getFromDb(String where, boolean full)
	{
		// Rows are ordered by numero. The array is sized from the row count before iterating.
		SQLiteResponse DBresult = databaseHelper.getRows(where, "numero ASC");
		Aerien[] aeriens = new Aerien[DBresult.getCount()];
		int i = 0;
		while (DBresult.moveToNext())
		{
            if(full) aeriens[i] = Aerien.getFullFromDb(DBresult);
            else aeriens[i] = new Aerien(DBresult);
            i++;
		}
		DBresult.close();
		return aeriens;
	}
    public static Aerien getLastEditFromDb()
    {
        // Takes the single row with the highest edit_time and attaches its support. The nappes are
        // not loaded.
        SQLiteResponse DBresult = databaseHelper.getRows(null, "edit_time DESC", 1);
        if(!DBresult.moveToFirst())
        {
            DBresult.close();
            return null;
        }
        Aerien aerien = new Aerien(DBresult);
        aerien.support = SupportLight.getByIdFromDb(DBresult.getInt("supports"));
        DBresult.close();
        return aerien;
    }
	/**
	 * Same lookup as getByIdFromDb, but it attaches the support from the supports column instead
	 * of loading the nappes.
	 */
	public static Aerien getLiaisonByIdFromDb(int id) {
        SQLiteResponse DBresult = databaseHelper.getRows("id='" + id + "'", "id ASC");
        if(!DBresult.moveToFirst()) {
            DBresult.close();
            return null;
        }
        Aerien liaison = new Aerien(DBresult);
        liaison.support = SupportLight.getByIdFromDb(DBresult.getInt("supports"));

        DBresult.close();
        return liaison;
    }

	public void deleteFromDb()
    {
        // The nappes are removed first, through their aerien id, and then the aerien row.
        Nappe.deleteByAerienFromDb(this);
        databaseHelper.deleteRowById(this.id);
    }
    public static void deleteGroupFromDb(String where)
    {
        // Rows are loaded without nappes only to get their ids. deleteFromDb removes each one's
        // nappes.
        Aerien[] aerien = Aerien.getFromDb(where, false);
        for (Aerien aerie : aerien) aerie.deleteFromDb();
    }
    public static void deleteAllFromDb()
	{
		databaseHelper.truncateTable();
		Nappe.deleteAllFromDb();
	}
	public ArrayMap<String, int[]> saveToDb(SupportLight supportOfLiaison)
    {
        // Without a support of liaison, nothing is written and an empty map is returned.
        if(supportOfLiaison == null) return new ArrayMap<String, int[]>();
        // An id below 0 and above START_DECREMENTAL is replaced by the next decremental id.
        // Supports holding the old id are updated to match.
        if(this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL)
        {
            int oldId = this.id;
            this.id = databaseHelper.getNextDecrementalId();
            Support.changeAerienId(oldId, this.id);
        }
        ContentValues values = new ContentValues();
        values.put("id", this.id);
        values.put("numero", this.Numero);
        values.put("bal_type", balType);
        values.put("angle", this.Angle);
        values.put("angle_s", this.AngleSaved);
        values.put("supports", supportOfLiaison.id);
        // Seconds since the epoch. getLastEditFromDb orders on this value.
        values.put("edit_time", System.currentTimeMillis()/1000);
        databaseHelper.saveRow(values);

        // With a support attached, the nappes are neither saved nor pruned.
        if(this.support != null) {
            this.support.saveToDb(false);
            return new ArrayMap<String, int[]>();
        }
        // Keys join the two ints returned by Nappe.saveToDb, so {7, -3} becomes "7_-3". Null
        // results are skipped, and an identical key overwrites the earlier entry.
        ArrayMap<String, int[]> nappesId = new ArrayMap<String, int[]>();
        String where = "aeriens='" + this.id + "'";
        if(this.getNappes().length > 0) {
            StringBuilder ids = new StringBuilder();
            for (Nappe nappe : this.getNappes()) {
                int[] nappeId = nappe.saveToDb(this);
                if(nappeId != null) nappesId.put(nappeId[0] + "_" + nappeId[1], nappeId);
                ids.append(",").append(nappe.id);
            }
            where += " AND id NOT IN (" + ids.substring(1) + ")";
        }
        Nappe.deleteGroupFromDb(where);
        return nappesId;
    }

    public static void changeId(int old_id, int new_id)
    {
        // Equal ids return early. Otherwise the row id and the aerien reference in the nappes are
        // both rewritten.
        if(old_id == new_id) return;
        databaseHelper.changeFieldValue("id", old_id, new_id);
        Nappe.changeAerienId(old_id, new_id);
    }
    public static void changeSupportId(int old_id, int new_id)
    {
        // Rewrites the supports column on every row that holds the old value.
        databaseHelper.changeFieldValue("supports", old_id, new_id);
    }

    public static class DatabaseHelper extends SQLiteHelper
    {
        DatabaseHelper()
        {
            super("Aerien.db", "aeriens",
                    "id INT PRIMARY KEY, numero INT(2) NOT NULL, bal_type VARCHAR(30) NOT NULL, " +
                            "angle INT(3) NOT NULL, angle_s INT(3) NOT NULL, " +
                            "supports INT NOT NULL, edit_time INT NOT NULL",
					new String[] { "supports" });
        }
    }
}
