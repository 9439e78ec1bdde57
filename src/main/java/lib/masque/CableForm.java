/*
 * Builds one editable horizontal row for a cable of the alveole opened in an AlveoleForm and
 * appends it to AlveoleForm.CableLayout. The row edits the CableAlveole object taken from the
 * database model directly. Listeners write back the diameter, cable type, AØ flag and operator as
 * the user acts, with no save step here. The copy and delete buttons hand the row's current
 * Position to AlveoleForm.DuplicateCable and DeleteCable, and setPosition renumbers the row when
 * the cable list shifts.
 */
package lib.masque;

import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obveza.fibees.R;

import lib.database.CableAlveole;
import lib.database.Database;
import lib.form.ListingView;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class CableForm {

	/**
	 * Index of the cable in the alveole's cable array; the listeners read this field when tapped,
	 * so setPosition keeps them pointing at the right cable.
	 */
	public int Position;

	public AlveoleForm AlveoleForm;

	public LinearLayout Layout;

	/**
	 * Label showing 'C' plus the 1-based position, kept so setPosition can rewrite it.
	 */
	public NewTextView textPosition;
	
	
	public CableForm(AlveoleForm AlveoleForm, int position){
		Database db = Database.getInstance();
		int padd = Function.convertDp2Px(10),
			lPadd = Function.convertDp2Px(20);
		
		this.Position = position;	
		this.AlveoleForm = AlveoleForm;
		
		// Fetched once and captured by every listener below, which write straight into it.
		final CableAlveole Cable = db.support.getMasques()[this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.AlveoleForm.AlveoleGraphique.Position].getAlveoleDetail().getCables()[this.Position];
		
		LinearLayout.LayoutParams  
		paramLinearLayout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT),
		paramChild = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT),
		paramCheckBox = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);			
		
		this.Layout = new LinearLayout(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		this.Layout.setOrientation(LinearLayout.HORIZONTAL);
		this.Layout.setPadding(0, padd, 0, padd);
		this.Layout.setGravity(Gravity.CENTER_VERTICAL);
		this.Layout.setBackgroundColor(0xFFF3E6C0);
		
		this.textPosition = StyleText("C" + String.valueOf(this.Position + 1) );
		this.textPosition.setPadding(lPadd, 0, lPadd, 0);
		this.Layout.addView(this.textPosition, paramChild);
				
		this.Layout.addView(StyleText("diametres : " ), paramChild);
		this.Layout.addView(StyleEditNumber( String.valueOf( Cable.diametre ) , new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				
				Editable editable = ((NewEditText)arg0).getText();				
				int numero = 0;
				
				if( editable.length() > 0 ){
					
					try {
						numero = Integer.parseInt(editable.toString(), 10);	
						
					} catch (NumberFormatException nfe) {
						
						numero = 0;
					}					
				}
				
				Cable.diametre = numero;
			}
			
		}));
		
		this.Layout.addView(StyleText("Type : " ), paramChild);
		
		NewSpinner Spinner = (NewSpinner) this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		Spinner.setTypeCableAdapter( this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller );
		Spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// Item 0 is skipped, so the adapter list is read as one entry ahead of
				// db.typesCable: spinner item 3 maps to typesCable[2].
				if(position == 0){
					return;
				}
				Cable.typeCable = db.typesCable[ position - 1];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		// The first selection is set after the listener is attached, from the id of the cable's
		// current type.
		Spinner.setSelectionByIdTypeCable(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, Cable.getTypeCable().id);
		this.Layout.addView(Spinner);
		
		this.Layout.addView(StyleText("AØ : "), paramChild);
		this.Layout.addView(StyleCheckBox(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
								
				// The flag is stored as 1 or 0, matching StyleCheckBox, which checks the box only
				// for 1.
				if( ((NewCheckBox)arg0).isChecked() ){

					Cable.a0 = 1;
				}else{
					Cable.a0 = 0;
				}
			}
			
		}, Cable.a0), paramCheckBox);
		
		this.Layout.addView(StyleText("Opérateur : " ), paramChild);		
		NewSpinner Operateur = (NewSpinner) this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		Operateur.setOperateurAdapter( this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller );
		Operateur.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Reads the chosen operator from the spinner itself rather than mapping the index.
				Cable.operateur = Operateur.getOperateurSelected();	
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		Operateur.setSelectionByIdOperateur(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, Cable.operateur.id);
		this.Layout.addView(Operateur);
		
		NewImageButton copyCableButton = (NewImageButton) this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
		copyCableButton.setImageResource( android.R.drawable.ic_menu_set_as);
		copyCableButton.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				onClickDuplicateButton();
			}

		});
		this.Layout.addView(copyCableButton);
		
		NewImageButton deleteCableButton = (NewImageButton) this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
		deleteCableButton.setImageResource( android.R.drawable.ic_menu_delete);
		deleteCableButton.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				onClickDeleteButton();
			}

			
		});
		this.Layout.addView(deleteCableButton);


		// The row is attached to the form as soon as it is built.
		this.AlveoleForm.CableLayout.addView(this.Layout,paramLinearLayout);
	
	}
	
	public void onClickDuplicateButton(){

		this.AlveoleForm.DuplicateCable(this.Position);
	}
	
	/**
	 * Asks for confirmation before deleting; only 'OUI' calls AlveoleForm.DeleteCable, with
	 * Position read when tapped, and 'NON' does nothing.
	 */
	public void onClickDeleteButton(){
		this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.clearFocus();
		
		ListingView ListingView = new ListingView( this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller );
		
		ListingView.addItem(
			"OUI",
			android.R.drawable.ic_menu_delete,
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					AlveoleForm.DeleteCable(Position);
				}
			}
			
		).addItem(
			"NON",
			android.R.drawable.ic_menu_revert,
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				} 
			}
			
		).show("Etes vous sur de vouloir supprimer le câble N° " + String.valueOf(this.Position + 1) + " ? " );
				
	}
	
	/**
	 * Called when the row's index changes; it updates both the index the buttons use and the shown
	 * label, so 2 shows 'C3'.
	 */
	public void setPosition(int position){
	
		this.Position = position;
		
		this.textPosition.setText( "C" + String.valueOf(this.Position + 1) );
	}
	
	/**
	 * Inflates a styled edit field, fills it and attaches the focus listener that saves its value.
	 */
	public NewEditText StyleEditText(String text, View.OnFocusChangeListener listener){
		NewEditText editText = (NewEditText) this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
		
		editText.setText(text);
		editText.setOnFocusChangeListener( listener );
		
		return editText;		
	}
	
	public NewEditText StyleEditNumber(String text, View.OnFocusChangeListener listener){		
		NewEditText editNumber = this.StyleEditText(text, listener);
		// Limits the keyboard to digits; the focus listener still falls back to 0 for bad input.
		editNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		return editNumber;
	}
	
	public NewTextView StyleText(String text){
		
		NewTextView newTextView = new NewTextView(this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		newTextView.setText( text );
		newTextView.setGravity(Gravity.CENTER_VERTICAL);
		
		return newTextView;
	}
	
	/**
	 * Checked only when the value is exactly 1; any other number, 2 included, leaves it unchecked.
	 */
	public NewCheckBox StyleCheckBox(View.OnClickListener listener, int checked){
	
		NewCheckBox newCheckBox = (NewCheckBox) this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
		newCheckBox.setOnClickListener(listener);
		newCheckBox.setChecked( (checked == 1) ? true : false );
		
		return newCheckBox;
	}
	
}
