/*
 * Each test logs in through AppTest's helpers and then drives ControllerActivity directly. menu
 * fills a throwaway PopupMenu with the current page's items and passes the chosen one to the
 * activity. back sends the back key, and row finds the clickable view of a dialog for tap.
 * Assertions read the database singleton, the page history, and the server's record of calls and
 * users.
 */
package com.obveza.fibees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TableLayout;

import org.junit.Test;

import lib.database.Database;
import lib.database.Parameters;

/** The action bar's menu of the project search, and the back key through the page history. */
public class ControllerActivityTest extends AppTest {
	/** Chooses an item of the action bar's menu as the page builds it. */
	private void menu(int itemId) {
		// A PopupMenu only supplies an empty Menu object. onPrepareOptionsMenu fills it with the
		// page's items, so findItem finds only items that the current page adds.
		Menu menu = new PopupMenu(app, app.getWindow().getDecorView()).getMenu();
		app.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		app.onOptionsItemSelected(item);
	}

	private void back() {
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The clickable row of a dialog whose text holds these words. */
	private static View row(Dialog dialog, String words) {
		return row(dialog.getWindow().getDecorView(), words);
	}

	/**
	 * Searches depth first and returns the first clickable view whose own or descendants' text
	 * holds the words. A clickable container is returned before its children, so the tap lands on
	 * the row rather than on its label.
	 */
	private static View row(View v, String words) {
		if (v.isClickable() && texts(v).contains(words)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = row(((ViewGroup) v).getChildAt(i), words);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void parametersAreSavedInTheParametersTable() {
		login("jdupont", "secret1");
		Parameters shown = Database.getInstance().parameters;
		// Both settings are read before the change, so the test works whatever values the database
		// starts with: customPhotoApp must flip and the timestamp option must stay the same.
		boolean photoApp = shown.customPhotoApp, timestamp = shown.customPhotoAppTimestamp;
		menu(R.id.actionbar_parameters);
		Dialog dialog = waitForDialog("Paramètres");
		tap(row(dialog, "Utiliser l'apppareil photo"));
		tap(row(dialog, "Ok"));
		assertFalse(dialog.isShowing());
		Parameters saved = Parameters.getByIdFromDb(1);
		assertEquals(!photoApp, saved.customPhotoApp);
		assertEquals(timestamp, saved.customPhotoAppTimestamp);
	}

	@Test
	public void aboutShowsTheVersion() {
		login("jdupont", "secret1");
		menu(R.id.actionbar_propos);
		assertTrue(texts(waitForDialog("A Propos").getWindow().getDecorView()).contains("Version du Logiciel : 1.0"));
	}

	@Test
	public void logoutCallsTheServerThenTheAppFinishes() {
		login("jdupont", "secret1");
		menu(R.id.actionbar_deconnexion);
		tap(row(waitForDialog("Etes-vous sur de vouloir quitter"), "OUI"));
		waitFor("the app to finish", () -> app.isFinishing());
		assertTrue(server.calls().contains("/application/administrateur-deauth"));
		assertFalse(server.user("jdupont").get("connected").getAsBoolean());
	}

	@Test
	public void backGoesThroughThePageHistory() {
		openProject("Lille Centre");
		back();
		// The project search comes back with its criteria and runs again.
		waitFor("the project search", () -> app.findViewById(R.id.projet_search_resultat) != null);
		assertEquals("Lille Centre", ((EditText) app.findViewById(R.id.projet_search_projet)).getText().toString());
		TableLayout table = app.findViewById(R.id.projet_search_resultat);
		waitFor("the project rows", () -> table.getChildCount() == 2);
		back();
		waitFor("the login form", () -> app.findViewById(R.id.connexion_customers) != null);
		// Once the project search is left, only the login page remains in the history, so the next
		// back asks whether to quit.
		assertEquals(1, app.History.length);
		back();
		waitForDialog("Etes-vous sur de vouloir quitter");
	}
}
