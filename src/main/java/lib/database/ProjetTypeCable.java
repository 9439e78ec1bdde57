/*
 * Holds one project cable type record and moves it between three forms: a JSON object, a row of
 * the projet_types_cable table in its own SQLite database, and the public fields of the object.
 * Reading from JSON or from a row turns the type_cable id into a TypeCable through the Database
 * singleton. Writing back stores only that TypeCable's id. So the TypeCable must be loadable
 * before a record is read and non-null before it is written. The static helper is shared by every
 * instance and by the static query methods, and the display position uses the JSON key order but
 * the column display_order.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjetTypeCable {
	/**
	 * Created once when the class loads and shared by the static queries and every saveToDb call.
	 */
	private static final DatabaseHelper databaseHelper = new DatabaseHelper();
	
	public int id;
	public String Type;
	public int Isolation;
	public String Nom;
	public TypeCable typeCable;
	public double Diametre;
	public double MasseLineique;
	public int Parametre;
	public double Tension;
	public int NbCables;
	public int Branchement;
	public String Description;
	public int UtilisableProjet;
    public int Invisible;
    public int order;

    /**
     * Fills every field directly with no database or JSON lookup; the caller passes the TypeCable
     * object itself rather than its id.
     */
    public ProjetTypeCable(int id, String type, int isolation, String nom, TypeCable typeCable, double diametre, double masseLineique, int parametre, double tension, int nbCables, int branchement, String description, int utilisableProjet, int invisible,int order) {
        this.id = id;
        Type = type;
        Isolation = isolation;
        Nom = nom;
        this.typeCable = typeCable;
        Diametre = diametre;
        MasseLineique = masseLineique;
        Parametre = parametre;
        Tension = tension;
        NbCables = nbCables;
        Branchement = branchement;
        Description = description;
        UtilisableProjet = utilisableProjet;
        Invisible = invisible;
        this.order=order;
    }
    
    public TypeCable getTypeCable() { return typeCable; }

    /**
     * Delegates to the static mapping below with this record's Isolation value.
     */
    public String getIsolationString() {
        return getIsolationString(this.Isolation);
	}
	
	public ProjetTypeCable(JSONObject jObject) {
		fromJson(jObject);
	}
	
	/**
	 * The three decimal fields are read as text and then parsed. A valid "12.5" gives 12.5, while
	 * text that does not parse, such as "n/a", leaves the field as it was (0.0 on a freshly built
	 * object). Any other missing or mistyped key throws JSONException, which ends the reads at
	 * that key; the error is logged and the object keeps the fields set so far.
	 */
	public void fromJson(JSONObject jObject) {
		try {
			Database db = Database.getInstance();
			
			this.id = jObject.getInt("id");
			this.Type = jObject.getString("type");
			this.Isolation = jObject.getInt("isolation");
			this.Nom = jObject.getString("nom");
			// Only the id is in the JSON, so the Database singleton must already hold the matching
			// type cable.
			this.typeCable = db.getTypeCableById(jObject.getInt("type_cable"));
			try { this.Diametre = Double.parseDouble(jObject.getString("diametre")); } catch(NumberFormatException ignored) {}
			try { this.MasseLineique = Double.parseDouble(jObject.getString("masse_lineique")); } catch(NumberFormatException ignored) {}
			this.Parametre = jObject.getInt("parametre");
			try { this.Tension = Double.parseDouble(jObject.getString("tension")); } catch(NumberFormatException ignored) {}
			this.NbCables = jObject.getInt("nb_cables");
			this.Branchement = jObject.getInt("branchement");
			this.Description = jObject.getString("description");
			this.UtilisableProjet = jObject.getInt("utilise_projet");
            this.Invisible = jObject.getInt("invisible");
            this.order=jObject.getInt("order");
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.ProjetTypeCable", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the same keys fromJson reads, with type_cable as the linked TypeCable's id. A null
	 * typeCable throws NullPointerException, which the JSONException handler does not catch.
	 */
	public JSONObject toJson() {
		JSONObject jObject = new JSONObject();
		
		try {
			jObject.put("id", this.id);
			jObject.put("type", this.Type);
			jObject.put("isolation", this.Isolation);
			jObject.put("nom", this.Nom);
			jObject.put("type_cable", this.getTypeCable().id);
			jObject.put("diametre", this.Diametre);
			jObject.put("masse_lineique", this.MasseLineique);
			jObject.put("parametre", this.Parametre);
			jObject.put("tension", this.Tension);
			jObject.put("nb_cables", this.NbCables);
			jObject.put("branchement", this.Branchement);
			jObject.put("description", this.Description);
			jObject.put("utilise_projet", this.UtilisableProjet);
            jObject.put("invisible", this.Invisible);
            jObject.put("order", this.order);
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.ProjetTypeCable", e);
			e.printStackTrace();
		}
		
		return jObject;
	}
	
	public ProjetTypeCable(SQLiteResponse dbResponse) {
		fromDatabase(dbResponse);
	}
	
	/**
	 * Reads the columns written by saveToDb; the display position comes from display_order, not
	 * from the order key used in JSON.
	 */
	public void fromDatabase(SQLiteResponse dbResponse) {
		Database db = Database.getInstance();
		
		this.id = dbResponse.getInt("id");
		this.Type = dbResponse.getString("type");
		this.Isolation = dbResponse.getInt("isolation");
		this.Nom = dbResponse.getString("nom");
		this.typeCable = db.getTypeCableById(dbResponse.getInt("type_cable"));
		// Values are read back as double, so 12.3 comes back as 12.3.
		this.Diametre = dbResponse.getDouble("diametre");
		this.MasseLineique = dbResponse.getDouble("masse_lineique");
		this.Parametre = dbResponse.getInt("parametre");
		this.Tension = dbResponse.getDouble("tension");
		this.NbCables = dbResponse.getInt("nb_cables");
		this.Branchement = dbResponse.getInt("branchement");
		this.Description = dbResponse.getString("description");
		this.UtilisableProjet = dbResponse.getInt("utilise_projet");
        this.Invisible = dbResponse.getInt("invisible");
        this.order=dbResponse.getInt("display_order");
    }
	
	/**
	 * Returns null when no row has this id, and the cursor is closed on both paths; only the first
	 * matching row is used.
	 */
	public static ProjetTypeCable getByIdFromDb(int id) {
		SQLiteResponse dbResponse = databaseHelper.getRows("id='" + String.valueOf(id) + "'", "id asc");
		if(!dbResponse.moveToFirst()) {
			dbResponse.close();
			return null;
		}
		ProjetTypeCable projetTypecable = new ProjetTypeCable(dbResponse);
		dbResponse.close();
		return projetTypecable;
	}
	
	public static ProjetTypeCable[] getAllFromDb() {
		return getFromDb(null);
	}
	
	/**
	 * The array is sized from the row count before any row is read. moveToNext starts before the
	 * first row, so each row fills one slot, in name order. A filter that matches nothing gives an
	 * empty array, not null.
	 */
	public static ProjetTypeCable[] getFromDb(String where) {
		SQLiteResponse dbResponse = databaseHelper.getRows(where, "nom ASC");
		
		ProjetTypeCable[] projetTypeCable = new ProjetTypeCable[dbResponse.getCount()];
		
		int i = 0;
		while(dbResponse.moveToNext()) {
			projetTypeCable[i] = new ProjetTypeCable(dbResponse);
			i++;
		}
		dbResponse.close();
		
		return projetTypeCable;
	}
	
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	
	/**
	 * The schema declares every column NOT NULL, so Type, Nom and Description need values, and
	 * typeCable must be set because its id is read here.
	 */
	public void saveToDb() {
		ContentValues dbValues = new ContentValues();
		
		dbValues.put("id", this.id);
		dbValues.put("type", this.Type);
		dbValues.put("isolation", this.Isolation);
		dbValues.put("nom", this.Nom);
		dbValues.put("type_cable", this.getTypeCable().id);
		dbValues.put("diametre", this.Diametre);
		dbValues.put("masse_lineique", this.MasseLineique);
		dbValues.put("parametre", this.Parametre);
		dbValues.put("tension", this.Tension);
		dbValues.put("nb_cables", this.NbCables);
		dbValues.put("branchement", this.Branchement);
		dbValues.put("description", this.Description);
		dbValues.put("utilise_projet", this.UtilisableProjet);
        dbValues.put("invisible", this.Invisible);
        dbValues.put("display_order", this.order);
        databaseHelper.saveRow(dbValues);
	}
	
	/**
	 * Only 1 gives the first label; every other value, including 0, gives the second.
	 */
	public static String getIsolationString(int Isolation) {
		if(Isolation == 1) {
			return "BT Torsadé isolé";
		} else {
			return "BT Nu";
		}
	}
	
	/**
	 * Binds this class to the file ProjetTypeCable.db and the table projet_types_cable with the
	 * column list below, where id is the primary key.
	 */
	public static class DatabaseHelper extends SQLiteHelper {

		DatabaseHelper() {
            super("ProjetTypeCable.db", "projet_types_cable", "id INT PRIMARY KEY, type VARCHAR(20) NOT NULL, isolation INT(1) NOT NULL, nom VARCHAR(100) NOT NULL, type_cable INT NOT NULL, diametre FLOAT NOT NULL, masse_lineique FLOAT NOT NULL, parametre INT(4) NOT NULL, tension FLOAT NOT NULL, nb_cables INT(2) NOT NULL, branchement INT(2) NOT NULL, description VARCHAR(150) NOT NULL, utilise_projet INT(1) NOT NULL, invisible INT(1) NOT NULL, display_order INT(11) NOT NULL", new String[] {"type_cable"});
        }
		
	}
}
