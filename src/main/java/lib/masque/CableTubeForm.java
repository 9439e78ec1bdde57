/*
 * Builds one horizontal row of editing widgets for a single cable inside a tube and appends it to
 * the tube form's cable container. The constructor finds the cable in the shared database by
 * walking the position chain of the enclosing forms: mask, then cell, then tube, then this cable.
 * Every widget listener writes straight into that cable object. Duplicate and delete requests go
 * back to the owning tube form with the current Position, and the tube form can renumber this row
 * through setPosition. The Style helpers create or inflate each widget, using the top-level
 * controller as context and inflater.
 */
package lib.masque;

import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obveza.fibees.R;

import lib.database.CableTube;
import lib.database.Database;
import lib.form.ListingView;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class CableTubeForm {

	/**
	 * Owning tube form; following its parent chain leads to the controller used for every context
	 * and inflater call here.
	 */
	public TubeForm TubeForm;

	/**
	 * Zero-based index of this cable within its tube, shown one-based in the label, so 0 is
	 * displayed as "C1".
	 */
	public int Position;

	/**
	 * Row built by the constructor and added to TubeForm.CableLayout as the last step of
	 * construction.
	 */
	public LinearLayout Layout;
	/**
	 * Kept as a field so setPosition can refresh the label after renumbering.
	 */
	public NewTextView textPosition;

	public CableTubeForm(final TubeForm tubeForm, int position) {

		final Database			database		= Database.getInstance();

		final int pixPadding		= Function.convertDp2Px(10);
		final int pixMarginGauche 	= Function.convertDp2Px(20);

		Position	= position;
		TubeForm	= tubeForm;

		// Each index comes from a parent form's Position, so the chain must match the current
		// database arrays or the lookup throws ArrayIndexOutOfBoundsException. The final reference
		// is captured by every listener below, so edits change the model directly.
		final CableTube cable = database.support.getMasques()[TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles()[TubeForm.AlveoleForm.AlveoleGraphique.Position].getAlveoleDetail().getTubes()[TubeForm.Position].getCables()[Position];

        LinearLayout.LayoutParams _layoutParams_MATCH_PARENT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams _layoutParams_WRAP_CONTENT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams _layoutParams_WRAP_CONTENT_CENTER = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        Layout = new LinearLayout(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
        Layout.setOrientation(LinearLayout.HORIZONTAL);
        Layout.setPadding(0, pixPadding, 0, pixPadding);
        Layout.setGravity(Gravity.CENTER_VERTICAL);
        Layout.setBackgroundColor(-792896);

        textPosition = StyleText(("C" + String.valueOf(Position + 1)));
        textPosition.setPadding(pixMarginGauche, 0, pixMarginGauche, 0);
        Layout.addView(textPosition, _layoutParams_WRAP_CONTENT);
        Layout.addView(StyleText("diametres : "), _layoutParams_WRAP_CONTENT);

        // Diameter field with a numeric keyboard; the value is committed on focus changes, not on
        // each keystroke.
        Layout.addView(StyleEditNumber(String.valueOf(cable.diametre), new View.OnFocusChangeListener() {

            // Runs both when the field gains and when it loses focus, and each time re-parses the
            // whole text in base 10 into cable.diametre.
            public void onFocusChange(View p1, boolean p2) {
                Editable valueText  = ((NewEditText) p1).getText();
                int value           = 0;

                // Empty text, or text that cannot be parsed, such as "9999999999" which overflows
                // an int, leaves value at 0, so the diameter is reset to 0 rather than kept.
                if (valueText.length() > 0) {
                    try {
                        value = Integer.parseInt(valueText.toString(), 10);

                    } catch (NumberFormatException err) {}

                }

                cable.diametre = value;
            }

        }));

        Layout.addView(StyleText("Type : "), _layoutParams_WRAP_CONTENT);

        NewSpinner Support_TypeCable = (NewSpinner) TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        Support_TypeCable.setTypeCableAdapter(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
        Support_TypeCable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
				// Item 0 of the type adapter has no database entry, so picking it leaves
				// cable.typeCable unchanged; later items are shifted by one, e.g. item 3 maps to
				// typesCable[2].
				if (p3 == 0) {
					return;
				}

				cable.typeCable = database.typesCable[p3 - 1];

			}

			@Override
			public void onNothingSelected(AdapterView<?> p1) {}
		});
        // Restores the cable's current type by its id; getTypeCable() must not return null here
        // because its id is read directly.
        Support_TypeCable.setSelectionByIdTypeCable(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, cable.getTypeCable().id);
        Layout.addView(Support_TypeCable);

        Layout.addView(StyleText("AØ : "), _layoutParams_WRAP_CONTENT);
        Layout.addView(StyleCheckBox(new View.OnClickListener() {

            public void onClick(View p1) {

                // The flag is stored as the integer 1 or 0; StyleCheckBox shows the box checked
                // only when the stored value is 1.
                if (((NewCheckBox) p1).isChecked()) {
                    cable.a0 = 1;

                } else {
                    cable.a0 = 0;

                }

            }

        }, cable.a0), _layoutParams_WRAP_CONTENT_CENTER);

        Layout.addView(StyleText("Opérateur : "), _layoutParams_WRAP_CONTENT);

        final NewSpinner Operateur = (NewSpinner) TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        Operateur.setOperateurAdapter(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
        Operateur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
				// Unlike the type spinner, every selection, including the first item, is written,
				// with the value taken from the spinner itself rather than from the index.
				cable.operateur = Operateur.getOperateurSelected();

			}

			@Override
			public void onNothingSelected(AdapterView<?> p1) {}

		});
        // Restores the cable's current operator by id; getOperateur() must not return null.
        Operateur.setSelectionByIdOperateur(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, cable.getOperateur().id);
        Layout.addView(Operateur);

        NewImageButton duplicatButton = (NewImageButton) TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
        duplicatButton.setImageResource(android.R.drawable.ic_menu_set_as);
        duplicatButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View p1) {
                    onClickDuplicateButton();
                }

            });

        Layout.addView(duplicatButton);

        NewImageButton supprimerButton = (NewImageButton) TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
        supprimerButton.setImageResource(android.R.drawable.ic_menu_delete);
        supprimerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View p1) {
                onClickDeleteButton();
            }

        });
        Layout.addView(supprimerButton);

        TubeForm.CableLayout.addView(Layout, _layoutParams_MATCH_PARENT);

	}

    /**
     * Passes the current Position, so a row renumbered through setPosition duplicates the right
     * cable.
     */
    public void onClickDuplicateButton() {
        TubeForm.DuplicateCable(Position);
    }

    public void onClickDeleteButton() {
        // Deletion needs confirmation: "OUI" deletes and "NON" does nothing. Position is read when
        // "OUI" is clicked, so renumbering done after the dialog was built is still respected.
        ListingView listingView = new ListingView(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
        listingView.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TubeForm.DeleteCable(Position);
            }
        });
        listingView.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        listingView.show("Etes vous sur de vouloir supprimer le câble N° " + String.valueOf(Position + 1) + " ? ");
    }

    /**
     * Updates both the index used by duplicate and delete and the visible label, keeping the two
     * in step.
     */
    public void setPosition(int position) {
        Position = position;
        textPosition.setText("C" + String.valueOf(Position + 1));
    }

    public NewEditText StyleEditText(String text, View.OnFocusChangeListener onFocusChangeListener) {
        NewEditText editText = (NewEditText) TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        editText.setText(text);
        editText.setOnFocusChangeListener(onFocusChangeListener);
        return editText;
    }

    /**
     * Same as StyleEditText but restricts the keyboard to digits.
     */
    public NewEditText StyleEditNumber(String text, View.OnFocusChangeListener onFocusChangeListener) {
        NewEditText editText = StyleEditText(text, onFocusChangeListener);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return editText;
    }

    public NewTextView StyleText(String text) {
        NewTextView textView = new NewTextView(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    /**
     * Only a value of exactly 1 shows as checked; 0 or any other value shows unchecked.
     */
    public NewCheckBox StyleCheckBox(View.OnClickListener onClick, int value) {
        NewCheckBox newCheckBox = (NewCheckBox) TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        newCheckBox.setOnClickListener(onClick);
        newCheckBox.setChecked(value == 1);
        return newCheckBox;
    }

}
