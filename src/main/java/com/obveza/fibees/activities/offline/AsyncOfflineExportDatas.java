/*
 * Pushes locally modified offline data to the server in the background, first each updated support
 * and then each updated CRIT, with one HTTP request per item. For each successful reply it reads
 * the "ids" object, which maps old local ids to server ids, and starts a picture upload with it.
 * It then rewrites the local ids through changeId, clears the item's isUpdated flag and saves it.
 * Failed items are retried after a one-second pause, and items that fail five times in a row are
 * collected into an AsyncErrorDatas. Progress codes published by the worker set the dialog text,
 * and onPostExecute closes the dialog, asks whether to leave offline mode and lists any failed
 * items.
 */
package com.obveza.fibees.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.crits.lib.CritUploadPictures;
import com.obveza.fibees.activities.supports.lib.SupportUploadPictures;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lib.controller.Parameter;
import lib.database.Aerien;
import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.CableNappe;
import lib.database.CableTube;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;
import lib.database.Equipement;
import lib.database.Masque;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.Tube;
import lib.form.ListingView;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.http.AuthException;
import utils.http.HttpClient;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;

public class AsyncOfflineExportDatas extends AsyncTask<Database, Integer, AsyncErrorDatas> {
	
	/**
	 * First value of each publishProgress triple; the second is the current index and the third is
	 * the total for the running phase.
	 */
	protected final static int PROGRESS_NO_WEB_ACCESS = -1;
	protected final static int PROGRESS_SUPPORT = 1;
	protected final static int PROGRESS_CRIT = 2;
	protected final static int PROGRESS_AUTH_ERROR = 3;
	
	/**
	 * Built in onPreExecute, updated in onProgressUpdate and dismissed in onPostExecute, all on
	 * the UI thread.
	 */
	protected ProgressDialog dialog;
	
	/**
	 * Held weakly so the running task does not keep the activity alive; every phase that needs it
	 * checks for null or isFinishing first.
	 */
	protected WeakReference<ControllerActivity> weakController;
	
	public AsyncOfflineExportDatas(ControllerActivity controller) {
		weakController = new WeakReference<ControllerActivity>(controller);
	}

	
	@Override
	protected AsyncErrorDatas doInBackground(Database... params) {
		
		// With no Database or no live activity, null is returned and onPostExecute shows no error
		// list.
		if (params.length == 0) {
			return null;
		}
		
		ControllerActivity controller = weakController.get();
		if( controller == null || controller.isFinishing() ) return null;
		
		ArrayList<SupportLight> errorSupports = new ArrayList<SupportLight>();
		ArrayList<CritLight> errorCrits = new ArrayList<CritLight>();
		
		SupportLight sl;
		Support support;
		int error;
		
		int length;
		
		Database db = params[0];
		JSONObject json;
		String url;
		JSONArray list;
		JSONObject object;
		JSONObject ids;
		
		// Number of supports in the loaded project; the loop index doubles as the progress value.
		length = db.projet.supports.length;
		
		error = 0;
		for( int i = 0 ; i < length ; ++i) {
			
			publishProgress( PROGRESS_SUPPORT, i, length);
			
			sl = db.projet.supports[i];
			// Only items flagged as locally modified are sent; skipped items count toward progress
			// but cost no request.
			if( ! sl.isUpdated ) continue;
			
			try {
				
				// Loads the full record behind the light entry; a support missing from the
				// database is skipped silently and not reported as an error.
				support = Support.getByIdFromDb(sl.id);
				if( support == null ) continue;
				
				url = HttpUrl.syncSupport();
				json = new JSONObject();
				// The request body pairs the whole project with the single support being synced.
				json.put("projet", db.projet.toJson());
				json.put("support", support.toJson());
				
				HttpClientParam param = new HttpClientParam(db, url, json);
				
				// An authentication failure surfaces as AuthException, which the catch block tells
				// apart from any other failure.
				json = AuthException.checkAuthException(HttpClient.call(controller, param));
				ids = json.getJSONObject("ids");
				
				// The picture upload gets the raw id map and is started before the local ids below
				// are rewritten.
				new SupportUploadPictures(controller, db, support)
					.refreshId(ids)
					.start();
				
				// Each entry is an {"old", "new"} pair; for example {"old": 12, "new": 845} calls
				// Support.changeId(12, 845). A reply missing any of these arrays throws and counts
				// as a failed attempt.
				list = ids.getJSONArray("Support");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Support.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("Masque");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Masque.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("Alveole");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Alveole.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("AlveoleDetail");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					AlveoleDetail.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("CableAlveole");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					CableAlveole.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("Tube");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Tube.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("CableTube");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					CableTube.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("Aerien");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Aerien.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("Nappe");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Nappe.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("NappeDetail");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					NappeDetail.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("CableNappe");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					CableNappe.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				list = ids.getJSONArray("Equipement");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Equipement.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				// The flag is cleared only after every remap has succeeded, so a failed attempt
				// leaves the support marked for a later sync.
				sl.isUpdated = false;
				sl.saveToDb(true);
				
			} catch (Exception e) {
				
				// Picks the dialog text: an account or expiry problem versus any other error such
				// as a lost connection or bad data.
				if( e instanceof AuthException ) {
					publishProgress( PROGRESS_AUTH_ERROR, i, length);
				} else {
					publishProgress( PROGRESS_NO_WEB_ACCESS, i, length);
				}
				
				ControllerActivity.createLogFileStatically("AsyncOfflineExportDatas", e);
				e.printStackTrace();
				error = error + 1;
				// Retry the same support up to 5 times
				if( error < 5 ) {
					// The decrement cancels the loop's ++i, so the same index is sent again after
					// the pause. With error counts 1 through 4 the item is retried, and the fifth
					// consecutive failure falls through to be recorded.
					--i;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						ControllerActivity.createLogFileStatically("AsyncOfflineExportDatas", e1);
						e1.printStackTrace();
					}
					continue;
				}
				// Reached only after five consecutive failures on this item.
				errorSupports.add(sl);
			}
			// Reset after a success or after giving up, so the next item starts with its own
			// count.
			error = 0;
		}
		
