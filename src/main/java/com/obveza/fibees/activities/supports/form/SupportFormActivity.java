package com.obveza.fibees.activities.supports.form;

import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.activities.offline.AsyncOfflineLoadSupport;
import com.obveza.fibees.activities.offline.OnOfflineLoadSupport;

import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.rosace.Rosace;
import org.json.JSONObject;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Support form activity: it holds the form's view fields and
 * the logic that loads a support and picks which form to show for its type.
 */
public class SupportFormActivity extends MyActivity
{

	//conteneur du formulaire
	public Onglets Onglets;

	//les formulaire
	public AerienForm[] AerienForm;
	public Adductions Adductions;
	public Rosace Rosace;
	public MasqueForm[] MasqueForm;

	//conteneur formulaire masque poteau
	public LinearLayout MasqueLinearLayout;
	//conteneur formulaire aerien poteau
	public LinearLayout PoteauOrientationAerien2Layout;
	public LinearLayout PoteauOrientationAeriensLayout;
	//conteneur formulaire aerien facade
	public LinearLayout EquipementLinearLayout;
	//conteneur formulaire aerien facade
	public LinearLayout ReservationLinearLayout;

	private NewTextView VilleNewTextView;

	private NewEditText NumeroOperateur;
	private NewEditText NumeroEditText;
	private NewCheckBox GravureIllisibleCheckbox;
	private NewEditText AnneeConstruction;
	private NewEditText ObservationEditText;

	private NewEditText VoieEditText;
	private NewEditText NumVoieEditText;
	private NewSpinner ComplNumVoieSpinner;
	private NewSpinner TypeVoieSpinner;
	private NewEditText TypeEditText;
	private NewButton AddressButton;
	private NewCheckBox ACreerCheckbox;

	private NewSpinner OperateurSpinner;
	private NewSpinner SituationSpinner;

	//Supports CM
	private NewSpinner ChambreEtatSpinner;
	private NewSpinner ProfondeurSpinner;
	private NewSpinner PoteauFTTHSpinner;
	private NewSpinner PoteauERDFSpinner;

	//Supports Poteau
	private NewSpinner PoteauEtatSpinner;
	private LinearLayout   PoteauAppuiUtilisableLayout;
	private NewSpinner     PoteauAppuiUtilisableSpinner;
	private NewEditText PoteauHauteurMesuree;
	private NewSpinner PoteauTeteSpinner;
	private NewEditText PoteauSurimplantation;
	private NewSpinner PoteauFlambementSpinner;
	private NewSpinner PoteauSecoussesSpinner;
	private NewSpinner PoteauVerticaliteSpinner;
	private NewSpinner PoteauBoitierOptiqueSpinner;
	private NewEditText PoteauBoitierElectrique;
	private NewEditText PoteauBoitierCoax;
	private NewEditText PoteauBoitierCuivre;
	private NewEditText PoteauLiaisonSouterraine;
	private NewSpinner PoteauForcerCableBranchementSpinner;
	private NewEditText PoteauBranchementCoax;
	private NewEditText PoteauBranchementCuivre;
	private NewEditText PoteauBranchementFibre;
	private NewSpinner PoteauElagageSpinner;
	private NewSpinner PoteauPointeCarreeSpinner;
	private NewSpinner PoteauPercussionSpinner;
	private NewEditText PoteauLiaisonSouterraineTerre;
	private NewEditText PoteauLiaisonSouterraineBT;
	private NewSpinner PoteauRenforcementAppuiSpinner;
	private NewSpinner PoteauRemplacementAppuiSpinner;
	private NewSpinner PoteauTeteAppuiSpinner;
	private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
	private NewCheckBox PoteauLiaisonCheckbox;
	private NewCheckBox PoteauInstallationLovageCheckbox;
	private NewSpinner PoteauReseauSpinner;
	private NewCheckBox PoteauBandeauVertCheckbox;
	private NewCheckBox PoteauCalculeCheckbox;
	private NewSpinner PoteauSurplombSpinner;
	private NewSpinner PoteauRespectRegleSpinner;
	private NewSpinner PoteauRecalageAppuiSpinner;
	private NewSpinner PoteauProprietePriveeSpinner;
	private NewSpinner PoteauVisuelSpinner;
	private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
	private NewSpinner PoteauRtAppuiStrategiqueSpinner;
	private NewSpinner PoteauRtMilieuEnvironnantSpinner;
	private NewSpinner PoteauRtVoisinageElectriqueSpinner;
	private NewEditText PoteauRtCommentaire;
	private NewTextView PoteauModeleNewTextView1;
	private NewTextView PoteauModeleNewTextView2;
	private NewSpinner PoteauOrientationSpinner;
	private NewEditText PoteauOrientationAngle;
	private NewSpinner PoteauOrientationAerien1Spinner;
	private NewSpinner PoteauOrientationAerien2Spinner;
	private NewEditText PoteauEclairageHauteur;
	private NewSpinner PoteauEclairageSpinner;
	private NewSpinner PoteauEtiquetteSpinner;


