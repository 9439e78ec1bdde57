/*
 * A RelativeLayout that reads size, minimum size, padding and margins from
 * SizeDpToPxConverter.updateSize when inflated and holds the size and margins in a private
 * MarginLayoutParams. The first onMeasure pushes those onto the parent-assigned params and then
 * clears them. setBackgroundResource loads a layer-list, replaces each unnamed bitmap layer with a
 * copy scaled by Function.CoeffSize, and sets the result as the background. Instances created
 * without attributes have no pending params, so only the background override applies to them.
 */
package lib.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lib.style.SizeDpToPxConverter;

import utils.Function;

public class NewRelativeLayout extends RelativeLayout {

    /**
     * Non-null only between Construct and the first onMeasure.
     */
    private ViewGroup.MarginLayoutParams LayoutParams;
    private Context Context;

    public NewRelativeLayout(Context context) {
        super(context);
        Context = context;
    }

    public NewRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        Construct(attrs);
    }

    public NewRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context = context;
        Construct(attrs);
    }

    private void Construct (AttributeSet attrs) {

        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);

        // Indices: 0 width, 1 height, 2 and 3 minimum size, 4 to 7 padding, 8 to 11 margins. A
        // negative value means leave as is.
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

        // Negative padding and margin entries become 0, since the setters below take all four
        // sides together.
        for (int i=4; i<12; i++) {
            if (values[i] < 0) {
                values[i] = 0;
            }
        }

        // The sides are taken as 4 left, 6 top, 5 right, 7 bottom, and margins as 8, 10, 9, 11.
        setPadding(values[4], values[6], values[5], values[7]);
        LayoutParams.setMargins(values[8], values[10], values[9], values[11]);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // apply the sizes read from the attributes once, on the first measure
        if (LayoutParams != null) {
            ViewGroup.LayoutParams Params = getLayoutParams();
            // Margins can only be copied when the parent gave MarginLayoutParams; the else branch
            // sets width and height alone.
            if (Params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams ParamsNow = (ViewGroup.MarginLayoutParams) getLayoutParams();
                ParamsNow.setMargins(LayoutParams.leftMargin, LayoutParams.topMargin, LayoutParams.rightMargin, LayoutParams.bottomMargin);
                ParamsNow.width = LayoutParams.width;
                ParamsNow.height = LayoutParams.height;
                // A positive pixel size overrides the parent's spec with EXACTLY. Negative
                // constants such as WRAP_CONTENT do not.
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
            // After this, later measure passes go straight to RelativeLayout.
            LayoutParams = null;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // resid must point to a layer-list drawable, or the cast throws ClassCastException.
        LayerDrawable drawable = (LayerDrawable) Context.getResources().getDrawable(resid);
        final  int cnt = drawable.getNumberOfLayers();
        for (int i=0; i<cnt; i++) {
            // scale bitmap layers without an id and give them a generated id
            if (drawable.getDrawable(i) instanceof BitmapDrawable) {
                // A layer without an id reports -1. Only those bitmap layers are rescaled, because
                // each needs a fresh id before it can be replaced.
                if (drawable.getId(i) == -1) {
                    BitmapDrawable currentDrawable = (BitmapDrawable)drawable.getDrawable(i);
                    Bitmap currentBitmap = currentDrawable.getBitmap();
                    // The dimensions are multiplied by the coefficient and rounded. For example,
                    // 64 by 64 with 0.75 gives 48 by 48.
                    int newWidth = Math.round(currentBitmap.getWidth() * Function.CoeffSize);
                    int newHeight = Math.round(currentBitmap.getHeight() * Function.CoeffSize);
                    // Scales without bilinear filtering, since the last argument is false.
                    Bitmap newBitmap = Bitmap.createScaledBitmap(
                            currentBitmap,
                            newWidth,
                            newHeight,
                            false
                    );
                    BitmapDrawable newDrawable = new BitmapDrawable(Context.getResources(), newBitmap);
                    // Gravity, alpha and tile modes are carried over so the replacement draws like
                    // the original layer.
                    newDrawable.setGravity(currentDrawable.getGravity());
                    newDrawable.setAlpha(currentDrawable.getPaint().getAlpha());
                    newDrawable.setTileModeXY(currentDrawable.getTileModeX(), currentDrawable.getTileModeY());

                    // Layer i gets resid + 1000000000 + i, so two layers of one drawable never
                    // share an id.
                    int newID = 1000000000 + resid + i;
                    drawable.setId(i, newID);
                    drawable.setDrawableByLayerId(newID, newDrawable);
                }
            }
        }
        // The modified layer drawable, not the resource id, becomes the background.
        setBackgroundDrawable(drawable);
    }
}
