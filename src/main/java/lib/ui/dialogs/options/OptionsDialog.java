/*
 * Builds and shows a dialog listing options, and validates them when its Ok row is released. The
 * setters store the title, options and end callback, and return the dialog for chaining. show
 * builds a new view tree each time from those settings: an optional title, each option's
 * getLinearLayout, then the Ok row. validate runs validateOptions, then the OnEndValidate callback
 * if set, then dismiss.
 */
package lib.ui.dialogs.options;

import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.form.NewTextView;
import lib.ui.dialogs.options.lib.AbstractOption;
import lib.ui.dialogs.options.lib.AbstractOptionsManager;

import utils.Function;

public class OptionsDialog extends AbstractOptionsManager {
	public static abstract class OnEndValidate {
		public abstract void onEndValidate();
	}
	
	private ControllerActivity controller;
	/**
	 * Created only by show(), so dismiss and validate need show to have run first.
	 */
	private Dialog dialog;
	private String title;
	private OnEndValidate onEndValidate;
	
	public OptionsDialog(ControllerActivity controller) {
		this.controller = controller;
	}
	
	/**
	 * Ajoute un titre à la boite de dialogue
	 */
	public OptionsDialog setTitle(String title) {
		this.title = title;
		return this;
	}
	
	/**
	 * Ajoute une option aux boites de dialogues
	 */
	public OptionsDialog addOption(AbstractOption option) {
		return (OptionsDialog)protectedAddOption(option);
	}
	
	/**
	 * Défini ce qui doit se passé lors de la validation
	 */
	public OptionsDialog setOnEndValidate(OnEndValidate endValidate) {
		onEndValidate = endValidate;
		return this;
	}
	
	/**
	 * Affiche le dialogue
	 */
	public void show() {
		int padding = Function.convertDp2Px(20);
    	int size = Function.convertDp2Px(70);
		
		LinearLayout.LayoutParams mfmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams mfwc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Each show creates a new Dialog and replaces the reference to the previous one.
		dialog = new Dialog(controller);
		// requestWindowFeature must come before setContentView on a Dialog, or Android rejects it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout dialogLayout = new LinearLayout(controller);
		dialogLayout.setBackgroundColor(controller.getResources().getColor(R.color.bgColor));
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		if (title != null) {
			NewTextView tvTitle = new NewTextView(controller);
			tvTitle.setText(title);
			tvTitle.setGravity(Gravity.CENTER_VERTICAL);
			tvTitle.setBackgroundResource(R.drawable.title_background);
			tvTitle.setTextColor(controller.getResources().getColor(R.color.white));
			tvTitle.setPadding(padding, padding, padding, padding);
			dialogLayout.addView(tvTitle, mfmp);
		}
		
		// Options appear in the order they were added, and each contributes a freshly built row.
		for (AbstractOption option : options)
			dialogLayout.addView(option.getLinearLayout(), mfmp);
		
		NewTextView tvValidate = new NewTextView(controller);
		tvValidate.setText("Ok");
		tvValidate.setPadding(padding, padding, padding, padding);
		ImageView btnIcon = new ImageView(controller);
		btnIcon.setImageResource(R.drawable.ic_menu_valid);
		btnIcon.setPadding(padding, padding, padding, padding);
		
		LinearLayout btnLayout = new LinearLayout(controller);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);
		btnLayout.addView(btnIcon, size, size);
		btnLayout.addView(tvValidate, mfwc);
		btnLayout.setBackgroundResource(R.drawable.list_view);
		btnLayout.setClickable(true);
		btnLayout.setFocusable(true);
		// Same touch pattern as the option rows: only a completed release validates, which also
		// closes the dialog; a cancelled gesture just restores the background.
		btnLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(controller.getResources().getColor(R.color.bgColor_3));
						break;
					case MotionEvent.ACTION_UP:
						validate();
						v.setBackgroundResource(R.drawable.list_view);
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.list_view);
						break;
				}
				return true;
			}
		});
		
		dialogLayout.addView(btnLayout, mfmp);

		dialog.setContentView(dialogLayout);
		dialog.show();
	}
	
	/**
	 * Options are validated first, so the end callback runs after them and before the dialog is
	 * dismissed.
	 */
	public void validate() {
		validateOptions();
		if (onEndValidate != null)
			onEndValidate.onEndValidate();
		dismiss();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
}
