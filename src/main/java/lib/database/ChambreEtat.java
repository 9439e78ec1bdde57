/*
 * Stores a single name per row in the chambre_etats table and rebuilds ChambreEtat objects from
 * it, with the row id supplied by the caller when saving and not kept on the object.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class ChambreEtat
{

	public String nom;

	public ChambreEtat(String nom)
	{
		this.nom = nom;
	}

	@Override
	public String toString()
	{
		return this.nom;
	}

	public ChambreEtat(SQLiteResponse resp)
	{
		this.fromDatabase(resp);
	}

	public void fromDatabase(SQLiteResponse resp)
	{
		// Only nom is read, so an object loaded from a row no longer knows which id it came from.
		this.nom = resp.getString("nom");
	}

	public static ChambreEtat getByIdFromDb(int id)
	{
		// With no row for the id, the response is closed and null is returned.
		SQLiteResponse resp = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if (!resp.moveToFirst())
		{
			resp.close();
			return null;
		}
		ChambreEtat chambreEtat = new ChambreEtat(resp);
		resp.close();
		return chambreEtat;
	}

	public static ChambreEtat[] getAllFromDb()
	{
		return getFromDb(null);
	}

	public static ChambreEtat[] getFromDb(String where)
	{
		// The results come back in ascending id order, unlike the name-sorted lookups of the other
		// name tables.
		SQLiteResponse resp = databaseHelper.getRows(where, "id ASC");
		ChambreEtat[] chambreEtats = new ChambreEtat[resp.getCount()];

		int i = 0;
		while (resp.moveToNext())
		{
			chambreEtats[i] = new ChambreEtat(resp);
			i++;
		}
		resp.close();

		return chambreEtats;
	}

	public static void deleteAllFromDb()
	{
		databaseHelper.truncateTable();
	}

	/**
	 * The id comes from the caller because the object has no id field; saving twice with different
	 * ids gives two rows.
	 */
	public void saveToDb(int id)
	{
		ContentValues values = new ContentValues();
		values.put("id", id);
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
			super("ChambreEtat.db", "chambre_etats", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[0]);
		}
	}

}
