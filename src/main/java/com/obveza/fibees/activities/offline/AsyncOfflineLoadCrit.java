/*
 * Loads one CRIT from local storage by numeric id on a background thread and hands it to the
 * OnOfflineLoadCrit callback on the UI thread, under a two-step progress dialog. The callback
 * supplies the search values through getParameters, receives the result through setCrit, and gets
 * the same value again in onComplete.
 */
package com.obveza.fibees.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.ref.WeakReference;

import lib.database.Crit;
import lib.database.Database;
import lib.form.NewTextView;

public class AsyncOfflineLoadCrit extends AsyncTask<OnOfflineLoadCrit, Integer, OnOfflineLoadCrit> {

	protected ProgressDialog dialog;

	protected WeakReference<ControllerActivity> weakController;

	public AsyncOfflineLoadCrit(ControllerActivity controller) {
		weakController = new WeakReference<ControllerActivity>(controller);
	}

	@Override
	protected OnOfflineLoadCrit doInBackground(OnOfflineLoadCrit... params) {
		Database db = Database.getInstance();
		// With no argument or no Database instance the worker returns null, which reaches
		// onPostExecute in place of the callback.
		if(params.length == 0 || db == null) {
			return null;
		}

		OnOfflineLoadCrit callback = params[0];
		String[] searchParams = callback.getParameters();

		publishProgress(0, 1);

		Crit crit = null;
		// Only a single decimal id is used; any other count of parameters or a non-numeric value
		// leaves crit null, and the callback still gets onComplete(null).
		if(searchParams.length == 1) {
			try {
				int id = Integer.parseInt(searchParams[0], 10);
				crit = Crit.getByIdFromDb(id);
			} catch(NumberFormatException e) { }
		}

		publishProgress(1, 1);
		callback.setCrit(crit);
		return callback;
	}

	@Override
	protected void onPreExecute() {
		if(dialog == null) {
			ControllerActivity controller = weakController.get();
			if(controller != null && !controller.isFinishing()) {
				NewTextView view = (NewTextView)controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
				view.setText("Chargement du support...");
				dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
				dialog.setCustomTitle(view);
				dialog.setMessage("Traitement en cours...");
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
		// Progress can arrive with no dialog when the controller was gone or finishing in
		// onPreExecute.
		if(dialog == null) {
			return;
		}
		dialog.setMessage("Chargement des données du supports...");
		dialog.setProgress(progress[0]);
		dialog.setMax(progress[1]);
	}

	@Override
	protected void onPostExecute(OnOfflineLoadCrit callback) {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		callback.onComplete(callback.getCrit());
	}
}
