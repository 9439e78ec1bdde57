/*
 * Builds the endpoint URLs used with HttpClient. getCustomerList uses one of two fixed portals,
 * chosen by the app package. Every other method reads the customer host from the Database
 * singleton each time it is called, so a customer must be set first, and a later change of
 * customer is picked up at once.
 */
package utils.http;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.database.Database;

public class HttpUrl {
	public static String getCustomerList() {
		String Domain;
		ControllerActivity Controller = ControllerActivity.getInstance();
    	
    	// Any package other than the development one is sent to the demo portal.
    	if( !Controller.getString(R.string.app_package).equals("fibees.obveza.development") )
    		Domain = "https://demo.portal.example";
    	else
    		Domain = "https://dev.portal.example";
    	
		return Domain+"/json/Client-getlist";
	}
	
	private static String getUrlDomain() {
		return "https://"+Database.getInstance().customer.url+"/";
	}
	
	private static String getUrlAPI() {
		return getUrlDomain()+"application/";
	}
	
	public static String connexion() {
		return getUrlAPI()+"accueil-sync";
	}
	public static String deconnexion() {
		return getUrlAPI()+"administrateur-deauth";
	}
	public static String lockuser() {
		return getUrlAPI()+"administrateur-lock";
	}
	public static String unlockuser() {
		return getUrlAPI()+"administrateur-unlock";
	}
	public static String searchProjet() {
		return getUrlAPI()+"projet-show";
	}
	public static String getProjet() {
		return getUrlAPI()+"projet-sync";
	}
	public static String searchSupport() {
		return getUrlAPI()+"support-show";
	}
	public static String getSupport() {
		return getUrlAPI()+"support-getjson";
	}
	public static String getReservationEdit() {
		return getUrlAPI()+"reservation-edit";
	}
	public static String masqueLastUpdate() {
		return getUrlAPI()+"masque-lastupdate";
	}
	public static String aerienLastUpdate() {
		return getUrlAPI()+"aerien-lastupdate";
	}
	public static String searchMasque() {
		return getUrlAPI()+"masque-show";
	}
	public static String searchAerien() {
		return getUrlAPI()+"aerien-show";
	}
	public static String getAlveole() {
		return getUrlAPI()+"alveole-show";
	}
	public static String getNappe() {
		return getUrlAPI()+"nappe-show";
	}
	public static String fileDownload() {
		return getUrlAPI()+"file-download";
	}
	public static String fileUpload() {
		return getUrlAPI()+"file-upload";
	}
	public static String syncSupport() {
		return getUrlAPI()+"support-sync";
	}
	public static String getCrit() {
		return getUrlAPI()+"crit-get";
	}
	public static String syncCrit() {
		return getUrlAPI()+"crit-sync";
	}
	public static String reverseGeocoding() {
		return getUrlAPI()+"support-reversegeocoding";
	}
	public static String landRegistration() {
		// This URL is built on the domain root instead of the application/ path, and it ends with
		// ville_ rather than a trailing slash.
		return getUrlDomain()+"json/Ville-landregistration/ville_";
	}
}
