package com.obveza.fibees;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does: ControllerActivity launched, its permissions granted by the user. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTest {
	protected ControllerActivity app;

	protected ControllerActivity launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		app = Robolectric.buildActivity(ControllerActivity.class).setup().get();
		return app;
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
}
