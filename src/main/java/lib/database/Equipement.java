/*
 * Represents one piece of equipment with up to twelve photo slots, and moves it between three
 * forms: JSON from the server, a row in the "equipements" SQLite table, and one base64 text file
 * per photo under offline/equipements/<id>. The slot constants choose which field getUri,
 * getBase64 and getNameFile return. JSON loading clears the base64 fields, while loading from the
 * database reads them back from those files. saveToDb saves the project and each cable first, then
 * writes the photo files and finally the row. changeId moves both the row and the photo folder, so
 * the two stay keyed by the same id.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosData;
import lib.database.utils.IPhotosToJson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the photo interfaces through switches on a slot constant, so adding a photo slot
 * means extending every switch as well as the JSON and database mappings.
 */
public class Equipement implements IPhotosToJson, IPhotosData {
	
	/**
	 * Slot identifiers run from 501 to 512 with no gaps; any other value reaches the default
	 * branch of each switch.
	 */
	public static final int EQUIPEMENT_PHOTOS_PB_FERME = 501;
	public static final int EQUIPEMENT_PHOTOS_PB_OUVERT = 502;
	public static final int EQUIPEMENT_PHOTOS_1 = 503;
	public static final int EQUIPEMENT_PHOTOS_2 = 504;
	public static final int EQUIPEMENT_PHOTOS_3 = 505;
	public static final int EQUIPEMENT_PHOTOS_4 = 506;
	public static final int EQUIPEMENT_PHOTOS_5 = 507;
	public static final int EQUIPEMENT_PHOTOS_6 = 508;
	public static final int EQUIPEMENT_PHOTOS_7 = 509;
	public static final int EQUIPEMENT_PHOTOS_8 = 510;
	public static final int EQUIPEMENT_PHOTOS_9 = 511;
	public static final int EQUIPEMENT_PHOTOS_10 = 512;
	
	/**
	 * One static helper is shared by all instances and static methods, so every Equipement reads
	 * and writes the same table in "Equipement.db".
	 */
	private static final DatabaseHelper databaseHelper = new DatabaseHelper();
	
	/**
	 * Ids strictly between SQLiteHelper.START_DECREMENTAL and 0 are replaced with a new
	 * decremental id on save; other ids, including 0, are kept.
	 */
	public int id;
	public String nom;
	public String numero;
	public Projet projet;
	public EquipementType equipementType;
    public boolean releve;
    public String sroPm;
    public String paPec;
    public boolean testContinuite;
    public String positionTeteSroPm;
    public String positionLigneColonneSroPm;
    public String commentaires;
    /**
     * Labels travel through JSON and the database but are not used by any photo-slot switch.
     */
    public String labelPhoto1;
    public String labelPhoto2;
    public String labelPhoto3;
    public String labelPhoto4;
    public String labelPhoto5;
    public String labelPhoto6;
    public String labelPhoto7;
    public String labelPhoto8;
    public String labelPhoto9;
    public String labelPhoto10;
	/**
	 * Photo references are stored as columns and are what getUri returns for each slot.
	 */
	public String photoPBFerme;
	public String photoPBOuvert;
	public String photo1;
	public String photo2;
	public String photo3;
	public String photo4;
	public String photo5;
	public String photo6;
	public String photo7;
	public String photo8;
	public String photo9;
	public String photo10;
	/**
	 * Base64 contents are never put in the row. They live in text files named after the column
	 * (for example "photo_1"), are written by saveToDb and are read back by fromDatabase.
	 */
	public String photoPBFerme64;
	public String photoPBOuvert64;
	public String photo164;
	public String photo264;
	public String photo364;
	public String photo464;
	public String photo564;
	public String photo664;
	public String photo764;
	public String photo864;
	public String photo964;
	public String photo1064;
    public ProjetCable[] projetCables;
	
