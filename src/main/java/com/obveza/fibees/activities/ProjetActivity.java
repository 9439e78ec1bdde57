/*
 * Project search page. onCreate either jumps straight to the support search when the current
 * project is offline, or clears the current project and support, builds the search form and, when
 * the request carries five saved values, refills the form and reruns the search. onButtonClick
 * checks that at least one criterion is set and posts them; SyncJson stores the results in Projets
 * and rebuilds the results table, giving each row its index as view id. Touching a row fetches
 * that project's details; SyncJsonProjet installs it on the Database singleton, saves the form
 * state into the last history entry and opens the support search.
 */
package com.obveza.fibees.activities;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Database;
import lib.database.Operateur;
import lib.database.Projet;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

//Controller Activity

public class ProjetActivity extends MyActivity {

	/**
	 * Results of the last search; a result row's view id is its index in this array, which onTouch
	 * and SyncJsonProjet use to find the chosen project.
	 */
	private Projet[] Projets;
	private NewEditText ProjetEditText;
	private NewSpinner OperateurSpinner;
	private NewEditText InseeEditText;
	private NewSpinner EtatSpinner;
	private NewSpinner VilleSpinner;

	public final ProjetActivity thiss = this;

	public ProjetActivity(ControllerActivity controller) {
		super(controller);
	}

