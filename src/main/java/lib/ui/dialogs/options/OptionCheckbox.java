/*
 * Builds a checkbox row for an options dialog that can hold sub-options, shown in an indented
 * panel only while the box is checked. setValue stores the state, and refreshPicture keeps the
 * icon and panel visibility in step with it. getLinearLayout builds a new row on each call,
 * reusing the same checkbox image and panel and detaching them from any earlier parent first.
 * Releasing a touch on the row toggles the value. validate calls the inherited validateOptions,
 * then reports the final state to the OnValidate callback if one is set.
 */
package lib.ui.dialogs.options;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.form.NewTextView;
import lib.ui.dialogs.options.lib.AbstractOption;

import utils.Function;

public class OptionCheckbox extends AbstractOption {
	/**
	 * Receives the state only at validation time, not on each toggle.
	 */
	public static abstract class OnValidate {
		public abstract void onValidate(boolean value);
	}
	
	private OnValidate onValidate;
	/**
	 * The inherited controller field is read here; Java runs these initializers after
	 * super(controller, title) returns.
	 */
	private ImageView checkbox = new ImageView(controller);
	private boolean value;
	/**
	 * Panel holding the sub-option rows, kept across getLinearLayout calls; the 35dp left padding
	 * indents it under the checkbox.
	 */
	private LinearLayout childLayout = new LinearLayout(controller);
	
	public OptionCheckbox(ControllerActivity controller, String title) {
		super(controller, title);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		childLayout.setBackgroundColor(controller.getResources().getColor(R.color.bgColor_0));
		childLayout.setPadding(Function.convertDp2Px(35), 0, 0, 0);
		// Starts unchecked, which also sets the initial icon and hides the panel.
		setValue(false);
	}
	
	/**
	 * Défini la valeur de la boite à cocher
	 */
	public OptionCheckbox setValue(boolean v) {
		value = v;
		return refreshPicture();
	}
	
	/**
	 * Défini ce qui doit se passer lors de la validation, selon l'état de la boite à cocher
	 * @param ov L'action à réaliser
	 */
	public OptionCheckbox setOnValidate(OnValidate ov) {
		onValidate = ov;
		return this;
	}
	
	/**
	 * Ajoute un sous-option à cette case à cocher
	 */
	public OptionCheckbox addOption(AbstractOption option) {
		return (OptionCheckbox)protectedAddOption(option);
	}
	
	private OptionCheckbox refreshPicture() {
		checkbox.setImageResource(value ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		childLayout.setVisibility(value ? LinearLayout.VISIBLE : LinearLayout.GONE);
		return this;
	}
	
	public LinearLayout getLinearLayout() {
		int padding = Function.convertDp2Px(20);
    	int size = Function.convertDp2Px(70);

		LinearLayout.LayoutParams mfmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams mfwc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		NewTextView tv = new NewTextView(controller);
		tv.setText(text);
		tv.setPadding(padding, padding, padding, padding);
		checkbox.setPadding(padding, padding, padding, padding);
		
		// This local shadows the field: the local is the outer column that is returned, and
		// this.childLayout is the sub-option panel nested inside it.
		LinearLayout childLayout;
		
		LinearLayout btnLayout = new LinearLayout(controller);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The same ImageView serves every row built; Android refuses a child that already has a
		// parent, so it is detached from the previous row first.
		if (checkbox.getParent() != null)
			((ViewGroup) checkbox.getParent()).removeView(checkbox);
		btnLayout.addView(checkbox, size, size);
		btnLayout.addView(tv, mfwc);
		btnLayout.setBackgroundResource(R.drawable.list_view);
		btnLayout.setClickable(true);
		btnLayout.setFocusable(true);
		btnLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event so the row receives ACTION_UP. DOWN
				// highlights the row, UP toggles and restores the background, and CANCEL only
				// restores, so a cancelled gesture never toggles.
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundColor(controller.getResources().getColor(R.color.bgColor_3));
						break;
					case MotionEvent.ACTION_UP:
						setValue(!value);
						v.setBackgroundResource(R.drawable.list_view);
						break;
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(R.drawable.list_view);
						break;
				}
				return true;
			}
		});
		
		childLayout = new LinearLayout(controller);
		childLayout.setOrientation(LinearLayout.VERTICAL);
		childLayout.addView(btnLayout, mfmp);

		// The panel is refilled with a fresh layout from each sub-option and moved out of any
		// earlier column before nesting. With no sub-options it is never attached, so hiding it
		// has no visible effect.
		if (this.options.length > 0) {
			this.childLayout.removeAllViewsInLayout();
			for (AbstractOption ao : options)
				this.childLayout.addView(ao.getLinearLayout(), mfmp);
			if (this.childLayout.getParent() != null)
				((ViewGroup) this.childLayout.getParent()).removeView(this.childLayout);
			childLayout.addView(this.childLayout, mfmp);
		}

		return childLayout;
	}

	public void validate() {
		super.validateOptions();
		if (onValidate != null)
			onValidate.onValidate(value);
	}
}