	/**
	 * Builds a new local record. Every string starts as "" rather than null, which keeps the
	 * values saveToDb puts into the NOT NULL columns non-null.
	 */
	public Equipement(int id, String nom, String numero, Projet projet, EquipementType equipementType) {
		this.id = id;
		this.nom = nom;
		this.numero = numero;
		this.projet = projet;
		this.equipementType = equipementType;
		releve = false;
		sroPm = "";
		paPec = "";
		testContinuite = false;
		positionTeteSroPm = "";
		positionLigneColonneSroPm = "";
		commentaires = "";
		labelPhoto1 = "";
		labelPhoto2 = "";
		labelPhoto3 = "";
		labelPhoto4 = "";
		labelPhoto5 = "";
		labelPhoto6 = "";
		labelPhoto7 = "";
		labelPhoto8 = "";
		labelPhoto9 = "";
		labelPhoto10 = "";
		photoPBFerme = "";
		photoPBOuvert = "";
		photo1 = "";
		photo2 = "";
		photo3 = "";
		photo4 = "";
		photo5 = "";
		photo6 = "";
		photo7 = "";
		photo8 = "";
		photo9 = "";
		photo10 = "";
		photoPBFerme64 = "";
		photoPBOuvert64 = "";
		photo164 = "";
		photo264 = "";
		photo364 = "";
		photo464 = "";
		photo564 = "";
		photo664 = "";
		photo764 = "";
		photo864 = "";
		photo964 = "";
		photo1064 = "";
		projetCables = new ProjetCable[0];
	}
	
	@Override
	public String getUri(int TYPE) {
		switch (TYPE) {
			case EQUIPEMENT_PHOTOS_PB_FERME: return photoPBFerme;
			case EQUIPEMENT_PHOTOS_PB_OUVERT: return photoPBOuvert;
			case EQUIPEMENT_PHOTOS_1: return photo1;
			case EQUIPEMENT_PHOTOS_2: return photo2;
			case EQUIPEMENT_PHOTOS_3: return photo3;
			case EQUIPEMENT_PHOTOS_4: return photo4;
			case EQUIPEMENT_PHOTOS_5: return photo5;
			case EQUIPEMENT_PHOTOS_6: return photo6;
			case EQUIPEMENT_PHOTOS_7: return photo7;
			case EQUIPEMENT_PHOTOS_8: return photo8;
			case EQUIPEMENT_PHOTOS_9: return photo9;
			case EQUIPEMENT_PHOTOS_10: return photo10;
			default: return "";
		}
	}

	@Override
	public String getBase64(int TYPE) {
		switch (TYPE) {
			case EQUIPEMENT_PHOTOS_PB_FERME: return photoPBFerme64;
			case EQUIPEMENT_PHOTOS_PB_OUVERT: return photoPBOuvert64;
			case EQUIPEMENT_PHOTOS_1: return photo164;
			case EQUIPEMENT_PHOTOS_2: return photo264;
			case EQUIPEMENT_PHOTOS_3: return photo364;
			case EQUIPEMENT_PHOTOS_4: return photo464;
			case EQUIPEMENT_PHOTOS_5: return photo564;
			case EQUIPEMENT_PHOTOS_6: return photo664;
			case EQUIPEMENT_PHOTOS_7: return photo764;
			case EQUIPEMENT_PHOTOS_8: return photo864;
			case EQUIPEMENT_PHOTOS_9: return photo964;
			case EQUIPEMENT_PHOTOS_10: return photo1064;
			default: return "";
		}
	}

	@Override
	public String getBase64Draw(int TYPE) {
		return "";
	}

	@Override
	public boolean hasDraw(int TYPE) {
		return false;
	}

	@Override
	public String getNameDir() {
		return "equipement";
	}

