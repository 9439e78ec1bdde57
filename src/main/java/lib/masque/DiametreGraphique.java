/*
 * Draws one selectable square tile that shows a diameter name from the database, and adds it to
 * the parent MasqueGraphique's diameter row. The tile's size, padding and corner radius all come
 * from the database Diametre entry at Position. Clicking a tile clears the selection through the
 * parent and then selects this tile. A change of selection rebuilds the tile background, so the
 * border is red when selected and black otherwise.
 */
package lib.masque;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import lib.database.Database;
import lib.database.Diametre;
import lib.form.NewTextView;

import utils.Function;

public class DiametreGraphique {

	private MasqueGraphique MasqueGraphique;

	/**
	 * Index into database.diametres; it is read again each time the background is rebuilt.
	 */
	public int Position;

	public LinearLayout Layout;

	private NewTextView Text;

	private LinearLayout LayoutAlveole;

	/**
	 * Starts false, so the background built in the constructor has a black border.
	 */
	private boolean Selected = false;

	public DiametreGraphique(int position, MasqueGraphique masqueGraphique) {

		final Database			database = Database.getInstance();

        final LinearLayout.LayoutParams _layoutParams_WRAP_CONTENT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams _layoutParams_FILL_PARENT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		MasqueGraphique = masqueGraphique;
		Position		= position;

		// Text Diametre
		final Diametre diametre = database.diametres[Position];

		// Padding and Cadre are dp values converted to pixels; Cadre is used as both width and
		// height of the tile when it is added to the parent row.
		int pixPadding			= Function.convertDp2Px(diametre.Padding);
		int pixCadre			= Function.convertDp2Px(diametre.Cadre);

		Layout = new LinearLayout(masqueGraphique.MasqueForm.Support.Controller);
		Layout.setPadding(pixPadding, pixPadding, pixPadding, pixPadding);

        Text = new NewTextView(masqueGraphique.MasqueForm.Support.Controller);
        // 12dp is converted to pixels and then applied in pixel units, so the text scales with
        // screen density like the rest of the tile.
        Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(12));
		Text.setText(String.valueOf(diametre.nom));

		LayoutAlveole = new LinearLayout(masqueGraphique.MasqueForm.Support.Controller);
		LayoutAlveole.setOrientation(LinearLayout.VERTICAL);
		LayoutAlveole.setGravity(Gravity.CENTER);
		LayoutAlveole.setBackgroundDrawable(getAlveoleBackground());
		LayoutAlveole.setPadding(0, 0, 0, 0);

		LayoutAlveole.addView(Text, _layoutParams_WRAP_CONTENT);
		Layout.addView(LayoutAlveole, _layoutParams_FILL_PARENT);

        MasqueGraphique.LayoutDiametre.addView(Layout, new LinearLayout.LayoutParams(pixCadre, pixCadre));

		Layout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The parent's selection is cleared before this tile is marked selected.
                    MasqueGraphique.setAllSelectedToFalse();
                    setSelected(true);
                }
            });

	}

	public void setSelected(boolean selected) {
		// The background is rebuilt only on a real change; calling again with the same value does
		// nothing.
		if (Selected != selected) {
			Selected = selected;
			LayoutAlveole.setBackgroundDrawable(getAlveoleBackground());

		}

	}

	public boolean getSelected() {
		return Selected;
	}

	/**
	 * Builds a new two-layer drawable on every call from the current Position and Selected state.
	 */
	public Drawable getAlveoleBackground() {
		Database database = Database.getInstance();

		Diametre diametre = database.diametres[Position];

		Drawable[] layers = new Drawable[2];

        int pixBorderRadius		= Function.convertDp2Px(diametre.BorderRadius);
        int pixBorderSize		= Function.convertDp2Px(2);
        int pixDiff				= Function.convertDp2Px(1);

        // stroke
        RoundRectShape rr = new RoundRectShape(new float[]{pixBorderRadius,pixBorderRadius,pixBorderRadius,pixBorderRadius,pixBorderRadius,pixBorderRadius,pixBorderRadius,pixBorderRadius}, null, null);
        ShapeDrawable strokeShape = new ShapeDrawable(rr);
        strokeShape.getPaint().setStyle(Paint.Style.STROKE);
        strokeShape.getPaint().setStrokeWidth(pixBorderSize);
        if (Selected) {
            strokeShape.getPaint().setColor(Color.RED);
        } else {
            strokeShape.getPaint().setColor(Color.BLACK);
        }

        // fill
        ShapeDrawable fillShape = new ShapeDrawable(rr);
        fillShape.getPaint().setStyle(Paint.Style.FILL);
        fillShape.getPaint().setColor(Color.WHITE);

        // Layer 1 is drawn over layer 0. Both layers share the same rounded shape and the same 1dp
        // inset, so the white fill is painted on top of the coloured stroke.
        layers[0] = strokeShape;
        layers[1] = fillShape;

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        layerDrawable.setLayerInset(0, pixDiff, pixDiff, pixDiff, pixDiff);
        layerDrawable.setLayerInset(1, pixDiff, pixDiff, pixDiff, pixDiff);

        return layerDrawable;

	}

}
