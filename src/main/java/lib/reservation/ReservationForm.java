/*
 * Builds the full-screen reservation dialog for a selected alveole, tube or nappe and routes the
 * user's cable choice to the matching follow-up screen. A constructor resolves the selection and
 * calls construct, which makes a cable spinner and an empty ReservationTable; show then wraps that
 * layout in a Dialog. Picking a cable calls reservationSuite, which looks for an existing
 * reservation of that cable on the same masque or aerial. It opens ReservationNoChange when the
 * cable is already on the selection, ReservationChange when it is nowhere, or ReservationDeplace
 * when it is elsewhere. Those screens fill ReservationTable and call dismiss.
 */
package lib.reservation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.database.Alveole;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Nappe;
import lib.database.ProjetCable;
import lib.database.Reservation;
import lib.database.Tube;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.masque.AlveoleForm;
import lib.masque.TubeForm;

import utils.Function;

public class ReservationForm{
	
	public ControllerActivity Controller;
	/**
	 * Null in nappe mode; reservationSuite uses this to choose the alveole or nappe search.
	 */
	public AlveoleForm AlveoleForm;
	public TubeForm TubeForm;
	public Alveole AlvSelected;
	public Tube TubSelected;
	public AerienForm AerienForm;
	public Nappe NapSelected;
	public LinearLayout Layout;
	public LinearLayout ReservationTable;
	public Dialog Dialog;
	/**
	 * Resolves the selected alveole from the masque form position and the alveole's position in
	 * it.
	 */
	public ReservationForm(lib.masque.AlveoleForm AlveoleForm){
		
		Database db = Database.getInstance();
		this.AlveoleForm = AlveoleForm;
		this.AlvSelected = db.support.getMasques()[this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.AlveoleForm.AlveoleGraphique.Position];
		construct(AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);	
	}
	
	/**
	 * Tube mode keeps AlveoleForm and AlvSelected too, so the alveole search and refreshes still
	 * work.
	 */
	public ReservationForm(TubeForm TubeForm){

		Database db = Database.getInstance();
		this.TubeForm = TubeForm;
		this.AlveoleForm = this.TubeForm.AlveoleForm;
		this.AlvSelected = db.support.getMasques()[this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.AlveoleForm.AlveoleGraphique.Position];
		this.TubSelected = this.AlvSelected.getAlveoleDetail().getTubes()[TubeForm.Position];
		construct(TubeForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.Controller);	
	}
	
	
	/**
	 * Nappe mode: AlveoleForm stays null, and the aerial form supplies the position used in the
	 * nappe search.
	 */
	public ReservationForm(AerienForm AerienForm, Nappe Nappe){
		
		this.AerienForm = AerienForm;
		this.NapSelected = Nappe;
		construct(AerienForm.Controller);	
	}	
	
	/**
	 * Must run before show, which adds Layout to the dialog body.
	 */
	public void construct(ControllerActivity Controller){
	
		this.Controller = Controller;
		this.Layout = new LinearLayout(Controller);
		this.Layout.setOrientation(LinearLayout.VERTICAL);
		int pad = Function.convertDp2Px(30);
			LayoutParams matchWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LayoutParams wrapWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			LinearLayout lines1 = new LinearLayout(Controller);
			lines1.setOrientation(LinearLayout.HORIZONTAL);
			lines1.setGravity(Gravity.CENTER_VERTICAL);
			lines1.setPadding(pad, pad, pad, pad);
		
				lines1.addView(StyleText("Choix du cable :"), wrapWrap);
				
				NewSpinner s = (NewSpinner) Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
				s.setProjetCableAdapter(Controller);
				s.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 is skipped, which also covers the callback a spinner issues
						// for its starting selection; other positions map one lower onto the
						// project's cable array.
						if(position == 0) return;
						Database db = Database.getInstance();
						ProjetCable ProjetCable = db.projet.getProjetCables()[position-1];
						reservationSuite(ProjetCable);
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
				
				lines1.addView(s);
			
			this.Layout.addView(lines1, matchWrap);
			
			// Left empty here; the follow-up screens fill it.
			ReservationTable = new LinearLayout(Controller);
			ReservationTable.setOrientation(LinearLayout.VERTICAL);
			ReservationTable.setGravity(Gravity.CENTER_HORIZONTAL);
			
			this.Layout.addView(ReservationTable, matchWrap);
	}

	public void reservationSuite(ProjetCable ProjetCable){
		if(AlveoleForm==null){
			reservationSuiteNappe(ProjetCable);
		}else{
			reservationSuiteAlveole(ProjetCable);
		}
	}

