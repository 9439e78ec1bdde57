package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.form.NewImageButton;

/** Câbles of the façade F001's aérien (6003), FT side (nappes 3-5) and Enedis side (nappes 0-2). */
public class CablesAerienTest extends SupportFormJobs {
	@Test
	public void cablesAddedOnBothSidesWithTheirReleveDeFlechesAreSynchronised() {
		openSupport("F001", R.id.facade_enedis_numero);
		AerienForm aerien = form().AerienForm[0];
		aerien.CheckBoxReleveFleches.performClick();

		click(aerien.LayoutFTTableau, "Gérer les câbles");
		Dialog ft = waitForDialog("Gérer les câbles");
		addCable(ft, "Cuivre", "Torsadé BT");
		type(fieldAfter(ft, "Hauteur mesurée:"), "5.2");
		type(fieldAfter(ft, "Temp. de mesure:"), "18");
		click(ft, "Valider");

		click(aerien.LayoutEnedisTableau, "Gérer les câbles");
		Dialog enedis = waitForDialog("Armement");
		addCable(enedis, null, "FO 72");
		type(fieldAfter(enedis, "Hauteur mesurée:"), "7.4");
		click(enedis, "Valider");
		synchronise(R.id.facade_enedis_numero);

		JsonArray nappes = server.support(1005).getAsJsonArray("aeriens").get(0).getAsJsonObject().getAsJsonArray("nappes");
		JsonObject enedisCable = cables(nappes, 0).get(0).getAsJsonObject();
		assertEquals(1, enedisCable.get("projets_type_cable").getAsInt());
		assertEquals(7.4, enedisCable.get("hauteur_mesuree").getAsDouble(), 0);
		JsonObject ftCable = cables(nappes, 3).get(0).getAsJsonObject();
		assertEquals(3, ftCable.get("projets_type_cable").getAsInt());
		assertEquals(5.2, ftCable.get("hauteur_mesuree").getAsDouble(), 0);
		assertEquals(18, ftCable.get("temperature_mesuree").getAsDouble(), 0);
	}

	private static JsonArray cables(JsonArray nappes, int i) {
		return nappes.get(i).getAsJsonObject().getAsJsonObject("nappes_details_object").getAsJsonArray("cables_nappes");
	}

	/** In the first nappe's "add" row: the kind (second-last spinner, when given), the model, then "+". */
	private void addCable(Dialog d, String kind, String model) {
		ViewGroup row = (ViewGroup) withText(d.getWindow().getDecorView(), "Modèle:").getParent();
		java.util.List<Spinner> spinners = new java.util.ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof Spinner) spinners.add((Spinner) row.getChildAt(i));
		Spinner models = spinners.get(spinners.size() - 1);
		choose(spinners.get(spinners.size() - 2), kind);
		waitFor("the models", () -> models.getCount() > 0);
		choose(models, model);
		NewImageButton add = find((View) row.getChildAt(row.getChildCount() - 1), NewImageButton.class);
		waitFor("the add button", () -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		waitFor("the câble row", () -> withText(d.getWindow().getDecorView(), "Hauteur mesurée:") != null);
	}

	/** Chooses the first entry whose label starts with the text (the first real one when null). */
	private void choose(Spinner s, String label) {
		for (int i = s.getCount() - 1; i >= 0; i--)
			if (label == null ? i == 1 : String.valueOf(s.getItemAtPosition(i)).startsWith(label)) s.setSelection(i);
		shadowLooper();
	}

	private void shadowLooper() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static EditText fieldAfter(Dialog d, String label) {
		View l = withText(d.getWindow().getDecorView(), label);
		ViewGroup row = (ViewGroup) l.getParent();
		return (EditText) row.getChildAt(row.indexOfChild(l) + 1);
	}
}
