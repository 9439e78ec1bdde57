/*
 * Builds and shows a dialog for choosing one pole model from the database's model list, either by
 * walking five chained spinners or by typing the start of a GESPOT code. The constructor filters
 * the database models and merges them into a tree of ModeleHauteur, ModeleNature, ModeleType,
 * ModeleDescriptif and ModeleModele, keyed by name without regard to case, and then lays out the
 * form. Each spinner selection rebuilds the next level's adapter and clears the deeper ones, and
 * the Valider button appears only once a model is selected. Validating, or tapping a search
 * result, goes through onFinish, which writes the chosen model into the current support as either
 * the present or the replacement model, updates the destination text field and closes the dialog.
 * show() must be called before anything that dismisses, since it is what creates the Dialog.
 */
package lib.modele;

import android.app.Dialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import java.util.regex.Pattern;

import lib.database.Database;
import lib.database.PoteauModele;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class ModeleSelecteur {
	/**
	 * Parent form activity; onFinish uses its mask forms and rosace after the present model
	 * changes.
	 */
	public SupportFormActivity Support;
	public ControllerActivity Controller;
	/**
	 * Text field that receives the chosen model's GESPOT code in onFinish.
	 */
	public NewTextView FieldDestination;
	/**
	 * Null until show() runs; dismiss() and onFinish rely on it having been created.
	 */
	public Dialog Dialog;
	/**
	 * Decides where onFinish stores the choice: MODELE_ACTUEL writes the support's present model,
	 * and any other value, including the default 0, writes the replacement model.
	 */
	public int ModeleSelection = 0;
	public static final int MODELE_ACTUEL = 1;
	public static final int MODELE_REMPLACEMENT = 2;
	
	public LinearLayout Form;
	public NewSpinner
		SpinnerNature,
		SpinnerHauteur,
		SpinnerType,
		SpinnerDescriptif,
		SpinnerModele;
	public NewEditText
		ETSearchGespot;
	/**
	 * LLOnlyPoteau holds the Nature, Type and Descriptif spinners so they can be hidden together;
	 * ButtonValider is the wrapper whose visibility gates validation.
	 */
	public LinearLayout
		LLOnlyPoteau,
		LLResultSearchGespot,
		ButtonValider;
	
	/**
	 * Root of the choice tree, indexed by SpinnerHauteur position; index 0 is always the "---"
	 * placeholder, so real heights start at 1.
	 */
	public ModeleHauteur[] ModeleHauteur = new ModeleHauteur[] { new ModeleHauteur("---", new ModeleNature[0]) };
	
	/**
	 * Fonction constructeur du selecteur
	 */
	public ModeleSelecteur(SupportFormActivity parent, NewTextView destination, int selection) {
		
		//On charge le résultat des requêtes de la base de données
		final Database database = Database.getInstance();
		// Paddings
		final int padding = Function.convertDp2Px(20);
		// LayoutParams
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Variables globales
		Support = parent;
		Controller = Support.Controller;
		FieldDestination = destination;
		
		ModeleSelection = selection;
		
		// Formulaire
		Form = new LinearLayout(Controller);
		Form.setOrientation(LinearLayout.VERTICAL);
		Form.setPadding(padding, padding, padding, padding);
		
		// Recherche Gespot
		LinearLayout LLSearchGespot = new LinearLayout(Controller);
		LLSearchGespot.setOrientation(LinearLayout.HORIZONTAL);
		LLSearchGespot.setGravity(Gravity.LEFT | Gravity.TOP);
		NewTextView TVSearchGespot = new NewTextView(Controller);
		TVSearchGespot.setText("Recherche GESPOT :");
		TVSearchGespot.setGravity(Gravity.CENTER_VERTICAL);
		TVSearchGespot.setPadding(padding, 0, 0, 0);
		LLSearchGespot.addView(TVSearchGespot);
		ETSearchGespot = (NewEditText) Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
		ETSearchGespot.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		ETSearchGespot.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Each edit reruns the GESPOT search, so the result row always matches the current text.
		ETSearchGespot.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null)
					searchGespot(s.toString());
			}
		});
		LLSearchGespot.addView(ETSearchGespot);
		LLResultSearchGespot = new LinearLayout(Controller);
		LLResultSearchGespot.setOrientation(LinearLayout.HORIZONTAL);
		LLResultSearchGespot.setPadding(0, 0, 0, 0);
		LLSearchGespot.addView(LLResultSearchGespot);
		Form.addView(LLSearchGespot, layoutParams);
		
		// Remplissage de la liste d'hauteur
		for (int i = 0; i < database.poteauModeles.length; i++) {
			PoteauModele poteauModele = database.poteauModeles[i];
			if (
				poteauModele.visible &&
				poteauModele.type.equals(database.poteauModeleTypes[ 0 ].nom) &&
				(
					(
					  poteauModele.id >= 0 &&
					  poteauModele.hauteur != 0.0d
					) ||
					( // On affiche le potelet
						poteauModele.id == -10 ||
						poteauModele.id == -11
					) ||
					( // On affiche le poteau Enedis rétrocédé
						poteauModele.id == -12
					)
				)
			   ) {
				// For the two special id groups the same fixed label is used at all four levels,
				// so they form a single chain Hauteur→Nature→Type→Descriptif with that label,
				// placed just after each level's "---" placeholder.
				boolean
					bPoteaseSortieRetro = poteauModele.id == -12,
					bPotelet = poteauModele.id == -10 || poteauModele.id == -11;
				
				// Wraps one model in a one-branch chain and lets AddModeleHauteur merge it. For
				// example, two models of height 8.0 both get the label "8.0" and end up under one
				// height entry, and their natures, types and descriptions merge level by level.
				AddModeleHauteur(new ModeleHauteur(
					bPotelet ? "Potelet" :
					bPoteaseSortieRetro ? "Enedis rétrocédé" :
					String.valueOf(poteauModele.hauteur),
					new ModeleNature[] { new ModeleNature(
						bPotelet ? "Potelet" :
						bPoteaseSortieRetro ? "Enedis rétrocédé" :
						poteauModele.nature,
						new ModeleType[] { new ModeleType(
							bPotelet ? "Potelet" :
							bPoteaseSortieRetro ? "Enedis rétrocédé" :
							poteauModele.type_1,
							new ModeleDescriptif[] { new ModeleDescriptif(
								bPotelet ? "Potelet" :
								bPoteaseSortieRetro ? "Enedis rétrocédé" :
								poteauModele.description,
								new ModeleModele[] { new ModeleModele(poteauModele.id, poteauModele.gespot) }
							)}
						)}
					)}
				));
			}
		}
		
		// Modele Only Poteau
		LLOnlyPoteau = new LinearLayout(Controller);
		LLOnlyPoteau.setOrientation(LinearLayout.HORIZONTAL);
		LLOnlyPoteau.setGravity(Gravity.CENTER_VERTICAL);
		NewTextView TVOnlyPoteau_Nature = new NewTextView(Controller);
		TVOnlyPoteau_Nature.setText("Nature :");
		TVOnlyPoteau_Nature.setGravity(Gravity.CENTER_VERTICAL);
		LLOnlyPoteau.addView(TVOnlyPoteau_Nature);
		SpinnerNature = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLOnlyPoteau.addView(SpinnerNature);
		NewTextView TVOnlyPoteau_Type = new NewTextView(Controller);
		TVOnlyPoteau_Type.setText("Type :");
		TVOnlyPoteau_Type.setGravity(Gravity.CENTER_VERTICAL);
		LLOnlyPoteau.addView(TVOnlyPoteau_Type);
		SpinnerType = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLOnlyPoteau.addView(SpinnerType);
		NewTextView TVOnlyPoteau_Descriptif = new NewTextView(Controller);
		TVOnlyPoteau_Descriptif.setText("Descriptif :");
		TVOnlyPoteau_Descriptif.setGravity(Gravity.CENTER_VERTICAL);
		LLOnlyPoteau.addView(TVOnlyPoteau_Descriptif);
		SpinnerDescriptif = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLOnlyPoteau.addView(SpinnerDescriptif);
		
		// Form Hauteur
		LinearLayout LLHauteur = new LinearLayout(Controller);
		LLHauteur.setOrientation(LinearLayout.HORIZONTAL);
		LLHauteur.setPadding(0, padding, 0, 0);
		LLHauteur.setGravity(Gravity.CENTER_VERTICAL);
		NewTextView TVSpinnerHauteur = new NewTextView(Controller);
		TVSpinnerHauteur.setText("Hauteur :");
		TVSpinnerHauteur.setPadding(padding, 0, 0, 0);
		TVSpinnerHauteur.setGravity(Gravity.CENTER_VERTICAL);
		LLHauteur.addView(TVSpinnerHauteur);
		SpinnerHauteur = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLHauteur.addView(SpinnerHauteur);
		// LLOnlyPoteau sits between the height and model spinners on the same row, so hiding it
		// leaves height and model side by side.
		LLHauteur.addView(LLOnlyPoteau);
		NewTextView TVSpinnerModele = new NewTextView(Controller);
		TVSpinnerModele.setText("Modèle :");
		TVSpinnerModele.setGravity(Gravity.CENTER_VERTICAL);
		LLHauteur.addView(TVSpinnerModele);
		SpinnerModele = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		LLHauteur.addView(SpinnerModele);
		Form.addView(LLHauteur, layoutParams);
		
		// Bouton retour & valider
		LinearLayout LLRetourValider = new LinearLayout(Controller);
		LLRetourValider.setOrientation(LinearLayout.HORIZONTAL);
		LLRetourValider.setPadding(0, padding, 0, 0);
		LLRetourValider.setWeightSum(1);
		// Both halves of the button row get weight 0.5 within a weight sum of 1, so Retour and
		// Valider each take half the width.
		LinearLayout.LayoutParams layoutParams_Button = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1 / 2f);
		//Retour
		LinearLayout LLButton_Retour = new LinearLayout(Controller);
		LLButton_Retour.setOrientation(LinearLayout.HORIZONTAL);
		LLButton_Retour.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		LLButton_Retour.setPadding(0, 0, 0, 0);
		NewButton buttonRetourSModele = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		buttonRetourSModele.setText("Retour");
		buttonRetourSModele.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LLButton_Retour.addView(buttonRetourSModele);
		LLRetourValider.addView(LLButton_Retour, layoutParams_Button);
		// Valider
		ButtonValider = new LinearLayout(Controller);
		ButtonValider.setOrientation(LinearLayout.HORIZONTAL);
		ButtonValider.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		ButtonValider.setPadding(0, 0, 0, 0);
		NewButton buttonValiderSModele = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		buttonValiderSModele.setText("Valider");
		buttonValiderSModele.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Database database = Database.getInstance();
				// The height spinner's position indexes ModeleHauteur directly, because its
				// adapter was built from that same array.
				ModeleHauteur hauteur = ModeleHauteur[ SpinnerHauteur.getSelectedItemPosition() ];
				// For the special labels the middle spinners are hidden, so the path is fixed at
				// index 1 of each level, the first entry after the "---" placeholder, which is
				// where the constructor's chain for that label was merged; only the model spinner
				// position is read.
				PoteauModele poteauModele = (
					hauteur.Nom.equals("Potelet") || hauteur.Nom.equals("Enedis rétrocédé") ? database.getPoteauModeleById( hauteur.Nature[ 1 ].Type[ 1 ].Descriptif[ 1 ].Modele[ SpinnerModele.getSelectedItemPosition() ].Id ) :
					database.getPoteauModeleById(
						hauteur.Nature[ SpinnerNature.getSelectedItemPosition() ]
						.Type[ SpinnerType.getSelectedItemPosition() ]
						.Descriptif[ SpinnerDescriptif.getSelectedItemPosition() ]
						.Modele[ SpinnerModele.getSelectedItemPosition() ]
						.Id
					)
				);
				onFinish(poteauModele);
			}
		});
		ButtonValider.addView(buttonValiderSModele);
		LLRetourValider.addView(ButtonValider, layoutParams_Button);
		Form.addView(LLRetourValider, layoutParams);
		
		// The adapter is built from the tree as it stands now; entries added to ModeleHauteur
		// later would not appear in this spinner.
		SpinnerHauteur.setAdapter(new ArrayAdapter<ModeleHauteur>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur) { });
		// Start with empty lower spinners; ResetSpinnerModele also hides Valider until a model is
		// selected.
		ResetSpinnerNature();
		ResetSpinnerType();
		ResetSpinnerDescriptif();
		ResetSpinnerModele();
		// The listeners form a cascade: each selection fills the next spinner, and that spinner's
		// own selection fills the one after it, down to the model spinner, which reveals Valider.
		SpinnerHauteur.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				setSpinnerNature();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		SpinnerNature.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				setSpinnerType();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		SpinnerType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				setSpinnerDescriptif();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		SpinnerDescriptif.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				setSpinnerModele();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		SpinnerModele.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				setBoutonValider();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}
	/**
	 * Clears every level below height first, so no stale nature, type or description lists survive
	 * a height change. On the "---" height, Nature holds only its placeholder, whose path ends in
	 * a description with no models, so Valider stays hidden.
	 */
	public void setSpinnerNature() {
		ResetSpinnerType();
		ResetSpinnerDescriptif();
		ResetSpinnerModele();
		ModeleHauteur modele = ModeleHauteur[ SpinnerHauteur.getSelectedItemPosition() ];
		
		// The special labels skip the three middle spinners and feed the model spinner directly
		// from their fixed chain at index 1.
		if (modele.Nom.equals("Potelet") || modele.Nom.equals("Enedis rétrocédé")) {
			LLOnlyPoteau.setVisibility(View.GONE);
			SpinnerModele.setAdapter(new ArrayAdapter<ModeleModele>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, modele.Nature[ 1 ].Type[ 1 ].Descriptif[ 1 ].Modele) { });
		}
		else if (modele.Nature.length > 0) {
			LLOnlyPoteau.setVisibility(View.VISIBLE);
			SpinnerNature.setAdapter(new ArrayAdapter<ModeleNature>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, modele.Nature) { });
		}
	}
	public void setSpinnerType() {
		ResetSpinnerDescriptif();
		ResetSpinnerModele();
		// Reads the nature from the current height and nature positions, so it must only run after
		// the nature spinner has been given this height's list.
		SpinnerType.setAdapter(new ArrayAdapter<ModeleType>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur[ SpinnerHauteur.getSelectedItemPosition() ].Nature[ SpinnerNature.getSelectedItemPosition() ].Type) { });
	}
	public void setSpinnerDescriptif() {
		ResetSpinnerModele();
		SpinnerDescriptif.setAdapter(new ArrayAdapter<ModeleDescriptif>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur[ SpinnerHauteur.getSelectedItemPosition() ].Nature[ SpinnerNature.getSelectedItemPosition() ].Type[ SpinnerType.getSelectedItemPosition() ].Descriptif) { });
	}
	public void setSpinnerModele() {
		// A "---" description has no models; the spinner is then emptied and Valider hidden
		// instead of showing an empty list.
		if(ModeleHauteur[ SpinnerHauteur.getSelectedItemPosition() ].Nature[ SpinnerNature.getSelectedItemPosition() ].Type[ SpinnerType.getSelectedItemPosition() ].Descriptif[ SpinnerDescriptif.getSelectedItemPosition() ].Modele.length == 0) {
			ResetSpinnerModele();
		}
		else {
			SpinnerModele.setAdapter(new ArrayAdapter<ModeleModele>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, ModeleHauteur[ SpinnerHauteur.getSelectedItemPosition() ].Nature[ SpinnerNature.getSelectedItemPosition() ].Type[ SpinnerType.getSelectedItemPosition() ].Descriptif[ SpinnerDescriptif.getSelectedItemPosition() ].Modele) { });
		}
	}
	public void setBoutonValider() {
		// Called from the model spinner's selection; ResetSpinnerModele is the only place that
		// hides it again.
		ButtonValider.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shared end point for Valider and for search results. For the present model it also rechecks
	 * collisions on every mask form and refreshes the rosace background before updating the field;
	 * the replacement model only updates the field. The dialog is dismissed in both cases.
	 */
	public void onFinish(PoteauModele poteauModele) {
		Database database = Database.getInstance();
		if (ModeleSelection == MODELE_ACTUEL) {
			database.support.poteauModele = poteauModele;
			for (int m = 0; m < Support.MasqueForm.length; m++) {
				Support.MasqueForm[ m ].MasqueGraphique.checkAllColision();
			}
			Support.Rosace.refreshBackground();
			// The field text comes back from the support's getter rather than the argument, so it
			// shows whatever the support returns after the assignment.
			FieldDestination.setText(database.support.getPoteauModele().gespot);
		}
		else {
			database.support.poteauRtModele = poteauModele;
			FieldDestination.setText(database.support.getPoteauRtModele().gespot);
		}
		dismiss();
	}
	
	/**
	 * The reset methods install empty adapters rather than clearing the old ones, so an old list
	 * cannot still be indexed by a later selection.
	 */
	public void ResetSpinnerNature() {
		SpinnerNature.setAdapter(new ArrayAdapter<ModeleNature>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleNature[0]) { });
	}
	public void ResetSpinnerType() {
		SpinnerType.setAdapter(new ArrayAdapter<ModeleType>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleType[0]) { });
	}
	public void ResetSpinnerDescriptif() {
		SpinnerDescriptif.setAdapter(new ArrayAdapter<ModeleDescriptif>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleDescriptif[0]) { });
	}
	public void ResetSpinnerModele() {
		ButtonValider.setVisibility(View.GONE);
		SpinnerModele.setAdapter(new ArrayAdapter<ModeleModele>(Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleModele[0]) { });
	}
	
	/**
	 * Merges by case-insensitive name: a matching height absorbs the new natures, otherwise the
	 * array grows by one copied slot with the new entry at the end. Insertion order is kept, and
	 * nothing is sorted.
	 */
	public void AddModeleHauteur(ModeleHauteur c) {
		//On fusionne s'il existe déjà
		boolean c_exist = false;
		// The loop keeps going after a match, so if two entries ever shared a name both would
		// receive the merge.
		for (int i = 0; i < ModeleHauteur.length; i++) {
			if (ModeleHauteur[i].Nom.equalsIgnoreCase(c.Nom)) {
				ModeleHauteur[i].AddArrayNature(c.Nature);
				c_exist = true;
			}
		}
		
		//On l'ajoute s'il n'existe pas
		if (!c_exist) {
			ModeleHauteur[] copy = new ModeleHauteur[ModeleHauteur.length+1];
			for(int i=0;i<ModeleHauteur.length;i++) { copy[i] = ModeleHauteur[i]; }
			copy[copy.length-1] = c;
			ModeleHauteur = copy;
		}
	}
	
	/**
	 * Lists up to five models whose GESPOT code starts with the typed text. The text is quoted, so
	 * regex symbols match literally, and the match is case-sensitive. Typing "AB" matches "ABC12"
	 * but not "xAB".
	 */
	public void searchGespot(final String search) {
		// Earlier results are removed first, so clearing the text leaves an empty result row.
		LLResultSearchGespot.removeAllViewsInLayout();
		if (search.length() == 0) {
			return;
		}
		Database database = Database.getInstance();
		
		for (final PoteauModele modeleSelected : database.poteauModeles) {
			if (
				modeleSelected.visible &&
				modeleSelected.type.equals(database.poteauModeleTypes[0].nom) &&
				(
				 (modeleSelected.id >= 0 && modeleSelected.hauteur != 0) ||
				 (modeleSelected.id == -10) || // Potelet
				 (modeleSelected.id == -11) || // Potelet
				 (modeleSelected.id == -12)    // Enedis rétrocédé
				) &&
				modeleSelected.gespot.matches(Pattern.quote(search) + "(.*)")
			) {
				NewButton button = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
				button.setText(modeleSelected.gespot);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the keyboard before onFinish dismisses the dialog.
						Controller.closeKeyboard(ETSearchGespot);
						onFinish(modeleSelected);
					}
				});
				LLResultSearchGespot.addView(button);
				// The check runs after adding, so the fifth added button brings the count to 5 and
				// ends the loop; at most five results appear.
				if(LLResultSearchGespot.getChildCount() > 4) {
					break;
				}
			}
		}
	}
	
	/**
	 * Wraps a title and the prebuilt Form in a scrolling card, then opens a full-width dialog
	 * whose height follows its content and which keeps the soft keyboard hidden on entry. It
	 * returns this so the call can be chained after the constructor.
	 */
	public ModeleSelecteur show(String titre) {
		
		LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int iPadding = Function.convertDp2Px(20);
		
		NewTextView TextView_Caret = new NewTextView(Support.Controller);
		TextView_Caret.setText(titre);
		TextView_Caret.setTextColor(Support.Controller.getResources().getColor(R.color.white));
		TextView_Caret.setBackgroundResource(R.drawable.title_background);
		TextView_Caret.setPadding(iPadding, iPadding, iPadding, iPadding);
		
		LinearLayout LinearLayout_Card = new LinearLayout(Support.Controller);
		LinearLayout_Card.setOrientation(LinearLayout.VERTICAL);
		LinearLayout_Card.setFocusable(true);
		LinearLayout_Card.setFocusableInTouchMode(true);
		LinearLayout_Card.addView(TextView_Caret, layoutParams);
		LinearLayout_Card.addView(Form, layoutParams);
		
		ScrollView ScrollView_Main = new ScrollView(Support.Controller);
		ScrollView_Main.setBackgroundColor(Support.Controller.getResources().getColor(R.color.bgColor));
		ScrollView_Main.addView(LinearLayout_Card, layoutParams);
		
		Dialog = new Dialog(Support.Controller);
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content is set before the window attributes are copied and changed, so the width and
		// height set below are applied to the window that holds this content.
		Dialog.setContentView(ScrollView_Main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.copyFrom(Dialog.getWindow().getAttributes());
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		Dialog.getWindow().setAttributes(p);
		Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Dialog.show();
		
		return this;
	}
	/**
	 * Requires show() to have run first, since Dialog is only assigned there.
	 */
	public ModeleSelecteur dismiss() {
		Dialog.dismiss();
		return this;
	}
	
	/**
	 * One height entry; Nature always starts with a "---" placeholder, so real natures begin at
	 * index 1. toString supplies the spinner label.
	 */
	public class ModeleHauteur {
		public String Nom;
		public ModeleNature[] Nature = new ModeleNature[] { new ModeleNature("---", new ModeleType[0]) };
		
		public ModeleHauteur(String nom, ModeleNature[] nature) {
			Nom = nom;
			AddArrayNature(nature);
		}
		/**
		 * Adds each nature in order through AddNature, so duplicates within one call also merge.
		 */
		public void AddArrayNature(ModeleNature[] cc) {
			for(int m = 0; m < cc.length; m++) {
				AddNature(cc[m]);
			}
		}
		/**
		 * Same merge rule as AddModeleHauteur, one level down: a matching nature absorbs the
		 * incoming types, otherwise it is appended.
		 */
		public void AddNature(ModeleNature c) {
			//On fusionne s'il existe déjà
			boolean c_exist = false;
			for (int i = 0; i < Nature.length; i++) {
				if (Nature[i].Nom.equalsIgnoreCase(c.Nom)) {
					Nature[i].AddArrayType(c.Type);
					c_exist = true;
				}
			}
			
			//On l'ajoute s'il n'existe pas
			if (!c_exist) {
				ModeleNature[] copy = new ModeleNature[Nature.length+1];
				for(int i=0;i<Nature.length;i++) { copy[i] = Nature[i]; }
				copy[copy.length-1] = c;
				Nature = copy;
			}
		}
		@Override
		public String toString() {
			return this.Nom;
		}
	}
	
	/**
	 * One nature under a height; Type starts with a "---" placeholder whose descriptions lead to
	 * no models.
	 */
	public class ModeleNature {
		public String Nom;
		public ModeleType[] Type = new ModeleType[] { new ModeleType("---", new ModeleDescriptif[0]) };
		
		public ModeleNature(String nom, ModeleType[] type) {
			Nom = nom;
			AddArrayType(type);
		}
		public void AddArrayType(ModeleType[] cc) {
			for(int m = 0; m < cc.length; m++) {
				AddType(cc[m]);
			}
		}
		/**
		 * A type with the same name, ignoring case, absorbs the incoming descriptions; otherwise
		 * the new type is appended after the existing ones.
		 */
		public void AddType(ModeleType c) {
			//On fusionne s'il existe déjà
			boolean c_exist = false;
			for (int i = 0; i < Type.length; i++) {
				if (Type[i].Nom.equalsIgnoreCase(c.Nom)) {
					Type[i].AddArrayDescriptif(c.Descriptif);
					c_exist = true;
				}
			}
			
			//On l'ajoute s'il n'existe pas
			if (!c_exist) {
				ModeleType[] copy = new ModeleType[Type.length+1];
				for(int i=0;i<Type.length;i++) { copy[i] = Type[i]; }
				copy[copy.length-1] = c;
				Type = copy;
			}
		}
		@Override
		public String toString() {
			return this.Nom;
		}
	}
	
	/**
	 * One type under a nature; Descriptif starts with a "---" placeholder holding no models, so
	 * choosing it keeps Valider hidden.
	 */
	public class ModeleType {
		public String Nom;
		public ModeleDescriptif[] Descriptif = new ModeleDescriptif[] { new ModeleDescriptif("---", new ModeleModele[0]) };
		
		public ModeleType(String nom, ModeleDescriptif[] md) {
			Nom = nom;
			AddArrayDescriptif(md);
		}
		public void AddArrayDescriptif(ModeleDescriptif[] cc) {
			for(int m = 0; m < cc.length; m++) {
				AddDescriptif(cc[m]);
			}
		}
		/**
		 * A matching description, ignoring case, absorbs the incoming models; otherwise the
		 * description is appended.
		 */
		public void AddDescriptif(ModeleDescriptif c) {
			//On fusionne s'il existe déjà
			boolean c_exist = false;
			for (int i = 0; i < Descriptif.length; i++) {
				if (Descriptif[i].Nom.equalsIgnoreCase(c.Nom)) {
					Descriptif[i].AddArrayModele(c.Modele);
					c_exist = true;
				}
			}
			
			//On l'ajoute s'il n'existe pas
			if (!c_exist) {
				ModeleDescriptif[] copy = new ModeleDescriptif[Descriptif.length+1];
				for(int i=0;i<Descriptif.length;i++) { copy[i] = Descriptif[i]; }
				copy[copy.length-1] = c;
				Descriptif = copy;
			}
		}
		@Override
		public String toString() {
			return this.Nom;
		}
	}
	
	/**
	 * Lowest grouping level; unlike the levels above it has no placeholder, so Modele index 0 is a
	 * real model and the list may be empty.
	 */
	public class ModeleDescriptif {
		public String Nom;
		public ModeleModele[] Modele = new ModeleModele[0];
		
		public ModeleDescriptif(String nom, ModeleModele[] ml) {
			Nom = nom;
			AddArrayModele(ml);
		}
		public void AddArrayModele(ModeleModele[] cc) {
			for(int m = 0; m < cc.length; m++) {
				AddModele(cc[m]);
			}
		}
		/**
		 * Leaf entries are never merged: a model whose name matches an existing one, ignoring
		 * case, is dropped, so of two models with the same GESPOT code under one description only
		 * the first is kept.
		 */
		public void AddModele(ModeleModele c) {
			//On vérifie s'il existe déjà
			boolean c_exist = false;
			for (int i = 0; i < Modele.length; i++) {
				if (Modele[i].Nom.equalsIgnoreCase(c.Nom)) {
					c_exist = true;
				}
			}
			
			//On l'ajoute s'il n'existe pas
			if (!c_exist) {
				ModeleModele[] copy = new ModeleModele[Modele.length+1];
				for(int i=0;i<Modele.length;i++) { copy[i] = Modele[i]; }
				copy[copy.length-1] = c;
				Modele = copy;
			}
		}
		@Override
		public String toString() {
			return this.Nom;
		}
	}
	
	/**
	 * A selectable leaf; Id is what Valider passes to the database lookup, and Nom, filled from
	 * the GESPOT code, is the label shown in the spinner.
	 */
	public class ModeleModele {
		public int Id;
		public String Nom;
		
		public ModeleModele(int id, String nom) {
			Id = id;
			Nom = nom;
		}
		@Override
		public String toString() {
			return this.Nom;
		}
	}
}
