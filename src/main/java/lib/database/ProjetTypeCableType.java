/*
 * Stores named project cable type entries in the projet_type_cable_types table, where each row is
 * just an id and a name. The object holds only the name: the id is given to saveToDb and used as
 * the lookup key in getByIdFromDb, and reading a row fills nothing but the name.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class ProjetTypeCableType {
	private static DatabaseHelper databaseHelper = new DatabaseHelper();
	
	public String nom;
	
	public ProjetTypeCableType(String nom) {
		this.nom = nom;
	}
	
	/**
	 * The name alone is the string form of an entry.
	 */
	public String toString() {
		return this.nom;
	}
	
	public ProjetTypeCableType(SQLiteResponse dbResponse) {
		fromDatabase(dbResponse);
	}
	
	public void fromDatabase(SQLiteResponse dbResponse) {
		this.nom = dbResponse.getString("nom");
	}
	
	public static ProjetTypeCableType getByIdFromDb(int id) {
		SQLiteResponse dbResponse = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if(!dbResponse.moveToFirst()) {
			dbResponse.close();
			return null;
		}
		ProjetTypeCableType projetTypeCableType  = new ProjetTypeCableType(dbResponse);
		dbResponse.close();
		return projetTypeCableType;
	}
	
	public static ProjetTypeCableType[] getAllFromDb() {
		return getFromDb(null);
	}
	
	/**
	 * Returns rows in id order, one array slot per row, and an empty array when nothing matches.
	 */
	public static ProjetTypeCableType[] getFromDb(String where) {
		SQLiteResponse dbResponse = databaseHelper.getRows(where, "id ASC");
		
		ProjetTypeCableType[] projetTypeCableType = new ProjetTypeCableType[dbResponse.getCount()];
		
		int i = 0;
		while(dbResponse.moveToNext()) {
			projetTypeCableType[i] = new ProjetTypeCableType(dbResponse);
			i++;
		}
		dbResponse.close();
		
		return projetTypeCableType;
	}
	
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	
	/**
	 * The caller chooses the row id, since the object does not hold one.
	 */
	public void saveToDb(int id) {
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("id", id);
		dbValues.put("nom", this.nom);
		databaseHelper.saveRow(dbValues);
	}
	
	public static class DatabaseHelper extends SQLiteHelper {

		DatabaseHelper() {
			super("ProjetTypeCableType.db", "projet_type_cable_types", "id INT PRIMARY KEY, nom VARCHAR(150) NOT NULL", new String[] {});
        }
		
	}
}
