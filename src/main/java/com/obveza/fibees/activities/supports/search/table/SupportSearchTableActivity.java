/*
 * Shows the support search results as a table of six columns, 50 rows to a page when a project is
 * loaded in the database singleton, with previous and next buttons under it. The current page
 * lives in the page field: the constructor reads it back from the sixth request parameter, and
 * ChangeHistoryParam writes it there and into the last history entry each time showResult runs.
 * Each data row carries its index in the supports array as its view id, which the touch handler
 * uses to open that support and to restore the row's alternating color.
 */
package com.obveza.fibees.activities.supports.search.table;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.lib.SupportSearchAbstractActivity;

import lib.database.Database;
import lib.form.NewButton;
import lib.form.NewTextView;

import utils.Function;

public class SupportSearchTableActivity extends SupportSearchAbstractActivity {
	private int page;
	private boolean searched;
	
	public SupportSearchTableActivity(ControllerActivity Controller) {
		super(Controller);
		// Six parameters is the layout that ChangeHistoryParam writes, with the page at index 5;
		// any other count, or a non-numeric value there, starts at page 1.
		if(this.Controller.Request.Params.length == 6) {
			try {
				this.page = Integer.parseInt(this.Controller.Request.Params[5], 10);
			} catch(NumberFormatException e) {
				this.page = 1;
			}
		} else
			this.page = 1;
	}
	
	@Override
	public void onButtonClick() {
		// A new search starts from page 1 rather than keeping the page of the previous result. The
		// search run on entry keeps the page read back from the history.
		if(searched) this.page = 1;
		searched = true;
		super.onButtonClick();
	}
	
