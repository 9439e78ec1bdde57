/*
 * An ImageView that takes its size, minimum size, padding and margins from the array
 * SizeDpToPxConverter.updateSize returns for its attributes. Construct stores the size and margins
 * in a private MarginLayoutParams. onMeasure copies them onto the params the parent assigned on
 * the first pass, forces exact specs for positive sizes, and then clears the field. Built from
 * code alone, the view keeps stock ImageView behaviour because no pending params exist.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import lib.style.SizeDpToPxConverter;

public class NewImageView extends ImageView {

    private Context Context;
    /**
     * Pending size and margins; stays null for the code-only constructor.
     */
    private ViewGroup.MarginLayoutParams LayoutParams;

    public NewImageView(Context context) {
        super(context);
        Context = context;
    }

    public NewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        Construct(attrs);
    }

    public NewImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context = context;
        Construct(attrs);
    }

    private void Construct(AttributeSet attrs) {
        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);

        // Entries 0 and 1 are size, 2 and 3 minimum size, 4 to 7 padding, 8 to 11 margins.
        // Negatives are treated as unset.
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

        // Unset padding and margin sides become 0 since each call sets all four sides.
        for (int i = 4; i < 12; i++) {
            if (values[i] < 0) {
                values[i] = 0;
            }
        }

        // The sides are taken as 4 left, 6 top, 5 right, 7 bottom, and likewise 8, 10, 9, 11 for
        // margins.
        setPadding(values[4], values[6], values[5], values[7]);
        LayoutParams.setMargins(values[8], values[10], values[9], values[11]);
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
                // Only positive pixel sizes force an EXACTLY spec. For example, a width of 80
                // measures at exactly 80 whatever the parent offered.
                if (LayoutParams.width > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                }
                if (LayoutParams.height > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                }
                setLayoutParams(ParamsNow);
            } else {
                // Without MarginLayoutParams the stored margins have nowhere to go, so only the
                // size is applied.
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
            // One-time step; later passes measure with the parent's specs as usual.
            LayoutParams = null;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
