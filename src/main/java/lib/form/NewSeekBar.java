/*
 * Applies XML-driven size, minimum size, padding and margins to a SeekBar. The inflating
 * constructors convert the attributes and keep the result in a private MarginLayoutParams. The
 * first onMeasure copies it onto the params the parent assigned, then drops it, so the values are
 * applied once and later layout changes are not overwritten. The one-argument constructor leaves
 * that field null, so a bar built in code measures like a plain SeekBar.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import lib.style.SizeDpToPxConverter;

public class NewSeekBar
        extends SeekBar {

    private Context Context;

    private ViewGroup.MarginLayoutParams LayoutParams;

    public NewSeekBar(Context context) {
        super(context); Context = context; }
    public NewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs); Construct(attrs); }
    public NewSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); Construct(attrs); }
    /**
     * The converted array is read by index: 0 width, 1 height, 2 and 3 minimum width and height, 4
     * to 7 padding, 8 to 11 margins, each group ordered left, right, top, bottom. A negative size
     * keeps the value read from XML, and a negative padding or margin becomes 0.
     */
    private void Construct(AttributeSet attrs) {
        Context = getContext();
        LayoutParams = new ViewGroup.MarginLayoutParams(Context, attrs);
        int[] Pre = SizeDpToPxConverter.updateSize(Context, attrs);
        if (Pre[0] >= 0) LayoutParams.width = Pre[0];
        if (Pre[1] >= 0) LayoutParams.height = Pre[1];
        if (Pre[2] >= 0) setMinimumWidth(Pre[2]);
        if (Pre[3] >= 0) setMinimumHeight(Pre[3]);
        for (int i = 4; i < 12; i++) if (Pre[i] < 0) Pre[i] = 0;
        setPadding(Pre[4], Pre[6], Pre[5], Pre[7]);
        LayoutParams.setMargins(Pre[8], Pre[10], Pre[9], Pre[11]); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Only the first measure pass after inflation gets here. A stored size above 0 becomes an
        // EXACTLY spec, so a width of 300 px measures at exactly 300 whatever the parent asked;
        // MATCH_PARENT and WRAP_CONTENT are negative and keep the parent's spec.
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
