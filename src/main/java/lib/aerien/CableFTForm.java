/*
 * Builds and shows a full-screen dialog that edits the cables laid on the nappes at indices 3 to 5
 * of the aerial at AerienForm.Position on the shared Database support. The constructor turns the
 * project's cable types into a type-to-model catalogue of CableTypeCable entries holding
 * CableModele items, then builds the table. show wraps that table in the dialog, which must exist
 * before any row button or Valider runs, since they read this.Dialog. Each row's buttons and each
 * nappe's add row change that nappe's cable array in the database, after which RefreshTableau
 * rebuilds every view from the data. Number fields write to the database on focus change, and
 * closing the dialog asks AerienForm to refresh its own table.
 */
package lib.aerien;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.util.Arrays;

import lib.database.CableNappe;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.ProjetTypeCable;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

/**
 * Holds the catalogue, the per-nappe input widgets and the dialog; RefreshTableau recreates every
 * widget array, so references to them are valid only until the next rebuild.
 */
public class CableFTForm {
	public ControllerActivity 			Controller;
	/**
	 * Null until show is called; onClickDuplicateButton, onClickDeleteButton, Valider and dismiss
	 * all dereference it.
	 */
	public Dialog 						Dialog;
	public AerienForm					AerienForm;
	/**
	 * Root of the table, created once in the constructor and placed in the dialog by show;
	 * RefreshTableau only swaps its children, so an open dialog updates in place.
	 */
	public LinearLayout				Layout;
	
	/**
	 * The four per-nappe arrays have six slots indexed directly by nappe index, so only slots 3 to
	 * 5 are filled, and a skipped nappe leaves its slots null.
	 */
	public NewSpinner[] 				SpinnerOperateur;
	public NewSpinner[] 				SpinnerTypeCable;
	public NewSpinner[] 				SpinnerModele;
	public NewImageButton[] 			ButtonValider;
	/**
	 * One slot per cable of nappes 3 to 5, but filled only for rows showing the relevé de flèches
	 * line; the other slots stay null, which changeTempMesuree checks for.
	 */
	public NewEditText[] 				EditTextTempMesuree;
	
	/**
	 * Starts with a "---" entry that has no models, so type position 0 is a non-choice: selecting
	 * it empties the model spinner and hides the add button. Spinner positions index this array
	 * directly, because the type adapter is built on it.
	 */
	public CableTypeCable[]			CableTypeCable = {new CableTypeCable("---", new CableModele[0])};
	
	/**
	 * Needs aerienForm.Controller to be set already; the catalogue is filled before the first
	 * RefreshTableau because the type spinners' adapter is built from CableTypeCable.
	 */
	public CableFTForm(AerienForm aerienForm) {
		Database db = Database.getInstance();
		this.AerienForm = aerienForm;
		this.Controller = this.AerienForm.Controller;
		
		int padding = Function.convertDp2Px(20);
		
		// Remplissage des options disponibles
		for (int i = 0; i < db.projetTypesCable.length; i++) {
			ProjetTypeCable ptc = db.projetTypesCable[i];
			
			// Types whose Type equals the name of the first projet cable type, and types with
			// Invisible set to 1, are left out of the catalogue.
			if (!ptc.Type.equals(db.projetTypeCableTypes[0].nom) && ptc.Invisible != 1) {
				// Each project cable type becomes one model labelled "Nom (Diam. d -
				// Description)", or "Nom (Diam. d)" when the description is empty, and is merged
				// under its type name by AddCableTypeCable, so two types sharing a type name end
				// up as two models of one entry.
				this.AddCableTypeCable(new CableTypeCable(ptc.getTypeCable().nom,
					 new CableModele[]{new CableModele(ptc.id, ptc.Nom+" (Diam. "+ptc.Diametre+(!ptc.Description.equals("")?" - "+ptc.Description:"")+")", ptc.order)}));
			}
		}
		// Layout principal
		this.Layout = new LinearLayout(this.Controller);
		this.Layout.setOrientation(LinearLayout.VERTICAL);
		this.Layout.setPadding(padding, padding, padding, padding);
		
		this.RefreshTableau();
	}
	
