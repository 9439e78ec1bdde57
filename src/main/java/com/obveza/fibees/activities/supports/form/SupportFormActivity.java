/*
 * Loads one support record, shows a tabbed edit form picked by the support's type id, and writes
 * the edited form back into the shared Database.getInstance().support before saving it. Control
 * runs from onCreate, through SyncJson or the offline loader, to loadForm, which calls one of
 * ChambreForm, PoteauForm, PoteauEnedisForm, FacadeEnedisForm or BALForm. Each builder binds its
 * own layout's views into the shared fields and attaches listeners only when a project is open.
 * Saving starts in the options menu and goes through SyncJsonUpload to the matching SyncJson*
 * method, which validates the form, copies views and photos into the support and calls uploadSync.
 * uploadSync either posts to the server (UploadResult, uploadPictures, supportRefresh) or stores
 * the support locally and goes straight to supportRefresh. The MasqueForm and AerienForm arrays
 * stay index-aligned with the support's masques and aeriens, so every add or delete rebuilds both
 * together.
 */
package com.obveza.fibees.activities.supports.form;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.offline.AsyncOfflineLoadSupport;
import com.obveza.fibees.activities.offline.OnOfflineLoadSupport;
import com.obveza.fibees.activities.supports.lib.OnCompleteSyncSupport;
import com.obveza.fibees.activities.supports.lib.SupportUploadPictures;

