/*
 * Makes a TextView whose default text size is 18 dp in pixels and whose XML can also set size,
 * minimum size, padding, margins and text size through SizeDpToPxConverter. The inflating
 * constructors store the converted size and margins in a private MarginLayoutParams. The first
 * onMeasure pushes those onto the params supplied by the parent and clears the field, so they are
 * applied once. A view built with only a Context gets the 18 dp size but no XML-derived layout.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import lib.style.SizeDpToPxConverter;

import utils.Function;

public class NewTextView
        extends TextView {

    private Context Context;

    private ViewGroup.MarginLayoutParams LayoutParams;

    public NewTextView(Context context) {
        super(context); Context = context; setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(18)); }
    public NewTextView(Context context, AttributeSet attrs) {
        super(context, attrs); Construct(attrs); }
    public NewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); Construct(attrs); }

    /**
     * The 18 dp default is set before conversion so that an index-12 value can replace it. Indexes
     * 4 to 11 hold padding then margins, each as left, right, top, bottom, and negative entries
     * become 0.
     */
    private void Construct(AttributeSet attrs) {
        Context = getContext();
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(18));
        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);
        int[] Pre = SizeDpToPxConverter.updateSize(Context, attrs);
        if (Pre[0] >= 0) LayoutParams.width = Pre[0];
        if (Pre[1] >= 0) LayoutParams.height = Pre[1];
        if (Pre[2] >= 0) setMinimumWidth(Pre[2]);
        if (Pre[3] >= 0) setMinimumHeight(Pre[3]);
        // Index 12 is a text size already in pixels, hence COMPLEX_UNIT_PX; a negative value keeps
        // the 18 dp default.
        if (Pre[12] >= 0) this.setTextSize(TypedValue.COMPLEX_UNIT_PX, Pre[12]);
        for (int i = 4; i < 12; i++) if (Pre[i] < 0) Pre[i] = 0;
        setPadding(Pre[4], Pre[6], Pre[5], Pre[7]);
        LayoutParams.setMargins(Pre[8], Pre[10], Pre[9], Pre[11]); }

    @Override
    public boolean performClick() {
        return super.performClick(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Non-null only until the first measure after XML inflation. Sizes above 0 force EXACTLY
        // specs, for example a stored height of 120 px gives an exact 120; negative MATCH_PARENT
        // or WRAP_CONTENT leave the incoming spec.
        if (LayoutParams != null) {
            ViewGroup.LayoutParams Prms = getLayoutParams();
            if ( Prms instanceof ViewGroup.MarginLayoutParams ) {
                ViewGroup.MarginLayoutParams Margins = (ViewGroup.MarginLayoutParams) getLayoutParams();
                Margins.setMargins(LayoutParams.leftMargin, LayoutParams.topMargin, LayoutParams.rightMargin, LayoutParams.bottomMargin);
                Margins.width = LayoutParams.width;
                Margins.height = LayoutParams.height;
                if (LayoutParams.width > 0) widthSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                if (LayoutParams.height > 0) heightSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                setLayoutParams(Margins); }
            else {
                Prms.height = LayoutParams.height;
                Prms.width = LayoutParams.width;
                if (LayoutParams.width > 0) widthSpec = MeasureSpec.makeMeasureSpec(LayoutParams.width, MeasureSpec.EXACTLY);
                if (LayoutParams.height > 0) heightSpec = MeasureSpec.makeMeasureSpec(LayoutParams.height, MeasureSpec.EXACTLY);
                setLayoutParams(Prms); }
            LayoutParams = null; }
        super.onMeasure(widthSpec, heightSpec); }

}
