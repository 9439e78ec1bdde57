/*
 * Robolectric tests of the Enedis façade form for F001, which the fake server keeps as support
 * 1005. They check that a filled form is synchronised and reloaded, that a height that doesn't
 * parse goes out as zero, and that a missing voie stops the send before any request.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;

import com.obveza.fibees.R;

/** The façade Enedis F001 (support 1005) of "Lille Centre FTTH". */
public class FacadeEnedisFormTest extends SupportFormJobs {
	@Test
	public void aFilledFacadeIsSynchronisedAndShownAgain() {
		openSupport("F001", R.id.facade_enedis_numero);
		type(R.id.facade_enedis_hauteur_mesuree, "6.5");
		type(R.id.facade_enedis_numero_operateur, "FAC-7");
		app.findViewById(R.id.facade_enedis_liaison).performClick();
		// Ticking the liaison adds one masque to the support held in the database before anything
		// is sent.
		assertEquals(1, db().support.getMasques().length);
		synchronise(R.id.facade_enedis_numero);

		JsonObject held = server.support(1005);
		assertEquals(6.5, held.get("poteau_hauteur_mesuree").getAsDouble(), 0);
		assertEquals("FAC-7", held.get("numero_operateur").getAsString());
		assertEquals(1, held.get("poteau_liaison_souterraine").getAsInt());
		assertEquals(1, held.getAsJsonArray("masques").size());
		// synchronise waits for the rebuilt form, so this reads the field as reloaded rather than
		// as typed.
		assertEquals("6.5", ((EditText) app.findViewById(R.id.facade_enedis_hauteur_mesuree)).getText().toString());
	}

	@Test
	public void aHeightThatIsNoNumberIsSentAsZero() {
		openSupport("F001", R.id.facade_enedis_numero);
		type(R.id.facade_enedis_hauteur_mesuree, ".");
		synchronise(R.id.facade_enedis_numero);
		assertEquals(0.0, server.support(1005).get("poteau_hauteur_mesuree").getAsDouble(), 0);
	}

	@Test
	public void aFacadeWithoutItsVoieIsNotSent() {
		openSupport("F001", R.id.facade_enedis_numero);
		type(R.id.facade_enedis_voie, "");
		menu(R.id.actionbar_synchroniser);
		waitForDialog("Les champs munis de * sont obligatoires.");
		// With the voie emptied, no request path ends in support-sync, and the server's copy keeps
		// its former voie.
		assertEquals(0, server.calls().stream().filter(c -> c.endsWith("support-sync")).count());
		assertEquals("Grand Rue", server.support(1005).get("voie").getAsString());
	}
}
