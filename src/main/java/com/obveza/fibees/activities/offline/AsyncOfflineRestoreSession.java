/*
 * Restores the offline session on a background thread while a horizontal progress dialog tracks
 * it. doInBackground first pulls 37 reference tables from the Database passed to execute and
 * publishes one tick per table. It then clears the current support and crit and reloads the
 * selected project. onPreExecute builds the dialog and onProgressUpdate rewrites its message and
 * counters from each published triple. onPostExecute closes the dialog and, when the shared
 * Database instance holds a project, opens the support search page.
 */
package com.obveza.fibees.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.ref.WeakReference;

import lib.controller.Parameter;
import lib.database.Database;
import lib.database.Projet;
import lib.form.NewTextView;

public class AsyncOfflineRestoreSession extends AsyncTask<Database, Integer, Void> {

    /**
     * Kinds of progress sent as the first value of each publishProgress triple; onProgressUpdate
     * picks the dialog message from it.
     */
    protected static final int PROGRESS_GENERAL = 1;
    protected static final int PROGRESS_PROJET = 2;

    /**
     * Held weakly so the running task does not keep a destroyed activity alive; each callback
     * re-reads it and stops when it is gone or finishing.
     */
    protected WeakReference<ControllerActivity> weakController;
    /**
     * Created in onPreExecute and set back to null after dismissal in onPostExecute.
     */
    protected ProgressDialog dialog;

    public AsyncOfflineRestoreSession(ControllerActivity controller) {
        weakController = new WeakReference<>(controller);
    }

    @Override
    protected Void doInBackground(Database... paramsArray) {
        // Nothing is restored when execute was called without a Database.
        if (paramsArray.length == 0)
            return null;

        ControllerActivity controller = weakController.get();
        if (controller == null || controller.isFinishing())
            return null;

        Database database = paramsArray[0];

        int progress = 0;
        // Equals the number of getOffline calls below (32 general tables plus 5 crit tables), so
        // the bar reads 37 / 37 after the last one; adding or removing a table means changing this
        // count too.
        int max = 37;
        // Each triple is (kind, progress, max); this first one sends 0 so the bar starts empty
        // before any table is read.
        publishProgress(PROGRESS_GENERAL, progress, max);
        database.getOfflineAdministrateur();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineOperateur();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineSituation();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineComplNumVoie();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineTypeVoie();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineProfondeur();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineMasqueNom();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineDiametre();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineDiametreTube();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineTypeCable();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineVille();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineProjetEtat();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineTypeCommande();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineSupportType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauReseau();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineReservationType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineNappeNom();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineEquipementType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauModeleType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauModele();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineProjetTypeCableType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineProjetTypeCable();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauRtEtat();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauRtVisuel();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauRtForcerCableBranchement();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauOrientation();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauNappeArmement();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauRtMilieuEnvironnant();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauRtVoisinageElectrique();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauRtAppuiStrategique();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauRtInaccessibiliteVehicule();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflinePoteauBoitierOptique();
        publishProgress(PROGRESS_GENERAL, ++progress, max);


        //CRITS
        database.getOfflineCritType();
        // The crit tables continue the same counter, moving it from 33 to 37.
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineChambreEtat();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineSupportBalType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineMasqueBalType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);
        database.getOfflineAerienBalType();
        publishProgress(PROGRESS_GENERAL, ++progress, max);

        //CHARGEMENT DU PROJET EN COURS
        progress = 1;
        max = 1;
        publishProgress(PROGRESS_PROJET, 0, max);
        // Support and crit are cleared before the project is reloaded, so no selection from before
        // the restore stays set.
        database.support = null;
        database.crit = null;
        // onPostExecute navigates only if this lookup yields a project.
        database.projet = Projet.getSelectedFromDb();
        publishProgress(PROGRESS_PROJET, progress, max);


        return null;
    }


    @Override
    protected void onPreExecute() {

        // Keeps the existing dialog if onPreExecute runs again while one is still set.
        if (dialog != null)
            return;

        ControllerActivity controller = weakController.get();
        if (controller == null || controller.isFinishing())
            return;

        // The inflated title bar is cast to NewTextView, so the root of R.layout.dialog_title_bar
        // has to be one.
        TextView titleView = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
        titleView.setText("Restauration du mode hors-connexion...");

        dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setCustomTitle(titleView);
        dialog.setMessage("Récupération des données...");
        // Shows current and maximum, for example 12 / 37 during the first phase.
        dialog.setProgressNumberFormat("%1d / %2d");
        // Not cancelable, so the user cannot close it while the background work runs.
        dialog.setCancelable(false);
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();

    }




    @Override
    protected void onProgressUpdate(Integer... values) {


        // values comes from publishProgress: [0] is the kind, [1] the progress, [2] the max; an
        // unknown kind keeps the previous message.
        switch (values[0]) {
            case PROGRESS_GENERAL:
                dialog.setMessage("Récupération des données de l'application...");
                break;
            case PROGRESS_PROJET:
                dialog.setMessage("Récupération du projet...");
                break;
        }

        dialog.setProgress(values[1]);
        dialog.setMax(values[2]);
    }

    @Override
    protected void onPostExecute(Void result) {
        // The dialog is dismissed before the activity check, so it closes even when no navigation
        // follows.
        if (dialog != null)
            dialog.dismiss();
        dialog = null;

        ControllerActivity controller = weakController.get();
        if (controller == null || controller.isFinishing())
            return;

        // The project is read from Database.getInstance() rather than from the object passed to
        // execute. When it is set, the support search table opens with a title built from the
        // project name and its operator's name; otherwise the activity stays where it is.
        Database database = Database.getInstance();


        //GO TO SUPPORT LIST
        if (database.projet != null)
            controller.loadPage(new Parameter(
                    "supports.search.table.SupportSearchTable",
                    "default",
                    new String[]{},
                    database.projet.Nom + ", " + database.projet.getOperateur().nom + " > Rechercher un support",
                    true));
    }
}
