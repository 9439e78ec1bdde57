/*
 * Switches the app into offline mode on a background thread. It copies the reference lists held by
 * the given Database into local storage and replaces the stored project. Then, for each support
 * and each non-deleted CRIT of that project, it fetches the full record from the server and stores
 * it. Each step sends a (phase, done, total) triple through publishProgress, and onProgressUpdate
 * turns it into a message and a bar on the dialog built in onPreExecute. The worker returns an
 * END_ code; onPostExecute closes the dialog, starts AsyncOfflineExit on any failure code and
 * shows a matching dialog on the controller.
 */
package com.obveza.fibees.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.ref.WeakReference;

import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;
import lib.database.Projet;
import lib.database.Support;
import lib.database.SupportLight;
import lib.form.NewTextView;

import org.json.JSONObject;

import utils.http.AuthException;
import utils.http.HttpClient;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;

public class AsyncOfflineImportDatas extends AsyncTask<Database, Integer, Integer> {

	/**
	 * Phase codes sent as the first value of each progress triple; onProgressUpdate picks the
	 * dialog message from them, while the second and third values become the bar's progress and
	 * max.
	 */
	protected static final int PROGRESS_NO_WEB_ACCESS = -1;
	protected static final int PROGRESS_GENERAL = 1;
	protected static final int PROGRESS_PROJET = 2;
	protected static final int PROGRESS_SUPPORT = 3;
	protected static final int PROGRESS_CRIT = 4;
	protected static final int PROGRESS_AUTH_ERROR = 5;

	/**
	 * Result codes returned by doInBackground; every value other than END_SUCCESS makes
	 * onPostExecute start AsyncOfflineExit before showing its error dialog.
	 */
	protected static final int END_SUCCESS = 1;
	protected static final int END_ERROR_DATABASE = 2;
	protected static final int END_ERROR_CONTROLLER = 3;
	protected static final int END_ERROR_SYNC_SUPPORT = 4;
	protected static final int END_ERROR_SYNC_CRIT = 5;

	/**
	 * Created only in onPreExecute when the controller is alive, and set back to null in
	 * onPostExecute.
	 */
	protected ProgressDialog dialog;

	/**
	 * Held weakly so the running task does not keep a finished activity alive; each use reads it
	 * again and checks for null or finishing.
	 */
	protected WeakReference<ControllerActivity> weakController;

	public AsyncOfflineImportDatas(ControllerActivity controller) {
		weakController = new WeakReference<ControllerActivity>(controller);
	}

