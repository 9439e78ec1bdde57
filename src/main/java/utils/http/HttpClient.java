/*
 * Sends JSON requests over HTTPS and parses the reply into a JSONObject. The authenticated
 * call(Controller, HttpParam) writes user credentials and a device header into the caller's
 * Parametre object, POSTs it, and reads the body on 200, 404 or 403, while call(String) does a
 * plain GET and reads only a 200 body. Both return null on any exception after writing a log file,
 * and both log the request and response to logcat only when the app package is the development
 * one. disableSSLVerif sets a process-wide default socket factory, so it affects every
 * HttpsURLConnection opened after it.
 */
package utils.http;

import android.util.Log;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

public class HttpClient {
	/*
	 * Fonction initialisant le contexte SSL (certificats du système)
	 * dans notre version développement
	 */
	public static void disableSSLVerif( final ControllerActivity Controller ) {
		// Only the development package changes the default; any other build keeps the platform's
		// own socket factory.
		if( Controller.getString(R.string.app_package).equals("fibees.obveza.development") ) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Initialising the factory with a null KeyStore loads the system's default trusted
				// certificates, which then back the new SSL context.
				tmf.init((KeyStore) null);
				TrustManager[] trustManagers = tmf.getTrustManagers();
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustManagers, new SecureRandom());
				// This is a static default, so it applies to all HttpsURLConnection instances
				// created later anywhere in the process, not just those opened by this class.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} catch (Exception e) {
				ControllerActivity.createLogFileStatically("HttpClient", e);
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * Retourne les paramètres de la requête sans le mot de passe, pour les logs
	 */
	private static String hidePassword( JSONObject Parametre ) {
		try {
			// Re-parsing the serialized text gives an independent copy, so masking the password
			// here never alters the request body that is actually sent.
			JSONObject Copy = new JSONObject( Parametre.toString() );
			JSONObject AuthParam = Copy.optJSONObject("user");
			if( AuthParam != null && AuthParam.has("password") )
				AuthParam.put("password", "***");
			return Copy.toString();
		} catch( JSONException e ) {
			// A parse failure yields an empty string, so the log or error report simply shows no
			// request body.
			return "";
		}
	}
	
	/*
	 * Fonction permettant d'envoyer les requêtes vers le serveur distant.
	 * Les paramètres d'authentification (user) et d'en-tête (header) sont ajoutés
	 * à la requête. Cette fonction retourne un objet JSONObject, ou null en cas d'erreur
	 */
	public static JSONObject call( ControllerActivity Controller, HttpClientParam HttpParam ) {
		String Url = HttpParam.URL;
		String Response = null;
		
		try {
			JSONObject AuthParam = new JSONObject();
			AuthParam.put("login", HttpParam.Database.User.Login);
			AuthParam.put("password", HttpParam.Database.User.getHttpPassword());
			AuthParam.put("client_uniq_id", Function.getUniqClientId(Controller));
					
			// This writes into the caller's Parametre object, so a param reused for a second call
			// already holds the user and header keys, and they are overwritten here.
			HttpParam.Parametre.put("user", AuthParam);
			
			JSONObject HeaderParam = new JSONObject();
			HeaderParam.put("deviceType", "Android");
			HeaderParam.put("deviceVersion", "4.0");
			HeaderParam.put("language", "fr");
			HttpParam.Parametre.put("header", HeaderParam);
			
			URL url = new URL( Url );
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");
			conn.setRequestProperty("Accept-Language", "fr,fr-FR;q=0.8,en-US;q=0.5,en;q=0.3");
			conn.setRequestProperty("User-Agent", Controller.getString(R.string.app_package)+" (Google Android 4.0+) Fibees Android Application/"
				+Controller.getString(R.string.app_version));			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.connect();
	
			DataOutputStream printout;
			printout = new DataOutputStream(conn.getOutputStream());
			Writer Output = new BufferedWriter(new OutputStreamWriter(printout, "UTF-8" ));
			Output.write(HttpParam.Parametre.toString());
			// Closing the writer flushes the UTF-8 body to the connection; it must happen before
			// getResponseCode, which waits for the server's reply to the complete request.
			Output.close();
			printout.flush();
			printout.close();
			
			// For development : debug client request in logcat
			if( Controller.getString(R.string.app_package).equals("fibees.obveza.development") ) {
				Log.i("Http Request", "=======================================================");
				Log.i("Http Request", Url);
				Log.i("Http Request", hidePassword(HttpParam.Parametre));
			}
			
			int HttpResult = conn.getResponseCode();
			Reader input = null;
			StringBuilder returnValue = new StringBuilder();
			
			// On 404 and 403 the body is still read, from the error stream, so the server's JSON
			// error payload reaches the caller. Any other status leaves returnValue empty, and
			// parsing an empty string below then throws, giving a null return.
			if( HttpResult == HttpsURLConnection.HTTP_OK || HttpResult == HttpsURLConnection.HTTP_NOT_FOUND || HttpResult == HttpsURLConnection.HTTP_FORBIDDEN ) {
				
				if( HttpResult == HttpsURLConnection.HTTP_OK )
					input = new BufferedReader( new InputStreamReader( conn.getInputStream(), "UTF-8" ) );
				else
					input = new BufferedReader( new InputStreamReader( conn.getErrorStream(), "UTF-8" ) );
		
				String tmpString = null;
				try {
					// readLine drops line breaks, so the lines are joined with no separator; valid
					// JSON still parses the same way.
					while( (tmpString = ((BufferedReader) input).readLine()) != null )
						returnValue.append( tmpString );
				} finally {
					((BufferedReader) input).close();
				}
			}
			Response = returnValue.toString();
			
			// For development : debug server response in logcat
			if( Controller.getString(R.string.app_package).equals("fibees.obveza.development") ) {
				Log.i("Http Result", "=======================================================");
				// Long responses are logged in 1000-character chunks tagged with their offset: a
				// 2500-character response logs characters 0–999, 1000–1999 and 2000–2499 under the
				// tags Http Result 0, Http Result 1000 and Http Result 2000.
				if( Response.length() > 1000 ) {
					for(int i=0; i < Response.length(); i = i+1000) {
						if( (i+1000) < Response.length() )
							Log.i("Http Result "+i, Response.substring(i, i+1000));
						else
							Log.i("Http Result "+i, Response.substring(i));
					}
				} else {
					Log.i("Http Result", Response);
				}
			}
			
			// Throws JSONException for an empty or non-JSON body, which the catch below turns into
			// a null return.
			return new JSONObject( Response );
		} catch( Exception e ) {
			String ErrorMessage = "HTTP Url :\n"+Url+"\n\n";
			ErrorMessage += "HTTP Request :\n"+hidePassword(HttpParam.Parametre)+"\n\n";
			// Response is still null if the failure happened before the body was read, so the
			// response section is then left out of the log file.
			ErrorMessage += Response != null ? "HTTP Response :\n"+Response : "";
			ControllerActivity.createLogFileStatically( "HttpClient", e, ErrorMessage );
			e.printStackTrace();
			return null;
		}
	}
	