	private NewCheckBox PoteauRehausseCheckbox;

	private NewImageButton PoteauModeleButton1;
	private NewImageButton PoteauModeleButton2;
	private NewImageButton GPSButton;


	//BAL
	private NewSpinner BalTypeSpinner;
	private NewEditText BalZonePBEEditText;
	private NewEditText BalZonePBEditText;
	private NewEditText BalLogementsResidencielsEditText;
	private NewEditText BalLogementsProfessionnelsEditText;
	private NewEditText BalSupportEditText;

	//chambre
	private NewTextView GPSLatTextView;
	private NewTextView GPSLngTextView;

	private NewEditText Implantation1EditText;
	private NewEditText Implantation2EditText;
	private NewEditText Implantation3EditText;
	private NewEditText Implantation4EditText;

	private NewSpinner Masque1Spinner;
	private NewSpinner Masque2Spinner;
	private NewSpinner Masque3Spinner;
	private NewSpinner Masque4Spinner;
	private NewSpinner Masque5Spinner;
	private NewSpinner Masque6Spinner;
	private NewSpinner Masque7Spinner;
	private NewSpinner Masque8Spinner;
	private NewSpinner Masque9Spinner;
	private NewSpinner Masque10Spinner;
	private NewSpinner Masque11Spinner;
	private NewSpinner Masque12Spinner;
	private NewSpinner Masque13Spinner;
	private NewSpinner Masque14Spinner;

	//Photos
	public ImgView[] Photos;

	private PoteauNappesForm poteauNappes;


	public SupportFormActivity(ControllerActivity controller)
	{
		super(controller);
	}

