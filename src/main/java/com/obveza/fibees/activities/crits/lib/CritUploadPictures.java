/*
 * Uploads the five photos of one Crit through the inherited upload routine, and writes
 * server-assigned ids back into that Crit. start builds four parallel five-slot arrays (owner
 * object, field name, local path, upload slot) and passes them with start index 0, while refreshId
 * converts a JSON result through Database before handing it to the Crit.
 */
package com.obveza.fibees.activities.crits.lib;

import com.obveza.fibees.ControllerActivity;

import lib.database.Crit;
import lib.database.Database;
import lib.database.utils.IPhotosToJson;

import org.json.JSONObject;

import utils.sync.events.AbstractOnCompleteSync;
import utils.sync.pictures.AbstractUploadPictures;

public class CritUploadPictures extends AbstractUploadPictures {

	private Crit crit;
	
	/**
	 * Order matters: fields[i] is paired with path[i] in start, so photo_1 goes with photo164 and
	 * photo_5 with photo564.
	 */
	private static String[] fields = {"photo_1", "photo_2", "photo_3", "photo_4", "photo_5"};

	public CritUploadPictures(ControllerActivity controller, Database db, Crit crit) {
		super(controller, db);
		this.crit = crit;
	}

	@Override
	public CritUploadPictures refreshId(JSONObject result) {

		this.crit.refreshId(Database.refreshIdJSONObjectToArrayMap(result));

		return this;

	}

	@Override
	public CritUploadPictures start(AbstractOnCompleteSync onComplete) {

		IPhotosToJson[] o = new IPhotosToJson[5];
		String[] path = new String[5];
		String[] upload = new String[5];
		
		// Every slot points at the same Crit, because all five photos belong to it.
		for(int i = 0; i < o.length; ++i) o[i] = this.crit;
		path[0] = this.crit.photo164;
		path[1] = this.crit.photo264;
		path[2] = this.crit.photo364;
		path[3] = this.crit.photo464;
		path[4] = this.crit.photo564;

		return (CritUploadPictures) this.upload(onComplete, o, fields, path, upload, 0);
	}

}
