/*
 * Covers the login page with one success and five refusals. A success is checked through the
 * window title, the user and reference lists loaded into the database singleton, and the connected
 * flag the server keeps. Each refusal goes through refused, which waits for the dialog and then
 * checks that the request is still Login and that no project search table was built. Before the
 * form is sent, the server is primed by locking an account, raising the app version or taking it
 * down.
 */
package com.obveza.fibees.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;

import lib.database.Database;
import lib.form.NewSpinner;

public class LoginActivityTest extends AppTest {
	/** Fills the login form for the customer "Fibres du Nord" and presses the button. */
	/** The dialog with these words shows and the app stays on the login form. */
	private void refused(String words) {
		waitForDialog(words);
		assertEquals("Login", app.Request.Classe);
		assertNull(app.findViewById(R.id.projet_search_resultat));
	}

	@Test
	public void aGoodLoginLoadsTheReferenceListsAndOpensTheProjectSearch() {
		login("mmartin", "secret2");
		Database database = Database.getInstance();
		assertEquals("client1 > Rechercher un projet", app.getTitle().toString());
		assertEquals("Martin", database.User.Nom);
		assertEquals(4, database.operateurs.length);
		assertEquals("Tourcoing", database.villes[2].Commune);
		assertEquals(3, database.projetEtats.length);
		assertTrue(database.critType.length > 0);
		assertTrue(server.user("mmartin").get("connected").getAsBoolean());
	}

	@Test
	public void anEmptyFieldShowsTheErrorDialogWithoutCallingTheServer() {
		submitLogin("jdupont", "");
		refused("Les champs Client, Login et Password doivent être complétés.");
		assertFalse(server.calls().contains("/application/accueil-sync"));
	}

	@Test
	public void aWrongPasswordShowsTheWrongIdentifiersDialog() {
		submitLogin("jdupont", "secret2");
		refused("Vos identifiants sont incorrects");
	}

	@Test
	public void anAccountLockedByAnotherDeviceShowsTheAlreadyConnectedDialog() {
		server.lock("jdupont", "other-tablet");
		submitLogin("jdupont", "secret1");
		refused("Un autre terminal utilise ce compte");
	}

	@Test
	public void aNewerAppVersionOnTheServerShowsTheUpdateDialog() {
		server.setAppVersion(2);
		submitLogin("jdupont", "secret1");
		refused("Une nouvelle version de l'application est disponible");
	}

	@Test
	public void noServerShowsTheSyncErrorAndTheFormStaysForAnotherTry() {
		// The form is shown before the server goes down, so the customer list loads while the
		// server still answers. The later second click reuses the fields that are already filled.
		launch();
		waitFor("the login form", () -> app.findViewById(R.id.connexion_customers) != null);
		server.setDown(true);
		submitLogin("jdupont", "secret1");
		refused("Une erreur est survenue lors de la synchronisation avec serveur");
		server.setDown(false);
		app.findViewById(R.id.connexion_validation).performClick();
		waitFor("the project search", () -> app.findViewById(R.id.projet_search_resultat) != null);
	}
}
