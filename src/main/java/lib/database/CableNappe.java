/*
 * Holds one cable row with its ProjetTypeCable, Operateur, hauteurMesuree and temperatureMesuree,
 * and converts it between JSON, the cables_nappes SQLite table and plain objects. Both fromJson
 * and fromDatabase turn stored integer ids back into objects through the Database singleton, while
 * toJson and saveToDb write out the ids of those objects. Every static query and write goes
 * through the one DatabaseHelper created with the class. The nappes_details column is written by
 * saveToDb from the NappeDetail passed in and rewritten by changeNappeDetailId, but it is never
 * read back into the object.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CableNappe
{

	public int              id;
	public ProjetTypeCable  typeCable;
	public Operateur        operateur;
	public double           hauteurMesuree;
	public double           temperatureMesuree;

	public CableNappe(int id, ProjetTypeCable typeCable, Operateur operateur, double hauteurMesuree, double temperatureMesuree)
	{
		this.id = id;
		this.typeCable = typeCable;
		this.operateur = operateur;
		this.hauteurMesuree = hauteurMesuree;
		this.temperatureMesuree = temperatureMesuree;
	}

	public Operateur getOperateur()
	{
		return this.operateur;
	}

	public ProjetTypeCable getTypeCable()
	{
		return this.typeCable;
	}

	/**
	 * Builds the object only through fromJson, so a key missing from the JSON leaves the later
	 * fields at their defaults (0, null, 0.0) rather than failing construction.
	 */
	public CableNappe(JSONObject jsonObject)
	{
		this.fromJson(jsonObject);
	}

	public void fromJson(JSONObject jsonObject)
	{
		try
		{
			Database db = Database.getInstance();

			// Keys are read in this order and the first JSONException skips the rest, so a missing
			// operateurs key leaves operateur null and both measurements at 0.0 on a new object.
			this.id = jsonObject.getInt("id");
			this.typeCable = db.getProjetTypeCableById(jsonObject.getInt("projets_type_cable"));
			this.operateur = db.getOperateurById(jsonObject.getInt("operateurs"));
			try
			{
				// The measurements are read as strings and parsed; an unparsable value is skipped
				// silently, so the field keeps its previous value, which is 0.0 on a new object.
				this.hauteurMesuree = Double.parseDouble(jsonObject.getString("hauteur_mesuree"));
			}
			catch (NumberFormatException e) {}
			try
			{
				this.temperatureMesuree = Double.parseDouble(jsonObject.getString("temperature_mesuree"));
			}
			catch (NumberFormatException e) {}
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFileStatically("Database.CableNappe", e);
			e.printStackTrace();
		}
	}

	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			jsonObject.put("id", this.id);
			// Only JSONException is caught here, so a null typeCable or operateur throws
			// NullPointerException out of toJson instead of returning a partial object.
			jsonObject.put("projets_type_cable", this.getTypeCable().id);
			jsonObject.put("operateurs", this.getOperateur().id);
			jsonObject.put("hauteur_mesuree", this.hauteurMesuree);
			jsonObject.put("temperature_mesuree", this.temperatureMesuree);
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFileStatically("Database.CableNappe", e);
			e.printStackTrace();
		}

		return jsonObject;
	}

	public CableNappe(SQLiteResponse resp)
	{
		this.fromDatabase(resp);
	}

	public void fromDatabase(SQLiteResponse rs)
	{
		Database db = Database.getInstance();

		this.id = rs.getInt("id");
		this.typeCable = db.getProjetTypeCableById(rs.getInt("projets_type_cable"));
		this.operateur = db.getOperateurById(rs.getInt("operateurs"));
		this.hauteurMesuree = rs.getDouble("hauteur_mesuree");
		this.temperatureMesuree = rs.getDouble("temperature_mesuree");
	}

	public static CableNappe getByIdFromDb(int id)
	{
		// The filter is built as text, so id 42 gives id='42'; when no row matches, the response
		// is still closed and null is returned.
		SQLiteResponse resp = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if (!resp.moveToFirst())
		{
			resp.close();
			return null;
		}
		CableNappe cableNappe = new CableNappe(resp);
		resp.close();
		return cableNappe;
	}

	public static CableNappe[] getAllFromDb()
	{
		return getFromDb(null);
	}

	public static CableNappe[] getFromDb(String where)
	{
		SQLiteResponse resp = databaseHelper.getRows(where, "id ASC");
		// The array is sized from the row count before reading, then filled one slot per
		// moveToNext step, in ascending id order.
		CableNappe[] cableNappes = new CableNappe[resp.getCount()];

		int i = 0;
		while (resp.moveToNext())
		{
			cableNappes[i] = new CableNappe(resp);
			i++;
		}
		resp.close();

		return cableNappes;
	}

	public static void deleteAllFromDb()
	{
		databaseHelper.truncateTable();
	}

	public static void deleteGroupFromDb(String where)
	{
		databaseHelper.deleteRows(where);
	}

	public void saveToDb(NappeDetail nappeDetail)
	{
		if (nappeDetail == null) return;
		// Only ids strictly between SQLiteHelper.START_DECREMENTAL and 0 are replaced with the
		// helper's next decremental id; zero, positive ids and ids at or below that bound are
		// stored as they are.
		if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL) this.id = databaseHelper.getNextDecrementalId();

		ContentValues values = new ContentValues();
		values.put("id", this.id);
		values.put("nappes_details", nappeDetail.id);
		values.put("projets_type_cable", this.getTypeCable().id);
		values.put("operateurs", this.getOperateur().id);
		values.put("hauteur_mesuree", this.hauteurMesuree);
		values.put("temperature_mesuree", this.temperatureMesuree);

		databaseHelper.saveRow(values);
	}

	public static void changeId(int origId, int destId)
	{
		// When both ids are equal the call is skipped, so no update is sent to the table.
		if (origId != destId) databaseHelper.changeFieldValue("id", origId, destId);
	}

	public static void changeNappeDetailId(int origNappeDetailId, int destNappeDetailId)
	{
		databaseHelper.changeFieldValue("nappes_details", origNappeDetailId, destNappeDetailId);
	}

	/**
	 * Created once when the class loads and shared by every static and instance method of the
	 * class.
	 */
	private final static DatabaseHelper databaseHelper = new DatabaseHelper();

	public static class DatabaseHelper extends SQLiteHelper
	{

		DatabaseHelper()
		{
			// The column names here must match the keys used by saveToDb and fromDatabase; the
			// array passes nappes_details, projets_type_cable and operateurs to SQLiteHelper.
			super("CableNappe.db", "cables_nappes", "id INT PRIMARY KEY, nappes_details INT NOT NULL, projets_type_cable INT NOT NULL, operateurs INT NOT NULL, hauteur_mesuree FLOAT NOT NULL, temperature_mesuree FLOAT NOT NULL",
					new String[]
					{ "nappes_details", "projets_type_cable", "operateurs" });
		}
	}

}
