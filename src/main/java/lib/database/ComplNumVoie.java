/*
 * Holds an id and name pair for compl_num_voie, loads it from JSON or a table row, and saves it
 * back under its own id. The name serves as its toString text and as the sort key for list
 * queries.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplNumVoie
{

	public int     id;
	public String  nom;

	public ComplNumVoie(int id, String nom)
	{
		this.id = id;
		this.nom = nom;
	}

	@Override
	public String toString()
	{
		return this.nom;
	}

	public ComplNumVoie(JSONObject jsonObject)
	{
		this.fromJson(jsonObject);
	}

	public void fromJson(JSONObject jsonObject)
	{
		try
		{
			// A missing "id" key throws before nom is read, so nom stays null on an object built
			// from that JSON.
			this.id = jsonObject.getInt("id");
			this.nom = jsonObject.getString("nom");
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFileStatically("Database.ComplNumVoie", e);
			e.printStackTrace();
		}
	}

	public ComplNumVoie(SQLiteResponse resp)
	{
		this.fromDatabase(resp);
	}

	public void fromDatabase(SQLiteResponse resp)
	{
		this.id = resp.getInt("id");
		this.nom = resp.getString("nom");
	}

	public static ComplNumVoie getByIdFromDb(int id)
	{
		// Builds a text filter such as id='5'; with no match, the response is closed and null is
		// returned.
		SQLiteResponse resp = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if (!resp.moveToFirst())
		{
			resp.close();
			return null;
		}
		ComplNumVoie complNumVoie = new ComplNumVoie(resp);
		resp.close();
		return complNumVoie;
	}

	public static ComplNumVoie[] getAllFromDb()
	{
		return getFromDb(null);
	}

	public static ComplNumVoie[] getFromDb(String where)
	{
		// Rows are ordered by nom, and the array is sized from the row count before being filled
		// one row at a time.
		SQLiteResponse resp = databaseHelper.getRows(where, "nom ASC");
		ComplNumVoie[] complNumVoies = new ComplNumVoie[resp.getCount()];

		int i = 0;
		while (resp.moveToNext())
		{
			complNumVoies[i] = new ComplNumVoie(resp);
			i++;
		}
		resp.close();

		return complNumVoies;
	}

	public static void deleteAllFromDb()
	{
		databaseHelper.truncateTable();
	}

	public void saveToDb()
	{
		ContentValues values = new ContentValues();
		// The row is keyed by the object's own id, so an object loaded by getByIdFromDb is saved
		// back under that same id.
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
			// The schema has only id and a name of up to 150 characters, and the empty array gives
			// SQLiteHelper no extra columns.
			super("ComplNumVoie.db", "compl_num_voie", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
		}
	}

}
