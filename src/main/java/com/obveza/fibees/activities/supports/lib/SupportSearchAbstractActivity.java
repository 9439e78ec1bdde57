/*
 * Base screen for searching supports. onCreate builds the form, restores earlier criteria from the
 * request parameters and may run a search immediately. When a project is selected, the search
 * filters the project's supports locally; otherwise it posts the criteria to the server. Either
 * path stores its hits in the public supports array, and subclasses render them through
 * showResult. Before opening a support, crit or new-support form, ChangeHistoryParam is called so
 * subclasses can save the current criteria. The options menu offers import, export and
 * exit-offline actions, each behind a confirmation list.
 */
package com.obveza.fibees.activities.supports.lib;

import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.offline.AsyncOfflineExit;
import com.obveza.fibees.activities.offline.AsyncOfflineExportDatas;
import com.obveza.fibees.activities.offline.AsyncOfflineImportDatas;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Database;
import lib.database.SupportLight;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public abstract class SupportSearchAbstractActivity extends MyActivity {
	
	/**
	 * Search form widgets, bound in onCreate and read by both search paths; a position of -1 means
	 * "no choice".
	 */
	protected NewSpinner TypeSpinner;
	protected NewSpinner ACreerSpinner;
	protected NewSpinner VilleSpinner;
	protected NewEditText NumeroEditText;
	protected NewEditText VoieEditText;
	
	/**
	 * Widgets of the add-support dialog, reassigned each time newSupport builds a new dialog.
	 */
	protected NewSpinner NewSupportTypeSpinner;
	protected NewSpinner NewSupportVilleSpinner;
	protected NewEditText NewSupportNumeroEditText;

	/**
	 * Current result set; it starts empty and each search replaces it wholesale. onClickSupport
	 * indexes into it, so indexes must come from the latest showResult.
	 */
	public SupportLight[] supports = new SupportLight[0];
	
	public SupportSearchAbstractActivity(ControllerActivity Controller) {
		super(Controller);
	}
	
	@Override
	public void onCreate() {
		
		final Database database = Database.getInstance();
		// Entering the search clears the previously selected support.
		database.support = null;
		
		Controller.setContentView(R.layout.chambre_form_search);
		
		VilleSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_search_ville);
		NumeroEditText = (NewEditText) Controller.findViewById(R.id.chambre_search_numero);
		TypeSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_search_type);
		VoieEditText = (NewEditText) Controller.findViewById(R.id.chambre_search_voie);
		ACreerSpinner = (NewSpinner) Controller.findViewById(R.id.chambre_search_a_creer);
		
		VilleSpinner.setProjetVilleAdapter(Controller);
		TypeSpinner.setSupportTypeAdapter(Controller);

		ACreerSpinner.setBooleanAdapter(Controller);
		
		// Parameter order: 0 city position, 1 number, 2 type position, 3 street, 4 to-create
		// position. Criteria are restored only when all five are present, and a non-numeric
		// position makes Integer.valueOf throw.
		if (Controller.Request.Params.length >= 5) {
			
			VilleSpinner.setSelection(Integer.valueOf(Controller.Request.Params[0]));
			TypeSpinner.setSelection(Integer.valueOf(Controller.Request.Params[2]));
			NumeroEditText.setText(Controller.Request.Params[1]);
			VoieEditText.setText(Controller.Request.Params[3]);
			ACreerSpinner.setSelection(Integer.valueOf(Controller.Request.Params[4]));
			
		}
		
		NewButton AjouterButton = (NewButton) Controller.findViewById(R.id.chambre_search_ajout);
		
		// Adding needs a project, because the dialog lists the project's cities.
		if (database.projet == null) {
			AjouterButton.setVisibility(View.GONE);
		} else {
			AjouterButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					newSupport();
				}
			});
		}
		
		NewImageButton ValidationButton = (NewImageButton) Controller.findViewById(R.id.chambre_search_validation);
		ValidationButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onButtonClick();
			}
		});
		
		NewImageButton ChambreDiplayTable = (NewImageButton) Controller.findViewById(R.id.chambre_search_diplay_table);
		NewImageButton ChambreDiplayMaps = (NewImageButton) Controller.findViewById(R.id.chambre_search_diplay_maps);
		
		if (database.projet != null) {
			
			ChambreDiplayTable.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The current request parameters are forwarded so the table and map views keep
					// the same criteria.
					Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable", "default", Controller.Request.Params, database.projet.Nom + ", " + database.projet.getOperateur().nom + " > Rechercher un support", false));
				}
			});
			
			ChambreDiplayMaps.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Controller.loadPage(new Parameter("supports.search.map.SupportSearchMap", "default", Controller.Request.Params, database.projet.Nom + ", " + database.projet.getOperateur().nom + " > Rechercher un support", false));
				}
			});
			
		} else {
			
			ChambreDiplayTable.setVisibility(View.GONE);
			ChambreDiplayMaps.setVisibility(View.GONE);
			
		}
		
		// Déclenche la recherche s'il y a au moins un champ non vide ou si un projet est sélectionné
		int villeSelectedPosition = VilleSpinner.getTrueSelectedItemPosition();
		int numeroLength = NumeroEditText.getText().length();
		int typeSelectedPosition = TypeSpinner.getTrueSelectedItemPosition();
		int voieLength = VoieEditText.getText().length();
		
		// aCreer is not tested here, so a lone "to create" choice with no project does not trigger
		// the automatic search.
		if (numeroLength > 0 || typeSelectedPosition > -1 || voieLength > 0 || villeSelectedPosition > -1 || database.projet != null) {
			onButtonClick();
		}
		
	}
	
	/**
	 * Builds the add dialog in code. It dereferences database.projet, which holds because the add
	 * button is hidden when no project is selected.
	 */
	public void newSupport() {
		
		final Database database = Database.getInstance();
		final Dialog Chambre_Add = new Dialog(Controller);
		
		LinearLayout.LayoutParams lp_ajout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp_ajout_full = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// 20 dp is converted to pixels, so the padding scales with screen density.
		int padding20Px = Function.convertDp2Px(20);
    	
		LinearLayout AjoutLinearLayout = new LinearLayout(Controller);
		AjoutLinearLayout.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));
		AjoutLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		NewTextView AjoutTVTitle = new NewTextView(Controller);
		AjoutTVTitle.setText("Type, ville et N° de votre nouveau support :");
		AjoutTVTitle.setTextColor(Controller.getResources().getColor(R.color.white));
		AjoutTVTitle.setBackgroundResource(R.drawable.title_background);
		AjoutTVTitle.setPadding(padding20Px, padding20Px, padding20Px, padding20Px);
		
		AjoutLinearLayout.addView(AjoutTVTitle, lp_ajout_full);
		
		LinearLayout AjoutLayout = new LinearLayout(Controller);
		AjoutLayout.setOrientation(LinearLayout.HORIZONTAL);
		AjoutLayout.setGravity(Gravity.CENTER);
		AjoutLayout.setPadding(padding20Px, padding20Px, padding20Px, padding20Px);
		
		NewTextView AjoutTVType = new NewTextView(Controller);
		AjoutTVType.setText("Type :");
		AjoutTVType.setPadding(0, 0, 0, 0);
		AjoutTVType.setGravity(Gravity.CENTER_VERTICAL);
		AjoutLayout.addView(AjoutTVType, lp_ajout);							
		NewSupportTypeSpinner = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		// The options come from database.supportTypes in order, so a spinner position matches an
		// index in that array.
		ArrayAdapter spinnerArrayAdapterType = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.supportTypes);
		NewSupportTypeSpinner.setAdapter(spinnerArrayAdapterType);
		AjoutLayout.addView(NewSupportTypeSpinner);

		NewTextView AjoutTVVille = new NewTextView(Controller);
		AjoutTVVille.setText("Villes :");
		AjoutTVVille.setGravity(Gravity.CENTER_VERTICAL);
		AjoutLayout.addView(AjoutTVVille, lp_ajout);							
		NewSupportVilleSpinner = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		// Cities come from the project, not from the global city list that the online search uses.
		ArrayAdapter spinnerArrayAdapterVille = new ArrayAdapter(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.projet.getVilles());
		NewSupportVilleSpinner.setAdapter(spinnerArrayAdapterVille);
		AjoutLayout.addView(NewSupportVilleSpinner);
		
		NewTextView AjoutTVNumero = new NewTextView(Controller);
		AjoutTVNumero.setText("N° :");
		AjoutTVNumero.setGravity(Gravity.CENTER_VERTICAL);
		AjoutLayout.addView(AjoutTVNumero, lp_ajout);							
		NewSupportNumeroEditText = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
		// CAP_CHARACTERS only asks the keyboard for capitals; typed lowercase text is not
		// converted.
		NewSupportNumeroEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		AjoutLayout.addView(NewSupportNumeroEditText);

		NewImageButton NewSupportAjout = (NewImageButton) Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
		NewSupportAjout.setImageResource(android.R.drawable.ic_menu_add);
		NewSupportAjout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The subclass records the current criteria before navigation. The form then
				// receives the type position, city position and number text, which are positions
				// rather than ids.
				ChangeHistoryParam();
				Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]{
						String.valueOf(NewSupportTypeSpinner.getSelectedItemPosition()),
						String.valueOf(NewSupportVilleSpinner.getSelectedItemPosition()),
						NewSupportNumeroEditText.getText().toString()
					}, "", true));
				// The dialog is dismissed only after the next page has been requested.
				Chambre_Add.dismiss();
			}
		});
		AjoutLayout.addView(NewSupportAjout);
		
		AjoutLinearLayout.addView(AjoutLayout, lp_ajout_full);
		
		Chambre_Add.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Chambre_Add.setContentView(AjoutLinearLayout);
		Chambre_Add.show();
	}
	
	public void onButtonClick() {
		Database database = Database.getInstance();
		// Local filtering runs whenever a project is selected, even if the project is not flagged
		// offline; the server search runs only without a project.
		if (database.projet != null) {
			onButtonClickOffline();
		} else {
			onButtonClickOnline();
		}
	}
	
	/**
	 * NFD splits "é" into "e" plus a combining accent, and the regex strips the combining marks,
	 * so "Église" becomes "Eglise".
	 */
	private static String withoutAccents(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	public void onButtonClickOffline() {
		
		Database database = Database.getInstance();
		
		int villeSelectedPosition = VilleSpinner.getTrueSelectedItemPosition();
		int numeroLength = NumeroEditText.getText().length();
		int typeSelectedPosition = TypeSpinner.getTrueSelectedItemPosition();
		int voieLength = VoieEditText.getText().length();
		int aCreerSelectedItemPosition = ACreerSpinner.getTrueSelectedItemPosition();
		
		// The filter always starts from the project's full list.
		SupportLight[] supports = database.projet.getSupports();
		
		// With no criterion set, the whole project list becomes the result instead of an error.
		if (numeroLength <= 0 && typeSelectedPosition <= -1 && voieLength <= 0 && villeSelectedPosition <= -1 && aCreerSelectedItemPosition <= -1) {
			
			this.supports = supports;
			
		} else {

			// Case-insensitive match against the end of numero: "12" matches "A12" but not "A123".
			// The typed text is matched literally.
			String numeroReplace = "(?i:.*" + Pattern.quote(NumeroEditText.getText().toString()) + ")";
			// Case-insensitive match anywhere in voie, accents removed as from the stored voie.
			String voieReplace = "(?i:.*" + Pattern.quote(withoutAccents(VoieEditText.getText().toString())) + ".*)";

			// Only position 1 means "to create"; position 0 filters for supports not to be
			// created.
			boolean aCreer = false;
			if (aCreerSelectedItemPosition == 1){
				aCreer = true;
			}

			// The 0 default is never compared, because each id test is also guarded by its
			// position being above -1.
			int typeIdSelected = 0;
			if (typeSelectedPosition > -1) {
				typeIdSelected = database.supportTypes[typeSelectedPosition].id;
			}
			
			int villeIdSelected = 0;
			if (villeSelectedPosition > -1) {
				villeIdSelected = database.projet.getVilles()[villeSelectedPosition].id;
			}
			
			// Criteria are combined with AND; a support is dropped at the first criterion it
			// fails.
			List<SupportLight> searchSupports = new ArrayList<SupportLight>();
			for (SupportLight support : supports) {
				
				if (numeroLength > 0) {
					// For example, typing "12" matches "A12" and "12" but not "120", because the
					// pattern must match the whole number.
					if (!support.numero.matches(numeroReplace)) {
						continue;
					}
				}

				if (voieLength > 0) {
					// Accents are removed from both sides, so "eglise" and "église" match "Église".
					if (!withoutAccents(support.voie).matches(voieReplace)) {
						continue;
					}
				}

				// Ids are compared rather than positions, so the test works whatever order the
				// support's own type object comes from.
				if (typeSelectedPosition > -1 && typeIdSelected != support.getSupportType().id) {
					continue;
				}
				
				if (villeSelectedPosition > -1 && villeIdSelected != support.getVille().id) {
					continue;
				}

				if (aCreerSelectedItemPosition > -1 && aCreer != support.aCreer) {
					continue;
				}
				
				searchSupports.add(support);
			}
			
			// Passing a zero-length array lets toArray allocate one of exactly the result size.
			this.supports = searchSupports.toArray(new SupportLight[0]);
			
		}

		showResult();
	}
	
	public void onButtonClickOnline() {

		int villeSelectedPosition = VilleSpinner.getTrueSelectedItemPosition();
		int numeroLength = NumeroEditText.getText().length();
		int typeSelectedPosition = TypeSpinner.getTrueSelectedItemPosition();
		int voieLength = VoieEditText.getText().length();
		// This path uses the plain position, unlike the local path. Here 0 means no filter, and
		// the position itself is sent as "creer": position 1 sends "1".
		int aCreerSelectedItemPosition = ACreerSpinner.getSelectedItemPosition();

		// Unlike the local search, empty criteria produce an error dialog rather than listing
		// every support.
		if (numeroLength <= 0 && typeSelectedPosition <= -1 && voieLength <= 0 && villeSelectedPosition <= -1 && aCreerSelectedItemPosition <= 0) {
			
			Controller.createErrorDialog("Erreur", "Au moins un des critères doit être renseigné.");
			
		} else {
			
			try{

				Database database = Database.getInstance();
				final JSONObject request = new JSONObject();
				
				// Fields
				if (villeSelectedPosition > -1) {
					// Ids are sent as strings; the city id comes from the global city list, since
					// no project is selected on this path.
					request.put("ville", String.valueOf(database.villes[villeSelectedPosition].id));
				}

				if (typeSelectedPosition > -1) {
					request.put("type", String.valueOf(database.supportTypes[typeSelectedPosition].id));
				}

				if (aCreerSelectedItemPosition > 0) {
					request.put("creer", String.valueOf(aCreerSelectedItemPosition));
				}

				// Number and street are always sent, even when empty.
				request.put("numero", NumeroEditText.getText().toString());
				request.put("voie", VoieEditText.getText().toString());
				
				HttpClientAsync task = new HttpClientAsync(Controller);
				task.execute(new HttpClientAsyncParam(database, HttpUrl.searchSupport(), request, new HttpClientOnFinishProcess() {
					@Override
					public void OnFinishProcess(JSONObject response){
						SyncOnlineJson(response);			
					}
				}));
				
				
			} catch (Exception e) {
				ControllerActivity.createLogFileStatically("SupportSearchAbstractActivity", e);
				e.printStackTrace();
			}
		}

	}
	
	private void SyncOnlineJson(JSONObject response){
		
		// Vérification si l'erreur d’authentification est à --> 1
        try {
        	
        	// auth_error is compared as text, so both the number 1 and the string "1" match.
        	if (response.get("auth_error").toString().equalsIgnoreCase("1")) {
				
        		Controller.expireDialog();
        		
			} else 
				
    			// Vérification si l'erreur d’authentification est à --> 2
			if (response.get("auth_error").toString().equalsIgnoreCase("2")) {
	    		
	    		Controller.alreadyConnectedDialog();
	    		
			} else {
			
				// Any other auth_error reads "supports". A missing key throws, which is logged and
				// leaves the previous results and display unchanged.
				JSONArray supportsArray = response.getJSONArray("supports");
					
				// The array is replaced before it is filled, so each search result fully overrides
				// the previous one.
				this.supports = new SupportLight[supportsArray.length()];
				for (int i = 0; i < this.supports.length; i++) {
					this.supports[i] = new SupportLight(supportsArray.getJSONObject(i));
				}

				showResult();
			}
			
		} catch (JSONException e) {
			ControllerActivity.createLogFileStatically("SupportSearchAbstractActivity", e);
			e.printStackTrace();
		}
	}

	/**
	 * Only "OUI" starts the export task on the shared database; "NON" does nothing.
	 */
	public void syncOffline() {
		
		new ListingView(Controller)
        .addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() {
			@Override
			public void onClick(View v) {			
				Database database = Database.getInstance();
				AsyncOfflineExportDatas task = new AsyncOfflineExportDatas(Controller);
				task.execute(database);
			}
		})
		.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing
			}
		})
		.show("Cette opération va exporter toutes les données modifiées de votre terminal vers le serveur ! Afin d'éviter tout problème, veillez à ce que votre connexion Internet soit stable et de bonne qualitée (de préférence une connexion Wifi) ! Etes-vous sûr de vouloir continuer ?");
		
  }
	
	/**
	 * Confirmation before importing all server data onto the device; only "OUI" starts the import
	 * task.
	 */
	public void modeOffline() {
		
		new ListingView(Controller)
        .addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() {
			@Override
			public void onClick(View v) {			
				Database database = Database.getInstance();
				AsyncOfflineImportDatas task = new AsyncOfflineImportDatas(Controller);
				task.execute(database);
			}
		})
		.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing
			}
		})
		.show("Cette opération va importer toutes les données du serveur sur votre terminal ! Afin d'éviter tout problème, veillez à ce que votre connexion Internet soit stable et de bonne qualitée (de préférence une connexion Wifi) ! Etes-vous sûr de vouloir continuer ?");
		
	}
	
	/**
	 * Confirmation before leaving offline mode, shown with the error title colour because
	 * unsynchronised changes are lost.
	 */
	public void modeOnline() {
		
		new ListingView(Controller)
				.setTitleColor(ListingView.COLOR_ERROR)
        .addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() {
			@Override
			public void onClick(View v) {			
				Database database = Database.getInstance();
				AsyncOfflineExit task = new AsyncOfflineExit(Controller);
				task.execute(database);
			}
		})
		.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing
			}
		})
		.show("Vous êtes sur le point de quitter le mode hors-connexion sans syncronisation préalable ! En continuant, vous perdrez toutes vos modifications non synchronisées ! Etes-vous sûr de vouloir continuer ?");
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    
		Database database = Database.getInstance();
		
		// Picks one of three menus: an offline project, an online project, or no project.
		if (database.projet != null) {
			if (database.projet.isOffline) {
		    	Controller.getMenuInflater().inflate(R.menu.menu_searchchambre_projet_offline, menu);
			} else {
		    	Controller.getMenuInflater().inflate(R.menu.menu_searchchambre_projet, menu);
			}
	    } else {
	    	Controller.getMenuInflater().inflate(R.menu.menu_searchchambre, menu);
	    }
		
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true for every item, including ids not handled below.
	    switch(item.getItemId()) {
	    case R.id.actionbar_parameters:
	    	Controller.editParameters();
	        break;
	    case R.id.actionbar_offline:
	    	SupportSearchAbstractActivity.this.modeOffline();
	        break;
	    case R.id.actionbar_online:
	    	SupportSearchAbstractActivity.this.modeOnline();
	        break;
	    case R.id.actionbar_online_sync:
	    	SupportSearchAbstractActivity.this.syncOffline();
	        break;
	    case R.id.actionbar_deconnexion:
	    	Controller.exit();
	        break;
	    case R.id.actionbar_projet:
			// Goes back to an existing project search in the history if there is one, otherwise
			// opens a new project search page.
			if (!Controller.HistoryBackToSearch("Projet")) {
				Controller.loadPage(new Parameter("Projet", "default", new String[0], "Rechercher un projet", true));
			}
			break;
		case R.id.actionbar_propos:
			Controller.Propos();
			break;
	    }
	    return true;
	}
	
	/**
	 * The index refers to the supports array as last shown. The form receives the support id.
	 */
	public void onClickSupport(int supportIndex) {
		ChangeHistoryParam();
		Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]{String.valueOf(supports[supportIndex].id)}, "", true));
	}
	
	/**
	 * Requires a selected project; the index refers to the project's crits array, and the form
	 * receives that crit's id.
	 */
	public void onClickCrit(int critIndex) {
		ChangeHistoryParam();
		Database database = Database.getInstance();
		Controller.loadPage(new Parameter("crits.CritForm", "default", new String[]{String.valueOf(database.projet.crits[critIndex].id)}, "", true));
	}
	
	/**
	 * Called before each navigation away from the search, so the history entry can hold the
	 * current criteria.
	 */
	protected abstract void ChangeHistoryParam();
	
	/**
	 * Called after supports has been replaced by a local or server search.
	 */
	protected abstract void showResult();

}
