/*
 * Tests the BAL form of support 1006: its housing counts, adding and deleting adductions and
 * changing its type. Each change is checked on the server after synchronise and in the device's
 * model. Spinners are switched to Robolectric's real selection mode, so a spinner's listener runs
 * only after the main looper is idled.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.obveza.fibees.R;

import lib.form.NewImageButton;

/** The BAL B001 (support 1006) of "Lille Centre FTTH": one adduction souterraine, no aérien. */
public class BalFormTest extends SupportFormJobs {
	/** Spinners tell their listener after layout, as on a device, not inside setSelection. */
	@Before
	public void realSpinnerSelection() {
		// The property is set before each test and cleared after it, so other test classes keep
		// Robolectric's default spinner behaviour.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void fakeSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void aBalWithNewAdductionsIsSynchronisedAndShownAgain() {
		openSupport("B001", R.id.bal_numero);
		type(R.id.bal_logements_residenciels, "5");
		type(R.id.bal_logements_professionnels, "1");
		// The total is filled in from the two counts: 5 residential plus 1 professional gives 6.
		assertEquals("6", ((EditText) app.findViewById(R.id.bal_logements_total)).getText().toString());
		// A "Façade" adduction is stored as an aérien, and an "Adduction souterraine" as a masque
		// beside the existing one, giving 1 and 2.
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
		// Synchronising must not add a second copy of the aérien to the device's model.
		assertEquals(1, db().support.getAeriens().length);
		assertEquals("5", ((EditText) app.findViewById(R.id.bal_logements_residenciels)).getText().toString());
	}

	/**
	 * Deleting masque 0 removes the original adduction. Each tab must keep its own type label
	 * after the next add, and after deleting index 1 only the souterraine adduction is left.
	 */
	@Test
	public void eachAdductionKeepsItsOwnTabThroughADeleteAndTheNextAdd() {
		openSupport("B001", R.id.bal_numero);
		addAdduction("Adduction souterraine");
		deleteAdduction(0);
		addAdduction("Adduction aérienne");
		assertEquals(List.of("Adduction Adduction souterraine", "Adduction Adduction aérienne"), adductionTabs());
		deleteAdduction(1);
		assertEquals(List.of("Adduction Adduction souterraine"), adductionTabs());
		synchronise(R.id.bal_numero);

		JsonArray masques = server.support(1006).getAsJsonArray("masques");
		assertEquals(1, masques.size());
		assertEquals("Adduction souterraine", masques.get(0).getAsJsonObject().get("bal_type").getAsString());
	}

	@Test
	public void aNewBalTypeIsKeptInTheProjectsList() {
		openSupport("B001", R.id.bal_numero);
		Spinner type = app.findViewById(R.id.bal_type);
		for (int i = 0; i < type.getCount(); i++)
			if (String.valueOf(type.getItemAtPosition(i)).equals("Immeuble")) type.setSelection(i);
		// The idle lets the spinner's listener run in real selection mode before synchronise.
		idle();
		synchronise(R.id.bal_numero);
		assertEquals("Immeuble", server.support(1006).get("bal_type").getAsString());
		// The new type is also written into the project's list of supports, not only onto the
		// server.
		assertEquals("Immeuble", db().projet.getSupportById(1006).balType);
	}

	/** "Supprimer le Masque" in the adduction's tab, then "OUI". */
	private void deleteAdduction(int i) {
		// The delete button is found inside masque i's own layout, so the index follows the form's
		// order.
		click(form().MasqueForm[i].Layout, "Supprimer le Masque");
		click(waitForDialog("supprimer ce masque"), "OUI");
	}

	/** The names of the adduction tabs, in order. */
	private List<String> adductionTabs() {
		// Idling first lets tabs added or removed just before be laid out, and only lines starting
		// with "Adduction " are kept.
		idle();
		List<String> names = new ArrayList<>();
		for (String tab : texts(app.findViewById(R.id.bal_onglets_layout)).split("\n"))
			if (tab.startsWith("Adduction ")) names.add(tab);
		return names;
	}

	/** In the "Données bâtiments" tab, chooses the type in the "Ajouter une adduction" row and taps its "+". */
	private void addAdduction(String type) {
		tap(withText(app.findViewById(R.id.bal_onglets_layout), "Données bâtiments"));
		idle();
		// The spinner and the "+" button are found in the parent row of the label "Ajouter une
		// adduction :".
		ViewGroup row = (ViewGroup) withText(app.findViewById(R.id.bal_adductions), "Ajouter une adduction :").getParent();
		Spinner types = find(row, Spinner.class);
		for (int i = 0; i < types.getCount(); i++)
			if (String.valueOf(types.getItemAtPosition(i)).equals(type)) types.setSelection(i);
		// Fails at once if no entry carried exactly that label.
		assertEquals(type, String.valueOf(types.getSelectedItem()));
		find(row, NewImageButton.class).performClick();
	}
}
