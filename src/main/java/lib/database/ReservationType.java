/*
 * Stores the list of reservation types, each an id and a name, in the reservations_type table of
 * its own database, filled from JSON or from table rows. Reservation writes type ids 1, 2 and 3
 * for alveole, tube and nappe reservations and resolves them through the Database singleton.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationType {
	private static DatabaseHelper databaseHelper = new DatabaseHelper();
	
	public int id;
	public String nom;
	
	public ReservationType(int id, String nom) {
		this.id = id;
		this.nom = nom;
	}
	
	/**
	 * The name alone is the string form of a type.
	 */
	public String toString() {
		return this.nom;
	}
	
	public ReservationType(JSONObject jObject) {
		fromJson(jObject);
	}
	
	/**
	 * A missing or mistyped key ends the reads at that key; the error is logged and the object
	 * keeps what was set before it.
	 */
	public void fromJson(JSONObject jObject) {
		try {
			this.id = jObject.getInt("id");
			this.nom = jObject.getString("nom");
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.ReservationType", e);
			e.printStackTrace();
		}
	}
	
	public ReservationType(SQLiteResponse dbResponse) {
		fromDatabase(dbResponse);
	}
	
	public void fromDatabase(SQLiteResponse dbResponse) {
		this.id = dbResponse.getInt("id");
		this.nom = dbResponse.getString("nom");
	}
	
	/**
	 * Returns null when no row has this id, and the cursor is closed on both paths.
	 */
	public static ReservationType getByIdFromDb(int id) {
		SQLiteResponse dbResponse = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if(!dbResponse.moveToFirst()) {
			dbResponse.close();
			return null;
		}
		ReservationType reservationType = new ReservationType(dbResponse);
		dbResponse.close();
		return reservationType;
	}
	
	public static ReservationType[] getAllFromDb() {
		return getFromDb(null);
	}
	
	/**
	 * Sorted by name rather than id; a filter that matches nothing gives an empty array.
	 */
	public static ReservationType[] getFromDb(String where) {
		SQLiteResponse dbResponse = databaseHelper.getRows(where, "nom ASC");
		
		ReservationType[] reservationTypes = new ReservationType[dbResponse.getCount()];
		
		int i = 0;
		while(dbResponse.moveToNext()) {
			reservationTypes[i] = new ReservationType(dbResponse);
			i++;
		}
		dbResponse.close();
		
		return reservationTypes;
	}
	
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	
	/**
	 * Only id and nom are stored, and the caller must set both, since nom is NOT NULL in the
	 * schema.
	 */
	public void saveToDb() {
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("id", this.id);
		dbValues.put("nom", this.nom);
		databaseHelper.saveRow(dbValues);
	}
	
	public static class DatabaseHelper extends SQLiteHelper {

		DatabaseHelper() {
			super("ReservationType.db", "reservations_type", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[] {});
        }
		
	}
}
