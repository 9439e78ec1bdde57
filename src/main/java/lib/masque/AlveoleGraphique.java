/*
 * Draws one alveole of a mask as a clickable square placed on the mask's RelativeLayout, and keeps
 * the database model in step with it. Every method reads its alveole from
 * Database.getInstance().support through the mask index MasqueGraphique.MasqueForm.Position and
 * its own Position, so both indexes must stay valid for the model arrays. The constructor builds
 * the nested views: an outer frame Layout, and inside it LayoutAlveole, which holds the Text label
 * and the Tube grid. It paints them through getCadreBackground, getAlveoleBackground and
 * displayTube. setPosition snaps a drag target to the grid and asks the mask for a spot free of
 * collisions. compareTo orders alveoles by their stored coordinates.
 */
package lib.masque;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.obveza.fibees.R;

import lib.database.Alveole;
import lib.database.Database;
import lib.database.Diametre;
import lib.database.Masque;
import lib.database.Tube;
import lib.form.ListingView;
import lib.form.NewTextView;

import utils.Function;

public class AlveoleGraphique implements Comparable {

	/*
	 * private
	 */
	private boolean Selected = false;

	/**
	 * Inner box that carries the state-coloured background and stacks the label above the tube
	 * grid; it fills Layout inside the diameter padding.
	 */
	private LinearLayout LayoutAlveole;

	/**
	 * Placement on the mask: size Cadre by Cadre and margins from the alveole's X and Y, all
	 * converted from dp to px; setPosition changes and reapplies this same object.
	 */
	private RelativeLayout.LayoutParams Param;

	private NewTextView Text;

	/**
	 * Holds one horizontal LinearLayout per pair of tubes; displayTube empties and refills it.
	 */
	private LinearLayout Tube;

	/**
	 * Menu built by LongClick; a new one replaces it on every long press.
	 */
	private ListingView Dialog;

	/*
	 * public
	 */

	public MasqueGraphique MasqueGraphique;

	public LinearLayout Layout;

	/**
	 * Index of this alveole in its mask's alveole array; refreshPosition changes it together with
	 * the stored Numero and the label.
	 */
	public int Position;

	public AlveoleGraphique(int position, MasqueGraphique MasqueGraphique){
		Database db = Database.getInstance();

		this.MasqueGraphique = MasqueGraphique;
		this.Position = position;

		LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT	);

