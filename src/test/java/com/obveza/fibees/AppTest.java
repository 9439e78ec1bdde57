package com.obveza.fibees;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import lib.database.Database;
import lib.form.NewSpinner;

import stubserver.StubServer;

/** Starts the app as Android does: ControllerActivity launched, its permissions granted by the user. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTest {
	protected ControllerActivity app;
	protected StubServer server;

	/** Each test is a fresh start of the app's process: its singletons are dropped, the server is reseeded. */
	@Before
	public void startServer() {
		ReflectionHelpers.setStaticField(Database.class, "instance", null);
		server = StubServer.start();
		server.reset();
	}

	protected ControllerActivity launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		app = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		return app;
	}

	/** Logs in as a user of the customer "Fibres du Nord" and waits for the project search. */
	protected void login(String login, String password) {
		submitLogin(login, password);
		waitFor("the project search", () -> app.findViewById(R.id.projet_search_resultat) != null);
	}

	/** Fills the login form (customer "Fibres du Nord"), starting the app first if needed, and sends it. */
	protected void submitLogin(String login, String password) {
		if (app == null) launch();
		waitFor("the login form", () -> app.findViewById(R.id.connexion_customers) != null);
		NewSpinner customers = app.findViewById(R.id.connexion_customers);
		for (int i = 0; i < customers.getCount(); i++)
			if (String.valueOf(customers.getItemAtPosition(i)).contains("Fibres du Nord")) customers.setSelection(i);
		((EditText) app.findViewById(R.id.connexion_login)).setText(login);
		((EditText) app.findViewById(R.id.connexion_password)).setText(password);
		app.findViewById(R.id.connexion_validation).performClick();
	}

	/** The page the app shows (ControllerActivity keeps it to itself). */
	protected <T> T page() {
		return ReflectionHelpers.getField(app, "InstActivity");
	}

	/** Logs in as jdupont, searches the project by name and opens it: its support search. */
	protected void openProject(String name) {
		login("jdupont", "secret1");
		((EditText) app.findViewById(R.id.projet_search_projet)).setText(name);
		app.findViewById(R.id.projet_search_validation).performClick();
		TableLayout table = app.findViewById(R.id.projet_search_resultat);
		waitFor("the project rows", () -> table.getChildCount() > 1);
		for (int i = 1; i < table.getChildCount(); i++)
			if (texts(table.getChildAt(i)).contains(name)) tap(table.getChildAt(i));
		waitFor("the support search", () -> app.findViewById(R.id.chambre_search_resultat) != null);
	}

	/** A finger's press and release on a view. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Runs the main looper, letting the app's background tasks finish, until the condition holds. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		StringBuilder shown = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs())
			shown.append(d.isShowing() ? "\n[showing] " : "\n[closed] ").append(texts(d.getWindow().getDecorView()));
		fail("timed out waiting for " + what + "; dialogs:" + shown);
	}

	/** Waits for a showing dialog whose text holds the given words, and returns it. */
	protected Dialog waitForDialog(String words) {
		Dialog[] found = new Dialog[1];
		waitFor("a dialog with \"" + words + "\"", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(words)) found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	/** The text of every TextView under a view, joined by new lines. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** Taps the row (of a list or options dialog) that holds the words. */
	protected void tapRow(String words) {
		View text = find(waitForDialog(words).getWindow().getDecorView(), words);
		tap((View) text.getParent());
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Chooses an item of the page's action bar menu, as the page builds it. */
	protected void chooseMenuItem(int itemId) {
		android.view.Menu menu = new android.widget.PopupMenu(app, app.getWindow().getDecorView()).getMenu();
		app.onPrepareOptionsMenu(menu);
		app.onOptionsItemSelected(menu.findItem(itemId));
	}
}
