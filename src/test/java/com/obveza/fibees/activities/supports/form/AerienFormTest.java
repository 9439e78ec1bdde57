/*
 * Tests the aériens of façade F001 using the SupportFormJobs helpers. An aérien is added through
 * the rosace dialog and filled in, the original one is deleted, and after synchronising the
 * server's JSON and the redrawn form both show the one aérien left.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import com.obveza.fibees.R;

import lib.aerien.AerienForm;

/** Aériens of the façade F001 (support 1005), which has one: 6003, 35 m. */
public class AerienFormTest extends SupportFormJobs {
	@Test
	public void anAerienAddedOnTheRosaceIsEditedTheOldOneDeletedAndAllSynchronised() {
		openSupport("F001", R.id.facade_enedis_numero);
		// The rosace's first child opens the dialog for adding or editing an aérien.
		tap(((ViewGroup) app.findViewById(R.id.facade_enedis_rosace)).getChildAt(0));
		click(waitForDialog("Ajouter/Modifier un aerien"), "Ajouter un aerien");
		assertEquals(2, db().support.getAeriens().length);

		// The new aérien is second in the form, after the existing 6003.
		AerienForm added = form().AerienForm[1];
		type(added.EditLongueur, "42.5");
		type((EditText) added.EditAngle, "100");
		added.CheckBoxReleveFleches.performClick();

		click(form().AerienForm[0].Layout, "Supprimer l'aérien");
		click(waitForDialog("supprimer cet aérien"), "OUI");
		assertEquals(1, db().support.getAeriens().length);
		// Once the first aérien is deleted, the one left is numbered 1.
		assertEquals(1, db().support.getAeriens()[0].Numero);
		synchronise(R.id.facade_enedis_numero);

		JsonArray aeriens = server.support(1005).getAsJsonArray("aeriens");
		assertEquals(1, aeriens.size());
		JsonObject aerien = aeriens.get(0).getAsJsonObject();
		assertEquals(1, aerien.get("numero").getAsInt());
		// The server holds 90 even though 100 was typed.
		assertEquals(90, aerien.get("angle").getAsInt());
		JsonObject detail = aerien.getAsJsonArray("nappes").get(0).getAsJsonObject().getAsJsonObject("nappes_details_object");
		assertEquals(42.5, detail.get("longueur").getAsDouble(), 0);
		assertEquals(1, detail.get("releve_fleches").getAsInt());
		// After synchronising, form slot 0 shows the added aérien, since it is the only one left.
		assertEquals("42.5", form().AerienForm[0].EditLongueur.getText().toString());
	}
}
