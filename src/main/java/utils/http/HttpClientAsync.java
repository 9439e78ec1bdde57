/*
 * Runs one authenticated HttpClient.call off the UI thread while a non-cancelable progress dialog
 * is shown. It then hands the parsed response to the param's OnFinishProcess callback, or shows an
 * error dialog. The activity is held through a WeakReference, and each phase first checks that it
 * still exists and is not finishing.
 */
package utils.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.ref.WeakReference;

import lib.form.NewTextView;

import org.json.JSONObject;

public class HttpClientAsync extends AsyncTask< HttpClientAsyncParam, Void, JSONObject > {
	private WeakReference<ControllerActivity> Controller;
	private ProgressDialog Dialog;
	private HttpClientAsyncParam HttpParam;
	
	public HttpClientAsync( ControllerActivity Controller ) {
        this.Controller = new WeakReference<ControllerActivity>( Controller );
    }
	
	/**
	 * Only params[0] is used; HttpParam is stored in a field so that onPostExecute can reach the
	 * callback once the request is done.
	 */
	protected JSONObject doInBackground(HttpClientAsyncParam... params) {
		ControllerActivity Activity = this.Controller.get();
		
        if( Activity != null && !Activity.isFinishing() ) { // Gestion d'éventuel problème de Garbage Collector
        	this.HttpParam = params[0];
        	return HttpClient.call( Activity, this.HttpParam );
        } else {
            return null;
        }
    }
    
    @Override
    protected void onPreExecute() {
    	ControllerActivity Activity = this.Controller.get();
    	
    	if( Activity != null && !Activity.isFinishing() ) { // Gestion d'éventuel problème de Garbage Collector
    		NewTextView TitleBar = (NewTextView) (Activity.getLayoutInflater()).inflate(R.layout.dialog_title_bar, null);
    		TitleBar.setText("Synchronisation des données...");
    		
    		this.Dialog = new ProgressDialog(Activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
    		this.Dialog.setCustomTitle(TitleBar);
    		this.Dialog.setMessage("Veuillez patienter...");
    		this.Dialog.setIndeterminate(true);
    		this.Dialog.setCancelable(false);
    		this.Dialog.show();
    	}
    }
	
	
	@Override
    protected void onPostExecute(JSONObject result) {
		try {			
			// Success requires a non-null result with a non-zero status. A response without a
			// status key makes getInt throw, which is logged below, and the dialog is still
			// dismissed.
			if( result != null && result.getInt("status") != 0 ) {
				this.HttpParam.OnFinishProcess.OnFinishProcess( result );
			} else {
				ControllerActivity Activity = this.Controller.get();
	    		
	        	if( Activity != null && !Activity.isFinishing() ) { // Gestion d'éventuel problème de Garbage Collector
	        		Activity.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation avec serveur. Veuillez réessayer.");
	        	} else {
	        		// Returning here skips the dismiss, because the activity that owns the dialog
	        		// is already gone.
	        		return;
	        	}
			}
		} catch( Exception e ) {
			ControllerActivity.createLogFileStatically( "HttpClientAsync", e );
			e.printStackTrace();
		}
		
		this.Dialog.dismiss();
	}
}
