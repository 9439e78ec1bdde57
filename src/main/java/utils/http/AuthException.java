/*
 * Wraps server login failures as a checked exception, and checkAuthException passes a parsed
 * server response through unchanged unless it carries an auth_error code.
 */
package utils.http;

import lib.database.Database;

import org.json.JSONObject;

public class AuthException extends Exception {
	public AuthException(String message) {
		super(message);
	}
	
	/**
	 * A null result becomes a plain Exception, and auth_error 1 or 2 becomes an AuthException
	 * naming the login held by the Database singleton; any other code, or no auth_error key at
	 * all, returns the same object.
	 */
	public static JSONObject checkAuthException( JSONObject result ) throws Exception {
		if( result == null ) throw new Exception("HttpClient.call() has returned a null value.");
		Database DM = Database.getInstance();
		
		// Detect authentification error
		if( result.has("auth_error") ) {
			int auth_error = result.getInt( "auth_error" );
			
			if( auth_error == 1 )
				throw new AuthException( "Unable to connect with this login ("+DM.User.Login+"). (auth_error: 1)" );
			
			if( auth_error == 2 )
				throw new AuthException( "This user is already connected on other device ("+DM.User.Login+"). (auth_error: 2)" );
		}
		return result;
	}
}
