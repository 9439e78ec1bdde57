package com.obveza.fibees.activities.supports.form;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.Masque;
import lib.database.sqlite.SQLiteHelper;
import lib.equipement.EquipementShow;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.modele.ModeleEnedisSelecteur;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;

import utils.Function;

/**
 * Activity holding the pole form widgets. Photos, MasqueForm, AerienForm, Onglets, Rosace and the
 * layouts are public so that helper views constructed with this activity can reach them.
 */
public class SupportFormActivity extends MyActivity
{
	private PoteauNappesForm poteauNappes;

	private NewTextView VilleNewTextView;
	private NewSpinner SituationSpinner;
	private NewSpinner ComplNumVoieSpinner;
	private NewSpinner TypeVoieSpinner;
	private NewSpinner PoteauBoitierOptiqueSpinner;
	private NewSpinner PoteauEtatSpinner;
	private NewSpinner PoteauElagageSpinner;
	
	private NewSpinner PoteauEclairageSpinner;
	
	private NewSpinner PoteauRespectRegleSpinner;
	
	private NewSpinner PoteauForcerCableBranchementSpinner;
	private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
	private NewSpinner PoteauProprietePriveeSpinner;
	private NewSpinner PoteauRtMilieuEnvironnantSpinner;
	private NewSpinner PoteauAppuiUtilisableSpinner;
	private LinearLayout PoteauAppuiUtilisableLayout;
	private NewCheckBox PoteauBandeauVertCheckbox;
	private NewCheckBox PoteauCalculeCheckbox;
	private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
	private NewCheckBox PoteauInstallationLovageCheckbox;
	private NewCheckBox GravureIllisibleCheckbox;
	private NewEditText PoteauEclairageHauteur;
	private NewEditText PoteauRtCommentaire;
	private NewEditText PoteauOrientationAngle;
	private NewEditText NumeroEditText;
	private NewEditText NumeroOperateur;
	private NewEditText AnneeConstruction;
	private NewEditText NumVoieEditText;
	private NewEditText VoieEditText;
	private NewEditText PoteauLiaisonSouterraine;
	private NewEditText PoteauLiaisonSouterraineBT;
	private NewEditText PoteauLiaisonSouterraineTerre;
	private NewEditText PoteauSurimplantation;
	
	private NewEditText PoteauBranchementCuivre;
	private NewEditText PoteauBranchementCoax;
	private NewEditText PoteauBranchementFibre;
	private NewEditText PoteauBoitierElectrique;
	private NewEditText PoteauBoitierCuivre;
	private NewEditText PoteauBoitierCoax;
	
	private NewSpinner PoteauOrientationSpinner;
	private NewSpinner PoteauOrientationAerien1Spinner;
	private NewSpinner PoteauOrientationAerien2Spinner;
	public LinearLayout PoteauOrientationAeriensLayout;
	public LinearLayout PoteauOrientationAerien2Layout;
	public Rosace Rosace;
	
	private NewButton AddressButton;	
	private NewImageButton PoteauModeleButton1;
	private NewImageButton GPSButton;
	private NewTextView PoteauModeleNewTextView1;
	private NewTextView GPSLatTextView;
	private NewTextView GPSLngTextView;
	public LinearLayout EquipementLinearLayout;
	public LinearLayout ReservationLinearLayout;
	public LinearLayout MasqueLinearLayout;
	
	public ImgView Photos[];
	public MasqueForm MasqueForm[];
	public AerienForm AerienForm[];
	public Onglets Onglets;
	
