/*
 * Robolectric tests of the Enedis poteau form for E001, which the fake server keeps as support
 * 1004. Each test opens the support from the project's table and acts on the form as a person
 * would. It then synchronises and reads the server's copy, and often the reloaded form too. The
 * tests cover plain fields, the calculé tab, the modèle picker, the address of the position, nappe
 * heights and the orientation angle.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import com.obveza.fibees.R;

/** The poteau Enedis E001 (support 1004) of "Lille Centre FTTH". */
public class PoteauEnedisFormTest extends SupportFormJobs {
	@Test
	public void aFilledPoteauEnedisIsSynchronisedAndShownAgain() {
		openSupport("E001", R.id.poteau_enedis_numero);
		type(R.id.poteau_enedis_numero_operateur, "ENE-42");
		type(R.id.poteau_enedis_annee_construction, "1985");
		type(R.id.poteau_enedis_branchement_fibre, "2");
		// performClick ticks the bandeau vert, which the server then holds as 1.
		app.findViewById(R.id.poteau_enedis_bandeau_vert).performClick();
		synchronise(R.id.poteau_enedis_numero);

		JsonObject held = server.support(1004);
		assertEquals("ENE-42", held.get("numero_operateur").getAsString());
		assertEquals(1985, held.get("annee_construction").getAsInt());
		assertEquals(2, held.get("poteau_branchement_fibre").getAsInt());
		assertEquals(1, held.get("poteau_bandeau_vert").getAsInt());
		assertEquals("ENE-42", ((EditText) app.findViewById(R.id.poteau_enedis_numero_operateur)).getText().toString());
		assertEquals("1985", ((EditText) app.findViewById(R.id.poteau_enedis_annee_construction)).getText().toString());
	}

	@Test
	public void calculeShowsItsTabWhoseLiaisonSouterraineAddsAMasqueSynchronised() {
		openSupport("E001", R.id.poteau_enedis_numero);
		View informations = app.findViewById(R.id.poteau_enedis_reconnaissance);
		// The "Informations poteau" content starts hidden and is shown only after calculé is
		// ticked and its tab is tapped.
		assertEquals(View.GONE, informations.getVisibility());
		app.findViewById(R.id.poteau_enedis_calcule).performClick();
		tap(withText(app.findViewById(R.id.poteau_enedis_onglets_layout), "Informations poteau"));
		assertEquals(View.VISIBLE, informations.getVisibility());

		// A liaison souterraine of 1 adds a masque to the support in the database, and the tab
		// stays shown.
		type(R.id.poteau_enedis_liaison_souterraine, "1");
		assertEquals(1, db().support.getMasques().length);
		assertEquals(View.VISIBLE, informations.getVisibility());
		synchronise(R.id.poteau_enedis_numero);

		JsonObject held = server.support(1004);
		assertEquals(1, held.get("poteau_calcule").getAsInt());
		assertEquals(1, held.get("poteau_liaison_souterraine").getAsInt());
		assertEquals(1, held.getAsJsonArray("masques").size());
		// After the reload, the calculé tab is still among the tab labels.
		assertTrue(texts(app.findViewById(R.id.poteau_enedis_onglets_layout)).contains("Informations poteau"));
	}

	@Test
	public void theModeleChosenInTheEnedisPickerIsSynchronised() {
		openSupport("E001", R.id.poteau_enedis_numero);
		app.findViewById(R.id.poteau_enedis_modele_btn).performClick();
		android.app.Dialog picker = waitForDialog("Recherche mod");
		// Typing BE1 into the picker's search field narrows the list before BE12 is clicked.
		find(picker.getWindow().getDecorView(), EditText.class).setText("BE1");
		click(picker, "BE12");
		assertEquals("BE12", ((TextView) app.findViewById(R.id.poteau_enedis_modele)).getText().toString());
		synchronise(R.id.poteau_enedis_numero);
		// The server gets the modèle as a number, not as the name shown in the form.
		assertEquals(3, server.support(1004).get("poteau_modeles").getAsInt());
	}

	@Test
	public void theAddressOfThePositionFillsTheFieldsAndIsSynchronised() {
		openSupport("E001", R.id.poteau_enedis_numero);
		app.findViewById(R.id.poteau_enedis_address_button).performClick();
		// The address arrives after the click, so the test waits until the street number reads 3
		// instead of checking at once.
		waitFor("the address", () -> ((EditText) app.findViewById(R.id.poteau_enedis_num_voie)).getText().toString().equals("3"));
		synchronise(R.id.poteau_enedis_numero);
		assertEquals("3", server.support(1004).get("num_voie").getAsString());
	}

	@Test
	public void emptyNappeHeightsFollowTheFirstByStepsOf20cmAndAreSynchronised() {
		openSupport("E001", R.id.poteau_enedis_numero);
		tap(withText(app.findViewById(R.id.poteau_enedis_onglets_layout), "Hauteur d'accroche"));
		type(R.id.poteau_nappe_bt_1_hauteur, "8");
		// The empty second height follows the first by 20 cm: 8 − 0.2 = 7.8.
		assertEquals("7.8", ((EditText) app.findViewById(R.id.poteau_nappe_bt_2_hauteur)).getText().toString());
		app.findViewById(R.id.poteau_traverse_fibre_a_poser).performClick();
		synchronise(R.id.poteau_enedis_numero);

		JsonObject held = server.support(1004);
		assertEquals(8, held.get("poteau_nappe_bt_1_hauteur").getAsDouble(), 1e-9);
		// The third height, never typed, is sent as 8 − 2 × 0.2 = 7.6, and the tolerance absorbs
		// floating-point error.
		assertEquals(7.6, held.get("poteau_nappe_bt_3_hauteur").getAsDouble(), 1e-9);
		assertEquals(1, held.get("poteau_traverse_fibre_a_poser").getAsInt());
	}

	@Test
	public void theOrientationFollowsAnAerienOrATypedAngleInGradesAndIsSynchronised() {
		openSupport("E001", R.id.poteau_enedis_numero);
		Spinner orientation = app.findViewById(R.id.poteau_enedis_orientation);
		// At orientation 0 the first aérien spinner sets the angle; idle runs the main looper so
		// the selection listeners fire before the angle is read.
		orientation.setSelection(0);
		((Spinner) app.findViewById(R.id.poteau_enedis_orientation_aeriens_1)).setSelection(1);
		idle();
		EditText angle = app.findViewById(R.id.poteau_enedis_orientation_angle);
		assertEquals("300", angle.getText().toString());

		// Orientation 2 takes a typed angle instead of one from an aérien.
		orientation.setSelection(2);
		idle();
		type(angle, "100");
		synchronise(R.id.poteau_enedis_numero);

		JsonObject held = server.support(1004);
		// The angle is typed in grades and sent in degrees: 100 grades × 0.9 = 90. The form keeps
		// showing 100.
		assertEquals(90, held.get("poteau_orientation_angle").getAsInt());
		// The orientation is sent as the nom of the third entry in the database's orientations,
		// not as its position.
		assertEquals(db().poteauOrientations[2].nom, held.get("poteau_orientation").getAsString());
		assertEquals("100", ((EditText) app.findViewById(R.id.poteau_enedis_orientation_angle)).getText().toString());
	}
}
