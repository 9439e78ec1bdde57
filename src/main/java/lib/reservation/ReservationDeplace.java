/*
 * Shows, inside a reservation dialog, the reservation a cable project already holds on another
 * alveole, tube or nappe, and moves it to the element the user picked. The dialog's constructors
 * call refreshTableau, which rebuilds the dialog's table with a title, the current reservation, an
 * optional saturation question and the Retour and Déplacer buttons. Déplacer calls onSaveClick,
 * which chooses the alveole or nappe path by whether AlvReserve is set. Each path builds a new
 * Reservation on the picked element and takes this cable's entry out of the old element's array.
 * It marks that entry cancelled or deleted and hands its update history to the new reservation,
 * then refreshes the parent view and dismisses the dialog.
 */
package lib.reservation;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.database.Aerien;
import lib.database.Alveole;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Nappe;
import lib.database.ProjetCable;
import lib.database.Reservation;
import lib.database.Tube;
import lib.form.NewButton;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class ReservationDeplace{

	public ControllerActivity Controller;	
	public ReservationForm ReservationForm;
	/**
	 * Two modes: in alveole mode AlvReserve is set and TubReserve is set only when the reservation
	 * sits in a tube; in nappe mode only NapReserve is set and both others are null.
	 */
	public Alveole AlvReserve;
	public Nappe NapReserve;
	public Tube TubReserve;
	/**
	 * Non-null only when the project state id is 2 or 3; the save methods read it only under that
	 * same condition.
	 */
	public NewSpinner S;
	public ProjetCable ProjetCable;

	/**
	 * Alveole mode: the table is built at once, so ReservationForm.ReservationTable must already
	 * exist.
	 */
	public ReservationDeplace(ReservationForm ReservationForm, ProjetCable ProjetCable, Alveole AlvReserve, Tube TubReserve){
		this.ReservationForm = ReservationForm;
		this.Controller = this.ReservationForm.Controller;
		this.ProjetCable = ProjetCable;
		this.AlvReserve = AlvReserve;
		this.TubReserve = TubReserve;
		this.NapReserve = null;
		
		refreshTableau();
	}
	
	/**
	 * Nappe mode, used when the form was opened from an aerial view.
	 */
	public ReservationDeplace(ReservationForm ReservationForm, ProjetCable ProjetCable, Nappe NapReserve){
		this.ReservationForm = ReservationForm;
		this.Controller = this.ReservationForm.Controller;
		this.ProjetCable = ProjetCable;
		this.AlvReserve = null;
		this.TubReserve = null;
		this.NapReserve = NapReserve;
		
		refreshTableau();
	}
	
	/**
	 * Clears the table first, so calling this again replaces the content instead of adding to it.
	 */
	public void refreshTableau(){
		this.ReservationForm.ReservationTable.removeAllViews();
		Database db = Database.getInstance();
		int pad = Function.convertDp2Px(5);
		int pad2 = Function.convertDp2Px(30);
		int pad3 = Function.convertDp2Px(20);
		int pad4 = Function.convertDp2Px(50);
		
		LayoutParams matchWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams wrapWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout lines1 = new LinearLayout(Controller);
		lines1.setOrientation(LinearLayout.HORIZONTAL);
		
			NewTextView title = new NewTextView(Controller);
				// For a cable shown as "C1" with diameter 12 in project "P", the title reads "C1 -
				// 12mm du projet P".
				title.setText(ProjetCable.toString() + " - " + ProjetCable.getProjetTypeCable().Diametre + "mm" + " du projet " + db.projet.toString());
				title.setTextSize(0, Function.convertDp2Px(23));
				title.setPadding(pad4, pad3, 0, pad3);
				title.setTypeface(null, Typeface.BOLD);
			lines1.addView(title, wrapWrap);
		this.ReservationForm.ReservationTable.addView(lines1, matchWrap);
		
		LinearLayout lines0 = new LinearLayout(Controller);
			lines0.setOrientation(LinearLayout.VERTICAL);
			lines0.setPadding(pad2, pad2, pad2, pad2);	
			
				TableLayout tablayout = new TableLayout(Controller);
				
				TableRow tablerow = new TableRow(Controller);
				
					NewTextView h1 = new NewTextView(Controller);
					h1.setText("Réservation existante sur le masque :");
					h1.setPadding(pad, pad, pad, pad);
					tablerow.addView(h1);
				tablerow.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
				tablayout.addView(tablerow);
				
				TableRow tablerow2 = new TableRow(Controller);
					NewTextView dt = new NewTextView(Controller);
					// A null AlvReserve means nappe mode, so the label is built from the aerial
					// position and nappe name.
					if(AlvReserve==null){
						Aerien aerien = null;
						// With aerial number 4 and nappe initial "B", the label starts "A4B".
						String cout = "A" + db.support.getAeriens()[this.ReservationForm.AerienForm.Position].Numero + NapReserve.getNappeDetail().getNappeNom().initiale;
						
						cout += " : " + ProjetCable.toString() + " - " + ProjetCable.getProjetTypeCable().Diametre + "mm";
						// Only the first linked nappe is used to name the destination support.
						if(NapReserve.getNappeDetail().getNappesLiees().length>0){
							aerien = NapReserve.getNappeDetail().getNappesLiees()[0].getAerien();
						}
						if(aerien!=null) cout += " vers " + aerien.getSupport().toString();
						dt.setText(cout);
					}else{
						// The masque comes from the position of the open masque form.
						Masque masque = db.support.getMasques()[this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position];
						Masque MasqueLie = null;
						// The destination masque comes from the first linked alveole of the
						// selected alveole.
						if(this.ReservationForm.AlvSelected.getAlveoleDetail().getAveolesLiees().length>0){
							MasqueLie = this.ReservationForm.AlvSelected.getAlveoleDetail().getAveolesLiees()[0].getMasque();
						}
						// For masque initial "M", alveole 3 and a tube initial such as "t", the
						// label starts "M3t".
						String cout = masque.getMasqueNom().initiale + AlvReserve.Numero;
						if(TubReserve!=null) cout += TubReserve.toInitiale();
						cout += " : " + ProjetCable.toString() + " - " + ProjetCable.getProjetTypeCable().Diametre + "mm";
						if(MasqueLie!=null) cout += " vers " + MasqueLie.getSupport().toString();
						dt.setText(cout);
					}
					dt.setPadding(pad, pad, pad, pad);
					tablerow2.addView(dt);
				tablerow2.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_1));
				tablayout.addView(tablerow2);
				
			lines0.addView(tablayout, matchWrap);
			
			LinearLayout lines99 = new LinearLayout(Controller);
				lines99.setOrientation(LinearLayout.HORIZONTAL);
				lines99.setPadding(0, pad3, 0, pad);
				
				// Reset on each rebuild, so S never holds a spinner left over from an earlier
				// state.
				S = null;
				if(db.projet.getEtat().id==2||db.projet.getEtat().id==3){
				
					NewTextView sat = new NewTextView(Controller);
					sat.setText("Cette alvéole ou ce tube, est-il saturé/bloqué ?");
					sat.setGravity(Gravity.CENTER_VERTICAL);
					sat.setPadding(pad, 0, pad, 0);
					lines99.addView(sat, wrapWrap);
			
					// Index 0 is a blank choice, 1 is "Oui" and 2 is "Non"; saving marks
					// saturation only on index 1.
					String[] items = {"", "Oui", "Non"};		
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(ReservationForm.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, items);
					
					S = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
					S.setAdapter(spinnerArrayAdapter);
					lines99.addView(S);
				}
			lines0.addView(lines99, matchWrap);
			
			LinearLayout lines2 = new LinearLayout(Controller);
			lines2.setOrientation(LinearLayout.HORIZONTAL);
			lines2.setPadding(0, pad3, 0, 0);
			// Weight sum 1 with weight 0.5 on each column splits the button row into two equal
			// halves.
			lines2.setWeightSum(1.0f);
			LayoutParams Bparams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.5f);
				
				LinearLayout colon1 = new LinearLayout(Controller);
				colon1.setOrientation(LinearLayout.HORIZONTAL);
				colon1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					NewButton bretour = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
					bretour.setText("Retour");
					bretour.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Closes the dialog and changes no data.
							ReservationForm.dismiss();
						}
					});
					colon1.addView(bretour);				
				lines2.addView(colon1, Bparams1);
					
				LinearLayout colon2 = new LinearLayout(Controller);
				colon2.setOrientation(LinearLayout.HORIZONTAL);
				colon2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					NewButton bdeplace = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
					bdeplace.setText("Déplacer");
					bdeplace.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onSaveClick();
						}
					});
					colon2.addView(bdeplace);	
				lines2.addView(colon2, Bparams1);

			lines0.addView(lines2, matchWrap);
		
		this.ReservationForm.ReservationTable.addView(lines0);
	}
	
	/**
	 * Uses the same mode test as refreshTableau, so the save matches the displayed reservation.
	 */
	public void onSaveClick(){
		if(AlvReserve==null){
			onSaveClickNappe();
		}else{
			onSaveClickAlveole();
		}
	}
	
	public void onSaveClickAlveole(){

		Database db = Database.getInstance();
		Reservation r100 = null;
		// A selected tube gets a reservation of type 2, otherwise the selected alveole detail gets
		// type 1; the two zeros are passed as given.
		if(ReservationForm.TubSelected != null){
			r100 = new Reservation(db.getReservationTypeById(2), null, ReservationForm.TubSelected , null, ProjetCable, 0, 0);
		}else{
			r100 = new Reservation(db.getReservationTypeById(1), ReservationForm.AlvSelected.getAlveoleDetail(), null , null, ProjetCable, 0, 0);
		}
		
		if(TubReserve!=null){
		
			// Only "Oui" (position 1) in states 2 or 3 marks the old tube as saturated.
			if((db.projet.getEtat().id==2||db.projet.getEtat().id==3)&& S.getSelectedItemPosition() == 1) {
				TubReserve.Sature = 1;
			}
		
			// The new array is one entry shorter, so the loop relies on exactly one reservation in
			// this tube belonging to this cable.
			Reservation[] Reservations3 = new Reservation[TubReserve.getReservations().length-1];
			int j = 0;
			for(int r=0; r<TubReserve.getReservations().length; r++){
				if(ProjetCable.id != TubReserve.getReservations()[r].getProjetCable().id){
					Reservations3[j] = TubReserve.getReservations()[r];
					j++;
				}else{
					
					// In states 2 and 3 the old entry is flagged Annule, otherwise Delete, so it
					// is still held outside the array for later processing.
					if(db.projet.getEtat().id==2||db.projet.getEtat().id==3){
						TubReserve.getReservations()[r].Annule = 1;
					}else{
						TubReserve.getReservations()[r].Delete = 1;
					}

					// An entry flagged Nouveau passes on its own update list, while an older entry
					// is itself recorded as the update, so the chain of replaced reservations
					// carries over to r100.
					if(TubReserve.getReservations()[r].Nouveau == 1){
						for(int i=0; i<TubReserve.getReservations()[r].getUpdateReservations().length; i++){
							r100.addUpdateReservation(TubReserve.getReservations()[r].getUpdateReservations()[i]);
						}
					}else{
						r100.addUpdateReservation(TubReserve.getReservations()[r]);
					}
				}
			}
			// Replaces the tube's array, which drops the cable's entry from it.
			TubReserve.reservations = Reservations3;
		
		}else{
			
			if((db.projet.getEtat().id==2||db.projet.getEtat().id==3)&& S.getSelectedItemPosition() == 1) {
				AlvReserve.getAlveoleDetail().Sature = 1;
			}
			
			// Same removal as the tube branch, applied to the alveole detail's reservations.
			Reservation[] Reservations3 = new Reservation[AlvReserve.getAlveoleDetail().getReservations().length-1];
			int j = 0;
			for(int r=0; r<AlvReserve.getAlveoleDetail().getReservations().length; r++){
				if(ProjetCable.id != AlvReserve.getAlveoleDetail().getReservations()[r].getProjetCable().id){
					Reservations3[j] = AlvReserve.getAlveoleDetail().getReservations()[r];
					j++;
				}else{
					
					if(db.projet.getEtat().id==2||db.projet.getEtat().id==3){
						AlvReserve.getAlveoleDetail().getReservations()[r].Annule = 1;
					}else{
						AlvReserve.getAlveoleDetail().getReservations()[r].Delete = 1;
					}
					
					if(AlvReserve.getAlveoleDetail().getReservations()[r].Nouveau == 1){
						for(int i=0; i<AlvReserve.getAlveoleDetail().getReservations()[r].getUpdateReservations().length; i++){
							r100.addUpdateReservation(AlvReserve.getAlveoleDetail().getReservations()[r].getUpdateReservations()[i]);
						}
					}else{
						r100.addUpdateReservation(AlvReserve.getAlveoleDetail().getReservations()[r]);
					}
				}
			}
			AlvReserve.getAlveoleDetail().reservations = Reservations3;
		}
		
		// The new reservation is attached only after the old one is removed, to the same target
		// chosen when r100 was built.
		if(ReservationForm.TubSelected != null){
			ReservationForm.TubSelected.addReservation(r100);
		}else{
			ReservationForm.AlvSelected.getAlveoleDetail().addReservation(r100);
		}
		
		// Redraws the masque so the moved reservation shows before the dialog closes.
		ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.refreshAll();
		ReservationForm.dismiss();
	}
	
	public void onSaveClickNappe(){

		Database db = Database.getInstance();
		// Nappe reservations use type 3 and are attached to the selected nappe's detail.
		Reservation reservation = new Reservation(db.getReservationTypeById(3), null, null , ReservationForm.NapSelected.getNappeDetail(), ProjetCable, 0, 0);
		
		if((db.projet.getEtat().id==2||db.projet.getEtat().id==3)&& S.getSelectedItemPosition() == 1) {
			NapReserve.getNappeDetail().Sature = 1;
		}
	
		// Sized for exactly one reservation of this cable on the old nappe, as in the alveole
		// path.
		Reservation[] Reservations = new Reservation[NapReserve.getNappeDetail().getReservations().length-1];
		int j = 0;
		for(int r=0; r<NapReserve.getNappeDetail().getReservations().length; r++){
			if(ProjetCable.id != NapReserve.getNappeDetail().getReservations()[r].getProjetCable().id){
				Reservations[j] = NapReserve.getNappeDetail().getReservations()[r];
				j++;
			}else{
				
				if(db.projet.getEtat().id==2||db.projet.getEtat().id==3){
					NapReserve.getNappeDetail().getReservations()[r].Annule = 1;
				}else{
					NapReserve.getNappeDetail().getReservations()[r].Delete = 1;
				}

				if(NapReserve.getNappeDetail().getReservations()[r].Nouveau == 1){
					for(int i=0; i<NapReserve.getNappeDetail().getReservations()[r].getUpdateReservations().length; i++){
						reservation.addUpdateReservation(NapReserve.getNappeDetail().getReservations()[r].getUpdateReservations()[i]);
					}
				}else{
					reservation.addUpdateReservation(NapReserve.getNappeDetail().getReservations()[r]);
				}
			}
		}
		NapReserve.getNappeDetail().reservations = Reservations;
		// If the old and selected nappe were the same, this re-adds to the array just replaced;
		// the form sends that case elsewhere.
		ReservationForm.NapSelected.getNappeDetail().addReservation(reservation);
		
		// Refreshes the aerial table before closing.
		ReservationForm.AerienForm.RefreshFTTableau();
		ReservationForm.dismiss();
	}
}
