/*
 * Lists the reservations that one project cable holds and lets the user mark them for removal,
 * then records that removal on the selected alveole, tube or nappe. The constructor loads the
 * cable's reservations in one of two ways. For an offline project it reads them from the local
 * database; otherwise it sends an async server request whose callback, SyncJson, fills
 * Reservations. Both paths end in displayReservations, which merges in unsynchronised reservations
 * from the support structure and draws one checkbox row per reservation. onSaveClick reads those
 * checkboxes by row index, so it depends on the arrays that displayReservations built.
 */
package lib.reservation;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.util.ArrayList;

import lib.database.Aerien;
import lib.database.Alveole;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Nappe;
import lib.database.ProjetCable;
import lib.database.Reservation;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class ReservationChange
{	
	public ReservationForm ReservationForm;
	public ProjetCable ProjetCable;
	public ControllerActivity Controller;
	
	public Reservation[] Reservations;
	/**
	 * Replaced in displayReservations by one checkbox per entry of Reservations, so
	 * CheckBoxSuppr[i] always refers to Reservations[i].
	 */
	public NewCheckBox CheckBoxSuppr[] = new NewCheckBox[0];
	/**
	 * Reallocated only when the project state id is 2 or 3; in other states it stays empty, and
	 * onSaveClick reads it only in those same states.
	 */
	public NewCheckBox CheckBoxSature[] = new NewCheckBox[0];
	
	public ReservationChange(ReservationForm rf, ProjetCable pc)
	{
		Database db = Database.getInstance();
			
		this.ProjetCable = pc;
		this.ReservationForm = rf;
		this.Controller = this.ReservationForm.Controller;
		
		// si le projet c hors ligne
		if(db.projet!= null && db.projet.isOffline){
			this.Reservations = Reservation.getFromDb("projets_cables='" + this.ProjetCable.id + "'", true);
			this.displayReservations();
		}
		else{			    
		    try{
		    	JSONObject postData = new JSONObject();
				postData.put("projet", db.projet.id);
				postData.put("reservation_cable" ,this.ProjetCable.id);
				// Online, the request sends the project id and the cable id; nothing is drawn
				// until the response reaches SyncJson through the callback.
				new HttpClientAsync(this.Controller).execute(new HttpClientAsyncParam(
						db, HttpUrl.getReservationEdit(), postData,
						new HttpClientOnFinishProcess() {
							@Override
							public void OnFinishProcess(JSONObject json) {
								SyncJson(json);
							}
						}));
		    }
		    catch(Exception e){
		    	ControllerActivity.createLogFileStatically("ReservationChange", e);
		    	e.printStackTrace();
		    }
		}
	}

	public void SyncJson(JSONObject jsonServer)
	{
		try{
			// auth_error "1" shows the session-expired dialog and "2" the already-connected
			// dialog; both return without drawing the table.
			if(jsonServer.get("auth_error").toString().equalsIgnoreCase("1")){
				this.Controller.expireDialog();
				return;
			}
			else if(jsonServer.get("auth_error").toString().equalsIgnoreCase("2")){
				this.Controller.alreadyConnectedDialog();
				return;
			}	
			
			// receive reservations of cable
			JSONArray jsonReservations = jsonServer.getJSONArray("reservations");
	
			this.Reservations = new Reservation[jsonReservations.length()];
			// Each element of the "reservations" array becomes one Reservation, keeping the
			// server's order.
			for(int i=0;i<jsonReservations.length();i++){
				this.Reservations[i] = new Reservation(jsonReservations.getJSONObject(i));
			}
			
		} catch (JSONException e){
			ControllerActivity.createLogFileStatically("ReservationChange", e);
	    	e.printStackTrace();
			
			this.Reservations = new Reservation[0];
		}
		this.displayReservations();
	}
	
	/**
	 * Merges the server or database reservations with the ones created locally in this session,
	 * then rebuilds the whole dialog content from the merged list.
	 */
	public void displayReservations()
	{
		Database db = Database.getInstance();
		
		// send to saved reservations list projets cables which are "nouveau"
		Reservation[] resNew;
		ArrayList<Reservation> arResNew = new ArrayList<Reservation>();
		Masque Msq;
		Alveole Alv;
		Reservation[] Res;
		// Walks every masque, alveole and tube of the shared support and collects this cable's
		// reservations flagged Nouveau == 1. The description of each is set to the name of the
		// tube or alveole that holds it, because that text becomes the row label.
		for(int i=0;i<db.support.getMasques().length;i++)
		{
			Msq = db.support.getMasques()[i];
			for(int j=0;j<Msq.getAlveoles().length;j++)
			{
				Alv = Msq.getAlveoles()[j];
				for(int k=0;k<Alv.getAlveoleDetail().getTubes().length;k++)
				{
					Res = Alv.getAlveoleDetail().getTubes()[k].getReservations();
					for(int l=0;l<Res.length;l++)
					{
						if(this.ProjetCable.id == Res[l].getProjetCable().id && Res[l].Nouveau == 1) {
							//set description of the reservation -> name of the tub
							Res[l].Description = Alv.getAlveoleDetail().getTubes()[k].getName();
							arResNew.add(Res[l]);
						}
					}
				}
				// Reservations held directly on the alveole, not on one of its tubes, are labelled
				// with the alveole's name.
				Res = Alv.getAlveoleDetail().getReservations();
				for(int l=0;l<Res.length;l++)
				{
					if(this.ProjetCable.id == Res[l].getProjetCable().id && Res[l].Nouveau == 1) {
						//Add description to reservation -> name of alveole
						Res[l].Description = Alv.getAlveoleDetail().getName();
						arResNew.add(Res[l]);
					}
				}
			}
		}
		
		Aerien Aer;
		Nappe Nap;
		// Aerial supports are scanned the same way, through each nappe, with the nappe's name as
		// the label.
		for(int i=0;i<db.support.getAeriens().length;i++)
		{
			Aer = db.support.getAeriens()[i];
			for(int j=0;j<Aer.getNappes().length;j++)
			{
				Nap = Aer.getNappes()[j];
				Res = Nap.getNappeDetail().getReservations();
				for(int l=0;l<Res.length;l++)
				{
					if(this.ProjetCable.id == Res[l].getProjetCable().id && Res[l].Nouveau == 1) {
						Res[l].Description = Nap.getNappeDetail().getName();
						arResNew.add(Res[l]);
					}
				}
			}
		}
		
		resNew = arResNew.toArray(new Reservation[0]);
		
		/////////////////// Compare synchronised reservations with the local ones (delete old reservations)
		// For each reservation in new reservations which are existing, remove them from "reservations"
		for(int i=0;i<this.Reservations.length;i++) {
			for(int k=0;k<resNew.length;k++) {
				for(int j=0;j<resNew[k].getUpdateReservations().length;j++) {
					// The i < length test is needed because the array shrinks inside this loop;
					// removing the last entry would otherwise index past its end.
					if(i < this.Reservations.length && this.Reservations[i].id.equalsIgnoreCase(resNew[k].getUpdateReservations()[j].id)) {
						// suppression dans "reservations" de reservations[i]
						Reservation[] temp = new Reservation[this.Reservations.length - 1];
						int l=0;
						for(int m=0;m<this.Reservations.length;m++) {
							if(!this.Reservations[m].id.equalsIgnoreCase(resNew[k].getUpdateReservations()[j].id)) {
								temp[l] = this.Reservations[m];
								l++;
							}
						}
						this.Reservations = temp;
						// recheck the element now at index i against every update list
						k = -1;
						break;
					}
				}
			}
		}
		
		// Add synchronised reservations to the (old) synchronised ones
			Reservation[] temp = new Reservation[this.Reservations.length + resNew.length];
			// Synced reservations come first and new ones after, so rows show the remaining synced
			// reservations followed by this session's additions.
			for(int m=0;m<this.Reservations.length;m++) {
				temp[m] = this.Reservations[m];
			}
			for(int m=0;m<resNew.length;m++) {
				temp[this.Reservations.length + m] = resNew[m];
			}
		
		this.Reservations = temp;
		
		// Clearing first keeps a second call from stacking a second copy of the dialog content
		// under the first.
		this.ReservationForm.ReservationTable.removeAllViews();
		
		// Sizes are given in dp and converted to pixels, so spacing stays the same across screen
		// densities.
		int padding = Function.convertDp2Px(5);
		int paddingSmall = Function.convertDp2Px(30);
		int paddingBig = Function.convertDp2Px(20);
		int paddingH1 = Function.convertDp2Px(50);
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams pw = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// h1
		LinearLayout hLayout = new LinearLayout(this.Controller);
		hLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		NewTextView h1 = new NewTextView(this.Controller);
		// The header shows the cable, its diameter in mm and the project name.
		h1.setText(this.ProjetCable.toString() + " - " + this.ProjetCable.getProjetTypeCable().Diametre + "mm du projet " + db.projet.toString());
		h1.setTextSize(TypedValue.COMPLEX_UNIT_PX, utils.Function.convertDp2Px(23));
		h1.setPadding(paddingH1, paddingBig, 0, paddingBig); 
		h1.setTypeface(null, Typeface.BOLD);
		hLayout.addView(h1, pw);
		
		this.ReservationForm.ReservationTable.addView(hLayout, pm);
		
		
		LinearLayout Layout = new LinearLayout(this.Controller);
		Layout.setOrientation(LinearLayout.VERTICAL);
		Layout.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		
		TableLayout Table = new TableLayout(this.Controller);
		
		TableRow Tr = new TableRow(this.Controller);
		
			NewTextView Td = new NewTextView(this.Controller);
			Td.setText("Suppr. résa");
			Td.setPadding(padding, padding, padding, padding);
			Tr.addView(Td);
			// The "Saturé/Bloqué" column appears only for project state ids 2 and 3. The same test
			// sizes CheckBoxSature, adds the second checkbox per row, and decides in onSaveClick
			// whether a removal is flagged Annule or Delete.
			if(db.projet.getEtat().id == 2 || db.projet.getEtat().id == 3) {
				Td = new NewTextView(this.Controller);
				Td.setText("Saturé/Bloqué");
				Td.setPadding(padding, padding, padding, padding);
				Tr.addView(Td);
			}
			Td = new NewTextView(this.Controller);
			Td.setText("Réservation existante sur le masque :");
			Td.setPadding(padding, padding, padding, padding);
			Tr.addView(Td);
		
		Tr.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor_0));
		Table.addView(Tr);
		
		int colorImpair = this.Controller.getResources().getColor(R.color.bgColor_1);
		int colorPair = this.Controller.getResources().getColor(R.color.bgColor_2);
		int color;
		TableRow.LayoutParams ptd = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT);
		// Sized after the merge above, so the row index, the checkbox index and the Reservations
		// index always agree.
		this.CheckBoxSuppr = new NewCheckBox[this.Reservations.length];
		if(db.projet.getEtat().id == 2 || db.projet.getEtat().id == 3)
			this.CheckBoxSature = new NewCheckBox[this.Reservations.length];
		for(int i=0; i < this.Reservations.length; i++)
		{
			// Gestion de la couleur des lignes
			color = (i % 2 == 0) ? colorImpair : colorPair ;
			
			Tr = new TableRow(this.Controller);
			
				LinearLayout Cell = new LinearLayout(this.Controller);
				Cell.setGravity(Gravity.CENTER);
				// Each checkbox is inflated from a layout resource, so its style comes from
				// new_checkbox rather than from code.
				this.CheckBoxSuppr[i] = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
		    	Cell.addView(this.CheckBoxSuppr[i]);
				Tr.addView(Cell, ptd);
				
				if(db.projet.getEtat().id == 2 || db.projet.getEtat().id == 3) {
					Cell = new LinearLayout(this.Controller);
					Cell.setGravity(Gravity.CENTER);
					this.CheckBoxSature[i] = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
			    	Cell.addView(this.CheckBoxSature[i]);
					Tr.addView(Cell, ptd);
				}
				
				Td = new NewTextView(this.Controller);
				// For new reservations this is the structure name set during the scan; synced ones
				// keep the description they arrived with.
				Td.setText(this.Reservations[i].Description);
				Td.setPadding(padding, padding, padding, padding);
				Tr.addView(Td);
				
			Tr.setBackgroundColor(color);
			Table.addView(Tr);
		}
		
		Layout.addView(Table, pm);

			hLayout = new LinearLayout(this.Controller);
			hLayout.setOrientation(LinearLayout.HORIZONTAL);
			hLayout.setPadding(0, paddingBig, 0, 0);
			// With a weight sum of 1 and a weight of 0.5 per side, the two button containers split
			// the row width evenly: Retour on the left, Enregistrer on the right.
			hLayout.setWeightSum(1);
			
			LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
			
			LinearLayout hLinLay = new LinearLayout(this.Controller);
			hLinLay.setOrientation(LinearLayout.HORIZONTAL);
			hLinLay.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			hLinLay.setPadding(0, 0, 0, 0); 
			NewButton b = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			b.setText("Retour");
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closing with Retour leaves every structure and reservation unchanged.
					ReservationForm.dismiss();
		        }
			});
			hLinLay.addView(b);
			hLayout.addView(hLinLay, hparams);
			
			hLinLay = new LinearLayout(this.Controller);
			hLinLay.setOrientation(LinearLayout.HORIZONTAL);
			hLinLay.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			hLinLay.setPadding(0, 0, 0, 0); 
			b = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
			b.setText("Enregistrer");
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSaveClick();
		        }
			});
			hLinLay.addView(b);
			hLayout.addView(hLinLay, hparams);
			
			Layout.addView(hLayout, pm);
		
		this.ReservationForm.ReservationTable.addView(Layout, pm);
		
	}
	
	/**
	 * Builds one reservation r on the structure selected in the form and attaches to it the
	 * reservations being removed. It then strips the ticked reservations from every structure and
	 * adds r to the selection. With no alveole selected, r goes on the selected nappe with type id
	 * 3; with a tube selected, on the tube with type id 2; otherwise on the alveole with type id
	 * 1.
	 */
	public void onSaveClick()
	{
		Database db = Database.getInstance();
		
		// Définir la réservation à effacer
		Reservation r;
		if(this.ReservationForm.AlvSelected == null) {
			r = new Reservation(
			db.getReservationTypeById(3),
			null,
			null,
			this.ReservationForm.NapSelected.getNappeDetail(),
			this.ProjetCable,
			0,
			0
			);
		} else if(this.ReservationForm.TubSelected != null) {
			r = new Reservation(
			db.getReservationTypeById(2),
			null,
			this.ReservationForm.TubSelected,
			null,
			this.ProjetCable,
			0,
			0
			);
		} else {
			r = new Reservation(
			db.getReservationTypeById(1),
			this.ReservationForm.AlvSelected.getAlveoleDetail(),
			null,
			null,
			this.ProjetCable,
			0,
			0
			);
		}
		
		// On effectue la réservation à effacer + memorisation dans la réservation à effacer des réservations atteintes (seulement les nouveautés)
		for(int j=0;j<this.Reservations.length;j++)
		{
			// A ticked new reservation is not attached itself; only the synced reservations it was
			// updating are handed to r, so those links survive its removal. A ticked synced
			// reservation is flagged Annule, plus Sature if that box is ticked, in states 2 and 3,
			// and flagged Delete in any other state, then attached to r.
			if(this.CheckBoxSuppr[j].isChecked()) 
			{
				if(this.Reservations[j].Nouveau == 1) {
					for(int k=0;k<this.Reservations[j].getUpdateReservations().length;k++) {
						r.addUpdateReservation(this.Reservations[j].getUpdateReservations()[k]);
					}
				} else {
					if(db.projet.getEtat().id == 2 || db.projet.getEtat().id == 3) {
						this.Reservations[j].Annule = 1;
						if(this.CheckBoxSature[j].isChecked()) {
							this.Reservations[j].Sature = 1;
						}
					} else {
						this.Reservations[j].Delete = 1;
					}
					r.addUpdateReservation(this.Reservations[j]);
				}
			}
		}
		
		/* effacer la réservation de la/les structure(s) */
		// masques
		
		Masque Msq;
		Alveole Alv;
		Reservation[] Vt;
		boolean del;
		Aerien Aer;
		Nappe Nap;
		// Every tube, alveole and nappe is filtered by id against the ticked rows, and l counts
		// the entries kept. Example: a tube holds [X,Y,Z] and Y is ticked, so Vt becomes
		// [X,Z,null], l is 2, and the tube gets [X,Z].
		for(int i=0;i<db.support.getMasques().length;i++)
		{
			Msq = db.support.getMasques()[i];
			for(int j=0;j<Msq.getAlveoles().length;j++)
			{
				Alv = Msq.getAlveoles()[j];
				for(int k=0;k<Alv.getAlveoleDetail().getTubes().length;k++)
				{
					Vt = new Reservation[Alv.getAlveoleDetail().getTubes()[k].getReservations().length];
					int l =0;
					for(int m=0;m<Alv.getAlveoleDetail().getTubes()[k].getReservations().length;m++) {
						del = false;
						for(int n=0;n<this.Reservations.length;n++) {
							if(Alv.getAlveoleDetail().getTubes()[k].getReservations()[m].id.equalsIgnoreCase(this.Reservations[n].id) && this.CheckBoxSuppr[n].isChecked()) {
								del = true;
								break;
							}
						}
						
						if(!del) {
							Vt[l] = Alv.getAlveoleDetail().getTubes()[k].getReservations()[m];
							l++;
						}
					}
					Reservation[] vTer = new Reservation[l];
					for(int m=0;m<l;m++) {
						if(Vt[m] != null) {
							vTer[m] = Vt[m];
						}
					}
					// The trimmed array replaces the tube's reservations field directly.
					Alv.getAlveoleDetail().getTubes()[k].reservations = vTer;
				}

				Vt = new Reservation[Alv.getAlveoleDetail().getReservations().length];
				int l=0;
				for(int k=0;k<Alv.getAlveoleDetail().getReservations().length;k++)
				{
					del = false;
					for(int m=0;m<this.Reservations.length;m++) {
						if(Alv.getAlveoleDetail().getReservations()[k].id.equalsIgnoreCase(this.Reservations[m].id) && this.CheckBoxSuppr[m].isChecked()) {
							del = true;
							break;
						}
					}
					
					if(!del) {
						Vt[l] = Alv.getAlveoleDetail().getReservations()[k];
						l++;
					}
				}
				Reservation[] vTer = new Reservation[l];
				for(int k=0;k<l;k++) {
					if(Vt[k] != null) {
						vTer[k] = Vt[k];
					}
				}
				// The alveole's own reservations are filtered the same way as its tubes'.
				Alv.getAlveoleDetail().reservations = vTer;
			}
		}
		
		// supporte
		for(int i=0;i<db.support.getAeriens().length;i++)
		{
			Aer = db.support.getAeriens()[i];
			for(int j=0;j<Aer.getNappes().length;j++)
			{
				Nap = Aer.getNappes()[j];
				Vt = new Reservation[Nap.getNappeDetail().getReservations().length];
				int l=0;
				for(int k=0;k<Nap.getNappeDetail().getReservations().length;k++)
				{
					del = false;
					for(int m=0;m<this.Reservations.length;m++) {
						if(Nap.getNappeDetail().getReservations()[k].id.equalsIgnoreCase(this.Reservations[m].id) && this.CheckBoxSuppr[m].isChecked()) {
							del = true;
							break;
						}
					}
					
					if(!del) {
						Vt[l] = Nap.getNappeDetail().getReservations()[k];
						l++;
					}
				}
				Reservation[] vTer = new Reservation[l];
				for(int k=0;k<l;k++) {
					if(Vt[k] != null) {
						vTer[k] = Vt[k];
					}
				}
				// Nappe reservations are filtered last, with the same rule.
				Nap.getNappeDetail().reservations = vTer;
			}
		}
		
		// effacement des réservations synchronisées dans la structure sélectionné
		if(this.ReservationForm.AlvSelected == null) {
			this.ReservationForm.NapSelected.getNappeDetail().addReservation(r);
			for(int i=0;i<this.ReservationForm.AerienForm.Support.MasqueForm.length;i++) {
				this.ReservationForm.AerienForm.Support.MasqueForm[i].MasqueGraphique.refreshAll();
			}
			for(int i=0;i<this.ReservationForm.AerienForm.Support.AerienForm.length;i++) {
				this.ReservationForm.AerienForm.Support.AerienForm[i].RefreshFTTableau();
			}
		}
		else {
			if(this.ReservationForm.TubSelected != null) {
				this.ReservationForm.TubSelected.addReservation(r);
			} else {
				this.ReservationForm.AlvSelected.getAlveoleDetail().addReservation(r);
			}
			for(int i=0;i<this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.MasqueForm.length;i++) {
				this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.MasqueForm[i].MasqueGraphique.refreshAll();
			}
			for(int i=0;i<this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.AerienForm.length;i++) {
				this.ReservationForm.AlveoleForm.AlveoleGraphique.MasqueGraphique.MasqueForm.Support.AerienForm[i].RefreshFTTableau();
			}
		}
		
		// The dialog closes after saving, and nothing here redraws its table.
		this.ReservationForm.dismiss();
	}
}
