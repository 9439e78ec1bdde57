package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import com.obveza.fibees.R;

import lib.form.NewImageButton;

/** The BAL B001 (support 1006) of "Lille Centre FTTH": one adduction souterraine, no aérien. */
public class BalFormTest extends SupportFormJobs {
	@Test
	public void aBalWithNewAdductionsIsSynchronisedAndShownAgain() {
		openSupport("B001", R.id.bal_numero);
		type(R.id.bal_logements_residenciels, "5");
		type(R.id.bal_logements_professionnels, "1");
		assertEquals("6", ((EditText) app.findViewById(R.id.bal_logements_total)).getText().toString());
		addAdduction("Façade");
		addAdduction("Adduction souterraine");
		assertEquals(1, db().support.getAeriens().length);
		assertEquals(2, db().support.getMasques().length);
		synchronise(R.id.bal_numero);

		JsonObject held = server.support(1006);
		assertEquals(5, held.get("bal_logements_residenciels").getAsInt());
		JsonArray aeriens = held.getAsJsonArray("aeriens");
		assertEquals(1, aeriens.size());
		assertEquals("Façade", aeriens.get(0).getAsJsonObject().get("bal_type").getAsString());
		JsonArray masques = held.getAsJsonArray("masques");
		assertEquals(2, masques.size());
		for (int i = 0; i < 2; i++)
			assertEquals("Adduction souterraine", masques.get(i).getAsJsonObject().get("bal_type").getAsString());
		assertEquals(1, db().support.getAeriens().length);
		assertEquals("5", ((EditText) app.findViewById(R.id.bal_logements_residenciels)).getText().toString());
	}

	/** Chooses the type in the "Ajouter une adduction" row and taps its "+". */
	private void addAdduction(String type) {
		ViewGroup row = (ViewGroup) withText(app.findViewById(R.id.bal_adductions), "Ajouter une adduction :").getParent();
		Spinner types = find(row, Spinner.class);
		for (int i = 0; i < types.getCount(); i++)
			if (String.valueOf(types.getItemAtPosition(i)).equals(type)) types.setSelection(i);
		assertEquals(type, String.valueOf(types.getSelectedItem()));
		find(row, NewImageButton.class).performClick();
	}
}
