/*
 * Looks up one support in local storage on a background thread and passes it to
 * OnOfflineLoadSupport on the UI thread, with a two-step progress dialog meanwhile. The values
 * from getParameters select the mode: one value is a support id, and three values are a support
 * type index, a ville index and a numero. The result is stored with setSupport and then passed to
 * onComplete.
 */
package com.obveza.fibees.activities.offline;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.ref.WeakReference;

import lib.database.Database;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.Ville;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewTextView;

public class AsyncOfflineLoadSupport extends AsyncTask<OnOfflineLoadSupport, Integer, OnOfflineLoadSupport> {

	protected ProgressDialog dialog;

	protected WeakReference<ControllerActivity> weakController;

	public AsyncOfflineLoadSupport(ControllerActivity controller) {
		weakController = new WeakReference<ControllerActivity>(controller);
	}

	@Override
	protected OnOfflineLoadSupport doInBackground(OnOfflineLoadSupport... params) {
		Database db = Database.getInstance();
		if(params.length == 0 || db == null) {
			return null;
		}

		OnOfflineLoadSupport callback = params[0];
		String[] searchParams = callback.getParameters();

		publishProgress(0, 1);

		Support support = null;
		// A single value is read as a decimal id; a non-numeric value, or a count other than 1 or
		// 3, leaves support null.
		if(searchParams.length == 1) {
			try {
				int id = Integer.parseInt(searchParams[0], 10);
				support = Support.getByIdFromDb(id);
			} catch(NumberFormatException e) { }
		} else if(searchParams.length == 3) {
			String numero = searchParams[2];
			try {
				// The first two values are positions in db.supportTypes and in the project's ville
				// list, not ids: {"2", "0", "15"} means the third support type, the first ville
				// and numero "15".
				SupportType supportType = db.supportTypes[Integer.parseInt(searchParams[0], 10)];
				Ville ville = db.projet.getVilles()[Integer.parseInt(searchParams[1], 10)];
				SupportLight[] supports = db.projet.getSupports();
				// The first light support whose type id, ville id and numero all match wins, and
				// its full record is loaded by id.
				for(SupportLight spt : supports) {
					if(spt.getSupportType().id == supportType.id && spt.getVille().id == ville.id && spt.numero.equals(numero)) {
						support = Support.getByIdFromDb(spt.id);
						break;
					}
				}
				if(support == null) {
					// With no match, a new Support is built with a random id from SQLiteHelper and
					// the given numero, type and ville, while the other constructor values are
					// fixed, including coordinates 0.0, 0.0.
					support = new Support(SQLiteHelper.getRandomId(), numero, supportType, 2, "", null, "", "", null, null, "", ville, 0.0, 0.0, false);
				}
			} catch(NumberFormatException e) { }
		}

		publishProgress(1, 1);
		callback.setSupport(support);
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
	protected void onPostExecute(OnOfflineLoadSupport callback) {
		// The dialog is dismissed before the callback runs, so onComplete can open its own screens
		// without it in front.
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		callback.onComplete(callback.getSupport());
	}
}