	public void reservationSuiteAlveole(ProjetCable ProjetCable){
		Masque MasqueSelected = null;
		Tube TubReserve = null;
		Alveole AlvReserve = null;
		boolean Reserver = false;

		Database db = Database.getInstance();
		Alveole[] Alveole2 = db.support.getMasques()[this.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Position].getAlveoles();
		
		// The selected alveole's first link decides which alveoles count as the same route.
		if(this.AlvSelected.getAlveoleDetail().getAveolesLiees().length>0){
			MasqueSelected = this.AlvSelected.getAlveoleDetail().getAveolesLiees()[0].getMasque();
		}
		for(int a=0; a<Alveole2.length; a++){
			
			// An alveole is searched when neither it nor the selection is linked, or when the
			// selection is linked and the candidate is unlinked or linked to the same masque.
			if((MasqueSelected==null 
					&& Alveole2[a].getAlveoleDetail().getAveolesLiees().length==0) 
				|| (MasqueSelected!=null 
					&& (Alveole2[a].getAlveoleDetail().getAveolesLiees().length==0
					|| MasqueSelected.id == Alveole2[a].getAlveoleDetail().getAveolesLiees()[0].getMasque().id))){
			
				for(int r2=0; r2<Alveole2[a].getAlveoleDetail().getReservations().length; r2++){

					// This break leaves only the reservation loop; the tubes below are still
					// scanned.
					if(Alveole2[a].getAlveoleDetail().getReservations()[r2].getProjetCable().id == ProjetCable.id){
						Reserver = true;
						break;
					}
				}
				
				// Each break here leaves only its own loop, so a later tube with this cable
				// replaces TubReserve.
				for(int t=0; t<Alveole2[a].getAlveoleDetail().getTubes().length; t++){
					for(int r=0; r<Alveole2[a].getAlveoleDetail().getTubes()[t].getReservations().length; r++){
						
						if(Alveole2[a].getAlveoleDetail().getTubes()[t].getReservations()[r].getProjetCable().id == ProjetCable.id){
							
							TubReserve = Alveole2[a].getAlveoleDetail().getTubes()[t];
							Reserver = true;
							break;
						}
					}	
				}
				
				// The search stops at the first alveole that holds this cable.
				if(Reserver){
					AlvReserve = Alveole2[a];
					break;
				}
			}
				
		}
		
		// Unchanged only if the alveole matches and both tubes are absent or equal; a different
		// tube in the same alveole counts as a move.
		if(this.AlvSelected.equals(AlvReserve)){
			
			if((this.TubSelected==null&&TubReserve==null) ||(this.TubSelected!=null&&this.TubSelected.equals(TubReserve))){
				new ReservationNoChange(this, ProjetCable); return;
			}
		}
		
		if(!Reserver){	
			new ReservationChange(this, ProjetCable); return;
		}else{
			new ReservationDeplace(this, ProjetCable, AlvReserve, TubReserve); return;
		}
	}

	public void reservationSuiteNappe(ProjetCable ProjetCable){
		Nappe NapReserve = null;
		boolean Reserver = false;
		
		Database db = Database.getInstance();
		Nappe[] Nappes = db.support.getAeriens()[this.AerienForm.Position].getNappes();
		
		// The first nappe on this aerial that holds the cable decides the outcome.
		for(Nappe nappe : Nappes){
			for(Reservation reservation : nappe.getNappeDetail().getReservations()){
				if(reservation.getProjetCable().id == ProjetCable.id){
					// Compared by id; a match on the selected nappe means nothing needs to move.
					if(nappe.id == NapSelected.id){
						new ReservationNoChange(this, ProjetCable); return;
					}
					NapReserve = nappe;
					Reserver = true;
					break;
				}
			}
			if(Reserver) break;
		}
		
		if(!Reserver){	
			new ReservationChange(this, ProjetCable); return;
		}else{
			new ReservationDeplace(this, ProjetCable, NapReserve); return;
		}
	}
	
	/**
	 * Returns a vertically centred text view for labels in the form.
	 */
	public NewTextView StyleText(String Name){
		Function.convertDp2Px(30);
		
		NewTextView t = new NewTextView(Controller);
		t.setText(Name);
		t.setGravity(Gravity.CENTER_VERTICAL);
		return t;
	}
	
	/**
	 * Returns this so a call can be chained right after construction.
	 */
	public ReservationForm show(String title){
		LayoutParams matchWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
				
			 	int pad = Function.convertDp2Px(20);
				
			 	NewTextView Title = new NewTextView(Controller);
				Title.setText(title);
				Title.setTextColor(Controller.getResources().getColor(R.color.white));
				Title.setBackgroundResource(R.drawable.title_background);
				Title.setPadding(pad, pad, pad, pad);
				
				LinearLayout Body = new LinearLayout(Controller);
				Body.setOrientation(LinearLayout.VERTICAL);
				// The focusable body takes focus, and with the hidden soft input mode below the
				// keyboard does not pop up on open.
				Body.setFocusable(true);
				Body.setFocusableInTouchMode(true);
				Body.addView(Title, matchWrap);
				Body.addView(Layout, matchWrap);
				ScrollView ScrollView = new ScrollView(Controller);
				ScrollView.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));
				ScrollView.addView(Body, matchWrap);
					
		
			Dialog = new Dialog(Controller);
			Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Dialog.setContentView(ScrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(Dialog.getWindow().getAttributes());
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			Dialog.getWindow().setAttributes(params);
			Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			Dialog.show();
			
			return this;
	}
	
	/**
	 * show must have run first, since Dialog is only assigned there.
	 */
	public ReservationForm dismiss(){
		Dialog.dismiss();
		return this;
	}
}
