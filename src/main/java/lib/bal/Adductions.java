/*
 * Builds an Android table from the current support in the Database singleton, listing its
 * underground (masque) entries and then its aerial (aerien) entries, each with a type spinner,
 * plus a footer row for adding a new entry. The constructor finds the target LinearLayout and
 * draws the table once. refreshTable clears the layout and redraws it from form.MasqueForm and
 * form.AerienForm, using each form object's Position as an index into the matching database array.
 * The add methods grow the database array and the form array by one together and then redraw, so
 * both arrays keep the same length.
 */
package lib.bal;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import lib.aerien.AerienForm;
import lib.database.Aerien;
import lib.database.AerienBalType;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueBalType;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.masque.MasqueForm;

import utils.Function;

public class Adductions {
	private ControllerActivity controller;
	private SupportFormActivity form;
	private LinearLayout layout;
	
	/**
	 * id_layout must name a LinearLayout in the controller's view hierarchy, because the
	 * constructor casts it and calls refreshTable on it straight away.
	 */
	public Adductions(SupportFormActivity form, int id_layout) {
		this.form = form;
		this.controller = form.Controller;
		this.layout = (LinearLayout) controller.findViewById(id_layout);
		this.refreshTable();
	}
	
	@SuppressLint("InflateParams")
	public Adductions refreshTable() {
		
		// On récupère les infos du support
		this.layout.removeAllViews();
		final Database db = Database.getInstance();
		final int padding = Function.convertDp2Px(5);
		
		final LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams Params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		int color_header = controller.getResources().getColor(R.color.bgColor_0);
		int color_row = controller.getResources().getColor(R.color.bgColor_1);
		int color_altrow = controller.getResources().getColor(R.color.bgColor_2);
		
		// Tableau
		TableLayout table = new TableLayout(controller);
		TableRow row; 
		NewLinearLayout button;
		
		row = new TableRow(controller);
		{
			NewTextView textview = new NewTextView(controller);
			textview.setText("Adductions");
			textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
			textview.setPadding(padding, padding, padding, padding);
			row.addView(textview);
		}
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(color_header);
		table.addView(row);
		
		// The shading alternates across both loops, starting with color_row, so two masques and
		// one aerien give the colours row, altrow, row.
		boolean altrow = true;
		
		// Points existants
		
		for (final MasqueForm m : form.MasqueForm) {
			
			// The spinner's starting selection is read from the database entry at this form's
			// Position.
			final Masque masque = db.support.masques[m.Position];
			final NewSpinner nom = (NewSpinner) controller.getLayoutInflater().inflate(R.layout.new_spinner, null);
			nom.setMasqueBalTypeAdapter(controller);
			nom.setSelectionByMasqueBalType(controller, masque.balType);
			nom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Each row's listener writes its choice back to the form object captured for
					// that row.
					m.ChangeNom(nom.getMasqueBalType());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			button = new NewLinearLayout(controller);
			button.setPadding(padding, padding, padding, padding);
			button.addView(nom);
			
			row = new TableRow(controller);
			row.addView(button);
			row.setBackgroundColor(altrow ? color_row : color_altrow);
			table.addView(row);
			altrow = !altrow;
			
		}
		for (final AerienForm a : form.AerienForm) {
			final Aerien aerien = db.support.aeriens[a.Position];
			final NewSpinner nom = (NewSpinner) controller.getLayoutInflater().inflate(R.layout.new_spinner, null);
			nom.setAerienBalTypeAdapter(controller);
			nom.setSelectionByAerienBalType(controller, aerien.balType);
			nom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					a.ChangeNom(nom.getAerienBalType());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			NewTextView arrow = new NewTextView(controller);
			// The label shows the aerien's Numero next to its type spinner.
			arrow.setText(" -> Aérien " + aerien.Numero);
			
			button = new NewLinearLayout(controller);
			button.setPadding(padding, padding, padding, padding);
			button.setGravity(Gravity.CENTER_VERTICAL);
			button.addView(nom);
			button.addView(arrow);
			
			row = new TableRow(controller);
			row.addView(button);
			row.setBackgroundColor(altrow ? color_row : color_altrow);
			table.addView(row);
			altrow = !altrow;
		}
		
		// Adduction
		
		button = new NewLinearLayout(controller);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setPadding(padding, padding, padding, padding);
		
		NewTextView textview = new NewTextView(controller);
		textview.setText("Ajouter une adduction :");
		textview.setPadding(0, 0, padding, 0);
		button.addView(textview);
		// The footer spinner lists masque and aerien types together, so one control serves both
		// kinds of adduction.
		final NewSpinner nom = (NewSpinner) controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
		nom.setMasqueAerienBalTypeAdapter(controller);
		button.addView(nom);
		
		NewImageButton b = (NewImageButton) controller.getLayoutInflater().inflate(R.layout.new_image_button, null);
		b.setImageResource(android.R.drawable.ic_menu_add);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the selected type's name is passed on, and addAdduction looks it up again
				// to decide which kind of entry to create.
				addAdduction(nom.getMasqueAerienBalType().nom);
			}
		});
		button.addView(b);
		
		// On ajoute le tableau au layout principal
		this.layout.addView(table, Params1);
		this.layout.addView(button);
		return this;
	}
	
	public Adductions addAdduction(String balType) {
		// An empty name does nothing, and so does a name that matches no type. A name found in
		// both lists is created as a masque, because masque types are searched first.
		if (balType.equals("")) return this;
		
		Database db = Database.getInstance();
		
		for (int i = 0; i < db.masqueBalType.length; i++)
			if (db.masqueBalType[i].nom.equals(balType))
				return addAdductionSouterraine(db.masqueBalType[i]);
		
		for (int i = 0; i < db.aerienBalType.length; i++)
			if (db.aerienBalType[i].nom.equals(balType))
				return addAdductionAerienne(db.aerienBalType[i]);
		
		return this;
	}
	
	public Adductions addAdductionSouterraine(MasqueBalType typeMasque) {
		Database Db = Database.getInstance();
		
		// On réactualise les positions, with the tab (Position + 50) and view photo (Position + 100)
		// keyed on them
		for (int i = 0; i < Db.support.masques.length; i++) {
			// Tab ids (Position + 50) and photo ids (Position + 100) are moved before Position is
			// overwritten, because both lookups use the old value. For example, a masque at index
			// 1 with Position 4 moves from tab 54 to tab 52 and from photo 104 to photo 102, and
			// its Position becomes 2.
			form.Onglets.ChangeId(Db.support.masques[i].Position + 50, i + 1 + 50);
			form.Photos[form.getImgPositionById(Db.support.masques[i].Position + 100)].id = i + 1 + 100;
			Db.support.masques[i].Position = i + 1;
		}
		
		// On crée le masque
		Masque[] masques = new Masque[Db.support.masques.length+1];
		System.arraycopy(Db.support.masques, 0, masques, 0, Db.support.masques.length);
		// After renumbering, the existing masques hold positions 1 to n, so the new masque takes n
		// + 1.
		masques[Db.support.masques.length] = new Masque(SQLiteHelper.getRandomId(), 0, Db.getMasqueNomById(-1), typeMasque.nom, 12, 10, "", Db.support.masques.length+1, Db.User);
		Db.support.masques = masques;
		
		// On crée la vue associée
		MasqueForm[] mForm = new MasqueForm[form.MasqueForm.length+1];
		System.arraycopy(form.MasqueForm, 0, mForm, 0, form.MasqueForm.length);
		// The new MasqueForm gets the old array length, which is its index in the grown form
		// array.
		mForm[form.MasqueForm.length] = new MasqueForm(form, form.MasqueForm.length);
		form.MasqueForm = mForm;
		
		return this.refreshTable();
	}
	
	public Adductions addAdductionAerienne(AerienBalType typeAerien) {
		Database Db = Database.getInstance();
		
		// On crée l'aérien
		Aerien[] aeriens = new Aerien[Db.support.aeriens.length + 1];
		System.arraycopy(Db.support.aeriens, 0, aeriens, 0, Db.support.aeriens.length);
		// The new aerien is numbered with the old length + 1. Aeriens are not renumbered first,
		// unlike masques.
		aeriens[Db.support.aeriens.length] = new Aerien(SQLiteHelper.getRandomId(), Db.support.aeriens.length + 1, typeAerien.nom, 0, 0, Db.User);
		Db.support.aeriens = aeriens;
		
		// On crée la vue associée
		AerienForm[] aForm = new AerienForm[form.AerienForm.length+1];
		System.arraycopy(form.AerienForm, 0, aForm, 0, form.AerienForm.length);
		aForm[form.AerienForm.length] = new AerienForm(form, form.AerienForm.length);
		form.AerienForm = aForm;
		
		// The Rosace is called with 0 and true once both arrays include the new aerien.
		form.Rosace.NewArrowDegres(0, true);
		
		// Redrawing rebuilds the rows from the grown form arrays, so the new entry gets its own
		// spinner row.
		return this.refreshTable();
	}
	
}