	@Override
	public void onCreate() {
		
		Database database = Database.getInstance();
		// An offline project skips the search form entirely and goes to support search under that
		// project's name and operator.
		if(database.projet != null && database.projet.isOffline){
			Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable","default", new String[] {},database.projet.Nom+", "+database.projet.getOperateur().nom+" > Rechercher un support", true));
			return;
		}else{
			// Clears any earlier selection so the search starts without a current project or
			// support.
			database.projet = null;
			database.support = null;
		}
		
		
		Controller.getActionBar().show();
		Controller.setContentView(R.layout.projet_form_search);
		
		// On stocke les références des composants du form
		ProjetEditText = (NewEditText) Controller
				.findViewById(R.id.projet_search_projet);
		OperateurSpinner = (NewSpinner) Controller
				.findViewById(R.id.projet_search_operateurs);
		InseeEditText = (NewEditText) Controller
				.findViewById(R.id.projet_search_insee);
		EtatSpinner = (NewSpinner) Controller
				.findViewById(R.id.projet_search_etats);
		VilleSpinner = (NewSpinner) Controller
				.findViewById(R.id.projet_search_villes);
		
		
		OperateurSpinner.setOperateurAdapter(Controller);
		VilleSpinner.setVilleAdapter(Controller);
		EtatSpinner.setProjetEtatAdapter(Controller);
		
		// Five values are what SyncJsonProjet writes into the history entry: name, operator
		// position, INSEE text, town position, state position. Positions go through
		// Integer.valueOf, so non-numeric text throws here.
		if(Controller.Request.Params.length == 5){
			ProjetEditText.setText(Controller.Request.Params[0]);
			OperateurSpinner.setSelection(Integer.valueOf(Controller.Request.Params[1]));
			InseeEditText.setText(Controller.Request.Params[2]);
			VilleSpinner.setSelection(Integer.valueOf(Controller.Request.Params[3]));
			EtatSpinner.setSelection(Integer.valueOf(Controller.Request.Params[4]));
			// The saved search is rerun at once, so coming back from a project shows the same
			// result list again.
			onButtonClick();
		}
		
		NewImageButton button = (NewImageButton) Controller
				.findViewById(R.id.projet_search_validation);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thiss.onButtonClick();
			}
		});
	}
	
	// Lance la recherche de projets
	public void onButtonClick() {

		int projetLength = ProjetEditText.getText().length();
		int inseeLength = InseeEditText.getText().length();
		int etatPosition = EtatSpinner.getTrueSelectedItemPosition();
		int villePosition = VilleSpinner.getTrueSelectedItemPosition();
		Operateur operateur = OperateurSpinner.getOperateurSelected();

		// L'un des champs du formulaire est il rempli ?
		if (projetLength <= 0 && inseeLength <= 0 && villePosition <= -1
				&& operateur == null && etatPosition <= -1) {

			Controller.createErrorDialog("Erreur",
					"Au moins un des critères doit être renseigné.");

		} else {

			JSONObject jso = new JSONObject();
			try {
				Database database = Database.getInstance();
				// The name is always sent, even when it is empty.
				jso.put("projet-nom", ProjetEditText.getText().toString());
				if (operateur != null)
					jso.put("projet-operateur", String.valueOf(operateur.id));
				// A chosen town wins over the INSEE field and both use the key "projet-ville":
				// town position 2 sends the id of database.villes[2], while no town with INSEE
				// "12345" sends "12345".
				if (villePosition > -1)
					jso.put("projet-ville",
							String.valueOf(database.villes[villePosition].id));
				else
					jso.put("projet-ville", InseeEditText.getText().toString());
				// The state key is left out entirely when no state is chosen.
				if (etatPosition > -1)
					jso.put("projet-etat",
							String.valueOf(database.projetEtats[etatPosition].id));

				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database,HttpUrl.searchProjet(),jso,new HttpClientOnFinishProcess() {
					@Override
					public void OnFinishProcess(JSONObject JSONObject) {
						SyncJson(JSONObject);
					}
				}));

			} catch (Exception e) {
				ControllerActivity.createLogFileStatically("ProjetActivity", e);
				e.printStackTrace();
			}

		}
	}

	public void SyncJson(JSONObject jso) {
		try {

			// Unlike the login page, code 1 here means the session has expired and opens the
			// expiry dialog.
			if (jso.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				return;
			} else if (jso.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			} else {
				// If "projet" is missing, the exception is thrown before Projets is replaced, so
				// the old results and table stay as they were.
				JSONArray projets = jso.getJSONArray("projet");
				this.Projets = new Projet[projets.length()];
				for (int i = 0; i < projets.length(); i++) {
					this.Projets[i] = new Projet(projets.getJSONObject(i));
				}
			}

		} catch (Exception e) {
			ControllerActivity.createLogFileStatically("ProjetActivity", e);
			e.printStackTrace();
			return;
		}

		Controller.clearFocus();

		int padding = Function.convertDp2Px(20);
		LinearLayout.LayoutParams contentlParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TableLayout table = (TableLayout) Controller
				.findViewById(R.id.projet_search_resultat);
		// Removes the header and rows of the previous search before rebuilding.
		table.removeAllViewsInLayout();

		NewTextView Nom = new NewTextView(Controller);
		Nom.setGravity(Gravity.CENTER_VERTICAL);
		Nom.setText("Nom");
		Nom.setPadding(padding, padding, padding, padding);

		NewTextView Operateur = new NewTextView(Controller);
		Operateur.setGravity(Gravity.CENTER_VERTICAL);
		Operateur.setText("Opérateur");
		Operateur.setPadding(padding, padding, padding, padding);

		NewTextView Etat = new NewTextView(Controller);
		Etat.setGravity(Gravity.CENTER_VERTICAL);
		Etat.setText("Etat");
		Etat.setPadding(padding, padding, padding, padding);

		TableRow entete = new TableRow(Controller);
		entete.addView(Nom);
		entete.addView(Operateur);
		entete.addView(Etat);

		entete.setBackgroundColor(Controller.getResources().getColor(
				R.color.bgColor_0));
		table.addView(entete, contentlParams);

		// The two colours swap on each row: row 0 gets bgColor_1, row 1 bgColor_2, row 2
		// bgColor_1, so even indices always get bgColor_1, matching the restore in onTouch.
		int odd = Controller.getResources().getColor(R.color.bgColor_1);
		int even = Controller.getResources().getColor(R.color.bgColor_2);
		int color;

		for (int i = 0; i < this.Projets.length; i++) {
			color = odd;
			odd = even;
			even = color;

			NewTextView projetNom = new NewTextView(Controller);
			projetNom.setGravity(Gravity.CENTER_VERTICAL);
			projetNom.setText(this.Projets[i].Nom);
			projetNom.setPadding(padding, padding, padding, padding);

			NewTextView operateurNom = new NewTextView(Controller);
			operateurNom.setGravity(Gravity.CENTER_VERTICAL);
			operateurNom.setText(this.Projets[i].getOperateur().nom);
			operateurNom.setPadding(padding, padding, padding, padding);

			NewTextView projetEtat = new NewTextView(Controller);
			projetEtat.setGravity(Gravity.CENTER_VERTICAL);
			projetEtat.setText(this.Projets[i].getEtat().nom);
			projetEtat.setPadding(padding, padding, padding, padding);

			final View v = new TableRow(Controller);

			((TableRow) v).addView(projetNom);
			((TableRow) v).addView(operateurNom);
			((TableRow) v).addView(projetEtat);
			v.setBackgroundColor(color);
			v.setFocusable(true);
			v.setClickable(true);
			// The index doubles as the view id so the touch handler can find the matching entry in
			// Projets.
			v.setId(i);
			v.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return thiss.onTouch(v, event);
				}
			});
			table.addView(v, contentlParams);
		}
	}

	/**
	 * Returns true for every event so the row receives the whole gesture; move events are ignored,
	 * and after ACTION_UP the pressed colour stays while the request runs.
	 */
	public boolean onTouch(final View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Controller.getResources().getColor(
					R.color.bgColor_3));
			break;
		case MotionEvent.ACTION_UP:

			JSONObject jso = new JSONObject();

			try {

				Database database = Database.getInstance();
				// The project is looked up by the row's id, so Projets must still hold the list
				// that built this table.
				jso.put("projet", this.Projets[v.getId()].id);
				new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database,HttpUrl.getProjet(),jso,new HttpClientOnFinishProcess() {
					@Override
					public void OnFinishProcess(JSONObject JSONObject) {
						SyncJsonProjet(JSONObject, v);
					}
				}));

			} catch (Exception e) {
				ControllerActivity.createLogFileStatically("ProjetActivity", e);
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Restores the colour by the same parity rule used when the rows were built.
			if (v.getId() % 2 == 0)
				v.setBackgroundColor(Controller.getResources().getColor(
						R.color.bgColor_1));
			else
				v.setBackgroundColor(Controller.getResources().getColor(
						R.color.bgColor_2));
			break;
		}

		return true;
	}

	public void SyncJsonProjet(JSONObject jso, View v) {
		try {

			if (jso.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				return;
			} else if (jso.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			} else {
				Database database = Database.getInstance();
				// The row id indexes Projets, which is emptied only after the project is installed
				// below.
				database.projet = this.Projets[v.getId()];
				database.projet.setEquipementTypes();
				database.projet.setVilles(jso.getJSONArray("villes"));
				database.projet.setProjetCables(jso
						.getJSONArray("projets_cables"));
				database.projet.setSupports(jso.getJSONArray("supports"));
				database.projet.setCrits(jso.getJSONArray("crits"));
				database.projet.isSelected = true;
				this.Projets = new Projet[]{};
				
				// Overwrites the last history entry's params with the form state in the order
				// onCreate reads back; positions here use getSelectedItemPosition, not
				// getTrueSelectedItemPosition.
				Controller.History[Controller.History.length-1].Params = new String[5];
				Controller.History[Controller.History.length-1].Params[0] = ProjetEditText.getText().toString();
				Controller.History[Controller.History.length-1].Params[1] = String.valueOf(OperateurSpinner.getSelectedItemPosition());
				Controller.History[Controller.History.length-1].Params[2] = InseeEditText.getText().toString();
				Controller.History[Controller.History.length-1].Params[3] = String.valueOf(VilleSpinner.getSelectedItemPosition());
				Controller.History[Controller.History.length-1].Params[4] = String.valueOf(EtatSpinner.getSelectedItemPosition());

				// The page title joins the project name and operator name before the search label.
				Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable","default", new String[] {},database.projet.Nom+", "+database.projet.getOperateur().nom+" > Rechercher un support", true));
			}

		} catch (Exception e) {
			ControllerActivity.createLogFileStatically("ProjetActivity", e);
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Controller.getMenuInflater().inflate(R.menu.menu_projet, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.actionbar_chambre) {
			// Clears the current project first, so the support search opens without any project
			// and with a plain title.
			Database.getInstance().projet = null;
			Controller.loadPage(new Parameter("supports.search.table.SupportSearchTable","default", new String[] {},"Rechercher un support", true));
		} else if (itemId == R.id.actionbar_parameters) {
			Controller.editParameters();
		} else if (itemId == R.id.actionbar_deconnexion) {
			Controller.exit();
		} else if (itemId == R.id.actionbar_propos) {
			Controller.Propos();
		}

		// Every item is reported as handled, including ids that match none of the branches above.
		return true;
	}
}
