package com.obveza.fibees.activities.supports.form;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.equipement.EquipementShow;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.reservation.ReservationShow;

/**
 * Support Form Activity
 * 
 */
public class SupportFormActivity extends MyActivity {
	/**********************************************************************************************************************************************************************************************************************
     * Both Support Form
	 **********************************************************************************************************************************************************************************************************************/

	private NewImageButton GPSButton;

	private NewTextView GPSLatTextView;

	private NewTextView GPSLngTextView;

	private NewButton AddressButton;

	private NewTextView VilleNewTextView;

	private NewEditText NumeroEditText;

	private NewEditText VoieEditText;

	private NewSpinner ComplNumVoieSpinner;

	private NewEditText NumVoieEditText;

	private NewSpinner TypeVoieSpinner;

	private NewSpinner ProfondeurSpinner;

	private NewEditText TypeEditText;

	private NewEditText ObservationEditText;

	private NewSpinner SituationSpinner;

	private NewSpinner OperateurSpinner;

	private NewEditText Implantation1EditText;

	private NewEditText Implantation2EditText;

	private NewEditText Implantation3EditText;

	private NewEditText Implantation4EditText;
	
	/**
	 * Unlike the private views above, these fields are public and assigned during the form build.
	 * AerienForm is always an empty array on the chambre form.
	 */
	public AerienForm[] AerienForm;
	public LinearLayout EquipementLinearLayout;
	public LinearLayout ReservationLinearLayout;
	public MasqueForm[] MasqueForm;
	public LinearLayout MasqueLinearLayout;
	public Onglets Onglets;
	public ImgView[] Photos;

	/**********************************************************************************************************************************************************************************************************************
     * Chambre Form
	 **********************************************************************************************************************************************************************************************************************/

	private NewSpinner ChambreEtatSpinner;

	/**
	 * There are fourteen mask spinners, one per chambre_masque_N view. N is also the number passed
	 * to MasqueSelectedItemSpinner when that spinner changes.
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
	
	/**
	 * Initialised from support.aCreer.
	 */
	private NewCheckBox ACreerCheckbox;


	/**
	 * Chambre Form
	 */
	public void ChambreForm() {
		// Every value shown on this form is read from database.support on the single shared
		// Database instance, and the form dereferences it without checking for null.
		Database database = Database.getInstance();
		
		// The layout must be inflated before any findViewById call below. Every lookup in this
		// method depends on it, and a lookup done earlier would find nothing.
		Controller.setContentView(R.layout.chambre_form);
		
		Onglets = new Onglets(Controller, (LinearLayout)Controller.findViewById(R.id.chambre_onglets_layout));
		// Tabs are numbered 1 to 4. The number 1 passed to setSelected at the end of this method
		// refers to the first tab added here.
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
		
		// Eight photo slots. Each ImgView gets a 1-based slot number, which is its array index
		// plus one; for example, Photos[2] is slot 3 and sits on chambre_photos_1.
		Photos = new ImgView[8];
		// Slots 1 and 2 are the top view (chambre_dessus) and the implantation view. Slots 3 to 8
		// hold the six general photos.
		Photos[0] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_dessus), database.support, 1);
		Photos[1] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_implantation), database.support, 2);
		Photos[2] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_1), database.support, 3);
		Photos[3] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_2), database.support, 4);
		Photos[4] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_3), database.support, 5);
		Photos[5] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_4), database.support, 6);
		Photos[6] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_5), database.support, 7);
		Photos[7] = new ImgView(SupportFormActivity.this, (NewRelativeLayout) Controller.findViewById(R.id.chambre_photos_6), database.support, 8);

		
		//Adapters
		SituationSpinner.setSituationAdapter(Controller);
		// Adapters are set before the setSelectionById calls below, because those calls pick an
		// entry from the list each adapter provides.
		OperateurSpinner.setOperateurAdapter(Controller);
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		ProfondeurSpinner.setProfondeurAdapter(Controller);
		ChambreEtatSpinner.setChambreEtatAdapter(Controller);
		// All fourteen mask spinners share the same list of mask names.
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

		GPSLatTextView.setText("Lat * : " + database.support.lat);
		GPSLngTextView.setText("Lng * : " + database.support.lng);

		// These references are optional. When one is null, its spinner keeps its default entry and
		// the town label stays as laid out.
		if (database.support.getProprietaire() != null) OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
		if (database.support.getSituation() != null) SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
		if (database.support.getTypeVoie() != null) TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
		if (database.support.getVille() != null) VilleNewTextView.setText(database.support.getVille().toString());
		if (database.support.getChambreProfondeur() != null) ProfondeurSpinner.setSelectionByIdProfondeur(Controller, database.support.getChambreProfondeur().id);
		if (database.support.getComplNumVoie() != null) ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);

		// Unlike the calls above, chambreEtat is passed without a null check.
		ChambreEtatSpinner.setSelectionByChambreEtat(Controller, database.support.chambreEtat);

		NumeroEditText.setText(database.support.numero);
		NumVoieEditText.setText(database.support.numVoie);
		TypeEditText.setText(database.support.chambreType);
		VoieEditText.setText(database.support.voie);
		// Implantation texts 1 to 4 are paired with chambre_implantation_text_1 to
		// chambre_implantation_text_4 in the same order.
		Implantation1EditText.setText(database.support.ChambrePhotoImplantationText1);
		Implantation2EditText.setText(database.support.ChambrePhotoImplantationText2);
		Implantation3EditText.setText(database.support.ChambrePhotoImplantationText3);
		Implantation4EditText.setText(database.support.ChambrePhotoImplantationText4);
		// The observations box is bound to chambre_observations_2 and to the support's
		// Observation_2 field.
		ObservationEditText.setText(database.support.Observation_2);

		ACreerCheckbox.setChecked(database.support.aCreer);
	
		// There is one MasqueForm per mask stored on the support. With no masks, the array is
		// empty and the loop does nothing.
		MasqueForm = new MasqueForm[database.support.getMasques().length];
		for (int x=0; x<MasqueForm.length; x++) {
			// The spinner selection for mask x is made before its MasqueForm is built, and the
			// form receives its 0-based index x.
			SpinnerMasqueNomSetSelection(database.support.getMasques()[x]);
			MasqueForm[x] = new MasqueForm(SupportFormActivity.this, x);
		}
		
		// This is an empty array rather than null, so code that loops over AerienForm sees zero
		// entries for a chambre.
		AerienForm = new AerienForm[0];

		// Without a loaded projet, no listeners are attached. The GPS and address buttons and the
		// mask spinners then show their values but do nothing when used.
		if (database.projet != null) {
			GPSButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { showGPSDialog(); } });

			AddressButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { getAddress(); } });

			// Spinner numbers are 1-based, from 1 to 14, matching chambre_masque_1 to
			// chambre_masque_14. The position comes from getTrueSelectedItemPosition rather than
			// from the position argument.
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

		// The first tab is selected only after every view and every value on the pages has been
		// set.
		Onglets.setSelected(1);
		
		// These helpers receive the activity itself. EquipementLinearLayout and
		// ReservationLinearLayout are assigned before this point, so keep these two calls after
		// those assignments.
		new EquipementShow(SupportFormActivity.this);
		new ReservationShow(SupportFormActivity.this);
	}

}
