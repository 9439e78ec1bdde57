/*
 * Robolectric tests that drive the app's offline mode through its own menus and dialogs, then
 * check the device database and the fake `server` inherited from AppTest. Every test starts with
 * goOffline, which opens a project, picks the offline menu item and confirms the import. The tests
 * then edit, add, save locally, export, go back online or restart the app. They share the current
 * activity `app`, the `server` and the Database singleton. The device id is set before each test
 * because the server lock records it, and after each test the projects are deleted and the
 * singleton is cleared.
 */
package com.obveza.fibees.activities.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import lib.database.Administrateur;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.Projet;
import lib.database.Support;
import lib.database.SupportLight;
import lib.form.NewImageButton;
import lib.form.NewSpinner;

/** Offline mode: go offline with a project, work on the device, sync back, go online, restore at start. */
public class OfflineTest extends AppTest {

	/** The device's id, which the server lock is taken for. */
	@Before
	public void deviceId() {
		// This value is what the server's `locked_by` must equal once a project goes offline, so
		// it has to be in place before goOffline runs.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** The app's data and memory outlive a test in this JVM: the next test starts on a fresh device. */
	@After
	public void freshDevice() throws Exception {
		// Deleting the projects alone would leave the old in-memory Database behind, so the
		// singleton is also cleared, in that order.
		Projet.deleteAllFromDb();
		newProcess();
	}

	/**
	 * A second project, not the default one, is taken offline here, and its supports, the server
	 * lock and the menu are all checked.
	 */
	@Test
	public void goingOfflineCopiesTheProjectToTheDeviceAndLocksTheUser() {
		goOffline("Roubaix Nord");
		assertTrue(Database.getInstance().projet.isOffline);
		assertTrue(Projet.hasSelectedFromDb());
		assertEquals(57, SupportLight.getAllFromDb().length);
		assertEquals("Jean Lebas", Support.getByIdFromDb(1121).voie);
		// The lock holds the id written in deviceId(), which shows that the device, not just the
		// user, took the lock.
		assertEquals("a1b2c3d4e5f60718", server.user("jdupont").get("locked_by").getAsString());
		// The search's menu now offers the offline mode's items.
		assertNull(menu().findItem(R.id.actionbar_offline));
		assertNotNull(menu().findItem(R.id.actionbar_online_sync));
	}

	/**
	 * The "synchroniser" item while offline writes only to the device: the support is flagged as
	 * updated and the server keeps its old street.
	 */
	@Test
	public void aSupportEditedOfflineIsSavedOnTheDevice() {
		goOffline();
		openSupport("C001", R.id.chambre_voie);
		((EditText) app.findViewById(R.id.chambre_voie)).setText("Rue de Paris");
		chooseMenu(R.id.actionbar_synchroniser);
		waitForDialog("stockées sur la mémoire");
		assertEquals("Rue de Paris", Support.getByIdFromDb(1001).voie);
		assertTrue(SupportLight.getByIdFromDb(1001).isUpdated);
		assertEquals("Nationale", server.support(1001).get("voie").getAsString());
		// Back on the table, the changed support reads back from the device, in bold.
		waitFor("the form read back", () -> "Rue de Paris".equals(String.valueOf(((EditText) app.findViewById(R.id.chambre_voie)).getText())));
		// Leaving the form asks whether unsaved changes will be lost, and "OUI" returns to the
		// support table.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("seront perdues", "OUI");
		TableRow row = supportRow("C001");
		assertTrue(texts(row).contains("Rue de Paris"));
		TextView type = (TextView) row.getChildAt(0);
		// The first cell of the changed support's row is in bold, which is how the table shows a
		// row flagged as updated.
		assertEquals(Typeface.BOLD, type.getTypeface().getStyle());
	}

	/**
	 * A support created offline is saved under a negative local id, and the export gives it a
	 * positive server id while staying offline.
	 */
	@Test
	public void aSupportAddedOfflineGetsALocalIdThenTheServersAtSync() {
		goOffline();
		addChambre("C900");
		((EditText) app.findViewById(R.id.chambre_type)).setText("L2T");
		((EditText) app.findViewById(R.id.chambre_voie)).setText("Faidherbe");
		// Index 1 is used so that each of these spinners moves off its first entry.
		for (int id : new int[] {R.id.chambre_situation, R.id.chambre_type_voie, R.id.chambre_profondeur})
			((NewSpinner) app.findViewById(id)).setSelection(1);
		// The GPS button asks for a location source, and the simulated fix is delivered to the
		// LocationManager after "Utiliser le GPS" is chosen.
		app.findViewById(R.id.chambre_gps_button).performClick();
		answer("Options de localisation", "Utiliser le GPS");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.6370);
		fix.setLongitude(3.0600);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		chooseMenu(R.id.actionbar_synchroniser);
		waitForDialog("stockées sur la mémoire");
		SupportLight added = SupportLight.getFromDb("numero='C900'")[0];
		// Local ids sit at or below -1000001, so they cannot clash with positive server ids.
		assertTrue(added.id <= -1000001);
		assertTrue(Support.getByIdFromDb(added.id) != null);

		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("seront perdues", "OUI");
		supportRow("C900");
		chooseMenu(R.id.actionbar_online_sync);
		answer("exporter toutes les données", "OUI");
		// "NON" keeps the device offline, so the rows are still there to show that their id
		// changed.
		answer("Voulez-vous quitter le mode hors-connexion", "NON");
		// The support is looked up again by numero because the export replaced its negative id.
		int serverId = SupportLight.getFromDb("numero='C900'")[0].id;
		assertTrue(serverId > 0);
		assertEquals("Faidherbe", server.support(serverId).get("voie").getAsString());
		assertEquals("Faidherbe", Support.getByIdFromDb(serverId).voie);
		assertTrue(server.supportsOfProjet(101).contains(serverId));
		// After the export the support no longer carries the updated flag.
		assertTrue(!SupportLight.getByIdFromDb(serverId).isUpdated);
	}