		// Sends a final update so the bar shows the supports phase as complete.
		publishProgress( PROGRESS_SUPPORT, length, length);
		CritLight cl;
		Crit crit;
		
		length = db.projet.crits.length;
		error = 0;
		// Same send, retry and record pattern as the supports loop, but only Crit ids are
		// remapped.
		for( int i = 0 ; i < length ; ++i) {
			
			publishProgress( PROGRESS_CRIT, i, length);
			
			cl = db.projet.crits[i];
			if( ! cl.isUpdated ) continue;
			
			try {
				
				crit = Crit.getByIdFromDb(cl.id);
				if( crit == null ) continue;
				
				url = HttpUrl.syncCrit();
				json = new JSONObject();
				json.put("projet", db.projet.toJson());
				json.put("crit", crit.toJson());
				
				HttpClientParam param = new HttpClientParam(db, url, json);
				
				json = AuthException.checkAuthException(HttpClient.call(controller, param));
				ids = json.getJSONObject("ids");
				
				new CritUploadPictures(controller, db, crit)
					.refreshId(ids)
					.start();
				
				list = ids.getJSONArray("Crit");
				for( int k = 0 ; k < list.length() ; ++k) {
					object = list.getJSONObject(k);
					Crit.changeId( object.getInt("old"), object.getInt("new") );
				}
				
				cl.isUpdated = false;
				cl.saveToDb(true);
				
			} catch (Exception e) {
				
				if( e instanceof AuthException ) {
					publishProgress( PROGRESS_AUTH_ERROR, i, length);
				} else {
					publishProgress( PROGRESS_NO_WEB_ACCESS, i, length);
				}
				
				ControllerActivity.createLogFileStatically("AsyncOfflineExportDatas", e);
				e.printStackTrace();
				error = error + 1;
				// Retry the same CRIT up to 5 times
				if( error < 5 ) {
					--i;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						ControllerActivity.createLogFileStatically("AsyncOfflineExportDatas", e1);
						e1.printStackTrace();
					}
					continue;
				}
				errorCrits.add(cl);
			}
			error = 0;
		}
		publishProgress( PROGRESS_CRIT, length, length);
		
		// The project is saved once, after both phases have run.
		db.projet.saveToDb( true );
		
		// Typed arrays are needed because AsyncErrorDatas takes SupportLight[] and CritLight[];
		// empty lists give empty arrays, not null.
		SupportLight[] ret1 = errorSupports.toArray(new SupportLight[0]);
		CritLight[] ret2 = errorCrits.toArray(new CritLight[0]);
		return new AsyncErrorDatas(ret1, ret2);
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is built only if it does not exist yet and the activity is still alive.
		if( dialog == null ) {
			
			ControllerActivity context = weakController.get();
			if( context == null || context.isFinishing() ) return;
			
			TextView title = (NewTextView) context.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
			title.setText("Syncronisation des données hors-connexion...");
		
			dialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
			dialog.setCustomTitle(title);
			dialog.setMessage("Synchronisation et sauvegarde...");
			// Shows the current index over the phase total, for example "3 / 20".
			dialog.setProgressNumberFormat("%1d / %2d");

			// Not cancelable, so the user cannot dismiss it while the sync runs.
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		
		// progress[0] selects the message; codes other than these four leave the text unchanged.
		switch (progress[0]) {
		case PROGRESS_AUTH_ERROR:
			dialog.setMessage("Erreur d'authentification : Compte verrouillé ou validité expirée...");
			break;
		case PROGRESS_CRIT:
			dialog.setMessage("Synchronisation et sauvegarde des CRIT sur le serveur...");
			break;
		case PROGRESS_SUPPORT:
			dialog.setMessage("Synchronisation et sauvegarde des supports sur le serveur...");
			break;
		case PROGRESS_NO_WEB_ACCESS:
			dialog.setMessage("Problème de synchronisation (Perte de connexion, support/CRIT corrompu...)");
			break;
		}

		dialog.setProgress(progress[1]);
		// The maximum is set on every update because the total switches from the support count to
		// the CRIT count between phases.
		dialog.setMax(progress[2]);
	}

	@Override
	protected void onPostExecute(AsyncErrorDatas errors) {
		
		if( dialog != null ) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The window the dialog belonged to is already gone.
				ControllerActivity.createLogFileStatically("AsyncOfflineExportDatas", e);
			}
			// Cleared so the dismissed dialog is not kept.
			dialog = null;
		}
		
		final ControllerActivity controller = weakController.get();
		if( controller == null || controller.isFinishing() ) return;
		
		// The yes choice runs AsyncOfflineExit on the shared Database; the no choice opens the
		// support search page, but only when a project is loaded.
		ListingView alert = new ListingView(controller);
		alert
		.addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Database db = Database.getInstance();
				new AsyncOfflineExit(controller).execute(db);
			}
		})
		.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Database db = Database.getInstance();
				if( db.projet != null ) {
					controller.loadPage(
						new Parameter(
						    "supports.search.table.SupportSearchTable",
						    "default",
						    new String[0],
						    db.projet.Nom + ", " + db.projet.getOperateur().nom + " > Rechercher un support",
						    false
						)
					);
				}
			}
		})
		.show("La synchronisation a été effectuée ! Vos modifications de supports ont été sauvegardées sur le serveur ! Voulez-vous quitter le mode hors-connexion ?");
		
		// The question above is shown whether or not errors occurred; the error dialog, if any, is
		// created after it.
		if( errors != null ) {
			
			SupportLight[] supportErrors = errors.getSupportsLight();
			CritLight[] critErrors = errors.getCritsLight();
			
			StringBuilder content = new StringBuilder();
			
			if( supportErrors.length > 0 ) {
				
				StringBuilder builder = new StringBuilder();
				
				SupportLight sl;
				// Each label is prefixed with ", " and substring(2) later drops the first
				// separator. For example, type X, city id 75 and number 4 give ", X 75-4", which
				// becomes "X 75-4".
				for( int i = 0 ;  i < supportErrors.length ; ++i) {
					sl = supportErrors[i];
					builder.append(", ");
					if( sl == null ) {
						builder.append("SUPPORT INTROUVABLE");
					} else {
						if( sl.supportType == null ) {
							// The trailing space keeps the "type city-number" layout when the type
							// is unknown.
							builder.append("TYPE INCONNU ");
						} else {
							builder.append(sl.supportType.nom);
							builder.append(" ");
						}
						if( sl.ville == null ) {
							builder.append("VILLE INCONNU");
						} else {
							builder.append(sl.ville.id);
						}
						builder.append("-");
						builder.append(sl.numero);
					}
				}
				content.append("/!\\ ATTENTION /!\\ Impossible de synchroniser les supports suivant : ");
				content.append(builder.toString().substring(2));
				content.append(".");
			}
			
			if( critErrors.length > 0 ) {
				
				StringBuilder builder = new StringBuilder();
				
				CritLight cl;
				for( int i = 0 ;  i < critErrors.length ; ++i) {
					cl = critErrors[i];
					builder.append(", ");
					if( cl == null ) {
						builder.append("CRIT INTROUVABLE");
					} else {
						// CRIT labels take the form "type : cityId".
						builder.append(cl.type);
						builder.append(" : ");
						if( cl.ville == null ) {
							builder.append("VILLE INCONNU");
						} else {
							builder.append(cl.ville.id);
						}
					}
				}
				content.append("/!\\ ATTENTION /!\\ Impossible de synchroniser les CRIT suivant : ");
				content.append(builder.toString().substring(2));
				content.append(".");
			}
			
			// The error dialog appears only when at least one support or CRIT failed, and both
			// paragraphs share one message.
			if( supportErrors.length > 0 || critErrors.length > 0 ) {
				controller.createErrorDialog( "/!\\ ATTENTION /!\\ Des erreurs sont survenues !", content.toString() );
			}
		}
	}

}