		LinearLayout.LayoutParams paramLayoutAlveoleGle = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT	);

		Alveole alveole = db.support.getMasques()[this.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.Position];

		// Padding comes from the diameter record, so alveoles of the same diameter share the same
		// inner margin.
		int convert = Function.convertDp2Px(alveole.getAlveoleDetail().getDiametre().Padding);

		this.Layout = new LinearLayout(this.MasqueGraphique.MasqueForm.Support.Controller);
		// The frame background depends on Couleur only; the state colours go on the inner box
		// built below.
		this.Layout.setBackgroundDrawable( this.getCadreBackground() );
		this.Layout.setPadding(convert, convert, convert, convert);

		convert = Function.convertDp2Px(alveole.getAlveoleDetail().getDiametre().Cadre);

		// Square frame: width and height are both the diameter's Cadre value in dp, converted to
		// px.
		this.Param = new RelativeLayout.LayoutParams(convert, convert);
		this.Param.leftMargin = Function.convertDp2Px(alveole.X);
		this.Param.topMargin = Function.convertDp2Px(alveole.Y);
		
		this.Text = new NewTextView(this.MasqueGraphique.MasqueForm.Support.Controller);
		this.Text.setTextSize( TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(12) );
		// Must run after Text is created, since it writes the label; it also rewrites Numero in
		// the model to Position + 1.
		this.refreshPosition(position);
		
		this.Tube = new LinearLayout(this.MasqueGraphique.MasqueForm.Support.Controller);
		this.Tube.setOrientation(LinearLayout.VERTICAL);
		this.Tube.setGravity(Gravity.CENTER_HORIZONTAL);
		displayTube();

		this.LayoutAlveole = new LinearLayout(this.MasqueGraphique.MasqueForm.Support.Controller);
		this.LayoutAlveole.setOrientation( LinearLayout.VERTICAL );
		this.LayoutAlveole.setGravity( Gravity.CENTER );
		// Needs Text to exist, because a diameter named C switches the label to white while the
		// background is built.
		this.refreshAlveoleBackground();
		this.LayoutAlveole.setPadding( 0,0,0,0 );

		this.LayoutAlveole.addView(Text, paramText);
		this.LayoutAlveole.addView(Tube, paramText);

		this.Layout.addView(LayoutAlveole, paramLayoutAlveoleGle );

		this.MasqueGraphique.Layout.addView(this.Layout, this.Param);

		/*
		 * Evenement
		 */
		if(db.projet != null){

			// Listeners are attached only when a project is loaded; otherwise the alveole only
			// displays.
			this.Layout.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Clearing every sibling first keeps at most one alveole selected on the mask.
					MasqueGraphique.setAllSelectedToFalse();

					setSelected(true);
				}

			});

			this.Layout.setOnLongClickListener( new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					MasqueGraphique.setAllSelectedToFalse();
					setSelected(true);

					// Selection is set before the menu opens, so the red contour marks which
					// alveole the menu acts on.
					return LongClick();
				}
			});
		}
	}

	/**
	 * Opens a two-item menu titled with the 1-based number and the diameter name: Position 2 with
	 * diameter X gives 'Alvéole N° 3-X : '. Edit opens AlveoleForm, and delete hands the current
	 * Position to MasqueGraphique.DeleteAlveole. Returning false leaves the long press unconsumed.
	 */
	public boolean LongClick(){
		Database db = Database.getInstance();

		this.Dialog = new ListingView( this.MasqueGraphique.MasqueForm.Support.Controller );

		this.Dialog.addItem(
				"Modifier Cette Alveole",
				android.R.drawable.ic_menu_edit,
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						UpdateAlveole();
					}
})
		.addItem(
				"Supprimer Cette Alvéole",
				android.R.drawable.ic_menu_delete,
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Position is read when the item is tapped, not when the menu is built.
						MasqueGraphique.DeleteAlveole(Position);
					}
				})
		.show("Alvéole N° "+String.valueOf(this.Position + 1)+"-"+db.support.getMasques()[this.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.Position].getAlveoleDetail().getDiametre().nom+" : " );

		return false;
	}

	public void UpdateAlveole(){
		Database db = Database.getInstance();

		// AlveoleForm receives this object and reaches the model through its MasqueGraphique and
		// Position.
		AlveoleForm AlveoleForm = new AlveoleForm( this );

		AlveoleForm.show("Alvéole N° "+String.valueOf(this.Position + 1)+"-"+db.support.getMasques()[this.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.Position].getAlveoleDetail().getDiametre().nom );
	}

	/**
	 * Renumbers after the alveole list changes: it stores the new index, writes Numero = index + 1
	 * into the model and relabels, so index 0 shows '1-' followed by the diameter name.
	 */
	public void refreshPosition(int position){
		Database db = Database.getInstance();

		this.Position = position;
		db.support.getMasques()[ this.MasqueGraphique.MasqueForm.Position ].getAlveoles()[ this.Position ].Numero = this.Position +1;

		this.Text.setText( String.valueOf(this.Position +1)+"-"+db.support.getMasques()[this.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.Position].getAlveoleDetail().getDiametre().nom );
	}

	/**
	 * Moves the alveole toward a requested point in dp. Each coordinate is rounded to the nearest
	 * multiple of MasqueGraphique.REPERE, and an exact half rounds down: with a step of 10, 17
	 * becomes 20 and 15 becomes 10. The box is then pulled back so that left + Cadre and top +
	 * Cadre stay within BlocX and BlocY grid steps. checkColision returns a flag and the final X
	 * and Y; a zero flag leaves everything unchanged.
	 */
	public void setPosition(int left, int top){
		Database db = Database.getInstance();
		MasqueGraphique masque = this.MasqueGraphique;

		Masque f = db.support.getMasques()[ this.MasqueGraphique.MasqueForm.Position ];

		Diametre diametre = f.getAlveoles()[this.Position].getAlveoleDetail().getDiametre();

		int maxX = f.BlocX * MasqueGraphique.REPERE;
		int maxY = f.BlocY * MasqueGraphique.REPERE;

		int m = 0,
		dif = 0;

		// Java's % keeps the sign of left, so a negative value such as -3 gives m = -3 and is
		// moved to 0.
		m = left % MasqueGraphique.REPERE;

		if(m > MasqueGraphique.REPERE / 2){

			dif = MasqueGraphique.REPERE - m;
			left = left + dif;

		}else{
			left = left - m;
		}

		m = 0;
		dif = 0;

		m = top % MasqueGraphique.REPERE;

		if(m > MasqueGraphique.REPERE / 2){

			dif = MasqueGraphique.REPERE - m;

			top = top + dif;

		}else{
			top = top - m;
		}

		/*
		 * Fenetre Max
		 */
		if( (left + diametre.Cadre) > maxX ){

			// Clamping comes after snapping, so a clamped position need not lie on the grid.
			left = maxX - diametre.Cadre;
		}

		if( (top + diametre.Cadre) > maxY ){

			top = maxY - diametre.Cadre;
		}

		/*
		 * RePosition
		 */
		int data[] = this.MasqueGraphique.checkColision(this.Position,left,top,diametre);

		// A zero flag from checkColision stops the move; the model, the margins and the selection
		// stay as they were.
		if( data[0] == 0 ){
			return;
		}

		/*
		 * Mise a jour de la position
		 */
		db.support.getMasques()[ this.MasqueGraphique.MasqueForm.Position ].getAlveoles()[this.Position].X = data[1];
		db.support.getMasques()[ this.MasqueGraphique.MasqueForm.Position ].getAlveoles()[this.Position].Y = data[2];
		// The model keeps dp; only the layout margins are converted to px.
		this.Param.leftMargin = Function.convertDp2Px( data[1] );
		this.Param.topMargin = Function.convertDp2Px( data[2] );

		this.Layout.setLayoutParams( this.Param );

		// Deselects after a successful move, which also repaints the contour black.
		this.setSelected(false);
	}

	/**
	 * Repaints only when the value actually changes, so redundant calls do not rebuild the
	 * drawable.
	 */
	public void setSelected(boolean Selected){
		if (this.Selected != Selected) {
			this.Selected = Selected;
			this.refreshAlveoleBackground();
		}
	}

	public boolean getSelected(){

		return this.Selected;
	}

	public void refreshAlveoleBackground(){

		this.LayoutAlveole.setBackgroundDrawable( this.getAlveoleBackground() );
	}

	/**
	 * Builds a LayerDrawable with a rounded fill at index 0, the broken-alveole image in the
	 * middle when Casse is 1, and a stroke contour on top that is red when selected. The array is
	 * filled from its end by decrementing l, so its length (3 or 2) decides where each layer
	 * lands. The fill colour goes through a series of checks, and each later match overrides the
	 * earlier ones: Etat, Casse, the problem flags, Occupation of 55 or more, a diameter named C,
	 * and last any reservation.
	 */
	public Drawable getAlveoleBackground(){
		Database db = Database.getInstance();

		int padd_layer = Function.convertDp2Px(1),
		stroke_layer = Function.convertDp2Px(2),
		stroke_layer_red = Function.convertDp2Px(2),
		casse_alveole;
		int l = 3;

		Alveole alveole = db.support.getMasques()[this.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.Position];

		int leftAlveole = Function.convertDp2Px(alveole.getAlveoleDetail().getDiametre().BorderRadius);

		// 14% de la largeur de l'alveole
		casse_alveole = Function.convertDp2Px( (int)Math.round( alveole.getAlveoleDetail().getDiametre().largeur * 0.14 ) );

		if( alveole.getAlveoleDetail().Casse == 1 ){

			l = 3;
		}else{
			l = 2;
		}

		float[] outerRadii = new float[]{ leftAlveole,leftAlveole,leftAlveole,leftAlveole,leftAlveole,leftAlveole,leftAlveole,leftAlveole };
		RectF inserRect = null;
		float[] innerRadius = null;

		// One shape serves both the fill and the contour, so both follow the same corner radius
		// from the diameter record.
		RoundRectShape rrShape = new RoundRectShape(outerRadii, inserRect, innerRadius);

		Drawable[] layers = new Drawable[l];

		/*
		 * Contour 
		 */
		ShapeDrawable shape_Contour = new ShapeDrawable(rrShape);

		shape_Contour.getPaint().setStyle(Paint.Style.STROKE);
		shape_Contour.getPaint().setStrokeWidth(stroke_layer);
		if ( this.Selected ) {
			shape_Contour.getPaint().setColor( Color.RED );
		}else{
			shape_Contour.getPaint().setColor( Color.BLACK );
		}

		/*
		 * BackGround
		 */
		ShapeDrawable shape_BackGround = new ShapeDrawable(rrShape);

		shape_BackGround.getPaint().setStyle(Paint.Style.FILL);
		shape_BackGround.getPaint().setColor( Color.WHITE );

		/*
		 * Etat
		 */
		if( alveole.getAlveoleDetail().Etat == 1 ){

			shape_BackGround.getPaint().setColor( 0xFFF0B090 );
		}

		/*
		 * Si Alveoles Cassé
		 */
		if( alveole.getAlveoleDetail().Casse == 1 ){

			shape_BackGround.getPaint().setColor( 0xFFF0B090 );

		}

		/*
		 * si Problemes Enterre
		 */
		if( 
		alveole.getAlveoleDetail().Mauvais == 1
		|| alveole.getAlveoleDetail().Enterre == 1
		|| alveole.getAlveoleDetail().Sature == 1 ){

			shape_BackGround.getPaint().setColor( 0xFFF80808 );
		}

		/*
		 * Si Alveoles Pleins
		 */
		if( alveole.getAlveoleDetail().Occupation >= 55 ){

			shape_BackGround.getPaint().setColor( 0xFFF80808 );
		}

		// Besides the fill, this branch turns the label white; a reservation below still replaces
		// the fill.
		if( alveole.getAlveoleDetail().getDiametre().nom.equalsIgnoreCase("C") ){

			shape_BackGround.getPaint().setColor( Color.BLACK );
			this.Text.setTextColor(Color.WHITE);
		}

		/*
		 * Si Alveoles Reserve
		 */
		if( alveole.getAlveoleDetail().getReservations().length > 0 ){

			shape_BackGround.getPaint().setColor( 0xFF50B0D0 );
		}

		// Layers are placed from the top index downward: contour last, then the optional broken
		// image, then the fill at index 0.
		l--;
		layers[l] = shape_Contour;

		if(alveole.getAlveoleDetail().Casse == 1){
			l--;
			layers[l] = ContextCompat.getDrawable( this.MasqueGraphique.MasqueForm.Support.Controller, R.drawable.bg_alveole_casse);
		}	

		l--;
		layers[l] = shape_BackGround;

		LayerDrawable ldrawable = new LayerDrawable(layers);

		// Insets are applied in the same top-down order, so their indexes match the layers placed
		// above.
		l = layers.length;

		l--;
		ldrawable.setLayerInset(l, padd_layer, padd_layer, padd_layer, padd_layer);

		if(alveole.getAlveoleDetail().Casse == 1){
			l--;

			/*
			 * 14% de la largeur de l'alveole
			 */
			ldrawable.setLayerInset(l, casse_alveole, casse_alveole, casse_alveole, casse_alveole);
		}

		l--;
		ldrawable.setLayerInset(l, padd_layer, padd_layer, padd_layer, padd_layer);

		return ldrawable;
	}

	public Drawable getCadreBackground(){
		Database db = Database.getInstance();

		ShapeDrawable shape_BackGround = new ShapeDrawable();

		// Picks the frame fill from Couleur 0 to 6; any other value leaves the paint's default
		// colour.
		switch( db.support.getMasques()[this.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.Position].getAlveoleDetail().Couleur ){
		case 0:
			shape_BackGround.getPaint().setColor( 0xffffff );
			break;
		case 1:
			shape_BackGround.getPaint().setColor( 0xFF6AA525 );
			break;
		case 2:
			shape_BackGround.getPaint().setColor( 0xFF8D57D1 );
			break;
		case 3:
			shape_BackGround.getPaint().setColor( 0xFFF6872B );
			break;
		case 4:
			shape_BackGround.getPaint().setColor( 0xFFDF52A8 );
			break;
		case 5:
			shape_BackGround.getPaint().setColor( 0xFF12B3A9 );
			break;
		case 6:
			shape_BackGround.getPaint().setColor( 0xFF386DE4 );
			break;
		}
		shape_BackGround.getPaint().setStyle(Paint.Style.FILL);

		return shape_BackGround;
	}

	/**
	 * Builds the drawable for the tube at the given index: a rounded contour at index 0 and a fill
	 * at index 1, both inset by 1 dp with 5 dp corners. The fill comes from a series of checks in
	 * which reservations override the problem flags and Occupation of 55 or more, and these
	 * override Etat.
	 */
	public Drawable getBackgroundTube(int position){
		Database db = Database.getInstance();
		int padd_layer = Function.convertDp2Px(1);
		int stroke_layer = Function.convertDp2Px(2);

		Tube tube = db.support.getMasques()[this.MasqueGraphique.MasqueForm.Position].getAlveoles()[this.Position].getAlveoleDetail().getTubes()[ position ];

		int angle_tube = Function.convertDp2Px( 5 );

		float[] outerRadii = new float[]{ angle_tube,angle_tube,angle_tube,angle_tube,angle_tube,angle_tube,angle_tube,angle_tube };
		RectF inserRect = null;
		float[] innerRadius = null;

		RoundRectShape rrShape = new RoundRectShape(outerRadii, inserRect, innerRadius);

		Drawable[] layers = new Drawable[2];

		/*
		 * Contour 
		 */
		ShapeDrawable shape_Contour = new ShapeDrawable( rrShape );

		shape_Contour.getPaint().setStyle(Paint.Style.STROKE);
		shape_Contour.getPaint().setStrokeWidth(stroke_layer);
		shape_Contour.getPaint().setColor( Color.BLACK );

		/*
		 * BackGround
		 */
		ShapeDrawable shape_BackGround = new ShapeDrawable( rrShape );

		shape_BackGround.getPaint().setStyle(Paint.Style.FILL);
		shape_BackGround.getPaint().setColor( Color.WHITE );

		/*
		 * Etat
		 */
		if( tube.Etat == 1 ){

			shape_BackGround.getPaint().setColor( 0xFFF0B090 );
		}

		/*
		 * si Problemes Enterre
		 */
		if( 
		tube.Mauvais == 1
		|| tube.Sature == 1
		|| tube.Occupation >= 55 ){

			shape_BackGround.getPaint().setColor( 0xFFF80808 );
		}

		/*
		 * Si Tube Reserve
		 */
		if( tube.getReservations().length > 0 ){

			shape_BackGround.getPaint().setColor( 0xFF50B0D0 );
		}

		layers[0] = shape_Contour;
		layers[1] = shape_BackGround;

		LayerDrawable ldrawable = new LayerDrawable(layers);

		ldrawable.setLayerInset(0, padd_layer, padd_layer, padd_layer, padd_layer);
		ldrawable.setLayerInset(1, padd_layer, padd_layer, padd_layer, padd_layer);

		return ldrawable;
	}

	/**
	 * Rebuilds the tube grid from scratch, with two 10 dp cells per horizontal LinearLayout. The
	 * loop advances i a second time inside its body, so 5 tubes give the rows (0,1), (2,3) and
	 * (4). A null or empty tube array adds one empty placeholder view instead.
	 */
	public void displayTube( ){
		this.MasqueGraphique.MasqueForm.Support.Controller.clearFocus();

		int cellHeight = Function.convertDp2Px(10);
		int cellWidth = cellHeight;

		Database db = Database.getInstance();
		
		Tube[] tubes = db.support.getMasques()[ this.MasqueGraphique.MasqueForm.Position ].getAlveoles()[this.Position].getAlveoleDetail().getTubes();

		LinearLayout Column, Row, Empty;
		
		// Clearing first lets this method run again after the tubes change without stacking
		// duplicate rows.
		this.Tube.removeAllViewsInLayout();

		if( tubes != null && tubes.length > 0){

			for (int i = 0; i < (tubes.length); i++) {

				Column = new LinearLayout( this.MasqueGraphique.MasqueForm.Support.Controller );
				Column.setOrientation(LinearLayout.HORIZONTAL);

				Row = new LinearLayout( this.MasqueGraphique.MasqueForm.Support.Controller );
				Row.setBackgroundDrawable( this.getBackgroundTube(i) );

				Column.addView(Row, cellWidth, cellHeight);

				i++;

				// Guards the second cell of the last row when the tube count is odd.
				if(i < tubes.length){
					Row = new LinearLayout( this.MasqueGraphique.MasqueForm.Support.Controller );
					Row.setBackgroundDrawable( this.getBackgroundTube(i) );

					Column.addView(Row, cellWidth, cellHeight);
				}

				this.Tube.addView(Column,new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT	));
			}
		}else{

			Empty = new LinearLayout( this.MasqueGraphique.MasqueForm.Support.Controller );

			this.Tube.addView( Empty, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT ) );
		}
	}

	@Override
	public int compareTo(Object arg0) {
		Database db = Database.getInstance();
		Alveole a = db.support.getMasques()[ this.MasqueGraphique.MasqueForm.Position ].getAlveoles()[this.Position];
		Alveole b = db.support.getMasques()[ ((AlveoleGraphique)arg0).MasqueGraphique.MasqueForm.Position ].getAlveoles()[((AlveoleGraphique)arg0).Position];

		if(a.Y == b.Y){

			if(a.X < b.X){
				return -1;
			}else if(a.X > b.X){
				return 1;
			}else{
				return 0;
			}

		}else{

			if(a.Y < b.Y){
				return -1;
			}else if(a.Y > b.Y){
				return 1;
			}else{
				return 0;
			}
		}
	}

}
