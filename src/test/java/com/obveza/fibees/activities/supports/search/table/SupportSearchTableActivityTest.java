/*
 * Tests the support search table: filtering a project's supports by type, street, town and
 * to-create state, paging by 50 rows and keeping the page after a visit to a support, searching
 * the server when no project is open, and opening the map or a new support's form. Rows are read
 * from every TableLayout under the result view, skipping each table's first row as its header, and
 * a row's collected text splits into a type line and a "town-numero" line. The helpers flatten the
 * view tree depth-first into lists and pick views by class or text.
 */
package com.obveza.fibees.activities.supports.search.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;

import lib.database.Database;
import lib.form.NewSpinner;

public class SupportSearchTableActivityTest extends AppTest {

	@Test
	public void filtersTheProjectsSupportsByTypeAndStreet() {
		openProject("Lille Centre");
		assertEquals(6, rows().size());
		((NewSpinner) app.findViewById(R.id.chambre_search_type)).setSelection(2); // Poteau
		search();
		assertEquals(List.of("Poteau\n59350-P001"), numbers());
		((NewSpinner) app.findViewById(R.id.chambre_search_type)).setSelection(0);
		((EditText) app.findViewById(R.id.chambre_search_voie)).setText("solferino");
		search();
		// The street filter ignores case: "solferino" finds the same three rows as the accented
		// spelling.
		assertEquals(List.of("Poteau\n59350-P001", "Poteau Enedis\n59350-E001", "BAL\n59350-B001"), numbers());
		// Typed with its accent, as the street is spelt.
		((EditText) app.findViewById(R.id.chambre_search_voie)).setText("Solférino");
		search();
		assertEquals(List.of("Poteau\n59350-P001", "Poteau Enedis\n59350-E001", "BAL\n59350-B001"), numbers());
	}

	@Test
	public void aNumeroWithAStarIsSearchedAsTyped() {
		openProject("Lille Centre");
		((EditText) app.findViewById(R.id.chambre_search_numero)).setText("*01");
		search();
		// The star is not a wildcard here: "*01" matches no numero.
		assertEquals(0, rows().size());
	}

	@Test
	public void filtersByTownAndSupportsToCreate() {
		openProject("Roubaix Nord");
		((NewSpinner) app.findViewById(R.id.chambre_search_ville)).setSelection(2); // Tourcoing
		((NewSpinner) app.findViewById(R.id.chambre_search_a_creer)).setSelection(2); // Oui
		search();
		assertEquals(List.of("Chambre\n59599-C146", "Chambre\n59599-C153"), numbers());
		((NewSpinner) app.findViewById(R.id.chambre_search_a_creer)).setSelection(1); // Non
		search();
		assertEquals(13, rows().size());
	}

	@Test
	public void pagesBy50AndComesBackFromASupportToTheSamePage() {
		openProject("Roubaix Nord");
		// Roubaix Nord has 57 supports: 50 on the first page and 7 on the second.
		assertEquals(50, rows().size());
		assertTrue(texts(result()).contains("1 / 2"));
		button(">").performClick();
		assertEquals(7, rows().size());
		assertTrue(texts(result()).contains("2 / 2"));
		View last = rows().get(6);
		// The second line, "town-numero", identifies the row so the same one can be checked after
		// coming back.
		String number = texts(last).split("\n")[1];
		tap(last);
		// Either form may open, since the last row can be a chambre or a poteau.
		waitFor("the support form", () -> app.findViewById(R.id.chambre_numero) != null || app.findViewById(R.id.poteau_numero) != null);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(waitForDialog("Voulez-vous continuer"), "OUI");
		waitFor("the support table", () -> app.findViewById(R.id.chambre_search_resultat) != null && !rows().isEmpty());
		assertTrue(texts(result()).contains("2 / 2"));
		assertEquals(number, texts(rows().get(6)).split("\n")[1]);
	}

