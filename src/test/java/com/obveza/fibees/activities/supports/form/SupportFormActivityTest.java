/*
 * Robolectric tests of the support form in project "Lille Centre", on the chambres C001 and C002
 * and the poteau P001. Most tests edit the form through its views and dialogs, choose
 * Synchroniser, dismiss "Félicitation" and read the fake server's copy of the support. The private
 * helpers find views by exact text or by type through a pre-order walk, and they dispatch raw
 * touches. Before menu actions and dialog answers, they wait until no ProgressDialog is showing.
 * Spinner listeners fire after layout, as on a device, because of a system property set before
 * each test and cleared after it.
 */
package com.obveza.fibees.activities.supports.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.crits.CritFormActivityTest;

import lib.database.AlveoleDetail;
import lib.form.NewImageButton;
import lib.form.NewSpinner;

public class SupportFormActivityTest extends AppTest {

	/** Spinners tell their listener after layout, as on a device, not inside setSelection. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void fakeSpinnerSelection() {
		// System properties last for the whole JVM, so clearing this one keeps the setting from
		// reaching tests of other classes that run later.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void synchronisesAChambreAndShowsWhatTheServerKeeps() {
		// The private openSupport waits for either the chambre or the poteau form, so it serves
		// both kinds of support.
		openSupport("C001");
		((EditText) app.findViewById(R.id.chambre_voie)).setText("de la Gare");
		((EditText) app.findViewById(R.id.chambre_observations_2)).setText("Tampon fissuré");
		// choose waits until no request is running, then runs the Synchroniser item through the
		// activity's own menu code.
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		JsonObject held = server.support(1001);
		assertEquals("de la Gare", held.get("voie").getAsString());
		assertEquals("Tampon fissuré", held.get("observation_2").getAsString());

		// Leaving asks first: NON stays, OUI goes back to the search; the support reopens as held.
		choose(R.id.actionbar_chambre);
		answer(waitForDialog("Voulez-vous continuer"), "NON");
		// app.Request.Classe names the page in front, and after NON it still names the support
		// form.
		assertEquals("supports.form.SupportForm", app.Request.Classe);
		choose(R.id.actionbar_chambre);
		answer(waitForDialog("Voulez-vous continuer"), "OUI");
		// OUI goes back to the search, and waiting for its result view makes sure the page has
		// changed before a row is tapped.
		waitFor("the support table", () -> app.findViewById(R.id.chambre_search_resultat) != null);
		tapSupportRow("C001");
		waitFor("the reopened form", () -> app.findViewById(R.id.chambre_voie) != null);
		// These values come from the reopened support, so they show what synchronisation stored.
		assertEquals("de la Gare", ((EditText) app.findViewById(R.id.chambre_voie)).getText().toString());
		assertEquals("Tampon fissuré", ((EditText) app.findViewById(R.id.chambre_observations_2)).getText().toString());
	}

	@Test
	public void aUsablePoteauWithAGoodVisuelStaysUsable() {
		openSupport("P001");
		choose(R.id.actionbar_synchroniser); // no situation yet: nothing is sent
		waitForDialog("Les champs munis de * sont obligatoires").dismiss();
		// calls() lists the request paths made to the fake server, and the sync path is absent
		// because the form refused to send.
		assertTrue(!server.calls().contains("/application/support-sync"));
		((NewSpinner) app.findViewById(R.id.poteau_situation)).setSelection(1);
		((NewSpinner) app.findViewById(R.id.poteau_ftth)).setSelection(2);
		((NewSpinner) app.findViewById(R.id.poteau_appui_utilisable)).setSelection(2);
		waitFor("the form", () -> true);
		// With situation, FTTH and appui utilisable set, the visuel spinner sits at position 1
		// without being touched.
		assertEquals(1, ((NewSpinner) app.findViewById(R.id.poteau_visuel)).getSelectedItemPosition());
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		JsonObject held = server.support(1003);
		// The visuel goes out as the string "1", while appui utilisable and supports_state are
		// read as numbers.
		assertEquals("1", held.get("poteau_rt_visuel").getAsString());
		assertEquals(2, held.get("poteau_rt_appui_utilisable").getAsInt());
		assertEquals(2, held.get("supports_state").getAsInt());
	}

	@Test
	public void drawsMovesAndFillsAlveoles() {
		openSupport("C001");
		lib.masque.MasqueGraphique grid = form().MasqueForm[0].MasqueGraphique;
		// Choosing the first diameter makes the next touch on the grid add an alvéole of that
		// size.
		grid.Diametre[0].Layout.performClick();
		touch(grid.Layout, 15, 135); // a new alvéole 3 at (0, 120)
		assertEquals(3, grid.Alveole.length);
		// Clicking the new alvéole selects it, so the next touch moves it instead of drawing
		// another.
		grid.Alveole[2].Layout.performClick();
		touch(grid.Layout, 135, 135); // moved to (120, 120)
		// Alvéole 2: flagged bad, a câble of 12, and a first tube numbered 1.
		Dialog form = alveoleForm(grid, 1);
		View root = form.getWindow().getDecorView();
		ViewGroup flags = (ViewGroup) withText(root, "Mauvais : ").getParent();
		// The bad flag is the view right after the "Mauvais : " label in the same parent, hence
		// its index plus one.
		flags.getChildAt(flags.indexOfChild(withText(root, "Mauvais : ")) + 1).performClick();
		ViewGroup cable = (ViewGroup) withText(root, "AØ : ").getParent();
		// Every field of the câble row gets 12, then every image button of that row is clicked to
		// add the câble.
		for (View v : all(cable))
			if (v instanceof EditText) ((EditText) v).setText("12");
		for (View v : all(cable))
			if (v instanceof NewImageButton) v.performClick();
		ViewGroup tube = (ViewGroup) withText(root, "diametres : ").getParent();
		// The tube row's spinners take position 1 before its add button is clicked, so the tube
		// has a diameter.
		for (View v : all(tube))
			if (v instanceof NewSpinner) ((NewSpinner) v).setSelection(1);
		waitFor("the tube's diameter", () -> true);
		for (View v : all(tube))
			if (v instanceof NewImageButton) v.performClick();
		assertTrue(texts(root).contains("T1\n"));
		form.dismiss();
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		com.google.gson.JsonArray alveoles = server.support(1001).getAsJsonArray("masques").get(0).getAsJsonObject()
				.getAsJsonArray("alveoles");
		assertEquals(3, alveoles.size());
		// The moved alvéole is sent at its new place (120, 120), not where it was drawn.
		assertEquals(120, alveoles.get(2).getAsJsonObject().get("x").getAsInt());
		assertEquals(120, alveoles.get(2).getAsJsonObject().get("y").getAsInt());
		// detail reads the alvéole's alveoles_details_object, where the flags, câbles and tubes
		// are held.
		JsonObject second = detail(alveoles, 1);
		assertEquals(1, second.get("mauvais").getAsInt());
		assertEquals(12, second.getAsJsonArray("cables_alveoles").get(0).getAsJsonObject().get("diametres").getAsInt());
		assertEquals(1, second.getAsJsonArray("tubes").get(0).getAsJsonObject().get("numero").getAsInt());
	}

	@Test
	public void setsTheLengthOfTheAlveolesLinkedToAnotherSupport() {
		openSupport("C001");
		ViewGroup table = form().MasqueForm[0].LayoutTableau;
		// The distance editor is the parent of the "Modifier la distance vers " label, so its
		// fields and its Valider button are looked up under it.
		ViewGroup editor = (ViewGroup) withText(table, "Modifier la distance vers ").getParent();
		for (View v : all(editor))
			if (v instanceof EditText) ((EditText) v).setText("55.5");
		withText(editor, "Valider").performClick();
		// The table shows the length with a decimal comma and an m suffix, while the server gets
		// 55.5.
		assertTrue(texts(form().MasqueForm[0].LayoutTableau).contains("55,5m"));
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		JsonObject linked = detail(server.support(1001).getAsJsonArray("masques").get(0).getAsJsonObject()
				.getAsJsonArray("alveoles"), 0);
		assertEquals(55.5, linked.get("longueur").getAsDouble(), 0.001);
	}

	@Test
	public void addsRenamesAndDeletesMasques() {
		openSupport("C001");
		// chambre_masque_2 picks the masque of slot 2: a non-zero position adds a masque of that
		// name, and position 0 means none.
		NewSpinner slot2 = app.findViewById(R.id.chambre_masque_2);
		slot2.setSelection(4); // Est
		waitFor("the new masque's tab", () -> texts(app.findViewById(R.id.chambre_onglets_layout)).contains("Masque Est"));
		tap(withText(app.findViewById(R.id.chambre_onglets_layout), "Informations"));
		slot2.setSelection(5); // Ouest
		waitFor("the renamed tab", () -> texts(app.findViewById(R.id.chambre_onglets_layout)).contains("Masque Ouest"));
		tap(withText(app.findViewById(R.id.chambre_onglets_layout), "Masque Nord"));
		// MasqueForm[0] is the Nord masque, so this delete button removes Nord once OUI is
		// answered.
		withText(form().MasqueForm[0].Layout, "Supprimer le Masque").performClick();
		answer(waitForDialog("supprimer ce masque"), "OUI");
		assertEquals(0, ((NewSpinner) app.findViewById(R.id.chambre_masque_1)).getSelectedItemPosition());
		assertTrue(!texts(app.findViewById(R.id.chambre_onglets_layout)).contains("Masque Nord"));
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		com.google.gson.JsonArray masques = server.support(1001).getAsJsonArray("masques");
		assertEquals(1, masques.size());
		// One masque is left, in slot 2. masques_noms is one less than the spinner position
		// because position 0 means none, so Ouest at 5 is sent as 4.
		assertEquals(2, masques.get(0).getAsJsonObject().get("position").getAsInt());
		assertEquals(4, masques.get(0).getAsJsonObject().get("masques_noms").getAsInt());
	}

	@Test
	public void aMasqueAddedWhereOneWasDeletedSendsItsViewPhoto() {
		// Registers the gallery provider under the "media" authority so that the content URI
		// handed back below can be resolved.
		Robolectric.setupContentProvider(CritFormActivityTest.Gallery.class, "media");
		openSupport("C001");
		tap(withText(app.findViewById(R.id.chambre_onglets_layout), "Masque Nord"));
		withText(form().MasqueForm[0].Layout, "Supprimer le Masque").performClick();
		answer(waitForDialog("supprimer ce masque"), "OUI");
		((NewSpinner) app.findViewById(R.id.chambre_masque_1)).setSelection(3); // Sud
		waitFor("the new masque's tab", () -> texts(app.findViewById(R.id.chambre_onglets_layout)).contains("Masque Sud"));
		tap(withText(app.findViewById(R.id.chambre_onglets_layout), "Masque Sud"));
		// The masque's photo area opens a list whose "Parcourir la gallerie" row starts an
		// activity for result.
		tap(form().MasqueForm[0].LayoutPhoto);
		tapRow("Parcourir la gallerie");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		// The started activity is answered with RESULT_OK and an image URI, as a gallery would
		// answer.
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		JsonObject sud = server.support(1001).getAsJsonArray("masques").get(0).getAsJsonObject();
		// Sud, at spinner position 3, is sent as 2, one less as for the other masques.
		assertEquals(2, sud.get("masques_noms").getAsInt());
		// The assertion message carries the vue that was sent, so a failure shows it.
		assertTrue(sud.get("vue").getAsString(), sud.get("vue").getAsString().endsWith("vue.jpg"));
	}

	@Test
	public void anAlveoleDetailSentWithoutItsOccupationHasEmptyChildren() throws Exception {
		launch();
		// The JSON has an empty tubes array and no câbles, linked alvéoles or reservations.
		AlveoleDetail detail = new AlveoleDetail(new JSONObject("{\"id\":5009,\"diametres\":3,\"aiguille\":0,\"mauvais\":0,"
				+ "\"enterre\":0,\"sature\":0,\"casse\":0,\"liaison\":\"\",\"longueur\":42.5,\"longueur_s\":42.5,\"tubes\":[]}"));
		// Each of the four getters must give an empty array rather than null, or .length would
		// throw; the sum is 0 only when all four are empty.
		assertEquals(0, detail.getTubes().length + detail.getCables().length + detail.getAveolesLiees().length + detail.getReservations().length);
	}

	@Test
	public void opensTheSupportLinkedToAnAlveole() {
		openSupport("C002");
		// C002's first masque shows a link to C001, and tapping it asks for confirmation before
		// leaving.
		tap(withText(form().MasqueForm[0].Layout, "Masque N Chambre 59350-C001"));
		answer(waitForDialog("Voulez-vous continuer"), "OUI");
		// The wait lasts until the form in front is a chambre whose number reads C001.
		waitFor("the linked support", () -> app.findViewById(R.id.chambre_numero) != null
				&& ((EditText) app.findViewById(R.id.chambre_numero)).getText().toString().equals("C001"));
	}

	@Test
	public void reservesACableOnAnAlveoleThenMovesItToAnother() {
		openSupport("C001");
		lib.masque.MasqueGraphique grid = form().MasqueForm[0].MasqueGraphique;
		// As in the drawing test, the first diameter and this touch add a third alvéole to the
		// grid.
		grid.Diametre[0].Layout.performClick();
		touch(grid.Layout, 15, 135);
		// alveoleForm takes a zero-based index, so 1 opens alvéole 2.
		Dialog alveole = alveoleForm(grid, 1);
		reserve(alveole, 2, "Enregistrer"); // C-202, held nowhere: a new reservation
		alveole.dismiss();
		// Index 2 is the alvéole just drawn, and because C-202 is now held by alvéole 2 the câble
		// dialog offers Déplacer.
		alveole = alveoleForm(grid, 2);
		reserve(alveole, 2, "Déplacer"); // C-202, held by alvéole 2: moved to alvéole 3
		alveole.dismiss();
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		com.google.gson.JsonArray alveoles = server.support(1001).getAsJsonArray("masques").get(0).getAsJsonObject()
				.getAsJsonArray("alveoles");
		// The move leaves alvéole 2 with no reservation and alvéole 3 with one, on projet câble
		// 202.
		assertEquals(0, detail(alveoles, 1).getAsJsonArray("reservations").size());
		com.google.gson.JsonArray held = detail(alveoles, 2).getAsJsonArray("reservations");
		assertEquals(1, held.size());
		assertEquals(202, held.get(0).getAsJsonObject().get("projets_cables").getAsInt());
		// After synchronisation, the reloaded form lists C-202 among the chambre's reservations.
		waitFor("the reloaded form's reservations", () -> texts(app.findViewById(R.id.chambre_reservations)).contains("C-202"));
	}

	@Test
	public void reservingACableHeldElsewhereCanDropTheOtherReservation() {
		openSupport("C002");
		((NewSpinner) app.findViewById(R.id.chambre_situation)).setSelection(1);
		((NewSpinner) app.findViewById(R.id.chambre_profondeur)).setSelection(1);
		Dialog alveole = alveoleForm(form().MasqueForm[0].MasqueGraphique, 1);
		withText(alveole.getWindow().getDecorView(), "Réserver").performClick();
		Dialog form = waitForDialog("Choix du cable");
		for (View v : all(form.getWindow().getDecorView()))
			if (v instanceof NewSpinner) ((NewSpinner) v).setSelection(1); // C-201, held by the alvéole shared with C001
		// Once a câble held elsewhere is chosen, the dialog shows "Suppr. résa", and ticking every
		// checkbox asks for that other reservation to be dropped.
		waitFor("the cable's reservations", () -> texts(form.getWindow().getDecorView()).contains("Suppr. résa"));
		for (View v : all(form.getWindow().getDecorView()))
			if (v instanceof lib.form.NewCheckBox) v.performClick();
		withText(form.getWindow().getDecorView(), "Enregistrer").performClick();
		alveole.dismiss();
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		com.google.gson.JsonArray alveoles = server.support(1002).getAsJsonArray("masques").get(0).getAsJsonObject()
				.getAsJsonArray("alveoles");
		// C001's first alvéole has lost its reservation, and C002's alvéole 2 now holds câble 201.
		assertEquals(0, server.support(1001).getAsJsonArray("masques").get(0).getAsJsonObject().getAsJsonArray("alveoles")
				.get(0).getAsJsonObject().getAsJsonObject("alveoles_details_object").getAsJsonArray("reservations").size());
		assertEquals(201, detail(alveoles, 1).getAsJsonArray("reservations").get(0).getAsJsonObject().get("projets_cables").getAsInt());
	}

	@Test
	public void addsAnEquipement() {
		openSupport("C001");
		withText(app.findViewById(R.id.chambre_equipements), "Nouveau").performClick();
		Dialog form = waitForDialog("Nom PB/PBO*:");
		List<View> views = all(form.getWindow().getDecorView());
		List<EditText> edits = new ArrayList<>();
		for (View v : views)
			if (v instanceof EditText) edits.add((EditText) v);
		// The first two fields in view-tree order take the name and a number.
		edits.get(0).setText("PBO-12");
		edits.get(1).setText("12");
		// Only the first spinner is set, because the break stops the loop there.
		for (View v : views)
			if (v instanceof NewSpinner) {
				((NewSpinner) v).setSelection(1);
				break;
			}
		withText(form.getWindow().getDecorView(), "Sauvegarder").performClick();
		// The equipement list is read only after the dialog has closed.
		waitFor("the saved equipement", () -> !form.isShowing());
		assertTrue(texts(app.findViewById(R.id.chambre_equipements)).contains("PBO-12"));
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		com.google.gson.JsonArray held = server.support(1001).getAsJsonArray("equipements");
		assertEquals(1, held.size());
		assertEquals("PBO-12", held.get(0).getAsJsonObject().get("nom").getAsString());
	}

	@Test
	public void recoversTheAlveolesOfAnotherSupportsMasque() {
		openSupport("C001");
		((NewSpinner) app.findViewById(R.id.chambre_masque_2)).setSelection(4); // Est
		waitFor("the new masque's tab", () -> texts(app.findViewById(R.id.chambre_onglets_layout)).contains("Masque Est"));
		tap(withText(app.findViewById(R.id.chambre_onglets_layout), "Masque Est"));
		// MasqueForm[1] is the Est masque just added, second after Nord.
		withText(form().MasqueForm[1].Layout, "Récupération Automatique").performClick();
		Dialog form = waitForDialog("Support :");
		List<NewSpinner> spinners = new ArrayList<>();
		for (View v : all(form.getWindow().getDecorView()))
			if (v instanceof NewSpinner) spinners.add((NewSpinner) v);
		// The default support (the last masque modified) loads first; C002 is chosen once it has.
		waitFor("the supports", () -> spinners.get(0).getCount() > 2 && !busy());
		// Position 0 is skipped, and the support is picked by a label containing C002.
		for (int i = 1; i < spinners.get(0).getCount(); i++)
			if (String.valueOf(spinners.get(0).getItemAtPosition(i)).contains("C002")) {
				spinners.get(0).setSelection(i);
				break;
			}
		// The second spinner lists the masques of the chosen support, and its item 1 must be
		// C002's masque 3002 before it is picked.
		waitFor("the masques of C002", () -> spinners.get(1).getCount() > 1
				&& ((lib.database.Masque) spinners.get(1).getItemAtPosition(1)).id == 3002 && !busy());
		spinners.get(1).setSelection(1);
		waitFor("the alveoles", () -> texts(form.getWindow().getDecorView()).contains("Récupérer") && !busy());
		withText(form.getWindow().getDecorView(), "Tout Sélectionner").performClick();
		withText(form.getWindow().getDecorView(), "Récupérer").performClick();
		waitFor("the recovery", () -> !form.isShowing());
		// By default only the alvéoles without a link elsewhere come: alvéole 2 of C002.
		assertEquals(1, form().MasqueForm[1].MasqueGraphique.Alveole.length);
		choose(R.id.actionbar_synchroniser);
		waitForDialog("Félicitation").dismiss();
		JsonObject est = server.support(1001).getAsJsonArray("masques").get(1).getAsJsonObject();
		assertEquals(1, est.getAsJsonArray("alveoles").size());
		JsonObject shared = detail(est.getAsJsonArray("alveoles"), 0);
		// The recovered alvéole keeps detail 5005, and its linked alvéoles start with detail 4005.
		assertEquals(5005, shared.get("id").getAsInt());
		assertEquals(4005, shared.getAsJsonArray("alveoles").get(0).getAsJsonObject().get("id").getAsInt());
	}

	// ---------------------------------------------------------------- helpers
	private Dialog alveoleForm(lib.masque.MasqueGraphique grid, int i) {
		// The long click opens a menu titled with the one-based number, so index i reads "Alvéole
		// N° i+1". Its Modifier row opens the tubes dialog that is returned.
		grid.Alveole[i].Layout.performLongClick();
		answer(waitForDialog("Alvéole N° " + (i + 1)), "Modifier Cette Alveole");
		return waitForDialog("Gérer les Tubes");
	}

	private void reserve(Dialog alveole, int cable, String button) {
		withText(alveole.getWindow().getDecorView(), "Réserver").performClick();
		Dialog form = waitForDialog("Choix du cable");
		for (View v : all(form.getWindow().getDecorView()))
			if (v instanceof NewSpinner) ((NewSpinner) v).setSelection(cable);
		waitFor(button, () -> texts(form.getWindow().getDecorView()).contains(button));
		withText(form.getWindow().getDecorView(), button).performClick();
		waitFor("the reservation", () -> !form.isShowing());
	}

	private static JsonObject detail(com.google.gson.JsonArray alveoles, int i) {
		return alveoles.get(i).getAsJsonObject().getAsJsonObject("alveoles_details_object");
	}


	private void openSupport(String numero) {
		openProject("Lille Centre");
		tapSupportRow(numero);
		// Either form view counts, so the same wait serves chambres and poteaux.
		waitFor("the support form", () -> app.Request.Classe.equals("supports.form.SupportForm")
				&& (app.findViewById(R.id.chambre_numero) != null || app.findViewById(R.id.poteau_numero) != null));
	}

	private SupportFormActivity form() {
		return page();
	}

	private void tapSupportRow(String numero) {
		TableLayout table = null;
		// The last TableLayout found under the search result is the one that is kept.
		for (View v : all(app.findViewById(R.id.chambre_search_resultat)))
			if (v instanceof TableLayout) table = (TableLayout) v;
		// Row 0 is passed over. A row matches when it shows "-" + numero followed by a newline, so
		// C001 doesn't match a row for C0010.
		for (int i = 1; i < table.getChildCount(); i++)
			if (texts(table.getChildAt(i)).contains("-" + numero + "\n")) {
				tap(table.getChildAt(i));
				return;
			}
		throw new AssertionError("no row " + numero);
	}

	@Test
	public void aSmallAlveoleInsideABigOneIsRefused() {
		openSupport("C001");
		lib.masque.MasqueGraphique grid = form().MasqueForm[0].MasqueGraphique;
		// Diametre[3] draws the 90 square and Diametre[0] the 30 one, as the comments below give.
		grid.Diametre[3].Layout.performClick();
		touch(grid.Layout, 15, 135); // a 90 square at (0, 120)
		assertEquals(3, grid.Alveole.length);
		grid.Diametre[0].Layout.performClick();
		touch(grid.Layout, 45, 165); // a 30 square at (30, 150), inside it
		// The count stays at 3 because the 30 square inside the 90 one is not added.
		assertEquals(3, grid.Alveole.length);
	}

	private static void touch(View v, float x, float y) {
		// A down at time 0 and an up at 50 ms at the same point make a tap with no movement.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static View withText(View root, String text) {
		// Depth-first from root, the first TextView whose text is exactly equal wins, buttons
		// included; if none matches, it throws.
		for (View v : all(root))
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		throw new AssertionError("no view " + text);
	}

	private static List<View> all(View v) {
		List<View> out = new ArrayList<>();
		out.add(v);
		// Pre-order: each parent comes before its children, and root is the first entry.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Chooses a menu item once the app's requests are done, as its progress dialog lets a person do. */
	private void choose(int id) {
		waitFor("the app's requests", () -> !busy());
		RoboMenu menu = new RoboMenu(app);
		// Preparing the fresh menu lets the activity add its items, so findItem can return the one
		// for id.
		app.onPrepareOptionsMenu(menu);
		app.onOptionsItemSelected(menu.findItem(id));
		// Waiting again lets any request the item started finish before the test goes on.
		waitFor("the menu's action", () -> !busy());
	}

	/** A progress dialog ("Synchronisation des données...") shows: a request of the app is running. */
	private static boolean busy() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof android.app.ProgressDialog) return true;
		return false;
	}

	/** Taps the row of a ListingView dialog that shows the label. */
	private void answer(Dialog d, String label) {
		for (View v : all(d.getWindow().getDecorView()))
			if (v.isClickable() && texts(v).equals(label + "\n")) {
				tap(v);
				waitFor("the answer's action", () -> !busy());
				return;
			}
		throw new AssertionError("no answer " + label);
	}
}
