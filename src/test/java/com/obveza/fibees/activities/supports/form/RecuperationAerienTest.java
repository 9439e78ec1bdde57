/*
 * Robolectric test of "Récupération Auto" on the first aérien of façade F001. The dialog proposes
 * poteau E001 and waits for its nappes. After Récupérer, the aérien is labelled with E001 and
 * synchronised with E001's nappe details.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import com.obveza.fibees.R;

/** Automatic récupération for the façade F001's aérien: the last aérien edited nearby is E001's 6002. */
public class RecuperationAerienTest extends SupportFormJobs {
	@Test
	public void theAerienLinksToTheLastEditedAerienNearbyAndIsSynchronised() {
		openSupport("F001", R.id.facade_enedis_numero);
		click(form().AerienForm[0].Layout, "Récupération Auto");
		Dialog recuperation = waitForDialog("Poteau Enedis 59350-E001");
		// The nappes load after the dialog shows, so Récupérer is clicked only once "FO 72"
		// appears.
		waitFor("E001's nappes", () -> texts(recuperation.getWindow().getDecorView()).contains("FO 72"));
		click(recuperation, "Récupérer");
		assertTrue(texts(form().AerienForm[0].Layout).contains("Aérien 1 Poteau Enedis 59350-E001"));
		synchronise(R.id.facade_enedis_numero);

		JsonArray nappes = server.support(1005).getAsJsonArray("aeriens").get(0).getAsJsonObject().getAsJsonArray("nappes");
		// The fourth nappe, index 3, carries E001's nappe detail 8004 with its single câble.
		JsonObject telecom3 = nappes.get(3).getAsJsonObject().getAsJsonObject("nappes_details_object");
		assertEquals(8004, telecom3.get("id").getAsInt());
		assertEquals(1, telecom3.getAsJsonArray("cables_nappes").size());
		assertTrue(texts(form().AerienForm[0].Layout).contains("Aérien 1 Poteau Enedis 59350-E001"));
	}
}
