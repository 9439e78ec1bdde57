/*
 * Builds and shows a full-screen dialog for editing one alveole of a mask, taking the Alveole from
 * the Database singleton by mask position and alveole position. The constructor lays out several
 * parts in order: a row of flag checkboxes and buttons, a row for Liaison and Longueur, then a
 * tube section and a cable section, each with a creation row. Every edit writes straight into the
 * shared AlveoleDetail on click or focus change, so nothing is copied back when the dialog closes.
 * Tubes and cables are each held in two parallel arrays, the model array and the form array, which
 * addTube/DeleteTube and addCable/DeleteCable rebuild together so index i matches in both. show
 * must run after the constructor to wrap Layout in a dialog, and its dismissal refreshes the
 * owning AlveoleGraphique.
 */
package lib.masque;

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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obveza.fibees.R;

import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.Database;
import lib.database.DiametreTube;
import lib.database.Operateur;
import lib.database.Tube;
import lib.database.TypeCable;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.reservation.ReservationForm;

import utils.Function;

public class AlveoleForm {
	/**
	 * The model object this form edits; every listener below mutates its AlveoleDetail in place.
	 */
	public Alveole alveole;
	
	public AlveoleGraphique AlveoleGraphique;
	public LinearLayout Layout;
	public LinearLayout TubeLayout;	
	
	/**
	 * Inputs of the tube creation row; they are read and then reset by the add button in that row.
	 */
	public NewSpinner NewTubeDiametre;
	public NewCheckBox NewTubeAiguille;
	public NewCheckBox NewTubeMauvais;
	public NewCheckBox NewTubeSature;
	public NewCheckBox NewTubeSouple;

	/**
	 * Parallel to alveole.getAlveoleDetail().getTubes(): entry i is the form built for tube i, and
	 * both arrays are always replaced together.
	 */
	public TubeForm[] tubes;
	
	public LinearLayout CableLayout;
	
	/**
	 * Inputs of the cable creation row, read and reset by that row's add button.
	 */
	public NewEditText NewCableDiametre;
	public NewSpinner NewCableType;
	public NewCheckBox NewCableAO;
	public NewSpinner NewCableOperateur;
	
	/**
	 * Parallel to alveole.getAlveoleDetail().getCables(), kept in step by addCable and
	 * DeleteCable.
	 */
	public CableForm[] cables;
	
	/**
	 * Assigned only in show, so dismiss needs show to have run first.
	 */
	public Dialog Dialog;
	
