/*
 * Loads one full support from a light reference and hands the result to the two abstract
 * callbacks. All the work starts in the constructor. For a project in offline mode, an async
 * offline loader looks the support up by its id. Otherwise a JSON request with the support id,
 * plus the project id when a project is set, is posted asynchronously to the support URL. The
 * response or lookup result is then mapped to onComplete or onError inside the async completion
 * callbacks, so subclasses receive the outcome later, never during construction.
 */
package com.obveza.fibees.activities.supports.lib;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.activities.offline.AsyncOfflineLoadSupport;
import com.obveza.fibees.activities.offline.OnOfflineLoadSupport;

import lib.database.Database;
import lib.database.Support;
import lib.database.SupportLight;

import org.json.JSONObject;

import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public abstract class LoadSupport {

	public LoadSupport(final ControllerActivity Controller, SupportLight supportLight) {
		
		// The shared project decides the mode: a null project or one without the offline flag
		// takes the online path.
		final Database database = Database.getInstance();	
		
		// En mode offline
		if (database.projet != null && database.projet.isOffline) {
			AsyncOfflineLoadSupport task = new AsyncOfflineLoadSupport(Controller);
			task.execute(new OnOfflineLoadSupport(new String[]{String.valueOf(supportLight.id)}) {
				@Override
				public void onComplete(Support support) {
					// An id of -1 counts as "not found", exactly like a null support, and shows
					// the same error dialog as a server status of 2.
					if (support == null || support.id == -1) {
						Controller.createErrorDialog("Erreur", "Impossible de trouver le support.");
						LoadSupport.this.onError();
					} else {
						LoadSupport.this.onComplete(support);
					}
				}
			});
		}
		
		// En mode online
		else {
	
			JSONObject request = new JSONObject();
			
			try {
				
				// The project id is sent only when a project is selected; the support id is always
				// sent.
				if (database.projet != null) {
					request.put("projet", database.projet.id);
				}

				request.put("support", supportLight.id);

				HttpClientAsync task = new HttpClientAsync(Controller);
				task.execute(new HttpClientAsyncParam(database, HttpUrl.getSupport(), request, new HttpClientOnFinishProcess() {
					@Override
					public void OnFinishProcess(JSONObject response){
						try {
							// auth_error is checked before status. A value of 1 shows the expiry
							// dialog and navigates back before reporting the error.
							if (response.getInt("auth_error") == 1) {
								
								Controller.expireDialog();
								Controller.historyBack();
								LoadSupport.this.onError();
								
							} else if (response.getInt("auth_error") == 2) {
								
								Controller.alreadyConnectedDialog();
								LoadSupport.this.onError();
								
							} else if (response.getInt("status") == 1) {
								
			          			LoadSupport.this.onComplete(new Support(response.getJSONObject("support")));
			          			
			          		} else if (response.getInt("status") == 2) {
			          			
			          			Controller.createErrorDialog("Erreur", "Impossible de trouver le support.");
								LoadSupport.this.onError();
			          			
			          		}
						} catch (Exception e) {
							ControllerActivity.createLogFileStatically("LoadSupport", e);
							e.printStackTrace();
							LoadSupport.this.onError();
						}		          		
					}
				}));

			} catch (Exception e) {
				ControllerActivity.createLogFileStatically("LoadSupport", e);
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Called from the async completion with a support that is non-null and whose id is not -1 in
	 * offline mode.
	 */
	public abstract void onComplete(Support support);
	
	/**
	 * Called after the error dialog or navigation has already been triggered, so implementations
	 * need not show their own message.
	 */
	public abstract void onError();
	
}
