/*
 * Runs RemoteJsonCache on an AsyncTask background thread behind a non-cancelable progress dialog.
 * The result is handed to a RemoteJsonCacheOnLoad callback on the UI thread. The activity is held
 * through a WeakReference, and each step skips its work when the activity is gone or finishing. In
 * that case the callback is not invoked.
 */
package lib.geojson;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.ref.WeakReference;

import lib.form.NewTextView;

import org.json.JSONObject;

public class RemoteJsonCacheAsync
        extends AsyncTask<String, Integer, JSONObject> {

    protected static final int PROGRESS_JSON = 1;

    protected ProgressDialog dialog;
    protected WeakReference<ControllerActivity> weakController;
    protected RemoteJsonCacheOnLoad jsonOnLoad;

    public RemoteJsonCacheAsync(RemoteJsonCacheOnLoad onLoad){
        super();
        weakController = new WeakReference<ControllerActivity>(ControllerActivity.getInstance());

        jsonOnLoad = onLoad; }

    /**
     * Only the first URL is used. The progress values reach onProgressUpdate, which does nothing
     * with them, so the dialog stays indeterminate.
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        if (params.length == 0) return null;
        String url = params[0];

        ControllerActivity controller = weakController.get();
        if (controller == null || controller.isFinishing()) return null;

        publishProgress(PROGRESS_JSON, 0, 100);
        JSONObject json = (new RemoteJsonCache(url)).getJson();
        publishProgress(PROGRESS_JSON, 100, 100);

        return json; }

    protected void onProgressUpdate(Integer... progress) {}

    protected void onPreExecute() {
        if (dialog == null) {
            ControllerActivity controller = weakController.get();
            if (controller == null || controller.isFinishing()) return;

            // The dialog_title_bar layout must have a NewTextView as its root, or the cast fails.
            NewTextView title = (NewTextView) controller.getLayoutInflater().inflate(R.layout.dialog_title_bar, null);
            title.setText("Importation des données...");

            dialog = new ProgressDialog(controller, android.R.style.Theme_DeviceDefault_Light_Dialog);
            dialog.setCustomTitle(title);
            dialog.setMessage("Veuillez patienter...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show(); } }

    /**
     * The dialog is dismissed before the activity check so it never outlives the task. The
     * callback may receive null.
     */
    protected void onPostExecute(JSONObject json) {
        if (dialog != null) dialog.dismiss();
        dialog = null;

        ControllerActivity controller = weakController.get();
        if (controller == null || controller.isFinishing()) return;

        jsonOnLoad.onLoad(json); }

}
