/*
 * Clears the reservation form's table and fills it with a read-only panel instead of reservation
 * choices. The panel shows a bold heading with the cable, its type's diameter and the current
 * project, then a line saying the reservation is already on this cell, then a "Retour" button. All
 * the work runs in the constructor, which reads the form's Controller and ReservationTable. Those
 * two must therefore be set before this class is built.
 */
package lib.reservation;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.database.Database;
import lib.database.ProjetCable;
import lib.form.NewButton;
import lib.form.NewTextView;

import utils.Function;

public class ReservationNoChange
{
	public ReservationForm ReservationForm;
	public ProjetCable ProjetCable;
	public ControllerActivity Controller;
	
	public ReservationNoChange(ReservationForm form, ProjetCable projetCable)
	{
		this.ProjetCable=projetCable;
		this.ReservationForm=form;
		this.Controller=this.ReservationForm.Controller;
		
		// Clearing first makes the panel replace whatever the table showed, rather than being
		// appended below it.
		this.ReservationForm.ReservationTable.removeAllViews();
		
		Database bdd = Database.getInstance();
		
		// Paddings are given in dp and converted to pixels once, so the spacing scales with screen
		// density.
		int __20=Function.convertDp2Px(20), __30=Function.convertDp2Px(30), __50=Function.convertDp2Px(50);
		
		LinearLayout.LayoutParams linearParamsMMW= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams linearParamsWW= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//	Nom du cable	//
		LinearLayout line = new LinearLayout(Controller);
		line.setOrientation(LinearLayout.HORIZONTAL);
		NewTextView myTextView = new NewTextView(Controller);
		// Calls toString on the database's current project and reads the cable's type, so both
		// must be set before this panel is built or a NullPointerException is thrown.
		myTextView.setText(ProjetCable.toString()+" - "+ProjetCable.getProjetTypeCable().Diametre+"mm du projet "+bdd.projet.toString());
		// The size is already converted to pixels, so it is passed as COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
		myTextView.setPadding(__50,__20,0,__20);
		myTextView.setTypeface(null, Typeface.BOLD);
		line.addView(myTextView, linearParamsWW);
		this.ReservationForm.ReservationTable.addView(line, linearParamsMMW);
		
		//	Reservation deja presente	//
		
		line = new LinearLayout(Controller);
		line.setOrientation(LinearLayout.HORIZONTAL);
		myTextView = new NewTextView(Controller);
		myTextView.setText("Cette réservation est déjà présente sur cette alvéole.");
		myTextView.setPadding(__30,0,0,__30);
		line.addView(myTextView, linearParamsWW);
		this.ReservationForm.ReservationTable.addView(line, linearParamsMMW);
		
		line = new LinearLayout(Controller);
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setPadding(__30,__20,0,__20);
		
		// Inflated with no parent and then cast, so the root of the new_button layout must be a
		// NewButton or the cast throws ClassCastException.
		NewButton checkBox = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button,null);
		checkBox.setText("Retour");
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Dismissing closes the whole reservation form; nothing in the database is changed
				// on this path.
				ReservationNoChange.this.ReservationForm.dismiss();
			}
		});
		line.addView(checkBox);
		
		this.ReservationForm.ReservationTable.addView(line, linearParamsMMW);
		
	}
}
