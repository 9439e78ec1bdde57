/*
 * Builds and runs the editing UI for one tube of an alveole in a masque of the current support,
 * writing every change straight into the Tube model taken from the Database singleton. The
 * constructor finds the tube by following the position indices from AlveoleForm up to MasqueForm.
 * It then builds a header row (diameter spinner, four flag checkboxes, duplicate, delete and
 * optional reservation buttons), a vertical cable container and a new-cable entry row, creates one
 * CableTubeForm per existing cable, and appends itself to the alveole's TubeLayout. addCable and
 * DeleteCable keep tube.cables and the Cable form array parallel, reallocating both on every
 * change.
 */
package lib.masque;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obveza.fibees.R;

import lib.database.CableTube;
import lib.database.Database;
import lib.database.Operateur;
import lib.database.Tube;
import lib.database.TypeCable;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.reservation.ReservationForm;

import utils.Function;

/**
 * One instance per tube row; AlveoleForm owns it and calls back into it by tube index.
 */
public class TubeForm {
	public Tube tube;
	public NewSpinner NewCableType, NewCableOperateur;
	public NewCheckBox NewCableAO;
	public NewEditText NewCableDiametre;
	/**
	 * Parallel to tube.cables: the form at index i edits the cable at index i, so both arrays must
	 * always change together.
	 */
	public CableTubeForm[] Cable;
	public NewTextView textPosition;
	/**
	 * Zero-based index of this tube in the alveole's tube array; the UI shows it one-based.
	 */
	public int Position;
	public AlveoleForm AlveoleForm;
	public LinearLayout Layout, CableLayout;