	@Test
	public void searchesTheServerWithoutAProjectAndOpensASupport() {
		login("jdupont", "secret1");
		choose(R.id.actionbar_chambre);
		waitFor("the support search", () -> app.findViewById(R.id.chambre_search_resultat) != null);
		assertEquals(View.GONE, app.findViewById(R.id.chambre_search_ajout).getVisibility());
		search();
		// With no project, a search with no criterion is refused with this dialog.
		waitForDialog("Au moins un des critères").dismiss();
		((EditText) app.findViewById(R.id.chambre_search_numero)).setText("C00");
		search();
		waitFor("the server's supports", () -> rows().size() == 2);
		assertEquals(List.of("Chambre\n59350-C001", "Chambre\n59350-C002"), numbers());
		// The typed numero reaches the server's support-show request unchanged.
		assertEquals("C00", server.lastRequest("/application/support-show").get("numero").getAsString());
		tap(rows().get(1));
		waitFor("the support form", () -> app.findViewById(R.id.chambre_numero) != null);
		assertEquals("C002", ((EditText) app.findViewById(R.id.chambre_numero)).getText().toString());
		// Opening a server result leaves no project selected.
		assertEquals(null, Database.getInstance().projet);
	}

	@Test
	public void switchesToTheMap() {
		openProject("Lille Centre");
		app.findViewById(R.id.chambre_search_diplay_maps).performClick();
		waitFor("the map page", () -> app.findViewById(R.id.supports_search_map) != null);
		assertEquals("supports.search.map.SupportSearchMap", app.Request.Classe);
	}

	@Test
	public void addOpensANewSupportsForm() {
		openProject("Lille Centre");
		app.findViewById(R.id.chambre_search_ajout).performClick();
		Dialog add = waitForDialog("nouveau support");
		List<View> found = new ArrayList<>();
		find(add.getWindow().getDecorView(), found);
		for (View v : found)
			if (v instanceof EditText) ((EditText) v).setText("C099");
		for (View v : found)
			if (v instanceof lib.form.NewImageButton) v.performClick();
		waitFor("the new support's form", () -> app.findViewById(R.id.chambre_numero) != null);
		assertEquals("C099", ((EditText) app.findViewById(R.id.chambre_numero)).getText().toString());
		assertEquals("C099", Database.getInstance().support.numero);
		// A support made from this dialog starts in state 2.
		assertEquals(2, Database.getInstance().support.supportState);
	}

	private void search() {
		app.findViewById(R.id.chambre_search_validation).performClick();
		waitFor("the search", () -> true);
	}

	private ViewGroup result() {
		return app.findViewById(R.id.chambre_search_resultat);
	}

	/** The result rows, without the header row. */
	private List<View> rows() {
		List<View> out = new ArrayList<>();
		List<View> tables = new ArrayList<>();
		find(result(), tables);
		for (View t : tables)
			if (t instanceof TableLayout)
				for (int i = 1; i < ((TableLayout) t).getChildCount(); i++) out.add(((TableLayout) t).getChildAt(i));
		return out;
	}

	/** "type\nville-numero" of each row. */
	private List<String> numbers() {
		List<String> out = new ArrayList<>();
		for (View r : rows()) {
			String[] t = texts(r).split("\n");
			// Only the first two lines are kept; a row with fewer lines would throw.
			out.add(t[0] + "\n" + t[1]);
		}
		return out;
	}

	private View button(String text) {
		List<View> all = new ArrayList<>();
		find(result(), all);
		for (View v : all)
			if (v instanceof android.widget.Button && text.equals(((android.widget.Button) v).getText().toString())) return v;
		// Fails with the label instead of returning null, so a missing pager button is named.
		throw new AssertionError("no button " + text);
	}

	private static void find(View v, List<View> out) {
		// The view goes in before its children, so a list starts with its root.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
	}

	private void choose(int id) {
		RoboMenu menu = new RoboMenu(app);
		// The activity fills a fresh menu, then the item is selected by id as a tap would; an
		// absent id makes findItem return null.
		app.onPrepareOptionsMenu(menu);
		app.onOptionsItemSelected(menu.findItem(id));
	}

	/** Taps the row of a ListingView dialog that shows the label. */
	private void answer(Dialog d, String label) {
		List<View> all = new ArrayList<>();
		find(d.getWindow().getDecorView(), all);
		for (View v : all)
			if (v.isClickable() && texts(v).equals(label + "\n")) {
				tap(v);
				return;
			}
		throw new AssertionError("no answer " + label);
	}
}