	/**
	 * A crit is reached through the map: its marker, then the edit bar, then the crit form. It is
	 * saved locally first and reaches the server only at the export.
	 */
	@Test
	public void aCritEditedOfflineIsSavedOnTheDeviceThenSentAtSync() {
		goOffline();
		app.findViewById(R.id.chambre_search_diplay_maps).performClick();
		// The map fragment must exist and show a marker titled "2-…" before map() can be used,
		// because map() casts the fragment without a null check.
		waitFor("the map", () -> app.getSupportFragmentManager().findFragmentById(R.id.supports_search_map) != null
				&& map().getMarkers().stream().anyMatch(m -> m.getTitle().startsWith("2-")));
		map().clickMarker(map().getMarkers().stream().filter(m -> m.getTitle().startsWith("2-")).findFirst().get());
		waitFor("the crit's edit bar", () -> app.findViewById(R.id.supports_search_map_crit_button_edit) != null);
		app.findViewById(R.id.supports_search_map_crit_button_edit).performClick();
		waitFor("the crit form", () -> app.findViewById(R.id.crit_commentaires) != null);
		((EditText) app.findViewById(R.id.crit_commentaires)).setText("Bordure cassée");
		chooseMenu(R.id.actionbar_synchroniser);
		waitForDialog("stockées sur la mémoire");
		assertEquals("Bordure cassée", Crit.getByIdFromDb(11001).commentaire);
		assertTrue(CritLight.getByIdFromDb(11001).isUpdated);
		assertEquals("Trottoir à reprendre", server.crit(11001).get("commentaires").getAsString());

		// Going back to the support search discards the open crit form after the confirmation, so
		// nothing is pending when the export starts.
		chooseMenu(R.id.actionbar_chambre);
		answer("de ce CRIT seront perdues", "OUI");
		// The current request class tells when the search page is active again.
		waitFor("the support search", () -> app.Request.Classe.startsWith("supports.search"));
		chooseMenu(R.id.actionbar_online_sync);
		answer("exporter toutes les données", "OUI");
		answer("Voulez-vous quitter le mode hors-connexion", "NON");
		assertEquals("Bordure cassée", server.crit(11001).get("commentaires").getAsString());
		assertTrue(!CritLight.getByIdFromDb(11001).isUpdated);
	}

