/*
 * Checks the two ways the support form's "locate" dialog sets a support's position, by driving the
 * app's views and reading the saved support from Database. A GPS choice is fed a fix through
 * Robolectric's ShadowLocationManager, then the test checks the stored position, its Lambert93
 * conversion and that the listener was removed. A map choice is checked through the map stub's
 * test hooks: markers, camera and map type, then the saved camera centre. A third test adds a new
 * support without a position and expects the map to open on the last known fix.
 */
package lib.localisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableRow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;

import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import lib.database.Database;
import lib.form.NewImageButton;

/** The support form's position: the device's GPS fix, or a point chosen on a map dialog. */
public class SupportLocalisationTest extends AppTest {

	/** Opens the form of the project's support C001 and its "locate" choices. */
	private Dialog openLocalisation() {
		openProject("Lille Centre FTTH");
		// A one-element array lets the lambda store the row it finds, since a lambda can only
		// capture effectively final locals.
		View[] row = new View[1];
		waitFor("the row of C001", () -> (row[0] = find(app.findViewById(R.id.chambre_search_resultat),
				v -> v instanceof TableRow && texts(v).contains("C001"))) != null);
		tap(row[0]);
		return localisationChoices();
	}

	private Dialog localisationChoices() {
		// performClick on the next line would throw a NullPointerException if it ran before the
		// form's button existed.
		waitFor("the support form", () -> app.findViewById(R.id.chambre_gps_button) != null);
		app.findViewById(R.id.chambre_gps_button).performClick();
		return waitForDialog("Options de localisation");
	}

	/** The first view under v, depth first, that passes the test. */
	private static View find(View v, Predicate<View> test) {
		// Pre-order search: the root is tested first, and null comes back when nothing under v
		// passes.
		if (test.test(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), test);
				if (r != null) return r;
			}
		return null;
	}

	/** Taps the row of a ListingView dialog that shows the text. */
	private static void tapRow(Dialog dialog, String text) {
		// Only clickable views qualify, and the trimmed text must match exactly, so a longer label
		// containing the text is not tapped.
		tap(find(dialog.getWindow().getDecorView(), v -> v.isClickable() && texts(v).trim().equals(text)));
	}

	@Test
	public void theGpsFixLocatesTheSupportAndStopsListening() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(lm);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		tapRow(openLocalisation(), "Utiliser le GPS");
		Dialog progress = waitForDialog("satellite(s) trouvé(s)");

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.6371);
		fix.setLongitude(3.0601);
		// Robolectric hands the simulated fix to the listeners registered on the GPS provider.
		gps.simulateLocation(fix);
		waitFor("the fix", () -> Database.getInstance().support.lat == 50.6371);
		assertEquals(3.0601, Database.getInstance().support.lng, 0);
		// Lambert93X is stored as text; dividing by 1000 turns metres into kilometres, so any
		// value from 702000 to 706000 passes with the delta of 2.
		assertEquals(704, Double.parseDouble(Database.getInstance().support.Lambert93X) / 1000, 2);
		assertTrue(texts(app.findViewById(R.id.chambre_gps_lat)).contains("50.6371"));
		assertFalse(progress.isShowing());
		// An empty request list means the app unregistered from GPS after the first fix.
		assertTrue(gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void theMapDialogPlacesTheSupportAtItsCentre() {
		tapRow(openLocalisation(), "Positionner sur GoogleMaps");
		GoogleMap[] map = {positionMap()};
		// The other supports of the project, around C001 at the centre.
		assertEquals(5, map[0].getMarkers().size());
		assertEquals(50.6365, map[0].getCameraPosition().target.latitude, 0);
		assertEquals(18f, map[0].getCameraPosition().zoom, 0);

		Dialog dialog = ((DialogFragment) app.getSupportFragmentManager().findFragmentByTag("fragment_gmapsloc")).getDialog();
		((SpinnerLayerMap) dialog.findViewById(R.id.gpsloc_gmaps_type)).setSelection(1);
		waitFor("the satellite view", () -> map[0].getMapType() == GoogleMap.MAP_TYPE_HYBRID);

		map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.6368, 3.0590), 19));
		waitFor("the camera", () -> true);
		dialog.findViewById(R.id.gpsloc_gmaps_button).performClick();
		// The saved position is the camera centre set above, not the earlier position of C001.
		assertEquals(50.6368, Database.getInstance().support.lat, 0);
		assertEquals(3.0590, Database.getInstance().support.lng, 0);
		assertFalse(dialog.isShowing());
	}

	/** Opens the first map of the newest position dialog and waits for it to be drawn. */
	private GoogleMap positionMap() {
		GoogleMap[] map = new GoogleMap[1];
		waitFor("the map dialog", () -> {
			DialogFragment d = (DialogFragment) app.getSupportFragmentManager().findFragmentByTag("fragment_gmapsloc");
			// getChildFragmentManager throws on a fragment that is not attached, hence the isAdded
			// check.
			if (d != null && d.isAdded())
				for (Fragment f : d.getChildFragmentManager().getFragments())
					if (f instanceof SupportMapFragment) map[0] = ((SupportMapFragment) f).getMap();
			// The stub map exists as soon as the fragment does, before the app's ready callback
			// draws anything, so waiting for markers is what shows the app has drawn on it. If
			// several map fragments are found, the last one in the list is kept.
			return map[0] != null && !map[0].getMarkers().isEmpty();
		});
		return map[0];
	}

	@Test
	public void aNewSupportWithNoPositionOpensTheMapDialogAtTheLastKnownFix() {
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(50.6350);
		last.setLongitude(3.0500);
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The last known fix is set before the project opens, because the new support has no
		// position of its own for the map to start from.
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		openProject("Lille Centre FTTH");
		app.findViewById(R.id.chambre_search_ajout).performClick();
		Dialog add = waitForDialog("Type, ville et N°");
		// The first EditText in the add dialog is taken as the number field.
		EditText numero = (EditText) find(add.getWindow().getDecorView(), v -> v instanceof EditText);
		numero.setText("C060");
		find(add.getWindow().getDecorView(), v -> v instanceof NewImageButton).performClick();
		tapRow(localisationChoices(), "Positionner sur GoogleMaps");

		GoogleMap map = positionMap();
		// One marker more than the five of the C001 test, now that C060 belongs to the project.
		assertEquals(6, map.getMarkers().size());
		assertEquals(50.6350, map.getCameraPosition().target.latitude, 0);
		assertEquals(3.0500, map.getCameraPosition().target.longitude, 0);
	}
}