	public AlveoleForm(final AlveoleGraphique AlveoleGraphique)
	{
		final int dp10 = Function.convertDp2Px(10);
		final int dp20 = Function.convertDp2Px(20);
		final int dp30 = Function.convertDp2Px(30);
		
		final Database database = Database.getInstance();
		this.AlveoleGraphique = AlveoleGraphique;
		// Two indices pick the alveole: MasqueForm.Position selects the mask within the support,
		// and AlveoleGraphique.Position selects the alveole within that mask.
		this.alveole = database.support.getMasques()[this.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.AlveoleGraphique.Position];
		
		Layout = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		Layout.setPadding(dp20, dp20, dp20, dp20);
		Layout.setOrientation(LinearLayout.VERTICAL);
		
	    // ViewLPH makes rows take the full width; ViewLP and ViewLPCB hold the same wrap_content
	    // values but are separate objects.
	    LinearLayout.LayoutParams ViewLPH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    LinearLayout.LayoutParams ViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	    LinearLayout.LayoutParams ViewLPCB = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
	    
	    LinearLayout DiameterLayout = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    DiameterLayout.setOrientation(LinearLayout.HORIZONTAL);
	    DiameterLayout.setGravity(Gravity.CENTER_VERTICAL);

	    
	    // The diameter is shown as fixed text built from the current detail; it is not editable
	    // here.
	    NewTextView DiametreTitle = StyleText("Diamètres : " + alveole.getAlveoleDetail().getDiametre().nom);
		DiametreTitle.setPadding(0, 0, dp30, 0);
	    DiameterLayout.addView(DiametreTitle, ViewLP);
	    
	    DiameterLayout.addView(StyleText("Mauvais : "), ViewLP);
	    DiameterLayout.addView(StyleCheckBox(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	// Each click stores 1 or 0 right away. The box starts checked only when the stored
            	// value is exactly 1, as set by StyleCheckBox.
            	alveole.getAlveoleDetail().Mauvais = (((NewCheckBox) v).isChecked()) ? 1 : 0;
            }
	    }, alveole.getAlveoleDetail().Mauvais), ViewLPCB);
	    
	    
	    DiameterLayout.addView(StyleText("Enterré : "), ViewLP);
	    DiameterLayout.addView(StyleCheckBox(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	alveole.getAlveoleDetail().Enterre = (((NewCheckBox) v).isChecked()) ? 1 : 0;
            }
	    }, alveole.getAlveoleDetail().Enterre), ViewLPCB);

	    
	    DiameterLayout.addView(StyleText("Aiguillé : "), ViewLP);
	    DiameterLayout.addView(StyleCheckBox(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	alveole.getAlveoleDetail().Aiguille = (((NewCheckBox) v).isChecked()) ? 1 : 0;
            }
	    }, alveole.getAlveoleDetail().Aiguille), ViewLPCB);

	    
	    DiameterLayout.addView(StyleText("Saturé : "), ViewLP);
	    DiameterLayout.addView(StyleCheckBox(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	alveole.getAlveoleDetail().Sature = (((NewCheckBox) v).isChecked()) ? 1 : 0;
            }
	    }, alveole.getAlveoleDetail().Sature), ViewLPCB);
	    
	    
	    DiameterLayout.addView(StyleText("Cassé : "), ViewLP);
	    DiameterLayout.addView(StyleCheckBox(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	alveole.getAlveoleDetail().Casse = (((NewCheckBox) v).isChecked()) ? 1 : 0;
            }
	    }, alveole.getAlveoleDetail().Casse), ViewLPCB);

	    
	    // Valider only dismisses the dialog. Edits are already in the model, and the dismiss
	    // listener set in show redraws the graphic.
	    final NewButton NewButton = (NewButton) this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
    	NewButton.setText("Valider");
    	NewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	AlveoleForm.this.dismiss();
            }
	    });
    	DiameterLayout.addView(NewButton);
  
	    // Réserver appears only when a project is loaded, because onClickReservation builds its
	    // title from database.projet.toString().
	    if(database.projet != null)
	    {
		    final NewButton ButtonReservation = (NewButton) this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
	    	ButtonReservation.setText("Réserver");
	    	ButtonReservation.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	            	onClickReservation();
	            }
		    });
	    	DiameterLayout.addView(ButtonReservation);
	    }  
	    
	    Layout.addView(DiameterLayout, ViewLPH);
	    
	    LinearLayout DetailAutresLayout = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    DetailAutresLayout.setOrientation(LinearLayout.HORIZONTAL);
	    DetailAutresLayout.setGravity(Gravity.CENTER_VERTICAL);
	    
	    
	    DetailAutresLayout.addView(StyleText("Liaison : "), ViewLP);
    	// The text is copied into Liaison on every focus change, both gaining and losing focus, so
    	// typed text is stored once focus leaves the field.
    	DetailAutresLayout.addView(StyleEditText(alveole.getAlveoleDetail().Liaison, new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus)
	        {
	        	Editable Text = (((NewEditText) v).getText());
	            alveole.getAlveoleDetail().Liaison = Text.toString();
	        }
	    }));
    	
	    
	    DetailAutresLayout.addView(StyleText("Longueur : "), ViewLP);
	    // Longueur is shown through String.valueOf, e.g. 12.5 or 0.0. The listener parses it back:
	    // "12.5" gives 12.5, while an empty or unparsable entry such as "." stores 0.
	    DetailAutresLayout.addView(StyleEditNumberDecimal(String.valueOf(alveole.getAlveoleDetail().Longueur), new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus)
	        {
	        	Editable Text = (((NewEditText) v).getText());
	        	double value = 0;
	        	if(Text.length() > 0)
	        	{
		        	try {
		        		value = Double.parseDouble(Text.toString());
		        	}catch (NumberFormatException e)
		        	{
	        			value = 0;
		        	}
	        	}
	            alveole.getAlveoleDetail().Longueur = value;
	        }
	    }));
	    
	    Layout.addView(DetailAutresLayout, ViewLPH);
	    
	    
	    Layout.addView(StyleTitre("Gérer les Tubes"), ViewLPH);
	    
	    TubeLayout = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    TubeLayout.setOrientation(LinearLayout.VERTICAL);
	    Layout.addView(TubeLayout, ViewLPH);    
	    
	    // One TubeForm is built per existing tube, with index i matching the tube's slot in the
	    // model array.
	    Tube[] tubes = alveole.getAlveoleDetail().getTubes();
	    this.tubes = new TubeForm[tubes.length];
	    for (int i = 0; i < tubes.length; i++)
		{
	    	this.tubes[i] = new TubeForm(this, i);
		}
	    
	    // Creation row: its controls gather the values for a new tube, which the add button passes
	    // to addTube.
	    LinearLayout TabCreateTube = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    TabCreateTube.setOrientation(LinearLayout.HORIZONTAL);
	    TabCreateTube.setGravity(Gravity.CENTER_VERTICAL);
	    TabCreateTube.setPadding(0, dp10, 0, dp10);
	    TabCreateTube.setBackgroundResource(R.color.bgColor_1);

	    NewTextView label = StyleText("T...");
	    label.setPadding(dp20, 0, dp20, 0);
	    TabCreateTube.addView(label, ViewLPCB);

    	
	    TabCreateTube.addView(StyleText("diametres : "), ViewLPCB);
	    
	    NewTubeDiametre = (NewSpinner) this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
    	NewTubeDiametre.setDiametreTubeAdapter(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
    	TabCreateTube.addView(NewTubeDiametre);
    	
    	TabCreateTube.addView(StyleText("Mauvais : "), ViewLPCB);
    	NewTubeMauvais = StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
    	}, 0);
    	TabCreateTube.addView(NewTubeMauvais, ViewLP);
    	
    	
    	TabCreateTube.addView(StyleText("Aiguillé : "), ViewLPCB);
    	NewTubeAiguille = StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
    	}, 0);
    	TabCreateTube.addView(NewTubeAiguille, ViewLP);
    	
    	
    	TabCreateTube.addView(StyleText("Saturé/Bloqué : "), ViewLPCB);
    	NewTubeSature = StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
    	}, 0);
    	TabCreateTube.addView(NewTubeSature, ViewLP);
    	

    	TabCreateTube.addView(StyleText("Souple : "), ViewLPCB);
    	NewTubeSouple = StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
    	}, 0);
    	TabCreateTube.addView(NewTubeSouple, ViewLP);
    	
    	
    	NewImageButton AddCableButton = (NewImageButton)  this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button_margin, null);
	    AddCableButton.setImageResource(android.R.drawable.ic_menu_add);
	    AddCableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	// A position of -1 means no real diameter is chosen, so nothing is added.
            	// Otherwise the position indexes database.diametresTube, so the spinner order must
            	// match that array.
            	if(NewTubeDiametre.getTrueSelectedItemPosition() == -1)
            	{
            		return;
            	}
            	
            	
            	int Mauvais = (NewTubeMauvais.isChecked()) ? 1 : 0;
            	int Aiguille = (NewTubeAiguille.isChecked()) ? 1 : 0;
            	int Sature = (NewTubeSature.isChecked()) ? 1 : 0;
            	int Souple = (NewTubeSouple.isChecked()) ? 1 : 0;
            	
            	// The checkbox values go in the order of addTube's parameters, with Aiguille
            	// before Mauvais.
            	addTube(database.diametresTube[NewTubeDiametre.getTrueSelectedItemPosition()], Aiguille, Mauvais, Sature, Souple);
		        
		        // The row goes back to its defaults so the next tube starts blank.
		        NewTubeDiametre.setSelection(0);
		        NewTubeMauvais.setChecked(false);
		        NewTubeAiguille.setChecked(false);
		        NewTubeSature.setChecked(false);
		        NewTubeSouple.setChecked(false);

            }
	    });
	    TabCreateTube.addView(AddCableButton);
    	
    	Layout.addView(TabCreateTube, ViewLPH);
    	

	    Layout.addView(StyleTitre("Gérer les Cables"), ViewLPH);
    	
	    CableLayout = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    CableLayout.setOrientation(LinearLayout.VERTICAL);
    	Layout.addView(CableLayout, ViewLPH);
	    
	    CableAlveole[] cables = alveole.getAlveoleDetail().getCables();
	    this.cables = new CableForm[cables.length];
	    for (int i = 0; i < cables.length; i++)
		{
	    	this.cables[i] = new CableForm(this, i);
		}
	    
	    LinearLayout TabCreateCable = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    TabCreateCable.setOrientation(LinearLayout.HORIZONTAL);
	    TabCreateCable.setGravity(Gravity.CENTER_VERTICAL);  
	    TabCreateCable.setPadding(0, dp10, 0, dp10);
	    NewTextView AffichagePosition = StyleText("C...");
	    AffichagePosition.setPadding(dp20, 0, dp20, 0);
	    TabCreateCable.addView(AffichagePosition, ViewLPCB);
    	 
    	
	    TabCreateCable.addView(StyleText("diametres : "), ViewLPCB);
	    
	    // Numeric-only field; its text is read when the add button is pressed, not when focus
	    // changes.
	    NewCableDiametre = StyleEditNumber("", new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus)
	        {
	        	Editable Text = (((NewEditText) v).getText());
	        }
	    });
	    TabCreateCable.addView(NewCableDiametre);
	    
	    
	    TabCreateCable.addView(StyleText("Type : "), ViewLPCB);
	    
	    NewCableType = (NewSpinner) this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null); 
	    NewCableType.setTypeCableAdapter(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    // The type spinner starts on type id 1 and is set back to it after each added cable.
	    NewCableType.setSelectionByIdTypeCable(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, 1);
	    TabCreateCable.addView(NewCableType);
	    
	    
	    TabCreateCable.addView(StyleText("AØ : "), ViewLPCB);
	    
	    NewCableAO = StyleCheckBox(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
    	}, 0);
    	TabCreateCable.addView(NewCableAO, ViewLP);
    	
    	

    	
	    TabCreateCable.addView(StyleText("Opérateur : "), ViewLPCB);
	    
	    NewCableOperateur = (NewSpinner) this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null); 
	    NewCableOperateur.setOperateurAdapter(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    TabCreateCable.addView(NewCableOperateur);
    	
    	
    	NewImageButton AddCableButton2 = (NewImageButton)  this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
    	AddCableButton2.setImageResource(android.R.drawable.ic_menu_add);
    	AddCableButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            	if(NewCableType.getTrueSelectedItemPosition() == -1)
            	{
            		return;
            	}
            	
            	// The diameter is parsed in base 10. Empty, unparsable or out-of-int-range text,
            	// e.g. "99999999999", falls back to 0.
            	int diametre = 0;
            	if(NewCableDiametre.getText().length() > 0)
    	        {
            		try {
            			diametre = Integer.parseInt(NewCableDiametre.getText().toString(), 10);
    	        	}catch (NumberFormatException e)
    	        	{
            			diametre = 0;
    	        	}
    	        }
    			boolean ao = NewCableAO.isChecked();
            	
            	// The type is found by spinner position in database.typesCable, and the operator
            	// comes straight from the spinner's selected Operateur.
            	addCable(diametre, database.typesCable[NewCableType.getTrueSelectedItemPosition()], (ao) ? 1 : 0, NewCableOperateur.getOperateurSelected());
		        
            	// Diameter, AO and type are reset; the operator spinner keeps its selection for
            	// the next cable.
            	NewCableDiametre.setText("");
            	NewCableAO.setChecked(false);
            	NewCableType.setSelectionByIdTypeCable(AlveoleForm.this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller, 1);

            }
	    });
	    TabCreateCable.addView(AddCableButton2);
    	
    	Layout.addView(TabCreateCable, ViewLPH);
	}
	
	/**
	 * Creates a plain text view, centred vertically, for labels in the rows.
	 */
	public NewTextView StyleText(String text)
	{
		final int dp30 = Function.convertDp2Px(30);
		
		NewTextView TextView = new NewTextView(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		TextView.setText(text);
		TextView.setGravity(Gravity.CENTER_VERTICAL);
		
		return TextView;
	}
	
	/**
	 * Inflates a checkbox with margins and attaches the listener. It starts checked only when AO
	 * is 1, so 0 or any other value leaves it unchecked.
	 */
	public NewCheckBox StyleCheckBox(View.OnClickListener OnClickListener, int AO)
	{
		NewCheckBox Box = (NewCheckBox) this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
		Box.setOnClickListener(OnClickListener);
		Box.setChecked(AO == 1);
		
		return Box;
	}
	
	/**
	 * Builds a bold section heading with a 50dp left indent. The 23dp size is converted to pixels
	 * and applied with COMPLEX_UNIT_PX, so it is not scaled a second time.
	 */
	public LinearLayout StyleTitre(String text)
	{
		final int dp20	= Function.convertDp2Px(20);
		final int dp50	= Function.convertDp2Px(50);
		final int dp23	= Function.convertDp2Px(23);
		
	    LinearLayout WrapLayout = new LinearLayout(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    WrapLayout.setOrientation(LinearLayout.HORIZONTAL);
	    
	    NewTextView Titre = new NewTextView(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
	    Titre.setText(text);
	    Titre.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp23);
		Titre.setPadding(dp50, dp20, 0, dp20);
		Titre.setTypeface(null, Typeface.BOLD);
		
		LinearLayout.LayoutParams ViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		WrapLayout.addView(Titre, ViewLP);

		return WrapLayout;
	}
	
	/**
	 * Inflates an edit field with margins, sets the initial text and then attaches the focus
	 * listener.
	 */
	public NewEditText StyleEditText(String text, View.OnFocusChangeListener OnFocusChangeListener)
	{
		NewEditText EditText = (NewEditText) this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
    	EditText.setText(text);
    	EditText.setOnFocusChangeListener(OnFocusChangeListener);
    	
    	return EditText;
	}
	
	/**
	 * Same field as StyleEditText but limited to whole-number input.
	 */
	public NewEditText StyleEditNumber(String text, View.OnFocusChangeListener OnFocusChangeListener)
    {
		NewEditText EditText = this.StyleEditText(text, OnFocusChangeListener);
		EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
    	
    	return EditText;
    }
	
	/**
	 * Same field as StyleEditText but accepting digits and a decimal point.
	 */
	public NewEditText StyleEditNumberDecimal(String text, View.OnFocusChangeListener OnFocusChangeListener)
    {
		NewEditText EditText = this.StyleEditText(text, OnFocusChangeListener);
		EditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    	
    	return EditText;
    }

	
	
	/**
	 * Grows both parallel arrays by one and copies the old entries by reference. The new tube gets
	 * a random id and takes the last position, for example position 3 (Numero 4) when 3 tubes already
	 * exist.
	 */
	public void addTube(DiametreTube Diametre, int Aiguille, int Mauvais, int Sature, int Souple)
    {
    	AlveoleDetail AlveoleDetail  = alveole.getAlveoleDetail();
    	TubeForm[] oldTubeForm = this.tubes;
    	Tube[] oldTubes = AlveoleDetail.getTubes();
    	
    	
    	// Both arrays are replaced before any new entry is made, so model and form arrays never
    	// differ in length after the call.
    	this.tubes = new TubeForm[oldTubes.length + 1];
	    AlveoleDetail.tubes = new Tube[oldTubes.length + 1];
	    for (int i = 0; i < oldTubes.length; i++)
	    {
	        AlveoleDetail.tubes[i] = oldTubes[i];
	        this.tubes[i] = oldTubeForm[i];
	    }
	    // The new Tube fills its slot before its TubeForm is built, so that index already refers
	    // to it when the form is created.
	    AlveoleDetail.tubes[oldTubes.length] = new Tube(SQLiteHelper.getRandomId(), oldTubes.length + 1, Diametre, Aiguille, Mauvais, Souple, Sature);
	    this.tubes[oldTubes.length] = new TubeForm(this, oldTubes.length);	    
    }

	/**
	 * Appends a tube with the same diameter and flags as the one at Position, with a fresh id from
	 * addTube. It then adds a copy of each source cable to the new tube's form, the last entry of
	 * tubes, through that form's addCable, using the loop bound given by the source form's Cable
	 * array.
	 */
	public void DuplicateTube(int Position)
    {
		Tube OldTube = alveole.getAlveoleDetail().getTubes()[Position];
    	addTube(OldTube.getDiametre(), OldTube.Aiguille, OldTube.Mauvais, OldTube.Sature, OldTube.Souple);
	    
	    for (int i = 0; i < this.tubes[Position].Cable.length; i++)
		{
	    	this.tubes[this.tubes.length - 1].addCable(OldTube.getCables()[i].diametre, OldTube.getCables()[i].getTypeCable(), OldTube.getCables()[i].a0, OldTube.getCables()[i].getOperateur());
		}
    }
	
	/**
	 * Shrinks both tube arrays by one and drops the entry at Position. Later entries shift down
	 * and each form is told its new index, e.g. deleting 1 of 4 keeps old 0 at 0 and moves old 2
	 * to 1 and old 3 to 2.
	 */
	public void DeleteTube(int Position)
    {
	   this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.clearFocus();
	   AlveoleDetail AlveoleDetail  = alveole.getAlveoleDetail();
	   TubeForm[] oldTubeForm = this.tubes;
	   Tube[] oldTubes = AlveoleDetail.getTubes();
	    
	   this.tubes = new TubeForm[oldTubes.length - 1];
	   AlveoleDetail.tubes = new Tube[oldTubes.length - 1];
	    
	   int oldNb = 0;
	   for (int i = 0; i < oldTubes.length; i++)
	   {
	        if(i == Position)
	        {
	           // The removed form's child views are cleared and its layout is detached from this
	           // form's Layout.
	           oldTubeForm[i].Layout.removeAllViews();
	           this.Layout.removeView(oldTubeForm[i].Layout);
	        }
	        else 
	        {
	           AlveoleDetail.tubes[oldNb] = oldTubes[i];
	           this.tubes[oldNb] = oldTubeForm[i];
	           this.tubes[oldNb].setPosition(oldNb);
	           oldNb++;
	        }
	    }
    }
	
	
	
	/**
	 * Appends a cable with the same diameter, type, AO flag and operator as the one at Position;
	 * addCable gives it a new random id.
	 */
	public void DuplicateCable(int Position)
    {
		CableAlveole OldCable = alveole.getAlveoleDetail().getCables()[Position];
		addCable(OldCable.diametre, OldCable.getTypeCable(), OldCable.a0, OldCable.getOperateur());
    }
	
	/**
	 * Grows both cable arrays by one, copies the old entries by reference and puts the new cable,
	 * with a random id, at the last position.
	 */
	public void addCable(int diametre, TypeCable TypeCable, int ao, Operateur Operateur)
    {
    	AlveoleDetail alveoleDetail  = alveole.getAlveoleDetail();
    	CableForm[] oldCableForm = this.cables;
    	CableAlveole[] oldCables = alveoleDetail.getCables();
	    
	    this.cables = new CableForm[oldCables.length + 1];
	    alveoleDetail.cables = new CableAlveole[oldCables.length + 1];
	    for (int i = 0; i < oldCables.length; i++)
	    {
	        alveoleDetail.cables[i] = oldCables[i];
	        this.cables[i] = oldCableForm[i];
	    }
	    // The model entry is stored before the CableForm for that index is built.
	    alveoleDetail.cables[oldCables.length] = new CableAlveole(SQLiteHelper.getRandomId(), diametre, TypeCable, ao, Operateur);
	    this.cables[oldCables.length] = new CableForm(this, oldCables.length);	    
    }

	/**
	 * Shrinks both cable arrays by one, skipping Position and renumbering the later forms with
	 * setPosition, as DeleteTube does for tubes.
	 */
	public void DeleteCable(int Position)
    {
	   this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.clearFocus();
	   AlveoleDetail alveoleDetail  = alveole.getAlveoleDetail();
	   CableForm[] oldCableForm = this.cables;
	   CableAlveole[] oldCables = alveoleDetail.getCables();
	    
	   this.cables = new CableForm[oldCables.length - 1];
	   alveoleDetail.cables = new CableAlveole[oldCables.length - 1];
	    
	   int oldNb = 0;
	   for (int i = 0; i < oldCables.length; i++)
	   {
	        if(i == Position)
	        {
	           // Only the deleted form's layout is removed from CableLayout; the kept forms stay
	           // in place and are just renumbered.
	           this.CableLayout.removeView(oldCableForm[i].Layout);
	        }
	        else 
	        {
	           alveoleDetail.cables[oldNb] = oldCables[i];
	           this.cables[oldNb] = oldCableForm[i];
	           this.cables[oldNb].setPosition(oldNb);
	           oldNb++;
	        }
	    }
    }
	
	/**
	 * Opens a ReservationForm bound to this form. Its title follows the path support > mask >
	 * alveole - project, and it depends on database.projet being set, which the button's condition
	 * ensures.
	 */
	public void onClickReservation()
	{
		Database database = Database.getInstance();
		
		ReservationForm ReservationForm = new ReservationForm(this);
		ReservationForm.show("Réservation : " + database.support.toString() + " > "+ database.support.getMasques()[this.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].toString(database.support) + " > "+ alveole.toString() + " - " + database.projet.toString());
	}
	
	/**
	 * Wraps a coloured title bar and Layout in a vertical container inside a ScrollView, puts that
	 * in an untitled full-screen Dialog, shows it and returns this for chaining.
	 */
	public AlveoleForm show(String Title)
	{
		LinearLayout.LayoutParams ViewLPH = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final int dp20 = Function.convertDp2Px(20);
		
		NewTextView TextView = new NewTextView(AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		TextView.setText(Title);
		TextView.setTextColor(AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getResources().getColor(R.color.white));
		TextView.setBackgroundResource(R.drawable.title_background);
		TextView.setPadding(dp20, dp20, dp20, dp20);
		
		LinearLayout LayoutForm = new LinearLayout(AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		LayoutForm.setOrientation(LinearLayout.VERTICAL);
		// Making the container focusable lets it hold focus itself instead of handing it to the
		// first edit field.
		LayoutForm.setFocusable(true);
		LayoutForm.setFocusableInTouchMode(true);
		LayoutForm.addView(TextView, ViewLPH);
		// Layout can have only one parent, so this addView throws IllegalStateException if show
		// runs twice on the same instance.
		LayoutForm.addView(Layout, ViewLPH);
		
		ScrollView ScrollView = new ScrollView(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
		ScrollView.setBackgroundColor(AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor));
		ScrollView.addView(LayoutForm, ViewLPH);
		
        this.Dialog = new Dialog(this.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);
        this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.Dialog.setContentView(ScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
           
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The dialog's current window attributes are copied first so only width and height change
        // when they are set back.
        lp.copyFrom(this.Dialog.getWindow().getAttributes());
        
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        
        this.Dialog.getWindow().setAttributes(lp);
        // The soft keyboard stays hidden when the dialog opens, until the user taps a field.
        this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Every way of closing the dialog, including Valider, runs this: it refreshes the mask
        // table, redraws the alveole background and tubes, and clears the selection.
        this.Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             
        	@Override
            public void onDismiss(DialogInterface dialog) { 
        		AlveoleForm.this.AlveoleGraphique.MasqueGraphique.MasqueForm.refreshTableau();
        		AlveoleForm.this.AlveoleGraphique.refreshAlveoleBackground();
        		AlveoleForm.this.AlveoleGraphique.displayTube();
        		AlveoleForm.this.AlveoleGraphique.setSelected(false);
        	}
        });
        
        this.Dialog.show();
        
        return this;
	}
	
	/**
	 * Closing the dialog also fires the dismiss listener set in show, which redraws the graphic.
	 */
	public AlveoleForm dismiss()
	{
		this.Dialog.dismiss();
		
		return this;
	}
}