	@Override
	public String getNameFile(int TYPE, boolean isDraw) {
		switch (TYPE) {
			case EQUIPEMENT_PHOTOS_PB_FERME: return "photo_pb_ferme.jpg";
			case EQUIPEMENT_PHOTOS_PB_OUVERT: return "photo_pb_ouvert.jpg";
			case EQUIPEMENT_PHOTOS_1: return "photo_1.jpg";
			case EQUIPEMENT_PHOTOS_2: return "photo_2.jpg";
			case EQUIPEMENT_PHOTOS_3: return "photo_3.jpg";
			case EQUIPEMENT_PHOTOS_4: return "photo_4.jpg";
			case EQUIPEMENT_PHOTOS_5: return "photo_5.jpg";
			case EQUIPEMENT_PHOTOS_6: return "photo_6.jpg";
			case EQUIPEMENT_PHOTOS_7: return "photo_7.jpg";
			case EQUIPEMENT_PHOTOS_8: return "photo_8.jpg";
			case EQUIPEMENT_PHOTOS_9: return "photo_9.jpg";
			case EQUIPEMENT_PHOTOS_10: return "photo_10.jpg";
			default: return "vue.jpg";
		}
	}

	@Override
	public String getRawPrefix() {
		return getNameDir()+"_"+id+"-";
	}

	@Override
	public int getObjectId() {
		return id;
	}
	
	// Getters
	
	public Projet getProjet() {
		return projet;
	}
	
	public EquipementType getEquipementType() {
		return equipementType;
	}
	
	public ProjetCable[] getProjetCables() {
		return projetCables;
	}
	
	@Override
	public String toString() {
		return nom;
	}
	

	// JSON
	
	public Equipement(JSONObject jsonObject) {
		fromJson(jsonObject);
	}
	
