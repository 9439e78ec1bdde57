package com.obveza.fibees.activities.supports.form;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obveza.fibees.AppTest;
import com.obveza.fibees.R;

import lib.database.Database;

/** What a person does on a support's form: open it from the project's table, tap, type, synchronise. */
public abstract class SupportFormJobs extends AppTest {
	/** Opens "Lille Centre FTTH" and taps the row of the support with this number in its table. */
	protected void openSupport(String numero, int formView) {
		openProject("Lille Centre FTTH");
		TableLayout table = find(app.findViewById(R.id.chambre_search_resultat), TableLayout.class);
		for (int i = 1; i < table.getChildCount(); i++)
			if (texts(table.getChildAt(i)).contains("-" + numero + "\n")) tap(table.getChildAt(i));
		waitFor("the support form", () -> app.findViewById(formView) != null);
	}

	/** Chooses "Synchroniser" in the action bar, waits for the success and for the form built again. */
	protected void synchronise(int formView) {
		app.findViewById(formView).setTag("before");
		menu(R.id.actionbar_synchroniser);
		ok(waitForDialog("Félicitation"));
		waitFor("the form reloaded", () -> app.findViewById(formView) != null && app.findViewById(formView).getTag() == null);
	}

	/** Lifts a finger on the "Ok" of the app's message dialog. */
	protected static void ok(Dialog d) {
		tap((View) withText(d.getWindow().getDecorView(), "Ok").getParent());
	}

	protected void menu(int item) {
		app.onOptionsItemSelected(shadowOf(app).getOptionsMenu().findItem(item));
	}

	/** Types into a field as a person does: focus, text, focus elsewhere. */
	protected void type(int id, String text) {
		type((EditText) app.findViewById(id), text);
	}

	protected void type(EditText field, String text) {
		field.requestFocus();
		field.setText(text);
		field.clearFocus();
		if (field.getOnFocusChangeListener() != null) field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	/** Clicks the view showing this text (or its nearest clickable parent) under the root. */
	protected static void click(Object root, String text) {
		View v = withText(root instanceof Dialog ? ((Dialog) root).getWindow().getDecorView() : (View) root, text);
		if (v == null) throw new AssertionError("no \"" + text + "\" shown");
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	protected static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	protected SupportFormActivity form() {
		return page();
	}

	protected static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected static Database db() {
		return Database.getInstance();
	}
}