	/**
	 * Builds the Enedis pole form from the shared Database.support. It loads each widget from the
	 * stored support and, when a project is loaded, wires the handlers that write changes back.
	 */
	public void PoteauEnedisForm()
	{
		Database database = Database.getInstance();
		
		// The layout must be set before any findViewById call below, or every lookup returns null.
		Controller.setContentView(R.layout.poteau_enedis_form);
		
		Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.poteau_enedis_onglets_layout));
		// Tab ids do not follow display order (1, 6, 2, 3, 4). Id 5 is added only when the pole is
		// computed. setSelected and removeOnglet refer to tabs by these ids, not by position.
		Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_informations));
		Onglets.addOnglet(6, "Hauteur d'accroche", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_nappes_hauteur));
		Onglets.addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_vues));
		Onglets.addOnglet(3, "Equipements", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_equipements));
		Onglets.addOnglet(4, "Réservations", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_observations));
		
		// This overwrites the support's operator every time the form is built, whatever value it
		// held before.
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

		// The nappes form fills the "Hauteur d'accroche" tab registered above with id 6, using
		// that tab's layout id.
		this.poteauNappes = new PoteauNappesForm(this, R.id.poteau_enedis_nappes_hauteur, database.support);
		
		// Ten photo slots. Each pairs a layout with its own numeric code passed explicitly, not
		// derived from the array index, so move an entry as a whole when reordering.
		this.Photos = new ImgView[10];
		
		this.Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_1), database.support, 201);
		this.Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_2), database.support, 202);
		this.Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_3), database.support, 203);
		this.Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_4), database.support, 204);
		this.Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_5), database.support, 205);
		this.Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_6), database.support, 206);
		this.Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_8), database.support, 208);
		this.Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_9), database.support, 207);
		this.Photos[8] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_10), database.support, 210);
		this.Photos[9] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_enedis_photos_11), database.support, 211);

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
		
		// Tab 5 exists only while PoteauCalcule is 1; otherwise its view is hidden. The checkbox
		// handler below adds and removes the same tab and keeps the flag at 1 or 0 in step.
		if (database.support.PoteauCalcule == 1)
		{
			PoteauCalculeCheckbox.setChecked(true);
			Onglets.addOnglet(5, "Informations poteau", (LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance));
		}
		else
		{
			((LinearLayout) Controller.findViewById(R.id.poteau_enedis_reconnaissance)).setVisibility(View.GONE);
		}

		// These references are optional. When one is null, its spinner or text keeps the adapter
		// default.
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
		// The angle is stored one way and displayed after Function.degToGrad, so code reading this
		// field back must apply the inverse conversion.
		PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));

		
		NumeroEditText.setText(database.support.numero);
		NumeroOperateur.setText(database.support.NumeroOperateur);
			
		// A year of 0 means unset, so the field stays blank instead of showing "0". The lighting
		// height below follows the same rule, while the other counters display 0 as is.
		if(database.support.AnneeConstruction != 0){
			AnneeConstruction.setText(String.valueOf(database.support.AnneeConstruction));
		}
		
		NumVoieEditText.setText(database.support.numVoie);
		VoieEditText.setText(database.support.voie);
		PoteauLiaisonSouterraine.setText(String.valueOf(database.support.PoteauLiaisonSouterraine));
		PoteauLiaisonSouterraineBT.setText(String.valueOf(database.support.PoteauLiaisonSouterraineBT));
		PoteauLiaisonSouterraineTerre.setText(String.valueOf(database.support.PoteauLiaisonSouterraineTerre));
		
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

		// One MasqueForm per stored mask and one AerienForm per stored aérien, each given its
		// array index. Both arrays are built only after all views are looked up.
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

		// Selects tab 1 only after every tab, including the optional tab 5, has been added.
		Onglets.setSelected(1);
		
		new ReservationShow(this);
		
		new EquipementShow(this);

		this.Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.poteau_enedis_rosace));

		this.refreshSpinnerAerien();
		
		// Every click, focus and selection handler below is attached only when a project is
		// loaded. Without one, the form shows the stored values but none of these controls react.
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
			
			// Final local so the anonymous listeners can pass the activity on, including the mask
			// form created in the focus handler.
			final SupportFormActivity activity = this;
			PoteauModeleButton1.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					new ModeleEnedisSelecteur(activity, PoteauModeleNewTextView1, 1).show("Selectionnez un modèle de poteau :");
				}
			});
			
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
						// Unchecking clears the flag and removes tab 5, mirroring the check branch
						// above.
						Onglets.removeOnglet(5);
					}
				}
			});
			
			// Masques
			PoteauLiaisonSouterraine.setOnFocusChangeListener(new View.OnFocusChangeListener (){ public void onFocusChange(View v, boolean hasFocus){
				Editable liaisonSouterraine = ((NewEditText) v).getText();
				Database database = Database.getInstance();
				
				// The listener runs on both focus gain and focus loss because hasFocus is never
				// checked. Empty or non-numeric text counts as 0; for example "abc" gives 0 and
				// "3" gives 3.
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
					
				// Only the first non-zero value is kept. Once PoteauLiaisonSouterraine is above 0,
				// later edits to this field are ignored and no further mask is added, so a support
				// gets at most one mask from this field.
				if (database.support.PoteauLiaisonSouterraine > 0) { return; }
	
				database.support.PoteauLiaisonSouterraine = value;
	
				// A value of 0 stores nothing new and adds no mask, so the user can still enter a
				// value later.
				if (database.support.PoteauLiaisonSouterraine == 0) { return; }
				
				Masque[] masquesTemp = database.support.getMasques();
				// The masks array and the MasqueForm array grow together by one slot, keeping
				// MasqueForm[i] paired with masque i. Growing only one of them would break that
				// index pairing.
				database.support.masques = new Masque[masquesTemp.length + 1];
				System.arraycopy(masquesTemp, 0, database.support.masques, 0, masquesTemp.length);
				database.support.masques[masquesTemp.length] = new Masque(SQLiteHelper.getRandomId(), 0, database.getMasqueNomById(-1), "", 12, 10, "", 1, database.User);
				
				MasqueForm[] masqueFormTemp = MasqueForm;
				MasqueForm = new MasqueForm[database.support.masques.length];
				System.arraycopy(masqueFormTemp, 0, MasqueForm, 0, masqueFormTemp.length);
				// The new form's index is the old length, which is the slot the new Masque took
				// just above. For example, with 2 masks the new mask and form both use index 2.
				MasqueForm[masqueFormTemp.length] = new MasqueForm(activity, masqueFormTemp.length);
				
				// Switches to tab 5 so the newly added mask is in view.
				Onglets.setSelected(5);
			}	});
			// Masques
			
			PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Any change to the orientation spinner, either aérien spinner or the angle field
				// recomputes orientation through changePoteauOrientation. The angle field does so
				// on every focus change, gain or loss.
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
	
			// Android spinners can report their initial selection once laid out, so this handler
			// and the ones below may run right after the form is built, not only on user action.
			PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Positions 0 and 1 turn the row red. Position 2 turns it green and forces the
					// état spinner to the first poteauRtEtats entry, so that array must not be
					// empty. Any other position leaves the background as it was.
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
	
			PoteauEtatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					SupportFormActivity.this.checkPoteauEnedisSpinner();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {	}
			});
			
			PoteauProprietePriveeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// When the private-property spinner is at position 2, the vehicle-access
					// spinner is pushed to entry 5 if it is below 5; positions above 5 are left as
					// they are. Leaving position 2 resets entry 5 back to entry 0. This relies on
					// spinner positions matching indexes in poteauRtInaccessibilitesVehicule,
					// which must therefore hold at least 6 entries.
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
	
}
