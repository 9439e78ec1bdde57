/*
 * Fetches the full Crit for a CritLight and reports it through the subclass's onComplete or
 * onError, with all work launched from the constructor. For an offline project it reads the Crit
 * locally through an async task. Otherwise it posts the project and crit ids to the server and
 * builds a Crit from the reply's "crit" object. Auth errors show the controller's dialogs before
 * onError.
 */
package com.obveza.fibees.activities.crits.lib;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.activities.offline.AsyncOfflineLoadCrit;
import com.obveza.fibees.activities.offline.OnOfflineLoadCrit;

import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;

import org.json.JSONObject;

import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public abstract class LoadCrit {
	
	public abstract void onComplete(Crit crit);
	public abstract void onError();
	
	public LoadCrit(final ControllerActivity controller, CritLight crit) {
		
		Database db = Database.getInstance();

		
		if(db.projet != null && db.projet.isOffline) {
			new AsyncOfflineLoadCrit(controller).execute(new OnOfflineLoadCrit(new String[] {String.valueOf(crit.id)}) {
				@Override
				public void onComplete(Crit crit) {
					// A null Crit or id -1 means the local lookup found nothing.
					if(crit == null || crit.id == -1) {
						controller.createErrorDialog("Erreur", "Impossible de trouver le CRIT.");
						LoadCrit.this.onError();
					} else
						LoadCrit.this.onComplete(crit);
				}
			});
			return ;
		}
		
		// With no current project neither path runs, so neither callback ever fires.
		if(db.projet == null)
			return ;
		
		JSONObject params = new JSONObject();
		
		try {
			params.put("projet", db.projet.id);
			params.put("crit", crit.id);
			new HttpClientAsync(controller).execute(new HttpClientAsyncParam(db, HttpUrl.getCrit(), params, new HttpClientOnFinishProcess() {
				@Override
				public void OnFinishProcess(JSONObject result) {
					try {
						// auth_error 1 closes the session and navigates back, and 2 reports
						// another active connection. A status other than 1 fires no callback.
						if(result.getInt("auth_error") == 1) {
							controller.expireDialog();
							controller.historyBack();
							LoadCrit.this.onError();
						} else if (result.getInt("auth_error") == 2) {
							controller.alreadyConnectedDialog();
							LoadCrit.this.onError();
						} else if(result.getInt("status") == 1) {
							LoadCrit.this.onComplete(new Crit(result.getJSONObject("crit")));
						}
					} catch (Exception e) {
						controller.createLogFile("LoadCrit", e);
						e.printStackTrace();
						LoadCrit.this.onError();
					}
				}
			}));
		} catch (Exception e) {
			// A failure while building the request is only logged, and onError is not called.
			controller.createLogFile("LoadCrit", e);
			e.printStackTrace();
		}

	
	}
}
