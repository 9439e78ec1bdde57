/*
 * Base for one option, holding the controller and label text; subclasses build its view and
 * validate it, and as a manager it may hold nested options.
 */
package lib.ui.dialogs.options.lib;

import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;

abstract public class AbstractOption extends AbstractOptionsManager {
    protected ControllerActivity controller;
    protected String text;

    public AbstractOption(ControllerActivity controller, String text) {
        this.controller = controller;
        this.text = text;
    }

    abstract public LinearLayout getLinearLayout();
    abstract public void validate();
}