	@Override
	protected void showResult() {
		Controller.clearFocus();
		// Saving the form state and page before building the table means each page change from the
		// pager buttons is also recorded in the history.
		ChangeHistoryParam();
		Database DB = Database.getInstance();
		int Padding = Function.convertDp2Px(20);
		LinearLayout.LayoutParams LayoutParamsParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams LayoutParamsMatchParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		TableLayout Table = new TableLayout(Controller);
		NewTextView SupportTypeColTextView = new NewTextView(Controller);
		SupportTypeColTextView.setText("Support");
		SupportTypeColTextView.setPadding(Padding, Padding, Padding, Padding);
		NewTextView NumeroColTextView = new NewTextView(Controller);
		NumeroColTextView.setText("N°");
		NumeroColTextView.setPadding(Padding, Padding, Padding, Padding);
		NewTextView ModeleColTextView = new NewTextView(Controller);
		ModeleColTextView.setText("Type/Modèle");
		ModeleColTextView.setPadding(Padding, Padding, Padding, Padding);
		NewTextView Add1ColTextView = new NewTextView(Controller);
		Add1ColTextView.setText("Adresse");
		Add1ColTextView.setPadding(Padding, Padding, Padding, Padding);
		NewTextView CPostaleColTextView = new NewTextView(Controller);
		CPostaleColTextView.setText("C.P");
		CPostaleColTextView.setPadding(Padding, Padding, Padding, Padding);
		NewTextView VilleColTextView = new NewTextView(Controller);
		VilleColTextView.setText("villes");
		VilleColTextView.setPadding(Padding, Padding, Padding, Padding);
		TableRow ColRow = new TableRow(Controller);
		ColRow.addView(SupportTypeColTextView);
		ColRow.addView(NumeroColTextView);
		ColRow.addView(ModeleColTextView);
		ColRow.addView(Add1ColTextView);
		ColRow.addView(CPostaleColTextView);
		ColRow.addView(VilleColTextView);
		ColRow.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
		Table.addView(ColRow, LayoutParamsParent);
		int Color1 = Controller.getResources().getColor(R.color.bgColor_1), Color2 = Controller.getResources().getColor(R.color.bgColor_2);
		// Without a project, every result goes in one table and TotalPage stays 0, so no pager is
		// shown.
		int FirstResult = 0, LastResult = supports.length, TotalPage = 0;
		if(DB.projet != null) {
			// Worked example: 120 supports on page 3 gives FirstResult 100 and LastResult 150,
			// clamped to 120, and TotalPage is ceil(2.4) = 3.
			FirstResult = (page - 1) * 50;
			LastResult = FirstResult + 50;
			TotalPage = (int) Math.ceil((double)supports.length / 50);
			if(LastResult > supports.length)
				LastResult = supports.length;
		}
		// The header's local view variables are reused here for fresh views, so the header row
		// already added keeps its own views.
		for(int i = FirstResult; i < LastResult; i++) {
			int NextColor = Color2;
			SupportTypeColTextView = new NewTextView(Controller);
			SupportTypeColTextView.setText(supports[i].getSupportType().nom);
			SupportTypeColTextView.setPadding(Padding, Padding, Padding, Padding);
			NumeroColTextView = new NewTextView(Controller);
			// The number column joins the ville id and the support number with a dash.
			NumeroColTextView.setText(String.valueOf(supports[i].getVille().id) + "-" + supports[i].numero);
			NumeroColTextView.setPadding(Padding, Padding, Padding, Padding);
			ModeleColTextView = new NewTextView(Controller);
			ModeleColTextView.setText(supports[i].getTypeOuModele());
			ModeleColTextView.setPadding(Padding, Padding, Padding, Padding);
			Add1ColTextView = new NewTextView(Controller);
			Add1ColTextView.setText(supports[i].getAdresse());
			Add1ColTextView.setPadding(Padding, Padding, Padding, Padding);
			CPostaleColTextView = new NewTextView(Controller);
			CPostaleColTextView.setText(String.valueOf(supports[i].getVille().Codepos));
			CPostaleColTextView.setPadding(Padding, Padding, Padding, Padding);
			VilleColTextView = new NewTextView(Controller);
			VilleColTextView.setText(supports[i].getVille().Commune);
			VilleColTextView.setPadding(Padding, Padding, Padding, Padding);
			// In an offline project, supports flagged as updated are shown in bold across the
			// whole row.
			if(DB.projet != null && DB.projet.isOffline && supports[i].isUpdated) {
				SupportTypeColTextView.setTypeface(null, Typeface.BOLD);
				NumeroColTextView.setTypeface(null, Typeface.BOLD);
				ModeleColTextView.setTypeface(null, Typeface.BOLD);
				Add1ColTextView.setTypeface(null, Typeface.BOLD);
				CPostaleColTextView.setTypeface(null, Typeface.BOLD);
				VilleColTextView.setTypeface(null, Typeface.BOLD);
			}
			ColRow = new TableRow(Controller);
			ColRow.addView(SupportTypeColTextView);
			ColRow.addView(NumeroColTextView);
			ColRow.addView(ModeleColTextView);
			ColRow.addView(Add1ColTextView);
			ColRow.addView(CPostaleColTextView);
			ColRow.addView(VilleColTextView);
			ColRow.setBackgroundColor(Color1);
			ColRow.setFocusable(true);
			ColRow.setClickable(true);
			// The id is the absolute index into supports, not the position on the page, so
			// onClickSupport receives the right element on any page.
			ColRow.setId(i);
			ColRow.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return onTouchSupport(v, event);
				}
			});
			// FirstResult is always a multiple of 50, so the first data row has an even index and
			// gets bgColor_1; rows then alternate, giving even ids bgColor_1 and odd ids
			// bgColor_2, which the cancel branch of onTouchSupport relies on.
			Table.addView(ColRow, LayoutParamsParent);
			// Alternate row background colors
			Color2 = Color1;
			Color1 = NextColor;
		}
		LinearLayout  MainLayout = new LinearLayout(Controller);
		MainLayout.setOrientation(LinearLayout.VERTICAL);
		MainLayout.addView(Table, LayoutParamsParent);
		if(TotalPage > 1) {
			LinearLayout SelectPageLayout = new LinearLayout(Controller);
			SelectPageLayout.setGravity(Gravity.CENTER);
			SelectPageLayout.setOrientation(LinearLayout.HORIZONTAL);
			SelectPageLayout.setPadding(Padding, Padding, Padding, Padding);
			// The back button is left out on the first page and the forward button on the last, so
			// a click never moves the page outside 1 to TotalPage.
			if(page != 1) {
				NewButton PrevNewButton = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				PrevNewButton.setText("<");
				PrevNewButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Changing the page and calling showResult again rebuilds the whole table
						// and records the new page in the history.
						page--;
						showResult();
					}
				});
				SelectPageLayout.addView(PrevNewButton);
			}
			NewTextView SelectPageNewTextView = new NewTextView(Controller);
			SelectPageNewTextView.setText(String.valueOf(page) + " / " + String.valueOf(TotalPage));
			SelectPageNewTextView.setPadding(Padding, 0, Padding, 0);
			SelectPageLayout.addView(SelectPageNewTextView);
			if(page != TotalPage) {
				NewButton NextNewButton = (NewButton) Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				NextNewButton.setText(">");
				NextNewButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						page++;
						showResult();
					}
				});
				SelectPageLayout.addView(NextNewButton);
			}
			MainLayout.addView(SelectPageLayout, LayoutParamsParent);
		}
		ScrollView SV  = new ScrollView(Controller);
		SV.addView(MainLayout, LayoutParamsParent);
		LinearLayout ResultLayout = (LinearLayout) Controller.findViewById(R.id.chambre_search_resultat);
		// Removing the previous content first makes each call replace the shown results instead of
		// stacking a new scroll view under the old one.
		ResultLayout.removeAllViewsInLayout();
		ResultLayout.addView(SV, LayoutParamsMatchParent);
	}
	
	/**
	 * Returning true for every event keeps this row receiving the rest of the gesture, so
	 * ACTION_UP arrives after ACTION_DOWN. Down shows the pressed color, up opens the support
	 * without restoring the color, and cancel restores the color by the parity of the row id. Move
	 * and other actions are ignored.
	 */
	public boolean onTouchSupport(View v, MotionEvent event) {
        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        	v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_3));
            break;
        case MotionEvent.ACTION_UP:
        	onClickSupport(v.getId());
        	break;
        case MotionEvent.ACTION_CANCEL:
        	if(v.getId() % 2 == 0) {
        		v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_1));
        	} else {
        		v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_2));
        	}
        	break;
        }
		return true;
	}
	
	@Override
	public void ChangeHistoryParam() {
		// The six entries are the form's three spinner positions and two text fields followed by
		// the page, in the order the constructor expects.
		Controller.Request.Params = new String[6];
		Controller.Request.Params[0] = String.valueOf(VilleSpinner.getSelectedItemPosition());
		Controller.Request.Params[1] = NumeroEditText.getText().toString();
		Controller.Request.Params[2] = String.valueOf(TypeSpinner.getSelectedItemPosition());
		Controller.Request.Params[3] = VoieEditText.getText().toString();
		Controller.Request.Params[4] = String.valueOf(ACreerSpinner.getSelectedItemPosition());
		Controller.Request.Params[5] = String.valueOf(page);
		// The last history entry is given the same array object as the request, so both hold the
		// same values after this call.
		Controller.History[Controller.History.length -1].Params = Controller.Request.Params;
	}
}
