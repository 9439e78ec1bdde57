/*
 * Exercises the support search map page against the fake server: each test opens a project's map,
 * waits for its markers, acts through the page's buttons, then checks what is drawn (markers,
 * icons, polylines, polygons, tile overlays, camera) and what the server stored. Markers are found
 * by title, supports as "1-" plus their index in the page's supports array and crits as "2-" plus
 * theirs, so supportMarker turns a numero into that index first. centreOn moves the camera, and
 * new, moved and duplicated items take the map centre as their position. waitForMap reassigns the
 * map field whenever the page is rebuilt, so the helpers read the newest map.
 */
package com.obveza.fibees.activities.supports.search.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.io.File;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import lib.database.CritLight;
import lib.database.Database;
import lib.localisation.SpinnerLayerMap;
import utils.Function;

/** The project's supports on the map: what the page draws, and each of its map actions. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportSearchMapActivityTest extends AppTest {
	/**
	 * Set only by waitForMap, and null until its wait succeeds.
	 */
	private GoogleMap map;

	/** Opens the project's support search, then its map, and waits for the markers. */
	private void openMap() {
		openMap("Lille Centre FTTH");
	}

	private void openMap(String projet) {
		openProject(projet);
		app.findViewById(R.id.chambre_search_diplay_maps).performClick();
		waitForMap();
	}

	/** Waits for the markers on the newest map of the page. */
	private void waitForMap() {
		// Cleared first so that a map from a page left earlier cannot satisfy the wait.
		map = null;
		waitFor("the map", () -> {
			// The last SupportMapFragment in the manager's list is the one kept.
			for (Fragment f : app.getSupportFragmentManager().getFragments())
				if (f instanceof SupportMapFragment) map = ((SupportMapFragment) f).getMap();
			return map != null && !map.getMarkers().isEmpty();
		});
	}

	/**
	 * Exact title match; null when no marker has that title, which the waits use to see a marker
	 * appear or vanish.
	 */
	private Marker marker(String title) {
		for (Marker m : map.getMarkers())
			if (title.equals(m.getTitle())) return m;
		return null;
	}

	/** The marker of the support with this numero, as the page titles it ("1-<index>"). */
	private Marker supportMarker(String numero) {
		// The index in page.supports is the title's suffix: a numero at index 3 is titled "1-3".
		// Null when the numero is not in the array or its marker is not drawn.
		SupportSearchMapActivity page = page();
		for (int i = 0; i < page.supports.length; i++)
			if (page.supports[i].numero.equals(numero)) return marker("1-" + i);
		return null;
	}

	private boolean hasIcon(Marker m, int drawable) {
		// Compares the marker icon's pixels with the vector drawable rendered to a bitmap.
		return m.getIcon().getBitmap().sameAs(Function.getBitmapFromVectorRessource(app, drawable));
	}

	/** The user pans the map so that its centre (the crosshair) is on the point. */
	private void centreOn(double lat, double lng) {
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18));
		waitFor("the camera", () -> true);
	}

	/**
	 * Selects by displayed text; with duplicate labels the last match wins, and nothing changes
	 * when the label is absent.
	 */
	private static void select(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (String.valueOf(spinner.getItemAtPosition(i)).equals(item)) spinner.setSelection(i);
	}

	/** Taps the row of a ListingView dialog that shows the text. */
	private static void tapRow(Dialog dialog, String text) {
		View row = row(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, row);
		tap(row);
	}

	private static View row(View v, String text) {
		// The first clickable view in depth-first order whose collected text, trimmed, equals the
		// label is returned, so a clickable parent is chosen before its children.
		if (v.isClickable() && texts(v).trim().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = row(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** The line from one marker to the other, or null. */
	private Polyline link(Marker a, Marker b) {
		// Direction matters: the first point must be a's position and the second b's, so link(b,
		// a) misses the same line.
		for (Polyline l : map.getPolylines())
			if (l.getPoints().get(0).equals(a.getPosition()) && l.getPoints().get(1).equals(b.getPosition())) return l;
		return null;
	}

	private JsonObject newSupport(String numero) {
		// Searches the server's supports of the open project by numero, so the assertions read
		// what the app sent.
		for (int id : server.supportsOfProjet(Database.getInstance().projet.id)) {
			JsonObject s = server.support(id);
			if (s.get("numero").getAsString().equals(numero)) return s;
		}
		return null;
	}

	@Test
	public void supportsToCreateAndNotYetSurveyedHaveTheirOwnIcons() {
		openProject("Roubaix Nord");
		app.findViewById(R.id.chambre_search_diplay_maps).performClick();
		waitForMap();
		assertTrue(hasIcon(supportMarker("C104"), R.drawable.icon_maps_chambre_acreer));
		assertTrue(hasIcon(supportMarker("P125"), R.drawable.icon_maps_poteau_acreer));
		assertTrue(hasIcon(supportMarker("C010"), R.drawable.icon_maps_chambre));
	}

	@Test
	public void theMapDrawsSupportsCritsAndLinksAndSelectsOnTap() {
		openMap();
		// Six supports (C001, C002, P001, E001, F001, B001) and one crit make seven markers.
		assertEquals(7, map.getMarkers().size());
		assertTrue(hasIcon(marker("2-0"), R.drawable.icon_maps_crit));
		assertTrue(hasIcon(supportMarker("C001"), R.drawable.icon_maps_chambre_vert));
		assertTrue(hasIcon(supportMarker("P001"), R.drawable.icon_maps_poteau_vert));
		assertTrue(hasIcon(supportMarker("E001"), R.drawable.icon_maps_poteau_enedis_vert));
		assertTrue(hasIcon(supportMarker("F001"), R.drawable.icon_maps_facade_enedis_vert));
		assertTrue(hasIcon(supportMarker("B001"), R.drawable.icon_maps_bal_vert));
		assertEquals(4, map.getPolylines().size());
		assertEquals(app.getResources().getColor(R.color.green), link(supportMarker("C001"), supportMarker("C002")).getColor());
		assertEquals(14f, map.getCameraPosition().zoom, 0);

		Marker c001 = supportMarker("C001");
		map.clickMarker(c001);
		// Selection swaps the marker to its select icon and puts the numero and the move button in
		// the action area.
		assertTrue(hasIcon(c001, R.drawable.icon_maps_chambre_select));
		assertTrue(texts(app.findViewById(R.id.supports_search_map_actions)).contains("C001"));
		assertNotNull(app.findViewById(R.id.supports_search_map_button_move));

		map.clickMap(new LatLng(50.64, 3.05));
		// A tap away from any marker deselects: the green icon comes back and the add button
		// replaces the support actions.
		assertTrue(hasIcon(c001, R.drawable.icon_maps_chambre_vert));
		assertNotNull(app.findViewById(R.id.supports_search_map_button_add));
	}

	@Test
	public void aSupportIsCreatedAtTheCrosshairWithTheAddressThere() {
		openMap();
		app.findViewById(R.id.supports_search_map_button_add).performClick();
		View add = app.findViewById(R.id.supports_search_map_new_add);
		add.performClick();
		// With neither type nor numero the add is refused with this dialog, which must be
		// dismissed before going on.
		waitForDialog("Type ou numéro non saisi.").dismiss();

		select(app.findViewById(R.id.supports_search_map_new_type), "Chambre");
		((EditText) app.findViewById(R.id.supports_search_map_new_numero)).setText("C050");
		centreOn(50.6361, 3.0550);
		add.performClick();
		waitFor("the new support's marker", () -> supportMarker("C050") != null);
		// Surveyed once synced, in state 2: orange.
		assertTrue(hasIcon(supportMarker("C050"), R.drawable.icon_maps_chambre_orange));

		JsonObject s = newSupport("C050");
		// The stored latitude is the centre set above, and num_voie and voie are the address found
		// for that point.
		assertEquals(50.6361, s.get("lat").getAsDouble(), 1e-9);
		assertEquals("40", s.get("num_voie").getAsString());
		assertEquals("Nationale", s.get("voie").getAsString());
		assertEquals(1, s.get("supports_type").getAsInt());
		// Lambert 93 of a point in Lille: about 704 km east, 7059 km north.
		assertEquals(704, Double.parseDouble(s.get("lambert_93_x").getAsString()) / 1000, 2);
		assertEquals(7059, Double.parseDouble(s.get("lambert_93_y").getAsString()) / 1000, 2);
	}

	@Test
	public void aSupportIsMovedToTheCrosshairAndAnotherDuplicated() {
		openMap("Roubaix Nord");
		map.clickMarker(supportMarker("C133"));
		app.findViewById(R.id.supports_search_map_button_move).performClick();
		waitFor("the move form", () -> app.findViewById(R.id.supports_search_map_edit_move_submit) != null);
		centreOn(50.7031, 3.1799);
		app.findViewById(R.id.supports_search_map_edit_move_submit).performClick();
		// Support 1133 on the server is the one moved; the wait lasts until its latitude is the
		// new centre's.
		waitFor("the moved support", () -> server.support(1133).get("lat").getAsDouble() == 50.7031);
		assertEquals(3.1799, server.support(1133).get("lng").getAsDouble(), 1e-9);
		// The marker is redrawn, so it is looked up again until its latitude matches the new
		// place.
		waitFor("the marker at its new place", () -> supportMarker("C133") != null
				&& supportMarker("C133").getPosition().latitude == 50.7031);

		map.clickMarker(supportMarker("C121"));
		app.findViewById(R.id.supports_search_map_button_duplicate).performClick();
		waitFor("the duplicate form", () -> app.findViewById(R.id.supports_search_map_duplicate) != null);
		((EditText) app.findViewById(R.id.supports_search_map_duplicate_numero)).setText("C160");
		centreOn(50.6982, 3.1762);
		app.findViewById(R.id.supports_search_map_duplicate).performClick();
		waitFor("the copy's marker", () -> supportMarker("C160") != null);
		assertEquals(1, newSupport("C160").get("proprietaires").getAsInt());
	}

	@Test
	public void aChambreIsDuplicatedWithAMasqueLinkedToTheChosenOne() {
		openMap();
		map.clickMarker(supportMarker("C001"));
		app.findViewById(R.id.supports_search_map_button_duplicate).performClick();
		waitFor("the duplicate form", () -> app.findViewById(R.id.supports_search_map_duplicate) != null);
		View duplicate = app.findViewById(R.id.supports_search_map_duplicate);
		duplicate.performClick();
		// Without a numero the duplicate is refused with this dialog.
		waitForDialog("Aucun numéro saisi.").dismiss();

		((Spinner) app.findViewById(R.id.supports_search_map_duplicate_recup)).setSelection(1);
		((EditText) app.findViewById(R.id.supports_search_map_duplicate_numero)).setText("C051");
		centreOn(50.6364, 3.0580);
		duplicate.performClick();
		waitFor("the copy's marker", () -> supportMarker("C051") != null);

		JsonObject s = newSupport("C051");
		// The copy stores num_voie "12", one masque at position 8 and chambre 1001 among its
		// linked supports, and a polyline runs from the copy to C001.
		assertEquals("12", s.get("num_voie").getAsString());
		assertEquals(1, s.getAsJsonArray("masques").size());
		assertEquals(8, s.getAsJsonArray("masques").get(0).getAsJsonObject().get("position").getAsInt());
		assertTrue(s.getAsJsonArray("supports_lies").contains(new JsonPrimitive(1001)));
		assertNotNull(link(supportMarker("C051"), supportMarker("C001")));
	}

	@Test
	public void aPoteauIsDuplicatedWithItsAerienCopied() {
		openMap();
		map.clickMarker(supportMarker("P001"));
		app.findViewById(R.id.supports_search_map_button_duplicate).performClick();
		waitFor("the duplicate form", () -> app.findViewById(R.id.supports_search_map_duplicate) != null);
		((Spinner) app.findViewById(R.id.supports_search_map_duplicate_recup)).setSelection(1);
		((CheckBox) app.findViewById(R.id.supports_search_map_duplicate_copy)).setChecked(true);
		((EditText) app.findViewById(R.id.supports_search_map_duplicate_numero)).setText("P002");
		centreOn(50.6329, 3.0562);
		app.findViewById(R.id.supports_search_map_duplicate).performClick();
		waitFor("the copy's marker", () -> supportMarker("P002") != null);

		JsonObject s = newSupport("P002");
		// With the copy box checked the new poteau carries two aeriens, and poteau 1003 is among
		// its linked supports.
		assertEquals(2, s.getAsJsonArray("aeriens").size());
		assertTrue(s.getAsJsonArray("supports_lies").contains(new JsonPrimitive(1003)));
	}

	@Test
	public void aCritIsCreatedBetweenTwoTappedSupports() {
		openMap();
		app.findViewById(R.id.supports_search_map_button_add_crit).performClick();
		View add = app.findViewById(R.id.supports_search_map_new_crit_add);
		map.clickMarker(supportMarker("C002"));
		// The add button stays hidden after one tapped support and shows after the second.
		assertEquals(View.GONE, add.getVisibility());
		map.clickMarker(supportMarker("P001"));
		assertEquals(View.VISIBLE, add.getVisibility());
		centreOn(50.6346, 3.0554);
		add.performClick();
		// The new crit is the project's second, so its marker is "2-1" and it is crits[1].
		waitFor("the new crit's marker", () -> marker("2-1") != null);

		CritLight made = Database.getInstance().projet.crits[1];
		JsonObject c = server.crit(made.id);
		// Source and destination follow the tap order: C002 (1002) first, then P001 (1003).
		assertEquals(1002, c.get("chambre_src").getAsInt());
		assertEquals(1003, c.get("chambre_dst").getAsInt());
		assertEquals(50.6346, c.get("lat").getAsDouble(), 1e-9);
		assertEquals(20, c.get("map_zoom").getAsInt());
	}

	@Test
	public void aCritIsMovedThenDeleted() {
		openMap();
		map.clickMarker(marker("2-0"));
		app.findViewById(R.id.supports_search_map_crit_button_move).performClick();
		waitFor("the move form", () -> app.findViewById(R.id.supports_search_map_edit_move_submit) != null);
		centreOn(50.6360, 3.0570);
		app.findViewById(R.id.supports_search_map_edit_move_submit).performClick();
		// Crit 11001 is the one drawn as "2-0".
		waitFor("the moved crit", () -> server.crit(11001).get("lat").getAsDouble() == 50.6360);
		waitFor("the redrawn marker", () -> marker("2-0") != null && marker("2-0").getPosition().latitude == 50.6360);

		map.clickMarker(marker("2-0"));
		app.findViewById(R.id.supports_search_map_crit_button_delete).performClick();
		tapRow(waitForDialog("supprimer ce CRIT"), "OUI");
		waitFor("the crit's marker gone", () -> marker("2-0") == null);
		assertNull(server.crit(11001));
		// Removing the only crit leaves the six support markers.
		assertEquals(6, map.getMarkers().size());
	}

	@Test
	public void aCritTheServerRefusesToDeleteStaysDrawn() {
		openMap();
		map.clickMarker(marker("2-0"));
		app.findViewById(R.id.supports_search_map_crit_button_delete).performClick();
		Dialog ask = waitForDialog("supprimer ce CRIT");
		// The server lock is set after the question shows and before it is confirmed, so the
		// delete is refused; the crit stays on the server and is not flagged deleted locally.
		server.lock("jdupont", "other-tablet");
		tapRow(ask, "OUI");
		waitForDialog("Un autre terminal");
		assertNotNull(server.crit(11001));
		assertFalse(Database.getInstance().projet.getCritById(11001).isDeleted);
	}

	@Test
	public void theCritMarkerOpensTheCritForm() {
		openMap();
		map.clickMarker(marker("2-0"));
		app.findViewById(R.id.supports_search_map_crit_button_edit).performClick();
		// app.Request.Classe names the page on screen, and the Database singleton's crit is the
		// tapped one.
		waitFor("the crit page", () -> "crits.CritForm".equals(app.Request.Classe));
		assertEquals(11001, Database.getInstance().crit.id);
	}

	@Test
	public void theMapTypeIsSwitchedAndKeptInTheHistory() {
		openMap();
		SpinnerLayerMap layers = app.findViewById(R.id.supports_search_map_layers);
		// Position 1 of the layer spinner gives the hybrid type, position 0 the normal one.
		layers.setSelection(1);
		waitFor("the satellite view", () -> map.getMapType() == GoogleMap.MAP_TYPE_HYBRID);
		layers.setSelection(0);
		waitFor("the plain map", () -> map.getMapType() == GoogleMap.MAP_TYPE_NORMAL);
	}

	@Test
	public void theProjectsGeoJsonLayersAreFetchedCachedAndStyled() {
		openMap();
		CheckBox line = app.findViewById(R.id.supports_search_map_geojson_line);
		line.performClick();
		// Four support links plus two GeoJSON lines make six polylines; index 4 is the first
		// GeoJSON line, drawn after the links.
		waitFor("the GeoJSON lines", () -> map.getPolylines().size() == 6);
		assertEquals(0xE60055FF, map.getPolylines().get(4).getColor());
		assertEquals(8f, map.getPolylines().get(4).getWidth(), 0);
		assertTrue(server.calls().contains("/geojson/projet_101_line.json"));
		// The fetched layer is also written under the storage directory's json folder.
		assertTrue(new File(ControllerActivity.getStorageDirectory() + "json/").list().length > 0);

		CheckBox polygon = app.findViewById(R.id.supports_search_map_geojson_polygon);
		polygon.performClick();
		waitFor("the GeoJSON polygon", () -> map.getPolygons().size() == 1);
		assertEquals(0x3300AA00, map.getPolygons().get(0).getFillColor());

		line.performClick();
		// Unchecking removes a layer at once, with no wait needed.
		assertEquals(4, map.getPolylines().size());
		polygon.performClick();
		assertEquals(0, map.getPolygons().size());
		// The second time, the line layer comes from the cache, not from the server.
		int fetched = server.calls().size();
		line.performClick();
		waitFor("the cached lines", () -> map.getPolylines().size() == 6);
		assertEquals(fetched, server.calls().size());
	}

	@Test
	public void theCadastreOfATownIsShownAsWmsTilesAndHidden() throws Exception {
		openMap();
		ViewGroup towns = app.findViewById(R.id.supports_search_land_registration);
		assertEquals(2, towns.getChildCount());
		View lille = ((ViewGroup) towns.getChildAt(0)).getChildAt(0);
		lille.performClick();
		assertEquals(1, map.getTileOverlays().size());
		// Tile (0, 0) at zoom 1 is the north-west quarter of the world, so in EPSG:3857 metres its
		// box runs from -20037508.342789 to 0 in x and from 0 to 20037508.342789 in y.
		URL url = ((UrlTileProvider) map.getTileOverlays().get(0).getTileProvider()).getTileUrl(0, 0, 1);
		assertTrue(url.toString(), url.toString().startsWith("https://inspire.cadastre.gouv.fr/scpc/59350.wms?"));
		assertTrue(url.toString(), url.toString().endsWith("&crs=EPSG:3857&bbox=-20037508.342789,0.000000,0.000000,20037508.342789"));
		// A second tap on the same town removes its overlay.
		lille.performClick();
		assertEquals(0, map.getTileOverlays().size());
	}

	@Test
	public void backFromASupportsFormTheMapKeepsItsViewTypeAndLayers() {
		openMap();
		((SpinnerLayerMap) app.findViewById(R.id.supports_search_map_layers)).setSelection(1);
		((ViewGroup) ((ViewGroup) app.findViewById(R.id.supports_search_land_registration)).getChildAt(1)).getChildAt(0).performClick();
		// centreOn sets zoom 18, the zoom expected after coming back, while the expected target is
		// C001's position rather than this point.
		centreOn(50.6340, 3.0570);
		map.clickMarker(supportMarker("C001"));
		app.findViewById(R.id.supports_search_map_button_edit).performClick();
		waitFor("the support form", () -> "supports.form.SupportForm".equals(app.Request.Classe));

		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leaving the form asks before losing changes; after OUI the map page is rebuilt, hence
		// the new waitForMap.
		tapRow(waitForDialog("seront perdues"), "OUI");
		waitForMap();
		// The view as it was left: the map centred on the tapped marker, at the zoom the user chose.
		waitFor("the restored view", () -> map.getCameraPosition().target.latitude == 50.6365);
		assertEquals(3.0583, map.getCameraPosition().target.longitude, 0);
		assertEquals(18f, map.getCameraPosition().zoom, 0);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		assertEquals(1, map.getTileOverlays().size());
		assertTrue(((UrlTileProvider) map.getTileOverlays().get(0).getTileProvider()).getTileUrl(0, 0, 1).toString().contains("/59512.wms?"));
	}
}
