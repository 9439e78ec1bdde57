package com.obveza.fibees.activities.supports.form;
import android.view.View;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.Masque;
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
import lib.masque.MasqueForm;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;
import org.json.JSONException;
import org.json.JSONObject;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Builds either the Enedis facade form or the BAL form into the controller's content view. Both
 * builders rebind the same view fields, so only the builder that ran last has them pointing at
 * live views.
 */
@SuppressWarnings("ConstantConditions")
public class SupportFormActivity extends MyActivity
{
	/* Tous les onglets */
	public          Onglets                 Onglets;
	public          Rosace 			     Rosace;
	public          Adductions 			     Adductions;
	public          LinearLayout		     ReservationLinearLayout;
	public          LinearLayout		     EquipementLinearLayout;
	public          LinearLayout		     MasqueLinearLayout;
	
	/* Généraux */
	private NewTextView         GPSLatTextView;
	private NewTextView         GPSLngTextView;
	private NewImageButton      GPSButton;
	private NewButton           AddressButton;
	private NewEditText         NumeroEditText;
	private NewEditText         NumeroOperateur;
	private NewEditText         ObservationEditText;
	public  MasqueForm[]        MasqueForm;
	public 	AerienForm[]                AerienForm;
	public  ImgView[]           Photos;
	private NewSpinner          ComplNumVoieSpinner;
	private NewSpinner          TypeVoieSpinner;
	private NewEditText         NumVoieEditText;
	private NewEditText         VoieEditText;
	private NewTextView         VilleNewTextView;
	
	/* Facade Enedis */
	private NewCheckBox         PoteauBandeauVertCheckbox;
	private NewEditText         PoteauHauteurMesuree;
	private NewCheckBox         PoteauLiaisonCheckbox;
	private NewEditText         PoteauLiaisonSouterraine;
	private NewSpinner          PoteauEtatSpinner;
	private NewSpinner          PoteauAppuiUtilisableSpinner;
	private PoteauNappesForm poteauNappes;
	
	/* BAL */
	private NewSpinner          BalTypeSpinner;
	private NewEditText         BalLogementsResidencielsEditText;
	private NewEditText         BalLogementsProfessionnelsEditText;
	private NewEditText         BalZonePBEditText;
	private NewEditText         BalZonePBEEditText;
	private NewEditText         BalSupportEditText;
	
	public void checkPoteauEnedisSpinner()
	{
		// Once the state spinner is past its second entry, the usable-support spinner is forced to
		// the boolean id 1. Checking position 1 first avoids resetting a selection that is already
		// there.
		if (PoteauEtatSpinner.getSelectedItemPosition() > 1 &&
			PoteauAppuiUtilisableSpinner.getSelectedItemPosition() != 1)
			PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(1);
	}
	
