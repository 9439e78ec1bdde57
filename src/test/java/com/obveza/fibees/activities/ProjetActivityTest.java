/*
 * Drives the project search page after login. Criteria are picked in its spinners or typed in, the
 * button is pressed, and the result table is read from row 1 onward. The server's last projet-show
 * request shows what the app sent.
 */
package com.obveza.fibees.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;

import lib.database.Database;
import lib.form.NewSpinner;

public class ProjetActivityTest extends AppTest {
	/**
	 * Selects every item whose text contains the words in turn, so with several matches the last
	 * one stays selected; with no match the selection is left unchanged.
	 */
	private void choose(int spinnerId, String text) {
		NewSpinner spinner = app.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++)
			if (String.valueOf(spinner.getItemAtPosition(i)).contains(text)) spinner.setSelection(i);
	}

	@Test
	public void openingAProjectOpensItsSupportSearch() {
		openProject("Lille Centre");
		assertEquals(101, Database.getInstance().projet.id);
	}

	@Test
	public void searchingWithoutACriterionShowsTheErrorDialog() {
		login("jdupont", "secret1");
		app.findViewById(R.id.projet_search_validation).performClick();
		waitForDialog("Au moins un des critères doit être renseigné.");
		assertNull(server.lastRequest("/application/projet-show"));
	}

	@Test
	public void theCriteriaListTheMatchingProjects() {
		login("jdupont", "secret1");
		choose(R.id.projet_search_operateurs, "SFR FTTH");
		choose(R.id.projet_search_villes, "Tourcoing");
		choose(R.id.projet_search_etats, "Validé");
		// A town chosen in the list takes precedence over the INSEE code typed in.
		((EditText) app.findViewById(R.id.projet_search_insee)).setText("59350");
		app.findViewById(R.id.projet_search_validation).performClick();
		TableLayout table = app.findViewById(R.id.projet_search_resultat);
		waitFor("the project rows", () -> table.getChildCount() > 1);
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < table.getChildCount(); i++)
			rows.add(texts(table.getChildAt(i)));
		assertEquals(List.of("Roubaix Nord\nSFR FTTH\nValidé\n"), rows);
		JsonObject sent = server.lastRequest("/application/projet-show");
		// The value sent is 59599 and not the 59350 typed in, which shows that the town chosen in
		// the list won.
		assertEquals("59599", sent.get("projet-ville").getAsString());
	}
}
