/*
 * Launches the app without logging in and checks that the first page is Login, with a customer
 * spinner holding the server's three customers. It then draws the window's decor view into an ARGB
 * bitmap and writes it out as a PNG file.
 */
package com.obveza.fibees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import lib.form.NewSpinner;

/** The start: the server's replacement and the app; the first screen is saved as target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
	@Test
	public void startShowsTheLoginFormWithTheServersCustomers() throws Exception {
		launch();
		assertEquals("Login", app.Request.Classe);
		waitFor("the login form", () -> app.findViewById(R.id.connexion_customers) != null);
		NewSpinner customers = app.findViewById(R.id.connexion_customers);
		assertEquals(3, customers.getAdapter().getCount());

		View screen = app.getWindow().getDecorView();
		// NATIVE graphics mode makes draw render real pixels, so the saved PNG shows the screen
		// rather than a blank image.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
