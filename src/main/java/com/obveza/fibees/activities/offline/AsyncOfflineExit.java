/*
 * Leaves offline mode in the background. If the current project is offline, it first asks the
 * server to unlock the user, then wipes the locally stored tables and the "offline" file.
 * onPreExecute builds a horizontal progress dialog on the UI thread. doInBackground makes the
 * network call and the deletions while publishing (kind, step, max) triples, and onProgressUpdate
 * turns each triple into the dialog's message and bar. onPostExecute dismisses the dialog and
 * shows an error or success dialog. The activity is held weakly, so if it is gone the task aborts
 * early or skips the final UI.
 */
package com.obveza.fibees.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.ref.WeakReference;

import lib.controller.Parameter;
import lib.database.Administrateur;
import lib.database.AerienBalType;
import lib.database.ChambreEtat;
import lib.database.ChambreProfondeur;
import lib.database.ComplNumVoie;
import lib.database.Crit;
import lib.database.CritType;
import lib.database.Database;
import lib.database.Diametre;
import lib.database.DiametreTube;
import lib.database.EquipementType;
import lib.database.MasqueBalType;
import lib.database.MasqueNom;
import lib.database.NappeNom;
import lib.database.Operateur;
import lib.database.PoteauBoitierOptique;
import lib.database.PoteauModele;
import lib.database.PoteauModeleType;
import lib.database.PoteauNappeArmement;
import lib.database.PoteauOrientation;
import lib.database.PoteauReseau;
import lib.database.PoteauRtAppuiStrategique;
import lib.database.PoteauRtEtat;
import lib.database.PoteauRtForcerCableBranchement;
import lib.database.PoteauRtInaccessibiliteVehicule;
import lib.database.PoteauRtMilieuEnvironnant;
import lib.database.PoteauRtVoisinageElectrique;
import lib.database.Projet;
import lib.database.ProjetEtat;
import lib.database.ProjetTypeCable;
import lib.database.ProjetTypeCableType;
import lib.database.ReservationType;
import lib.database.Situation;
import lib.database.Support;
import lib.database.SupportBalType;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.TypeCable;
import lib.database.TypeCommande;
import lib.database.TypeVoie;
import lib.database.Ville;
import lib.form.NewTextView;

import org.json.JSONObject;

import utils.http.HttpClient;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;

public class AsyncOfflineExit extends AsyncTask<Database, Integer, Integer> {

	/**
	 * Result codes returned by doInBackground and switched on in onPostExecute.
	 */
	protected static final int ERROR_UNLOCK_USER = 4;
	protected static final int ERROR_CONTROLLER = 3;
	protected static final int ERROR_DATABASE = 2;
	protected static final int SUCCESS = 1;
	
	/**
	 * First value of each progress triple, used to pick the dialog message. doInBackground here
	 * publishes only PROGRESS_DELETE.
	 */
	protected static final int PROGRESS_SUPPORT = 1;
	protected static final int PROGRESS_DELETE = 2;
	
	/**
	 * Held weakly so the task does not keep a destroyed activity alive, which means get() may
	 * return null at any step.
	 */
	protected WeakReference<ControllerActivity> weakController;
	/**
	 * Created only when the activity is alive at pre-execute time.
	 */
	protected ProgressDialog dialog;
	
	public AsyncOfflineExit(ControllerActivity controller) {
		super();
		this.weakController = new WeakReference<ControllerActivity>(controller);
	}
	