	@Override
	protected Integer doInBackground(Database... params) {
		// Only params[0] is used; calling with no argument gives END_ERROR_DATABASE before any
		// storage is touched.
		if(params.length == 0) {
			return END_ERROR_DATABASE;
		}
		ControllerActivity controller = weakController.get();
		// Checked once here; the same controller is then used for every HTTP call and log file for
		// the rest of the run.
		if(controller == null || controller.isFinishing()) {
			return END_ERROR_CONTROLLER;
		}

		Database database = params[0];

		// Synchronisation
		publishProgress(PROGRESS_GENERAL, 0, 37);
		database.saveOfflineOperateur();
		publishProgress(PROGRESS_GENERAL, 1, 37);
		database.saveOfflineSituation();
		publishProgress(PROGRESS_GENERAL, 2, 37);
		database.saveOfflineComplNumVoie();
		publishProgress(PROGRESS_GENERAL, 3, 37);
		database.saveOfflineTypeVoie();
		publishProgress(PROGRESS_GENERAL, 4, 37);
		database.saveOfflineProfondeur();
		publishProgress(PROGRESS_GENERAL, 5, 37);
		database.saveOfflineMasqueNom();
		publishProgress(PROGRESS_GENERAL, 6, 37);
		database.saveOfflineDiametre();
		publishProgress(PROGRESS_GENERAL, 7, 37);
		database.saveOfflineDiametreTube();
		publishProgress(PROGRESS_GENERAL, 8, 37);
		database.saveOfflineTypeCable();
		publishProgress(PROGRESS_GENERAL, 9, 37);
		database.saveOfflineVille();
		publishProgress(PROGRESS_GENERAL, 10, 37);
		database.saveOfflineProjetEtat();
		publishProgress(PROGRESS_GENERAL, 11, 37);
		database.saveOfflineTypeCommande();
		publishProgress(PROGRESS_GENERAL, 12, 37);
		database.saveOfflineSupportType();
		publishProgress(PROGRESS_GENERAL, 13, 37);
		database.saveOfflinePoteauReseau();
		publishProgress(PROGRESS_GENERAL, 14, 37);
		database.saveOfflineReservationType();
		publishProgress(PROGRESS_GENERAL, 15, 37);
		database.saveOfflineNappeNom();
		publishProgress(PROGRESS_GENERAL, 16, 37);
		database.saveOfflineEquipementType();
		publishProgress(PROGRESS_GENERAL, 17, 37);
		database.saveOfflinePoteauModeleType();
		publishProgress(PROGRESS_GENERAL, 18, 37);
		database.saveOfflinePoteauModele();
		publishProgress(PROGRESS_GENERAL, 19, 37);
		database.saveOfflineProjetTypeCableType();
		publishProgress(PROGRESS_GENERAL, 20, 37);
		database.saveOfflineProjetTypeCable();
		publishProgress(PROGRESS_GENERAL, 21, 37);
		database.saveOfflinePoteauRtEtat();
		publishProgress(PROGRESS_GENERAL, 22, 37);
		database.saveOfflinePoteauRtVisuel();
		publishProgress(PROGRESS_GENERAL, 23, 37);
		database.saveOfflinePoteauRtForcerCableBranchement();
		publishProgress(PROGRESS_GENERAL, 24, 37);
		database.saveOfflinePoteauOrientation();
		publishProgress(PROGRESS_GENERAL, 25, 37);
		database.saveOfflinePoteauNappeArmement();
		publishProgress(PROGRESS_GENERAL, 26, 37);
		database.saveOfflinePoteauRtMilieuEnvironnant();
		publishProgress(PROGRESS_GENERAL, 27, 37);
		database.saveOfflinePoteauRtVoisinageElectrique();
		publishProgress(PROGRESS_GENERAL, 28, 37);
		database.saveOfflinePoteauRtAppuiStrategique();
		publishProgress(PROGRESS_GENERAL, 29, 37);
		database.saveOfflinePoteauRtInaccessibiliteVehicule();
		publishProgress(PROGRESS_GENERAL, 30, 37);
		database.saveOfflinePoteauBoitierOptique();
		publishProgress(PROGRESS_GENERAL, 31, 37);
		database.saveOfflineCritType();
		publishProgress(PROGRESS_GENERAL, 32, 37);
		database.saveOfflineChambreEtat();
		publishProgress(PROGRESS_GENERAL, 33, 37);
		database.saveOfflineSupportBalType();
		publishProgress(PROGRESS_GENERAL, 34, 37);
		database.saveOfflineMasqueBalType();
		publishProgress(PROGRESS_GENERAL, 35, 37);
		database.saveOfflineAerienBalType();
		publishProgress(PROGRESS_GENERAL, 36, 37);
		database.saveOfflineAdministrateur();
		publishProgress(PROGRESS_GENERAL, 37, 37);

		// Projet
		Projet.deleteAllFromDb();
		// Stored Projet data is cleared first, then database.projet is saved with saveToDb(true),
		// shown as a single 0 / 1 to 1 / 1 step.
		publishProgress(PROGRESS_PROJET, 0, 1);
		database.projet.saveToDb(true);
		publishProgress(PROGRESS_PROJET, 1, 1);

		// Counts consecutive failed fetches of the same item and is reset to 0 after each success,
		// so five failures in a row on one support abort the run while failures spread over
		// several supports do not add up.
		int retry = 0;

		// Supports
		SupportLight.deleteAllFromDb();
		// Light supports, full supports and light CRIT entries are all cleared before the loop, so
		// a run that stops partway leaves only the items saved so far.
		Support.deleteAllFromDb();
		CritLight.deleteAllFromDb();
		int max = database.projet.supports.length;
		for(int i = 0; i < max; i++) {
			// Published before the fetch, so the bar shows how many supports are already done out
			// of max.
			publishProgress(PROGRESS_SUPPORT, i, max);
			SupportLight sl = database.projet.supports[i];
			// The light entry is saved before the server call, and again on each retry of the same
			// index.
			sl.saveToDb(true);
			try {
				JSONObject supportRes = HttpClient.call(controller, new HttpClientParam(database, HttpUrl.getSupport(), new JSONObject().put("projet", database.projet.id).put("support", sl.id)));
				// Returns the response or throws AuthException; the catch below uses the exception
				// type to choose between the authentication message and the connection message.
				supportRes = AuthException.checkAuthException(supportRes);
				new Support(supportRes.getJSONObject("support")).saveToDb();
				retry = 0;
			} catch(Exception e) {
				if(e instanceof AuthException) {
					publishProgress(PROGRESS_AUTH_ERROR, i, max);
				} else {
					publishProgress(PROGRESS_NO_WEB_ACCESS, i, max);
				}
				controller.createLogFile("AsyncOfflineImportDatas", e);
				e.printStackTrace();
				// Decrementing i cancels the loop's i++, so the same support is tried again: a
				// failure at i = 3 sets i to 2 and the loop brings it back to 3.
				--i;
				retry++;
				// The fifth consecutive failure ends the task with END_ERROR_SYNC_SUPPORT; before
				// each of the earlier retries the worker pauses one second.
				if(retry == 5) {
					return END_ERROR_SYNC_SUPPORT;
				}
				try {
					Thread.sleep(1000);
				} catch(InterruptedException ie) {
					controller.createLogFile("AsyncOfflineImportDatas", ie);
					ie.printStackTrace();
				}
			}
		}
		publishProgress(PROGRESS_SUPPORT, max, max);

		// CRIT
		retry = 0;
		// The counter was reset just above, so failures left over from the support phase do not
		// count toward the CRIT limit.
		max = database.projet.crits.length;
		for(int i = 0; i < max; i++) {
			publishProgress(PROGRESS_CRIT, i, max);
			CritLight cl = database.projet.crits[i];
			// CRIT marked deleted are neither saved nor fetched, and skipping one does not reset
			// retry.
			if(!cl.isDeleted) {
				cl.saveToDb(true);
				try {
					JSONObject critRes = HttpClient.call(controller, new HttpClientParam(database, HttpUrl.getCrit(), new JSONObject().put("projet", database.projet.id).put("crit", cl.id)));
					critRes = AuthException.checkAuthException(critRes);
					new Crit(critRes.getJSONObject("crit")).saveToDb();
					retry = 0;
				} catch(Exception e) {
					if(e instanceof AuthException) {
						publishProgress(PROGRESS_AUTH_ERROR, i, max);
					} else {
						publishProgress(PROGRESS_NO_WEB_ACCESS, i, max);
					}
					controller.createLogFile("AsyncOfflineImportDatas", e);
					e.printStackTrace();
					// Same retry scheme as for supports: the index repeats until a fetch succeeds
					// or five fail in a row, which returns END_ERROR_SYNC_CRIT.
					--i;
					retry++;
					if(retry == 5) {
						return END_ERROR_SYNC_CRIT;
					}
					try {
						Thread.sleep(1000);
					} catch(InterruptedException ie) {
						controller.createLogFile("AsyncOfflineImportDatas", ie);
						ie.printStackTrace();
					}
				}
			}
		}

		// Sent once after every CRIT is handled, with an empty JSON body; its response is not
		// read.
		HttpClient.call(controller, new HttpClientParam(database, HttpUrl.lockuser(), new JSONObject()));

		// The offline flag is set only after every step above has passed; any early return leaves
		// it unchanged.
		database.projet.isOffline = true;

		// The final publish leaves the bar at max / max of the CRIT phase.
		publishProgress(PROGRESS_CRIT, max, max);
		return END_SUCCESS;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground; nothing is shown if the controller is gone
		// or finishing, and an existing dialog is kept as is.
		if(dialog == null) {
			ControllerActivity controller = weakController.get();
			if(controller != null && !controller.isFinishing()) {
				NewTextView view = (NewTextView)controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
				view.setText("Mise en place du mode hors-connexion...");
				dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
				dialog.setCustomTitle(view);
				dialog.setMessage("Synchronisation et sauvegarde...");
				dialog.setProgressNumberFormat("%1d / %2d");
				dialog.setCancelable(false);
				dialog.setIndeterminate(false);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.show();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// The error codes change only the message, and the bar keeps the index and max sent with
		// them, so it stays on the failing item.
		switch(progress[0]) {
			case PROGRESS_GENERAL:
				dialog.setMessage("Synchronisation et sauvegarde des données de l'application...");
				break;
			case PROGRESS_PROJET:
				dialog.setMessage("Synchronisation et sauvegarde du projet...");
				break;
			case PROGRESS_SUPPORT:
				dialog.setMessage("Synchronisation et sauvegarde des supports...");
				break;
			case PROGRESS_CRIT:
				dialog.setMessage("Synchronisation et sauvegarde des CRIT...");
				break;
			case PROGRESS_NO_WEB_ACCESS:
				dialog.setMessage("Problème de synchronisation (Perte de connexion, support/CRIT corrompu...)");
				break;
			case PROGRESS_AUTH_ERROR:
				dialog.setMessage("Erreur d'authentification : Compte verrouillé ou validité expirée...");
				break;
			default:
				break;
		}
		// Each triple sets both values, so a change of phase rescales the bar, for example from 37
		// / 37 to 0 / 1 when the project step starts.
		dialog.setProgress(progress[1]);
		dialog.setMax(progress[2]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The dialog is closed before the controller check, so it goes away even when the activity
		// is finishing.
		if(dialog != null) {
			dialog.dismiss();
		}
		dialog = null;

		ControllerActivity controller = weakController.get();
		if(controller == null || controller.isFinishing()) {
			return;
		}

		// Failures start AsyncOfflineExit with the Database singleton rather than the instance
		// given to execute.
		if(result == END_ERROR_DATABASE || result == END_ERROR_CONTROLLER || result == END_ERROR_SYNC_SUPPORT || result == END_ERROR_SYNC_CRIT) {
			// On failure, leave offline mode through AsyncOfflineExit
			Database database = Database.getInstance();
			new AsyncOfflineExit(controller).execute(database);
		}

		switch(result) {
			case END_SUCCESS:
				// invalidateOptionsMenu lets the activity rebuild its options menu now that
				// offline mode is on.
				controller.createSuccessDialog("Succès !", "Le mode hors-connexion a été activé avec succès.");
				controller.invalidateOptionsMenu();
				break;
			case END_ERROR_DATABASE:
			case END_ERROR_CONTROLLER:
				controller.createErrorDialog("Erreur !", "Un problème est survenu. Impossible de mettre en place le mode Hors-Connexion. Veuillez réessayer.");
				break;
			case END_ERROR_SYNC_SUPPORT:
				controller.createErrorDialog("Erreur !", "Un support bloque la mise en place du mode Hors-Connexion. Veuillez réessayer.");
				break;
			case END_ERROR_SYNC_CRIT:
				controller.createErrorDialog("Erreur !", "Un CRIT bloque la mise en place du mode Hors-Connexion. Veuillez réessayer.");
				break;
			default:
				break;
		}
	}
}
