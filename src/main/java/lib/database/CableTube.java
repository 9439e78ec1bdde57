/*
 * Holds one cable row with its diametre, TypeCable, a0 value and Operateur, and converts it
 * between JSON, the cables_tubes SQLite table and plain objects. Loading from JSON or from a row
 * resolves the stored operator and cable type ids through the Database singleton, and saving
 * writes those ids back. All table access goes through one static DatabaseHelper. Each saved row
 * is linked to the Tube passed to saveToDb, and changeTubeId rewrites that link, but the tube id
 * is not kept on the object.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CableTube
{

	public int        id;
	public int        diametre;
	public TypeCable  typeCable;
	public int        a0;
	public Operateur  operateur;

	public CableTube(int id, int diametre, TypeCable typeCable, int a0, Operateur operateur)
	{
		this.id = id;
		this.diametre = diametre;
		this.typeCable = typeCable;
		this.a0 = a0;
		this.operateur = operateur;
	}

	public TypeCable getTypeCable()
	{
		return this.typeCable;
	}

	public Operateur getOperateur()
	{
		return this.operateur;
	}

	public CableTube(JSONObject jsonObject)
	{
		this.fromJson(jsonObject);
	}

	public void fromJson(JSONObject jsonObject)
	{
		try
		{
			Database db = Database.getInstance();

			this.id = jsonObject.getInt("id");
			// The JSON and column names differ from the field names: diametres fills diametre and
			// ao fills a0.
			this.diametre = jsonObject.getInt("diametres");
			this.a0 = jsonObject.getInt("ao");
			// These keys are read in order and a JSONException stops at the first missing one, so
			// without "ao" both operateur and typeCable stay null.
			this.operateur = db.getOperateurById(jsonObject.getInt("operateurs"));
			this.typeCable = db.getTypeCableById(jsonObject.getInt("type_cable"));
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFileStatically("Database.CableTube", e);
			e.printStackTrace();
		}
	}

	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("id", this.id);
			jsonObject.put("diametres", this.diametre);
			// A null typeCable or operateur throws NullPointerException here, which the
			// JSONException handler does not catch.
			jsonObject.put("type_cable", this.getTypeCable().id);
			jsonObject.put("ao", this.a0);
			jsonObject.put("operateurs", this.getOperateur().id);
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFileStatically("Database.CableTube", e);
			e.printStackTrace();
		}

		return jsonObject;
	}

	public CableTube(SQLiteResponse resp)
	{
		this.fromDatabase(resp);
	}

	public void fromDatabase(SQLiteResponse resp)
	{
		Database db = Database.getInstance();

		this.id = resp.getInt("id");
		this.diametre = resp.getInt("diametres");
		this.a0 = resp.getInt("ao");
		this.operateur = db.getOperateurById(resp.getInt("operateurs"));
		this.typeCable = db.getTypeCableById(resp.getInt("type_cable"));
	}

	public static CableTube getByIdFromDb(int id)
	{
		// Builds a text filter such as id='7'; with no match the response is closed and null is
		// returned.
		SQLiteResponse resp = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if (!resp.moveToFirst())
		{
			resp.close();
			return null;
		}
		CableTube cableTube = new CableTube(resp);
		resp.close();
		return cableTube;
	}

	public static CableTube[] getAllFromDb()
	{
		return getFromDb(null);
	}

	public static CableTube[] getFromDb(String where)
	{
		SQLiteResponse resp = databaseHelper.getRows(where, "id ASC");
		// Sized from the row count first, then filled one entry per moveToNext step in ascending
		// id order.
		CableTube[] cableTubes = new CableTube[resp.getCount()];

		int i = 0;
		while (resp.moveToNext())
		{
			cableTubes[i] = new CableTube(resp);
			i++;
		}
		resp.close();

		return cableTubes;
	}

	public static void deleteAllFromDb()
	{
		databaseHelper.truncateTable();
	}

	public static void deleteGroupFromDb(String where)
	{
		databaseHelper.deleteRows(where);
	}

	public void saveToDb(Tube tube)
	{
		if (tube == null) return;
		// Ids strictly between SQLiteHelper.START_DECREMENTAL and 0 get a fresh decremental id;
		// any other id is written as it is.
		if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL) this.id = databaseHelper.getNextDecrementalId();

		ContentValues values = new ContentValues();
		values.put("id", this.id);
		// The tube id is stored only in the table, so it is lost when the row is read back through
		// fromDatabase.
		values.put("tubes", tube.id);
		values.put("diametres", this.diametre);
		values.put("type_cable", this.getTypeCable().id);
		values.put("ao", this.a0);
		values.put("operateurs", this.getOperateur().id);

		databaseHelper.saveRow(values);
	}

	public static void changeId(int origId, int destId)
	{
		// Equal ids skip the update entirely.
		if (origId != destId) databaseHelper.changeFieldValue("id", origId, destId);
	}

	public static void changeTubeId(int origTubeId, int destTubeId)
	{
		databaseHelper.changeFieldValue("tubes", origTubeId, destTubeId);
	}

	/**
	 * Database helper
	 */
	private final static DatabaseHelper databaseHelper = new DatabaseHelper();

	public static class DatabaseHelper extends SQLiteHelper
	{

		DatabaseHelper()
		{
			// The schema declares diametres as INT(3) and ao as INT(1), and the array names tubes,
			// type_cable and operateurs for SQLiteHelper.
			super("CableTube.db", "cables_tubes", "id INT PRIMARY KEY, tubes INT NOT NULL, diametres INT(3) NOT NULL, type_cable INT NOT NULL, ao INT(1) NOT NULL, operateurs INT NOT NULL", new String[]
			{ "tubes", "type_cable", "operateurs" });
		}
	}

}
