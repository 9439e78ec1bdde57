/*
 * Holds an id and name pair, loads it from JSON or from the chambre_profondeurs table, and saves
 * it back with its own id. toString returns the name, and list queries sort by that name.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ChambreProfondeur
{

	public int     id;
	public String  nom;

	public ChambreProfondeur(int id, String nom)
	{
		this.id = id;
		this.nom = nom;
	}

	@Override
	public String toString()
	{
		return this.nom;
	}

	public ChambreProfondeur(JSONObject jsonObject)
	{
		this.fromJson(jsonObject);
	}

	public void fromJson(JSONObject jsonObject)
	{
		try
		{
			// If "id" is missing, the JSONException skips the name as well, leaving nom null on a
			// new object.
			this.id = jsonObject.getInt("id");
			this.nom = jsonObject.getString("nom");
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFileStatically("Database.ChambreProfondeur", e);
			e.printStackTrace();
		}
	}

	public ChambreProfondeur(SQLiteResponse resp)
	{
		this.fromDatabase(resp);
	}

	public void fromDatabase(SQLiteResponse resp)
	{
		this.id = resp.getInt("id");
		this.nom = resp.getString("nom");
	}

	public static ChambreProfondeur[] getAllFromDb()
	{
		return getFromDb(null);
	}

	public static ChambreProfondeur[] getFromDb(String where)
	{
		// Sorted by nom rather than id, so the array order follows the names alphabetically.
		SQLiteResponse resp = databaseHelper.getRows(where, "nom ASC");
		// The array length comes from the row count, and each moveToNext step fills the next slot.
		ChambreProfondeur[] chambreProfondeurs = new ChambreProfondeur[resp.getCount()];

		int i = 0;
		while (resp.moveToNext())
		{
			chambreProfondeurs[i] = new ChambreProfondeur(resp);
			i++;
		}
		resp.close();

		return chambreProfondeurs;
	}

	public static ChambreProfondeur getByIdFromDb(int id)
	{
		// The id is turned into a text filter such as id='3'; when nothing matches, the response
		// is closed and null is returned.
		SQLiteResponse resp = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if (!resp.moveToFirst())
		{
			resp.close();
			return null;
		}
		ChambreProfondeur chambreProfondeur = new ChambreProfondeur(resp);
		resp.close();
		return chambreProfondeur;
	}

	public static void deleteAllFromDb()
	{
		databaseHelper.truncateTable();
	}

	public void saveToDb()
	{
		ContentValues values = new ContentValues();
		// Writes the object's own id, so loading and then saving the same object targets the same
		// row.
		values.put("id", this.id);
		values.put("nom", this.nom);

		databaseHelper.saveRow(values);
	}

	/**
	 * Database helper
	 */
	private static DatabaseHelper databaseHelper = new DatabaseHelper();

	public static class DatabaseHelper extends SQLiteHelper
	{

		DatabaseHelper()
		{
			super("ChambreProfondeur.db", "chambre_profondeurs", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
		}
	}

}