import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueNom;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.sqlite.SQLiteHelper;
import lib.equipement.EquipementShow;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.localisation.GMapsPosition;
import lib.localisation.GPSManager;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;
import lib.masque.MasqueForm;
import lib.modele.ModeleEnedisSelecteur;
import lib.modele.ModeleSelecteur;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.Function;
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
	/**
	 * Only BALForm assigns this, so for the other support types it stays null. addAerien,
	 * DeleteMasque and DeleteAerien test it to decide whether to refresh the adduction table, and
	 * addAerien also uses it to pick which tab to open.
	 */
	public Adductions Adductions;
	/**
	 * Set by every builder except ChambreForm. changePoteauOrientation redraws it, addAerien adds
	 * an arrow to it and DeleteAerien removes one, so those paths need one of the rosace-building
	 * forms to have run first.
	 */
	public Rosace Rosace;
	/**
	 * Entry i is the form for support.getMasques()[i], and AerienForm keeps the same rule for
	 * getAeriens(). changeGPSCoord, MasqueSelectedItemSpinner and the delete methods index one
	 * array with positions taken from the other. Any code that grows or shrinks one array must
	 * rebuild the other in step, as the liaison listeners, MasqueSelectedItemSpinner, addAerien,
	 * DeleteMasque and DeleteAerien do.
	 */
	public MasqueForm[] MasqueForm;

	//conteneur formulaire masque poteau
	public LinearLayout MasqueLinearLayout;
	//conteneur formulaire aerien poteau
	public LinearLayout PoteauOrientationAerien2Layout;
	/**
	 * changePoteauOrientation toggles this row and PoteauOrientationAerien2Layout by orientation
	 * mode. Mode 0 shows this row and hides the second one, mode 1 shows both, and mode 2 hides
	 * this row and shows the second one.
	 */
	public LinearLayout PoteauOrientationAeriensLayout;
	//conteneur formulaire aerien facade
	public LinearLayout EquipementLinearLayout;
	//conteneur formulaire aerien facade
	public LinearLayout ReservationLinearLayout;

	/**
	 * Shows the support's ville as text. getAddress also rewrites it after changing support.ville
	 * from the reverse-geocoding answer.
	 */
	private NewTextView VilleNewTextView;

	/**
	 * Bound only by the type-3, type-4 and BAL builders. Their sync methods copy it into
	 * support.NumeroOperateur as plain text, with no check.
	 */
	private NewEditText NumeroOperateur;
	/**
	 * Bound by every builder. Every SyncJson* method refuses to save while it is empty and copies
	 * it into support.numero otherwise.
	 */
	private NewEditText NumeroEditText;
	private NewCheckBox GravureIllisibleCheckbox;
	/**
	 * PoteauEnedisForm leaves it blank when the stored year is 0. SyncJsonPoteauEnedis turns blank
	 * or unparsable text back into 0, so 0 round-trips as an empty field.
	 */
	private NewEditText AnneeConstruction;
	private NewEditText ObservationEditText;

	private NewEditText VoieEditText;
	private NewEditText NumVoieEditText;
	private NewSpinner ComplNumVoieSpinner;
	private NewSpinner TypeVoieSpinner;
	/**
	 * Only the chambre form binds this. SyncJsonChambre requires it to be non-empty and stores it
	 * in support.chambreType.
	 */
	private NewEditText TypeEditText;
	/**
	 * Each builder wires it to getAddress, and only when a project is open.
	 */
	private NewButton AddressButton;
	/**
	 * Bound by the chambre and type-2 forms. SyncJsonChambre and SyncJsonPoteauFT copy it into
	 * support.aCreer.
	 */
	private NewCheckBox ACreerCheckbox;

	private NewSpinner OperateurSpinner;
	/**
	 * A selection is required for chambre and type-2 saves. For the type-3 form it is optional:
	 * with no selection SyncJsonPoteauEnedis stores a null situation.
	 */
	private NewSpinner SituationSpinner;

	//Supports CM
	private NewSpinner ChambreEtatSpinner;
	/**
	 * Chambre only. It must have a selection to save, and its true position indexes
	 * database.chambreProfondeurs.
	 */
	private NewSpinner ProfondeurSpinner;
	private NewSpinner PoteauFTTHSpinner;
	private NewSpinner PoteauERDFSpinner;

	//Supports Poteau
	private NewSpinner PoteauEtatSpinner;
	/**
	 * The PoteauAppuiUtilisableSpinner listeners in both poteau builders set this row's
	 * background: red for positions 0 and 1, green for position 2.
	 */
	private LinearLayout   PoteauAppuiUtilisableLayout;
	/**
	 * Its selected position is stored as is in support.PoteauRtAppuiUtilisable.
	 * checkPoteauFTSpinner and checkPoteauEnedisSpinner force it to 1 when a check reports a
	 * defect.
	 */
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
	/**
	 * Type-2 only. A selection is required to save, and its true position indexes
	 * database.poteauReseaux.
	 */
	private NewSpinner PoteauReseauSpinner;
	private NewCheckBox PoteauBandeauVertCheckbox;
	/**
	 * Type-3 only. It adds or removes tab 5 and is stored as 1 or 0 in support.PoteauCalcule.
	 */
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
	/**
	 * The chambre, facade and BAL builders never bind this, so it stays null there.
	 * changePoteauOrientation returns at once in that case.
	 */
	private NewSpinner PoteauOrientationSpinner;
	/**
	 * Displays support.PoteauOrientationAngle after Function.degToGrad. In manual mode,
	 * changePoteauOrientation parses it back through Function.gradToDeg and then rewrites it with
	 * the recomputed value.
	 */
	private NewEditText PoteauOrientationAngle;
	private NewSpinner PoteauOrientationAerien1Spinner;
	private NewSpinner PoteauOrientationAerien2Spinner;
	private NewEditText PoteauEclairageHauteur;
	private NewSpinner PoteauEclairageSpinner;
	private NewSpinner PoteauEtiquetteSpinner;


	/**
	 * Type-2 only. Clicking it stores 1 or 0 in support.PoteauRehausse and makes every AerienForm
	 * refresh its table.
	 */
	private NewCheckBox PoteauRehausseCheckbox;

	private NewImageButton PoteauModeleButton1;
	private NewImageButton PoteauModeleButton2;
	private NewImageButton GPSButton;


	//BAL
	private NewSpinner BalTypeSpinner;
	/**
	 * This and the other BAL fields below are bound only by BALForm. SyncJsonBAL copies them into
	 * the support's bal* fields.
	 */
	private NewEditText BalZonePBEEditText;
	private NewEditText BalZonePBEditText;
	private NewEditText BalLogementsResidencielsEditText;
	private NewEditText BalLogementsProfessionnelsEditText;
	private NewEditText BalSupportEditText;

	//chambre
	private NewTextView GPSLatTextView;
	/**
	 * Together with GPSLatTextView, shows the coordinates as "Lat * : " or "Lng * : " followed by
	 * the stored value. Each builder fills both labels, and changeGPSCoord rewrites them.
	 */
	private NewTextView GPSLngTextView;

	private NewEditText Implantation1EditText;
	private NewEditText Implantation2EditText;
	private NewEditText Implantation3EditText;
	private NewEditText Implantation4EditText;

	/**
	 * Masque1Spinner to Masque14Spinner exist only in the chambre form. Spinner n stands for
	 * masque Position n, and SpinnerMasqueNomSetSelection, MasqueSelectedItemSpinner and
	 * DeleteMasque all rely on that mapping.
	 */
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

	/**
	 * Built only by PoteauEnedisForm and FacadeEnedisForm, each on its own tab-6 layout. Their
	 * sync methods call assignToSupport on it; no other type uses it.
	 */
	private PoteauNappesForm poteauNappes;


	/**
	 * The controller goes to MyActivity. Every view lookup, dialog and page change in this class
	 * goes through that Controller.
	 */
	public SupportFormActivity(ControllerActivity controller)
	{
		super(controller);
	}

	/**
	 * Loads the support before any form is built. For an offline project the offline task supplies
	 * it; otherwise a request goes to HttpUrl.getSupport() and SyncJson handles the answer.
	 * Controller.Request.Params holds either one value, sent as the support to fetch, or three
	 * values: a support-type index, a ville index and a number.
	 */
	@Override
	public void onCreate()
	{
		final Database database = Database.getInstance();
		// Offline projects skip the network. When the loader returns null, nothing happens and no
		// form is built. Otherwise the result becomes the shared support before loadForm runs, so
		// every builder reads database.support.
		if (database.projet != null && database.projet.isOffline) {
			new AsyncOfflineLoadSupport(Controller).execute(
					new OnOfflineLoadSupport(Controller.Request.Params) {

						@Override
						public void onComplete(Support result) {
							if (result != null) {
								database.support = result;
								loadForm();
							}
						}
					}
			);
		} else {
			// The request body carries only the project id when a project is open, plus whatever
			// the parameters add below.
			JSONObject data = new JSONObject();
			try
			{
				if (database.projet != null) {
					data.put("projet", database.projet.id);
				}
				// With one parameter it is sent as is under "support". With three, the first two
				// are indexes whose objects' ids are sent instead: Params {"1","0","42"} sends
				// supportTypes[1].id as "type", villes[0].id as "ville" and "42" as "numero". Any
				// other count sends only the project.
				if (Controller.Request.Params.length == 1)
				{
					data.put("support", Controller.Request.Params[0]);
				}
				else if (Controller.Request.Params.length == 3)
				{
					// A non-numeric type index just leaves "type" out of the request instead of
					// aborting it.
					try {
						data.put("type", database.supportTypes[Integer.parseInt(Controller.Request.Params[0], 10)].id);
					} catch (NumberFormatException e) {
						// type non numérique : ignoré
					}

					// The ville index is handled the same way: non-numeric text omits "ville" and
					// the request still goes out.
					try {
						data.put("ville", database.projet.getVilles()[Integer.parseInt(Controller.Request.Params[1], 10)].id);
					} catch (NumberFormatException e) {
						// ville non numérique : ignorée
					}
					data.put("numero", Controller.Request.Params[2]);
				}

				// The form is built only from the callback, through SyncJson, so nothing appears
				// until the server answers.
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
				// A failure while building or sending the request is logged and swallowed, and the
				// screen is left without a form.
				ControllerActivity.createLogFileStatically("SupportFormActivity", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the getSupport answer. auth_error 1 expires the session and goes back; auth_error 2
	 * shows the already-connected dialog; both return without building a form. Status 1 replaces
	 * the shared support with the server's copy, status 2 creates a new local one from the three
	 * request parameters, and any other status leaves database.support untouched. In all non-auth
	 * cases, even after a caught exception, loadForm runs, and a null support then leads back to
	 * search.
	 */
	public void SyncJson(JSONObject result)
	{
		Database database = Database.getInstance();

		try
		{
			if (result.get("auth_error").toString().equalsIgnoreCase("1"))
			{
				Controller.expireDialog();
				Controller.historyBack();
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
				// The server has the same id as the local support but a different numero. The user
				// is warned, the server copy replaces the local one, and SupportLight.update
				// refreshes the light record for that id.
				if (database.support != null && serverSupport.id == database.support.id && !serverSupport.numero.equals(database.support.numero))
				{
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
				// Status 2 builds a support locally with a random SQLiteHelper id, numero
				// Params[2], the support type at index Params[0] and the ville at index Params[1].
				// A non-numeric index leaves the support null, which loadForm turns into a return
				// to the search page.
				try {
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
					database.support = null;
				}
			}
		}
		catch (Exception e)
		{
			ControllerActivity.createLogFileStatically("SupportFormActivity", e);
			e.printStackTrace();
		}

		// Runs after every non-auth outcome, so the screen always either shows a form or leaves
		// for search.
		loadForm();

	}

	/**
	 * The title joins, in order: customer short name, type name, "N°" with ville id and numero
	 * joined by "-", type or model, address, postcode and commune. For example, ville 12 and
	 * numero "7" give "N°12-7".
	 */
	public void loadForm()
	{

		Controller.clearFocus();

		Database database = Database.getInstance();

		// A missing support sends the user back to the most recent history entry matching the
		// support-search page pattern.
		if (database.support == null)
		{
			Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
		}
		else
		{

			// The current project, which may be null, is attached to the support before any
			// builder reads it.
			database.support.addProjet(database.projet);

			Controller.setTitle(database.customer.shortName + " > " + database.support.getSupportType().nom + " N°" + String.valueOf(database.support.getVille().id) + "-" + database.support.numero + " / " + database.support.getTypeOuModele() + " / " + database.support.getAdresse() + " " + String.valueOf(database.support.getVille().Codepos) + " " + database.support.getVille().Commune);

			// choix du formulaire selon le type de support
			switch (database.support.getSupportType().id)
			{
				// Type ids 1 to 5 select the builder. Any other id still sets the title but builds
				// no form.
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

	/**
	 * Chambre Form
	 */
	public void ChambreForm() {
		// Builds the chambre form: four tabs, fourteen masque-name spinners, eight photo slots,
		// and the address and GPS fields. Each existing masque gets its spinner selection and a
		// MasqueForm; no aerien forms exist for this type. Listeners are attached only when a
		// project is open, so without one the GPS, address and masque spinners change nothing.
		Database database = Database.getInstance();
		
		// Every lookup below resolves against this layout, so setContentView must run first. Each
		// builder re-binds the same shared field names to its own layout's ids.
		Controller.setContentView(R.layout.chambre_form);
		
		// Tabs 1 to 4 are registered on the container. Later code selects or removes tabs by these
		// ids, not by their order.
		Onglets = new Onglets(Controller, (LinearLayout)Controller.findViewById(R.id.chambre_onglets_layout));
		Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.chambre_informations))
				.addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.chambre_vues))
				.addOnglet(3, "Equipements", (LinearLayout) Controller.findViewById(R.id.chambre_equipements))
				.addOnglet(4, "Réservations/Observations", (LinearLayout) Controller.findViewById(R.id.chambre_observations));
		
		//spinner
		SituationSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_situation);
		OperateurSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_proprietaire);
		ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_compl_num_voie);
		TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_type_voie);
		ProfondeurSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_profondeur);
		ChambreEtatSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_etat);
		Masque1Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_1);
		Masque2Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_2);
		Masque3Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_3);
		Masque4Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_4);
		Masque5Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_5);
		Masque6Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_6);
		Masque7Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_7);
		Masque8Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_8);
		Masque9Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_9);
		Masque10Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_10);
		Masque11Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_11);
		Masque12Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_12);
		Masque13Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_13);
		Masque14Spinner = (NewSpinner) Controller.findViewById(R.id.chambre_masque_14);
		
		//Checkbox
		ACreerCheckbox = (NewCheckBox) Controller.findViewById(R.id.chambre_a_creer);

		//EditText
		NumVoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_num_voie);
		TypeEditText = (NewEditText) Controller.findViewById(R.id.chambre_type);
		VoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_voie);
		Implantation1EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_1);
		Implantation2EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_2);
		Implantation3EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_3);
		Implantation4EditText = (NewEditText) Controller.findViewById(R.id.chambre_implantation_text_4);
		ObservationEditText = (NewEditText) Controller.findViewById(R.id.chambre_observations_2);
		
		//LinearLayout
		EquipementLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_equipements);
		ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_reservations);
		MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.chambre_parent_linearlayout);

		NumeroEditText = (NewEditText) Controller.findViewById(R.id.chambre_numero);
		VilleNewTextView = (NewTextView) Controller.findViewById(R.id.chambre_ville);
		AddressButton = (NewButton) Controller.findViewById(R.id.chambre_address_button);
		GPSLatTextView = (NewTextView) Controller.findViewById(R.id.chambre_gps_lat);
		GPSLngTextView = (NewTextView) Controller.findViewById(R.id.chambre_gps_lng);
		GPSButton = (NewImageButton) Controller.findViewById(R.id.chambre_gps_button);
		
		// Each slot ties an ImgView to the support and a Support constant. SyncJsonChambre later
		// asks for photos by numeric id through getImgBase64ById, and a slot whose id is never
		// asked for is not copied.
		Photos = new ImgView[8];
		Photos[0] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_dessus), database.support, Support.CHAMBRE_PHOTOS_DESSUS);
		Photos[1] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_implantation), database.support, Support.CHAMBRE_PHOTOS_IMPLANTATION);
		Photos[2] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_1), database.support, Support.CHAMBRE_PHOTOS_1);
		Photos[3] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_2), database.support, Support.CHAMBRE_PHOTOS_2);
		Photos[4] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_3), database.support, Support.CHAMBRE_PHOTOS_3);
		Photos[5] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_4), database.support, Support.CHAMBRE_PHOTOS_4);
		Photos[6] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_5), database.support, Support.CHAMBRE_PHOTOS_5);
		Photos[7] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_6), database.support, Support.CHAMBRE_PHOTOS_6);

		
		//Adapters
		SituationSpinner.setSituationAdapter(Controller);
		OperateurSpinner.setOperateurAdapter(Controller);
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		ProfondeurSpinner.setProfondeurAdapter(Controller);
		ChambreEtatSpinner.setChambreEtatAdapter(Controller);
		Masque1Spinner.setMasqueNomAdapter(Controller);
		Masque2Spinner.setMasqueNomAdapter(Controller);
		Masque3Spinner.setMasqueNomAdapter(Controller);
		Masque4Spinner.setMasqueNomAdapter(Controller);
		Masque5Spinner.setMasqueNomAdapter(Controller);
		Masque6Spinner.setMasqueNomAdapter(Controller);
		Masque7Spinner.setMasqueNomAdapter(Controller);
		Masque8Spinner.setMasqueNomAdapter(Controller);
		Masque9Spinner.setMasqueNomAdapter(Controller);
		Masque10Spinner.setMasqueNomAdapter(Controller);
		Masque11Spinner.setMasqueNomAdapter(Controller);
		Masque12Spinner.setMasqueNomAdapter(Controller);
		Masque13Spinner.setMasqueNomAdapter(Controller);
		Masque14Spinner.setMasqueNomAdapter(Controller);

		// A value of 0 here is what SyncJsonChambre and getAddress treat as not yet located.
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);

		// Each lookup is guarded. A support without owner, situation, road type, ville, depth or
		// number complement leaves that spinner at its adapter's default.
		if (database.support.getProprietaire() != null) OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
		if (database.support.getSituation() != null) SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
		if (database.support.getTypeVoie() != null) TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
		if (database.support.getVille() != null) VilleNewTextView.setText(database.support.getVille().toString());
		if (database.support.getChambreProfondeur() != null) ProfondeurSpinner.setSelectionByIdProfondeur(Controller, database.support.getChambreProfondeur().id);
		if (database.support.getComplNumVoie() != null) ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);

		// Unlike the guarded lookups above, the stored chambreEtat is passed through without a
		// null test.
		ChambreEtatSpinner.setSelectionByChambreEtat(Controller, database.support.chambreEtat);

		NumeroEditText.setText(database.support.numero);
		NumVoieEditText.setText(database.support.numVoie);
		TypeEditText.setText(database.support.chambreType);
		VoieEditText.setText(database.support.voie);
		Implantation1EditText.setText(database.support.ChambrePhotoImplantationText1);
		Implantation2EditText.setText(database.support.ChambrePhotoImplantationText2);
		Implantation3EditText.setText(database.support.ChambrePhotoImplantationText3);
		Implantation4EditText.setText(database.support.ChambrePhotoImplantationText4);
		ObservationEditText.setText(database.support.Observation_2);

		ACreerCheckbox.setChecked(database.support.aCreer);
	
		// One MasqueForm per existing masque, in getMasques() order. Each masque's spinner is set
		// from its Position before its form is built. MasqueSelectedItemSpinner only renames a
		// masque that already has that Position, so a later selection event for a restored value
		// never adds a duplicate.
		MasqueForm = new MasqueForm[database.support.getMasques().length];
		for (int x=0; x<MasqueForm.length; x++) {
			SpinnerMasqueNomSetSelection(database.support.getMasques()[x]);
			MasqueForm[x] = new MasqueForm(SupportFormActivity.this, x);
		}
		
		// This type shows no aeriens, but addAerien and DeleteAerien read AerienForm.length, so it
		// is set to an empty array rather than left null.
		AerienForm = new AerienForm[0];

		// Without a project, none of the buttons or spinners below gets a listener.
		if (database.projet != null) {
			GPSButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showGPSDialog(); } });

			AddressButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { getAddress(); } });

			// Spinner n reports Position n along with its true selected position, where -1 means
			// no name chosen. MasqueSelectedItemSpinner then adds, renames or resets the masque at
			// that Position.
			Masque1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(1, Masque1Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(2, Masque2Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(3, Masque3Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque4Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(4, Masque4Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque5Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(5, Masque5Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque6Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(6, Masque6Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque7Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(7, Masque7Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque8Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(8, Masque8Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque9Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(9, Masque9Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque10Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(10, Masque10Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque11Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(11, Masque11Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque12Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(12, Masque12Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque13Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(13, Masque13Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			Masque14Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MasqueSelectedItemSpinner(14, Masque14Spinner.getTrueSelectedItemPosition());
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
	
		}

		// Selecting tab 1 comes after every tab the builder or the masque forms may add, so the
		// form opens on Informations.
		Onglets.setSelected(1);
		
		new EquipementShow(SupportFormActivity.this);
		new ReservationShow(SupportFormActivity.this);
	}

    /**
     * Builds the type-2 form: five tabs, thirteen photo slots, the recognition spinners, and the
     * orientation and rosace controls. Unlike ChambreForm it creates both masque and aerien forms
     * plus the Rosace, then calls refreshSpinnerAerien so the orientation pickers list the current
     * aeriens. With a project open it wires the model pickers, the rehausse and liaison
     * checkboxes, the orientation controls, and the rules that keep PoteauAppuiUtilisableSpinner
     * in step with the individual checks.
     */
    public void PoteauForm() {
        final Database database = Database.getInstance();
        Controller.setContentView(R.layout.poteau_form);

        Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.poteau_onglets_layout));
        Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.poteau_informations))
                .addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.poteau_vues))
                .addOnglet(3, "Reconnaissance/Travaux", (LinearLayout) Controller.findViewById(R.id.poteau_reconnaissance))
                .addOnglet(4, "Equipements", (LinearLayout) Controller.findViewById(R.id.poteau_equipements))
                .addOnglet(5, "Réservations/Observations", (LinearLayout) Controller.findViewById(R.id.poteau_observations));

        SituationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_situation);
        OperateurSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_proprietaire);
        ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_compl_num_voie);
        TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_type_voie);
        PoteauReseauSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_reseau);
        PoteauFTTHSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_ftth);
        PoteauBoitierOptiqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_boitier_optique);
        PoteauAppuiUtilisableLayout = (LinearLayout) Controller.findViewById(R.id.poteau_appui_utilisable_layout);
        PoteauAppuiUtilisableSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_appui_utilisable);
        PoteauProprietePriveeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_propriete_privee);
        PoteauSurplombSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_surplomb);
        PoteauElagageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_elagage);
        PoteauRtInaccessibiliteVehiculeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_inaccessibilite_vehicule);
        PoteauRtVoisinageElectriqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_voisinage_electrique);
        PoteauERDFSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_erdf);
        PoteauFlambementSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_flambement);
        PoteauVerticaliteSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_verticalite);
        PoteauEtiquetteSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_etiquette);
        PoteauTeteAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_tete_appui);
        PoteauVisuelSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_visuel);
        PoteauPercussionSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_percussion);
        PoteauSecoussesSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_secousses);
        PoteauPointeCarreeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_pointe_carree);
        PoteauTeteSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_tete_poteau);
        PoteauRemplacementAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_remplacement_appui);
        PoteauRenforcementAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_renforcement_appui);
        PoteauRecalageAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_recalage_appui);
        PoteauRtMilieuEnvironnantSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_milieu_environnant);
        PoteauRtAppuiStrategiqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_appui_strategique);

        ACreerCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_a_creer);
        PoteauRehausseCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_rehausse);
        PoteauCreationAeroSouterrainCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_creation_aero_souterrain);
        PoteauInstallationLovageCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_installation_lovage);
        PoteauLiaisonCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_liaison);

        PoteauOrientationAeriensLayout = (LinearLayout) Controller.findViewById(R.id.poteau_orientation_aeriens_layout);
        PoteauOrientationAerien2Layout = (LinearLayout) Controller.findViewById(R.id.poteau_orientation_aerien_2_layout);
        PoteauOrientationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_orientation);
        PoteauOrientationAerien1Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_orientation_aeriens_1);
        PoteauOrientationAerien2Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_orientation_aeriens_2);
        PoteauOrientationAngle = (NewEditText) Controller.findViewById(R.id.poteau_orientation_angle);

        NumVoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_num_voie);
        VoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_voie);
        PoteauBranchementCuivre = (NewEditText) Controller.findViewById(R.id.poteau_branchement_cuivre);
        PoteauBranchementFibre = (NewEditText) Controller.findViewById(R.id.poteau_branchement_fibre);
        ObservationEditText = (NewEditText) Controller.findViewById(R.id.poteau_observations_2);

        EquipementLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_equipements);
        ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_reservations);
        MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_parent_linearlayout);
        NumeroEditText = (NewEditText) Controller.findViewById(R.id.poteau_numero);
        VilleNewTextView = (NewTextView) Controller.findViewById(R.id.poteau_ville);
        AddressButton = (NewButton) Controller.findViewById(R.id.poteau_address_button);
        PoteauModeleNewTextView1 = (NewTextView) Controller.findViewById(R.id.poteau_modele);
        PoteauModeleNewTextView2 = (NewTextView) Controller.findViewById(R.id.poteau_rt_modele);
        PoteauModeleButton1 = (NewImageButton) Controller.findViewById(R.id.poteau_modele_btn);
        PoteauModeleButton2 = (NewImageButton) Controller.findViewById(R.id.poteau_rt_modele_btn);
        PoteauRtCommentaire = (NewEditText) Controller.findViewById(R.id.poteau_rt_commentaires);
        GPSLatTextView = (NewTextView) Controller.findViewById(R.id.poteau_gps_lat);
        GPSLngTextView = (NewTextView) Controller.findViewById(R.id.poteau_gps_lng);
        GPSButton = (NewImageButton) Controller.findViewById(R.id.poteau_gps_button);

        // Thirteen slots. SyncJsonPoteauFT asks for ids 201 to 213, and any id without a slot here
        // returns an empty string and is skipped.
        Photos = new ImgView[13];
        Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_1), database.support, Support.POTEAU_PHOTOS_1);
        Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_2), database.support, Support.POTEAU_PHOTOS_2);
        Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_3), database.support, Support.POTEAU_PHOTOS_3);
        Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_4), database.support, Support.POTEAU_PHOTOS_4);
        Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_5), database.support, Support.POTEAU_PHOTOS_5);
        Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_6), database.support, Support.POTEAU_PHOTOS_6);
        Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_7), database.support, Support.POTEAU_PHOTOS_7);
        Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_8), database.support, Support.POTEAU_PHOTOS_8);
        Photos[8] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_9), database.support, Support.POTEAU_PHOTOS_9);
        Photos[9] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_10), database.support, Support.POTEAU_PHOTOS_10);
        Photos[10] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_11), database.support, Support.POTEAU_PHOTOS_11);
        Photos[11] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_12), database.support, Support.POTEAU_PHOTOS_12);
        Photos[12] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_13), database.support, Support.POTEAU_PHOTOS_13);

        // Most recognition spinners use the boolean adapter. Their selected position is the number
        // stored on the support and read back by setSelectionByIdBoolean.
        SituationSpinner.setSituationAdapter(Controller);
        OperateurSpinner.setOperateurAdapter(Controller);
        ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
        TypeVoieSpinner.setTypeVoieAdapter(Controller);
        PoteauReseauSpinner.setPoteauReseauAdapter(Controller);
        PoteauAppuiUtilisableSpinner.setBooleanAdapter(Controller);
        PoteauFTTHSpinner.setBooleanAdapter(Controller);
        PoteauSurplombSpinner.setBooleanAdapter(Controller);
        PoteauElagageSpinner.setBooleanAdapter(Controller);
        PoteauERDFSpinner.setBooleanAdapter(Controller);
        PoteauFlambementSpinner.setBooleanAdapter(Controller);
        PoteauVerticaliteSpinner.setBooleanAdapter(Controller);
        PoteauEtiquetteSpinner.setBooleanAdapter(Controller);
        PoteauTeteAppuiSpinner.setBooleanAdapter(Controller);
        PoteauPercussionSpinner.setBooleanAdapter(Controller);
        PoteauSecoussesSpinner.setBooleanAdapter(Controller);
        PoteauPointeCarreeSpinner.setBooleanAdapter(Controller);
        PoteauTeteSpinner.setBooleanAdapter(Controller);
        PoteauRemplacementAppuiSpinner.setBooleanAdapter(Controller);
        PoteauRenforcementAppuiSpinner.setBooleanAdapter(Controller);
        PoteauRecalageAppuiSpinner.setBooleanAdapter(Controller);
        PoteauVisuelSpinner.setPoteauRtVisuelAdapter(Controller);
        PoteauRtMilieuEnvironnantSpinner.setPoteauRtMilieuEnvironnantAdapter(Controller);
        PoteauRtVoisinageElectriqueSpinner.setPoteauRtVoisinageElectriqueAdapter(Controller);
        PoteauRtAppuiStrategiqueSpinner.setPoteauRtAppuiStrategiqueAdapter(Controller);
        PoteauRtInaccessibiliteVehiculeSpinner.setPoteauRtInaccessibiliteVehiculeAdapter(Controller);
        PoteauProprietePriveeSpinner.setBooleanAdapter(Controller);
        PoteauBoitierOptiqueSpinner.setPoteauBoitierOptiqueAdapter(Controller);
        PoteauOrientationSpinner.setPoteauOrientationAdapter(Controller);

        // These flags are ints, and only the value 1 shows as checked. Any other value, 0
        // included, shows unchecked.
        PoteauRehausseCheckbox.setChecked(database.support.PoteauRehausse == 1);
        PoteauLiaisonCheckbox.setChecked(database.support.PoteauLiaisonSouterraine == 1);
        PoteauCreationAeroSouterrainCheckbox.setChecked(database.support.PoteauCreationAeroSouterrain == 1);
        PoteauInstallationLovageCheckbox.setChecked(database.support.PoteauInstallationLovage == 1);
        ACreerCheckbox.setChecked(database.support.aCreer);

        GPSLatTextView.setText("Lat * : " + database.support.lat);
        GPSLngTextView.setText("Lng * : " + database.support.lng);

        if (database.support.getProprietaire() != null) OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
        if (database.support.getSituation() != null) SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
        if (database.support.getTypeVoie() != null) TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
        if (database.support.getVille() != null) VilleNewTextView.setText(database.support.getVille().toString());
        if (database.support.getComplNumVoie() != null) ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
        if (database.support.getPoteauReseau() != null) PoteauReseauSpinner.setSelectionByIdPoteauReseau(Controller, database.support.getPoteauReseau().id);
        // Boolean spinners are restored from the same number that SyncJsonPoteauFT saved with
        // getSelectedItemPosition, so stored value and spinner position match in both directions.
        PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(database.support.PoteauRtAppuiUtilisable);
        PoteauFTTHSpinner.setSelectionByIdBoolean(database.support.PoteauFtth);
        PoteauProprietePriveeSpinner.setSelectionByIdBoolean(database.support.PoteauRtProprietePrivee);
        PoteauSurplombSpinner.setSelectionByIdBoolean(database.support.PoteauRtSurplomb);
        PoteauElagageSpinner.setSelectionByIdBoolean(database.support.PoteauRtElagage);
        PoteauERDFSpinner.setSelectionByIdBoolean(database.support.PoteauRtErdf);
        PoteauFlambementSpinner.setSelectionByIdBoolean(database.support.PoteauRtFlambement);
        PoteauVerticaliteSpinner.setSelectionByIdBoolean(database.support.PoteauRtVerticalite);
        PoteauEtiquetteSpinner.setSelectionByIdBoolean(database.support.PoteauRtEtiquette);
        PoteauTeteAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtTeteAppui);
        PoteauPercussionSpinner.setSelectionByIdBoolean(database.support.PoteauRtPercussion);
        PoteauSecoussesSpinner.setSelectionByIdBoolean(database.support.PoteauRtSecousses);
        PoteauPointeCarreeSpinner.setSelectionByIdBoolean(database.support.PoteauRtPointeCarre);
        PoteauTeteSpinner.setSelectionByIdBoolean(database.support.PoteauRtTetePoteau);
        PoteauRemplacementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRemplacementAppui);
        PoteauRenforcementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRenforcementAppui);
        PoteauRecalageAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRecalageAppui);
        PoteauRtCommentaire.setText(database.support.PoteauRtCommentaire);
        PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.support.PoteauRtVisuel);
        PoteauRtMilieuEnvironnantSpinner.setSelectionByPoteauRtMilieuEnvironnant(Controller, database.support.PoteauRtMilieuEnvironnant);
        PoteauRtVoisinageElectriqueSpinner.setSelectionByPoteauRtVoisinageElectrique(Controller, database.support.PoteauRtVoisinageElectrique);
        PoteauRtAppuiStrategiqueSpinner.setSelectionByPoteauRtAppuiStrategique(Controller, database.support.PoteauRtAppuiStrategique);
        PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.support.PoteauRtInaccessibiliteVehicule);
        PoteauBoitierOptiqueSpinner.setSelectionByPoteauBoitierOptique(Controller, database.support.PoteauBoitierOptique);
        PoteauOrientationSpinner.setSelectionByPoteauOrientation(Controller, database.support.PoteauOrientation);
        // The stored angle is shown after degToGrad. changePoteauOrientation reads the text back
        // with gradToDeg, so the support keeps one unit and the field shows the other.
        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));
        NumeroEditText.setText(database.support.numero);
        NumVoieEditText.setText(database.support.numVoie);
        VoieEditText.setText(database.support.voie);
        PoteauBranchementCuivre.setText(String.valueOf(database.support.PoteauBranchementCuivre));
        PoteauBranchementFibre.setText(String.valueOf(database.support.PoteauBranchementFibre));
        ObservationEditText.setText(database.support.Observation_2);
        // Each model text view stays empty when the support has no model of that kind.
        if (database.support.getPoteauModele() != null) PoteauModeleNewTextView1.setText(database.support.getPoteauModele().gespot);
        if (database.support.getPoteauRtModele() != null) PoteauModeleNewTextView2.setText(database.support.getPoteauRtModele().gespot);

        // Both arrays are sized from the support, and form i is built for element i; later add and
        // delete code keeps that alignment.
        MasqueForm = new MasqueForm[database.support.getMasques().length];
        for(int i=0; i<MasqueForm.length; i++){
            MasqueForm[i] = new MasqueForm(this, i);
        }

        AerienForm = new AerienForm[database.support.getAeriens().length];
        for(int i=0; i<AerienForm.length; i++){
            AerienForm[i] = new AerienForm(this, i);
        }

        Onglets.setSelected(1);

        new EquipementShow(this);
        new ReservationShow(this);
        // The Rosace must exist before refreshSpinnerAerien, because that call ends in
        // changePoteauOrientation, which calls Rosace.RefreshAnglePoteau.
        Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.poteau_rosace));
        refreshSpinnerAerien();

        if(database.projet != null) {
            GPSButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGPSDialog();
                }
            });

            AddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAddress();
                }
            });

            // A final alias so the anonymous listeners below can pass this activity to
            // ModeleSelecteur and MasqueForm.
            final SupportFormActivity thiss = this;
            // The first button picks the current model into PoteauModeleNewTextView1; the second
            // picks the replacement model into PoteauModeleNewTextView2. Each selector is given
            // the text view it updates.
            PoteauModeleButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new ModeleSelecteur(thiss, PoteauModeleNewTextView1, ModeleSelecteur.MODELE_ACTUEL)).show("Selectionnez un modèle de poteau :");
                }
            });

            PoteauModeleButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new ModeleSelecteur(thiss, PoteauModeleNewTextView2, ModeleSelecteur.MODELE_REMPLACEMENT)).show("Selectionnez un modèle de poteau :");
                }
            });

            // Stores 1 or 0 on the support, then makes every AerienForm refresh its table so the
            // change shows at once on each aerien.
            PoteauRehausseCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewCheckBox c = (NewCheckBox) view;
                    Database.getInstance().support.PoteauRehausse = c.isChecked() ? 1 : 0;
                    for(int i=0; i<AerienForm.length; i++) AerienForm[i].RefreshFTTableau();
                }
            });

            // The underground link can only be added here. When support.PoteauLiaisonSouterraine
            // is already above 0, the click is undone by re-checking. Otherwise the flag becomes 1
            // and a masque is appended with a random id, the masque name with id -1, Position 1
            // (the slot MasqueSelectedItemSpinner fills with the spinner position) and the current
            // user. Its MasqueForm goes at the same index: with 2 masques, both arrays grow to 3
            // and the new form is index 2. DeleteMasque clears the flag again.
            PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewCheckBox c = (NewCheckBox) view;
                    Database database = Database.getInstance();
                    // Once set, the underground link cannot be unchecked
                    if(database.support.PoteauLiaisonSouterraine > 0){
                        c.setChecked(true);
                    }else {
                        // Adds a new masque and its form for the underground link
                        database.support.PoteauLiaisonSouterraine = 1;
                        Masque[] masques = database.support.getMasques();
                        database.support.masques = new Masque[masques.length + 1];
                        System.arraycopy(masques, 0, database.support.masques, 0, masques.length);
                        database.support.masques[masques.length] = new Masque(SQLiteHelper.getRandomId(), 0, database.getMasqueNomById(-1), "", 12, 10, "", 1, database.User);
                        MasqueForm[] tmp = MasqueForm; MasqueForm = new MasqueForm[database.support.masques.length];
                        System.arraycopy(tmp, 0, MasqueForm, 0, tmp.length);
                        MasqueForm[tmp.length] = new MasqueForm(thiss, tmp.length);
                        Onglets.setSelected(1);
                    }
                }
            });

            // Any change of mode, chosen aerien or typed angle recomputes the orientation and
            // writes it to the support. The angle field reacts to every focus change, gained or
            // lost.
            PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changePoteauOrientation();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });

            PoteauOrientationAerien1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changePoteauOrientation();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });

            PoteauOrientationAerien2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changePoteauOrientation();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });

            PoteauOrientationAngle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    changePoteauOrientation();
                }
            });

            // Positions 0 and 1 colour the row red. Position 2 colours it green and sets the
            // Flambement, PointeCarree, Secousses, Percussion and Etiquette checks to 2. It also
            // moves Visuel to poteauRtVisuels[1] unless Visuel is already at position 2.
            // Verticalite, TeteAppui and Tete are set to 2, and Surplomb to 1, only while they are
            // still at position 0. Putting the five checks at 2 keeps checkPoteauFTSpinner from
            // pushing this spinner back to 1, since for those checks it reacts only to position 1.
            PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    switch (PoteauAppuiUtilisableSpinner.getSelectedItemPosition()){
                        case 0 :
                        case 1 :
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                            break;
                        case 2 :
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
                            PoteauFlambementSpinner.setSelectionByIdBoolean(2);
                            PoteauPointeCarreeSpinner.setSelectionByIdBoolean(2);
                            PoteauSecoussesSpinner.setSelectionByIdBoolean(2);
                            PoteauPercussionSpinner.setSelectionByIdBoolean(2);
                            PoteauEtiquetteSpinner.setSelectionByIdBoolean(2);
                            if(PoteauVisuelSpinner.getSelectedItemPosition() != 2) PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.poteauRtVisuels[1].id);
                            if(PoteauVerticaliteSpinner.getSelectedItemPosition() == 0) PoteauVerticaliteSpinner.setSelectionByIdBoolean(2);
                            if(PoteauSurplombSpinner.getSelectedItemPosition() == 0) PoteauSurplombSpinner.setSelectionByIdBoolean(1);
                            if(PoteauTeteAppuiSpinner.getSelectedItemPosition() == 0) PoteauTeteAppuiSpinner.setSelectionByIdBoolean(2);
                            if(PoteauTeteSpinner.getSelectedItemPosition() == 0) PoteauTeteSpinner.setSelectionByIdBoolean(2);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Each of the six checks re-runs checkPoteauFTSpinner on every selection, so one
            // defect anywhere is enough to mark the support unusable.
            PoteauVisuelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauFlambementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauPointeCarreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauSecoussesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauPercussionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauEtiquetteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Position 2 moves PoteauRtInaccessibiliteVehiculeSpinner to entry 5 of
            // database.poteauRtInaccessibilitesVehicule when it sits below position 5. Any other
            // position moves it from exactly 5 back to entry 0. The table therefore needs at least
            // six entries. Examples: position 2 with inaccessibility at 3 selects entry 5;
            // position 1 with inaccessibility at 5 selects entry 0; at 6 nothing changes.
            PoteauProprietePriveeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if(adapterView.getSelectedItemPosition() == 2){
                        if(PoteauRtInaccessibiliteVehiculeSpinner.getSelectedItemPosition() < 5){
                            PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.poteauRtInaccessibilitesVehicule[5].nom);
                        }
                    }else{
                        if(PoteauRtInaccessibiliteVehiculeSpinner.getSelectedItemPosition() == 5){
                            PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.poteauRtInaccessibilitesVehicule[0].nom);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }
    }

    // Marks the support as not usable as soon as one of the checks reports a defect
    public void checkPoteauFTSpinner() {
        // Position 1 on any of the five boolean checks, or a Visuel position above 2, sets
        // PoteauAppuiUtilisableSpinner to 1; this is skipped when it is already at 1. Examples:
        // Flambement at 1 with appui at 2 sets appui to 1; Visuel at 2 with every check elsewhere
        // changes nothing.
        if((PoteauVisuelSpinner.getSelectedItemPosition() > 2 ||
                PoteauFlambementSpinner.getSelectedItemPosition() == 1 ||
                PoteauPointeCarreeSpinner.getSelectedItemPosition() == 1 ||
                PoteauSecoussesSpinner.getSelectedItemPosition() == 1 ||
                PoteauPercussionSpinner.getSelectedItemPosition() == 1 ||
                PoteauEtiquetteSpinner.getSelectedItemPosition() == 1)
                && PoteauAppuiUtilisableSpinner.getSelectedItemPosition() != 1){
            PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(1);
        }
    }

	/**
	 * Builds the type-3 form. Each time it opens, support.operateur becomes the operateur with id
	 * -1. Tab 6 is added second, and tab 5 only while PoteauCalcule is 1. Photo slots, the heights
	 * form, masque and aerien forms, the rosace and the orientation pickers are built much as in
	 * PoteauForm. Here, though, the underground link is a number typed in a text field, and
	 * PoteauEtatSpinner drives PoteauAppuiUtilisableSpinner.
	 */
	public void PoteauEnedisForm()
	{
		Database database = Database.getInstance();
		
		Controller.setContentView(R.layout.poteau_enedis_form);
		
		Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.poteau_enedis_onglets_layout));
		Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_informations));
		// Tab ids need not follow insertion order. Tab 5 is added later, and only when
		// PoteauCalcule is 1, so the checkbox listener can add and remove it by id.
		Onglets.addOnglet(6, "Hauteur d'accroche", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_nappes_hauteur));
		Onglets.addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_vues));
		Onglets.addOnglet(3, "Equipements", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_equipements));
		Onglets.addOnglet(4, "Réservations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_observations));
		
		// Overwrites whatever operateur the loaded support had. The value reaches the server with
		// the support on the next sync.
		database.support.operateur = database.getOperateurById(-1);
		
		NumeroOperateur = (NewEditText) Controller.findViewById(R.id.poteau_enedis_numero_operateur);
		AnneeConstruction = (NewEditText) Controller.findViewById(R.id.poteau_enedis_annee_construction);
		PoteauBandeauVertCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_bandeau_vert);
		GravureIllisibleCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_gravure_illisible);
		PoteauCalculeCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_calcule);
		PoteauCreationAeroSouterrainCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_creation_aero_souterrain);
		PoteauInstallationLovageCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_enedis_installation_lovage);
		NumVoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_num_voie);
		VoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_voie);
		SituationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_situation);
		ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_compl_num_voie);
		TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_type_voie);
		PoteauBoitierOptiqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_boitier_optique);
	
		PoteauAppuiUtilisableLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_appui_utilisable_layout);
		PoteauAppuiUtilisableSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_appui_utilisable);
		PoteauEtatSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_etat);
		PoteauElagageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_elagage);
		PoteauEclairageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_eclairage_public);
		PoteauRespectRegleSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_respect_regle);
		
		PoteauForcerCableBranchementSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_forcer_cable_branchement);
		PoteauRtInaccessibiliteVehiculeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_inaccessibilite_vehicule);
		PoteauProprietePriveeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_propriete_privee);
		PoteauRtMilieuEnvironnantSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_milieu_environnant);
		PoteauOrientationAeriensLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_layout);
		PoteauOrientationAerien2Layout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_orientation_aerien_2_layout);
		PoteauOrientationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_enedis_orientation);
		PoteauOrientationAerien1Spinner = (NewSpinner)  Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_1);
		PoteauOrientationAerien2Spinner = (NewSpinner)  Controller.findViewById(R.id.poteau_enedis_orientation_aeriens_2);
		PoteauOrientationAngle = (NewEditText) Controller.findViewById(R.id.poteau_enedis_orientation_angle);
		
		PoteauLiaisonSouterraine = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine);
		PoteauLiaisonSouterraineBT = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine_bt);
		PoteauLiaisonSouterraineTerre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_liaison_souterraine_terre);
		PoteauBranchementCuivre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_cuivre);
		PoteauBranchementCoax = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_coax);
		PoteauBranchementFibre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_branchement_fibre);
		PoteauBoitierElectrique = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_electrique);
		PoteauBoitierCuivre = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_cuivre);
		PoteauBoitierCoax = (NewEditText) Controller.findViewById(R.id.poteau_enedis_boitier_coax);
		
		PoteauEclairageHauteur = (NewEditText) Controller.findViewById(R.id.poteau_enedis_eclairage_hauteur);
		
		PoteauSurimplantation = (NewEditText) Controller.findViewById(R.id.poteau_enedis_surimplantation);
		
		EquipementLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_equipements);
		ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reservations);
		MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_enedis_parent_linearlayout);
	
		NumeroEditText = (NewEditText) Controller.findViewById(R.id.poteau_enedis_numero);
	
		VilleNewTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_ville);
		AddressButton = (NewButton) Controller.findViewById(R.id.poteau_enedis_address_button);
		PoteauModeleNewTextView1 = (NewTextView) Controller.findViewById(R.id.poteau_enedis_modele);
		PoteauModeleButton1 = (NewImageButton) Controller.findViewById(R.id.poteau_enedis_modele_btn);
		PoteauRtCommentaire = (NewEditText) Controller.findViewById(R.id.poteau_enedis_rt_commentaires);
		GPSLatTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_gps_lat);
		GPSLngTextView = (NewTextView) Controller.findViewById(R.id.poteau_enedis_gps_lng);
		GPSButton = (NewImageButton) Controller.findViewById(R.id.poteau_enedis_gps_button);

		// The heights form is built on the tab-6 layout from the current support.
		// SyncJsonPoteauEnedis copies it back with assignToSupport.
		this.poteauNappes = new PoteauNappesForm(this, R.id.poteau_enedis_nappes_hauteur, database.support);
		
		// Ten slots. SyncJsonPoteauEnedis asks for ids by number, and any id with no slot here
		// gives an empty string and is skipped.
		this.Photos = new ImgView[10];
		
		this.Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_1), database.support, Support.POTEAU_PHOTOS_1);
		this.Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_2), database.support, Support.POTEAU_PHOTOS_2);
		this.Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_3), database.support, Support.POTEAU_PHOTOS_3);
		this.Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_4), database.support, Support.POTEAU_PHOTOS_4);
		this.Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_5), database.support, Support.POTEAU_PHOTOS_5);
		this.Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_6), database.support, Support.POTEAU_PHOTOS_6);
		this.Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_8), database.support, Support.POTEAU_PHOTOS_8);
		this.Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_9), database.support, Support.POTEAU_PHOTOS_7);
		this.Photos[8] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_10), database.support, Support.POTEAU_PHOTOS_10);
		this.Photos[9] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_11), database.support, Support.POTEAU_PHOTOS_11);

		SituationSpinner.setSituationAdapter(Controller);
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		PoteauEtatSpinner.setPoteauRtEtatAdapter(Controller);
		PoteauRtMilieuEnvironnantSpinner.setPoteauRtMilieuEnvironnantAdapter(Controller);
		PoteauRtInaccessibiliteVehiculeSpinner.setPoteauRtInaccessibiliteVehiculeAdapter(Controller);
		PoteauBoitierOptiqueSpinner.setPoteauBoitierOptiqueAdapter(Controller);
		PoteauForcerCableBranchementSpinner.setPoteauRtForcerCableBranchementAdapter(Controller);
		PoteauOrientationSpinner.setPoteauOrientationAdapter(Controller);
		PoteauProprietePriveeSpinner.setBooleanAdapter(Controller);
		PoteauAppuiUtilisableSpinner.setBooleanAdapter(Controller);
		PoteauElagageSpinner.setBooleanAdapter(Controller);
		PoteauEclairageSpinner.setBooleanAdapter(Controller);
		PoteauRespectRegleSpinner.setBooleanAdapter(Controller);
		
		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);
			
		GravureIllisibleCheckbox.setChecked(database.support.PoteauGravureIllisible == 1);
		PoteauBandeauVertCheckbox.setChecked(database.support.PoteauBandeauVert == 1);
		PoteauCreationAeroSouterrainCheckbox.setChecked(database.support.PoteauCreationAeroSouterrain == 1);
		PoteauInstallationLovageCheckbox.setChecked(database.support.PoteauInstallationLovage == 1);
		
		// With PoteauCalcule at 1, the checkbox shows checked and tab 5 is added. Otherwise the
		// tab's layout is hidden, and the checkbox listener can still add it later.
		if (database.support.PoteauCalcule == 1)
		{
			PoteauCalculeCheckbox.setChecked(true);
			Onglets.addOnglet(5, "Informations poteau", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance));
		}
		else
		{
			((LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance)).setVisibility(View.GONE);
		}

		if (database.support.getSituation() != null)
		{
			SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
		}
		if (database.support.getTypeVoie() != null)
		{
			TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
		}
		if (database.support.getVille() != null)
		{
			VilleNewTextView.setText(database.support.getVille().toString());
		}
		if (database.support.getComplNumVoie() != null)
		{
			ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
		}
		
		PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(database.support.PoteauRtAppuiUtilisable);
		PoteauEtatSpinner.setSelectionByPoteauRtEtat(Controller, database.support.PoteauRtEtat);
		PoteauElagageSpinner.setSelectionByIdBoolean(database.support.PoteauRtElagage);
		
		PoteauEclairageSpinner.setSelectionByIdBoolean(database.support.PoteauRtEclairage);
		
		PoteauRespectRegleSpinner.setSelectionByIdBoolean(database.support.PoteauRtRespectRegle);
		PoteauProprietePriveeSpinner.setSelectionByIdBoolean(database.support.PoteauRtProprietePrivee);
		PoteauRtMilieuEnvironnantSpinner.setSelectionByPoteauRtMilieuEnvironnant(Controller, database.support.PoteauRtMilieuEnvironnant);
		PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.support.PoteauRtInaccessibiliteVehicule);
		PoteauBoitierOptiqueSpinner.setSelectionByPoteauBoitierOptique(Controller, database.support.PoteauBoitierOptique);
		PoteauForcerCableBranchementSpinner.setSelectionByPoteauRtForcerCableBranchement(Controller, database.support.PoteauRtForcerCableBranchement);
		PoteauOrientationSpinner.setSelectionByPoteauOrientation(Controller, database.support.PoteauOrientation);
		PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));

		
		NumeroEditText.setText(database.support.numero);
		NumeroOperateur.setText(database.support.NumeroOperateur);
			
		// A stored year of 0 leaves the field empty instead of showing "0".
		if(database.support.AnneeConstruction != 0){
			AnneeConstruction.setText(String.valueOf(database.support.AnneeConstruction));
		}
		
		NumVoieEditText.setText(database.support.numVoie);
		VoieEditText.setText(database.support.voie);
		// The underground-link count is shown as its number. The focus listener below and
		// SyncJsonPoteauEnedis read it back from this text.
		PoteauLiaisonSouterraine.setText(String.valueOf(database.support.PoteauLiaisonSouterraine));
		PoteauLiaisonSouterraineBT.setText(String.valueOf(database.support.PoteauLiaisonSouterraineBT));
		PoteauLiaisonSouterraineTerre.setText(String.valueOf(database.support.PoteauLiaisonSouterraineTerre));
		
		// A height of 0 leaves the field empty. The sync method turns an empty field back into 0.
		if(database.support.PoteauRtEclairageHauteur != 0){
			PoteauEclairageHauteur.setText(String.valueOf(database.support.PoteauRtEclairageHauteur));
		}
		
		PoteauSurimplantation.setText(String.valueOf(database.support.PoteauSurimplantation));
		PoteauBranchementCuivre.setText(String.valueOf(database.support.PoteauBranchementCuivre));
		PoteauBranchementCoax.setText(String.valueOf(database.support.PoteauBranchementCoax));
		PoteauBranchementFibre.setText(String.valueOf(database.support.PoteauBranchementFibre));
		PoteauBoitierElectrique.setText(String.valueOf(database.support.PoteauBoitierElectrique));
		PoteauBoitierCuivre.setText(String.valueOf(database.support.PoteauBoitierCuivre));
		PoteauBoitierCoax.setText(String.valueOf(database.support.PoteauBoitierCoax));
		PoteauRtCommentaire.setText(database.support.PoteauRtCommentaire);

		if (database.support.getPoteauModele() != null)
		{
			PoteauModeleNewTextView1.setText(database.support.getPoteauModele().gespot);
		}

		this.MasqueForm = new MasqueForm[database.support.getMasques().length];
		
		for (int i = 0; i < database.support.getMasques().length; ++i)
		{
			this.MasqueForm[i] = new MasqueForm(this, i);
		}
		
		this.AerienForm = new AerienForm[database.support.getAeriens().length];
	
		for (int i = 0; i < database.support.getAeriens().length; ++i)
		{
			this.AerienForm[i] = new AerienForm(this, i);
		}

		Onglets.setSelected(1);
		
		new ReservationShow(this);
		
		new EquipementShow(this);

		this.Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.poteau_enedis_rosace));

		// Runs after the Rosace exists, because it ends in changePoteauOrientation, which redraws
		// it.
		this.refreshSpinnerAerien();
		
		if (database.projet != null)
		{
			GPSButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					SupportFormActivity.this.showGPSDialog();
				}
			});
			
			AddressButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					SupportFormActivity.this.getAddress();
				}
			});
			
			final SupportFormActivity activity = this;
			PoteauModeleButton1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					new ModeleEnedisSelecteur(activity, PoteauModeleNewTextView1, ModeleEnedisSelecteur.MODELE_ACTUEL).show("Selectionnez un modèle de poteau :");
				}
			});
			
			// Keeps support.PoteauCalcule and tab 5 in step with the checkbox. Checking stores 1
			// and adds the tab; unchecking stores 0 and removes the tab by its id.
			PoteauCalculeCheckbox.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					NewCheckBox PoteauCalculeNewCheckBox = (NewCheckBox) v;
					Database database = Database.getInstance();
					
					if (PoteauCalculeNewCheckBox.isChecked())
					{
						database.support.PoteauCalcule = 1;
						Onglets.addOnglet(5, "Informations poteau", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance));
					}
					else
					{
						database.support.PoteauCalcule = 0;
						Onglets.removeOnglet(5);
					}
				}
			});
			
			// Masques
			PoteauLiaisonSouterraine.setOnFocusChangeListener(new View.OnFocusChangeListener (){ public void onFocusChange(View v, boolean hasFocus){
				// Runs on every focus change of the underground-link field, gained or lost. Blank
				// or unparsable text counts as 0.
				Editable liaisonSouterraine = ((NewEditText) v).getText();
				Database database = Database.getInstance();
				
				int value = 0;
				String strValue = liaisonSouterraine.toString();
				
				if (strValue.length() > 0)
				{
					try {
						value = Integer.parseInt(strValue, 10);
					} catch (NumberFormatException d) {
						value = 0;
					}	
				}
					
				// Once the support holds a positive count, edits here are ignored; only the first
				// positive value is stored and adds a masque. For example, from 0, typing "2"
				// stores 2, appends a masque and selects tab 5. Typing "3" afterwards changes
				// nothing until SyncJsonPoteauEnedis re-reads the field. Leaving "0" stores 0 and
				// adds nothing.
				if (database.support.PoteauLiaisonSouterraine > 0) { return; }
	
				database.support.PoteauLiaisonSouterraine = value;
	
				if (database.support.PoteauLiaisonSouterraine == 0) { return; }
				
				Masque[] masquesTemp = database.support.getMasques();
				database.support.masques = new Masque[masquesTemp.length + 1];
				System.arraycopy(masquesTemp, 0, database.support.masques, 0, masquesTemp.length);
				// The appended masque is built exactly as in the type-2 liaison checkbox, and its
				// MasqueForm gets the matching index.
				database.support.masques[masquesTemp.length] = new Masque(SQLiteHelper.getRandomId(), 0, database.getMasqueNomById(-1), "", 12, 10, "", 1, database.User);
				
				MasqueForm[] masqueFormTemp = MasqueForm;
				MasqueForm = new MasqueForm[database.support.masques.length];
				System.arraycopy(masqueFormTemp, 0, MasqueForm, 0, masqueFormTemp.length);
				MasqueForm[masqueFormTemp.length] = new MasqueForm(activity, masqueFormTemp.length);
				
				Onglets.setSelected(5);
			}	});
			// Masques
			
			PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id){  SupportFormActivity.this.changePoteauOrientation();  }
				@Override public void onNothingSelected(AdapterView<?> parent){  }
			});
			
			PoteauOrientationAerien1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id){  SupportFormActivity.this.changePoteauOrientation();  }
				@Override public void onNothingSelected(AdapterView<?> parent){  }
			});
			
			PoteauOrientationAerien2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id){  SupportFormActivity.this.changePoteauOrientation();  }
				@Override public void onNothingSelected(AdapterView<?> parent){  }
			});
			
			PoteauOrientationAngle.setOnFocusChangeListener(new View.OnFocusChangeListener (){ public void onFocusChange(View v, boolean hasFocus){  SupportFormActivity.this.changePoteauOrientation();  }	});
	
			// Same colouring rule as in PoteauForm. Here position 2 also moves PoteauEtatSpinner
			// to the name of poteauRtEtats[0] instead of setting individual checks.
			PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					switch (PoteauAppuiUtilisableSpinner.getSelectedItemPosition())
					{
						case 0:
						case 1:
							PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
							break;
						case 2:
							PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
							PoteauEtatSpinner.setSelectionByPoteauRtEtat(Controller, database.poteauRtEtats[0].nom);
							break;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {	}
			});
	
			// Every state change re-runs checkPoteauEnedisSpinner.
			PoteauEtatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					SupportFormActivity.this.checkPoteauEnedisSpinner();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {	}
			});
			
			// Same rule as in PoteauForm: position 2 pulls the vehicle-inaccessibility spinner to
			// entry 5, and any other position sends it from 5 back to entry 0.
			PoteauProprietePriveeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					if (parent.getSelectedItemPosition() == 2)
					{
						if (PoteauRtInaccessibiliteVehiculeSpinner.getSelectedItemPosition() < 5)
						{
							PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.poteauRtInaccessibilitesVehicule[5].nom);
						}
					}
					else
					{
						if (PoteauRtInaccessibiliteVehiculeSpinner.getSelectedItemPosition() == 5)
						{
							PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.poteauRtInaccessibilitesVehicule[0].nom);
						}
					}
				}
				@Override public void onNothingSelected(AdapterView<?> parent){  }
			});
		}
	}

	/**
	 * Any state beyond position 1 forces PoteauAppuiUtilisableSpinner to 1 unless it is already
	 * there. For example, state at 3 with appui at 2 sets appui to 1; state at 1 changes nothing.
	 */
	public void checkPoteauEnedisSpinner()
	{
		if (PoteauEtatSpinner.getSelectedItemPosition() > 1 &&
			PoteauAppuiUtilisableSpinner.getSelectedItemPosition() != 1)
			PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(1);
	}
	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*                                                    FACADE ENEDIS                                                    */
	/* --------------------------------------------------------------------------------------------------------------------- */
	public void FacadeEnedisForm()
	{
		// Builds the type-4 form: four tabs with tab 6 second, eight photo slots, the heights
		// form, measured height, the liaison checkbox, masque and aerien forms, the rosace and
		// reservations. It has no equipment tab and creates no EquipementShow. The operateur is
		// reset to the one with id -2 on opening. No orientation spinners are bound, so
		// refreshSpinnerAerien and changePoteauOrientation return early when addAerien or
		// DeleteAerien call them.
		final Database db = Database.getInstance();
		Controller.setContentView(R.layout.facade_enedis_form);
		
		Onglets = new Onglets(Controller,(LinearLayout)Controller.findViewById(R.id.facade_enedis_onglets_layout));
		Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.facade_enedis_informations))
				.addOnglet(6, "Hauteur d'accroche", (LinearLayout) Controller.findViewById(R.id.facade_enedis_nappes_hauteur))
				.addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.facade_enedis_vues))
				.addOnglet(4, "Réservations", (LinearLayout) Controller.findViewById(R.id.facade_enedis_observations));
		// Overwrites the loaded operateur each time the form opens.
		db.support.operateur = db.getOperateurById(-2);
		
		/* Références vers les vues */
		NumeroOperateur = (NewEditText) Controller.findViewById(R.id.facade_enedis_numero_operateur);
		PoteauBandeauVertCheckbox = (NewCheckBox) Controller.findViewById(R.id.facade_enedis_bandeau_vert);
		PoteauHauteurMesuree = (NewEditText) Controller.findViewById(R.id.facade_enedis_hauteur_mesuree);
		PoteauLiaisonCheckbox = (NewCheckBox) Controller.findViewById(R.id.facade_enedis_liaison);
		NumVoieEditText = (NewEditText) Controller.findViewById(R.id.facade_enedis_num_voie);
		VoieEditText = (NewEditText) Controller.findViewById(R.id.facade_enedis_voie);
		ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.facade_enedis_compl_num_voie);
		TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.facade_enedis_type_voie);
		ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.facade_enedis_reservations);
		MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.facade_enedis_parent_linearlayout);
		NumeroEditText = (NewEditText) Controller.findViewById(R.id.facade_enedis_numero);
		VilleNewTextView = (NewTextView) Controller.findViewById(R.id.facade_enedis_ville);
		AddressButton = (NewButton) Controller.findViewById(R.id.facade_address_button);
		GPSLatTextView = (NewTextView) Controller.findViewById(R.id.facade_enedis_gps_lat);
		GPSLngTextView = (NewTextView) Controller.findViewById(R.id.facade_enedis_gps_lng);
		GPSButton = (NewImageButton) Controller.findViewById(R.id.facade_enedis_gps_button);
		// The heights form sits on this type's tab-6 layout. SyncJsonFacadeEnedis copies it back
		// with assignToSupport.
		poteauNappes = new PoteauNappesForm(this, R.id.facade_enedis_nappes_hauteur, db.support);
		
		// Eight slots. SyncJsonFacadeEnedis asks for ids by number, and ids with no slot here are
		// skipped.
		Photos = new ImgView[8];
		Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_2), db.support, Support.POTEAU_PHOTOS_2);
		Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_3), db.support, Support.POTEAU_PHOTOS_3);
		Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_4), db.support, Support.POTEAU_PHOTOS_4);
		Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_5), db.support, Support.POTEAU_PHOTOS_5);
		Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_6), db.support, Support.POTEAU_PHOTOS_6);
		Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_7), db.support, Support.POTEAU_PHOTOS_7);
		Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_8), db.support, Support.POTEAU_PHOTOS_8);
		Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_9), db.support, Support.POTEAU_PHOTOS_10);
		
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		
		GPSLatTextView.setText("Lat * : " + db.support.lat);
		GPSLngTextView.setText("Lng * : " + db.support.lng);
		PoteauBandeauVertCheckbox.setChecked((db.support.PoteauBandeauVert == 1));
		if (db.support.getTypeVoie() != null)
			TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, db.support.getTypeVoie().id);
		if (db.support.getVille() != null)
			VilleNewTextView.setText(db.support.getVille().toString());
		if (db.support.getComplNumVoie() != null)
			ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, db.support.getComplNumVoie().id);
		NumeroEditText.setText(db.support.numero);
		NumeroOperateur.setText(db.support.NumeroOperateur);
		NumVoieEditText.setText(db.support.numVoie);
		VoieEditText.setText(db.support.voie);
		// The double is shown with String.valueOf, so a stored 0 appears as "0.0".
		PoteauHauteurMesuree.setText(String.valueOf(db.support.poteauHauteurMesuree));
		PoteauLiaisonCheckbox.setChecked((db.support.PoteauLiaisonSouterraine == 1));
		
		// Both arrays follow the support's masques and aeriens index by index. addAerien,
		// DeleteAerien and the liaison listener below rely on that.
		MasqueForm = new MasqueForm[db.support.getMasques().length];
		for (int i = 0; i < MasqueForm.length; i++)
			MasqueForm[i] = new MasqueForm(this, i);
		AerienForm = new AerienForm[db.support.getAeriens().length];
		for (int i = 0; i < db.support.getAeriens().length; i++)
			AerienForm[i] = new AerienForm(this, i);

		Onglets.setSelected(1); // force a select on the first onglet
		new ReservationShow(this);
		Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.facade_enedis_rosace));
		
		if (db.projet != null)
		{
			GPSButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{showGPSDialog();}
			});
			
			AddressButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{getAddress();}
			});
			
			// Writes the height to the support on every focus change. Empty text stores 0, "6.5"
			// stores 6.5, and unparsable text leaves the previous value because the exception is
			// swallowed.
			PoteauHauteurMesuree.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					Database db = Database.getInstance();

					try
					{
						db.support.poteauHauteurMesuree = (PoteauHauteurMesuree.getText().length() > 0) ? Double.parseDouble(PoteauHauteurMesuree.getText().toString()) : 0;
					}
					catch (NumberFormatException e) {}
				}
			});
			
			// Same rule as the type-2 liaison checkbox. A positive flag re-checks the box and
			// returns; otherwise the flag becomes 1 and one masque plus its form are appended at
			// the same index before tab 1 is selected.
			PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NewCheckBox checkbox = (NewCheckBox)v;
					Database db = Database.getInstance();
					
					if (db.support.PoteauLiaisonSouterraine > 0)
					{
						checkbox.setChecked(true);
						return;
					}
					db.support.PoteauLiaisonSouterraine = 1;

					/* AJOUT D'UN MASQUE */
					Masque[] masques = db.support.getMasques();
					db.support.masques = new Masque[masques.length + 1];
					System.arraycopy(masques, 0, db.support.masques, 0, masques.length);
					db.support.masques[masques.length] = new Masque(SQLiteHelper.getRandomId(),
							0, db.getMasqueNomById(-1), "", 12, 10, "", 1, db.User);

					MasqueForm[] tmp = MasqueForm;
					MasqueForm = new MasqueForm[db.support.masques.length];
					System.arraycopy(tmp, 0, MasqueForm, 0, tmp.length);
					MasqueForm[tmp.length] = new MasqueForm(SupportFormActivity.this, tmp.length);
					Onglets.setSelected(1);
				}
			});
		}
	}
	
	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*                                                    BAL                                                                */
	/* --------------------------------------------------------------------------------------------------------------------- */
	public void BALForm()
	{
		// Builds the type-5 form: five tabs, building data (type, zones, housing counts, support
		// text), eight photo slots, masque and aerien forms, the rosace, the adduction table and
		// equipment. It is the only builder that creates Adductions, which changes how addAerien,
		// DeleteMasque and DeleteAerien refresh the screen. The operateur is reset to the one with
		// id -2 on opening.
		final Database db = Database.getInstance();
		Controller.setContentView(R.layout.bal_form);
		
		Onglets = new Onglets(Controller,(LinearLayout)Controller.findViewById(R.id.bal_onglets_layout));
		Onglets.addOnglet(1, "Informations", (LinearLayout)Controller.findViewById(R.id.bal_informations))
				.addOnglet(2, "Données bâtiments", (LinearLayout)Controller.findViewById(R.id.bal_batiments))
				.addOnglet(3, "Vues", (LinearLayout)Controller.findViewById(R.id.bal_vues))
				.addOnglet(4, "Equipements", (LinearLayout)Controller.findViewById(R.id.bal_equipements))
				.addOnglet(5, "Réservations/Observations", (LinearLayout)Controller.findViewById(R.id.bal_observations));
		db.support.operateur = db.getOperateurById(-2);
		
		ObservationEditText = (NewEditText) Controller.findViewById(R.id.bal_observations_2);
		
		/* Références vers les vues */
		NumVoieEditText = (NewEditText) Controller.findViewById(R.id.bal_num_voie);
		VoieEditText = (NewEditText) Controller.findViewById(R.id.bal_voie);
		ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.bal_compl_num_voie);
		TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.bal_type_voie);
		ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.bal_reservations);
		MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.bal_parent_linearlayout);
		NumeroEditText = (NewEditText) Controller.findViewById(R.id.bal_numero);
		NumeroOperateur = (NewEditText) Controller.findViewById(R.id.bal_numero_operateur);
		VilleNewTextView = (NewTextView) Controller.findViewById(R.id.bal_ville);
		AddressButton = (NewButton) Controller.findViewById(R.id.bal_address_button);
		GPSLatTextView = (NewTextView) Controller.findViewById(R.id.bal_gps_lat);
		GPSLngTextView = (NewTextView) Controller.findViewById(R.id.bal_gps_lng);
		GPSButton = (NewImageButton) Controller.findViewById(R.id.bal_gps_button);
		
		BalTypeSpinner = (NewSpinner) Controller.findViewById(R.id.bal_type);
		BalLogementsResidencielsEditText = (NewEditText) Controller.findViewById(R.id.bal_logements_residenciels);
		BalLogementsProfessionnelsEditText = (NewEditText) Controller.findViewById(R.id.bal_logements_professionnels);
		BalZonePBEditText = (NewEditText) Controller.findViewById(R.id.bal_zone_pb);
		BalZonePBEEditText = (NewEditText) Controller.findViewById(R.id.bal_zone_pbe);
		BalSupportEditText = (NewEditText) Controller.findViewById(R.id.bal_support);
		
		// The total field is local: it is filled from the two counts below but never saved to the
		// support.
		final NewEditText BalLogementsTotalEditText = (NewEditText) Controller.findViewById(R.id.bal_logements_total);
		
		EquipementLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_equipements);
		
		Photos = new ImgView[8];
		Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_2), db.support, Support.POTEAU_PHOTOS_2);
		Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_3), db.support, Support.POTEAU_PHOTOS_3);
		Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_4), db.support, Support.POTEAU_PHOTOS_4);
		Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_5), db.support, Support.POTEAU_PHOTOS_5);
		Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_6), db.support, Support.POTEAU_PHOTOS_6);
		Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_7), db.support, Support.POTEAU_PHOTOS_7);
		Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_8), db.support, Support.POTEAU_PHOTOS_8);
		Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_9), db.support, Support.POTEAU_PHOTOS_10);
		
		BalTypeSpinner.setSupportBalTypeAdapter(Controller);
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		
		GPSLatTextView.setText("Lat * : " + db.support.lat);
		GPSLngTextView.setText("Lng * : " + db.support.lng);
		if (db.support.getTypeVoie() != null)
			TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, db.support.getTypeVoie().id);
		if (db.support.getVille() != null)
			VilleNewTextView.setText(db.support.getVille().toString());
		if (db.support.getComplNumVoie() != null)
			ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, db.support.getComplNumVoie().id);
		NumeroEditText.setText(db.support.numero);
		NumeroOperateur.setText(db.support.NumeroOperateur);
		NumVoieEditText.setText(db.support.numVoie);
		VoieEditText.setText(db.support.voie);
		
		BalTypeSpinner.setSelectionBySupportBalType(Controller, db.support.balType);
		BalLogementsResidencielsEditText.setText(String.valueOf(db.support.balLogementsResidenciels));
		BalLogementsProfessionnelsEditText.setText(String.valueOf(db.support.balLogementsProfessionnels));
		BalZonePBEditText.setText(db.support.balZonePb);
		BalZonePBEEditText.setText(db.support.balZonePbe);
		BalSupportEditText.setText(db.support.balSupport);
		
		// Recomputes the total from both counts on any focus change of either field, treating
		// blank or unparsable text as 0. For example, 12 and 3 give 15, and "x" and 3 give 3.
		View.OnFocusChangeListener totalBalLogements = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				int total = 0;
				try {total += Integer.parseInt(BalLogementsResidencielsEditText.getText().toString(), 10);} catch (NumberFormatException e) {}
				try {total += Integer.parseInt(BalLogementsProfessionnelsEditText.getText().toString(), 10);} catch (NumberFormatException e) {}
				BalLogementsTotalEditText.setText(String.valueOf(total));
			}
		};
		BalLogementsResidencielsEditText.setOnFocusChangeListener(totalBalLogements);
		BalLogementsProfessionnelsEditText.setOnFocusChangeListener(totalBalLogements);
		// Called once by hand so the total is correct as soon as the form opens, before any focus
		// change.
		totalBalLogements.onFocusChange(BalLogementsResidencielsEditText, false);

		ObservationEditText.setText(db.support.Observation_2);
		
		MasqueForm = new MasqueForm[db.support.getMasques().length];
		for (int i = 0; i < MasqueForm.length; i++)
			MasqueForm[i] = new MasqueForm(this, i);
		AerienForm = new AerienForm[db.support.getAeriens().length];
		for (int i = 0; i < db.support.getAeriens().length; i++)
			AerienForm[i] = new AerienForm(this, i);

		Onglets.setSelected(1); // force a select on the first onglet
		new ReservationShow(this);
		Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.bal_rosace));
		// Built after the rosace and the masque and aerien forms, and after ReservationShow.
		// addAerien, DeleteMasque and DeleteAerien refresh it whenever those lists change.
		Adductions = new Adductions(this, R.id.bal_adductions);
		new EquipementShow(this);
		
		if (db.projet != null)
		{
			GPSButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showGPSDialog();
				}
			});
			
			AddressButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getAddress();
				}
			});
		}
	}
	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*                                                     GOOGLE MAPS                                                       */
	/* --------------------------------------------------------------------------------------------------------------------- */
	public void showGPSDialog() {
		// Offers two ways to locate the support: the device GPS through GPSManager, or placing it
		// by hand in a GMapsPosition dialog shown through the support fragment manager. Both
		// receive this activity, and the list dialog closes once either has been started.
		final SupportFormActivity activity = this;
		final ListingView GPSDialog = new ListingView(Controller);

		GPSDialog.addItem("Utiliser le GPS", android.R.drawable.ic_menu_mylocation, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new GPSManager(activity).onGPSButtonClick();
				GPSDialog.dismiss();
			}
		}).addItem("Positionner sur GoogleMaps", android.R.drawable.ic_dialog_map, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new GMapsPosition().init(activity)
						.setTitle("Positionnez le support sur Google Maps :")
						.show(Controller.getSupportFragmentManager(), "fragment_gmapsloc");
				GPSDialog.dismiss();
			}
		}).show("Options de localisation");
	}

	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*                                                     ADDRESS                                                           */
	/* --------------------------------------------------------------------------------------------------------------------- */
	public void getAddress()
	{
		// Reverse-geocodes the stored coordinates. While lat or lng is exactly 0 it stops with an
		// error dialog; otherwise it posts both to HttpUrl.reverseGeocoding(). From the answer's
		// "address", the ville id goes straight into support.ville. num_voie, voie and the
		// type_voie id only fill the views and reach the support when a sync method reads them.
		final Database db = Database.getInstance();
		if (db.support.lat == 0 || db.support.lng == 0)
		{
			Controller.createErrorDialog("Position inconnue", "Veuillez localiser la chambre avant de récupérer l'adresse.");
			return ;
		}
		
		try
		{
			JSONObject json = new JSONObject();
			json.put("lat", db.support.lat);
			json.put("lng", db.support.lng);
			
			HttpClientAsyncParam param = new HttpClientAsyncParam(db, HttpUrl.reverseGeocoding(), json, new HttpClientOnFinishProcess()
			{
				@Override
				public void OnFinishProcess(JSONObject json_result)
				{
					try
					{
						// Same auth handling as SyncJson, except that an expired session does not
						// go back in history. Either auth error leaves the form untouched.
						if (json_result.getInt("auth_error") == 1)
						{
							Controller.expireDialog();
							return ;
						}
						else if (json_result.getInt("auth_error") == 2)
						{
							Controller.alreadyConnectedDialog();
							return ;
						}
						
						json_result = json_result.getJSONObject("address");
						db.support.ville = db.getVilleById(json_result.getInt("ville"));
						VilleNewTextView.setText(db.support.getVille().toString());
						
						NumVoieEditText.setText(json_result.getString("num_voie"));
						VoieEditText.setText(json_result.getString("voie"));
						TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, json_result.getInt("type_voie"));
					}
					catch (JSONException jexception)
					{
						ControllerActivity.createLogFileStatically("SupportSearchMapActivity", jexception);
						jexception.printStackTrace();
					}
				}
			});
			HttpClientAsync asyncmaps = new HttpClientAsync(Controller);
			asyncmaps.execute(param);
		}
		catch (JSONException jexception)
		{
			ControllerActivity.createLogFileStatically("SupportSearchMapActivity", jexception);
			jexception.printStackTrace();
		}
	}

    /**
     * Stores new coordinates and their Lambert II étendu and Lambert 93 projections, kept as
     * strings, then refreshes the labels and the dependent forms. Each masque with at least one
     * alveole recomputes its distance. Each aerien whose first nappe has linked nappes recomputes
     * its angle and its distance to the support of the first linked nappe's aerien. MasqueForm and
     * AerienForm are indexed with the support's array indexes, so they must be in step with
     * getMasques() and getAeriens().
     */
    public void changeGPSCoord(double lat, double lng)
    {
        Database dbInstance = Database.getInstance();
        dbInstance.support.lat = lat;
        dbInstance.support.lng = lng;

        LatLng latlng = new LatLng(lat, lng);

        XYZ center = GeoConverter.WGS84ToLambertIIEtendu(latlng);
        dbInstance.support.LambertX = String.valueOf(center.x);
        dbInstance.support.LambertY = String.valueOf(center.y);
        XYZ center_a = GeoConverter.WGS84ToLambert93(latlng);
        dbInstance.support.Lambert93X = String.valueOf(center_a.x);
        dbInstance.support.Lambert93Y = String.valueOf(center_a.y);

        GPSLatTextView.setText("Lat * : " + dbInstance.support.lat);
        GPSLngTextView.setText("Lng * : " + dbInstance.support.lng);

        for (int i = 0; i < dbInstance.support.getMasques().length; i++)
        {
            // Masques without alveoles are skipped, and their forms are left as they were.
            if (dbInstance.support.getMasques()[i].getAlveoles().length != 0)
                MasqueForm[i].changeDistance();
        }
        for (int i = 0; i < dbInstance.support.getAeriens().length; i++)
        {
            Aerien aerien = dbInstance.support.getAeriens()[i];
            // Aeriens whose first nappe has no linked nappe are skipped, since there is no other
            // support to measure the distance to.
            if (aerien.getNappes()[0].getNappeDetail().getNappesLiees().length == 0)
                continue;
            aerien.changeAngle(dbInstance.support);
            AerienForm[i].changeAngle();

            double dist = dbInstance.support.getDistance(aerien.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());
            AerienForm[i].changeDistance(dist);
        }
    }

    /**
     * Recomputes the orientation angle G from the mode. Mode 0 follows the first chosen aerien's
     * angle, mode 1 takes the bisector of the two chosen aeriens, and mode 2 reads the typed
     * value. It then stores the mode, G and the ids of whichever aeriens are picked, writes G back
     * to the text field through degToGrad and redraws the rosace. G stays 0 when the needed
     * pickers have no selection or the typed text is blank or not a number.
     */
    public void changePoteauOrientation()
    {
        if (PoteauOrientationSpinner == null) return;
        Database dbInstance = Database.getInstance();
        int G = 0;

        switch (PoteauOrientationSpinner.getSelectedItemPosition())
        {
            case 0:
            {
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.GONE);

                if (PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1)
                {
                    Aerien aerien = dbInstance.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    if (aerien != null)
                        G = aerien.Angle;
                }
            }
            break;
            case 1:
            {
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);

                if (PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1 &&
                        PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1)
                {
                    Aerien aerien1 = dbInstance.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    Aerien aerien2 = dbInstance.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()];

                    if (aerien1 != null && aerien2 != null)
                    {
                        // Bissectrice des deux aériens, ramenée dans [0, 360[
                        int Delta = aerien1.Angle - aerien2.Angle;
                        // Delta / 2 is integer division, and argument order matters. With aerien1
                        // at 90 and aerien2 at 30, Delta is 60, G is 60, and Delta > 0 adds 180 to
                        // give 240. Swapped (30, 90), Delta is -60 and G stays 60. With 350 and
                        // 10, Delta is 340 and G is 180; |Delta| > 180 subtracts 180 to give 0,
                        // then Delta > 0 adds 180 to give 180.
                        G = Function.degres0to360(Math.round(aerien2.Angle + (Delta / 2)));
                        if (Math.abs(Delta) > 180) { G = Function.degres0to360(G - 180); }
                        if (Delta > 0) { G = Function.degres0to360(G + 180); }
                    }
                }
            }
            break;
            case 2:
            {
                PoteauOrientationAeriensLayout.setVisibility(View.GONE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);

                // Manual mode: blank or unparsable text leaves G at 0, and the field is then
                // rewritten as degToGrad(0).
                String degStr = PoteauOrientationAngle.getText().toString();
                if (degStr.length() > 0)
                    try
                    {
                        G = Function.gradToDeg(Integer.parseInt(degStr, 10));
                    }
                    catch (NumberFormatException ignored) { }
            }
            break;
        }

        dbInstance.support.PoteauOrientation = PoteauOrientationSpinner.getPoteauOrientation(Controller);
        dbInstance.support.PoteauOrientationAngle = G;

        // Picked aerien ids are stored even in mode 2, where the pickers are hidden. Without a
        // selection, the previously stored id is kept.
        if (PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.PoteauOrientationAerien1 = dbInstance.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()].id;

        if (PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.PoteauOrientationAerien2 = dbInstance.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()].id;

        // Rewriting the field normalises what the user typed to the value that was actually
        // stored.
        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(G)));
        Rosace.RefreshAnglePoteau();
    }

    /**
     * Rebuilds both aerien pickers from the current aeriens and reselects the aeriens whose ids
     * are stored on the support. A stored id that no aerien has any more, for example after
     * DeleteAerien, is reset to 0. It ends by recomputing the orientation, so the Rosace must
     * already exist. Forms without the pickers return at once.
     */
    public void refreshSpinnerAerien()
    {
        Database dbInstance = Database.getInstance();
        if (PoteauOrientationAerien1Spinner == null || PoteauOrientationAerien2Spinner == null) return;
        PoteauOrientationAerien1Spinner.setPoteauAerienAdapter(Controller);
        PoteauOrientationAerien2Spinner.setPoteauAerienAdapter(Controller);

        Aerien Aerien1 = dbInstance.support.getAerienById(dbInstance.support.PoteauOrientationAerien1);
        Aerien Aerien2 = dbInstance.support.getAerienById(dbInstance.support.PoteauOrientationAerien2);

        if (Aerien1 == null)
            dbInstance.support.PoteauOrientationAerien1 = 0;
        else
            PoteauOrientationAerien1Spinner.setSelectionByAerien(Controller, Aerien1);
        if (Aerien2 == null)
            dbInstance.support.PoteauOrientationAerien2 = 0;
        else
            PoteauOrientationAerien2Spinner.setSelectionByAerien(Controller, Aerien2);

        changePoteauOrientation();
    }

    /**
     * Picks the save routine by support type id, matching loadForm's choice of builder. Any other
     * id saves nothing.
     */
    public void SyncJsonUpload()
    {
        switch (Database.getInstance().support.getSupportType().id)
        {
            case 1:
                SyncJsonChambre();
                break;
            case 2:
                SyncJsonPoteauFT();
                break;
            case 3:
                SyncJsonPoteauEnedis();
                break;
            case 4:
                SyncJsonFacadeEnedis();
                break;
            case 5:
                SyncJsonBAL();
                break;
            default:
                break;
        }
    }

    /*
            CHAMBRE
    */
    public void SyncJsonChambre()
    {
        // Validates the form, copies it into the support, attaches changed photos and calls
        // uploadSync with no listener. Required: an open project, non-zero lat and lng, non-empty
        // numero, type and voie, and a selection in the situation, road-type and depth spinners.
        // Any gap shows one error dialog and nothing is copied.
        Database dbInstance = Database.getInstance();
        if (dbInstance.projet == null ||
                dbInstance.support.lat == 0.0 || dbInstance.support.lng == 0.0 ||
                NumeroEditText.getText().length() == 0 || TypeEditText.getText().length() == 0 || VoieEditText.getText().length() == 0 ||
                SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 ||
                ProfondeurSpinner.getTrueSelectedItemPosition() == -1)
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        dbInstance.support.numero = NumeroEditText.getText().toString();
        dbInstance.support.chambreType = TypeEditText.getText().toString();
        dbInstance.support.numVoie = NumVoieEditText.getText().toString();
        dbInstance.support.voie = VoieEditText.getText().toString();

        dbInstance.support.operateur = OperateurSpinner.getOperateurSelected();
        dbInstance.support.ChambrePhotoImplantationText1 = Implantation1EditText.getText().toString();
        dbInstance.support.ChambrePhotoImplantationText2 = Implantation2EditText.getText().toString();
        dbInstance.support.ChambrePhotoImplantationText3 = Implantation3EditText.getText().toString();
        dbInstance.support.ChambrePhotoImplantationText4 = Implantation4EditText.getText().toString();
        dbInstance.support.Observation_2 = ObservationEditText.getText().toString();
        dbInstance.support.aCreer = ACreerCheckbox.isChecked();

        // The number complement is optional, so it is cleared first and set only when the spinner
        // has a selection.
        dbInstance.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.complNumVoie = dbInstance.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];

        // Validation has already ruled out -1 for these three spinners, so their true positions
        // can index the lookup arrays directly.
        dbInstance.support.typeVoie = dbInstance.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.situation = dbInstance.situations[SituationSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.chambreProfondeur = dbInstance.chambreProfondeurs[ProfondeurSpinner.getTrueSelectedItemPosition()];

        // The state is read with the plain selected position and stored as that entry's name.
        dbInstance.support.chambreEtat = dbInstance.chambreEtat[ChambreEtatSpinner.getSelectedItemPosition()].nom;

        // Photos are read by numeric id (1 to 8 for this type). An empty result leaves the
        // support's previous base64 value untouched, so a slot with nothing new does not erase a
        // stored photo.
        String img1 = getImgBase64ById(2);
        if (!img1.equals("")) dbInstance.support.ChambrePhotoImplantation64 = img1;

        img1 = getImgBase64ById(1);
        if (!img1.equals("")) dbInstance.support.ChambrePhotoDessus64 = img1;

        img1 = getImgBase64ById(3);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto164 = img1;

        img1 = getImgBase64ById(4);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto264 = img1;

        img1 = getImgBase64ById(5);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto364 = img1;

        img1 = getImgBase64ById(6);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto464 = img1;

        img1 = getImgBase64ById(7);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto564 = img1;

        img1 = getImgBase64ById(8);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto664 = img1;

        // Ids 101 to 114 are the masque view photos, and i + 1 - 101 gives the masque Position:
        // 101 gives 1, 114 gives 14. The view goes to the first masque with that Position; an id
        // with no photo or no matching masque is skipped.
        for (int i = 101; i <= 114; i++)
        {
            img1 = getImgBase64ById(i);
            if (img1.equals("")) continue;

            int number = (i + 1) - 101;
            for (int j = 0; j < dbInstance.support.getMasques().length; j++)
                if (dbInstance.support.getMasques()[j].Position == number)
                {
                    dbInstance.support.getMasques()[j].vue64 = img1;
                    break;
                }
        }

        // No listener is passed, so success or failure is shown only through the dialogs and page
        // reload further down the chain.
        uploadSync(null);
    }

    public void SyncJsonPoteauFT()
    {
        Database dbInstance = Database.getInstance();
        // Beyond the chambre rules, a type-2 save needs a poteau model whose id is not -1, plus
        // selections in the network and FTTH spinners. Road number complement and owner are not
        // required.
        if (dbInstance.projet == null ||
                dbInstance.support.lat == 0.0 || dbInstance.support.lng == 0.0 ||
                dbInstance.support.getPoteauModele() == null || dbInstance.support.getPoteauModele().id == -1 ||
                NumeroEditText.getText().length() == 0 || VoieEditText.getText().length() == 0 ||
                SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 ||
                PoteauReseauSpinner.getTrueSelectedItemPosition() == -1 || PoteauFTTHSpinner.getTrueSelectedItemPosition() == -1)
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires. Pensez à vérifier l'onglet \"Reconnaissance/Travaux\".");
            return;
        }

        dbInstance.support.numero = NumeroEditText.getText().toString();
        dbInstance.support.poteauReseau = dbInstance.poteauReseaux[PoteauReseauSpinner.getTrueSelectedItemPosition()];
        // FTTH is stored as its plain selected position, the same number PoteauForm feeds back to
        // setSelectionByIdBoolean.
        dbInstance.support.PoteauFtth = PoteauFTTHSpinner.getSelectedItemPosition();
        dbInstance.support.operateur = OperateurSpinner.getOperateurSelected();
        dbInstance.support.situation = dbInstance.situations[SituationSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.numVoie = NumVoieEditText.getText().toString();
        dbInstance.support.complNumVoie = null;

        try
        {
            // Blank or non-numeric counts store 0, so a typo never stops the save.
            dbInstance.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10) : 0;
        }
        catch (NumberFormatException e)
        {
            dbInstance.support.PoteauBranchementCuivre = 0;
        }

        try
        {
            dbInstance.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10) : 0;
        }
        catch (NumberFormatException e)
        {
            dbInstance.support.PoteauBranchementFibre = 0;
        }

        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.complNumVoie = dbInstance.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];

        dbInstance.support.typeVoie = dbInstance.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.voie = VoieEditText.getText().toString();
        dbInstance.support.Observation_2 = ObservationEditText.getText().toString();
        dbInstance.support.aCreer = ACreerCheckbox.isChecked();

        dbInstance.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
        dbInstance.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1 : 0;
        // Each recognition spinner stores its selected position. PoteauForm restores these numbers
        // with setSelectionByIdBoolean, so they stay valid as long as the adapter order does.
        dbInstance.support.PoteauRtProprietePrivee = PoteauProprietePriveeSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtSurplomb = PoteauSurplombSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtErdf = PoteauERDFSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtFlambement = PoteauFlambementSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtVerticalite = PoteauVerticaliteSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtEtiquette = PoteauEtiquetteSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtTeteAppui = PoteauTeteAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtPercussion = PoteauPercussionSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtSecousses = PoteauSecoussesSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtPointeCarre = PoteauPointeCarreeSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtTetePoteau = PoteauTeteSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtRemplacementAppui = PoteauRemplacementAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtRenforcementAppui = PoteauRenforcementAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtRecalageAppui = PoteauRecalageAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtVisuel = PoteauVisuelSpinner.getPoteauRtVisuel(Controller);
        dbInstance.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
        dbInstance.support.PoteauRtVoisinageElectrique = PoteauRtVoisinageElectriqueSpinner.getPoteauRtVoisinageElectrique(Controller);
        dbInstance.support.PoteauRtAppuiStrategique = PoteauRtAppuiStrategiqueSpinner.getPoteauRtAppuiStrategique(Controller);
        dbInstance.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
        dbInstance.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);
        dbInstance.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();

        // Ids 201 to 213 cover the thirteen slots of PoteauForm. Ids 201 and 202 also carry a
        // drawing layer, read with getDessinBase64ById; an empty result keeps the stored value.
        String img1 = getImgBase64ById(201);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto164 = img1;
        img1 = getDessinBase64ById(201);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1Dessin64 = img1;

        img1 = getImgBase64ById(202);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto264 = img1;
        img1 = getDessinBase64ById(202);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto2Dessin64 = img1;

        img1 = getImgBase64ById(203);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto364 = img1;

        img1 = getImgBase64ById(204);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto464 = img1;

        img1 = getImgBase64ById(205);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto564 = img1;

        img1 = getImgBase64ById(206);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto664 = img1;

        img1 = getImgBase64ById(207);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto764 = img1;

        img1 = getImgBase64ById(208);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto864 = img1;

        img1 = getImgBase64ById(209);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto964 = img1;

        img1 = getImgBase64ById(210);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1064 = img1;

        img1 = getImgBase64ById(211);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1164 = img1;

        img1 = getImgBase64ById(212);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1264 = img1;

        img1 = getImgBase64ById(213);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1364 = img1;

        for (int i = 101; i <= 114; i++)
        {
            img1 = getImgBase64ById(i);
            if (img1.equals("")) continue;

            int number = (i + 1) - 101;
            for (int j = 0; j < dbInstance.support.getMasques().length; j++)
                if (dbInstance.support.getMasques()[j].Position == number)
                {
                    dbInstance.support.getMasques()[j].vue64 = img1;
                    break;
                }
        }

        uploadSync(null);
    }

    /**
     * Vérifie les champs obligatoires d'un poteau Enedis, copie le formulaire dans le support puis lance la synchronisation.
     */
    public void SyncJsonPoteauEnedis(){
        // Required: an open project, non-zero coordinates, a poteau model whose id is not -1,
        // non-empty numero and voie, and a road type. Situation and number complement are optional
        // and stored as null when unselected.
        Database database = Database.getInstance();

        if (
                database.projet == null ||
                database.support.lat == 0 ||
                database.support.lng == 0 ||
                database.support.getPoteauModele() == null || database.support.getPoteauModele().id == -1 ||
                NumeroEditText.getText().length() == 0 ||
                VoieEditText.getText().length() == 0 ||
                TypeVoieSpinner.getTrueSelectedItemPosition() == -1
        ) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        } else {
            database.support.numero = NumeroEditText.getText().toString();
            database.support.NumeroOperateur = NumeroOperateur.getText().toString();
            database.support.numVoie = NumVoieEditText.getText().toString();
            database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            database.support.voie = VoieEditText.getText().toString();

            try { // String -> int
                // Blank or unparsable text stores 0, which PoteauForm-style display then shows as
                // an empty field.
                database.support.AnneeConstruction = AnneeConstruction.getText().length() > 0 ? Integer.parseInt(AnneeConstruction.getText().toString(), 10) : 0;
            } catch (NumberFormatException e) {
                database.support.AnneeConstruction = 0;
            }

            database.support.situation = null;
            if (SituationSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.situation = database.situations[SituationSpinner.getTrueSelectedItemPosition()];
            }

            database.support.complNumVoie = null;
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            }

            database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauGravureIllisible = GravureIllisibleCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauCalcule = PoteauCalculeCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1 : 0;

            database.support.PoteauRtProprietePrivee = PoteauProprietePriveeSpinner.getSelectedItemPosition();
            database.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();
            database.support.PoteauRtEtat = PoteauEtatSpinner.getPoteauRtEtat(Controller);
            database.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
            database.support.PoteauRtEclairage = PoteauEclairageSpinner.getSelectedItemPosition();
            database.support.PoteauRtRespectRegle = PoteauRespectRegleSpinner.getSelectedItemPosition();
            database.support.PoteauRtForcerCableBranchement = PoteauForcerCableBranchementSpinner.getPoteauRtForcerCableBranchement(Controller);
            database.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();
            database.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
            database.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
            database.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);

            try { // String -> int
                // Re-reading the text here is the only way a count changed after the first
                // positive value reaches the support.
                database.support.PoteauLiaisonSouterraine = PoteauLiaisonSouterraine.getText().length() > 0 ? Integer.parseInt(PoteauLiaisonSouterraine.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauLiaisonSouterraine = 0;
            }

            try { // String -> int
                database.support.PoteauLiaisonSouterraineBT = PoteauLiaisonSouterraineBT.getText().length() > 0 ? Integer.parseInt(PoteauLiaisonSouterraineBT.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauLiaisonSouterraineBT = 0;
            }

            try { // String -> int
                database.support.PoteauLiaisonSouterraineTerre = PoteauLiaisonSouterraineTerre.getText().length() > 0 ? Integer.parseInt(PoteauLiaisonSouterraineTerre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauLiaisonSouterraineTerre = 0;
            }

            try { // String -> Double
                // Heights are parsed as doubles: "4.5" stores 4.5, and blank or invalid text
                // stores 0.
                database.support.PoteauRtEclairageHauteur = PoteauEclairageHauteur.getText().length() > 0 ? Double.parseDouble(PoteauEclairageHauteur.getText().toString()) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauRtEclairageHauteur = 0.0;
            }

            try { // String -> Double
                database.support.PoteauSurimplantation = PoteauSurimplantation.getText().length() > 0 ? Double.parseDouble(PoteauSurimplantation.getText().toString()) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauSurimplantation = 0.0;
            }

            try { // String -> int
                database.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().length() > 0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBranchementCuivre = 0;
            }

            try { // String -> int
                database.support.PoteauBranchementCoax = PoteauBranchementCoax.getText().length() > 0 ? Integer.parseInt(PoteauBranchementCoax.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBranchementCoax = 0;
            }

            try { // String -> int
                database.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().length() > 0 ? Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBranchementFibre = 0;
            }

            try { // String -> int
                database.support.PoteauBoitierElectrique = PoteauBoitierElectrique.getText().length() > 0 ? Integer.parseInt(PoteauBoitierElectrique.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBoitierElectrique = 0;
            }

            try { // String -> int
                database.support.PoteauBoitierCuivre = PoteauBoitierCuivre.getText().length() > 0 ? Integer.parseInt(PoteauBoitierCuivre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBoitierCuivre = 0;
            }

            try { // String -> int
                database.support.PoteauBoitierCoax = PoteauBoitierCoax.getText().length() > 0 ? Integer.parseInt(PoteauBoitierCoax.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBoitierCoax = 0;
            }

            // Copies the heights tab into the support. It must run before uploadSync serialises
            // the support.
            poteauNappes.assignToSupport(database.support);

            // Photo 1 du poteau
            String img = getImgBase64ById(201);
            // Only ids with a slot in this form give a non-empty string; ids 209, 212 and 213 are
            // never asked for here. The order of the photo blocks does not matter, since each
            // writes its own field.
            if (!img.equals("")) {
                database.support.PoteauPhoto164 = img;
            }

            img = getDessinBase64ById(201);
            if (!img.equals("")) {
                database.support.PoteauPhoto1Dessin64 = img;
            }

            // Photo 2 du poteau
            img = getImgBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto264 = img;
            }

            img = getDessinBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto2Dessin64 = img;
            }

            // Photo 3 du poteau
            img = getImgBase64ById(203);
            if (!img.equals("")) {
                database.support.PoteauPhoto364 = img;
            }

            // Photo 4 du poteau
            img = getImgBase64ById(204);
            if (!img.equals("")) {
                database.support.PoteauPhoto464 = img;
            }

            // Photo 5 du poteau
            img = getImgBase64ById(205);
            if (!img.equals("")) {
                database.support.PoteauPhoto564 = img;
            }

            // Photo 6 du poteau
            img = getImgBase64ById(206);
            if (!img.equals("")) {
                database.support.PoteauPhoto664 = img;
            }

            // Photo 8 du poteau
            img = getImgBase64ById(208);
            if (!img.equals("")) {
                database.support.PoteauPhoto864 = img;
            }

            //Photo 7
            img = getImgBase64ById(207);
            if (!img.equals("")) {
                database.support.PoteauPhoto764 = img;
            }

            //Photo 10
            img = getImgBase64ById(210);
            if (!img.equals("")) {
                database.support.PoteauPhoto1064 = img;
            }

            //Photo 11
            img = getImgBase64ById(211);
            if (!img.equals("")) {
                database.support.PoteauPhoto1164 = img;
            }

            // Vues des masques : les identifiants 101 à 114 correspondent aux positions 1 à 14
            for (int i = 101; i <= 114; i++) {
                img = getImgBase64ById(i);
                if (!img.equals("")) {
                    int Position = i + 1 - 101;
                    for (int j = 0; j < database.support.getMasques().length; j++) {
                        if (database.support.getMasques()[j].Position == Position) {
                            database.support.getMasques()[j].vue64 = img;
                            break;
                        }
                    }
                }
            }

            uploadSync(null);
        }
    }

    /**
     * Same required fields as the type-3 save, including a poteau model. Only numero, operator
     * number, address, bandeau flag, measured height, the heights tab, photos and masque views are
     * copied.
     */
    public void SyncJsonFacadeEnedis(){
        Database database = Database.getInstance();

        if(database.projet == null ||
                database.support.lat == 0 ||
                database.support.lng == 0 ||
                database.support.getPoteauModele() == null || database.support.getPoteauModele().id == -1 ||
                NumeroEditText.getText().length() == 0 ||
                VoieEditText.getText().length() == 0 ||
                TypeVoieSpinner.getTrueSelectedItemPosition() == -1
        ) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        } else {
            database.support.numero = NumeroEditText.getText().toString();
            database.support.NumeroOperateur = NumeroOperateur.getText().toString();
            database.support.numVoie = NumVoieEditText.getText().toString();
            database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            database.support.voie = VoieEditText.getText().toString();

            database.support.complNumVoie = null;
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            }

            database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;

            try { // String -> Double
                // The measured height is parsed once more here, so text typed without a later
                // focus change is still saved.
                database.support.poteauHauteurMesuree = PoteauHauteurMesuree.getText().length() > 0 ? Double.parseDouble(PoteauHauteurMesuree.getText().toString()) : 0.0;
            } catch (NumberFormatException nfe) {
                database.support.poteauHauteurMesuree = 0.0;
            }

            // The heights tab is copied before the photos and the upload, as in the type-3 save.
            poteauNappes.assignToSupport(database.support);

            //Photo 2
            String img = getImgBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto264 = img;
            }

            img = getDessinBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto2Dessin64 = img;
            }

            //Photo 3
            img = getImgBase64ById(203);
            if (!img.equals("")) {
                database.support.PoteauPhoto364 = img;
            }

            //Photo 4
            img = getImgBase64ById(204);
            if (!img.equals("")) {
                database.support.PoteauPhoto464 = img;
            }

            //Photo 5
            img = getImgBase64ById(205);
            if (!img.equals("")) {
                database.support.PoteauPhoto564 = img;
            }

            //Photo 6
            img = getImgBase64ById(206);
            if (!img.equals("")) {
                database.support.PoteauPhoto664 = img;
            }

            //Photo 7
            img = getImgBase64ById(207);
            if (!img.equals("")) {
                database.support.PoteauPhoto764 = img;
            }

            //Photo 8
            img = getImgBase64ById(208);
            if (!img.equals("")) {
                database.support.PoteauPhoto864 = img;
            }

            //Photo 10
            img = getImgBase64ById(210);
            if (!img.equals("")) {
                database.support.PoteauPhoto1064 = img;
            }

            // Vues des masques : les identifiants 101 à 114 correspondent aux positions 1 à 14
            for (int i = 101; i <= 114; i++) {
                img = getImgBase64ById(i);
                if (!img.equals("")) {
                    int Position = i + 1 - 101;
                    for (int j = 0; j < database.support.getMasques().length; j++) {
                        if (database.support.getMasques()[j].Position == Position) {
                            database.support.getMasques()[j].vue64 = img;
                            break;
                        }
                    }
                }
            }


            uploadSync(null);
        }
    }

    /**
     * Required: an open project, non-zero coordinates, a poteau model whose id is not -1, a
     * non-empty BAL type, numero, voie and a road type.
     */
    public void SyncJsonBAL(){
        Database database = Database.getInstance();

        if(database.projet == null ||
                database.support.lat == 0 ||
                database.support.lng == 0 ||
                database.support.getPoteauModele() == null || database.support.getPoteauModele().id == -1 ||
                BalTypeSpinner.getSupportBalType().length() == 0 ||
                NumeroEditText.getText().length() == 0 ||
                VoieEditText.getText().length() == 0 ||
                TypeVoieSpinner.getTrueSelectedItemPosition() == -1){
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        } else {
            // Every masque and every aerien needs a non-empty balType. The first one missing stops
            // the save with a message naming the underground or aerial kind, before any view value
            // is copied to the support.
            for(Masque m : database.support.masques){
                if (m.balType.equals("")) {
                    Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction souterraine.");
                    return;
                }
            }

            for(Aerien a : database.support.aeriens){
                if (a.balType.equals("")) {
                    Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction aérienne.");
                    return;
                }
            }

            database.support.numero = NumeroEditText.getText().toString();
            database.support.NumeroOperateur = NumeroOperateur.getText().toString();
            database.support.numVoie = NumVoieEditText.getText().toString();
            database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            database.support.voie = VoieEditText.getText().toString();
            database.support.balType = BalTypeSpinner.getSupportBalType();
            database.support.balZonePb = BalZonePBEditText.getText().toString();
            database.support.balZonePbe = BalZonePBEEditText.getText().toString();
            database.support.balSupport = BalSupportEditText.getText().toString();

            try {
                // Integer.valueOf rejects blank text, so an empty count stores 0 instead of
                // failing the save.
                database.support.balLogementsResidenciels = Integer.valueOf(BalLogementsResidencielsEditText.getText().toString());
            } catch (NumberFormatException e) {
                database.support.balLogementsResidenciels = 0;
            }

            try {
                database.support.balLogementsProfessionnels = Integer.valueOf(BalLogementsProfessionnelsEditText.getText().toString());
            } catch (NumberFormatException e) {
                database.support.balLogementsProfessionnels = 0;
            }

            database.support.complNumVoie = null;
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            }
            database.support.Observation_2 = ObservationEditText.getText().toString();

            //Photo 2
            String img = getImgBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto264 = img;
            }

            img = getDessinBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto2Dessin64 = img;
            }

            //Photo 3
            img = getImgBase64ById(203);
            if (!img.equals("")) {
                database.support.PoteauPhoto364 = img;
            }

            //Photo 4
            img = getImgBase64ById(204);
            if (!img.equals("")) {
                database.support.PoteauPhoto464 = img;
            }

            //Photo 5
            img = getImgBase64ById(205);
            if (!img.equals("")) {
                database.support.PoteauPhoto564 = img;
            }

            //Photo 6
            img = getImgBase64ById(206);
            if (!img.equals("")) {
                database.support.PoteauPhoto664 = img;
            }

            //Photo 7
            img = getImgBase64ById(207);
            if (!img.equals("")) {
                database.support.PoteauPhoto764 = img;
            }

            //Photo 8
            img = getImgBase64ById(208);
            if (!img.equals("")) {
                database.support.PoteauPhoto864 = img;
            }

            //Photo 10
            img = getImgBase64ById(210);
            if (!img.equals("")) {
                database.support.PoteauPhoto1064 = img;
            }

            // Vues des masques : les identifiants 101 à 114 correspondent aux positions 1 à 14
            for (int i = 101; i <= 114; i++) {
                img = getImgBase64ById(i);
                if (!img.equals("")) {
                    int Position = i + 1 - 101;
                    for (int j = 0; j < database.support.getMasques().length; j++) {
                        if (database.support.getMasques()[j].Position == Position) {
                            database.support.getMasques()[j].vue64 = img;
                            break;
                        }
                    }
                }
            }

            uploadSync(null);
        }
    }

    /*===== Upload =====*/
    public void UploadResult(JSONObject result, final OnCompleteSyncSupport listener) {

        // Handles the syncSupport answer. Auth errors show their dialog, call listener.onError and
        // stop. Status 1 or 2 counts as success and continues to uploadPictures. Any other status,
        // and any JSON error, shows the generic sync error dialog.
        try {

            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                Controller.expireDialog();
                if (listener != null) {
                    listener.onError();
                }
                return;
            } else if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
                Controller.alreadyConnectedDialog();
                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            // "cut_links" is an array of two-number arrays turned into idsLines, so [[4,9],[5,2]]
            // becomes {{4,9},{5,2}}. These pairs and the "ids" object go to uploadPictures, whose
            // chain ends in supportRefresh.
            if (result.get("status").toString().equalsIgnoreCase("1") ||
                    result.get("status").toString().equalsIgnoreCase("2")) {

                JSONArray cut_links = result.getJSONArray("cut_links");
                final int[][] idsLines = new int[cut_links.length()][];

                for (int i = 0; i < cut_links.length(); i++) {
                    JSONArray json = cut_links.getJSONArray(i);
                    idsLines[i] = new int[] {json.getInt(0), json.getInt(1)};
                }

                uploadPictures(result.getJSONObject("ids"), idsLines, listener);
                return;
            }

        } catch (JSONException e) {
            // On a JSON error the listener hears onError, and control still falls through to the
            // generic error dialog below.
            if (listener != null) {
                listener.onError();
            }
            ControllerActivity.createLogFileStatically("SupportFormActivity", e);
            e.printStackTrace();
        }

        // Reached for any status other than 1 or 2, and after a JSON error.
        Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des données. Veuillez réessayer.");
    }

    /**
     * Sends or stores database.support. With no project, or an online one, the project and support
     * JSON are posted to HttpUrl.syncSupport() and UploadResult handles the answer. For an offline
     * project, saveToDb writes the support locally, and its returned pairs go straight to
     * supportRefresh with the support's current id. The listener, which every sync method here
     * passes as null, gets onError if building the request fails.
     */
    public void uploadSync(final OnCompleteSyncSupport listener) {

        Database DB = Database.getInstance();

        /**
         * PROJET HQ
         */
        if (DB.projet == null || !DB.projet.isOffline) {

            try {
                JSONObject params = new JSONObject();

                params.put("projet", DB.projet.toJson());
                params.put("support", DB.support.toJson());

                new HttpClientAsync(Controller).execute(
                        new HttpClientAsyncParam(DB, HttpUrl.syncSupport(), params, new HttpClientOnFinishProcess() {
                            @Override
                            public void OnFinishProcess(JSONObject result) {
                                UploadResult(result, listener);
                            }
                        })
                );

            } catch (Exception e) {
                if (listener != null) {
                    listener.onError();
                }
                ControllerActivity.createLogFileStatically("SupportFormActivity", e);
                e.printStackTrace();
            }

            /**
             * PROJET OFFLINE
             */
        } else {

            // The returned pairs play the same role as the server's "cut_links" and go through the
            // same supportRefresh.
            int[][] idsLines = DB.support.saveToDb();

            Controller.createSuccessDialog("Félicitation !", "La sauvegarde a été effectuée avec succès. Les données ont été stockées sur la mémoire du smartphone/tablette.");
            supportRefresh(DB.support.id, idsLines, listener);

        }
    }

    /**
     * Sends the support's photos with SupportUploadPictures after refreshId has been given the
     * server's "ids". onError calls onSuccess, so the success dialog and supportRefresh run
     * whether or not the picture upload worked. The new support id comes from
     * result.Support[0].new; if that lookup fails, only a stack trace is printed and the listener
     * is never called.
     */
    public void uploadPictures(final JSONObject result, final int[][] idsLines, final OnCompleteSyncSupport listener) {

        Database DB = Database.getInstance();

        SupportUploadPictures uploadPicture = new SupportUploadPictures(Controller, DB, DB.support);

        uploadPicture.refreshId(result).start(new OnCompleteSyncSupport() {
            @Override
            public void onSuccess() {

                try {

                    Controller.createSuccessDialog("Félicitation !", "La synchronisation a été effectuée avec succès. Les données ont été transférées sur le serveur web.");
                    supportRefresh(result.getJSONArray("Support").getJSONObject(0).getInt("new"), idsLines, listener);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                onSuccess();
            }
        });

    }

    /**
     * Deletes the light records listed in updatesChambre and refreshes the one for newSupportId.
     * If SupportForm is still the last history entry, the page reloads with the new id as its
     * single parameter, the one-value request that onCreate sends as "support". The listener is
     * told last.
     */
    public void supportRefresh(int newSupportId, int[][] updatesChambre, OnCompleteSyncSupport listener) {

        SupportLight.deleteSupportsLies(updatesChambre);
        SupportLight.update(newSupportId);

        /*===== On recharge la page du nouveau support ! =====*/
        if (Controller.History[Controller.History.length - 1].Classe.equals("supports.form.SupportForm")) {
            Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]{String.valueOf(newSupportId)}, "", false));
        }

        if (listener != null) {
            listener.onSuccess();
        }

    }

    /**
     * sPos is the spinner's masque Position (1 to 14) and mPos the true selected index into
     * database.masqueNoms, where -1 means no name. An existing masque at sPos is renamed through
     * its MasqueForm, or has its spinner reset when mPos is -1. With no masque there, -1 does
     * nothing and a name appends a new masque at that Position. For example, with masques at
     * Positions 1 and 5, picking a name on spinner 3 grows both arrays from 2 to 3 and puts
     * Position 3 at index 2.
     */
    public void MasqueSelectedItemSpinner(int sPos, int mPos) {

        Database DB = Database.getInstance();
        MasqueNom newMasqueNom = null;

        if (mPos != -1) {
            newMasqueNom = DB.masqueNoms[mPos];
        }

        for (int i = 0; i < DB.support.getMasques().length; i++) {
            if (DB.support.getMasques()[i].Position == sPos) {

                // A spinner emptied while its masque exists is put back to that masque's name, so
                // this spinner cannot drop a masque; removal goes through DeleteMasque.
                if (newMasqueNom == null) {
                    SpinnerMasqueNomSetSelection(DB.support.getMasques()[i]);
                } else {
                    MasqueForm[i].ChangeNom(newMasqueNom);
                }

                return;
            }
        }

        if (newMasqueNom == null) {
            return;
        }

        /*===== Nouvelle Masque =====*/
        MasqueForm[] masqueFormTmp = MasqueForm;
        Masque[] masqueTmp = DB.support.getMasques();

        // Je mets à jour le tableau
        MasqueForm = new MasqueForm[masqueFormTmp.length + 1];
        DB.support.masques = new Masque[masqueFormTmp.length + 1];

        for (int i = 0; i < masqueFormTmp.length; i++) {
            DB.support.masques[i] = masqueTmp[i];
            MasqueForm[i] = masqueFormTmp[i];
        }

        // J'ajoute un nouveau masque
        DB.support.masques[masqueFormTmp.length] = new Masque(
                SQLiteHelper.getRandomId(),
                0,
                newMasqueNom,
                "",
                12,
                10,
                "",
                sPos,
                DB.User
        );

        MasqueForm[masqueFormTmp.length] = new MasqueForm(this, masqueFormTmp.length);

        // Opens tab 2, the Vues tab in the chambre form, where the new masque's form is shown.
        Onglets.setSelected(2);
    }

    /**
     * Appends an aerien built with a random id, a second argument of count + 1 (3 existing gives
     * 4), an empty string, pos twice and the current user, plus its AerienForm at the same index.
     * It then adds a rosace arrow for pos and refreshes the orientation pickers. With Adductions
     * present (BAL) it refreshes the adduction table and opens tab 2; otherwise it opens tab 1.
     */
    public void addAerien(int pos) {

        Database DB = Database.getInstance();

        // Nouveau AerienForm Nouveau aerien
        AerienForm[] aerienFormTmp = AerienForm;
        Aerien[] aerienTmp = DB.support.getAeriens();

        AerienForm = new AerienForm[aerienFormTmp.length + 1];
        DB.support.aeriens = new Aerien[aerienFormTmp.length + 1];

        for (int i = 0; i < aerienFormTmp.length; i++) {
            DB.support.aeriens[i] = aerienTmp[i];
            AerienForm[i] = aerienFormTmp[i];
        }

        DB.support.aeriens[aerienFormTmp.length] = new Aerien(
                SQLiteHelper.getRandomId(),
                aerienFormTmp.length + 1,
                "",
                pos,
                pos,
                DB.User
        );

        AerienForm[aerienFormTmp.length] = new AerienForm(this, aerienFormTmp.length);

        Rosace.NewArrowDegres(pos, true);

        refreshSpinnerAerien();

        /*===== Refresh Table Adductions =====*/
        if (Adductions != null) {
            Adductions.refreshTable();
            Onglets.setSelected(2);
        } else {
            Onglets.setSelected(1);
        }
    }

    /*===== Suppression Masque =====*/
    public void DeleteMasque(int pos) {

        // Removes the masque and form at index pos, together with its tab (id Position + 50), its
        // layout and its view photo (id Position + 100). The remaining entries are compacted, and
        // each kept form's Position field is set to its new index: with indexes 0, 1, 2 and pos 1,
        // the old index 2 becomes index 1 with form Position 1. Type-specific cleanup follows;
        // type 5 has none.
        Database DB = Database.getInstance();
        Controller.clearFocus();

        MasqueForm[] MasqueFormTmp = MasqueForm;
        Masque[] MasqueTmp = DB.support.getMasques();

        MasqueForm = new MasqueForm[MasqueFormTmp.length - 1];
        DB.support.masques = new Masque[MasqueFormTmp.length - 1];

        int j = 0;
        for (int i = 0; i < MasqueFormTmp.length; i++) {

            if (i == pos) {
                Onglets.removeOnglet(MasqueTmp[i].Position + 50);
                MasqueLinearLayout.removeView(MasqueFormTmp[i].Layout);
                // The masque's view photo (id Position + 100, see MasqueForm) goes with it.
                ImgView[] PhotosTmp = Photos;
                // Expects a photo with that id in Photos. The array shrinks by one around it: with
                // 10 photos and the masque photo at index 3, indexes 0 to 2 are kept and 4 to 9
                // move to 3 to 8.
                int photo = getImgPositionById(MasqueTmp[i].Position + 100);
                Photos = new ImgView[PhotosTmp.length - 1];
                System.arraycopy(PhotosTmp, 0, Photos, 0, photo);
                System.arraycopy(PhotosTmp, photo + 1, Photos, photo, Photos.length - photo);

                // Types 2 and 4 clear the liaison flag and uncheck its box; type 3 clears the flag
                // and shows "0" in the field. After this the link can be added again from those
                // controls. Type 1 resets the spinner for that Position to its first entry.
                switch (DB.support.getSupportType().id) {
                    case 4:
                    case 2:
                        DB.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonCheckbox.setChecked(false);
                        break;
                    case 1:
                        switch (MasqueTmp[i].Position) {

                            case 1:
                                Masque1Spinner.setSelection(0);
                                break;
                            case 2:
                                Masque2Spinner.setSelection(0);
                                break;
                            case 3:
                                Masque3Spinner.setSelection(0);
                                break;
                            case 4:
                                Masque4Spinner.setSelection(0);
                                break;
                            case 5:
                                Masque5Spinner.setSelection(0);
                                break;
                            case 6:
                                Masque6Spinner.setSelection(0);
                                break;
                            case 7:
                                Masque7Spinner.setSelection(0);
                                break;
                            case 8:
                                Masque8Spinner.setSelection(0);
                                break;
                            case 9:
                                Masque9Spinner.setSelection(0);
                                break;
                            case 10:
                                Masque10Spinner.setSelection(0);
                                break;
                            case 11:
                                Masque11Spinner.setSelection(0);
                                break;
                            case 12:
                                Masque12Spinner.setSelection(0);
                                break;
                            case 13:
                                Masque13Spinner.setSelection(0);
                                break;
                            case 14:
                                Masque14Spinner.setSelection(0);
                                break;

                        }
                        break;
                    case 3:
                        DB.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonSouterraine.setText("0");
                        break;
                }

            } else {
                DB.support.masques[j] = MasqueTmp[i];
                MasqueForm[j] = MasqueFormTmp[i];
                MasqueForm[j].Position = j;
                j++;
            }
        }

        // Tab 1 is selected because the removed masque's tab no longer exists.
        Onglets.setSelected(1);

        /*===== Refresh Table Adductions =====*/
        if (Adductions != null) {
            Adductions.refreshTable();
        }
    }

    /*===== Suppression d'un aérien =====*/
    public void DeleteAerien(int pos) {

        // Removes the aerien at index pos together with its tab (id Numero + 100), its rosace
        // arrow and its layout. The remaining entries are compacted, and each kept form is renamed
        // with its new 1-based number: with three aeriens and pos 1, the first gets 1 and the
        // third gets 2. refreshSpinnerAerien then resets any stored orientation id that pointed at
        // the removed aerien.
        Database DB = Database.getInstance();
        Controller.clearFocus();

        Onglets.removeOnglet(DB.support.getAeriens()[pos].Numero + 100);
        Rosace.DeleteArrowByPos(pos);
        MasqueLinearLayout.removeView(AerienForm[pos].Layout);

        Aerien[] aerientTmp = new Aerien[DB.support.getAeriens().length - 1];
        AerienForm[] aerientFormTmp = new AerienForm[DB.support.getAeriens().length - 1];

        int j = 0;
        for (int i = 0; i < DB.support.getAeriens().length; i++) {
            if (i != pos) {

                aerientTmp[j] = DB.support.getAeriens()[i];
                aerientFormTmp[j] = AerienForm[i];

                // ++j both advances the write index and passes the 1-based number, so the form at
                // new index j-1 is named j.
                aerientFormTmp[j].ChangeNom(++j);
            }
        }

        DB.support.aeriens = aerientTmp;
        AerienForm = aerientFormTmp;

        refreshSpinnerAerien();

        Onglets.setSelected(1);

        /*===== Refresh Table Adductions =====*/
        if (Adductions != null) {
            Adductions.refreshTable();
        }
    }

    /**
     * Selects the masque's name on the spinner matching its Position. Positions outside 1 to 14
     * change nothing, and only the chambre form binds these spinners.
     */
    public void SpinnerMasqueNomSetSelection(Masque masque) {

        switch (masque.Position) {
            case 1:
                Masque1Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 2:
                Masque2Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 3:
                Masque3Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 4:
                Masque4Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 5:
                Masque5Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 6:
                Masque6Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 7:
                Masque7Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 8:
                Masque8Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 9:
                Masque9Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 10:
                Masque10Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 11:
                Masque11Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 12:
                Masque12Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 13:
                Masque13Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 14:
                Masque14Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
        }

    }

    // Gère le bouton retour Back
    @Override
    public boolean onKeyDownBack(KeyEvent event) {

        // Asks before leaving, because the dialog warns that unsynced changes will be lost. OUI
        // goes back in history and NON just closes the dialog. The method returns false at once,
        // before the user answers.
        new ListingView(Controller)
                .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                    public void onClick(View v) {
                        Controller.historyBack();
                    }
                })
                .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                })
                .show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

        return false;
    }

    /**
     * Linear search of Photos by ImgView id. It returns -1 when no slot has the id, which
     * getImgBase64ById and getDessinBase64ById turn into an empty string.
     */
    public int getImgPositionById(int id) {
        for (int i = 0; i < Photos.length; i++) {
            if (Photos[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callers treat an empty string as nothing to store and keep the support's previous photo.
     */
    public String getImgBase64ById(int id) {

        int imgPosition = getImgPositionById(id);

        if (imgPosition != -1) {
            return Photos[imgPosition].getBase64();
        }

        return "";
    }

    /**
     * Same lookup as getImgBase64ById, but returns the slot's drawing layer.
     */
    public String getDessinBase64ById(int id) {

        int imgPosition = getImgPositionById(id);

        if (imgPosition != -1) {
            return Photos[imgPosition].getDessinBase64();
        }

        return "";
    }

    /**
     * Counts slots flagged Updated. A screen without photo slots counts 0.
     */
    public int countImgToUpload() {

        if (Photos == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < Photos.length; i++) {
            if (Photos[i].Updated) {
                count++;
            }
        }
        return count;
    }

    /*===== Menu Options =====*/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Three menus: one with no project, one for an offline project, and the standard one
        // otherwise.
        Database DB = Database.getInstance();

        if (DB.projet == null) {
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_sansprojet, menu);
        } else if (DB.projet.isOffline) {
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_offline, menu);
        } else {
            Controller.getMenuInflater().inflate(R.menu.menu_chambre, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true. Both navigation items confirm first, because leaving discards
        // unsynced changes.
        switch (item.getItemId()) {
            case R.id.actionbar_parameters:
                Controller.editParameters();
                break;
            case R.id.actionbar_chambre:

                new ListingView(Controller)
                        .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                            public void onClick(View v) {
                                Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
                            }
                        })
                        .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                            public void onClick(View v) {
                            }
                        })
                        .show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

                break;
            case R.id.actionbar_projet:

                new ListingView(Controller)
                        .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                            public void onClick(View v) {
                                // When no Projet page is found in history, a fresh project search
                                // page is loaded instead.
                                if (!Controller.HistoryBackToSearch("Projet")) {
                                    Controller.loadPage(new Parameter("Projet", "default", new String[]{}, "Rechercher un projet", true));
                                }
                            }
                        })
                        .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                            public void onClick(View v) {
                            }
                        })
                        .show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

                break;
            case R.id.actionbar_synchroniser:

                // More than seven updated photos asks for confirmation first: eight updated photos
                // show the warning, seven go straight to SyncJsonUpload.
                if (this.countImgToUpload() > 7) {
                    new ListingView(Controller)
                            .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                                public void onClick(View v) {
                                    SyncJsonUpload();
                                }
                            })
                            .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                                public void onClick(View v) {
                                }
                            })
                            .show("Attention vous allez synchroniser plus de 7 photos. Il peut en résulter un crash de l'application. Etes vous sur de vouloir continuer ?");
                } else {
                    SyncJsonUpload();
                }

                break;
            case R.id.actionbar_deconnexion:
                Controller.exit();
                break;
            case R.id.actionbar_propos:
                Controller.Propos();
                break;
        }

        return true;
    }

}
