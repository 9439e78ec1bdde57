/*
 * Bundles a request's target URL, its JSON body, and the Database whose user login and password
 * HttpClient.call adds to that body.
 */
package utils.http;

import lib.database.Database;

import org.json.JSONObject;

public class HttpClientParam {
	public String URL;
	public JSONObject Parametre;
	public Database Database;
	
	public HttpClientParam( Database DM, String URL, JSONObject Parametre ) {
		this.URL = URL;
		this.Parametre = Parametre;
		this.Database = DM;
	}
}
