/*
 * Drives the login screen. On creation it either restores a session from the locally stored
 * project, or fetches the customer list from the server and then builds the form. The form's
 * button runs onButtonClick, which checks the fields, stores the chosen customer and the
 * credentials on the shared Database singleton and posts to the connection URL. The server's
 * answer goes to SyncJson, which handles auth error codes and the version check, fills the
 * Database reference tables and then opens the project search page.
 */
package com.obveza.fibees.activities;

import android.view.View;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.offline.AsyncOfflineRestoreSession;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Customer;
import lib.database.Database;
import lib.database.Projet;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewSpinner;

import org.json.JSONException;
import org.json.JSONObject;

import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

// Controller Activity

public class LoginActivity extends MyActivity {

	/**
	 * Gives the anonymous listeners below a handle on this activity, since inside them `this` is
	 * the listener object.
	 */
	public final LoginActivity thiss = this;
	
	public LoginActivity(ControllerActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		Database database = Database.getInstance();
		// When a project is stored locally the server is not asked for customers; the customer
		// list is cut down to the single stored customer before the offline restore runs.
		if (Projet.hasSelectedFromDb()) {
			database.customers = new Customer[] { database.customer };
			new AsyncOfflineRestoreSession(Controller).execute(database);
		} else {
			// The request body is empty; the callback fills database.customers from the "clients"
			// array of the answer.
			new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database,HttpUrl.getCustomerList(),new JSONObject(),new HttpClientOnFinishProcess() {
				@Override
				public void OnFinishProcess(JSONObject JSONObject) {
					try {
						database.CustomerFromArrayJson(JSONObject
								.getJSONArray("clients"));
					} catch (JSONException e) {
						ControllerActivity.createLogFileStatically("LoginActivity", e);
						e.printStackTrace();
					}
					// Sits after the catch, so the form is shown even when "clients" is missing,
					// with whatever customer array the database already held.
					displayForm();
				}
			}));
		}
	}

	public void displayForm() {

		Database database = Database.getInstance();

		Controller.getActionBar().hide();
		Controller.TimeSession = 0;

		// On remplace le ContentView par le formulaire de connexion
		Controller.setContentView(R.layout.connexion_form);
		// On rempli le spinner
		NewSpinner spinner = (NewSpinner) Controller
				.findViewById(R.id.connexion_customers);

		// The spinner is filled from database.customers and preselects database.customer, which is
		// the customer stored by an earlier successful onButtonClick or by the offline branch.
		spinner.setCustomersAdapter(Controller, database.customers);
		spinner.setSelectionByCustomer(database.customers, database.customer);

		NewButton button = (NewButton) Controller
				.findViewById(R.id.connexion_validation);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thiss.onButtonClick();
			}
		});
	}

	public void onButtonClick() {

		NewSpinner spinner = (NewSpinner) Controller
				.findViewById(R.id.connexion_customers);

		NewEditText login = (NewEditText) Controller
				.findViewById(R.id.connexion_login);
		NewEditText password = (NewEditText) Controller
				.findViewById(R.id.connexion_password);

		// A negative position means no customer is chosen; otherwise it is used directly as an
		// index into database.customers, so it relies on the adapter keeping that array's order.
		int customerPosition = spinner.getTrueSelectedItemPosition();
		int loginLength = login.getText().length();
		int passWordLength = password.getText().length();

		// On vérifie que tous les champs sont remplis
		if (loginLength <= 0 || passWordLength <= 0 || customerPosition < 0) {

			Controller.createErrorDialog("Erreur",
					"Les champs Client, Login et Password doivent être complétés.");

		} else {

			Database database = Database.getInstance();
			// The chosen customer is saved before the request, so it stays stored even when the
			// server later rejects the login.
			database.customer = database.customers[customerPosition];
			database.customer.saveToDb();
			database.User.setUserLogin(login.getText().toString(), password
					.getText().toString());

			// The body stays empty; the request is handed the database, which now holds the
			// credentials set just above.
			JSONObject jso = new JSONObject();
			try {
				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database,HttpUrl.connexion(),jso,new HttpClientOnFinishProcess() {
					@Override
					public void OnFinishProcess(JSONObject JSONObject) {
						SyncJson(JSONObject);
					}
				}));
			} catch (Exception e) {
				ControllerActivity.createLogFileStatically("LoginActivity", e);
				e.printStackTrace();
			}
		}
	}

	public void SyncJson(JSONObject jso) {
		try {

			// auth_error is compared as text, so a numeric 1 and the string "1" both match; a
			// missing key throws, which the catch below logs before returning without leaving the
			// page.
			if (jso.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.wrongUserPasswordDialog();
				return;
			} else if (jso.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			} else {
				Database database = Database.getInstance();
				// Example: a local version code of 12 against a server "app_version" of 13 opens
				// the update prompt and stops before any table is loaded.
				int appVersion = Controller.getResources().getInteger(R.integer.app_version_code);
				if( appVersion < jso.getInt("app_version")){
					Controller.newAppVersion();
					return;
				}
				// Each getJSONArray throws when its key is absent; the catch then stops the
				// loading, keeps the tables filled so far in the database and skips the page
				// change.
				database.User
						.fromJson(jso.getJSONObject("administrateur"));

				database.OperateurFromArrayJson(jso
						.getJSONArray("operateur"));
				database.SituationFromArrayJson(jso
						.getJSONArray("situation"));
				database.ComplNumVoieFromArrayJson(jso
						.getJSONArray("complnumvoie"));
				database.TypeVoieFromArrayJson(jso
						.getJSONArray("typevoie"));
				database.ProfondeurFromArrayJson(jso
						.getJSONArray("profondeur"));
				database.MasqueNomFromArrayJson(jso
						.getJSONArray("masquenom"));
				database.DiametreFromArrayJson(jso
						.getJSONArray("diametre"));
				database.DiametreTubeFromArrayJson(jso
						.getJSONArray("diametretube"));
				database.TypeCableFromArrayJson(jso
						.getJSONArray("typecable"));
				database.VilleFromArrayJson(jso.getJSONArray("ville"));

				database.ProjetEtatFromArrayJson(jso
						.getJSONArray("projet_etat"));
				database.TypeCommandeFromArrayJson(jso
						.getJSONArray("type_commande"));
				database.SupportTypeFromArrayJson(jso
						.getJSONArray("support_type"));
				database.PoteauModeleTypeFromArrayJson(jso
						.getJSONArray("poteau_modeles_type"));
				database.PoteauModeleFromArrayJson(jso
						.getJSONArray("poteau_modeles"));
				database.PoteauReseauFromArrayJson(jso
						.getJSONArray("poteau_reseau"));
				database.ReservationTypeFromArrayJson(jso
						.getJSONArray("reservation_type"));
				database.NappeNomFromArrayJson(jso
						.getJSONArray("nappe_nom"));
				database.ProjetTypeCableTypeFromArrayJson(jso
						.getJSONArray("projets_type_cable_type"));
				database.ProjetTypeCableFromArrayJson(jso
						.getJSONArray("projets_type_cable"));
				database.ChambreEtatFromArrayJson(jso
						.getJSONArray("chambre_etat"));

				database.PoteauRtEtatFromArrayJson(jso
						.getJSONArray("poteau_rt_etat"));
				database.PoteauRtVisuelFromArrayJson(jso
						.getJSONArray("poteau_rt_visuel"));
				database.PoteauRtMilieuEnvironnantFromArrayJson(jso
						.getJSONArray("poteau_rt_milieu_environnant"));
				database.PoteauRtVoisinageElectriqueFromArrayJson(jso
						.getJSONArray("poteau_rt_voisinage_electrique"));
				database.PoteauRtAppuiStrategiqueFromArrayJson(jso
						.getJSONArray("poteau_rt_appui_strategique"));
				database.PoteauRtInaccessibiliteVehiculeFromArrayJson(jso
						.getJSONArray("poteau_rt_inaccessible_vehicule"));
				database.PoteauRtForcerCableBranchementFromArrayJson(jso
						.getJSONArray("poteau_rt_forcer_cable_branchement"));
				database.PoteauBoitierOptiqueFromArrayJson(jso
						.getJSONArray("poteau_boitier_optique"));
				database.PoteauOrientationFromArrayJson(jso
						.getJSONArray("poteau_orientation"));
				database.PoteauNappeArmementFromArrayJson(jso
						.getJSONArray("poteau_nappe_armement"));
				database.EquipementTypeFromArrayJson(jso
						.getJSONArray("equipements_type"));
				database.SupportBalTypeFromArrayJson(jso
						.getJSONArray("support_bal_type"));
				database.MasqueBalTypeFromArrayJson(jso
						.getJSONArray("masque_bal_type"));
				database.AerienBalTypeFromArrayJson(jso
						.getJSONArray("aerien_bal_type"));
				database.CritTypeFromArrayJson(jso
						.getJSONArray("crit_type"));
			}

		} catch (Exception e) {
			ControllerActivity.createLogFileStatically("LoginActivity", e);
			e.printStackTrace();
			return;
		}
		
		// Reached only when there is no auth error, the version check passed and every array above
		// was parsed.
		Controller.loadPage(new Parameter("Projet", "default", new String[] {},
				"Rechercher un projet", true));
	}
}
