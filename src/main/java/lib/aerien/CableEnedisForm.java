/*
 * Builds a full-screen dialog for editing the cables of the three nappes of one aerial span, taken
 * from Database.getInstance().support.getAeriens()[AerienForm.Position]. The constructor groups
 * the visible project cable types by isolation value into CableIsolation, and RefreshTableau
 * rebuilds every view from the database state. Each nappe gets a title, an armement spinner, one
 * row per cable with duplicate and delete buttons, optional sag-survey fields, and an add row
 * chained as isolation spinner, then model spinner, then add button. Add, duplicate and delete
 * change the nappe's cables array in the database and then call RefreshTableau again. show() must
 * run before duplicate, delete or Valider, since they use Dialog; on dismiss the photo is saved to
 * nappe 0 and the parent table is refreshed.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.util.Arrays;

import lib.database.CableNappe;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.ProjetTypeCable;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

@SuppressWarnings("rawtypes")
public class CableEnedisForm {
	/**
	 * Groups the cable models that share one isolation value. Modele holds models with names
	 * unique ignoring case; spinnerModele caches the list given to the model spinner and is
	 * emptied whenever a model is added.
	 */
	public class CableIsolation {
		public int Isolation;
		public CableModele[] Modele = new CableModele[0];
		public CableModele[] spinnerModele = new CableModele[0];

		/**
		 * Goes through AddArrayModele, so duplicate names inside the given array are dropped as
		 * well.
		 */
		public CableIsolation(int isolation, CableModele[] modele) {
			this.Isolation = isolation;
			this.AddArrayModele(modele);
		}

		public void AddArrayModele(CableModele[] array) {
			for (int i = 0; i < array.length; i++) {
				this.AddModele(array[i]);
			}
		}

		/**
		 * Names are compared ignoring case and the first model with a name is kept, so "abc" added
		 * after "ABC" is ignored. Otherwise the array grows by one copy and the spinner cache is
		 * cleared, so the next getSpinnerModeles call rebuilds it.
		 */
		public void AddModele(CableModele modele) {
			boolean exist = false;
			for (int i = 0; i < this.Modele.length; i++) {
				if (this.Modele[i].Nom.equalsIgnoreCase(modele.Nom))
					exist = true;
			}
			if (exist)
				return;
			CableModele[] temp = this.Modele;
			this.Modele = new CableModele[temp.length + 1];
			System.arraycopy(temp, 0, this.Modele, 0, temp.length);
			this.Modele[temp.length] = modele;
			this.spinnerModele = new CableModele[0];
		}

		@SuppressWarnings("unchecked")
		public CableModele[] getSpinnerModeles() {
			// An empty Modele array never fills the cache, so that case reaches the branch below
			// on each call and returns the empty array.
			if (this.spinnerModele.length > 0)
				return this.spinnerModele;
			if (this.Modele.length < 5) {
				this.spinnerModele = this.Modele;
				return this.spinnerModele;
			}

			// Five models with the highest order first, then the full list
			CableModele[] temp = new CableModele[this.Modele.length];
			System.arraycopy(this.Modele, 0, temp, 0, this.Modele.length);
			// Sorting a copy keeps Modele in insertion order for the full list; compareTo puts
			// higher Order first.
			Arrays.sort(temp);
			this.spinnerModele = new CableModele[this.Modele.length + 7];
			this.spinnerModele[0] = new CableModele(-1, "----- Câble les plus utilisés -----", 0);
			System.arraycopy(temp, 0, spinnerModele, 1, 5);
			this.spinnerModele[6] = new CableModele(-1, "----- Liste des câbles -----", 0);
			System.arraycopy(this.Modele, 0, spinnerModele, 7, this.Modele.length);

			return this.spinnerModele;
		}

		@Override
		public String toString() {
			// Isolation -1 marks the placeholder entry that opens the isolation spinner.
			return (this.Isolation == -1) ? "---" : ProjetTypeCable.getIsolationString(this.Isolation);
		}
	};

	/**
	 * Spinner item: ArrayAdapter shows toString(), the model label. compareTo returns the other
	 * Order minus this Order, so sorting is descending: Order 9 against Order 3 gives 3 - 9 = -6,
	 * and 9 comes first. Comparable is raw here, hence the rawtypes suppression on the class.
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

		@Override
		public String toString() {
			return this.Nom;
		}

		@Override
		public int compareTo(Object obj) {
			return ((CableModele) obj).Order - this.Order;
		}
	};

	/**
	 * Starts with the placeholder (Isolation -1, no models), so position 0 of each isolation
	 * spinner resets the model spinner. Spinner positions equal indexes in this array because the
	 * adapter is built directly on it.
	 */
	public CableIsolation[] CableIsolation = { new CableIsolation(-1, new CableModele[] {}) };

	/**
	 * Set only by show(); duplicate, delete and Valider call getCurrentFocus on it.
	 */
	public Dialog Dialog;
	public AerienForm AerienForm;
	public ControllerActivity Controller;
	public LinearLayout Layout;
	/**
	 * This and the next two arrays hold one entry per nappe (indexes 0 to 2) and are recreated by
	 * each RefreshTableau.
	 */
	public NewSpinner[] SpinnerIsolation;
	public NewSpinner[] SpinnerModele;
	public NewImageButton[] ButtonValider;
	/**
	 * Sized to the total cable count of the three nappes but filled only for cables in nappes with
	 * ReleveFleches == 1, so entries can stay null.
	 */
	public NewEditText[] EditTextTempMesuree;
	/**
	 * Kept across rebuilds so the photo already loaded can be handed to the new image view.
	 */
	public ImgView imgView;

	/**
	 * Needs parent.Controller set, and the database must already hold the support, its aerial
	 * spans and the project cable types.
	 */
	public CableEnedisForm(AerienForm parent) {
		super();
		Database instance = Database.getInstance();
		this.AerienForm = parent;
		this.Controller = parent.Controller;

		final int PADDING_BASE = Function.convertDp2Px(20);
		int i = 0;

		for (i = 0; i < instance.projetTypesCable.length; i++) {
			ProjetTypeCable modele = instance.projetTypesCable[i];
			// Types whose Type equals the name of the second projetTypeCableTypes entry are
			// skipped, as are invisible ones. For Nom "X" and Diametre 12 the label reads "X
			// (Diam. 12)", or "X (Diam. 12 - D)" with Description "D".
			if (!modele.Type.equals(instance.projetTypeCableTypes[1].nom)) {
				if (modele.Invisible == 1)
					continue;
				CableModele cableModele = new CableModele(modele.id,
						modele.Nom + " (Diam. " + modele.Diametre
								+ (!modele.Description.equals("") ? " - " + modele.Description : "") + ")",
						modele.order);
				// Each type becomes a one-model group; AddCableIsolation merges it into the
				// existing group with the same isolation value.
				CableIsolation cableIsolation = new CableIsolation(modele.Isolation, new CableModele[] { cableModele });
				this.AddCableIsolation(cableIsolation);
			}
		}

		this.Layout = new LinearLayout(this.Controller);
		this.Layout.setOrientation(LinearLayout.VERTICAL);
		this.Layout.setPadding(PADDING_BASE, PADDING_BASE, PADDING_BASE, PADDING_BASE);

		// Layout must exist before this call, because RefreshTableau clears and fills it.
		this.RefreshTableau();
	}

	/**
	 * Clears Layout and rebuilds every view, listener and spinner from the database, so selections
	 * in progress are lost. Cable indexes captured by listeners stay valid because every change to
	 * a cables array is followed by a rebuild. Reads nappes 0 to 2, so each span needs at least
	 * three nappes.
	 */
	public void RefreshTableau() {
		this.Layout.removeAllViews();

		Database instance = Database.getInstance();

		final int PADDING_SMALL = Function.convertDp2Px(10);
		final int PADDING_MEDIUM = Function.convertDp2Px(20);
		final int PADDING_LARGE = Function.convertDp2Px(30);
		LinearLayout.LayoutParams layoutMatchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams layoutWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int NbCables = 0;
		
		// The total across the three nappes sizes EditTextTempMesuree; NbMesure below advances
		// only for cables that get a temperature field.
		for (int n = 0; n < 3; n++)
			NbCables += instance.support.getAeriens()[this.AerienForm.Position].getNappes()[n].getNappeDetail().getCables().length;

		this.SpinnerIsolation = new NewSpinner[3];
		this.SpinnerModele = new NewSpinner[3];
		this.ButtonValider = new NewImageButton[3];
		this.EditTextTempMesuree = new NewEditText[NbCables];

		int NbMesure = 0;
		for (int i_nappe = 0; i_nappe < 3; i_nappe++) {
			final Nappe nappe = instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i_nappe];

			final int iterationNappe = i_nappe;

			LinearLayout NappeLayout = new LinearLayout(this.Controller);
			NappeLayout.setOrientation(LinearLayout.VERTICAL);
			NappeLayout.setPadding(0, PADDING_SMALL, 0, PADDING_LARGE);

			LinearLayout LayoutNappeTitre = new LinearLayout(Controller);
			LayoutNappeTitre.setOrientation(LinearLayout.HORIZONTAL);
			LayoutNappeTitre.setGravity(Gravity.CENTER_VERTICAL);
			LayoutNappeTitre.setPadding(PADDING_LARGE, 0, 0, PADDING_MEDIUM);

			NewTextView NappeTitre = new NewTextView(Controller);
			NappeTitre.setText(nappe.getNappeDetail().getNappeNom().nomEnedis);
			NappeTitre.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
			NappeTitre.setTypeface(null, Typeface.BOLD);
			NappeTitre.setGravity(Gravity.CENTER_VERTICAL);
			LayoutNappeTitre.addView(NappeTitre, layoutWrapParams);

			NappeLayout.addView(LayoutNappeTitre, layoutMatchParams);

			LinearLayout cableLayout;
			HorizontalScrollView scrollView;
			NewEditText hauteur_mesure;

			LinearLayout softCable;
			NewTextView tx;

			LinearLayout softArmement = new LinearLayout(this.Controller);
			softArmement.setOrientation(LinearLayout.HORIZONTAL);
			softArmement.setGravity(Gravity.CENTER_VERTICAL);
			softArmement.setPadding(PADDING_LARGE, 0, 0, PADDING_MEDIUM);

			final NewTextView TextArmement = new NewTextView(this.Controller);
			TextArmement.setText("Armement:");
			TextArmement.setPadding(PADDING_MEDIUM, 0, PADDING_SMALL, 0);
			TextArmement.setGravity(Gravity.CENTER_VERTICAL);
			TextArmement.setVisibility(View.GONE);
			softArmement.addView(TextArmement);

			// Hidden until a cable of this nappe with Isolation 0 is found in the loop below.
			final NewSpinner NSArmement = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			NSArmement.setPoteauNappeArmementAdapter(this.Controller);
			NSArmement.setSelectionByPoteauNappeArmement(this.Controller, instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i_nappe].armement);
			NSArmement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Database instance = Database.getInstance();

					// Uses the spinner position as an index into poteauNappeArmements and stores
					// that entry's name, so the adapter set above must list the entries in the
					// same order.
					instance.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe].armement = instance.poteauNappeArmements[NSArmement.getSelectedItemPosition()].nom;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			NSArmement.setVisibility(View.GONE);
			softArmement.addView(NSArmement);

			NappeLayout.addView(softArmement, layoutMatchParams);

			// ALTERNATE BG LINE COLOR
			int bgColor_odd = this.Controller.getResources().getColor(R.color.bgColor_0);
			int bgColor_even = this.Controller.getResources().getColor(R.color.bgColor_1);
			int bgColor_last = this.Controller.getResources().getColor(R.color.bgColor_2);
			int bgColor = bgColor_even;

			for (int i_cable = 0; i_cable < nappe.getNappeDetail().getCables().length; i_cable++) {
				final CableNappe cableNappe = nappe.getNappeDetail().getCables()[i_cable];

				// One cable with Isolation 0 is enough to show the armement label and spinner for
				// the whole nappe.
				if (cableNappe.getTypeCable().Isolation == 0) {
					TextArmement.setVisibility(View.VISIBLE);
					NSArmement.setVisibility(View.VISIBLE);
				}

				cableLayout = new LinearLayout(this.Controller);
				cableLayout.setOrientation(LinearLayout.VERTICAL);
				cableLayout.setGravity(Gravity.CENTER_VERTICAL);
				cableLayout.setPadding(0, 0, 0, 0);

				softCable = new LinearLayout(this.Controller);
				softCable.setOrientation(LinearLayout.HORIZONTAL);
				softCable.setGravity(Gravity.CENTER_VERTICAL);
				softCable.setPadding(PADDING_SMALL, PADDING_SMALL, 0, PADDING_SMALL);

				tx = new NewTextView(this.Controller);
				tx.setText("Câble:");
				tx.setPadding(0, 0, PADDING_SMALL, 0);
				tx.setGravity(Gravity.CENTER_VERTICAL);
				softCable.addView(tx);

				tx = new NewTextView(this.Controller);
				tx.setText(cableNappe.getTypeCable().Nom);
				tx.setGravity(Gravity.CENTER_VERTICAL);
				tx.setPadding(0, 0, PADDING_MEDIUM, 0);
				softCable.addView(tx);

				tx = new NewTextView(this.Controller);
				tx.setText("Isolation:");
				tx.setPadding(0, 0, PADDING_SMALL, 0);
				tx.setGravity(Gravity.CENTER_VERTICAL);
				softCable.addView(tx);

				tx = new NewTextView(this.Controller);
				// Only Isolation 1 reads "Oui"; every other value, including 0, reads "Non".
				tx.setText((cableNappe.getTypeCable().Isolation == 1) ? "Oui" : "Non");
				tx.setGravity(Gravity.CENTER_VERTICAL);
				tx.setPadding(0, 0, PADDING_MEDIUM, 0);
				softCable.addView(tx);

				NewImageButton button = (NewImageButton) this.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
				button.setImageResource(android.R.drawable.ic_menu_set_as);

				// The index is frozen when the rows are built; it stays right because duplicate
				// and delete both rebuild the table.
				final int iterationCable = i_cable;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CableEnedisForm.this.onClickDuplicateButton(iterationNappe, iterationCable);
					}
				});

				softCable.addView(button);

				NewImageButton button2 = (NewImageButton) this.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
				button2.setImageResource(android.R.drawable.ic_menu_delete);
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CableEnedisForm.this.onClickDeleteButton(iterationNappe, iterationCable);
					}
				});

				softCable.addView(button2);

				cableLayout.addView(softCable, layoutWrapParams);

				// The sag-survey row appears only for nappes whose detail has ReleveFleches == 1.
				if (instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i_nappe].getNappeDetail().ReleveFleches == 1) {
					hauteur_mesure = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
					// Only the temperature field is kept in a field array, because
					// changeTempMesuree must rewrite every one of them; the height field stays
					// local.
					this.EditTextTempMesuree[NbMesure] = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
					softCable = new LinearLayout(this.Controller);
					softCable.setOrientation(LinearLayout.HORIZONTAL);
					softCable.setGravity(Gravity.CENTER_VERTICAL);
					softCable.setPadding(PADDING_SMALL, PADDING_SMALL, 0, PADDING_SMALL);

					tx = new NewTextView(this.Controller);
					tx.setText("Relevé de flèches");
					tx.setTypeface(null, Typeface.BOLD);
					tx.setPadding(0, 0, PADDING_MEDIUM, 0);
					tx.setGravity(Gravity.CENTER_VERTICAL);
					softCable.addView(tx);

					tx = new NewTextView(this.Controller);
					tx.setText("Hauteur mesurée:");
					tx.setPadding(0, 0, PADDING_SMALL, 0);
					tx.setGravity(Gravity.CENTER_VERTICAL);
					softCable.addView(tx);

					hauteur_mesure.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// A stored 0 leaves the field empty, so zero and "not measured" look the same.
					if (instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i_nappe].getNappeDetail().getCables()[i_cable].hauteurMesuree != 0) {
						hauteur_mesure
								.setText(String.valueOf(instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i_nappe].getNappeDetail().getCables()[i_cable].hauteurMesuree));
					}

					final int iterationNappe3 = i_nappe;
					final int iterationCable3 = i_cable;
					// Runs on both focus gain and focus loss and writes the parsed value each
					// time. Empty or unparsable text stores 0, for example "1,5" makes
					// Double.parseDouble throw, so 0 is written.
					hauteur_mesure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							Database instance = Database.getInstance();

							Editable number = ((NewEditText) v).getText();
							double d = 0;

							if (number.length() > 0) {
								try {
									d = Double.parseDouble(number.toString());
								} catch (NumberFormatException err) {
									d = 0;
								}
							}

							Nappe nappeCourante = instance.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe3];

							if (nappeCourante.getNappeDetail().getNappesLiees().length > 0) {
								Nappe nappeLiee = nappeCourante.getNappeDetail().getNappesLiees()[0];
							}

							// Writes through the nappe and cable indexes captured at build time.
							instance.support.getAeriens()[AerienForm.Position].getNappes()[iterationNappe3].getNappeDetail().getCables()[iterationCable3].hauteurMesuree = d;
						}
					});
					softCable.addView(hauteur_mesure);

					tx = new NewTextView(this.Controller);
					tx.setText("Temp. de mesure:");
					tx.setGravity(Gravity.CENTER_VERTICAL);
					tx.setPadding(0, 0, PADDING_SMALL, 0);
					softCable.addView(tx);

					this.EditTextTempMesuree[NbMesure].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					if (instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i_nappe].getNappeDetail().getCables()[i_cable].temperatureMesuree != 0) {
						this.EditTextTempMesuree[NbMesure]
								.setText(String.valueOf(instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i_nappe].getNappeDetail().getCables()[i_cable].temperatureMesuree));
					}

					// One temperature is shared: any edit is pushed through changeTempMesuree to
					// every field and every cable of the three nappes.
					this.EditTextTempMesuree[NbMesure].setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							Editable number = ((NewEditText) v).getText();
							double d = 0;

							if (number.length() > 0) {
								try {
									d = Double.parseDouble(number.toString());
								} catch (NumberFormatException err) {
									d = 0;
								}
							}

							CableEnedisForm.this.changeTempMesuree(d);
						}
					});
					softCable.addView(this.EditTextTempMesuree[NbMesure]);

					cableLayout.addView(softCable, layoutWrapParams);
					NbMesure++;

				}

				// Each cable row sits in its own horizontal scroll view so wide rows can scroll
				// sideways.
				scrollView = new HorizontalScrollView(this.Controller);
				scrollView.setBackgroundColor(bgColor);
				scrollView.addView(cableLayout, layoutWrapParams);
				NappeLayout.addView(scrollView, layoutMatchParams);
				bgColor = (bgColor == bgColor_even) ? bgColor_last : bgColor_even;
			}

			// Add row: the isolation choice fills the model spinner, and the add button stays
			// hidden until a model is chosen.
			LinearLayout cable = new LinearLayout(this.Controller);
			cable.setOrientation(LinearLayout.HORIZONTAL);
			cable.setGravity(Gravity.CENTER_VERTICAL);
			cable.setPadding(PADDING_SMALL, PADDING_SMALL, 0, PADDING_SMALL);

			NewTextView text = new NewTextView(this.Controller);
			text.setText("Isolation:");
			text.setGravity(Gravity.CENTER_VERTICAL);
			cable.addView(text);

			this.SpinnerIsolation[i_nappe] = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			cable.addView(this.SpinnerIsolation[i_nappe]);

			text = new NewTextView(this.Controller);
			text.setText("Modèle:");
			text.setGravity(Gravity.CENTER_VERTICAL);
			cable.addView(text);

			this.SpinnerModele[i_nappe] = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
			cable.addView(this.SpinnerModele[i_nappe]);

			this.ButtonValider[i_nappe] = (NewImageButton) this.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
			this.ButtonValider[i_nappe].setImageResource(android.R.drawable.ic_menu_add);
			this.ButtonValider[i_nappe].setVisibility(View.GONE);

			final int nappe_ = i_nappe;
			this.ButtonValider[i_nappe].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CableEnedisForm.this.AddCableNappe(nappe_);
				}
			});

			cable.addView(this.ButtonValider[i_nappe]);

			scrollView = new HorizontalScrollView(this.Controller);
			scrollView.setBackgroundColor(bgColor_odd);
			scrollView.addView(cable, layoutMatchParams);
			NappeLayout.addView(scrollView, layoutMatchParams);

			this.Layout.addView(NappeLayout, layoutMatchParams);

			if (true) {
				// The adapter wraps the CableIsolation array, so positions map onto its indexes;
				// the model spinner starts empty and the add button hidden.
				NewSpinner NewSpinner = this.SpinnerIsolation[i_nappe];
				ArrayAdapter<CableIsolation> adapter = new ArrayAdapter<CableIsolation>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text,
						this.CableIsolation);
				NewSpinner.setAdapter(adapter);
				this.ResetSpinnerModele(i_nappe);
			}

			final int nappeIndex = i_nappe;
			// The selected isolation group fills the model spinner, or resets it when the group
			// has no models, as the placeholder does.
			this.SpinnerIsolation[i_nappe].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					setSpinnerModele(nappeIndex);
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			final int nappeIndex2 = i_nappe;
			// Any selection shows the add button, header entries included; AddCableNappe refuses
			// those. Only ResetSpinnerModele hides it again.
			this.SpinnerModele[i_nappe].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					setBoutonValider(nappeIndex2);
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

		// Depends only on nappe 0's ReleveFleches flag, and the photo belongs to nappe 0's detail
		// whatever the other nappes hold.
		if (instance.support.getAeriens()[this.AerienForm.Position].getNappes()[0].getNappeDetail().ReleveFleches == 1) {
			LinearLayout layoutImg = new LinearLayout(this.Controller);
			layoutImg.setGravity(Gravity.CENTER_HORIZONTAL);

			NewRelativeLayout relativeLayout = new NewRelativeLayout(this.Controller);
			layoutImg.addView(relativeLayout, Function.convertDp2Px(480), Function.convertDp2Px(360));

			// A new image view is made on each rebuild, and a photo already held by the previous
			// one is copied into it so the image survives the rebuild.
			ImgView imgView = new ImgView(this.AerienForm.Support, relativeLayout,
					instance.support.getAeriens()[this.AerienForm.Position].getNappes()[0].getNappeDetail(), NappeDetail.AERIEN_FLECHES_PHOTOS_1);
			if (this.imgView != null) {
				if (!this.imgView.getBase64().equals("")) {
					imgView.base64ToFile(this.imgView.getBase64(), null, true);
				}
			}

			this.imgView = imgView;
			this.Layout.addView(layoutImg, layoutMatchParams);
		}

		// Valider only closes the dialog; the photo is saved in the dismiss listener set in
		// show().
		LinearLayout Layout = new LinearLayout(this.Controller);
		Layout.setGravity(Gravity.RIGHT);
		NewButton Button = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
		Button.setText("Valider");
		Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CableEnedisForm.this.Valider();
			}
		});
		Layout.addView(Button);
		this.Layout.addView(Layout, layoutMatchParams);
	}

	/**
	 * Sets every temperature field and every cable of the three nappes, including cables that have
	 * no field. The text comes from String.valueOf(double), so 12 appears as "12.0". Null entries
	 * belong to cables that have no temperature field.
	 */
	public void changeTempMesuree(double newTempMesure) {
		Database instance = Database.getInstance();

		String sTemp = String.valueOf(newTempMesure);

		for (int i = 0; i < this.EditTextTempMesuree.length; i++)
			if (this.EditTextTempMesuree[i] != null)
				this.EditTextTempMesuree[i].setText(sTemp);

		for (int i = 0; i < 3; i++) {
			CableNappe[] cables = instance.support.getAeriens()[this.AerienForm.Position].getNappes()[i].getNappeDetail().getCables();
			for (int k = 0; k < cables.length; k++)
				cables[k].temperatureMesuree = newTempMesure;
		}
	}

	public void onClickDuplicateButton(int iterationNappe, int iterationCable) {
		// Clearing focus fires the focused field's focus listener first, so a value being typed
		// reaches the database before the cable is copied.
		if (this.Dialog.getCurrentFocus() != null) this.Dialog.getCurrentFocus().clearFocus();

		Database instance = Database.getInstance();

		final CableNappe cable = instance.support.getAeriens()[this.AerienForm.Position].getNappes()[iterationNappe].getNappeDetail().getCables()[iterationCable];
		// The copy gets id -1 and the same type, operator, height and temperature, and is appended
		// at the end of the same nappe.
		this.addCable(iterationNappe, new CableNappe(-1, cable.getTypeCable(), cable.getOperateur(), cable.hauteurMesuree, cable.temperatureMesuree));
	}

	public void onClickDeleteButton(int iterationNappe, int iterationCable) {
		// Commits any field being edited before the array is replaced and the table rebuilt.
		if (this.Dialog.getCurrentFocus() != null) this.Dialog.getCurrentFocus().clearFocus();

		Database instance = Database.getInstance();

		final Nappe nappe = instance.support.getAeriens()[this.AerienForm.Position].getNappes()[iterationNappe];
		final CableNappe[] newCable = nappe.getNappeDetail().getCables();
		// Builds an array one shorter that skips the given index: with 4 cables, deleting index 1
		// leaves the old cables 0, 2 and 3. The button exists only for an existing cable, so the
		// length is at least 1 here.
		nappe.getNappeDetail().cables = new CableNappe[nappe.getNappeDetail().getCables().length - 1];

		for (int i = 0, j = 0; i < newCable.length; ++i) {
			if (i != iterationCable)
				nappe.getNappeDetail().cables[j++] = newCable[i];
		}

		this.RefreshTableau();
	}

	public void Valider() {
		// Clears focus so the last edit is written before the dialog closes.
		if (this.Dialog.getCurrentFocus() != null) this.Dialog.getCurrentFocus().clearFocus();
		this.dismiss();
	}

	/**
	 * A group with an isolation value already present gives its models to that group, deduplicated
	 * by name; otherwise it is appended. Groups keep the order in which each value first appears,
	 * with the placeholder staying at index 0.
	 */
	public void AddCableIsolation(CableIsolation cableIsolation) {
		boolean exist = false;
		for (int i = 0; i < this.CableIsolation.length; i++) {
			if (this.CableIsolation[i].Isolation == cableIsolation.Isolation) {
				this.CableIsolation[i].AddArrayModele(cableIsolation.Modele);
				exist = true;
			}
		}

		if (exist)
			return;

		CableIsolation[] temp = this.CableIsolation;
		this.CableIsolation = new CableIsolation[temp.length + 1];
		for (int i = 0; i < temp.length; i++)
			this.CableIsolation[i] = temp[i];
		this.CableIsolation[temp.length] = cableIsolation;
	}

	public void setSpinnerModele(int index) {
		// The isolation spinner position is used directly as an index into CableIsolation.
		CableIsolation cableIsolation = this.CableIsolation[this.SpinnerIsolation[index].getSelectedItemPosition()];
		if (cableIsolation.Modele.length == 0) {
			this.ResetSpinnerModele(index);
		} else {
			NewSpinner NewSpinner = this.SpinnerModele[index];
			// The adapter receives the cached list from getSpinnerModeles; AddCableNappe reads the
			// same list to turn a position back into a model.
			ArrayAdapter<CableModele> adapter = new ArrayAdapter<CableModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, cableIsolation.getSpinnerModeles());
			NewSpinner.setAdapter(adapter);
		}
	}

	public void setBoutonValider(int index) {
		this.ButtonValider[index].setVisibility(View.VISIBLE);
	}

	public void AddCableNappe(int nappeIndex) {
		// Only "no selection" is refused here: position 0 is a real model in lists of fewer than
		// five, and the header entries of longer lists carry Id -1, refused below.
		if (this.SpinnerModele[nappeIndex].getSelectedItemPosition() == -1) {
			this.Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
			return;
		}

		// The cache is not cleared after construction, so this is the same array the model spinner
		// shows and the position picks the same model.
		CableIsolation cableIsolation = this.CableIsolation[this.SpinnerIsolation[nappeIndex].getSelectedItemPosition()];
		CableModele cableModele = cableIsolation.getSpinnerModeles()[this.SpinnerModele[nappeIndex].getSelectedItemPosition()];

		if (cableModele.Id == -1) {
			this.Controller.createErrorDialog("Erreur", "Veuillez sélectionner un câble.");
			return;
		}

		Database instance = Database.getInstance();
		final ProjetTypeCable projetTypeCable = instance.getProjetTypeCableById(cableModele.Id);

		// A new cable starts with id -1, the operator returned for id -1, and height and
		// temperature 0, which appear as empty fields.
		this.addCable(nappeIndex, new CableNappe(-1, projetTypeCable, instance.getOperateurById(-1), 0.0, 0.0));
	}

	/**
	 * Appending at the end leaves the indexes of existing cables unchanged; the rebuild then
	 * recreates every row.
	 */
	public void addCable(int nappeIndex, CableNappe cable) {
		Database instance = Database.getInstance();

		final Nappe nappe = instance.support.getAeriens()[this.AerienForm.Position].getNappes()[nappeIndex];
		final CableNappe[] originalCable = nappe.getNappeDetail().getCables();
		nappe.getNappeDetail().cables = new CableNappe[originalCable.length + 1];

		for (int i = 0; i < originalCable.length; i++)
			nappe.getNappeDetail().cables[i] = originalCable[i];

		nappe.getNappeDetail().cables[originalCable.length] = cable;

		this.RefreshTableau();
	}

	/**
	 * An empty model adapter and a hidden add button mean nothing can be added until a model list
	 * is loaded again.
	 */
	public void ResetSpinnerModele(int index) {
		this.ButtonValider[index].setVisibility(View.GONE);

		NewSpinner NewSpinner = this.SpinnerModele[index];
		ArrayAdapter<CableModele> adapter = new ArrayAdapter<CableModele>(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new CableModele[] {});
		NewSpinner.setAdapter(adapter);
	}

	/**
	 * Layout is added to a new parent here; a view can have only one parent, so a second call on
	 * the same instance fails when it is added.
	 */
	public CableEnedisForm show(String title) {
		LinearLayout.LayoutParams layoutMatchParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final int PADDING_BASE = Function.convertDp2Px(20);

		NewTextView Title = new NewTextView(this.Controller);
		Title.setText(title);
		Title.setTextColor(this.Controller.getResources().getColor(R.color.white));
		Title.setBackgroundResource(R.drawable.title_background);
		Title.setPadding(PADDING_BASE, PADDING_BASE, PADDING_BASE, PADDING_BASE);

		LinearLayout main = new LinearLayout(this.Controller);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setFocusable(true);
		main.setFocusableInTouchMode(true);

		main.addView(Title, layoutMatchParams);
		main.addView(this.Layout, layoutMatchParams);

		ScrollView sv = new ScrollView(this.Controller);
		sv.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor));
		sv.addView(main, layoutMatchParams);

		this.Dialog = new Dialog(this.Controller);
		this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.Dialog.setContentView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(this.Dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		this.Dialog.getWindow().setAttributes(layoutParams);
		// The soft keyboard stays hidden when the dialog opens.
		this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			// Runs however the dialog closes. The photo is stored on nappe 0 only when it is not
			// empty, so a stored photo is not overwritten with an empty one; the parent table is
			// then refreshed.
			public void onDismiss(final DialogInterface dialog) {
				if (CableEnedisForm.this.imgView != null) {
					if (!CableEnedisForm.this.imgView.getBase64().equals(""))
						Database.getInstance().support.getAeriens()[CableEnedisForm.this.AerienForm.Position].getNappes()[0].getNappeDetail().PhotoFleches64 = CableEnedisForm.this.imgView
								.getBase64();
				}
				CableEnedisForm.this.AerienForm.RefreshEnedisTableau();
			}
		});

		this.Dialog.show();

		return this;
	}

	/**
	 * Needs show() to have set Dialog; returns this so calls can be chained.
	 */
	public CableEnedisForm dismiss() {
		this.Dialog.dismiss();
		return this;
	}
}
