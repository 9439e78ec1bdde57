/*
 * A LinearLayout that takes size, minimum size, padding and margins from
 * SizeDpToPxConverter.updateSize and applies the pending size and margins to the parent's params
 * on its first measure. It also rebuilds layer-list backgrounds so that bitmap layers are scaled
 * by Function.CoeffSize. Construct fills the private MarginLayoutParams, onMeasure consumes and
 * clears it, and setBackgroundResource works apart from both. A view built from code alone skips
 * the attribute step.
 */
package lib.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lib.style.SizeDpToPxConverter;

import utils.Function;

public class NewLinearLayout extends LinearLayout {

    /**
     * Pending size and margins; null when built from code and after the first measure.
     */
    private ViewGroup.MarginLayoutParams LayoutParams;
    private Context Context;

    public NewLinearLayout(android.content.Context context) {
        super(context);
        Context = context;
    }

    public NewLinearLayout(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        Construct(attrs);
    }

    public NewLinearLayout(android.content.Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context = context;
        Construct(attrs);
    }

    private void Construct (AttributeSet attrs) {

        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);

        // Entries 0 and 1 are size, 2 and 3 minimum size, 4 to 7 padding, 8 to 11 margins.
        // Negative entries are treated as unset.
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

        // Padding and margins need all four sides at once, so unset sides are set to 0.
        for (int i=4; i<12; i++) {
            if (values[i] < 0) {
                values[i] = 0;
            }
        }

        // The sides are taken as 4 left, 6 top, 5 right, 7 bottom; margins use 8, 10, 9, 11.
        setPadding(values[4], values[6], values[5], values[7]);
        LayoutParams.setMargins(values[8], values[10], values[9], values[11]);
    }

    @Override
    public boolean performClick () {
        return super.performClick();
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
                // Positive sizes become EXACTLY specs. MATCH_PARENT and WRAP_CONTENT are negative
                // and leave the parent's spec in place.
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
            // Cleared so this copy happens once per instance.
            LayoutParams = null;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // resid must name a layer-list drawable; any other drawable type makes this cast throw
        // ClassCastException.
        LayerDrawable drawable = (LayerDrawable) Context.getResources().getDrawable(resid);
        final  int cnt = drawable.getNumberOfLayers();
        for (int i=0; i<cnt; i++) {
            // scale bitmap layers without an id and give them a generated id
            if (drawable.getDrawable(i) instanceof BitmapDrawable) {
                // Layers that already have an id are left as they are. The generated id is needed
                // because setDrawableByLayerId can only reach a layer through its id.
                if (drawable.getId(i) == -1) {
                    BitmapDrawable currentDrawable = (BitmapDrawable)drawable.getDrawable(i);
                    Bitmap currentBitmap = currentDrawable.getBitmap();
                    // Each side is scaled and rounded on its own. For example, a 100 by 40 bitmap
                    // with a coefficient of 1.5 becomes 150 by 60.
                    int newWidth = Math.round(currentBitmap.getWidth() * Function.CoeffSize);
                    int newHeight = Math.round(currentBitmap.getHeight() * Function.CoeffSize);
                    // false turns off bilinear filtering for the scaled copy.
                    Bitmap newBitmap = Bitmap.createScaledBitmap(
                            currentBitmap,
                            newWidth,
                            newHeight,
                            false
                    );
                    BitmapDrawable newDrawable = new BitmapDrawable(Context.getResources(), newBitmap);
                    // Gravity, alpha and tile modes are copied so the new layer is placed and
                    // drawn like the one it replaces.
                    newDrawable.setGravity(currentDrawable.getGravity());
                    newDrawable.setAlpha(currentDrawable.getPaint().getAlpha());
                    newDrawable.setTileModeXY(currentDrawable.getTileModeX(), currentDrawable.getTileModeY());

                    // Adding the layer index keeps ids distinct within this drawable. For example,
                    // layer 2 gets resid plus 1000000002.
                    int newID = 1000000000 + resid + i;
                    drawable.setId(i, newID);
                    drawable.setDrawableByLayerId(newID, newDrawable);
                }
            }
        }
        // The modified LayerDrawable, not the resource id, becomes the background.
        setBackgroundDrawable(drawable);
    }
}
