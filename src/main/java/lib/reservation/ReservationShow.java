/*
 * Rebuilds the support form's reservation list from the current support's Reservations JSON array,
 * all inside the constructor. Each entry adds a bold title taken from its "nom" field. That title
 * is followed by one plain line for each object in its "reservations" array, read from the "texte"
 * field.
 */
package lib.reservation;

import android.graphics.Typeface;
import android.util.TypedValue;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import lib.database.Database;
import lib.form.NewTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

public class ReservationShow
{
	public SupportFormActivity Support;
	public ControllerActivity Controller;
	
	public ReservationShow(SupportFormActivity support)
	{
		this.Support=support;
		this.Controller=this.Support.Controller;
		
		// The list is emptied before the null check, so a support without reservations shows an
		// empty list rather than stale entries.
		this.Support.ReservationLinearLayout.removeAllViews();
		
		Database bdd = Database.getInstance();
		
		// A null array means no reservations: nothing is added and no paddings are computed.
		if(bdd.support.Reservations==null)	return;
		
		int __5=Function.convertDp2Px(5), __20=Function.convertDp2Px(20), __50=Function.convertDp2Px(50);
		
		JSONObject			reservation;
		JSONArray			detail_reservations, gammes=bdd.support.Reservations;
		
		NewTextView			myTextView;
		
		// A missing key or a wrong type throws JSONException, which ends both loops. Views added
		// before the failure stay on screen, the rest are skipped, and the error is logged.
		try
		{
			for(int i=0 ; i<gammes.length() ; i++)
			{
				reservation = gammes.getJSONObject(i);
				
				myTextView = new NewTextView(Controller);
				myTextView.setText(reservation.getString("nom"));
				myTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
				myTextView.setPadding(__50,__20,__20,__20);
				myTextView.setTypeface(null, Typeface.BOLD);
				this.Support.ReservationLinearLayout.addView(myTextView);
				
				//	Liste des reservations	//
				detail_reservations=reservation.getJSONArray("reservations");
				
				for(int j=0 ; j<detail_reservations.length() ; j++)
				{
					myTextView = new NewTextView(Controller);
					myTextView.setText(detail_reservations.getJSONObject(j).getString("texte"));
					myTextView.setPadding(__20,__5,__20,__5);
					this.Support.ReservationLinearLayout.addView(myTextView);
				}
			}
		}
		catch (JSONException e)
		{
			ControllerActivity.createLogFileStatically("ReservationShow", e);
			e.printStackTrace();
		}
		
	}
}