	/**
	 * Going online without syncing first releases the server lock, throws away the local edit and
	 * empties the device.
	 */
	@Test
	public void goingOnlineUnlocksTheUserAndEmptiesTheDevice() {
		goOffline();
		openSupport("C001", R.id.chambre_voie);
		((EditText) app.findViewById(R.id.chambre_voie)).setText("Rue de Paris");
		chooseMenu(R.id.actionbar_synchroniser);
		waitForDialog("stockées sur la mémoire");
		waitFor("the form read back", () -> app.findViewById(R.id.chambre_voie) != null);
		chooseMenu(R.id.actionbar_chambre);
		answer("seront perdues", "OUI");
		waitFor("the support search", () -> app.Request.Classe.startsWith("supports.search"));
		chooseMenu(R.id.actionbar_online);
		// "OUI" here skips the export, which is why the server still holds "Nationale" afterwards.
		answer("sans syncronisation préalable", "OUI");
		waitForDialog("désactivé avec succès");
		assertEquals("", server.user("jdupont").get("locked_by").getAsString());
		assertEquals("Nationale", server.support(1001).get("voie").getAsString());
		assertTrue(!Projet.hasSelectedFromDb());
		assertEquals(0, SupportLight.getAllFromDb().length);
		assertNull(Support.getByIdFromDb(1001));
		// Back to the online search: its menu offers to go offline again.
		waitFor("the online search", () -> app.findViewById(R.id.chambre_search_resultat) != null);
		// The in-memory project is no longer offline, and the menu offers going offline again.
		assertTrue(!Database.getInstance().projet.isOffline);
		assertNotNull(menu().findItem(R.id.actionbar_offline));
	}

	/**
	 * A restart while offline reopens the saved project directly, with no login form.
	 */
	@Test
	public void theNextStartRestoresTheOfflineSessionWithoutTheLoginForm() throws Exception {
		goOffline();
		app.finish();
		// Finishing the activity and clearing the singleton stand for a new process, while the
		// device database keeps the offline project.
		newProcess();
		ControllerActivity first = app;
		launch();
		waitFor("the offline project's supports", () -> app.findViewById(R.id.chambre_search_resultat) != null);
		// The comparison proves that launch() built a new activity rather than reusing the old
		// one.
		assertTrue(first != app);
		assertEquals(null, app.findViewById(R.id.connexion_customers));
		assertEquals(101, Database.getInstance().projet.id);
		assertTrue(Database.getInstance().projet.isOffline);
		assertTrue(texts(supportRow("F001")).contains("Roubaix"));
		assertNotNull(menu().findItem(R.id.actionbar_online_sync));
	}

	/**
	 * The stored administrator password differs from the typed one, yet after a restart going
	 * online still reaches the server and releases the lock.
	 */
	@Test
	public void theDeviceKeepsNoPlainPasswordYetTheRestoredSessionStillSignsIn() throws Exception {
		goOffline();
		assertNotEquals("secret1", Administrateur.getFirstFromDb().Password);
		app.finish();
		newProcess();
		launch();
		waitFor("the offline project's supports", () -> app.findViewById(R.id.chambre_search_resultat) != null);
		chooseMenu(R.id.actionbar_online);
		answer("sans syncronisation préalable", "OUI");
		waitForDialog("désactivé avec succès");
		assertEquals("", server.user("jdupont").get("locked_by").getAsString());
	}

	/**
	 * Each nappe read from the device must have a detail name id at least as large as the next
	 * one's: ids 3, 3, 1 pass, while 1, 3 fails.
	 */
	@Test
	public void theNappesOnTheDeviceReadBackWithTheirDetailsInNameOrder() {
		goOffline();
		Nappe[] nappes = Nappe.getAllFromDb();
		assertTrue(nappes.length > 1);
		for (int i = 1; i < nappes.length; i++)
			assertTrue(nappes[i - 1].getNappeDetail().getNappeNom().id >= nappes[i].getNappeDetail().getNappeNom().id);
	}

	/**
	 * Support 1005 belongs to projects 101 and 102, and syncing it offline and then leaving
	 * offline mode must not drop either link.
	 */
	@Test
	public void aSupportOfTwoProjectsKeepsBothThroughAnOfflineSyncThenOnline() {
		goOffline();
		openSupport("F001", R.id.facade_enedis_voie);
		chooseMenu(R.id.actionbar_synchroniser);
		waitForDialog("stockées sur la mémoire");
		waitFor("the form read back", () -> app.findViewById(R.id.facade_enedis_voie) != null);
		chooseMenu(R.id.actionbar_chambre);
		answer("seront perdues", "OUI");
		waitFor("the support search", () -> app.Request.Classe.startsWith("supports.search"));
		chooseMenu(R.id.actionbar_online_sync);
		answer("exporter toutes les données", "OUI");
		// "OUI" here leaves offline mode after the export, so the server lock is released.
		answer("Voulez-vous quitter le mode hors-connexion", "OUI");
		waitForDialog("désactivé avec succès");
		assertEquals("", server.user("jdupont").get("locked_by").getAsString());
		// The regex replaces each project object with its id: [{"id":101,…},{"id":102,…}] becomes
		// "[101,102]".
		assertEquals("[101,102]", server.support(1005).get("projets").toString().replaceAll("\\{\"id\":(\\d+)[^}]*}", "$1"));
	}

