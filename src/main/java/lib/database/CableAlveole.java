/*
 * Maps one cable of an alveole detail to a row of cables_alveoles and to a JSON object, resolving
 * the operator and the cable type through the Database singleton on every load. The JSON key "ao"
 * and the column ao both feed the field a0. A row is tied to its parent only through the
 * alveoles_details column, which saveToDb takes from the parent passed in. AlveoleDetail.saveToDb
 * settles its own id before it saves its cables.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CableAlveole {
	public int id = 0;
	public int diametre;
	public TypeCable typeCable;
	public int a0;
	public Operateur operateur;
	
	public CableAlveole(int id, int diametre, TypeCable typeCable, int a0, Operateur operateur) {
		this.id = id;
		this.diametre = diametre;
		this.typeCable = typeCable;
		this.a0 = a0;
		this.operateur = operateur;
	}
	
	public TypeCable getTypeCable() { return this.typeCable; }
	public Operateur getOperateur() { return this.operateur; }
	/* *********************************************
	 *      Parsers
	 * ******************************************* */
	public CableAlveole(JSONObject object) {
		this.fromJson(object);
	}

	/**
	 * A failing key stops the parse there; fields after it keep their previous values, which for a
	 * fresh object are 0 and null.
	 */
	public void fromJson(JSONObject object) {
		try {
			Database db = Database.getInstance();

			this.id = object.getInt("id");
			this.diametre = object.getInt("diametres");
			this.a0 = object.getInt("ao");
			this.operateur = db.getOperateurById(object.getInt("operateurs"));
			this.typeCable = db.getTypeCableById(object.getInt("type_cable"));
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.CableAlveole", e);
			e.printStackTrace();
		}
	}
	
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", this.id);
			object.put("diametres", this.diametre);
			// getTypeCable and getOperateur must return non-null here, since their id is read
			// directly.
			object.put("type_cable", this.getTypeCable().id);
			object.put("ao", this.a0);
			object.put("operateurs", this.getOperateur().id);
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.CableAlveole", e);
			e.printStackTrace();
		}
		
		return object;
	}

/* *********************************************
 *      Database
 * ******************************************* */
	public CableAlveole(SQLiteResponse response) {
		this.fromDatabase(response);
	}

	public void fromDatabase(SQLiteResponse response) {
		Database db = Database.getInstance();

		this.id = response.getInt("id");
		this.diametre = response.getInt("diametres");
		this.a0 = response.getInt("ao");
		this.operateur = db.getOperateurById(response.getInt("operateurs"));
		this.typeCable = db.getTypeCableById(response.getInt("type_cable"));
	}

	/**
	 * Returns null when no row matches; the cursor is closed on both paths.
	 */
	public static CableAlveole getByIdFromDb(int id) {
		SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if (!response.moveToFirst()) {
			response.close();
			return null;
		}

		CableAlveole aTmp = new CableAlveole(response);
		response.close();
		return aTmp;
	}

	public static CableAlveole[] getAllFromDb() {
		return getFromDb(null);
	}

	/**
	 * A null where selects every row, ordered by id; the array is sized from getCount before the
	 * cursor is walked.
	 */
	public static CableAlveole[] getFromDb(String where) {

		// Set response
		SQLiteResponse response = databaseHelper.getRows(where, "id ASC");

		// Prepare return value
		CableAlveole[] list = new CableAlveole[response.getCount()];

		// Fill all value
		int cpt = 0;
		while (response.moveToNext()) {
			list[cpt] = new CableAlveole(response);
			cpt++;
		}

		// Close connection
		response.close();

		// Return value
		return list;
	}

	public static void deleteGroupFromDb(String where) {
		databaseHelper.deleteRows(where);
	}

	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}

	/**
	 * Does nothing without a parent. Ids strictly between START_DECREMENTAL and 0 are first
	 * replaced by the next decremental id, which the caller reads back from id after the call.
	 */
	public void saveToDb(AlveoleDetail alveoleDetail) {
		if (alveoleDetail == null) {
			return;
		}

		if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL) {
			this.id = databaseHelper.getNextDecrementalId();
		}

		ContentValues values = new ContentValues();
		values.put("id", this.id);
		values.put("alveoles_details", alveoleDetail.id);
		values.put("diametres", this.diametre);
		values.put("type_cable", this.getTypeCable().id);
		values.put("ao", this.a0);
		values.put("operateurs", this.getOperateur().id);
		databaseHelper.saveRow(values);
	}


	public static class DatabaseHelper extends SQLiteHelper {
		DatabaseHelper() {
			super("CableAlveole.db", "cables_alveoles",
					"id INT PRIMARY KEY, " +
							"alveoles_details INT NOT NULL, " +
							"diametres INT(3) NOT NULL, " +
							"type_cable INT NOT NULL, " +
							"ao INT(1) NOT NULL, " +
							"operateurs INT NOT NULL",
					new String[] { "alveoles_details", "type_cable", "operateurs" });
		}
	}
	private final static DatabaseHelper databaseHelper = new DatabaseHelper();

	public static void changeId(int oldId, int newId) {
		if (oldId == newId) {
			return;
		}

		databaseHelper.changeFieldValue("id", oldId, newId);
	}

	/**
	 * Same call as changeId, but on the alveoles_details column and without the check for equal
	 * ids.
	 */
	public static void changeAlveoleDetailId(int oldId, int newId) {
		databaseHelper.changeFieldValue("alveoles_details", oldId, newId);
	}
}
