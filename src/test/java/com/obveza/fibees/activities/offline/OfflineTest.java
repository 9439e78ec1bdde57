package com.obveza.fibees.activities.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lib.database.Database;
import lib.database.Projet;
import lib.database.Support;
import lib.database.SupportLight;

/** Offline mode: go offline with a project, work on the device, sync back, go online, restore at start. */
public class OfflineTest extends AppTest {

	/** The device's id, which the server lock is taken for. */
	@Before
	public void deviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** The app's data and memory outlive a test in this JVM: the next test starts on a fresh device. */
	@After
	public void freshDevice() throws Exception {
		Projet.deleteAllFromDb();
		newProcess();
	}

	@Test
	public void goingOfflineCopiesTheProjectToTheDeviceAndLocksTheUser() {
		goOffline();
		assertTrue(Database.getInstance().projet.isOffline);
		assertTrue(Projet.hasSelectedFromDb());
		assertEquals(6, SupportLight.getAllFromDb().length);
		assertEquals("Nationale", Support.getByIdFromDb(1001).voie);
		assertTrue(server.calls() + " " + server.user("jdupont"), server.user("jdupont").get("locked_by").getAsString().length() > 0);
	}

	@Test
	public void aSupportEditedOfflineIsSavedOnTheDevice() {
		goOffline();
		openSupport("C001");
		((EditText) app.findViewById(R.id.chambre_voie)).setText("Rue de Paris");
		chooseMenu(R.id.actionbar_synchroniser);
		waitForDialog("stockées sur la mémoire");
		assertEquals("Rue de Paris", Support.getByIdFromDb(1001).voie);
		assertTrue(SupportLight.getByIdFromDb(1001).isUpdated);
		assertEquals("Nationale", server.support(1001).get("voie").getAsString());
		// Back on the table, the changed support reads back from the device, in bold.
		waitFor("the form read back", () -> "Rue de Paris".equals(String.valueOf(((EditText) app.findViewById(R.id.chambre_voie)).getText())));
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("seront perdues", "OUI");
		TableRow row = supportRow("C001");
		assertTrue(texts(row).contains("Rue de Paris"));
		TextView type = (TextView) row.getChildAt(0);
		assertEquals(Typeface.BOLD, type.getTypeface().getStyle());
	}

	// ---------------------------------------------------------------- the person's steps

	/** What a new process of the app forgets: the in-memory Database. */
	private static void newProcess() throws Exception {
		Field f = Database.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private void goOffline() {
		openProject("Lille Centre");
		chooseMenu(R.id.actionbar_offline);
		answer("importer toutes les données", "OUI");
		waitForDialog("activé avec succès");
	}

	private void openSupport(String numero) {
		tap(supportRow(numero));
		waitFor("the support form", () -> app.findViewById(R.id.chambre_voie) != null);
	}

	/** The row of the support table that shows the numero. */
	private TableRow supportRow(String numero) {
		TableRow[] row = new TableRow[1];
		waitFor("the row of " + numero, () -> (row[0] = row(app.findViewById(R.id.chambre_search_resultat), "-" + numero)) != null);
		return row[0];
	}

	private static TableRow row(View v, String text) {
		if (v instanceof TableRow && texts(v).contains(text)) return (TableRow) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TableRow r = row(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** Chooses an item of the page's options menu, as inflated by the app. */
	private void chooseMenu(int id) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Menu menu = shadowOf(app).getOptionsMenu();
		app.onPrepareOptionsMenu(menu);
		assertNotNull("menu item " + app.getResources().getResourceEntryName(id), menu.findItem(id));
		app.onOptionsItemSelected(menu.findItem(id));
	}

	/** Taps the row with the given label in the showing dialog whose text holds the words. */
	private void answer(String words, String label) {
		Dialog d = waitForDialog(words);
		View row = find(d.getWindow().getDecorView(), label);
		assertNotNull(label, row);
		tap(row);
	}

	private static View find(View v, String label) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (g.isClickable() && texts(g).trim().equals(label)) return g;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), label);
				if (f != null) return f;
			}
		}
		return null;
	}
}
