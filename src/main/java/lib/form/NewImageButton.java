/*
 * A LinearLayout that acts as an image button by holding one ImageView stretched to fill it, added
 * by build at the end of every constructor path. When inflated, Construct picks the src and
 * contentDescription attributes out of the attribute set by name and hands them to the inner
 * image. It then applies size, minimum size, padding and pending margins from
 * SizeDpToPxConverter.updateSize. The pending size and margins are copied onto the parent's params
 * on the first measure and then dropped. The public setters forward to the inner image rather than
 * the layout.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lib.style.SizeDpToPxConverter;

public class NewImageButton extends LinearLayout {

    private Context Context;
    /**
     * The single child. The src attribute and both public setters act on it, not on the layout
     * itself.
     */
    private ImageView ImageView;
    /**
     * Pending size and margins, consumed and set to null by the first onMeasure.
     */
    private ViewGroup.MarginLayoutParams LayoutParams;

    public NewImageButton(Context context) {
        super(context);
        Context = context;
        ImageView = new ImageView(Context);
        build();
    }

    public NewImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        Construct(attrs);
    }

    public NewImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context = context;
        Construct(attrs);
    }

    private void Construct(AttributeSet attrs) {
        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);
        ImageView = new ImageView(Context);
        int cnt =attrs.getAttributeCount();
        for (int i=0;i<cnt;i++) {
            // Attribute names are compared without their namespace, so any attribute called src or
            // contentDescription matches.
            if (attrs.getAttributeName(i).equals("src")) {
                // -1 comes back when the value is not a resource reference, for example a literal
                // string, and the image is then left empty.
                int ResID = attrs.getAttributeResourceValue(i, -1);
                if (ResID != -1) {
                    ImageView.setImageResource(ResID);
                }
            }
            else if (attrs.getAttributeName(i).equals("contentDescription")) {
                ImageView.setContentDescription(attrs.getAttributeValue(i));
            }
        }

        // Entries 0 and 1 are size, 2 and 3 minimum size, 4 to 11 padding and margins. Negatives
        // are treated as unset, and entry 12 is not used here.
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

        // Unset padding and margin sides become 0 because all four sides are set together.
        for (int i = 4; i < 12; i++) {
            if (values[i] < 0) {
                values[i] = 0;
            }
        }

        // The sides are taken as 4 left, 6 top, 5 right, 7 bottom. Since the image fills the
        // layout, padding here insets the image.
        setPadding(values[4], values[6], values[5], values[7]);
        LayoutParams.setMargins(values[8], values[10], values[9], values[11]);
        // build runs after the attributes are read, so the child already has its image and
        // description when added.
        build();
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
                // A positive size forces an EXACTLY spec; negative constants such as MATCH_PARENT
                // keep the parent's spec.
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
            // Cleared so the attribute sizes are pushed only once.
            LayoutParams = null;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void build() {
        // MATCH_PARENT both ways gives the image the layout's size minus its padding.
        addView(ImageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * This takes a String, so it overloads rather than overrides
     * View.setContentDescription(CharSequence). A call whose argument is typed as CharSequence
     * sets the description on the layout, not on the image.
     */
    public void setContentDescription(String newValue) {
        ImageView.setContentDescription(newValue);
    }
    public void setImageResource(int newValue) {
        ImageView.setImageResource(newValue);
    }
}
