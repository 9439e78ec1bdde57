/*
 * A Button that, when inflated from XML, reads sizes, padding, margins and text size through
 * SizeDpToPxConverter.updateSize. It stores the requested layout values and applies them on the
 * first measure, because the layout params from the parent do not exist yet during construction.
 * The code-only constructor skips all of this and keeps the platform defaults.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import lib.style.SizeDpToPxConverter;

import utils.Function;

public class NewButton extends Button {

    private ViewGroup.MarginLayoutParams LayoutParams;
    private Context Context;

    public NewButton(Context context) {
        super(context);
        Context = context;
    }

    public NewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Context = context;
        this.Construct(attrs);
    }

    public NewButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Context = context;
        this.Construct(attrs);
    }

    /**
     * Methode de construction commune
     *
     * @param attrs
     */
    private void Construct(AttributeSet attrs) {
        // Ajout de la taille du texte
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(18));
        // Starts from the layout width, height and margins declared in the attributes. Converted
        // values from updateSize then override them when they are non-negative.
        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);
        int[] ListVal = SizeDpToPxConverter.updateSize(Context, attrs);
        // Gestion de la taille (Mise a jour de la taille)
        if (ListVal[0] >= 0)
            LayoutParams.width = ListVal[0];
        if (ListVal[1] >= 0)
            LayoutParams.height = ListVal[1];

        if (ListVal[2] >= 0)
            setMinimumWidth(ListVal[2]);
        if (ListVal[3] >= 0)
            setMinimumHeight(ListVal[3]);
        // Mise a jour de la taille
        if (ListVal[12] >= 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ListVal[12]);
        // Mise a jour de la taille (Fin)
        for (int i = 4; i < 12; i++) {
            if (ListVal[i] < 0)
                ListVal[i] = 0;
        }

        // Array indices: 0-1 width and height, 2-3 minimum width and height, 4/6/5/7 padding for
        // left/top/right/bottom, 8/10/9/11 margins in the same order, 12 text size. A negative
        // value means unset, and unset padding and margins become 0.
        setPadding(ListVal[4], ListVal[6], ListVal[5], ListVal[7]);
        LayoutParams.setMargins(ListVal[8], ListVal[10], ListVal[9], ListVal[11]);
    }

    /**
     * The first measure copies the stored margins and size into the real params and clears the
     * stored copy, so this happens only once. Only positive sizes force an EXACTLY spec, because
     * MATCH_PARENT and WRAP_CONTENT are negative constants and are left to the parent. Params
     * without margin support receive only width and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ajout des parametre finaux
        if (LayoutParams != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams Params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                Params.setMargins(LayoutParams.leftMargin, LayoutParams.topMargin, LayoutParams.rightMargin, LayoutParams.bottomMargin);
                Params.width = LayoutParams.width;
                Params.height = LayoutParams.height;
                if (LayoutParams.width > 0)
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                if (LayoutParams.height > 0)
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                setLayoutParams(Params);
            }
            else {
                params.height = LayoutParams.height;
                params.width = LayoutParams.width;
                if (LayoutParams.width > 0)
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                if (LayoutParams.height > 0)
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                setLayoutParams(params);
            }
            // Reset
            LayoutParams = null;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
