/*
 * Keeps an ordered array of options and validates each one in insertion order; subclasses add
 * entries through protectedAddOption.
 */
package lib.ui.dialogs.options.lib;

abstract public class AbstractOptionsManager {
    protected AbstractOption[] options;

    public AbstractOptionsManager() {
        this.options = new AbstractOption[0];
    }

    /**
     * Grows the array by one per call by copying the old entries, and returns this so additions
     * can be chained; an option added twice is validated twice.
     */
    protected AbstractOptionsManager protectedAddOption(AbstractOption option) {
        AbstractOption[] newOptions = new AbstractOption[this.options.length + 1];
        System.arraycopy(this.options, 0, newOptions, 0, this.options.length);
        newOptions[this.options.length] = option;
        this.options = newOptions;

        return this;
    }

    public void validateOptions() {
        for (AbstractOption option : this.options) {
            option.validate();
        }
    }
}