	@Override
	public void onCreate()
	{
		final Database database = Database.getInstance();
		// Offline projects load the support locally and never call the server.
		if (database.projet != null && database.projet.isOffline) {
			new AsyncOfflineLoadSupport(Controller).execute(
					new OnOfflineLoadSupport(Controller.Request.Params) {

						@Override
						public void onComplete(Support result) {
							// A null result leaves the screen as it is. It neither loads a form
							// nor navigates back.
							if (result != null) {
								database.support = result;
								loadForm();
							}
						}
					}
			);
		} else {
			JSONObject data = new JSONObject();
			try
			{
				if (database.projet != null) {
					data.put("projet", database.projet.id);
				}
				// One parameter is a support id. Three parameters are a type index, a city index
				// and a number, and the indices are positions in the local arrays, not server ids.
				if (Controller.Request.Params.length == 1)
				{
					data.put("support", Controller.Request.Params[0]);
				}
				else if (Controller.Request.Params.length == 3)
				{
					try {
						// A non-numeric index only drops this key, and the request is still sent.
						data.put("type", database.supportTypes[Integer.parseInt(Controller.Request.Params[0], 10)].id);
					} catch (NumberFormatException e) {
						// type non numérique : ignoré
					}

					try {
						data.put("ville", database.projet.getVilles()[Integer.parseInt(Controller.Request.Params[1], 10)].id);
					} catch (NumberFormatException e) {
						// ville non numérique : ignorée
					}
					data.put("numero", Controller.Request.Params[2]);
				}

				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(
						database,
						HttpUrl.getSupport(),
						data,
						new HttpClientOnFinishProcess()
						{
							@Override
							public void OnFinishProcess(JSONObject result)
							{
								SyncJson(result);
							}
						}
				));
			}
			catch (Exception e)
			{
				ControllerActivity.createLogFileStatically("SupportFormActivity", e);
				e.printStackTrace();
			}
		}
	}

	public void SyncJson(JSONObject result)
	{
		Database database = Database.getInstance();

		try
		{
			// The value is compared through toString, so "1" matches whether the server sends a
			// number or a string. A missing key throws, which skips to the catch, and then the
			// form is still loaded from whatever support is already held.
			if (result.get("auth_error").toString().equalsIgnoreCase("1"))
			{
				Controller.expireDialog();
				Controller.historyBack();
				// Both auth errors return before loadForm, so the form is not rebuilt after an
				// expired or duplicate session.
				return;
			}
			else if (result.get("auth_error").toString().equalsIgnoreCase("2"))
			{
				Controller.alreadyConnectedDialog();
				return;
			}

			if (result.get("status").toString().equalsIgnoreCase("1"))
			{
				Support serverSupport = new Support(result.getJSONObject("support"));
				// A support with the same id but a different number means the number entered
				// locally already exists on the server. In that case the server copy wins and the
				// light record for that id is refreshed.
				if (database.support != null && serverSupport.id == database.support.id && !serverSupport.numero.equals(database.support.numero))
				{
					// The message is built from the locally held support before the server copy
					// replaces it, so it shows the number that was entered locally. Swapping this
					// line with the next would show the server's number instead.
					Controller.createErrorDialog("Numéro de support existant !", "! Attention ! Le numéro de support " + database.support.getVille().id + "-" + database.support.numero + " que vous aviez saisi est déjà existant sur le serveur ! Merci de voir avec votre bureau d'étude pour gérer ce conflit.");
					database.support = serverSupport;
					SupportLight.update(database.support.id);
				}
				else
				{
					database.support = serverSupport;
				}
			}
			else if (result.get("status").toString().equalsIgnoreCase("2"))
			{
				try {
					// Status 2 builds a new support locally, with a random id, coordinates 0.0 and
					// state 2. Params must hold type index, city index and number in that order,
					// as in the three-parameter request.
					database.support = new Support(
							SQLiteHelper.getRandomId(),
							Controller.Request.Params[2],
							database.supportTypes[Integer.parseInt(Controller.Request.Params[0], 10)],
							2,
							"",
							null,
							"",
							"",
							null,
							null,
							"",
							database.projet.getVilles()[Integer.parseInt(Controller.Request.Params[1], 10)],
							0.0,
							0.0,
							false
					);
				} catch (NumberFormatException e) {
					// A non-numeric index leaves no support, so loadForm sends the user back to
					// the search screen.
					database.support = null;
				}
			}
		}
		catch (Exception e)
		{
			ControllerActivity.createLogFileStatically("SupportFormActivity", e);
			e.printStackTrace();
		}

		// This runs after every status except auth errors, including unknown status values, which
		// keep the previous support.
		loadForm();

	}

	public void loadForm()
	{

		Controller.clearFocus();

		Database database = Database.getInstance();

		// A null support sends the user back to the search screen that matches this pattern.
		if (database.support == null)
		{
			Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
		}
		else
		{

			// The project is attached before the title is built.
			database.support.addProjet(database.projet);

			Controller.setTitle(database.customer.shortName + " > " + database.support.getSupportType().nom + " N°" + String.valueOf(database.support.getVille().id) + "-" + database.support.numero + " / " + database.support.getTypeOuModele() + " / " + database.support.getAdresse() + " " + String.valueOf(database.support.getVille().Codepos) + " " + database.support.getVille().Commune);

			// choix du formulaire selon le type de support
			switch (database.support.getSupportType().id)
			{
				case 1:
					ChambreForm();
					break;
				case 2: //Poteau
					PoteauForm();
					break;
				case 3:
					PoteauEnedisForm();
					break;
				case 4:
					FacadeEnedisForm();
					break;
				case 5://BAL
					BALForm();
					break;
			}
		}

	}

}
