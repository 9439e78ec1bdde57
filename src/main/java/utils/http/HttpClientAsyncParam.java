/*
 * Extends the request parameters with the callback that HttpClientAsync calls on the UI thread
 * when the response has a non-zero status.
 */
package utils.http;

import lib.database.Database;

import org.json.JSONObject;

public class HttpClientAsyncParam extends HttpClientParam {
	public HttpClientOnFinishProcess OnFinishProcess;
	
	public HttpClientAsyncParam( Database DM, String URL, JSONObject Parametre, HttpClientOnFinishProcess OnFinishProcess ) {
		super( DM, URL, Parametre );
		this.OnFinishProcess = OnFinishProcess;
	}
}
