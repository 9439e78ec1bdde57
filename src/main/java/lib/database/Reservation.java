/*
 * Models a cable reservation on an alveole detail, a tube or a nappe detail, persisted to the
 * reservations table and also imported from and exported to JSON. Rows have text ids built in
 * saveToDb from the type, cable and detail ids. Child reservations point at their parent through
 * reservations_parent, and loading a row also loads its children. getFull adds a readable
 * Description built from the linked alveoles, tube or nappes. When a detail id changes, the change
 * methods rewrite the detail column, rebuild the affected ids through refreshId and carry each new
 * id into the children's parent column.
 */
package lib.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reservation {
	private static DatabaseHelper databaseHelper = new DatabaseHelper();
	
	public  String id;
	public ReservationType reservationType;
	public ProjetCable projetCable;
	public int Annule;
	public int Pose;
	/**
	 * Flags written to the nouveau, is_deleted and sature columns; JSON import does not read them,
	 * so they stay 0 there.
	 */
	public int Nouveau = 0;
	public int Delete = 0;
	public int Sature = 0;
	public String Description = "";
	/**
	 * Child reservations saved with this one as their parent; fromJson and fromDatabase replace
	 * the array rather than add to it.
	 */
	public Reservation[] updateReservations;
	
	/**
	 * Marks the reservation as new, with an empty id and no children; the detail it belongs to is
	 * given later to saveToDb, which builds the id from it.
	 */
	public Reservation(ReservationType reservationType, AlveoleDetail aveoleDetail, Tube tube, NappeDetail nappeDetail, ProjetCable projetCable, int Annule, int Pose) {
		this.id = "";
		this.reservationType = reservationType;
		this.projetCable = projetCable;
		this.Annule = Annule;
		this.Pose = Pose;
		this.Nouveau = 1;
		updateReservations = new Reservation[] {};
	}
	
	public ReservationType getReservationType() { return this.reservationType; }
	public ProjetCable getProjetCable() { return this.projetCable; }
	public Reservation[] getUpdateReservations() { return this.updateReservations; }
	/**
	 * Copies the current array into one a slot longer and puts the new child last, so with two
	 * children the new one lands at index 2.
	 */
	public void addUpdateReservation(Reservation ur) {
		Reservation[] updateReservations = new Reservation[this.getUpdateReservations().length+1];
		for(int i=0; i<this.getUpdateReservations().length; i++) {
			updateReservations[i] = this.getUpdateReservations()[i];
		}
		updateReservations[this.getUpdateReservations().length] = ur;
		this.updateReservations = updateReservations;
	}
	
	public Reservation(SQLiteResponse dbResponse) {
		fromDatabase(dbResponse);
	}
	
	public Reservation(JSONObject jObject) {
		fromJson(jObject);
	}
	
	/**
	 * With a project loaded on the Database singleton, the cable is looked up there by id;
	 * otherwise a standalone ProjetCable is built from the nested projets_cables_object. A missing
	 * required key is logged and ends the reads there, so later fields keep their previous values.
	 */
	public void fromJson(JSONObject jObject) {
		try {
			Database db = Database.getInstance();
			
			this.id = jObject.getString("id");
			this.reservationType = db.getReservationTypeById(jObject.getInt("reservations_type"));
			if(db.projet != null) {
				this.projetCable = db.projet.getProjetCableById(jObject.getInt("projets_cables"));
			} else {
				this.projetCable = new ProjetCable(jObject.getJSONObject("projets_cables_object"));
			}
			this.Annule = jObject.getInt("annule");
			this.Pose = jObject.getInt("pose");
			if(jObject.has("description")) {
				this.Description = jObject.getString("description");
			}

			this.updateReservations = new Reservation[] {};
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.Reservation", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * With includeModifs, each child is exported through toJson(false), so the output nests only
	 * one level. reservationType and projetCable must be non-null, since their ids are read.
	 */
	public JSONObject toJson(boolean includeModifs) {
		JSONObject jObject = new JSONObject();
		
		try {
			jObject.put("id", this.id);
			jObject.put("reservations_type", this.getReservationType().id);
			jObject.put("projets_cables", this.getProjetCable().id);
			jObject.put("annule", this.Annule);
			jObject.put("pose", this.Pose);
			jObject.put("nouveau", this.Nouveau);
			jObject.put("delete", this.Delete);
			jObject.put("sature", this.Sature);
			
			if(includeModifs) {
				JSONArray jModifs = new JSONArray();
				for(Reservation modif : this.getUpdateReservations()) {
					jModifs.put(modif.toJson(false));
				}
				jObject.put("reservations_modifs", jModifs);
			}
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("Database.Reservation", e);
			e.printStackTrace();
		}
		
		return jObject;
	}
	
	/**
	 * Needs a loaded project on the Database singleton to resolve the cable. The child query runs
	 * this method again for each child, so every level of descendants is loaded, with one query
	 * per reservation.
	 */
	public void fromDatabase(SQLiteResponse dbResponse) {
		Database db = Database.getInstance();
		
		this.id = dbResponse.getString("id");
		this.reservationType = db.getReservationTypeById(dbResponse.getInt("reservations_type"));
		this.projetCable = db.projet.getProjetCableById(dbResponse.getInt("projets_cables"));
		this.Annule = dbResponse.getInt("annule");
		this.Pose = dbResponse.getInt("pose");
		this.Nouveau = dbResponse.getInt("nouveau");
		this.Delete = dbResponse.getInt("is_deleted");
		this.Sature = dbResponse.getInt("sature");
		// Ids are text such as 3x7x21, so the id is escaped and quoted as an SQL literal before it
		// is compared with reservations_parent.
		this.updateReservations = Reservation.getFromDb("reservations_parent=" + DatabaseUtils.sqlEscapeString(String.valueOf(this.id)), false);
	}
	
	/**
	 * Reads the detail column for the reservation's type from the same cursor row. A missing
	 * detail, no linked items, or a type other than 1, 2 or 3 leaves Description empty. Otherwise
	 * it is a short code, a colon and the first support, followed by ' vers ' and the second
	 * support when two items are linked.
	 */
	private static Reservation getFull(SQLiteResponse dbResponse) {
		Reservation reservation = new Reservation(dbResponse);
		reservation.Description = "";
		// 1 = alveole, 2 = tube, 3 = nappe
		switch(reservation.reservationType.id) {
			case 1:
				AlveoleDetail alveoleDetail = AlveoleDetail.getByIdFromDb(dbResponse.getInt("alveoles_details"), null, false);
				if(alveoleDetail != null) {
					Alveole[] alveoles = alveoleDetail.getAveolesLiees();
					if(alveoles.length > 0) {
						reservation.Description = alveoles[0].getMasque().getMasqueNom().initiale + String.valueOf(alveoles[0].Numero) + " : " + alveoles[0].getMasque().getSupport().toString();
						if(alveoles.length > 1) {
							reservation.Description += " vers " + alveoles[1].getMasque().getSupport().toString();
						}
					}
				}
				break;
			case 2:
				// The number after T is taken from the first entry of the returned detail's tubes
				// array.
				AlveoleDetail alveoleDetailT = Tube.getByIdWithAlveoleDetailFromDb(dbResponse.getInt("tubes"));
				if(alveoleDetailT != null) {
					Alveole[] alveoles = alveoleDetailT.getAveolesLiees();
					if(alveoleDetailT.tubes.length > 0 && alveoles.length > 0) {
						reservation.Description = alveoles[0].getMasque().getMasqueNom().initiale + String.valueOf(alveoles[0].Numero) + "T" + String.valueOf(alveoleDetailT.tubes[0].Numero) + " : " + alveoles[0].getMasque().getSupport().toString();
						if(alveoles.length > 1) {
							reservation.Description += " vers " + alveoles[1].getMasque().getSupport().toString();
						}
					}
				}
				break;
			case 3:
				NappeDetail nappeDetailN = NappeDetail.getByIdFromDb(dbResponse.getInt("nappes_details"), null, false);
				if(nappeDetailN != null) {
					Nappe[] nappes = nappeDetailN.getNappesLiees();
					if(nappes.length > 0) {
						reservation.Description = String.valueOf(nappes[0].getAerien().Numero) + nappeDetailN.getNappeNom().initiale + " : " + nappes[0].getAerien().getSupport().toString();
						if(nappes.length > 1) {
							reservation.Description += " vers " + nappes[1].getAerien().getSupport().toString();
						}
					}
				}
				break;
		}
		return reservation;
	}
	
	/**
	 * Returns null when no row matches. full picks getFull, which also builds Description, over a
	 * plain load; in both cases the children are loaded too.
	 */
	public static Reservation getByIdFromDb(String id, boolean full) {
		SQLiteResponse dbResponse = databaseHelper.getRows("id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)), "id ASC");
		if(!dbResponse.moveToFirst()) {
			dbResponse.close();
			return null;
		}
		
		Reservation reservation = full ? getFull(dbResponse) : new Reservation(dbResponse);
		dbResponse.close();
		return reservation;
	}
	
	public static Reservation[] getAllFromDb(boolean full) {
		return getFromDb(null, full);
	}
	
	/**
	 * The array length comes from the row count, so each row fills one slot, in id order; a filter
	 * that matches nothing gives an empty array.
	 */
	public static Reservation[] getFromDb(String where, boolean full) {
		SQLiteResponse dbResponse = databaseHelper.getRows(where, "id ASC");
		
		Reservation[] reservations = new Reservation[dbResponse.getCount()];
		
		int i = 0;
		while(dbResponse.moveToNext()) {
			reservations[i] = full ? getFull(dbResponse) : new Reservation(dbResponse);
			i++;
		}
		dbResponse.close();
		
		return reservations;
	}
	
	public static void deleteAllFromDb() {
		databaseHelper.truncateTable();
	}
	
	/**
	 * The where text is passed on unchanged, so callers must quote any values themselves.
	 */
	public static void deleteGroupFromDb(String where) {
		databaseHelper.deleteRows(where);
	}
	
	/**
	 * The three checks run in order and each overwrites the type and id, so when several details
	 * are given the last non-null one wins. With all three null, as for the children saved below,
	 * the existing id is kept and no type or detail column is set. Only a reservation saved
	 * without a parent saves its children, after its own id is built so they record that id.
	 */
	public void saveToDb(AlveoleDetail alveoleDetail, Tube tube, NappeDetail nappeDetail, Reservation reservationParent) {
		ContentValues dbValues = new ContentValues();
		
		// Id format: <type>x<projet cable id>x<detail id>
		if(alveoleDetail != null) {
            dbValues.put("reservations_type", 1);

            dbValues.put("alveoles_details", alveoleDetail.id);
            // For cable 7 and alveole detail 21 this gives 1x7x21.
            this.id = "1x" + String.valueOf(this.getProjetCable().id) + "x" + String.valueOf(alveoleDetail.id);

		}

		if(tube != null) {
			dbValues.put("reservations_type", 2);

			dbValues.put("tubes", tube.id);
			this.id = "2x" + String.valueOf(this.getProjetCable().id) + "x" + String.valueOf(tube.id);

		}

		if(nappeDetail != null) {
			dbValues.put("reservations_type", 3);

			dbValues.put("nappes_details", nappeDetail.id);
            this.id = "3x" + String.valueOf(this.getProjetCable().id) + "x" + String.valueOf(nappeDetail.id);
		}
		
		dbValues.put("id", this.id);
		dbValues.put("projets_cables", this.getProjetCable().id);
		dbValues.put("annule", this.Annule);
		dbValues.put("pose", this.Pose);
		dbValues.put("nouveau", this.Nouveau);
		dbValues.put("is_deleted", this.Delete);
		dbValues.put("sature", this.Sature);
		if(reservationParent != null) {
			dbValues.put("reservations_parent", reservationParent.id);
		} else {
			for(Reservation updateReservation : this.getUpdateReservations()) {
				updateReservation.saveToDb(null, null, null, this);
			}
		}
		
		databaseHelper.saveRow(dbValues);
	}
	
	/**
	 * Only the first non-zero argument is used, checked in the order alveole, tube, nappe; if all
	 * are zero it returns without a query. Each matching row gets its id rebuilt from its stored
	 * cable and detail columns.
	 */
	private static void refreshId(int aveoleDetailId, int tubeId, int nappeDetailId) {
		String where = "";
		if(aveoleDetailId != 0) {
			where = "reservations_type='1' AND alveoles_details='" + aveoleDetailId + "'";
		} else if(tubeId != 0) {
			where = "reservations_type='2' AND tubes='" + tubeId + "'";
		} else if(nappeDetailId != 0) {
			where = "reservations_type='3' AND nappes_details='" + nappeDetailId + "'";
		}
		
		if(where.equals("")) { return; }
		SQLiteResponse dbResponse = databaseHelper.getRows(where, "id ASC");
		
		while(dbResponse.moveToNext()) {
			switch(dbResponse.getInt("reservations_type")) {
				case 1:
					changeId(dbResponse.getString("id"), "1x" + dbResponse.getString("projets_cables") + "x" + dbResponse.getString("alveoles_details"));
					break;
				case 2:
					changeId(dbResponse.getString("id"), "2x" + dbResponse.getString("projets_cables") + "x" + dbResponse.getString("tubes"));
					break;
				case 3:
					changeId(dbResponse.getString("id"), "3x" + dbResponse.getString("projets_cables") + "x" + dbResponse.getString("nappes_details"));
					break;
			}
		}
		dbResponse.close();
	}
	
	/**
	 * Does nothing when the ids match; otherwise renames the row and updates the children's
	 * reservations_parent so they stay attached.
	 */
	public static void changeId(String oldId, String newId) {
		if(!oldId.equals(newId)) {
			databaseHelper.changeFieldValue("id", oldId, newId);
			databaseHelper.changeFieldValue("reservations_parent", oldId, newId);

        }
	}
	
	/**
	 * The detail column is updated first so that refreshId finds the rows under the new value; for
	 * example, detail 21 becoming 40 turns 1x7x21 into 1x7x40.
	 */
	public static void changeAlveoleDetailId(int oldId, int newId) {
		databaseHelper.changeFieldValue("alveoles_details", oldId, newId);
		refreshId(newId, 0, 0);
	}
	
	public static void changeTubeId(int oldId, int newId) {
		databaseHelper.changeFieldValue("tubes", oldId, newId);
		refreshId(0, newId, 0);
	}
	
	public static void changeNappeDetailId(int oldId, int newId) {
		databaseHelper.changeFieldValue("nappes_details", oldId, newId);
		refreshId(0, 0, newId);
	}
	
	/**
	 * Only the detail column matching the type is filled, so the other two stay NULL, and
	 * reservations_parent is NULL for reservations without a parent.
	 */
	public static class DatabaseHelper extends SQLiteHelper {

		DatabaseHelper() {
			super("Reservation.db", "reservations", "id VARCHAR(35) PRIMARY KEY, reservations_type INT NOT NULL, alveoles_details INT NULL, tubes INT NULL, nappes_details INT NULL, projets_cables INT NOT NULL, reservations_parent VARCHAR(35) NULL, annule INT(1) NOT NULL, pose INT(1) NOT NULL, nouveau INT(1) NOT NULL, is_deleted INT(1) NOT NULL, sature INT(1) NOT NULL", new String[] {"reservations_type", "alveoles_details", "tubes", "nappes_details", "projets_cables"});
        }
		
	}
}