	/**
	 * Rebuilds the whole table from the database, so it must run after every change to a nappe's
	 * cable array; listeners capture nappe and cable indices, which stay correct only because each
	 * structural change triggers a rebuild.
	 */
	public void RefreshTableau() {
		Database db = Database.getInstance();
		
		this.Layout.removeAllViews();
		
		// Initialisation des styles
		int padding_5 = Function.convertDp2Px(10);
		int padding = Function.convertDp2Px(20);
		int padding_10 = Function.convertDp2Px(30);
		int padding_15 = Function.convertDp2Px(50);
		
		LayoutParams matchWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams wrapWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Counts every cable of nappes 3 to 5 to size the temperature field array; since a field
		// is made only for rows with relevé, this is an upper bound.
		int nombreLignes = 0;
		for (int i = 3; i < 6; i++) {
			nombreLignes += db.support.getAeriens()[AerienForm.Position].getNappes()[i].getNappeDetail().getCables().length;
		}
		SpinnerOperateur = new NewSpinner[6];
		SpinnerTypeCable = new NewSpinner[6];
		SpinnerModele =  new NewSpinner[6];
		ButtonValider =  new NewImageButton[6];
		EditTextTempMesuree = new NewEditText[nombreLignes];
		
		int index_EditTextTempMesuree = 0;
		
		// Only nappes 3, 4 and 5 are shown; iterationNappe is copied into a final for the
		// listeners and also indexes the per-nappe widget arrays.
		for (int i = 3; i < 6; i++) {			
			final int iterationNappe = i;
			Nappe nappe = db.support.getAeriens()[AerienForm.Position].getNappes()[i];
			
			// On support type 2 with PoteauRehausse at 0, the nappe whose name id is 3 gets no
			// section at all, and so no spinners or add button.
			if (db.support.getSupportType().id == 2 && db.support.PoteauRehausse == 0 && nappe.getNappeDetail().getNappeNom().id == 3) {
				continue;
			}
			
			LinearLayout layout_nappe = new LinearLayout(this.Controller);
			layout_nappe.setOrientation(LinearLayout.VERTICAL);
			layout_nappe.setPadding(0, padding_5, 0, padding_10);
			
			/* ~~~~~~~~~ TITRE NAPPE ~~~~~~~~~ */
			LinearLayout layout_nappe_title = new LinearLayout(this.Controller);
			layout_nappe_title.setOrientation(LinearLayout.HORIZONTAL);
			layout_nappe_title.setGravity(Gravity.CENTER_VERTICAL);
			layout_nappe_title.setPadding(padding_10, 0, 0, padding);
			
			NewTextView titre_nappe = new NewTextView(this.Controller);
			// The title text depends on support type: nom for 2, nomEnedis for 3 and 4, nomBal for
			// 5; any other type leaves the title empty.
			switch (db.support.getSupportType().id) {
			case 2:
				titre_nappe.setText(nappe.getNappeDetail().getNappeNom().nom);
				break;
			case 3:
			case 4:
				titre_nappe.setText(nappe.getNappeDetail().getNappeNom().nomEnedis);
				break;
			case 5:
				titre_nappe.setText(nappe.getNappeDetail().getNappeNom().nomBal);
				break;
			}
			titre_nappe.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
			titre_nappe.setTypeface(null, Typeface.BOLD);
			titre_nappe.setGravity(Gravity.CENTER_VERTICAL);
			
			layout_nappe_title.addView(titre_nappe, wrapWrap);
			layout_nappe.addView(layout_nappe_title, matchWrap);
			/* ~~~~~~~~~ FIN TITRE NAPPE ~~~~~~~~~ */
			
			/* ~~~~~~~~~ LIGNES CABLES ~~~~~~~~~ */
			int bgColor = this.Controller.getResources().getColor(R.color.bgColor_0);
			int bgColor_1 = this.Controller.getResources().getColor(R.color.bgColor_1);
			int bgColor_2 = this.Controller.getResources().getColor(R.color.bgColor_2);
			
			for (int j = 0; j < nappe.getNappeDetail().getCables().length; j++) {
				final int iterationCable = j;
				
				CableNappe cableNappe = nappe.getNappeDetail().getCables()[j];
				
				LinearLayout layout_cable_ligne = new LinearLayout(this.Controller);
				layout_cable_ligne.setOrientation(LinearLayout.VERTICAL);
				layout_cable_ligne.setGravity(Gravity.CENTER_VERTICAL);
				layout_cable_ligne.setPadding(0, 0, 0, 0);
				
				/* ~~~~~~~~~ LIGNE INFORMATION CABLE ~~~~~~~~~ */			
				LinearLayout layout_cable = new LinearLayout(this.Controller);
				layout_cable.setOrientation(LinearLayout.HORIZONTAL);
				layout_cable.setGravity(Gravity.CENTER_VERTICAL);
				layout_cable.setPadding(padding_5, padding_5, 0, padding_5);
				
				// Text "Câble:"
				NewTextView textCable = new NewTextView(this.Controller);
				textCable.setText("Câble:");
				textCable.setPadding(0, 0, padding_5, 0);
				textCable.setGravity(Gravity.CENTER_VERTICAL);
				layout_cable.addView(textCable);
				
				// Nom du câble
				NewTextView textNomCable = new NewTextView(this.Controller);
				textNomCable.setText(cableNappe.getTypeCable().Nom);
				textNomCable.setPadding(0, 0, padding, 0);
				textNomCable.setGravity(Gravity.CENTER_VERTICAL);
				layout_cable.addView(textNomCable);
				
				// Text "Type:"
				NewTextView textType = new NewTextView(this.Controller);
				textType.setText("Type:");
				textType.setPadding(0, 0, padding_5, 0);
				textType.setGravity(Gravity.CENTER_VERTICAL);
				layout_cable.addView(textType);
				
				// Type du câble
				NewTextView textTypeCable = new NewTextView(this.Controller);
				textTypeCable.setText(cableNappe.getTypeCable().getTypeCable().nom);
				textTypeCable.setGravity(Gravity.CENTER_VERTICAL);
				textTypeCable.setPadding(0, 0, padding, 0);
				layout_cable.addView(textTypeCable);
				
				// Text "Diamètre:"
				NewTextView textDiametre = new NewTextView(this.Controller);
				textDiametre.setText("Diamètre:");
				textDiametre.setGravity(Gravity.CENTER_VERTICAL);
				textDiametre.setPadding(0, 0, padding_5, 0);
				layout_cable.addView(textDiametre);
				
				// Diamètre du câble
				NewTextView textDiametreCable = new NewTextView(this.Controller);
				textDiametreCable.setText(String.valueOf(cableNappe.getTypeCable().Diametre));
				textDiametreCable.setGravity(Gravity.CENTER_VERTICAL);
				textDiametreCable.setPadding(0, 0, padding, 0);
				layout_cable.addView(textDiametreCable);
				
				// Text "Opérateur:"
				NewTextView textOperateur = new NewTextView(this.Controller);
				textOperateur.setText("Opérateur:");
				textOperateur.setGravity(Gravity.CENTER_VERTICAL);
				textOperateur.setPadding(0, 0, padding_5, 0);
				layout_cable.addView(textOperateur);
				
				// Opérateur du câble
				NewTextView textOperateurCable = new NewTextView(this.Controller);
				textOperateurCable.setText(cableNappe.getOperateur().nom);
				textOperateurCable.setGravity(Gravity.CENTER_VERTICAL);
				textOperateurCable.setPadding(0, 0, padding_10, 0);
				layout_cable.addView(textOperateurCable);
				
				// Bouton Dupliquer
				NewImageButton cable_ligne_btn_duplicate = (NewImageButton) this.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
				cable_ligne_btn_duplicate.setImageResource(android.R.drawable.ic_menu_set_as);
				
				cable_ligne_btn_duplicate.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The captured indices name the row as it was when the table was built,
						// which holds because every add or delete rebuilds the table.
						onClickDuplicateButton(iterationNappe, iterationCable);
					}
				});
				layout_cable.addView(cable_ligne_btn_duplicate);
				
