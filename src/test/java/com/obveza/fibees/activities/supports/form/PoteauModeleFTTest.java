/*
 * Robolectric test of the replacement modèle picker on the FT poteau P001, which the fake server
 * keeps as support 1003. The GESPOT search finds BO8, and the three spinners the loop treats as
 * required each get position 1. The server then holds the replacement modèle as a number.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import com.obveza.fibees.R;

/** The poteau modèle picker of the poteau FT P001 (support 1003, modèle B8), for its replacement modèle. */
public class PoteauModeleFTTest extends SupportFormJobs {
	@Test
	public void theReplacementModeleFoundByGespotIsSynchronised() {
		openSupport("P001", R.id.poteau_numero);
		app.findViewById(R.id.poteau_rt_modele_btn).performClick();
		Dialog picker = waitForDialog("Recherche GESPOT");
		find(picker.getWindow().getDecorView(), EditText.class).setText("BO");
		click(picker, "BO8");
		assertEquals("BO8", ((TextView) app.findViewById(R.id.poteau_rt_modele)).getText().toString());
		for (int required : new int[] {R.id.poteau_situation, R.id.poteau_reseau, R.id.poteau_ftth})
			((Spinner) app.findViewById(required)).setSelection(1);
		synchronise(R.id.poteau_numero);
		assertEquals(1, server.support(1003).get("poteau_rt_modeles").getAsInt());
		// The reloaded form still shows BO8, rebuilt from what was synchronised.
		assertEquals("BO8", ((TextView) app.findViewById(R.id.poteau_rt_modele)).getText().toString());
	}
}