	/* --------------------------------------------------------------------------------------------------------------------- */
	/*                                                    FACADE ENEDIS                                                    */
	/* --------------------------------------------------------------------------------------------------------------------- */
	public void FacadeEnedisForm()
	{
		final Database db = Database.getInstance();
		// The layout must be set before any findViewById below, otherwise the lookups find no
		// views.
		Controller.setContentView(R.layout.facade_enedis_form);
		
		Onglets = new Onglets(Controller,(LinearLayout)Controller.findViewById(R.id.facade_enedis_onglets_layout));
		Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.facade_enedis_informations))
				.addOnglet(6, "Hauteur d'accroche", (LinearLayout) Controller.findViewById(R.id.facade_enedis_nappes_hauteur))
				.addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.facade_enedis_vues))
				.addOnglet(4, "Réservations", (LinearLayout) Controller.findViewById(R.id.facade_enedis_observations));
		// Overwrites the support's operator with id -2 every time this form opens, whatever was
		// set before.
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
		poteauNappes = new PoteauNappesForm(this, R.id.facade_enedis_nappes_hauteur, db.support);
		
		// Eight photo slots, each tied to a code. The codes are not contiguous: 209 is skipped and
		// the last slot uses 210.
		Photos = new ImgView[8];
		Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_2), db.support, 202);
		Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_3), db.support, 203);
		Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_4), db.support, 204);
		Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_5), db.support, 205);
		Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_6), db.support, 206);
		Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_7), db.support, 207);
		Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_8), db.support, 208);
		Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.facade_enedis_photos_9), db.support, 210);
		
		ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
		TypeVoieSpinner.setTypeVoieAdapter(Controller);
		
		GPSLatTextView.setText("Lat * : " + db.support.lat);
		GPSLngTextView.setText("Lng * : " + db.support.lng);
		// The flags are ints: 1 checks the box, and any other value leaves it unchecked.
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
		// A double is shown as text, so a stored height of 0 appears as "0.0".
		PoteauHauteurMesuree.setText(String.valueOf(db.support.poteauHauteurMesuree));
		PoteauLiaisonCheckbox.setChecked((db.support.PoteauLiaisonSouterraine == 1));
		
		// One MasqueForm per existing masque, with index i binding the form to masque i. This is
		// built before the first tab is selected.
		MasqueForm = new MasqueForm[db.support.getMasques().length];
		for (int i = 0; i < MasqueForm.length; i++)
			MasqueForm[i] = new MasqueForm(this, i);
		AerienForm = new AerienForm[db.support.getAeriens().length];
		for (int i = 0; i < db.support.getAeriens().length; i++)
			AerienForm[i] = new AerienForm(this, i);

		Onglets.setSelected(1); // force a select on the first onglet
		new ReservationShow(this);
		Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.facade_enedis_rosace));
		
		// Handlers are attached only when a project is loaded. Without one, the GPS, address,
		// height and link controls show data but react to nothing.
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
			
			PoteauHauteurMesuree.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					Database db = Database.getInstance();

					try
					{
						// An empty field stores 0. Text that does not parse leaves the previous
						// stored height unchanged, because the exception is swallowed. This runs
						// on both focus gain and focus loss.
						db.support.poteauHauteurMesuree = (PoteauHauteurMesuree.getText().length() > 0) ? Double.parseDouble(PoteauHauteurMesuree.getText().toString()) : 0;
					}
					catch (NumberFormatException e) {}
				}
			});
			
			PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					NewCheckBox checkbox = (NewCheckBox)v;
					Database db = Database.getInstance();
					
					// Once the underground link is recorded, a click cannot clear it. The box is
					// re-checked and the handler returns, so each support gets at most one extra
					// masque from this control.
					if (db.support.PoteauLiaisonSouterraine > 0)
					{
						checkbox.setChecked(true);
						return;
					}
					db.support.PoteauLiaisonSouterraine = 1;

					/* AJOUT D'UN MASQUE */
					Masque[] masques = db.support.getMasques();
					// Grows the masque array by one and appends the new masque last. For example,
					// 2 existing masques give an array of 3 with the new one at index 2.
					db.support.masques = new Masque[masques.length + 1];
					System.arraycopy(masques, 0, db.support.masques, 0, masques.length);
					// The new masque gets a fresh random id so it does not collide with existing
					// rows.
					db.support.masques[masques.length] = new Masque(SQLiteHelper.getRandomId(),
							0, db.getMasqueNomById(-1), "", 12, 10, "", 1, db.User);

					// MasqueForm is kept parallel to db.support.masques, with the same length and
					// form i editing masque i. The copy assumes both arrays were the same length
					// before the masque was appended.
					MasqueForm[] tmp = MasqueForm;
					MasqueForm = new MasqueForm[db.support.masques.length];
					System.arraycopy(tmp, 0, MasqueForm, 0, tmp.length);
					MasqueForm[tmp.length] = new MasqueForm(SupportFormActivity.this, tmp.length);
					// Reselects tab 1 after the new MasqueForm has been created.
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
		// Same structure as the facade form, plus building data, adductions and equipment tabs.
		// The observation field is bound only here.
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
		
		// The total field is kept local and not stored on the support. Only the focus listener
		// below writes to it.
		final NewEditText BalLogementsTotalEditText = (NewEditText) Controller.findViewById(R.id.bal_logements_total);
		
		EquipementLinearLayout = (LinearLayout)Controller.findViewById(R.id.bal_equipements);
		
		Photos = new ImgView[8];
		Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_2), db.support, 202);
		Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_3), db.support, 203);
		Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_4), db.support, 204);
		Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_5), db.support, 205);
		Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_6), db.support, 206);
		Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_7), db.support, 207);
		Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_8), db.support, 208);
		Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.bal_photos_9), db.support, 210);
		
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
		// Counts are shown with String.valueOf, so an empty count appears as "0".
		BalLogementsResidencielsEditText.setText(String.valueOf(db.support.balLogementsResidenciels));
		BalLogementsProfessionnelsEditText.setText(String.valueOf(db.support.balLogementsProfessionnels));
		BalZonePBEditText.setText(db.support.balZonePb);
		BalZonePBEEditText.setText(db.support.balZonePbe);
		BalSupportEditText.setText(db.support.balSupport);
		
		View.OnFocusChangeListener totalBalLogements = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// A field that is empty or not a valid int adds 0. For example, "3" and "" give 3,
				// and "3" and "2" give 5. The result is recomputed on every focus change of either
				// field.
				int total = 0;
				try {total += Integer.parseInt(BalLogementsResidencielsEditText.getText().toString(), 10);} catch (NumberFormatException e) {}
				try {total += Integer.parseInt(BalLogementsProfessionnelsEditText.getText().toString(), 10);} catch (NumberFormatException e) {}
				BalLogementsTotalEditText.setText(String.valueOf(total));
			}
		};
		BalLogementsResidencielsEditText.setOnFocusChangeListener(totalBalLogements);
		BalLogementsProfessionnelsEditText.setOnFocusChangeListener(totalBalLogements);
		// Fills the total once at display time, since the listener otherwise fires only on a later
		// focus change. The view argument is not used by the listener.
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
		Adductions = new Adductions(this, R.id.bal_adductions);
		new EquipementShow(this);
		
		// In this form, only the GPS and address buttons react, and only when a project is loaded.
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
		// Captured so the anonymous listeners below can pass the activity rather than themselves.
		final SupportFormActivity activity = this;
		final ListingView GPSDialog = new ListingView(Controller);

		GPSDialog.addItem("Utiliser le GPS", android.R.drawable.ic_menu_mylocation, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Either choice closes the dialog right after starting its positioning flow.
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
		// Asks the reverse geocoding service for the address at the support's coordinates and
		// fills the address fields when the reply arrives.
		final Database db = Database.getInstance();
		// A coordinate of exactly 0 in either axis counts as not located, and no request is sent.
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
			
			// The request body is {"lat": ..., "lng": ...}. The callback runs only after the
			// asynchronous call completes.
			HttpClientAsyncParam param = new HttpClientAsyncParam(db, HttpUrl.reverseGeocoding(), json, new HttpClientOnFinishProcess()
			{
				@Override
				public void OnFinishProcess(JSONObject json_result)
				{
					try
					{
						// Auth errors 1 and 2 show a dialog and return before any field is
						// touched. A missing key makes getInt throw, which lands in the catch
						// below with nothing updated.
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
						// The city is replaced by the lookup of the id returned in the reply.
						db.support.ville = db.getVilleById(json_result.getInt("ville"));
						VilleNewTextView.setText(db.support.getVille().toString());
						
						// Only the form views change here. db.support.numVoie, voie and the street
						// type are not written by this callback, unlike ville just above.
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
			// Runs asynchronously, so getAddress returns before any field is updated.
			HttpClientAsync asyncmaps = new HttpClientAsync(Controller);
			asyncmaps.execute(param);
		}
		catch (JSONException jexception)
		{
			// Reached only if building the request JSON fails. In that case no request is sent.
			ControllerActivity.createLogFileStatically("SupportSearchMapActivity", jexception);
			jexception.printStackTrace();
		}
	}
}
