/*
 * Builds a full-screen dialog in which the user picks a source pole (support) near the current one
 * and one of its aerials, sees that aerial's nappes and their cables, and copies them into the
 * destination aerial edited by AerienForm. The constructor creates two spinners and looks up
 * default ids, locally when offline or over HTTP, and then calls getSupport. Selecting a support
 * runs getAerien, and selecting an aerial runs refreshTableau, which ends in displayTableau. Its
 * Récupérer button calls Recuperation, which either links the two aerials or duplicates the
 * cables. The supports and aeriens arrays keep a placeholder at index 0, and the selected
 * positions index into them. show must run before dismiss, because the Dialog field is only
 * assigned in show.
 */
package lib.recuperation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.database.Aerien;
import lib.database.CableNappe;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.Ville;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class RecuperationFormAerien {

	/**
	 * Row holding the two labels and spinners; show places it inside a horizontal scroll view.
	 */
	public LinearLayout Form;
	/**
	 * Vertical container redrawn by displayTableau and emptied whenever the support or aerial
	 * selection changes.
	 */
	public LinearLayout Tableau;
	/**
	 * Stays null until show is called.
	 */
	public Dialog Dialog;
	public Ville[] villes;
	/**
	 * Index 0 is the "Les plus proches" placeholder with id -1, followed by at most 10 supports
	 * ordered by distance; getSupport trims it so it has no null entries.
	 */
	public SupportDistance[] supports;
	/**
	 * Support id to preselect, taken from the last edited aerial offline or from the server reply
	 * online; stays 0 when neither provides one.
	 */
	public int defaultSupport = 0;
	public Aerien[] aeriens;
	/**
	 * Aerial id that displayAerienSpinner preselects when it appears in the loaded list.
	 */
	public int defaultAerien = 0;
	public NewSpinner SpinnerSupport;
	public NewSpinner SpinnerAerien;
	/**
	 * Index into supports; 0 means the placeholder, for which no aerials are loaded.
	 */
	public int SupportSelectedPosition = 0;
	/**
	 * Index into aeriens; 0 means the placeholder. SyncJsonNappe reads it when the reply arrives,
	 * so it stores nappes on whatever aerial is selected at that moment.
	 */
	public int AerienSelectedPosition = 0;

	/**
	 * Destination form; its Position indexes database.support.getAeriens() in refreshTableau,
	 * linkTwoAeriens and duplicateAerien.
	 */
	public AerienForm AerienForm;
	public ControllerActivity Controller;

	/**
	 * Formulaire de récupération des nappes d'un aérien existant.
	 *
	 * @param afd formulaire de l'aérien de destination
	 */
	public RecuperationFormAerien (AerienForm afd) {
		// The singleton provides the project lists and database.support, the destination support
		// that every distance and comparison is measured against.
		final Database database = Database.getInstance();
		int size = Function.convertDp2Px(30);

		this.AerienForm = afd;
		this.Controller = afd.Controller;
		Controller.clearFocus();

		Form = (new LinearLayout(Controller));
		Form.setPadding(size, size, size, 0);

		Tableau = new LinearLayout(Controller);
		Tableau.setOrientation(LinearLayout.VERTICAL);
		Tableau.setPadding(size, size, size, size);

		LinearLayout.LayoutParams full = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);


		// With no town the constructor returns before the spinners are created or any default
		// lookup starts, so getSupport never runs and Form stays empty.
		villes = database.projet.getVilles();
		if (villes.length == 0) {
			Controller.createErrorDialog("Erreur", "Aucune ville trouvée.");
			return;
		} else {

			Form.removeAllViewsInLayout();
			Form.setGravity(Gravity.CENTER_VERTICAL);

			// DEFINE SUPPORT =======================================
			Form.addView(StyleTextView("Poteau :"), full);

			// Both spinners start with empty adapters so they exist before getSupport, and any
			// asynchronous reply, fills them.
			SpinnerSupport = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			SpinnerSupport.setAdapter(new ArrayAdapter<lib.database.SupportLight>(Controller, R.layout.form_spinner_option,
					R.id.form_spinner_option_text, new SupportLight[0]));
			Form.addView(SpinnerSupport);


			// DEFINE AERIEN =======================================
			Form.addView(StyleTextView("Aérien :"), full);

			SpinnerAerien = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option,
					R.id.form_spinner_option_text, new Aerien[0]));
			Form.addView(SpinnerAerien);


			// Each support selection, including the setSelection call made in getSupport, reloads
			// the aerial list through getAerien.
			SpinnerSupport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long aId) {
					getAerien();
				}

				@Override
				public void onNothingSelected(AdapterView<?> aParent) {
				}
			});

			// Each aerial selection, including the preselection in displayAerienSpinner, rebuilds
			// the nappe table.
			SpinnerAerien.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> aParent, View aView, int aPosition, long aId) {
					refreshTableau();
				}

				@Override
				public void onNothingSelected(AdapterView<?> aParent) {
				}
			});




		}


		// Offline, the defaults come from the last aerial edited in the local database, and
		// getSupport runs synchronously.
		if (database.projet != null && database.projet.isOffline) {
			Aerien aerien = Aerien.getLastEditFromDb();
			if (aerien != null) {
				this.defaultSupport = aerien.getSupport().id;
				this.defaultAerien = aerien.id;
			}
			getSupport();

		} else {

			// Online, the current support id is posted and getSupport runs only once the reply has
			// been handled. If building the request throws, the error is logged and the support
			// list is never filled.
			try {
				JSONObject postArray = new JSONObject();
				postArray.put("support", database.support.id);

				HttpClientAsyncParam aerienLastUpdate = new HttpClientAsyncParam(database, HttpUrl.aerienLastUpdate(), postArray,
						new HttpClientOnFinishProcess() {
							@Override
							public void OnFinishProcess(JSONObject response) {
								try {
									// An auth_error of 1 or 2 opens its dialog and returns before
									// getSupport. A reply with no auth_error key throws, is
									// logged, and still falls through to getSupport without
									// defaults.
									if (response.get("auth_error").toString().equalsIgnoreCase("1")) {
										Controller.expireDialog();
										return;
									} else if (response.get("auth_error").toString().equalsIgnoreCase("2")) {
										Controller.alreadyConnectedDialog();
										return;
									} else if (response.has("support") && response.has("aerien")) {
										defaultSupport = response.getInt("support");
										defaultAerien = response.getInt("aerien");
									}

								} catch (Exception e) {
									ControllerActivity.createLogFileStatically("RecuperationFormAerien", e);
									e.printStackTrace();
								}

								getSupport();
							}
						});

				(new HttpClientAsync(Controller)).execute(aerienLastUpdate);

			} catch (Exception e) {
				ControllerActivity.createLogFileStatically("RecuperationFormAerien", e);
				e.printStackTrace();
			}

		}


	}



	/**
	 * Resets both lists and the table, then keeps the supports that can contain a nappe and are
	 * nearest to database.support, and preselects defaultSupport.
	 */
	public void getSupport () {

		Controller.clearFocus();
		final Database database = Database.getInstance();

		SupportSelectedPosition = 0;
		AerienSelectedPosition = 0;
		// The field is left empty here. It only receives the local array below when at least one
		// candidate is found, so the length check further down detects the case where nothing was
		// found.
		supports = new SupportDistance[0];
		aeriens = new Aerien[0];
		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option,
				R.id.form_spinner_option_text, aeriens));

		Tableau.removeAllViewsInLayout();

		// The local array shadows the field. Slot 0 holds the placeholder and slots 1 to 10 are
		// kept in ascending distance order.
		SupportDistance[] supports = new SupportDistance[10+1];
		supports[0] = new SupportDistance(new SupportLight(-1, "Les plus proches", null, 2, "", null, "", "", null, null, "", null, 0, 0, false), 0);

		// Keeps the 10 nearest supports, sorted by distance, after the placeholder entry
		for (SupportLight support : database.projet.supports) {

			if ( support.canContainNappe() ) {

				SupportDistance temp = new SupportDistance(support, support.getDistance(database.support));

				// A candidate enters only if slot 10 is free or farther away. The scan goes
				// backwards to the last slot that is closer, and target is the slot after it; s ==
				// 0 stops at the placeholder, so target is at least 1. For example, with distances
				// 5, 8 and 12 in slots 1 to 3, a candidate at 7 stops at slot 1, so target is 2.
				// The two copies shift the entries from 8 onward up one slot, giving 5, 7, 8, 12,
				// and whatever was in slot 10 falls off. Because the comparison is strict, a
				// candidate with an equal distance lands before the existing entries.
				if (supports[10] == null || supports[10].getDistance() > temp.getDistance()) {
					int target = supports.length - 1;
					for (int s = supports.length - 1;  s > -1; s--) {
						if ( s == 0 || (supports[s] != null && supports[s].getDistance() < temp.getDistance()) ) {
							target = s + 1;
							break;
						}
					}

					if (target < 10+1) {
						SupportDistance[] old = supports;
						supports = new SupportDistance[10+1];
						System.arraycopy(old, 0, supports, 0, target);
						System.arraycopy(old, target, supports, target + 1, 10 - target);
						supports[target] = temp;
					}
				}

			}
		}


		// nearestSupport stays at the placeholder unless the default support id is found among the
		// candidates.
		int nearestSupport = 0;
		if (supports[1] != null) {
			this.supports = supports;

			// Filled slots are contiguous from slot 1, so walking backwards first meets the
			// trailing nulls and leaves lastIndex at the first null. For example, with 4
			// candidates lastIndex is 5, and the array is trimmed to the placeholder plus 4
			// supports. The walk stops early at the slot holding the default support.
			int lastIndex = 10+1;
			for (int i = this.supports.length-1; i > 0; i--) {
				if (this.supports[i] == null) {
					lastIndex = i;
				} else if (this.supports[i].getSupport().id == this.defaultSupport) {
					nearestSupport = i;
					break;
				}
			}

			if (lastIndex < 10+1) {
				SupportDistance[] old = supports;
				this.supports = new SupportDistance[lastIndex];
				System.arraycopy(old, 0, this.supports, 0, lastIndex);
			}
		}

		// Only true when no candidate was found, since the field then still holds the empty array
		// set above.
		if (this.supports.length == 0) {
			Controller.createErrorDialog("Erreur", "Aucun support trouvé.");
		} else {


			SpinnerSupport.setAdapter(new ArrayAdapter<SupportDistance>(Controller, R.layout.form_spinner_option,
					R.id.form_spinner_option_text, this.supports));
			// The selection fires the support listener, which loads the aerials of the preselected
			// support.
			SpinnerSupport.setSelection(nearestSupport);

		}

	}



	/**
	 * Clears the aerial list and the table, then loads the aerials of the selected support from
	 * one of three sources.
	 */
	public void getAerien () {
		Controller.clearFocus();

		SupportSelectedPosition = SpinnerSupport.getSelectedItemPosition();
		AerienSelectedPosition = 0;
		this.aeriens = new Aerien[0];
		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option,
				R.id.form_spinner_option_text, this.aeriens));
		Tableau.removeAllViewsInLayout();

		if (SupportSelectedPosition != 0) {
			final Database database = Database.getInstance();
			SupportLight support = this.supports[SupportSelectedPosition].getSupport();

			// When the source support is the destination itself, the aerials are copied from the
			// in-memory support. This path does not go through displayAerienSpinner, so there is
			// no preselection and no empty-list error.
			if ( support.id == database.support.id ) {
				syncObjectAerien(database.support);

			} else if (database.projet != null && database.projet.isOffline) {
				// The offline list is read from the local database by support id, and a
				// placeholder aerial with id -1 is put at index 0.
				Aerien[] oldAeriens = Aerien.getFromDb("supports='"+ support.id +"'", false);
				this.aeriens = new Aerien[oldAeriens.length + 1];
				this.aeriens[0] = new Aerien(-1, 0, "", 0, 0, null);

				for (int i = 0; i < oldAeriens.length; i++) {
					this.aeriens[i+1] = oldAeriens[i];
				}

				displayAerienSpinner();

			} else {

				// Online, the list arrives asynchronously and SyncJsonAerien fills the spinner
				// when the reply comes back.
				try {
					JSONObject postArray = new JSONObject();
					postArray.put("support", support.id);

					HttpClientAsyncParam findAerien = new HttpClientAsyncParam(database, HttpUrl.searchAerien(), postArray,
							new HttpClientOnFinishProcess() {
								@Override
								public void OnFinishProcess(JSONObject response) {
									SyncJsonAerien(response);
								}
							});

					(new HttpClientAsync(Controller)).execute(findAerien);


				} catch (Exception e) {
					ControllerActivity.createLogFileStatically("RecuperationFormAerien", e);
					e.printStackTrace();
				}
			}
		}

	}


	/**
	 * Turns the server reply into aeriens, with the placeholder first and one Aerien per JSON
	 * object. On an auth error or a parse exception, the empty adapter set by getAerien remains.
	 */
	public void SyncJsonAerien (JSONObject response) {

		try {
			if (response.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();

			} else if (response.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();

			} else {
				JSONArray newAerienArray = response.getJSONArray("aeriens");
				this.aeriens = new Aerien[newAerienArray.length() + 1];
				this.aeriens[0] = new Aerien(-1, 0, "", 0, 0, null);

				for (int i = 0; i < newAerienArray.length(); i++) {
					this.aeriens[i+1] = new Aerien(newAerienArray.getJSONObject(i));
				}

				displayAerienSpinner();
			}

		} catch (Exception e) {
			ControllerActivity.createLogFileStatically("RecuperationFormAerien", e);
			e.printStackTrace();
		}

	}

	/**
	 * A length of 1 or less means only the placeholder is present, so an error is shown and the
	 * spinner stays empty. If defaultAerien is not in the list, no selection is forced.
	 */
	public void displayAerienSpinner () {

		if (this.aeriens.length <= 1) {
			Controller.createErrorDialog("Erreur", "Aucun aérien trouvé.");
		} else {

			SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option,
					R.id.form_spinner_option_text, this.aeriens));

			int lastSelected = -1;
			for (int i = 0; i < this.aeriens.length; i++) {
				if (this.aeriens[i].id == this.defaultAerien) {
					lastSelected = i;
					break;
				}
			}

			if (lastSelected != -1) {
				SpinnerAerien.setSelection(lastSelected);
			}

		}

	}


	/**
	 * Fills aeriens with copies of the given support's aerials. Each copy keeps the id, Numero,
	 * angles and modifier, with an empty label, and is pointed at the support. Each nappe gets a
	 * new NappeDetail holding the same values and new CableNappe entries. The linked-nappe array
	 * holds the copy at index 0 and, when the original had linked nappes, the original's first
	 * linked nappe at index 1; it is sized to the original's linked count plus one.
	 */
	public void syncObjectAerien (Support support) {
		final Database database = Database.getInstance();

		Aerien[] old = support.getAeriens();
		this.aeriens = new Aerien[old.length + 1];
		this.aeriens[0] = new Aerien(-1, 0, "", 0, 0, null);
		for (int i = 0; i < old.length; i++) {
			Aerien newAerien = new Aerien(old[i].id, old[i].Numero, "", old[i].Angle, old[i].AngleSaved, old[i].Modificateur);
			newAerien.support = support;

			Nappe[] nappes = old[i].getNappes();
			newAerien.nappes = new Nappe[nappes.length];
			for (int j = 0; j < nappes.length; j++) {
				NappeDetail nappeDetail = new NappeDetail(nappes[j].getNappeDetail().id,
						nappes[j].getNappeDetail().getNappeNom(), nappes[j].getNappeDetail().Liaison, nappes[j].getNappeDetail().Sature,
						nappes[j].getNappeDetail().Longueur, nappes[j].getNappeDetail().LongueurSaved,
						nappes[j].getNappeDetail().TraverseeRoute,
						nappes[j].getNappeDetail().ReleveFleches, nappes[j].getNappeDetail().PhotoFleches);

				Nappe nappe = new Nappe(nappes[j].id, nappeDetail, nappes[j].armement);
				nappe.aerien = newAerien;
				nappe.getNappeDetail().nappes = new Nappe[nappes[j].getNappeDetail().getNappesLiees().length+1];
				nappe.getNappeDetail().nappes[0] = nappe;
				if (nappes[j].getNappeDetail().getNappesLiees().length > 0) {
					nappe.getNappeDetail().nappes[1] = nappes[j].getNappeDetail().getNappesLiees()[0];
				}

				CableNappe[] cables = nappes[j].getNappeDetail().getCables();
				nappe.getNappeDetail().cables = new CableNappe[cables.length];
				for (int k = 0; k < cables.length; k++) {
					nappe.getNappeDetail().cables[k] = new CableNappe(cables[k].id, cables[k].getTypeCable(), cables[k].getOperateur(), cables[k].hauteurMesuree, cables[k].temperatureMesuree);
				}

				newAerien.nappes[j] = nappe;
			}
			this.aeriens[i+1] = newAerien;
		}


		SpinnerAerien.setAdapter(new ArrayAdapter<Aerien>(Controller, R.layout.form_spinner_option,
				R.id.form_spinner_option_text, this.aeriens));
	}





	/**
	 * Selecting the placeholder leaves the table empty. Nappes loaded once are stored on the
	 * aerial, so selecting it again skips the lookup.
	 */
	public void refreshTableau() {

		Tableau.removeAllViewsInLayout();

		AerienSelectedPosition = SpinnerAerien.getSelectedItemPosition();

		if (AerienSelectedPosition != 0) {

			final Database database = Database.getInstance();

			// Source and destination count as identical when they are on the same support and have
			// the same Numero as the destination aerial at AerienForm.Position.
			if (supports[SupportSelectedPosition].getSupport().id == database.support.id
					&& this.aeriens[AerienSelectedPosition].Numero == database.support.getAeriens()[AerienForm.Position].Numero) {

				Controller.createErrorDialog("Erreur", "L'aérien source et l'aérien de destination ne peuvent pas être identiques.");

			} else if (this.aeriens[AerienSelectedPosition].getNappes().length == 0) {

				// Offline, the nappes are read synchronously from the local database and the table
				// is drawn at once.
				if ( database.projet != null && database.projet.isOffline ) {
					this.aeriens[AerienSelectedPosition].nappes = Nappe.getByAerienFromDb(this.aeriens[AerienSelectedPosition], false);
					displayTableau();

				} else {

					// Online, the project and aerial ids are posted and SyncJsonNappe draws the
					// table when the reply arrives.
					try {
						JSONObject postArray = new JSONObject();
						postArray.put("projet", database.projet.id);
						postArray.put("aerien", this.aeriens[AerienSelectedPosition].id);

						HttpClientAsyncParam getNappe = new HttpClientAsyncParam(database, HttpUrl.getNappe(), postArray, new HttpClientOnFinishProcess() {
							@Override
							public void OnFinishProcess(JSONObject response) {
								SyncJsonNappe(response);
							}
						});

						(new HttpClientAsync(Controller)).execute(getNappe);


					} catch (Exception e) {
						ControllerActivity.createLogFileStatically("RecuperationFormAerien", e);
						e.printStackTrace();
					}
				}


			} else {
				displayTableau();
			}
		}

	}


	/**
	 * The two auth error codes open their dialogs and return before anything is drawn.
	 */
	public void SyncJsonNappe (JSONObject response) {

		try {
			if (response.get("auth_error").toString().equalsIgnoreCase("1")) {
				Controller.expireDialog();
				return;
			} else if (response.get("auth_error").toString().equalsIgnoreCase("2")) {
				Controller.alreadyConnectedDialog();
				return;
			}

			JSONArray newNappesArray = response.getJSONArray("nappes");
			// Nappes go to the aerien selected when the reply arrives; the table is not drawn if
			// parsing failed or after an auth error.
			Nappe[] nappes = new Nappe[newNappesArray.length()];
			for (int j = 0; j < newNappesArray.length(); j++) {
				nappes[j] = new Nappe(newNappesArray.getJSONObject(j));
			}
			this.aeriens[AerienSelectedPosition].nappes = nappes;

		} catch (Exception e) {
			ControllerActivity.createLogFileStatically("RecuperationFormAerien", e);
			e.printStackTrace();
			return;
		}

		displayTableau();
	}


	/**
	 * Builds one block per nappe, each with a name header and a cable table, then an optional
	 * warning panel and the Retour and Récupérer buttons. It reads nappe indices up to 5 of the
	 * selected aerial, and the first linked nappe of its first nappe.
	 */
	public void displayTableau () {
		Controller.clearFocus();

		final Database database = Database.getInstance();
		int p_5 = Function.convertDp2Px(5);
		int p_10 = Function.convertDp2Px(10);
		int p_20 = Function.convertDp2Px(20);
		int bgColorNumeroCable = Controller.getResources().getColor(R.color.bgColor_0);
		int bgColorCable = Controller.getResources().getColor(R.color.bgColor_1);
		int bgColorCableAlter = Controller.getResources().getColor(R.color.bgColor_2);
		// The source support is the support of the aerial of the first linked nappe of the first
		// nappe. If either support has type id 2 or 5, max is 3 and only nappes 3 to 5 are drawn;
		// otherwise all six, 0 to 5, are drawn.
		int max = (database.support.getSupportType().id == 2 || database.support.getSupportType().id == 5
				|| this.aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id == 2
				|| this.aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id == 5
				? 3 : 0);

		LinearLayout.LayoutParams full = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams fullBottom = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fullBottom.setMargins(0, 0, 0, p_20);

		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);


		for (int j = max; j < 6; j++) {

			Nappe nappe = this.aeriens[AerienSelectedPosition].getNappes()[j];

			LinearLayout temp0 = new LinearLayout(Controller);
			temp0.setOrientation(LinearLayout.VERTICAL);

			// Nappes whose name id is 3 are dimmed to half opacity when the destination pole has
			// PoteauRehausse equal to 0.
			if (database.support.PoteauRehausse == 0 && nappe.getNappeDetail().getNappeNom().id == 3) {
				temp0.setAlpha(0.5f);
			}

			LinearLayout line0 = new LinearLayout(Controller);
			line0.setOrientation(LinearLayout.HORIZONTAL);
			line0.setWeightSum(1.0f);
			line0.setGravity(Gravity.CENTER_VERTICAL);
			line0.setPadding(p_10, p_10, p_10, p_10);

			// A nappe that has reservations gets a highlighted header background.
			if (nappe.getNappeDetail().getReservations().length > 0) {
				line0.setBackgroundColor(0xFF50B0D0);
			}


			NewTextView nappeName = new NewTextView(Controller);
			// The label depends on the support type of the aerial of the nappe's first linked
			// nappe. Type 2 uses nom, types 3 and 4 share one of the other name fields, and type 5
			// uses the third. Any other type leaves the label blank.
			switch (nappe.getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id) {
				case 2:
					nappeName.setText(nappe.getNappeDetail().getNappeNom().nom);
					break;
				case 3:
				case 4:
					nappeName.setText(nappe.getNappeDetail().getNappeNom().nomEnedis);
					break;
				case 5:
					nappeName.setText(nappe.getNappeDetail().getNappeNom().nomBal);
					break;
			}

			nappeName.setGravity(Gravity.CENTER_VERTICAL);
			nappeName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
			nappeName.setPadding(p_20, 0, 0, 0);
			nappeName.setTypeface(null, Typeface.BOLD);
			line0.addView(nappeName, full);

			temp0.addView(line0, full);

			TableLayout cablesTab = new TableLayout(Controller);

			TableRow topCable = new TableRow(Controller);

			NewTextView cableName = new NewTextView(Controller);
			cableName.setText("Câble");
			cableName.setPadding(p_5, p_5, p_5, p_5);
			topCable.addView(cableName);

			NewTextView cableTypeName = new NewTextView(Controller);
			cableTypeName.setText("Type");
			cableTypeName.setPadding(p_5, p_5, p_5, p_5);
			topCable.addView(cableTypeName);

			NewTextView cableDiameter = new NewTextView(Controller);
			cableDiameter.setText("Diamètre");
			cableDiameter.setPadding(p_5, p_5, p_5, p_5);
			topCable.addView(cableDiameter);

			NewTextView cableOperateur = new NewTextView(Controller);
			cableOperateur.setText("Opérateur");
			cableOperateur.setPadding(p_5, p_5, p_5, p_5);
			topCable.addView(cableOperateur);

			topCable.setBackgroundColor(bgColorNumeroCable);
			cablesTab.addView(topCable);

			// One row is drawn per cable. Even indices use bgColor_1 and odd indices use
			// bgColor_2, so the rows alternate.
			for (int t_t = 0; t_t < nappe.getNappeDetail().getCables().length; t_t++) {
				CableNappe coaxTemp = nappe.getNappeDetail().getCables()[t_t];

				TableRow coax = new TableRow(Controller);

				NewTextView coaxName = new NewTextView(Controller);
				coaxName.setText(coaxTemp.getTypeCable().Nom);
				coaxName.setPadding(p_5, p_5, p_5, p_5);
				coax.addView(coaxName);

				NewTextView coaxTypeName = new NewTextView(Controller);
				coaxTypeName.setText(coaxTemp.getTypeCable().getTypeCable().nom);
				coaxTypeName.setPadding(p_5, p_5, p_5, p_5);
				coax.addView(coaxTypeName);

				NewTextView coaxDiameterName = new NewTextView(Controller);
				coaxDiameterName.setText(String.valueOf( coaxTemp.getTypeCable().Diametre ));
				coaxDiameterName.setPadding(p_5, p_5, p_5, p_5);
				coax.addView(coaxDiameterName);

				NewTextView coaxOperateurName = new NewTextView(Controller);
				coaxOperateurName.setText(coaxTemp.getOperateur().nom);
				coaxOperateurName.setPadding(p_5, p_5, p_5, p_5);
				coax.addView(coaxOperateurName);

				if ( (t_t%2) == 0 ) {
					coax.setBackgroundColor(bgColorCable);
				} else {
					coax.setBackgroundColor(bgColorCableAlter);
				}
				cablesTab.addView(coax);
			}
			cablesTab.setStretchAllColumns(true);

			temp0.addView(cablesTab, fullBottom);

			Tableau.addView(temp0, full);

		}

		String warningMessage = null;
		int warningColor = 0;
		int warningBackground = 0;
		String warningTitle = null;
		// Importing from the same support gets an informational panel, because Recuperation will
		// duplicate in that case. Otherwise, if the first nappe already has a second linked nappe,
		// an error-styled panel names the aerial and support it is linked to.
		if (database.support.id == this.aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().id) {
			warningMessage = "Cet import ne créera pas de liaison mais simplement la duplication des câbles.";
			warningColor = 0xFF11517E;
			warningBackground = R.drawable.cadre_infos;
			warningTitle = "Vous importez depuis le même support";

		} else if (this.aeriens[AerienSelectedPosition].getNappes().length > 0 && this.aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees().length > 1) {
			Aerien aerien = this.aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[1].getAerien();
			warningMessage = "Cet aérien est déjà lié à : "+ aerien.toString(aerien.getSupport()) +" - "+ aerien.getSupport().toString();
			warningColor = 0xFF8E0D0D;
			warningBackground = R.drawable.cadre_error;
			warningTitle = "Liaison existante :";
		}

		// No panel is added when neither case applies.
		if (warningTitle != null && warningMessage != null) {
			LinearLayout existingLink = new NewLinearLayout(Controller);
			existingLink.setOrientation(LinearLayout.VERTICAL);
			existingLink.setPadding(p_20, p_20, p_20, p_20);
			existingLink.setBackgroundResource(warningBackground);

			NewTextView titleLink = new NewTextView(Controller);
			titleLink.setText(warningTitle);
			titleLink.setTextColor(warningColor);
			titleLink.setTypeface(null, Typeface.BOLD);
			existingLink.addView(titleLink, full);

			NewTextView textLink = new NewTextView(Controller);
			textLink.setText(warningMessage);
			existingLink.addView(textLink, full);

			Tableau.addView(existingLink, full);
		}

		// The command row splits into two half-weight cells, Retour on the left and Récupérer on
		// the right.
		LinearLayout lineCommande = new LinearLayout(Controller);
		lineCommande.setOrientation(LinearLayout.HORIZONTAL);
		lineCommande.setPadding(0, p_20, 0, 0);
		lineCommande.setWeightSum(1.0f);

		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

		LinearLayout commandeTemp1 = new LinearLayout(Controller);
		commandeTemp1.setOrientation(LinearLayout.HORIZONTAL);
		commandeTemp1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		commandeTemp1.setPadding(0, 0, 0, 0);

		NewButton btnBack = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		btnBack.setText("Retour");
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		commandeTemp1.addView(btnBack);
		lineCommande.addView(commandeTemp1, half);


		LinearLayout commandeTemp2 = new LinearLayout(Controller);
		commandeTemp2.setOrientation(LinearLayout.HORIZONTAL);
		commandeTemp2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		commandeTemp2.setPadding(0, 0, 0, 0);

		NewButton recupButton = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		recupButton.setText("Récupérer");
		recupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Recuperation();
			}
		});
		commandeTemp2.addView(recupButton);

		lineCommande.addView(commandeTemp2, half);


		Tableau.addView(lineCommande, full);
	}





	/**
	 * A destination support with a latitude or a longitude of exactly 0 counts as not located, and
	 * blocks the import. Otherwise it chooses duplication or linking with the same same-support
	 * test as displayTableau, then refreshes the destination form and closes the dialog.
	 */
	public void Recuperation() {
		Database database = Database.getInstance();
		if (database.support.lat == 0 || database.support.lng == 0) {
			Controller.createErrorDialog("Erreur", "Vous devez obligatoirement avoir localisé la chambre avant de faire une récupération automatique.");

		} else {
			if (database.support.id == this.aeriens[AerienSelectedPosition].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().id) {
				duplicateAerien();
			} else {
				linkTwoAeriens();
			}
			this.AerienForm.RefreshTableau();
			this.AerienForm.RefreshLiaison();
			dismiss();
		}
	}




	/**
	 * Every new nappe length is the distance from the destination support to the source aerial's
	 * support. Each source nappe's detail object is modified in place: its linked list is cut down
	 * to its first entry and both lengths are set to that distance. That detail object is then
	 * passed to a new Nappe with a random id, rather than a new detail being built.
	 */
	public void linkTwoAeriens () {

		Database database = Database.getInstance();
		Aerien fromAerien = this.aeriens[AerienSelectedPosition];
		double distance = database.support.getDistance(fromAerien.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());

		Nappe[] newNappes = new Nappe[fromAerien.getNappes().length];
		for (int i = 0; i < fromAerien.getNappes().length; i++) {
			Nappe nappe= fromAerien.getNappes()[i];


			Nappe[] old = nappe.getNappeDetail().getNappesLiees();
			nappe.getNappeDetail().nappes = new Nappe[]{old[0]};
			nappe.getNappeDetail().Longueur = distance;
			nappe.getNappeDetail().LongueurSaved = distance;
			newNappes[i] = new Nappe(SQLiteHelper.getRandomId(), nappe.getNappeDetail(), nappe.armement);
		}

		// The destination aerial's nappes are replaced outright, and its angle is then recomputed
		// on both the data object and the form.
		database.support.getAeriens()[AerienForm.Position].nappes = newNappes;
		database.support.getAeriens()[AerienForm.Position].changeAngle(database.support);
		AerienForm.changeAngle();
	}

	/**
	 * Builds an independent copy for the destination aerial. Each nappe gets a new random id,
	 * which is also used for its NappeDetail. Name, liaison, saturation, lengths and road-crossing
	 * values are kept, while the sag survey is reset to 0 and an empty photo. Each cable is
	 * re-created with a random id and a measured height and temperature of 0. No linked nappes are
	 * set and the angle is not recomputed.
	 */
	public void duplicateAerien () {

		Database database = Database.getInstance();
		Aerien fromAerien = this.aeriens[AerienSelectedPosition];

		Nappe[] newNappes = new Nappe[fromAerien.getNappes().length];
		for (int i = 0; i < fromAerien.getNappes().length; i++) {
			Nappe nappe = fromAerien.getNappes()[i];

			int randomNappeId = SQLiteHelper.getRandomId();
			NappeDetail nappeDetail = new NappeDetail(randomNappeId,
					nappe.getNappeDetail().getNappeNom(), nappe.getNappeDetail().Liaison, nappe.getNappeDetail().Sature,
					nappe.getNappeDetail().Longueur, nappe.getNappeDetail().LongueurSaved,
					nappe.getNappeDetail().TraverseeRoute,
					0, "");

			nappeDetail.cables = new CableNappe[nappe.getNappeDetail().getCables().length];
			for (int j = 0; j < nappe.getNappeDetail().getCables().length; j++) {
				CableNappe tempCable = nappe.getNappeDetail().getCables()[j];
				CableNappe cableNappe = new CableNappe(SQLiteHelper.getRandomId(), tempCable.getTypeCable(), tempCable.getOperateur(), 0, 0);
				nappeDetail.cables[j] = cableNappe;
			}
			newNappes[i] = new Nappe(randomNappeId, nappeDetail, nappe.armement);
		}

		database.support.getAeriens()[AerienForm.Position].nappes = newNappes;
	}





	private NewTextView StyleTextView(String aText) {

		NewTextView textView = new NewTextView(Controller);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(aText);

		return textView;
	}

	/**
	 * Inflates the margin edit text layout and sets it to capitalise words.
	 */
	private NewEditText StyleEditText() {
		@SuppressLint("InflateParams")
		NewEditText editText = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);

		editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		return editText;
	}

	/**
	 * Inflates an image button showing the system search icon, wired to the given listener.
	 */
	private NewImageButton StyleButton(View.OnClickListener onClickListener) {

		@SuppressLint("InflateParams")
		NewImageButton imageButton = (NewImageButton) Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);

		imageButton.setImageResource(android.R.drawable.ic_menu_search);
		imageButton.setOnClickListener(onClickListener);
		return imageButton;
	}


	/**
	 * Stacks the title, the horizontally scrollable Form and Tableau inside a vertical ScrollView.
	 * The dialog is shown without a title bar, its window is stretched to match the parent in both
	 * directions, and the soft keyboard is kept hidden. It returns this so the call can be chained
	 * after the constructor.
	 */
	public RecuperationFormAerien show(String title) {

		LinearLayout.LayoutParams full_width = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int size = Function.convertDp2Px(20);

		ScrollView scrollView = new ScrollView(Controller);
		scrollView.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));

		NewTextView titleView = new NewTextView(Controller);
		titleView.setText(title);
		titleView.setTextColor(Controller.getResources().getColor(R.color.white));
		titleView.setBackgroundResource(R.drawable.title_background);
		titleView.setPadding(size, size, size, size);

		LinearLayout main = new LinearLayout(Controller);
		main.setFocusable(true);
		main.setFocusableInTouchMode(true);
		main.setOrientation(LinearLayout.VERTICAL);
		main.addView(titleView, full_width);

		HorizontalScrollView scrollableForm = new HorizontalScrollView(Controller);
		scrollableForm.addView(this.Form, new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		main.addView(scrollableForm, full_width);
		main.addView(this.Tableau, full_width);

		scrollView.addView(main, full_width);

		Dialog = new Dialog(Controller);
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialog.setContentView(scrollView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(Dialog.getWindow().getAttributes());
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

		Dialog.getWindow().setAttributes(wmlp);
		Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Dialog.show();

		return this;
	}

	/**
	 * Closes the dialog opened by show, which must already have been called.
	 */
	public RecuperationFormAerien dismiss() {
		Dialog.dismiss();
		return this;
	}

}
