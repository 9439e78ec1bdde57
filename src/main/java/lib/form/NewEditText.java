/*
 * An EditText that takes its size, minimum size, padding, margins and text size from the array
 * SizeDpToPxConverter.updateSize returns for its attributes. The size and margins are kept in a
 * private MarginLayoutParams that onMeasure applies once to the parent's params. Text size starts
 * at Function.convertDp2Px(18) pixels in every constructor, and entry 12 replaces it when not
 * negative. Instances inflated with attributes also get an editor-action listener: on the done,
 * go, search or send actions it hides the soft keyboard and clears focus.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import lib.style.SizeDpToPxConverter;

import utils.Function;

public class NewEditText extends EditText {

    private Context InstanceContext;
    /**
     * Pending size and margins; non-null from Construct until the first onMeasure.
     */
    private ViewGroup.MarginLayoutParams LayoutParams;

    public NewEditText(Context context) {
        super(context);
        InstanceContext = context;
        // Without attributes only the text size is set. LayoutParams stays null, so onMeasure adds
        // nothing and no editor-action listener is installed.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(18));
    }

    public NewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        InstanceContext = context;
        Construct(attrs);
    }

    public NewEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InstanceContext = context;
        Construct(attrs);
    }

    private void Construct(AttributeSet attrs) {

        LayoutParams = new ViewGroup.MarginLayoutParams(InstanceContext, attrs);
        // Set before reading the array so that entry 12, when not negative, can override it.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(18));

        // Indices: 0 and 1 size, 2 and 3 minimum size, 4 to 7 padding, 8 to 11 margins, 12 text
        // size. Negative entries are treated as unset.
        int[] values = SizeDpToPxConverter.updateSize(InstanceContext, attrs);

        if (values[0] >= 0) {
            LayoutParams.width = values[0];
        }
        if (values[1] >= 0) {
            LayoutParams.height = values[1];
        }

        if (values[2] >= 0) {
            setMinimumWidth(values[2]);
        }

        if (values[3] >= 0) {
            setMinimumHeight(values[3]);
        }

        if (values[12] >= 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, values[12]);
        }

        // Unset padding and margin sides become 0, because all four sides are applied in one call.
        for (int i = 4; i < 12; i++) {
            if (values[i] < 0) {
                values[i] = 0;
            }
        }

        // The sides are taken as 4 left, 6 top, 5 right, 7 bottom; margins use 8, 10, 9, 11.
        setPadding(values[4], values[6], values[5], values[7]);
        LayoutParams.setMargins(values[8], values[10], values[9], values[11]);

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener is registered on this view, so v is this instance and the cast
                // holds.
                NewEditText editText = (NewEditText) v;
                // Other action ids, such as next or none, fall through without hiding anything.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    // getSystemService may return null, hence the check before closing the
                    // keyboard through this field's window token.
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    editText.clearFocus();
                }
                // Returning false leaves the action unconsumed, so the framework's default
                // handling for it still runs after the keyboard is hidden.
                return false;
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // apply the sizes read from the attributes once, on the first measure
        if (LayoutParams != null) {
            ViewGroup.LayoutParams Params = getLayoutParams();
            if (Params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams ParamsNow = (ViewGroup.MarginLayoutParams) getLayoutParams();
                ParamsNow.setMargins(LayoutParams.leftMargin, LayoutParams.topMargin, LayoutParams.rightMargin, LayoutParams.bottomMargin);
                ParamsNow.width = LayoutParams.width;
                ParamsNow.height = LayoutParams.height;
                // Positive sizes force an EXACTLY spec. MATCH_PARENT and WRAP_CONTENT are negative
                // and keep the parent's spec.
                if (LayoutParams.width > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                }
                if (LayoutParams.height > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                }
                setLayoutParams(ParamsNow);
            } else {
                // Plain LayoutParams have no margins, so only the size is copied here.
                Params.height = LayoutParams.height;
                Params.width = LayoutParams.width;
                if (LayoutParams.width > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                }
                if (LayoutParams.height > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                }
                setLayoutParams(Params);
            }
            // One-time step: once cleared, later measure passes go straight to the superclass.
            LayoutParams = null;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }



}