	public TubeForm(AlveoleForm AlveoleForm, int Position){
		Database db = Database.getInstance();
		LinearLayout.LayoutParams WRAPPARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams LABELPARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams PARAMS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = Function.convertDp2Px(10);
		int padding2 = Function.convertDp2Px(20);
		this.Position = Position;
		this.AlveoleForm = AlveoleForm;
		// The form keeps a reference to the array element itself, so every listener below edits
		// the database's model object directly; all three indices must be valid or this throws.
		this.tube = db.support.getMasques()[this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.AlveoleForm.AlveoleGraphique.Position].getAlveoleDetail().getTubes()[this.Position];
		// Tube header row
		LinearLayout EntetesHori = new LinearLayout(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		EntetesHori.setOrientation(LinearLayout.HORIZONTAL);
		EntetesHori.setPadding(0, padding, 0, padding);
		EntetesHori.setGravity(Gravity.CENTER_VERTICAL);
		EntetesHori.setBackgroundColor(-1386508);
		// Label is one-based, so Position 0 shows "T1".
		this.textPosition = this.StyleText("T"+String.valueOf(this.Position+1));
		this.textPosition.setPadding(padding2, 0, padding2, 0);
		EntetesHori.addView(this.textPosition, LABELPARAMS);
		EntetesHori.addView(this.StyleText("diametres : "), LABELPARAMS);
		NewSpinner NewTubeDiametre = (NewSpinner)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		NewTubeDiametre.setDiametreTubeAdapter(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		NewTubeDiametre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first entry is not a diameter
				if(position == 0)
					return ;
				Database db = Database.getInstance();
				// The spinner's entries are shifted by one against db.diametresTube, so spinner
				// position 3 stores diametresTube[2].
				TubeForm.this.tube.setDiametre(db.diametresTube[position-1]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
		// The listener is registered before the initial selection is applied, so any callback from
		// this selection writes the same diameter back into the tube.
		NewTubeDiametre.setSelectionByIdDiametreTube(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, this.tube.getDiametre().id);
		EntetesHori.addView(NewTubeDiametre);
		EntetesHori.addView(this.StyleText("Mauvais : "), LABELPARAMS);
		EntetesHori.addView(this.StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags are stored as int 1 or 0; StyleCheckBox shows a box as checked only when
				// the value is exactly 1.
				TubeForm.this.tube.Mauvais = ((NewCheckBox)v).isChecked()? 1:0;
			}
		}, this.tube.Mauvais), PARAMS);
		EntetesHori.addView(this.StyleText("Aiguillé : "), LABELPARAMS);
		EntetesHori.addView(this.StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TubeForm.this.tube.Aiguille = ((NewCheckBox)v).isChecked()? 1:0;
			}
		}, this.tube.Aiguille), PARAMS);
		EntetesHori.addView(this.StyleText("Saturé/Bloqué : "), LABELPARAMS);
		EntetesHori.addView(this.StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TubeForm.this.tube.Sature = ((NewCheckBox)v).isChecked()? 1:0;
			}
		}, this.tube.Sature), PARAMS);
		EntetesHori.addView(this.StyleText("Souple : "), LABELPARAMS);
		EntetesHori.addView(this.StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TubeForm.this.tube.Souple = ((NewCheckBox)v).isChecked()? 1:0;
			}
		}, this.tube.Souple), PARAMS);

		NewImageButton buttonDuplicate = (NewImageButton)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
		buttonDuplicate.setImageResource(android.R.drawable.ic_menu_set_as);
		buttonDuplicate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Duplication is left to AlveoleForm, which gets this tube's current index.
				onClickDuplicateButton();
			}
		});
		EntetesHori.addView(buttonDuplicate);
		NewImageButton buttonDelete = (NewImageButton)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
		buttonDelete.setImageResource(android.R.drawable.ic_menu_delete);
		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickDeleteButton();
			}
		});
		EntetesHori.addView(buttonDelete);
		// Reservation is only possible within a project
		if(db.projet != null){
			NewButton buttonReservation = (NewButton)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			buttonReservation.setText("Réserver");
			buttonReservation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickReservation();
				}
			});
			EntetesHori.addView(buttonReservation);
		}
		this.CableLayout = new LinearLayout(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		this.CableLayout.setOrientation(LinearLayout.VERTICAL);
		this.Layout = new LinearLayout(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		this.Layout.setOrientation(LinearLayout.VERTICAL);
		// Order matters: header first, then the cable container; the new-cable row is added after
		// them at the end, so it always sits below the listed cables.
		this.Layout.addView(EntetesHori, WRAPPARAMS);
		this.Layout.addView(this.CableLayout, WRAPPARAMS);
		// New cable row
		LinearLayout NouveauCableHori = new LinearLayout(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		NouveauCableHori.setOrientation(LinearLayout.HORIZONTAL);
		NouveauCableHori.setPadding(0, padding, 0, padding);
		NouveauCableHori.setGravity(Gravity.CENTER_VERTICAL);
		NewTextView textCable = this.StyleText("C...");
		textCable.setPadding(padding2, 0, padding2, 0);
		NouveauCableHori.addView(textCable, LABELPARAMS);
		NouveauCableHori.addView(this.StyleText("diametres : "), LABELPARAMS);
		// StyleEditNumber restricts the keyboard to digits; the typed value is read only when the
		// add button is pressed.
		NewCableDiametre = this.StyleEditNumber("", new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				((NewEditText)v).getText();
			}
		});
		NouveauCableHori.addView(this.NewCableDiametre);
		NouveauCableHori.addView(this.StyleText("Type : "), LABELPARAMS);
		this.NewCableType = (NewSpinner)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		this.NewCableType.setTypeCableAdapter(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		// Defaults the type spinner to type cable id 1; the add handler resets it to the same id
		// after each insert.
		this.NewCableType.setSelectionByIdTypeCable(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, 1);
		NouveauCableHori.addView(this.NewCableType);
		NouveauCableHori.addView(this.StyleText("AØ : "), LABELPARAMS);
		// The checkbox has no live effect; its state is read only by the add handler.
		this.NewCableAO = this.StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}, 0);
		NouveauCableHori.addView(this.NewCableAO, PARAMS);
		NouveauCableHori.addView(this.StyleText("Opérateur : "), LABELPARAMS);
		this.NewCableOperateur = (NewSpinner)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		this.NewCableOperateur.setOperateurAdapter(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		NouveauCableHori.addView(this.NewCableOperateur);
		NewImageButton addCable = (NewImageButton)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
		addCable.setImageResource(android.R.drawable.ic_menu_add);
		addCable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a valid type selection nothing is added and the entry row is left
				// untouched.
				if(TubeForm.this.NewCableType.getTrueSelectedItemPosition() == AdapterView.INVALID_POSITION)
					return ;
				Database db = Database.getInstance();
				int Diametre = 0;
				// An empty field leaves the diameter at 0, and text that fails to parse, such as a
				// value too large for an int, also falls back to 0 because the exception is
				// swallowed.
				if(TubeForm.this.NewCableDiametre.getText().length() > 0){
					try{
						Diametre = Integer.parseInt(TubeForm.this.NewCableDiametre.getText().toString(), 10);
					}catch(NumberFormatException e){}
				}
				int AO = TubeForm.this.NewCableAO.isChecked() ? 1:0;
				// Unlike the tube diameter spinner, the true selected position indexes
				// db.typesCable directly, with no offset.
				TubeForm.this.addCable(Diametre, db.typesCable[TubeForm.this.NewCableType.getTrueSelectedItemPosition()], AO, TubeForm.this.NewCableOperateur.getOperateurSelected());
				// Clears the entry row for the next cable; the operator spinner keeps its current
				// choice.
				TubeForm.this.NewCableDiametre.setText("");
				TubeForm.this.NewCableAO.setChecked(false);
				TubeForm.this.NewCableType.setSelectionByIdTypeCable(TubeForm.this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, 1);
			}
		});
		NouveauCableHori.addView(addCable);
		this.Layout.addView(NouveauCableHori, WRAPPARAMS);
		CableTube[] CABLES = this.tube.getCables();
		// Sized to the model's cable count so that form index i matches cable index i.
		this.Cable = new CableTubeForm[CABLES.length];
		for(int i = 0; i < CABLES.length; ++i){
			this.Cable[i] = new CableTubeForm(this, i);
		}
		// The form appears in the UI only at this point, after all its rows are built.
		this.AlveoleForm.TubeLayout.addView(this.Layout, WRAPPARAMS);
	}
	
	public void onClickReservation(){
		Database db = Database.getInstance();
		// Builds a breadcrumb title of the form support > masque > alveole > tube - projet;
		// db.projet is dereferenced here, and the button that calls this exists only when a
		// project was set when the form was built.
		new ReservationForm(this).show(db.support.toString()
			+ " > " + db.support.getMasques()[this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].toString(db.support)
			+ " > " + db.support.getMasques()[this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.AlveoleForm.AlveoleGraphique.Position].toString()
			+ " > " + this.tube.toString() + " - " + db.projet.toString());
	}

	public void onClickDuplicateButton(){
		this.AlveoleForm.DuplicateTube(this.Position);
	}
	
	/**
	 * Asks for confirmation first; only the "OUI" entry deletes, and "NON" closes with no change.
	 */
	public void onClickDeleteButton(){
		new ListingView(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller)
		.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion goes through AlveoleForm with the index this form holds at click time,
				// which setPosition keeps current after other tubes are removed.
				TubeForm.this.AlveoleForm.DeleteTube(TubeForm.this.Position);
			}
		})
		.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		})
		.show("Etes vous sur de vouloir supprimer le tube N° " + String.valueOf(TubeForm.this.Position+1) + " ? ");
	}

	/**
	 * Copies the diameter, type, a0 flag and operator of the cable at Position into a new cable
	 * appended at the end; addCable gives the copy a new random id.
	 */
	public void DuplicateCable(int Position){
		CableTube Origin = this.tube.getCables()[Position];
		this.addCable(Origin.diametre, Origin.getTypeCable(), Origin.a0, Origin.getOperateur());
	}

	/**
	 * Grows both parallel arrays by one and copies the old references across. For example, with 2
	 * cables both arrays become length 3 and the new cable and its form go at index 2.
	 */
	public void addCable(int Diametre, TypeCable Type, int AO, Operateur Operateur){
		CableTubeForm[] OldCables = this.Cable;
		CableTube[] OldCABLES = this.tube.getCables();
		this.Cable = new CableTubeForm[OldCABLES.length+1];
		this.tube.cables = new CableTube[OldCABLES.length+1];
		for(int i = 0; i < OldCABLES.length; ++i){
			this.tube.cables[i] = OldCABLES[i];
			this.Cable[i] = OldCables[i];
		}
		// The model entry is stored before its form is created, so the new form's index already
		// points to a filled slot.
		this.tube.cables[OldCABLES.length] = new CableTube(SQLiteHelper.getRandomId(), Diametre, Type, AO, Operateur);
		this.Cable[OldCABLES.length] = new CableTubeForm(this, OldCABLES.length);
	}

	/**
	 * Position must be a valid cable index. For example, deleting index 1 from [A, B, C] leaves
	 * [A, C], removes B's layout from CableLayout and renumbers C's form to 1.
	 */
	public void DeleteCable(int Position){
		this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.clearFocus();
		CableTubeForm[] OldCables = this.Cable;
		CableTube[] OldCABLES = this.tube.getCables();
		this.Cable = new CableTubeForm[OldCABLES.length-1];
		this.tube.cables = new CableTube[OldCABLES.length-1];
		int count = 0;
		for(int i = 0; i < OldCABLES.length; ++i){
			if(i == Position){
				this.CableLayout.removeView(OldCables[i].Layout);
			}else{
				this.tube.cables[count] = OldCABLES[i];
				this.Cable[count] = OldCables[i];
				// Survivors are renumbered so their stored index still matches their slot in both
				// arrays.
				this.Cable[count].setPosition(count);
				++count;
			}
		}
	}

	/**
	 * Keeps three values in step: the index, the tube's one-based Numero and the label. For
	 * example, Position 2 gives Numero 3 and "T3".
	 */
	public void setPosition(int Position){
		this.Position = Position;
		this.tube.Numero = this.Position+1;
		this.textPosition.setText("T"+String.valueOf(this.Position+1));
	}
	
	public NewEditText StyleEditText(String Text, View.OnFocusChangeListener Listener){
		// Inflated without a parent, so layout parameters come only from the later addView call.
		NewEditText editText = (NewEditText)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
		editText.setText(Text);
		editText.setOnFocusChangeListener(Listener);
		return editText;
	}
	
	public NewEditText StyleEditNumber(String Text, View.OnFocusChangeListener Listener){
		NewEditText editText = this.StyleEditText(Text, Listener);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		return editText;
	}
	
	public NewTextView StyleText(String Text){
		NewTextView view = new NewTextView(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		view.setText(Text);
		view.setGravity(Gravity.CENTER_VERTICAL);
		return view;
	}

	/**
	 * Any Checked value other than 1, including 0, leaves the box unchecked.
	 */
	public NewCheckBox StyleCheckBox(View.OnClickListener Listener, int Checked){
		NewCheckBox check = (NewCheckBox)this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
		check.setOnClickListener(Listener);
		check.setChecked(Checked == 1);
		return check;
	}

}