	/**
	 * Adding a chambre whose numero already exists opens the existing support 1001 instead of
	 * creating a new one.
	 */
	@Test
	public void addingAnExistingSupportOfflineOpensIt() {
		goOffline();
		addChambre("C001");
		assertEquals("Nationale", String.valueOf(((EditText) app.findViewById(R.id.chambre_voie)).getText()));
		assertEquals(1001, Database.getInstance().support.id);
	}

	// ---------------------------------------------------------------- the person's steps

	/** "Ajouter": a chambre of the project's first ville, with this numero; waits for its form. */
	private void addChambre(String numero) {
		// The dialog's first spinner is the support type, its first text field the numero and its
		// first image button the confirm button.
		app.findViewById(R.id.chambre_search_ajout).performClick();
		View content = waitForDialog("nouveau support").getWindow().getDecorView();
		NewSpinner type = views(content, NewSpinner.class).get(0);
		for (int i = 0; i < type.getCount(); i++)
			if (String.valueOf(type.getItemAtPosition(i)).startsWith("Chambre")) type.setSelection(i);
		views(content, EditText.class).get(0).setText(numero);
		views(content, NewImageButton.class).get(0).performClick();
		waitFor("the support's form", () -> app.findViewById(R.id.chambre_voie) != null);
	}

	/**
	 * This only works while the search shows its map, because the fragment is cast without a null
	 * check.
	 */
	private GoogleMap map() {
		return ((SupportMapFragment) app.getSupportFragmentManager().findFragmentById(R.id.supports_search_map)).getMap();
	}

	/**
	 * Walks the tree depth first, parent before children, and includes the root itself if it has
	 * the given type.
	 */
	private static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v)) out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	/** What a new process of the app forgets: the in-memory Database. */
	private static void newProcess() throws Exception {
		// The field is static, so set(null, null) clears it; this drops every state held in memory
		// while the database on the device stays as it was.
		Field f = Database.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private void goOffline() {
		// With no name given, the project "Lille Centre" is used.
		goOffline("Lille Centre");
	}

	private void goOffline(String projet) {
		// Waiting for the success dialog makes the next step start only once the import has
		// finished.
		openProject(projet);
		chooseMenu(R.id.actionbar_offline);
		answer("importer toutes les données", "OUI");
		waitForDialog("activé avec succès");
	}

	private void openSupport(String numero, int formField) {
		// The field to wait for depends on the support's kind: chambre_voie for a chambre,
		// facade_enedis_voie for a façade.
		tap(supportRow(numero));
		waitFor("the support form", () -> app.findViewById(formField) != null);
	}

	/** The row of the support table that shows the numero. */
	private TableRow supportRow(String numero) {
		// A one-element array lets the lambda hand back the row it found, since a lambda cannot
		// assign a local variable.
		TableRow[] row = new TableRow[1];
		// The numero is matched with a hyphen in front of it, so "C001" is looked for as "-C001"
		// in the row's text.
		waitFor("the row of " + numero, () -> (row[0] = row(app.findViewById(R.id.chambre_search_resultat), "-" + numero)) != null);
		return row[0];
	}

	/**
	 * Returns the first TableRow, depth first, whose text contains the string, checking a row
	 * before its children.
	 */
	private static TableRow row(View v, String text) {
		if (v instanceof TableRow && texts(v).contains(text)) return (TableRow) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TableRow r = row(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** The options menu the app shows for the current page. */
	private Menu menu() {
		// Pending main-looper work is run first, so a menu the page has just rebuilt is the one
		// returned.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getOptionsMenu();
	}

	/** Chooses an item of the page's options menu, as inflated by the app. */
	private void chooseMenu(int id) {
		Menu menu = menu();
		// If the item is missing, the assertion names its resource entry instead of failing later
		// on null.
		assertNotNull("menu item " + app.getResources().getResourceEntryName(id), menu.findItem(id));
		app.onOptionsItemSelected(menu.findItem(id));
	}

	/** Taps the row with the given label in the showing dialog whose text holds the words. */
	private void answer(String words, String label) {
		// Fails if no matching dialog shows up in time, or if the dialog has no clickable row with
		// exactly that label.
		Dialog d = waitForDialog(words);
		View row = find(d.getWindow().getDecorView(), label);
		assertNotNull(label, row);
		tap(row);
	}

	/**
	 * Only clickable ViewGroups whose whole trimmed text equals the label match, and a group is
	 * checked before its children, so the outer clickable row is the one returned.
	 */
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
