package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.encode.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

/**
 * User record, mirrored between server JSON and the "administrateurs" table in Administrateur.db.
 */
public class Administrateur {
	
	private static final DatabaseHelper databaseHelper = new DatabaseHelper();
	public Integer Id;
	public String Login;
	public String Password;
	public String Nom;
	public String Prenom;
	public String Initiale;
	
	public Administrateur()
	{

	}

	public void setUserLogin(String username, String password)
	{
		this.Login = username;
		try {
			// Only the MD5 of the password is kept, in memory and in the database.
			this.Password = MD5.Hash(password);
		} catch (Exception e) {
			ControllerActivity.createLogFileStatically("Database.Administrateur", e);
			e.printStackTrace();
		}
	}

	public String getHttpPassword()
	{
		try {
            // MD5 of login, "x", the stored MD5 of the password, "x" and Function.getDate(). The
            // result changes whenever that date value changes. Before any login it is null, and on
            // failure this logs and returns null.
            return Password == null ? null : MD5.Hash(Login + "x" + Password + "x" + Function.getDate());
        } catch (Exception e) {
            ControllerActivity.createLogFileStatically("Database.Administrateur", e);
            e.printStackTrace();
			return null;
        }
	}

	public void fromJson(JSONObject json)
	{
        // Password is never read here, so any stored value is kept. If a key is missing, the
        // fields read before it are already overwritten and the rest keep their old values.
        try {
            this.Id = json.getInt("id");
            this.Login = json.getString("login");
            this.Nom = json.getString("nom");
            this.Prenom = json.getString("prenom");
            this.Initiale = json.getString("initiale");
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Administrateur", e);
            e.printStackTrace();
        }
    }

	/**
	 * Initialise l'objet à partir d'une requête BDD
	 */
	public Administrateur(SQLiteResponse DBresult)
	{
		this.fromDatabase(DBresult);
	}
	public void fromDatabase(SQLiteResponse DBresult)
	{
		this.Id = DBresult.getInt("id");
		this.Login = DBresult.getString("login");
		this.Password = DBresult.getString("password");
		this.Nom = DBresult.getString("nom");
		this.Prenom = DBresult.getString("prenom");
		this.Initiale = DBresult.getString("initiale");
	}
	/**
	 * Retourne la POJO du premier user trouvé
	 * @return Administrateur
	 */
	public static Administrateur getFirstFromDb()
	{
		// Gives the lowest id, or null when the table is empty. The cursor is closed on both
		// paths.
		SQLiteResponse DBresult = databaseHelper.getRows(null, "id asc");
		if(!DBresult.moveToFirst())
		{
			DBresult.close();
			return null;
		}
		Administrateur administrateur = new Administrateur(DBresult);
		DBresult.close();
		return administrateur;
	}
	
	/**
	 * Retourne la POJO de l'user de l'identifiant id
	 * @return Administrateur
	 */
	public static Administrateur getByIdFromDb(int id)
	{
		// id is an int, so the concatenated filter holds only a number.
		SQLiteResponse DBresult = databaseHelper.getRows("id='" + id + "'", "id asc");
		if(!DBresult.moveToFirst())
		{
			DBresult.close();
			return null;
		}
		Administrateur administrateur = new Administrateur(DBresult);
		DBresult.close();
		return administrateur;
	}

	/**
	 * Retourne un tableau de POJO des user en BDD
	 * @return Administrateur[]
	 */
	public static Administrateur[] getAllFromDb()
	{
		return getFromDb(null);
	}
	/**
	 * Retourne un tableau de POJO des user en BDD
	 * @return Administrateur[]
	 */
	public static Administrateur[] getFromDb(String where)
	{
		SQLiteResponse DBresult = databaseHelper.getRows(where, "id ASC");
		// The array is sized from the row count and filled by moveToNext from before the first
		// row. An empty result gives an empty array.
		Administrateur[] administrateurTab = new Administrateur[DBresult.getCount()];
		int i = 0;
		while (DBresult.moveToNext())
		{
			administrateurTab[i] = new Administrateur(DBresult);
			i++;
		}
		DBresult.close();
		return administrateurTab;
	}


	public static void deleteAllFromDb()
	{
		databaseHelper.truncateTable();
	}
	
	/**
	 * Sauvegarde en BDD l'user POJO
	 */
	public void saveToDb()
	{
		ContentValues values = new ContentValues();
		values.put("id", this.Id);
		values.put("login", this.Login);
		values.put("password", this.Password);
		values.put("nom", this.Nom);
		values.put("prenom", this.Prenom);
		values.put("initiale", this.Initiale);
		databaseHelper.saveRow(values);
	}

	public static class DatabaseHelper extends SQLiteHelper
	{
		DatabaseHelper()
		{
			super("Administrateur.db", "administrateurs", "id INT PRIMARY KEY, login VARCHAR(100) NOT NULL, password VARCHAR(255) NOT NULL, nom VARCHAR(100) NOT NULL, prenom VARCHAR(100) NOT NULL, initiale VARCHAR(5) NOT NULL", new String[0]);
		}
	}
}
