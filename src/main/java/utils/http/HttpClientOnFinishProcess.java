/*
 * Callback type that receives the parsed response after a successful asynchronous request.
 */
package utils.http;

import org.json.JSONObject;

public abstract class HttpClientOnFinishProcess {
	public abstract void OnFinishProcess( JSONObject HttpResult );
}
