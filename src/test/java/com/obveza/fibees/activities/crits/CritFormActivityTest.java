/*
 * Opens crit 11001 from the project's map page and drives its three tabs, reached through the
 * views 1001, 1002 and 1003: information fields, the situation view with its drawing tools, and
 * photo slots. Pictures arrive three ways: CameraMainActivity, run inside the test with
 * PhotoCamera handing it a JPEG; the system camera, whose output Uri the test writes itself; and a
 * gallery or document ContentProvider. Each result is fed back through
 * ShadowActivity.receiveResult, and syncs are checked against what the server stored.
 */
package com.obveza.fibees.activities.crits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;
import com.obveza.opencamera.CameraMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** Crit 11001 of "Lille Centre FTTH", between chambres 1001 and 1002, opened from the map page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CritFormActivityTest.PhotoCamera.class)
public class CritFormActivityTest extends AppTest {

	/** The device's camera is Robolectric's; this one hands a real picture (a blue 640x480 JPEG). */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * Calls the jpeg callback at once, on the caller's thread, with a null Camera that
		 * CameraMainActivity's callback ignores. savePicture therefore runs before performClick
		 * returns, and takePicture can assert that the activity is finishing.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(), null);
		}
	}

	/** The device's gallery (MediaStore): one picture, _ID 7. */
	public static class Gallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the Uri and the projection and always returns one row whose only column, _ID,
		 * holds 7.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
			c.addRow(new Object[] { 7 });
			return c;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
			// Each call writes a new temporary file holding a fresh JPEG and opens it read-only.
			try {
				File f = File.createTempFile("gallery", ".jpg");
				try (OutputStream out = new FileOutputStream(f)) { out.write(jpeg()); }
				return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) { throw new RuntimeException(e); }
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Write operations do nothing: insert gives no Uri, and delete and update report zero
		 * rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A document provider's picture: its rows have no MediaStore _ID. */
	public static class Documents extends Gallery {
		/**
		 * Serves the same file as Gallery but with a row holding only DISPLAY_NAME, so it covers
		 * the app's path for a picture Uri that has no _ID column.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			c.addRow(new Object[] { "photo.jpg" });
			return c;
		}
	}

	/**
	 * Each call encodes a new 640x480 blue bitmap at quality 90, giving bytes that decode as a
	 * real image.
	 */
	static byte[] jpeg() {
		Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private GoogleMap map(int containerId) {
		// Fails with an exception if the container holds no SupportMapFragment, which is why
		// openCrit checks for the fragment first.
		return ((SupportMapFragment) app.getSupportFragmentManager().findFragmentById(containerId)).getMap();
	}

	/** From the project's map page: the crit marker, then its edit button. */
	private void openCrit() {
		openProject("Lille Centre FTTH");
		app.findViewById(R.id.chambre_search_diplay_maps).performClick();
		// The && tests for the fragment before map is called, and the markers may appear later
		// than the fragment, so both must hold.
		waitFor("the map page", () -> app.getSupportFragmentManager().findFragmentById(R.id.supports_search_map) != null
				&& !map(R.id.supports_search_map).getMarkers().isEmpty());
		GoogleMap map = map(R.id.supports_search_map);
		// Clicks every marker whose title starts with "2-"; idling the looper then lets queued
		// main-thread work run before the edit button is pressed.
		for (Marker m : map.getMarkers()) if (m.getTitle().startsWith("2-")) map.clickMarker(m);
		shadowOf(Looper.getMainLooper()).idle();
		app.findViewById(R.id.supports_search_map_crit_button_edit).performClick();
		// The field view can exist before the crit's data is put in it, so the wait also requires
		// non-empty text.
		waitFor("the crit form", () -> app.findViewById(R.id.crit_chambre_src) != null
				&& ((TextView) app.findViewById(R.id.crit_chambre_src)).getText().length() > 0);
	}

	private ViewGroup slot() {
		// The slot's child count is the number of pictures shown in it: 1 after a picture is taken
		// and 0 after deletion.
		return app.findViewById(R.id.crit_photo_1);
	}

	/** Photos tab, first slot, "Lancer l'appareil photos": the app's camera takes the picture. */
	private void takePicture() {
		tap(app.findViewById(1003));
		tap(slot());
		tapRow("Lancer l'appareil photos");
		// The app's start request is captured rather than run. CameraMainActivity is then built
		// from that same intent, so the extras the app put on it, such as EXTRA_OUTPUT, reach the
		// camera activity.
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		CameraMainActivity camera = Robolectric.buildActivity(CameraMainActivity.class, started.intent).setup().get();
		clickPhotoButton((ViewGroup) camera.getWindow().getDecorView());
		assertTrue(camera.isFinishing());
		// Hands the camera's result code and intent back to the app; idling lets the app process
		// the result before the slot is checked.
		shadowOf(app).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Photos tab, first slot, "Parcourir la gallerie": the gallery hands back this picture. */
	private void pickFromGallery(String picture) {
		tap(app.findViewById(1003));
		tap(slot());
		tapRow("Parcourir la gallerie");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickPhotoButton(ViewGroup g) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		// findViewsWithText matches text containing "Photo" without regard to case, and the first
		// match is clicked.
		g.findViewsWithText(found, "Photo", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private void sync() {
		// Waiting for the "Félicitation" dialog holds the test until the sync has completed, so
		// the server's state can be read afterward.
		chooseMenuItem(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation");
	}

	/** A tap on a plain clickable view: its click is posted, as Android does. */
	private static void press(View v) {
		// tap only dispatches the touch events; the resulting click runs when the main looper
		// idles, so press idles before returning.
		tap(v);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(View v, int x1, int y1, int x2, int y2) {
		// All three events share one down time, with move and up 50 ms apart, so they form a
		// single stroke from (x1,y1) to (x2,y2) in the view's coordinates.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static Bitmap decode(byte[] b) {
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void theCritMarkersEditButtonOpensTheFormWithItsTabsAndItsMap() {
		openCrit();
		assertEquals("Informations\nVue situation\nPhotos\n", texts(app.findViewById(R.id.crit_onglets_layout)));
		assertEquals("59350-C001", ((TextView) app.findViewById(R.id.crit_chambre_src)).getText().toString());
		assertEquals("25.0", ((TextView) app.findViewById(R.id.crit_longueur_tranchee)).getText().toString());
		GoogleMap map = map(R.id.crit_map);
		List<Marker> markers = map.getMarkers();
		assertEquals(3, markers.size());
		assertEquals(50.6364, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(50.6365, markers.get(1).getPosition().latitude, 1e-9);
		assertEquals(50.6362, markers.get(2).getPosition().latitude, 1e-9);
		assertEquals(1, map.getPolylines().size());
		assertEquals(18, map.getCameraPosition().zoom, 0);
		tap(app.findViewById(1003));
		assertEquals(View.VISIBLE, app.findViewById(R.id.crit_photos).getVisibility());
		assertEquals(View.GONE, app.findViewById(R.id.crit_informations).getVisibility());
	}

	@Test
	public void syncingSendsTheCritThenItsStampedPictureAndReloadsTheForm() {
		openCrit();
		takePicture();
		assertEquals(1, slot().getChildCount());
		tap(app.findViewById(1001));
		((EditText) app.findViewById(R.id.crit_longueur_tranchee)).setText("30.5");
		((EditText) app.findViewById(R.id.crit_commentaires)).setText("Enrobé refait");
		sync();

		JsonObject crit = server.crit(11001);
		assertEquals(30.5, crit.get("longueur_tranchee").getAsDouble(), 0);
		assertEquals("Enrobé refait", crit.get("commentaires").getAsString());
		List<String> calls = server.calls();
		// Compares the latest occurrence of each call, so the crit must have been sent before the
		// picture even if either call was repeated.
		assertTrue(calls.lastIndexOf("/application/crit-sync") < calls.lastIndexOf("/application/file-upload"));
		// The crit's photo_1 field names the file in the server's store; decoding it gives the
		// picture exactly as it was uploaded.
		Bitmap photo = decode(server.files().get(crit.get("photo_1").getAsString()));
		int yellow = 0;
		// Samples every second pixel of the lower half, where the yellow date is drawn, and counts
		// pixels whose red channel is above 160. The plain blue picture's red channel stays far
		// below that, so any count means a stamp was drawn.
		for (int x = 0; x < photo.getWidth(); x += 2)
			for (int y = photo.getHeight() / 2; y < photo.getHeight(); y += 2)
				if (Color.red(photo.getPixel(x, y)) > 160) yellow++;
		assertTrue("the date is stamped on the picture", yellow > 0);

		waitFor("the reloaded form", () -> "30.5".equals(((TextView) app.findViewById(R.id.crit_longueur_tranchee)).getText().toString()));
		// After the reload, the page's request still names crit 11001 as its first parameter.
		assertEquals("11001", app.Request.Params[0]);
	}

	@Test
	public void anEmptyRequiredFieldStopsTheSync() {
		openCrit();
		((EditText) app.findViewById(R.id.crit_distance_chambre_src_median)).setText("");
		chooseMenuItem(R.id.actionbar_synchroniser);
		waitForDialog("Les champs munis de * sont obligatoires.");
		assertFalse(server.calls().contains("/application/crit-sync"));
	}

	@Test
	public void aLengthThatIsNoNumberStopsTheSync() {
		openCrit();
		((EditText) app.findViewById(R.id.crit_longueur_tranchee)).setText(".");
		chooseMenuItem(R.id.actionbar_synchroniser);
		waitForDialog("Valeur numérique invalide.");
		assertFalse(server.calls().contains("/application/crit-sync"));
	}

	@Test
	public void leavingAsksFirstThenGoesBackToTheMapPage() {
		openCrit();
		chooseMenuItem(R.id.actionbar_chambre);
		tapRow("NON");
		// Answering NON keeps the crit form as the current request.
		assertEquals("crits.CritForm", app.Request.Classe);
		chooseMenuItem(R.id.actionbar_chambre);
		tapRow("OUI");
		waitFor("the map page", () -> app.Request.Classe.equals("supports.search.map.SupportSearchMap"));
	}

	@Test
	public void aDrawingOnTheSituationViewIsSentWithTheSync() {
		openCrit();
		tap(app.findViewById(1002));
		ViewGroup tools = app.findViewById(R.id.crit_draw_tools);
		// Tools are addressed by index: drags follow presses on 0 and 1, 3 clears the drawing, and
		// 4 switches the canvas between hidden and shown.
		assertEquals(5, tools.getChildCount());
		ViewGroup canvas = app.findViewById(R.id.crit_draw_container);
		press(tools.getChildAt(0));
		// The drawing canvas is child 1 of the draw container, and the stroke is dispatched
		// straight to it.
		drag(canvas.getChildAt(1), 100, 100, 400, 300);
		press(tools.getChildAt(1));
		drag(canvas.getChildAt(1), 50, 300, 150, 400);
		sync();

		assertTrue(drawnPixels(server.crit(11001).get("draw").getAsString()) > 0);
	}

	/** Pixels (1 in 16) a 640x480 drawing paints. */
	private static int drawnPixels(String png64) {
		// The MIME decoder accepts Base64 text containing line breaks, which the basic decoder
		// rejects.
		Bitmap draw = decode(Base64.getMimeDecoder().decode(png64));
		assertEquals(640, draw.getWidth());
		int drawn = 0;
		// Sampling every fourth column and row checks 160 x 120 = 19,200 pixels; a pixel counts as
		// painted when its alpha is non-zero, so an empty drawing gives 0.
		for (int x = 0; x < 640; x += 4)
			for (int y = 0; y < 480; y += 4)
				if (Color.alpha(draw.getPixel(x, y)) != 0) drawn++;
		return drawn;
	}

	@Test
	public void clearingTheSituationViewClearsTheDrawingSent() {
		openCrit();
		tap(app.findViewById(1002));
		ViewGroup tools = app.findViewById(R.id.crit_draw_tools);
		press(tools.getChildAt(1));
		drag(((ViewGroup) app.findViewById(R.id.crit_draw_container)).getChildAt(1), 50, 50, 300, 300);
		press(tools.getChildAt(3));
		sync();
		// Tool 3 was pressed after the stroke, so every sampled pixel of the drawing sent is
		// transparent.
		assertEquals(0, drawnPixels(server.crit(11001).get("draw").getAsString()));
	}

	@Test
	public void theMapToolHidesTheCanvasWhicheverToolWasSelected() {
		openCrit();
		tap(app.findViewById(1002));
		ViewGroup tools = app.findViewById(R.id.crit_draw_tools);
		View canvas = ((ViewGroup) app.findViewById(R.id.crit_draw_container)).getChildAt(1);
		press(tools.getChildAt(2));
		press(tools.getChildAt(4));
		assertEquals(View.GONE, canvas.getVisibility());
		press(tools.getChildAt(4));
		assertEquals(View.VISIBLE, canvas.getVisibility());
	}

	@Test
	public void withTheAppCameraOffTheSystemCameraTakesThePicture() throws Exception {
		openCrit();
		chooseMenuItem(R.id.actionbar_parameters);
		tapRow("Utiliser l'apppareil photo de Fibees");
		tapRow("Ok");
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "com.android.camera";
		cameraApp.activityInfo.name = "com.android.camera.Camera";
		// Gives the package manager an activity for the implicit ACTION_IMAGE_CAPTURE intent.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

		tap(app.findViewById(1003));
		tap(slot());
		tapRow("Lancer l'appareil photos");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		// A null component means the intent is implicit, not addressed to the app's own camera
		// activity.
		assertNull(started.intent.getComponent());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test acts as the system camera: it writes the JPEG to the Uri the app passed, then
		// returns RESULT_OK with no intent, since the picture is already at that Uri.
		try (OutputStream out = app.getContentResolver().openOutputStream(output)) { out.write(jpeg()); }
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, slot().getChildCount());
		// The option lives on in the process: it is put back for the next tests.
		chooseMenuItem(R.id.actionbar_parameters);
		tapRow("Utiliser l'apppareil photo de Fibees");
		tapRow("Ok");
	}

	@Test
	public void aPictureFromTheGalleryFillsTheSlot() {
		// Registers Gallery under the authority "media", which the picked Uri uses, so the app's
		// content resolver reaches this provider.
		Robolectric.setupContentProvider(Gallery.class, "media");
		openCrit();
		pickFromGallery("content://media/external/images/media/7");
		assertEquals(1, slot().getChildCount());
	}

	@Test
	public void aPictureFromADocumentProviderFillsTheSlot() {
		Robolectric.setupContentProvider(Documents.class, "documents");
		openCrit();
		pickFromGallery("content://documents/photo/1");
		assertEquals(1, slot().getChildCount());
	}

	@Test
	public void deletingAPictureTakenHereEmptiesTheSlotAndKeepsItFromTheSync() {
		openCrit();
		takePicture();
		tap(slot());
		tapRow("Supprimer la photo");
		assertEquals(0, slot().getChildCount());
		sync();
		// After deletion the server holds an empty string in photo_1 rather than a file name.
		assertEquals("", server.crit(11001).get("photo_1").getAsString());
	}
}