	/*
	 * Même fonction que 'call(Controller, HttpParam)' mais sans l'application des paramètres
	 * d'authentification (login, password, ...). Cette fonction ne doit être utilisé que
	 * pour les URL externes
	 */
	public static JSONObject call( String Url ) {
		// The activity singleton is used only for string resources: the package name and version
		// for the User-Agent header and the development-only logging check.
		ControllerActivity Controller = ControllerActivity.getInstance();
		String Response = null;
		
		try {
			URL url = new URL( Url );
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");
			conn.setRequestProperty("Accept-Language", "fr,fr-FR;q=0.8,en-US;q=0.5,en;q=0.3");
			conn.setRequestProperty("User-Agent", Controller.getString(R.string.app_package)+" (Google Android 4.0+) Fibees Android Application/"
				+Controller.getString(R.string.app_version));		
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.connect();
			
			// For development : debug client request in logcat
			if( Controller.getString(R.string.app_package).equals("fibees.obveza.development") ) {
				Log.i("Http Request", "=======================================================");
				Log.i("Http Request", Url);
			}
			
			int HttpResult = conn.getResponseCode();
			Reader input = null;
			StringBuilder returnValue = new StringBuilder();
			
			// Unlike the authenticated call, only 200 is read here; any other status leaves the
			// body empty and ends in a null return through the JSON parse below.
			if( HttpResult == HttpsURLConnection.HTTP_OK ) {
				input = new BufferedReader( new InputStreamReader( conn.getInputStream(), "UTF-8" ) );
		
				String tmpString = null;
				try {
					while( (tmpString = ((BufferedReader) input).readLine()) != null )
						returnValue.append( tmpString );
				} finally {
					((BufferedReader) input).close();
				}
			}
			Response = returnValue.toString();
			
			// For development : debug server response in logcat
			if( Controller.getString(R.string.app_package).equals("fibees.obveza.development") ) {
				Log.i("Http Result", "=======================================================");
				if( Response.length() > 1000 ) {
					for(int i=0; i < Response.length(); i = i+1000) {
						if( (i+1000) < Response.length() )
							Log.i("Http Result "+i, Response.substring(i, i+1000));
						else
							Log.i("Http Result "+i, Response.substring(i));
					}
				} else {
					Log.i("Http Result", Response);
				}
			}
			
			return new JSONObject( Response );
		} catch( Exception e ) {
			String ErrorMessage = "HTTP Url :\n"+Url+"\n\n";
			// There is no request section here, because this GET sends no body.
			ErrorMessage += Response != null ? "HTTP Response :\n"+Response : "";
			ControllerActivity.createLogFileStatically( "HttpClient", e, ErrorMessage );
			e.printStackTrace();
			return null;
		}
	}
}