	/**
	 * Each key is read with a strict getter, so a missing or mistyped key throws JSONException.
	 * The exception is logged, and every field after that point keeps its previous value; for the
	 * JSON constructor those are Java defaults (null, 0, false), so projetCables can stay null.
	 */
	public void fromJson(JSONObject jsonObject) {
		try {
			// Loading JSON values
			Database dbInstance = Database.getInstance();
			id = jsonObject.getInt("id");
			nom = jsonObject.getString("nom");
			numero = jsonObject.getString("numero");
			// The project is built from the nested "projets_object". toJson writes only the
			// project id under "projets", so the two methods use different shapes.
			projet = new Projet(jsonObject.getJSONObject("projets_object"));
			// Unlike the project, the type is not embedded in the JSON; it is looked up by id
			// through the Database singleton.
			equipementType = dbInstance.getEquipementTypeById(jsonObject.getInt("equipements_type"));
			// Only the value 1 gives true; 0 and any other integer give false.
			releve = jsonObject.getInt("releve") == 1;
			sroPm = jsonObject.getString("sro_pm");
			paPec = jsonObject.getString("pa_pec");
			testContinuite = jsonObject.getInt("test_continuite") == 1;
			positionTeteSroPm = jsonObject.getString("position_tete_sro_pm");
			positionLigneColonneSroPm = jsonObject.getString("position_ligne_colonne_sro_pm");
			commentaires = jsonObject.getString("commentaires");
			labelPhoto1 = jsonObject.getString("label_photo_1");
			labelPhoto2 = jsonObject.getString("label_photo_2");
			labelPhoto3 = jsonObject.getString("label_photo_3");
			labelPhoto4 = jsonObject.getString("label_photo_4");
			labelPhoto5 = jsonObject.getString("label_photo_5");
			labelPhoto6 = jsonObject.getString("label_photo_6");
			labelPhoto7 = jsonObject.getString("label_photo_7");
			labelPhoto8 = jsonObject.getString("label_photo_8");
			labelPhoto9 = jsonObject.getString("label_photo_9");
			labelPhoto10 = jsonObject.getString("label_photo_10");
			photoPBFerme = jsonObject.getString("photo_pb_ferme");
			photoPBOuvert = jsonObject.getString("photo_pb_ouvert");
			photo1 = jsonObject.getString("photo_1");
			photo2 = jsonObject.getString("photo_2");
			photo3 = jsonObject.getString("photo_3");
			photo4 = jsonObject.getString("photo_4");
			photo5 = jsonObject.getString("photo_5");
			photo6 = jsonObject.getString("photo_6");
			photo7 = jsonObject.getString("photo_7");
			photo8 = jsonObject.getString("photo_8");
			photo9 = jsonObject.getString("photo_9");
			photo10 = jsonObject.getString("photo_10");
			// JSON carries no photo contents, so the base64 fields are reset to empty rather than
			// left holding older data.
			photoPBFerme64 = "";
			photoPBOuvert64 = "";
			photo164 = "";
			photo264 = "";
			photo364 = "";
			photo464 = "";
			photo564 = "";
			photo664 = "";
			photo764 = "";
			photo864 = "";
			photo964 = "";
			photo1064 = "";
			// Resetting the cables here means that when "projets_cables" is absent, the array is
			// empty and does not keep cables from an earlier load.
			projetCables = new ProjetCable[0];
			if (jsonObject.has("projets_cables")) {
				setProjetsCables(jsonObject.getJSONArray("projets_cables"));
			}
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.Equipement", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The array is sized before the loop. If element 1 of 3 fails to parse, the result is [c0,
	 * null, null] and the exception is only logged.
	 */
	public void setProjetsCables(JSONArray jsonArray) {
		try {
			int i = 0, l = jsonArray.length();
			projetCables = new ProjetCable[l];
			for (; i<l; i++) {
				projetCables[i] = new ProjetCable(jsonArray.getJSONObject(i));
			}
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.Equipement", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends ids for the project, type and cables instead of nested objects, and leaves out photo
	 * references and contents, which go through toJsonPhoto. A null projet or equipementType
	 * throws NullPointerException, which the JSONException handler does not catch.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Saving values to JSON
			jsonObject.put("id", id);
			jsonObject.put("nom", nom);
			jsonObject.put("numero", numero);
			jsonObject.put("projets", projet.id);
			jsonObject.put("equipements_type", getEquipementType().id);
			jsonObject.put("releve", releve ? 1 : 0);
			jsonObject.put("sro_pm", sroPm);
			jsonObject.put("pa_pec", paPec);
			jsonObject.put("test_continuite", testContinuite ? 1 : 0);
			jsonObject.put("position_tete_sro_pm", positionTeteSroPm);
			jsonObject.put("position_ligne_colonne_sro_pm", positionLigneColonneSroPm);
			jsonObject.put("commentaires", commentaires);
			jsonObject.put("label_photo_1", labelPhoto1);
			jsonObject.put("label_photo_2", labelPhoto2);
			jsonObject.put("label_photo_3", labelPhoto3);
			jsonObject.put("label_photo_4", labelPhoto4);
			jsonObject.put("label_photo_5", labelPhoto5);
			jsonObject.put("label_photo_6", labelPhoto6);
			jsonObject.put("label_photo_7", labelPhoto7);
			jsonObject.put("label_photo_8", labelPhoto8);
			jsonObject.put("label_photo_9", labelPhoto9);
			jsonObject.put("label_photo_10", labelPhoto10);
			JSONArray cablesJson = new JSONArray();
			// Cables with ids 4 and 9 become the JSON array [4,9].
			for (int i=0; i<getProjetCables().length; i++) {
				cablesJson.put(getProjetCables()[i].id);
			}
			jsonObject.put("projets_cables", cablesJson);
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.Equipement", e);
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	@Override
	public JSONObject toJsonPhoto(String field, String raw, String id) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Saving values to JSON
			jsonObject.put("class", "Equipement");
			jsonObject.put("field", field);
			jsonObject.put("id", this.id);
			jsonObject.put("photo", raw);
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.Equipement", e);
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	
	// Database
	
	public Equipement(SQLiteResponse response) {
		fromDatabase(response);
	}
	
	/**
	 * Reads the row the response currently points at without moving the cursor, so callers must
	 * position it first. The project and cables are then reloaded from their own tables, and the
	 * photo contents from files.
	 */
	public void fromDatabase(SQLiteResponse response) {
		Database dbInstance = Database.getInstance();
		id = response.getInt("id");
		nom = response.getString("nom");
		numero = response.getString("numero");
		projet = Projet.getByIdFromDb(response.getInt("projets"));
		equipementType = dbInstance.getEquipementTypeById(response.getInt("equipements_type"));
		releve = response.getInt("releve") == 1;
		sroPm = response.getString("sro_pm");
		paPec = response.getString("pa_pec");
		testContinuite = response.getInt("test_continuite") == 1;
		positionTeteSroPm = response.getString("position_tete_sro_pm");
		positionLigneColonneSroPm = response.getString("position_ligne_colonne_sro_pm");
		commentaires = response.getString("commentaires");
		labelPhoto1 = response.getString("label_photo_1");
		labelPhoto2 = response.getString("label_photo_2");
		labelPhoto3 = response.getString("label_photo_3");
		labelPhoto4 = response.getString("label_photo_4");
		labelPhoto5 = response.getString("label_photo_5");
		labelPhoto6 = response.getString("label_photo_6");
		labelPhoto7 = response.getString("label_photo_7");
		labelPhoto8 = response.getString("label_photo_8");
		labelPhoto9 = response.getString("label_photo_9");
		labelPhoto10 = response.getString("label_photo_10");
		photoPBFerme = response.getString("photo_pb_ferme");
		photoPBOuvert = response.getString("photo_pb_ouvert");
		photo1 = response.getString("photo_1");
		photo2 = response.getString("photo_2");
		photo3 = response.getString("photo_3");
		photo4 = response.getString("photo_4");
		photo5 = response.getString("photo_5");
		photo6 = response.getString("photo_6");
		photo7 = response.getString("photo_7");
		photo8 = response.getString("photo_8");
		photo9 = response.getString("photo_9");
		photo10 = response.getString("photo_10");
		// Files are looked up under this row's id, which is why changeId renames the folder
		// whenever it changes the id.
		photoPBFerme64 = getPhotoBase64FromDb(id, "photo_pb_ferme");
		photoPBOuvert64 = getPhotoBase64FromDb(id, "photo_pb_ouvert");
		photo164 = getPhotoBase64FromDb(id, "photo_1");
		photo264 = getPhotoBase64FromDb(id, "photo_2");
		photo364 = getPhotoBase64FromDb(id, "photo_3");
		photo464 = getPhotoBase64FromDb(id, "photo_4");
		photo564 = getPhotoBase64FromDb(id, "photo_5");
		photo664 = getPhotoBase64FromDb(id, "photo_6");
		photo764 = getPhotoBase64FromDb(id, "photo_7");
		photo864 = getPhotoBase64FromDb(id, "photo_8");
		photo964 = getPhotoBase64FromDb(id, "photo_9");
		photo1064 = getPhotoBase64FromDb(id, "photo_10");
		// The stored comma list becomes an SQL filter; for example, "4,9" gives "id IN (4,9)".
		projetCables = ProjetCable.getFromDb("id IN ("+response.getString("projets_cables")+")");
	}
	
	/**
	 * Returns null when no row matches and otherwise builds from the first row. The response is
	 * closed on both paths.
	 */
	public static Equipement getByIdFromDb(int equipementId) {
		SQLiteResponse response = databaseHelper.getRows("id='"+equipementId+"'", "id asc");
		if (!response.moveToFirst()) {
			response.close();
			return null;
		}
		Equipement equipement = new Equipement(response);
		response.close();
		return equipement;
	}
	
	public static Equipement[] getAllFromDb() {
		return getFromDb(null);
	}
	
	/**
	 * A null filter loads every row, ordered by nom. The array is sized from getCount and filled
	 * by moveToNext, which starts the cursor before the first row.
	 */
	public static Equipement[] getFromDb(String where) {
		SQLiteResponse response = databaseHelper.getRows(where, "nom ASC");
		Equipement[] objects = new Equipement[response.getCount()];
		int i = 0;
		while (response.moveToNext()) {
			objects[i++] = new Equipement(response);
		}
		response.close();
		return objects;
	}
	
	/**
	 * The base64 text for a field is read from the file named after that field, inside the folder
	 * for the given id.
	 */
	public static String getPhotoBase64FromDb(int id, String field) {
		return ControllerActivity.readTextFileStatically("offline/equipements/"+id, field);
	}
	
	/**
	 * The filter string is passed to the helper unchanged.
	 */
	public static void deleteGroupFromDb(String where) {
		databaseHelper.deleteRows(where);
	}
	
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	
	/**
	 * A null support makes the whole call return without saving anything, because every row needs
	 * a supports value. The id is settled first, so that the photo folder and the row both use the
	 * final id.
	 */
	public void saveToDb(Support support) {
		if (support==null) {
			return;
		}
		if (this.id<0 && this.id>SQLiteHelper.START_DECREMENTAL) {
			this.id = databaseHelper.getNextDecrementalId();
		}
		Projet projet = getProjet();
		// The project is saved before the row, so the project id written below is the one that
		// exists after its own save.
		projet.saveToDb(false);
		ProjetCable[] cables = getProjetCables();
		StringBuilder cablesStr = new StringBuilder();
		// Each cable id is read after that cable's saveToDb(projet) call, so the stored list holds
		// whatever id each cable has after saving.
		for (ProjetCable cable : cables) {
			cable.saveToDb(projet);
			// A comma goes before every id, and the leading one is removed later; ids 4 and 9
			// build ",4,9", which becomes "4,9".
			cablesStr.append(",").append(cable.id);
		}
		
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("nom", nom);
		values.put("numero", numero);
		values.put("projets", projet.id);
		values.put("equipements_type", getEquipementType().id);
		values.put("supports", support.id);
		values.put("releve", releve ? 1 : 0);
		values.put("sro_pm", sroPm);
		values.put("pa_pec", paPec);
		values.put("test_continuite", testContinuite ? 1 : 0);
		values.put("position_tete_sro_pm", positionTeteSroPm);
		values.put("position_ligne_colonne_sro_pm", positionLigneColonneSroPm);
		values.put("commentaires", commentaires);
		values.put("label_photo_1", labelPhoto1);
		values.put("label_photo_2", labelPhoto2);
		values.put("label_photo_3", labelPhoto3);
		values.put("label_photo_4", labelPhoto4);
		values.put("label_photo_5", labelPhoto5);
		values.put("label_photo_6", labelPhoto6);
		values.put("label_photo_7", labelPhoto7);
		values.put("label_photo_8", labelPhoto8);
		values.put("label_photo_9", labelPhoto9);
		values.put("label_photo_10", labelPhoto10);
		values.put("photo_pb_ferme", photoPBFerme);
		values.put("photo_pb_ouvert", photoPBOuvert);
		values.put("photo_1", photo1);
		values.put("photo_2", photo2);
		values.put("photo_3", photo3);
		values.put("photo_4", photo4);
		values.put("photo_5", photo5);
		values.put("photo_6", photo6);
		values.put("photo_7", photo7);
		values.put("photo_8", photo8);
		values.put("photo_9", photo9);
		values.put("photo_10", photo10);
		// Photo files are written before the row is saved, into a folder named with the id settled
		// above.
		String fold = "offline/equipements/"+this.id;
		ControllerActivity.createTextFileStatically(fold, "photo_pb_ferme", photoPBFerme64);
		ControllerActivity.createTextFileStatically(fold, "photo_pb_ouvert", photoPBOuvert64);
		ControllerActivity.createTextFileStatically(fold, "photo_1", photo164);
		ControllerActivity.createTextFileStatically(fold, "photo_2", photo264);
		ControllerActivity.createTextFileStatically(fold, "photo_3", photo364);
		ControllerActivity.createTextFileStatically(fold, "photo_4", photo464);
		ControllerActivity.createTextFileStatically(fold, "photo_5", photo564);
		ControllerActivity.createTextFileStatically(fold, "photo_6", photo664);
		ControllerActivity.createTextFileStatically(fold, "photo_7", photo764);
		ControllerActivity.createTextFileStatically(fold, "photo_8", photo864);
		ControllerActivity.createTextFileStatically(fold, "photo_9", photo964);
		ControllerActivity.createTextFileStatically(fold, "photo_10", photo1064);
		// With no cables the builder stays empty, and the column is left out rather than set to an
		// empty list; projets_cables is the only nullable column in the schema.
		if (cablesStr.length() > 0) values.put("projets_cables", cablesStr.substring(1));
		databaseHelper.saveRow(values);
	}
	
	/**
	 * Equal ids are a no-op. Otherwise the id column changes first, and then the folder is renamed
	 * so the photo files follow the row.
	 */
	public static void changeId(int old, int curr) {
		if (old == curr) return;
		databaseHelper.changeFieldValue("id", old, curr);
		ControllerActivity.renameFileStatically("offline/equipements/"+old, "offline/equipements/"+curr);
	}
	
	/**
	 * Moves every row pointing at the old support to the new one; it has no equality check, so
	 * equal ids just rewrite the same value.
	 */
	public static void changeSupportId(int old, int curr) {
		databaseHelper.changeFieldValue("supports", old, curr);
	}
	
	/**
	 * Declares the "equipements" table in "Equipement.db". Its column names match the keys used by
	 * saveToDb and fromDatabase, except supports, which is written on save but never read back
	 * into the object.
	 */
	public static class DatabaseHelper extends SQLiteHelper {
		DatabaseHelper() {
			super("Equipement.db", "equipements",
					"id INT PRIMARY KEY, nom VARCHAR(100) NOT NULL, numero VARCHAR(100) NOT NULL, projets INT NOT NULL, equipements_type INT NOT NULL, releve INT(1) NOT NULL, sro_pm VARCHAR(100) NOT NULL, pa_pec VARCHAR(100) NOT NULL, test_continuite VARCHAR(100) NOT NULL, position_tete_sro_pm VARCHAR(100) NOT NULL, position_ligne_colonne_sro_pm VARCHAR(100) NOT NULL, commentaires VARCHAR(100) NOT NULL, label_photo_1 VARCHAR(100) NOT NULL, label_photo_2 VARCHAR(100) NOT NULL, label_photo_3 VARCHAR(100) NOT NULL, label_photo_4 VARCHAR(100) NOT NULL, label_photo_5 VARCHAR(100) NOT NULL, label_photo_6 VARCHAR(100) NOT NULL, label_photo_7 VARCHAR(100) NOT NULL, label_photo_8 VARCHAR(100) NOT NULL, label_photo_9 VARCHAR(100) NOT NULL, label_photo_10 VARCHAR(100) NOT NULL, photo_pb_ferme VARCHAR(255) NOT NULL, photo_pb_ouvert VARCHAR(255) NOT NULL, photo_1 VARCHAR(255) NOT NULL, photo_2 VARCHAR(255) NOT NULL, photo_3 VARCHAR(255) NOT NULL, photo_4 VARCHAR(255) NOT NULL, photo_5 VARCHAR(255) NOT NULL, photo_6 VARCHAR(255) NOT NULL, photo_7 VARCHAR(255) NOT NULL, photo_8 VARCHAR(255) NOT NULL, photo_9 VARCHAR(255) NOT NULL, photo_10 VARCHAR(255) NOT NULL, projets_cables TEXT NULL, supports INT NOT NULL",
					new String[]{"projets", "equipements_type", "supports"});
		}
	}
}
