/*
 * Tests the câble dialogs of F001's aérien. The FT side's dialog is opened, a câble is added with
 * a kind, a model and measurements, then the same is done on the Enedis side, and the server's
 * nappes are checked after synchronise. Câbles are added through each dialog's first "add" row:
 * addRow finds its spinners, choose picks an entry, and fieldAfter reads the field next to a
 * label.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.form.NewImageButton;

/** Câbles of the façade F001's aérien (6003), FT side (nappes 3-5) and Enedis side (nappes 0-2). */
public class CablesAerienTest extends SupportFormJobs {
	@Test
	public void cablesAddedOnBothSidesWithTheirReleveDeFlechesAreSynchronised() {
		// The FT side's dialog opens with the relevé de flèches already ticked.
		Dialog ft = openFtCables();
		AerienForm aerien = form().AerienForm[0];
		// The FT side offers the telecom kind (projetTypeCableTypes[1]), the Enedis side the BT one by isolation.
		assertEquals(List.of("Fibre"), kinds(ft));
		addCable(ft, "Fibre", "FO 144");
		type(fieldAfter(ft, "Hauteur mesurée:"), "5.2");
		type(fieldAfter(ft, "Temp. de mesure:"), "18");
		click(ft, "Valider");

		click(aerien.LayoutEnedisTableau, "Gérer les câbles");
		Dialog enedis = waitForDialog("Armement");
		assertEquals(List.of("BT Torsadé isolé", "BT Nu"), kinds(enedis));
		addCable(enedis, "BT Nu", "Nu BT");
		type(fieldAfter(enedis, "Hauteur mesurée:"), "7.4");
		click(enedis, "Valider");
		synchronise(R.id.facade_enedis_numero);

		// Nappe 0 is the first Enedis-side nappe and nappe 3 the first FT-side nappe.
		JsonArray nappes = server.support(1005).getAsJsonArray("aeriens").get(0).getAsJsonObject().getAsJsonArray("nappes");
		JsonObject enedisCable = cables(nappes, 0).get(0).getAsJsonObject();
		// The cable-type ids expected for the two models are 4 on the Enedis side and 2 on the FT
		// side.
		assertEquals(4, enedisCable.get("projets_type_cable").getAsInt());
		assertEquals(7.4, enedisCable.get("hauteur_mesuree").getAsDouble(), 0);
		JsonObject ftCable = cables(nappes, 3).get(0).getAsJsonObject();
		assertEquals(2, ftCable.get("projets_type_cable").getAsInt());
		assertEquals(5.2, ftCable.get("hauteur_mesuree").getAsDouble(), 0);
		assertEquals(18, ftCable.get("temperature_mesuree").getAsDouble(), 0);
	}

	/**
	 * The height is typed into a field that still has focus, and Valider must still save it even
	 * though focus never left the field.
	 */
	@Test
	public void aHeightStillBeingTypedWhenValiderIsTappedIsSynchronised() {
		Dialog ft = openFtCables();
		addCable(ft, "Fibre", "FO 144");
		EditText hauteur = fieldAfter(ft, "Hauteur mesurée:");
		hauteur.requestFocus();
		hauteur.setText("5.2");
		click(ft, "Valider");
		synchronise(R.id.facade_enedis_numero);

		JsonArray nappes = server.support(1005).getAsJsonArray("aeriens").get(0).getAsJsonObject().getAsJsonArray("nappes");
		assertEquals(5.2, cables(nappes, 3).get(0).getAsJsonObject().get("hauteur_mesuree").getAsDouble(), 0);
	}

	/** F001's aérien with its relevé de flèches ticked, then the FT side's "Gérer les câbles". */
	private Dialog openFtCables() {
		openSupport("F001", R.id.facade_enedis_numero);
		AerienForm aerien = form().AerienForm[0];
		// The box is ticked before the dialog opens.
		aerien.CheckBoxReleveFleches.performClick();
		click(aerien.LayoutFTTableau, "Gérer les câbles");
		return waitForDialog("Gérer les câbles");
	}

	private static JsonArray cables(JsonArray nappes, int i) {
		// Each câble list sits under nappes[i].nappes_details_object.cables_nappes.
		return nappes.get(i).getAsJsonObject().getAsJsonObject("nappes_details_object").getAsJsonArray("cables_nappes");
	}

	/** The spinners of the first nappe's "add" row: the kind is the second-last, the model the last. */
	private static List<Spinner> addRow(Dialog d) {
		// The row is the parent of the "Modèle:" label, and only its direct Spinner children are
		// collected, in their order.
		ViewGroup row = (ViewGroup) withText(d.getWindow().getDecorView(), "Modèle:").getParent();
		List<Spinner> spinners = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof Spinner) spinners.add((Spinner) row.getChildAt(i));
		return spinners;
	}

	/** The kinds the add row offers, after its blank first entry. */
	private static List<String> kinds(Dialog d) {
		// Entry 0 is skipped because the kind spinner starts with a blank entry.
		Spinner kind = addRow(d).get(addRow(d).size() - 2);
		List<String> labels = new ArrayList<>();
		for (int i = 1; i < kind.getCount(); i++) labels.add(String.valueOf(kind.getItemAtPosition(i)));
		return labels;
	}

	/** In the first nappe's "add" row: the kind, the model, then "+". */
	private void addCable(Dialog d, String kind, String model) {
		List<Spinner> spinners = addRow(d);
		// The "+" button lives in the row's last child, so the row is taken from the first
		// spinner's parent.
		ViewGroup row = (ViewGroup) spinners.get(0).getParent();
		Spinner models = spinners.get(spinners.size() - 1);
		choose(spinners.get(spinners.size() - 2), kind);
		// The model list fills only after a kind is chosen, so the loop waits until it has entries
		// before picking a model.
		waitFor("the models", () -> models.getCount() > 0);
		choose(models, model);
		NewImageButton add = find(row.getChildAt(row.getChildCount() - 1), NewImageButton.class);
		// The button is clicked only once it is visible, because clicking it while hidden would do
		// nothing.
		waitFor("the add button", () -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		// The new câble row brings the "Hauteur mesurée:" label that fieldAfter then looks for.
		waitFor("the câble row", () -> withText(d.getWindow().getDecorView(), "Hauteur mesurée:") != null);
	}

	/** Chooses the first entry whose label starts with the text. */
	private void choose(Spinner s, String label) {
		// The loop runs from the end and every match calls setSelection, so the lowest matching
		// index wins: with matches at 5 and 2, the spinner ends on 2.
		for (int i = s.getCount() - 1; i >= 0; i--)
			if (String.valueOf(s.getItemAtPosition(i)).startsWith(label)) s.setSelection(i);
		shadowLooper();
	}

	private void shadowLooper() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static EditText fieldAfter(Dialog d, String label) {
		View l = withText(d.getWindow().getDecorView(), label);
		ViewGroup row = (ViewGroup) l.getParent();
		// The field must be the label's next sibling in the same row, otherwise the cast fails.
		return (EditText) row.getChildAt(row.indexOfChild(l) + 1);
	}
}
