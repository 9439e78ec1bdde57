/*
 * A CheckBox that takes its size, minimum size, padding, margins and text size from the array
 * SizeDpToPxConverter.updateSize returns for its attributes. The size and margins are held in a
 * private MarginLayoutParams until the first measure pass. Construct fills that object, and
 * onMeasure copies it onto the params the parent assigned, forces exact measure specs for positive
 * sizes, then drops it. Built from code alone, the box gets a square size of
 * Function.convertDp2Px(35) in both directions and zero margins.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;

import lib.style.SizeDpToPxConverter;

import utils.Function;

public class NewCheckBox extends CheckBox {

    private Context Context;
    /**
     * Pending size and margins; it is non-null only until the first onMeasure, which applies it
     * and sets it to null.
     */
    private ViewGroup.MarginLayoutParams LayoutParams;

    public NewCheckBox(Context context) {
        super(context);
        Context = context;
        // The same value is used for width and height, so an instance built from code is measured
        // square on its first pass.
        int newWidth = Function.convertDp2Px(35);
        LayoutParams = new ViewGroup.MarginLayoutParams(newWidth, newWidth);
    }

    public NewCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        Construct(attrs);
    }

    public NewCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context = context;
        Construct(attrs);
    }

    private void Construct(AttributeSet attrs) {

        // Square default size, kept when updateSize gives a negative width or height.
        int newWidth = Function.convertDp2Px(35);

        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);
        LayoutParams.width = newWidth;
        LayoutParams.height = newWidth;

        // Entries are read by index: 0 width, 1 height, 2 and 3 minimum width and height, 4 to 7
        // padding, 8 to 11 margins, 12 text size. A negative entry is treated as unset and leaves
        // the current setting alone.
        int[] values = SizeDpToPxConverter.updateSize(Context, attrs);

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

        // Padding and margins are set four sides at a time, so unset sides become 0 rather than
        // being skipped.
        for (int i = 4; i < 12; i++) {
            if (values[i] < 0) {
                values[i] = 0;
            }
        }
        // The sides are taken as 4 left, 6 top, 5 right, 7 bottom; margins use 8, 10, 9 and 11 in
        // the same order.
        setPadding(values[4], values[6], values[5], values[7]);
        LayoutParams.setMargins(values[8], values[10], values[9], values[11]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // apply the sizes read from the attributes once, on the first measure
        if (LayoutParams != null) {
            ViewGroup.LayoutParams Params = getLayoutParams();
            // Only MarginLayoutParams can carry margins, so the else branch copies width and
            // height alone.
            if (Params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams ParamsNow = (ViewGroup.MarginLayoutParams) getLayoutParams();
                ParamsNow.setMargins(LayoutParams.leftMargin, LayoutParams.topMargin, LayoutParams.rightMargin, LayoutParams.bottomMargin);
                ParamsNow.width = LayoutParams.width;
                ParamsNow.height = LayoutParams.height;
                // A positive pixel width replaces the parent's spec with EXACTLY. MATCH_PARENT and
                // WRAP_CONTENT are negative, so they keep the parent's spec. For example, a width
                // of 105 measures at exactly 105 pixels even when the parent offered AT_MOST 300.
                if (LayoutParams.width > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                }
                if (LayoutParams.height > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                }
                setLayoutParams(ParamsNow);
            } else {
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
            // Clearing the field makes this a one-time step, so later passes honour params set
            // from elsewhere.
            LayoutParams = null;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