	@Override
	protected Integer doInBackground(Database... params) {
		
		// With no Database argument the task returns before touching anything.
		if(params.length == 0)
			return ERROR_DATABASE;

		
		Database db = params[0];
		int ret = ERROR_DATABASE;
		
		ControllerActivity	controller = this.weakController.get();
		
		// Checked before any deletion, so a closing activity leaves local data untouched.
		if (controller == null || controller.isFinishing())
			return ERROR_CONTROLLER;
		
		// Only an offline project needs the server unlock. A null reply or one without a "success"
		// key stops the task before any deletion, so the user stays offline with the data intact.
		if(db.projet.isOffline) {
		
			JSONObject result = HttpClient.call(controller, new HttpClientParam(db, HttpUrl.unlockuser(), new JSONObject()));
			
			if(result == null || !result.has("success"))
				return (ERROR_UNLOCK_USER);
			
		}
		
		// Each triple is (PROGRESS_DELETE, step, 40). Step 0 comes before the first deletion, and
		// step n comes after the nth table, so the bar reads 40 / 40 right after the 40th table,
		// AerienBalType, is emptied.
		this.publishProgress(PROGRESS_DELETE, 0, 40);

		Projet.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 1, 40);
		SupportLight.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 2, 40);
		Support.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 3, 40);
		Crit.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 4, 40);
		Operateur.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 5, 40);
		Administrateur.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 6, 40);
		Situation.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 7, 40);
		ComplNumVoie.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 8, 40);
		TypeVoie.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 9, 40);
		ChambreProfondeur.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 10, 40);
		MasqueNom.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 11, 40);
		Diametre.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 12, 40);
		DiametreTube.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 13, 40);
		TypeCable.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 14, 40);
		Ville.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 15, 40);
		ProjetEtat.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 16, 40);
		TypeCommande.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 17, 40);
		SupportType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 18, 40);
		PoteauReseau.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 19, 40);
		ReservationType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 20, 40);
		NappeNom.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 21, 40);
		EquipementType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 22, 40);
		PoteauModeleType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 23, 40);
		PoteauModele.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 24, 40);
		ProjetTypeCableType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 25, 40);
		ProjetTypeCable.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 26, 40);
		PoteauRtEtat.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 27, 40);
		PoteauRtForcerCableBranchement.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 28, 40);
		PoteauOrientation.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 29, 40);
		PoteauNappeArmement.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 30, 40);
		PoteauRtMilieuEnvironnant.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 31, 40);
		PoteauRtVoisinageElectrique.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 32, 40);
		PoteauRtAppuiStrategique.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 33, 40);
		PoteauRtInaccessibiliteVehicule.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 34, 40);
		PoteauBoitierOptique.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 35, 40);
		CritType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 36, 40);
		ChambreEtat.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 37, 40);
		SupportBalType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 38, 40);
		MasqueBalType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 39, 40);
		AerienBalType.deleteAllFromDb();
		this.publishProgress(PROGRESS_DELETE, 40, 40);
		// The "offline" file is removed only after every table has been emptied.
		ControllerActivity.deleteFileStatically("offline");
		ret = SUCCESS;
		// Clears the flag on the project of the Database passed in, so in-memory state matches the
		// emptied storage.
		db.projet.isOffline = false;
		return ret;
	}

    @Override
    protected void onPreExecute() {  
        
    	if (this.dialog == null) {
			ControllerActivity controller = this.weakController.get();
			
			if (controller != null && !controller.isFinishing()) {
				// The inflated title bar is a NewTextView, used through TextView to set its text.
				TextView title = (TextView) ((NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null));
				
				title.setText("Traitement des données hors-connexion...");
				
		        this.dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
		        this.dialog.setCustomTitle(title);
		        this.dialog.setMessage("Traitement en cours...");
		        // Shows the step and the total, for example "12 / 40".
		        this.dialog.setProgressNumberFormat("%1d / %2d");
		        // Not cancelable, so the user cannot close the dialog while tables are being
		        // deleted.
		        this.dialog.setCancelable(false);
		        this.dialog.setIndeterminate(false);
		        this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        this.dialog.show();
			}
    	}
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    	
    	// progress[0] picks the message. An unknown kind keeps the current message but still moves
    	// the bar.
    	switch(progress[0]) {
    	case AsyncOfflineExit.PROGRESS_SUPPORT:
            this.dialog.setMessage("Synchronisation et sauvegarde des supports...");
    		break;
    	case AsyncOfflineExit.PROGRESS_DELETE:
            this.dialog.setMessage("Suppression des données hors-connexion...");
    		break;
    	}
    	
        // progress[1] is the step and progress[2] the total, so (2, 12, 40) shows the delete
        // message at 12 / 40.
        this.dialog.setProgress(progress[1]);
        this.dialog.setMax(progress[2]);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
    	
    	// Dismissed before the activity check, so the dialog closes even when the result UI is
    	// skipped.
    	if (this.dialog != null)
    		this.dialog.dismiss();
    	this.dialog = null;
    	
    	ControllerActivity controller = this.weakController.get();
		
		if (controller == null || controller.isFinishing())
			return ;
    	
    	Database db;
    	switch(result) {
    	// Reached only when the unlock failed, before anything was deleted, so retrying is
    	// possible.
    	case ERROR_UNLOCK_USER:
    		controller.createErrorDialog("Impossible de quitter le mode hors connexion.", "L'application ne parvient pas à communiquer avec le serveur. "
    				+ "Impossible de quitter le mode hors connexion, veuillez réessayer.");
    		break;
    	case ERROR_CONTROLLER:
    	// ERROR_CONTROLLER is shown only if the activity came back by the time the task finished,
    	// since a missing activity returns above.
    	case ERROR_DATABASE:
    		controller.createErrorDialog("Erreur !", "Un problème est survenu. Impossible de quitter le mode connexion. Veuillez réessayer.");
    		break;
    	case SUCCESS:
    		// Success reads the singleton Database. If a project is loaded, it opens the support
    		// search page titled with the project name and operator name.
    		db = Database.getInstance();
    		controller.createSuccessDialog("Succès !", "Le mode hors-connexion a été désactivé avec succès.");
    		if (db.projet != null)
    			controller.loadPage(new Parameter("supports.search.table.SupportSearchTable", "default", new String[] {}, (db.projet.Nom + ", " + db.projet.getOperateur().nom + " > Rechercher un support"), false));
    		break;
    	}
    }
}