				// Bouton Supprimer
				NewImageButton cable_ligne_btn_delete = (NewImageButton) this.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
				cable_ligne_btn_delete.setImageResource(android.R.drawable.ic_menu_delete);
				
				cable_ligne_btn_delete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onClickDeleteButton(iterationNappe, iterationCable);
					}
				});
				layout_cable.addView(cable_ligne_btn_delete);
				
				layout_cable_ligne.addView(layout_cable, wrapWrap);
				/* ~~~~~~~~~ FIN LIGNE INFORMATION CABLE ~~~~~~~~~ */
				
				if (
						(db.support.getSupportType().id == 3 || db.support.getSupportType().id == 4)
						&& db.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].getNappeDetail().ReleveFleches == 1
			    	) {
					// This line appears only on support types 3 and 4 when the nappe's
					// ReleveFleches is 1; the height field is local to the row, while the
					// temperature field goes into the shared array.
					final NewEditText hauteurMesureDiametre = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
					
					// The write index advances only when a field is made, so the array fills from
					// the front and its tail stays null.
					EditTextTempMesuree[index_EditTextTempMesuree] = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
					
					/* ~~~~~~~~~ RELEVE DE FLECHES ~~~~~~~~~ */
					LinearLayout cable_ligne_fleches = new LinearLayout(this.Controller);
					cable_ligne_fleches.setOrientation(LinearLayout.HORIZONTAL);
					cable_ligne_fleches.setGravity(Gravity.CENTER_VERTICAL);
					cable_ligne_fleches.setPadding(padding_5, padding_5, 0, padding_5);
					
					// Texte "Relevé de flèches"
					NewTextView cable_ligne_fleches_title = new NewTextView(this.Controller);
					cable_ligne_fleches_title.setText("Relevé de flèches");
					cable_ligne_fleches_title.setTypeface(null, Typeface.BOLD);
					cable_ligne_fleches_title.setPadding(0, 0, padding, 0);
					cable_ligne_fleches_title.setGravity(Gravity.CENTER_VERTICAL);
					cable_ligne_fleches.addView(cable_ligne_fleches_title);
					
					// Texte "Hauteur mesurée"
					NewTextView cable_ligne_hauteur_mesuree = new NewTextView(this.Controller);
					cable_ligne_hauteur_mesuree.setText("Hauteur mesurée:");
					cable_ligne_hauteur_mesuree.setPadding(0, 0, padding_5, 0);
					cable_ligne_hauteur_mesuree.setGravity(Gravity.CENTER_VERTICAL);
					cable_ligne_fleches.addView(cable_ligne_hauteur_mesuree);
					
					// EditText hauteurMesureDiametre
					hauteurMesureDiametre.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					hauteurMesureDiametre.setText(String.valueOf(db.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].getNappeDetail().getCables()[iterationCable].hauteurMesuree));
					
					// Writes on every focus change, both gaining and losing, since hasFocus is not
					// read; empty or unparsable text is stored as 0, so "abc" becomes 0.0 in the
					// cable and shows as "0.0" after the next rebuild.
					hauteurMesureDiametre.setOnFocusChangeListener(new OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							Database db = Database.getInstance();
							Editable	value =	((NewEditText) v).getText();
							double 		valueDouble;
							
							if (value.length() > 0) {
								try {
									valueDouble = Double.parseDouble(value.toString());
								} catch (NumberFormatException error) {
									valueDouble = 0;
								}
							} else {
								valueDouble = 0;
							}
							
							Nappe nappe = db.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe];
							
							if (nappe.getNappeDetail().getNappesLiees().length > 0) {
								Nappe nappeLiee = nappe.getNappeDetail().getNappesLiees()[0];
							}
							
							// The value goes back to the cable at the captured indices, so a
							// pending edit must be committed before those indices shift.
							db.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].getNappeDetail().getCables()[iterationCable].hauteurMesuree = valueDouble;
						}
					});
					cable_ligne_fleches.addView(hauteurMesureDiametre);
					
					// Texte "Température mesurée"
					NewTextView celsius = new NewTextView(this.Controller);
					celsius.setText("Temp. de mesure:");
					celsius.setGravity(Gravity.CENTER_VERTICAL);
					celsius.setPadding(0, 0, padding_5, 0);
					cable_ligne_fleches.addView(celsius);
					
					// EditText temp_de_mesure
					EditTextTempMesuree[index_EditTextTempMesuree].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// String.valueOf on a double always gives a decimal form, so a stored 0 shows
					// as "0.0".
					EditTextTempMesuree[index_EditTextTempMesuree].setText(String.valueOf(db.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].getNappeDetail().getCables()[iterationCable].temperatureMesuree));
					
					// Unlike the height, the temperature is not stored per row: changeTempMesuree
					// spreads the parsed value to every field and every cable of nappes 3 to 5.
					EditTextTempMesuree[index_EditTextTempMesuree].setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							Editable	value =	((NewEditText) v).getText();
							double 		valueDouble;
							
							if (value.length() > 0) {
								try {
									valueDouble = Double.parseDouble(value.toString());
								} catch (NumberFormatException error) {
									valueDouble = 0;
								}
							} else {
								valueDouble = 0;
							}
							
							CableFTForm.this.changeTempMesuree(valueDouble);
						}
					});
					cable_ligne_fleches.addView(EditTextTempMesuree[index_EditTextTempMesuree]);
					
					layout_cable_ligne.addView(cable_ligne_fleches, wrapWrap);
					/* ~~~~~~~~~ FIN RELEVE DE FLECHES ~~~~~~~~~ */
					
					index_EditTextTempMesuree++;
				}
				
				// Each cable row sits in its own horizontal scroller, so a wide row scrolls
				// instead of being clipped.
				HorizontalScrollView	scrollCable = new HorizontalScrollView(this.Controller);
				scrollCable.setBackgroundColor(bgColor_1);
				scrollCable.addView(layout_cable_ligne, wrapWrap);
				
				// Alternance des couleurs de fond
				int tmpColor = bgColor_1;
				bgColor_1 = bgColor_2;
				bgColor_2 = tmpColor;
				
				layout_nappe.addView(scrollCable, matchWrap);
			}
			/* ~~~~~~~~~ FIN LIGNES CABLES ~~~~~~~~~ */
			
			/* ~~~~~~~~~ LIGNE AJOUTER CABLE ~~~~~~~~~ */
			
			LinearLayout layout_ajouter_cable = new LinearLayout(this.Controller);
			layout_ajouter_cable.setOrientation(LinearLayout.HORIZONTAL);
			layout_ajouter_cable.setGravity(Gravity.CENTER_VERTICAL);
			layout_ajouter_cable.setPadding(padding_5, padding_5, 0, padding_5);
			
			// Txt Operateur
			NewTextView ajouter_cable_txt_operateur = new NewTextView(this.Controller);
			ajouter_cable_txt_operateur.setText("Opérateur:");
			ajouter_cable_txt_operateur.setGravity(Gravity.CENTER_VERTICAL);
			layout_ajouter_cable.addView(ajouter_cable_txt_operateur);
			
			// Spinner Operateur
			SpinnerOperateur[iterationNappe] = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			layout_ajouter_cable.addView(SpinnerOperateur[iterationNappe]);
			
			// Txt Type
			NewTextView ajouter_cable_txt_type = new NewTextView(this.Controller);
			ajouter_cable_txt_type.setText("Type:");
			ajouter_cable_txt_type.setGravity(Gravity.CENTER_VERTICAL);
			layout_ajouter_cable.addView(ajouter_cable_txt_type);
			
			// Spinner Type
			SpinnerTypeCable[iterationNappe] = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			layout_ajouter_cable.addView(SpinnerTypeCable[iterationNappe]);
			
			// Txt Modèle
			NewTextView ajouter_cable_txt_modele = new NewTextView(this.Controller);
			ajouter_cable_txt_modele.setText("Modèle:");
			ajouter_cable_txt_modele.setGravity(Gravity.CENTER_VERTICAL);
			layout_ajouter_cable.addView(ajouter_cable_txt_modele);
			
			// Spinner Modèle
			SpinnerModele[iterationNappe] = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			layout_ajouter_cable.addView(SpinnerModele[iterationNappe]);
			
			// Bouton Valider
			ButtonValider[iterationNappe] = (NewImageButton) this.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
			ButtonValider[iterationNappe].setImageResource(android.R.drawable.ic_menu_add);
			// Stays hidden until the model spinner reports a selection; ResetSpinnerModele hides
			// it again whenever the chosen type has no models.
			ButtonValider[iterationNappe].setVisibility(View.GONE);
			
			ButtonValider[iterationNappe].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AddCableNappe(iterationNappe);
				}
			});
			layout_ajouter_cable.addView(ButtonValider[iterationNappe]);
			
			HorizontalScrollView	scrollAddCable = new HorizontalScrollView(this.Controller);
			scrollAddCable.setBackgroundColor(bgColor);
			scrollAddCable.addView(layout_ajouter_cable, matchWrap);
			
			layout_nappe.addView(scrollAddCable, matchWrap);
			/* ~~~~~~~~~ FIN LIGNE AJOUTER CABLE ~~~~~~~~~ */
			
			this.Layout.addView(layout_nappe, matchWrap);
			
			// Adapters and listeners are set after the views are added; ResetSpinnerModele starts
			// the model spinner empty, with the add button hidden until a type with models is
			// picked.
			SpinnerOperateur[iterationNappe].setOperateurAdapter(this.Controller);
			SpinnerTypeCable[iterationNappe].setAdapter(new ArrayAdapter<CableTypeCable>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, CableTypeCable));
			ResetSpinnerModele(iterationNappe);
			
			SpinnerTypeCable[iterationNappe].setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {setSpinnerModele(iterationNappe);}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			// Any selection, including a header row of a long list, shows the add button, which is
			// why AddCableNappe checks the model Id.
			SpinnerModele[iterationNappe].setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					setBoutonValider(iterationNappe);
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
		
		// The Valider row sits after all nappes and is rebuilt along with them.
		LinearLayout layout_valider = new LinearLayout(this.Controller);
		layout_valider.setGravity(Gravity.RIGHT);
		
		NewButton valider = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		valider.setText("Valider");
		
		valider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Valider();
			}
		});
		layout_valider.addView(valider);
		
		this.Layout.addView(layout_valider, matchWrap);
	}
	
	/**
	 * Shares one measuring temperature across the form: entering 12.5 in any row sets every
	 * temperature field to "12.5" and every cable of nappes 3 to 5 to 12.5, including cables on
	 * nappes without a relevé line.
	 */
	public void changeTempMesuree(double value) {
		Database db = Database.getInstance();
		
		String strValue = String.valueOf(value);
		
		// Seules les nappes avec relevé de flèches ont un champ
		for (NewEditText field : this.EditTextTempMesuree) {
			if (field != null) {
				field.setText(strValue);
			}
		}
		
		for (int i = 3; i < 6; i++) {
			for (CableNappe cable : db.support.getAeriens()[this.AerienForm.Position].getNappes()[i].getNappeDetail().getCables()) {
				cable.temperatureMesuree = value;
			}
		}
	}
	
	/**
	 * Focus is cleared first so that a pending height or temperature edit is written to the
	 * database before it is copied. The copy gets id -1 and the source's type, operator, height
	 * and temperature, and is appended at the end of the same nappe.
	 */
	public void onClickDuplicateButton(int iNappe, int iCable) {
		if (this.Dialog.getCurrentFocus() != null) this.Dialog.getCurrentFocus().clearFocus();
		
		Database db = Database.getInstance();
		
		CableNappe cableNappe = db.support.getAeriens()[this.AerienForm.Position].getNappes()[iNappe].getNappeDetail().getCables()[iCable];
		
		addCable(iNappe, new CableNappe(-1, cableNappe.getTypeCable(), cableNappe.getOperateur(), cableNappe.hauteurMesuree, cableNappe.temperatureMesuree));
	}
	
	/**
	 * Clearing focus commits a pending edit while the captured row indices still match the cable
	 * array, so the write lands on the right cable before the array shrinks.
	 */
	public void onClickDeleteButton(int iNappe, int iCable) {
		if (this.Dialog.getCurrentFocus() != null) this.Dialog.getCurrentFocus().clearFocus();
		
		Database db = Database.getInstance();
		Nappe nappe = db.support.getAeriens()[this.AerienForm.Position].getNappes()[iNappe];
		
		CableNappe[] tmpCables = nappe.getNappeDetail().getCables();
		
		// Copies every cable except iCable into an array one shorter: with cables A, B, C and
		// iCable 1, the nappe keeps A and C.
		nappe.getNappeDetail().cables = new CableNappe[tmpCables.length-1];
		
		int y = 0;
		for (int x = 0; x < tmpCables.length; x++) {
			if (x != iCable) {
				nappe.getNappeDetail().cables[y] = tmpCables[x];
				y++;
			}
		}
		this.RefreshTableau();
	}
	
	/**
	 * Edits are written into the database when a field loses focus, so focus is cleared before
	 * closing the dialog.
	 */
	public void Valider() {
		if (this.Dialog.getCurrentFocus() != null) this.Dialog.getCurrentFocus().clearFocus();
		this.dismiss();
	}
	
	/**
	 * Keeps type names unique regardless of case: a matching entry absorbs the new models, with
	 * duplicate model names dropped; otherwise the entry is appended to a copied array one longer.
	 */
	public void AddCableTypeCable(CableTypeCable cableTypeCable) {
		boolean exist = false;
		
		// Si le type de câble existe déjà
		for (int i = 0; i < CableTypeCable.length; i++) {
			if (CableTypeCable[i].Nom.equalsIgnoreCase(cableTypeCable.Nom)) {
				CableTypeCable[i].AddArrayModele(cableTypeCable.Modele);
				exist = true;
			}
		}
		
		if (exist) return;
		
		CableTypeCable newArray[] = new CableTypeCable[CableTypeCable.length+1];
		
		for (int i = 0; i < CableTypeCable.length; i++) {
			newArray[i] = CableTypeCable[i];
		}
		
		newArray[newArray.length-1] = cableTypeCable;
		
		this.CableTypeCable = newArray;
	}
	
	/**
	 * Uses the type spinner's position as an index into CableTypeCable; a type with no models,
	 * such as the "---" entry, resets the model spinner instead of showing an empty list.
	 */
	public void setSpinnerModele(int iNappe) {
		if (CableTypeCable[SpinnerTypeCable[iNappe].getSelectedItemPosition()].Modele.length == 0) {
			ResetSpinnerModele(iNappe);
		} else {
			SpinnerModele[iNappe].setAdapter(new ArrayAdapter<CableModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, CableTypeCable[SpinnerTypeCable[iNappe].getSelectedItemPosition()].getSpinnerModeles()));
		}
	}
	
	public void setBoutonValider(int iNappe) {
		ButtonValider[iNappe].setVisibility(View.VISIBLE);
	}
	
	public void AddCableNappe(int iNappe) {
		// Only "no selection" is refused here: position 0 is a real model in lists of fewer than 5,
		// and the header rows of longer lists carry Id -1, refused below.
		if (SpinnerModele[iNappe].getSelectedItemPosition() == -1) {
			this.Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
		} else {
			// The model position indexes getSpinnerModeles, the same cached array the model
			// adapter was built on, so header rows and the top-five copies resolve to the entries
			// shown.
			int IdModele = CableTypeCable[SpinnerTypeCable[iNappe].getSelectedItemPosition()].getSpinnerModeles()[SpinnerModele[iNappe].getSelectedItemPosition()].Id;
			
			if(IdModele == -1) {
				this.Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
			} else {
				Database db = Database.getInstance();
				// A new cable gets id -1, starts with height and temperature 0, and takes its
				// operator from that nappe's operator spinner.
				addCable(iNappe, new CableNappe(-1, db.getProjetTypeCableById(IdModele), SpinnerOperateur[iNappe].getOperateurSelected(), 0, 0));
			}
		}
	}
	
	/**
	 * Appends by copying into an array one longer, then rebuilds the table so the new row and its
	 * listeners exist.
	 */
	public void addCable(int iNappe, CableNappe cableNappe) {
		Database db = Database.getInstance();
		Nappe nappe = db.support.getAeriens()[this.AerienForm.Position].getNappes()[iNappe];
		
		CableNappe[] tmpCables = nappe.getNappeDetail().getCables();
		
		nappe.getNappeDetail().cables = new CableNappe[tmpCables.length+1];
		
		for (int i = 0; i < tmpCables.length; i++) {
			nappe.getNappeDetail().cables[i] = tmpCables[i];
		}
		nappe.getNappeDetail().cables[tmpCables.length] = cableNappe;
		this.RefreshTableau();
	}
	
	public void ResetSpinnerModele(int iNappe) {
		ButtonValider[iNappe].setVisibility(View.GONE);
		SpinnerModele[iNappe].setAdapter(new ArrayAdapter<CableModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new CableModele[0]));
	}
	
	/**
	 * One type name with its models; spinnerModele caches the list the model spinner shows and is
	 * emptied whenever a model is added.
	 */
	public class CableTypeCable {
		public String 			Nom;
		public CableModele[] 	Modele = new CableModele[0];
		
		public CableTypeCable(String nom, CableModele[] modele) {
			this.Nom = nom;
			this.AddArrayModele(modele);
		}
		
		public void AddArrayModele(CableModele[] modele) {
			
			for (int i = 0; i < modele.length; i++) {
				this.AddModele(modele[i]);
			}
		}

		/**
		 * Model names are unique within a type regardless of case; a duplicate is dropped without
		 * notice.
		 */
		public void AddModele(CableModele cableModele) {
			boolean exist = false;
			
			for (int i = 0; i < this.Modele.length; i++) {
				if (this.Modele[i].Nom.equalsIgnoreCase(cableModele.Nom)) {
					exist = true;
				}
			}
			
			if (exist) return;
			
			CableModele[] newArray = new CableModele[this.Modele.length+1];
					
			System.arraycopy(this.Modele, 0, newArray, 0, this.Modele.length);
			newArray[newArray.length-1] = cableModele;
			
			this.Modele = newArray;				
			// Emptying the cache forces getSpinnerModeles to rebuild with the new model included.
			this.spinnerModele = new CableModele[0];
		}
		
		public CableModele[]	spinnerModele = new CableModele[0];
		
		/**
		 * With fewer than 5 models the list is Modele itself. Otherwise it is a header, the five
		 * highest-Order models, a second header, then every model in insertion order, n + 7
		 * entries in all: for 8 models, positions 1 to 5 hold the top five and 7 to 14 hold all
		 * eight. Headers carry Id -1.
		 */
		public CableModele[] getSpinnerModeles() {
			// An empty cache means not yet built, so a type with no models rebuilds its list on
			// each call.
			if (this.spinnerModele.length > 0) {
				return this.spinnerModele;
			} else {
				if (this.Modele.length < 5) {
					this.spinnerModele = this.Modele;
				} else {
					CableModele[] cableModeleTrie = new CableModele[this.Modele.length];
					
					System.arraycopy(this.Modele, 0, cableModeleTrie, 0, this.Modele.length);
					Arrays.sort(cableModeleTrie);
					
					this.spinnerModele = new CableModele[this.Modele.length+7];
					
					this.spinnerModele[0] = new CableModele(-1, "----- Câble les plus utilisés -----", 0);
					
					System.arraycopy(cableModeleTrie, 0, this.spinnerModele, 1, 5);
					
					this.spinnerModele[6] = new CableModele(-1, "----- Liste des câbles -----", 0);
					
					System.arraycopy(this.Modele, 0, this.spinnerModele, 7, this.Modele.length);
				}
				
				return this.spinnerModele;
			}
		}
		
		public String toString() {
			return this.Nom; 
		}
	}
	
	/**
	 * Order ranks models for the top-five block; compareTo returns the other's Order minus this
	 * one's, so Arrays.sort puts higher Order first: Orders 2, 9, 5 sort to 9, 5, 2.
	 */
	public class CableModele implements Comparable {
		public int Id;
		public String Nom;
		public int Order;
		
		public CableModele(int id, String nom, int order) {
			this.Id = id;
			this.Nom = nom;
			this.Order = order;
		}
		
		public String toString() {
			return this.Nom;
		}

		@Override
		public int compareTo(Object object) {
			CableModele cm = (CableModele) object;
			
			return cm.Order - this.Order;
		}
	}
	
	/**
	 * Creates this.Dialog, puts the title and Layout in a vertical scroller, and makes the window
	 * fill the screen; it must be called once after construction, and returns this form for
	 * chaining.
	 */
	public CableFTForm show(String title) {
		LayoutParams matchWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int padding = Function.convertDp2Px(20);
		
		// Titre
		NewTextView form_title = new NewTextView(this.Controller);
		form_title.setText(title);
		form_title.setTextColor(this.Controller.getResources().getColor(R.color.white));
		form_title.setBackgroundResource(R.drawable.title_background);
		form_title.setPadding(padding, padding, padding, padding);
		
		LinearLayout layout = new LinearLayout(this.Controller);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The container can itself take focus in touch mode.
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		layout.addView(form_title, matchWrap);
		layout.addView(this.Layout, matchWrap);
		
		ScrollView scroller = new ScrollView(this.Controller);
		scroller.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor));
		scroller.addView(layout, matchWrap);
		
		this.Dialog	= new Dialog(this.Controller);
		this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.Dialog.setContentView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(this.Dialog.getWindow().getAttributes());
		lp.width 	= WindowManager.LayoutParams.MATCH_PARENT;
		lp.height 	= WindowManager.LayoutParams.MATCH_PARENT;
		
		this.Dialog.getWindow().setAttributes(lp);
		this.Dialog.getWindow().setSoftInputMode(3);
		// Runs on every dismissal, whether through Valider or by cancelling, so AerienForm redraws
		// its table from the edited data.
		this.Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				AerienForm.RefreshFTTableau();
			}
		});
		this.Dialog.show();
		
		return this;
	}
	
	/**
	 * Requires show to have run; unlike Valider, it does not clear focus first.
	 */
	public CableFTForm dismiss() {
		this.Dialog.dismiss();
		return this;
	}
}
