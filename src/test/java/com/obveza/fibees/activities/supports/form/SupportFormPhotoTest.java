/*
 * Drives the support form's photo slots, entering from the project's map page through openSupport,
 * which picks a support marker by latitude and waits until the wanted slot view exists. One test
 * checks that a photo held only on the server offers download but no deletion, and that
 * downloading fills the slot. The other draws a stroke on a photo, fills the required spinners
 * left empty, syncs, and decodes the PNG the fake server received to look for red pixels. The main
 * looper is idled after UI steps so that posted work runs before the next step.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;

import lib.form.CanvasView;
import lib.form.NewSpinner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Photo slots of the support form: chambre 1001 (a photo on the server) and poteau 1003 (drawings). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupportFormPhotoTest extends AppTest {

	/** From the project's map page: the support's marker, then its edit button. */
	private void openSupport(double lat, int slotId) {
		openProject("Lille Centre FTTH");
		app.findViewById(R.id.chambre_search_diplay_maps).performClick();
		// Both the fragment and at least one marker are needed, since the marker loop below has
		// nothing to click until markers are drawn.
		waitFor("the map page", () -> app.getSupportFragmentManager().findFragmentById(R.id.supports_search_map) != null
				&& !((SupportMapFragment) app.getSupportFragmentManager().findFragmentById(R.id.supports_search_map)).getMap().getMarkers().isEmpty());
		GoogleMap map = ((SupportMapFragment) app.getSupportFragmentManager().findFragmentById(R.id.supports_search_map)).getMap();
		// Only titles starting with "1-" are supports, and latitude is compared with ==, so the
		// argument must equal the stored coordinate exactly.
		for (Marker m : map.getMarkers()) if (m.getTitle().startsWith("1-") && m.getPosition().latitude == lat) map.clickMarker(m);
		shadowOf(Looper.getMainLooper()).idle();
		app.findViewById(R.id.supports_search_map_button_edit).performClick();
		// The form counts as open once the requested slot's view can be found.
		waitFor("the support form", () -> app.findViewById(slotId) != null);
	}

	@Test
	public void aPhotoOnTheServerIsDownloadedIntoItsSlot() {
		openSupport(50.6365, R.id.chambre_dessus);
		ViewGroup slot = app.findViewById(R.id.chambre_dessus);
		tap(slot);
		// The menu is found by its download row, and the absence of the delete row shows that a
		// server-only photo offers no deletion.
		assertFalse(texts(waitForDialog("Télécharger la photo").getWindow().getDecorView()).contains("Supprimer la photo"));
		tapRow("Télécharger la photo");
		waitFor("the downloaded photo", () -> slot.getChildCount() == 1);
	}

	@Test
	public void aDrawingOnAPhotoIsStoredAndSentWithTheSync() {
		openSupport(50.633, R.id.poteau_photos_1);
		ViewGroup slot = app.findViewById(R.id.poteau_photos_1);
		tap(slot);
		tapRow("Dessiner sur la photo");
		Dialog dialog = waitForDialog("Dessin");
		CanvasView canvas = find(dialog.getWindow().getDecorView());
		// The tool bar is reached by position: three parents up from the canvas, then that
		// container's first child, so a change to the dialog's nesting breaks this line.
		ViewGroup tools = (ViewGroup) ((ViewGroup) canvas.getParent().getParent().getParent()).getChildAt(0);
		tap(tools.getChildAt(0));
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A down at (50, 50) and an up at (300, 200) 50 ms later make one stroke with no move
		// events in between.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 200, 0));
		tap(find(dialog.getWindow().getDecorView(), "Valider"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, slot.getChildCount());

		// The required answers the seeded poteau lacks.
		for (int id : new int[] { R.id.poteau_situation, R.id.poteau_ftth, R.id.poteau_reseau, R.id.poteau_type_voie }) {
			NewSpinner spinner = app.findViewById(id);
			// Only spinners with no real choice (-1) are set to position 1, so answers already
			// seeded are kept.
			if (spinner.getTrueSelectedItemPosition() == -1) spinner.setSelection(1);
		}
		chooseMenuItem(R.id.actionbar_synchroniser);
		// Waiting for the success dialog makes sure the upload is over before the server's files
		// are read.
		waitForDialog("Félicitation");
		byte[] drawing = server.files().get("/upload/client1.portal.example/support/1003/poteau_vue_ensemble-dessin.png");
		Bitmap sent = BitmapFactory.decodeByteArray(drawing, 0, drawing.length);
		assertEquals(320, sent.getWidth());
		int red = 0;
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++)
				if (Color.red(sent.getPixel(x, y)) > 160 && Color.alpha(sent.getPixel(x, y)) > 160) red++;
		assertTrue("the arrow is in the drawing", red > 0);
	}

	/**
	 * Depth-first search that returns the first CanvasView in the tree, or null when there is
	 * none.
	 */
	private static CanvasView find(View v) {
		if (v instanceof CanvasView) return (CanvasView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CanvasView c = find(((ViewGroup) v).getChildAt(i));
				if (c != null) return c;
			}
		return null;
	}

	/**
	 * Matches whole text exactly, so a difference in case or spaces returns null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = find(((ViewGroup) v).getChildAt(i), text);
				if (c != null) return c;
			}
		return null;
	}
}
