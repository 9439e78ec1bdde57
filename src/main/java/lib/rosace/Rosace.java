/*
 * Draws a rose for the current support onto a bitmap shown by a CanvasView. A background is picked
 * from the support type, and one numbered arrow per aerial runs from the centre at that aerial's
 * angle. Positions are kept on a 480 by 480 dp scale and converted to pixels only when drawing.
 * Angles run counter-clockwise from the right-hand axis, so straight up is 90. The Arrow array is
 * replaced whole on every add or delete, and each arrow's Iteration is its index. When a project
 * is loaded, a tap opens a menu to add an aerial at the tapped angle or move an editable one
 * there.
 */
package lib.rosace;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import lib.database.Aerien;
import lib.database.Database;
import lib.form.CanvasView;
import lib.form.ListingView;
import lib.form.NewLinearLayout;

import utils.Function;

public class Rosace
{
	//	Variables	//
	public int[]			Center;
	/**
	 * Size and Center are in dp units on the rose's own scale, not in screen pixels.
	 */
	public int[]			Size;
	public RosaceArrow[]	Arrow;
	
	/**
	 * Arrows are 145 dp long and their numbers sit 175 dp from the centre. coeffNumber (about
	 * 1.207) scales an arrow vector out to its label position.
	 */
	public float		longueurPixelFleche, longueurPixelNumber, coeffNumber;
	
	public SupportFormActivity			Support;
	public ControllerActivity			Controller;
	public NewLinearLayout				LinearLayout;
	public CanvasView					CanvasView;
	public Canvas						Canvas;
	
	/**
	 * Kept in a field so the click handlers created in onTouchRosace can dismiss the menu they
	 * belong to.
	 */
	public ListingView					Dialog;
	
	//	Constructor	//
	
	public Rosace(SupportFormActivity support, NewLinearLayout linearLayout)
	{
		Database bdd = Database.getInstance();
		
		Size = new int[]{0,0};
		Center = new int[]{0,0};
		Arrow = new RosaceArrow[0];
		
		longueurPixelFleche	= (float)145.0;
		longueurPixelNumber	= (float)175.0;
		
		coeffNumber	= (longueurPixelNumber/longueurPixelFleche);
		
		this.Support = support;
		this.Controller = support.Controller;
		LinearLayout = linearLayout;
		
		// Gives Center {240,240}; Size/2 is already integer division, so the rounding changes
		// nothing.
		Size = new int[]{480,480};
		Center = new int[]{Math.round(Size[0]/2), Math.round(Size[1]/2)};
		
		// Must run after LinearLayout is assigned, because it sets the background on that layout.
		this.refreshBackground();
		// The Canvas draws into the same bitmap the CanvasView displays, so drawing on Canvas and
		// then invalidating the view updates the screen.
		Bitmap matrix = Bitmap.createBitmap(Function.convertDp2Px(Size[0]), Function.convertDp2Px(Size[1]), Bitmap.Config.ARGB_8888);
		CanvasView = new CanvasView(Controller, matrix);
		Canvas = new Canvas(matrix);
		
		// An arrow is editable only when its aerial has no linked supports. Linked ones are drawn
		// green and left out of the edit menu. Each add redraws every arrow.
		for(Aerien aerien:bdd.support.getAeriens())	//Ajout l'ensemble des fleche de chaque aerien connu
			this.NewArrowDegres(aerien.Angle, aerien.getSupportsLies().length==0);
		
		LinearLayout.addView(CanvasView, Function.convertDp2Px(Size[0]), Function.convertDp2Px(Size[1]));
		
		
		// Without a loaded project no touch listener is set, and the rose only displays.
		if(bdd.projet!=null)
		{
			CanvasView.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return onTouchRosace(v, event);
				}
			});
		}
		
	}
	
	public void refreshBackground()
	{
		Database bdd = Database.getInstance();
		int drawable=0;
		// Support type ids other than 2 to 5 leave drawable at 0, so the current background is
		// kept. For type 2, the plain protractor is replaced by a variant when the pole model's
		// type_1 matches one of three words, ignoring case.
		switch(bdd.support.getSupportType().id)
		{
			case 2:
				drawable=R.drawable.rapporteur_simple;
				if(bdd.support.getPoteauModele()!=null)
				{
					if(bdd.support.getPoteauModele().type_1.equalsIgnoreCase("couple"))
						drawable=R.drawable.rapporteur_couple;
					else if(bdd.support.getPoteauModele().type_1.equalsIgnoreCase("haubané"))
						drawable=R.drawable.rapporteur_haubane;
					else if(bdd.support.getPoteauModele().type_1.equalsIgnoreCase("moisé"))
						drawable=R.drawable.rapporteur_moise;
				}
			break;
			case 3:
				drawable=R.drawable.rapporteur_enedis;
			break;
			case 4:
				drawable=R.drawable.rapporteur_facade_enedis;
			break;
			case 5:
				drawable=R.drawable.rapporteur_bal;
			break;
		}
		if(drawable!=0)	this.LinearLayout.setBackgroundResource(drawable);
	}
	
	public void RefreshAnglePoteau()
	{
		Database bdd = Database.getInstance();
		// The casts require the background to be a LayerDrawable holding a RotateDrawable with id
		// poteau_icone, or they throw.
		LayerDrawable ld=((LayerDrawable) this.LinearLayout.getBackground());
		RotateDrawable rotateDrawable = ((RotateDrawable) ld.findDrawableByLayerId(R.id.poteau_icone));
		
		// Levels run from 0 to 10000 across the rotation range. An orientation of 90 gives 360 -
		// 90 = 270, which gives level 7500 when the helper leaves 270 as it is.
		rotateDrawable.setLevel((int) Math.round(Function.degres0to360(360-bdd.support.PoteauOrientationAngle) / 360. * 10000));
		ld.invalidateSelf(); //notify the drawable that the displayed state has changed. 
	}
	
	public boolean onTouchRosace(View view, MotionEvent event)
	{
		// Only the finger-up event opens the menu. Returning true for the others consumes the
		// gesture so that the up event is still delivered.
		if(event.getAction()!=MotionEvent.ACTION_UP)	return true;
		
		int iteration=0;
		
		//	(Converti la position ce base sur l'échelle de la rosace en 480dps)	//
		final int[] position = new int[]{Function.convertPx2Dp(Math.round(event.getX())), Function.convertPx2Dp(Math.round(event.getY()))};
		final int angle = this.fromXYToAngle(position);
		
		Dialog = new ListingView(Controller);
		Dialog.addItem("Ajouter un aerien", android.R.drawable.ic_menu_add, new View.OnClickListener(){
			public void onClick(View v)
			{
				Support.addAerien(angle);
				Dialog.dismiss();
			}
		});
		
		// Adds one edit entry per editable arrow, labelled with its 1-based number. iteration2
		// gives the click handler its own final copy of the index.
		for(iteration=0 ; iteration<Arrow.length ; iteration++)	if(Arrow[iteration].Editable)
		{
			final int iteration2 = iteration;
			Dialog.addItem("Modifier l'aerien n°"+String.valueOf(iteration+1), android.R.drawable.ic_menu_edit, new View.OnClickListener(){
				public void onClick(View v)
				{
					// Uses the arrow's index to pick an AerienForm, and that form's Position to
					// pick the aerial. This relies on AerienForm following the same order as
					// Arrow.
					Database.getInstance().support.getAeriens()[Support.AerienForm[iteration2].Position].Angle=angle;
					Support.AerienForm[iteration2].changeAngle();
					//Remove the dialog
					Dialog.dismiss();
				}
			});
		}
		
		Dialog.show("Ajouter/Modifier un aerien");
		return true;
	}
	
	/**
	 * Pos must be a valid index of a non-empty Arrow, since the new array is one shorter. The
	 * remaining arrows are renumbered so labels stay consecutive. Deleting 1 from [a0,a1,a2] gives
	 * [a0,a2], with a2 renumbered to 1 and shown as "2".
	 */
	public Rosace DeleteArrowByPos(int Pos)
	{
		boolean modified=false;
		RosaceArrow[] myArrow = new RosaceArrow[Arrow.length-1];
		int j=0;
		for(int i=0 ; i<Arrow.length ; i++)
		{
			if(i==Pos)	//Osef de le traiter
			{
				modified=true; //At least one time
				continue;
			}
			myArrow[j]=Arrow[i];
			myArrow[j].Iteration=j;
			j++;
		}
		if(!modified)	return this;
		
		Arrow = myArrow;
		this.Refresh();
		
		return this;
	}
	
	/**
	 * Wipes the whole bitmap, redraws every arrow in order, then invalidates the view so the
	 * change appears.
	 */
	public Rosace RefreshDraw()
	{
		Clear();
		for(int i=0 ; i<Arrow.length ; i++)
			Arrow[i].Draw();
		
		CanvasView.setInvalidate();
		return this;
	}
	
	public Rosace Refresh()
	{
		this.RefreshDraw();
		return this;
	}
	
	/**
	 * The new arrow goes last, which matches the Iteration it was given at creation (the old
	 * length).
	 */
	private Rosace addRosaceArrowArray(RosaceArrow newRosaceArrowArray)
	{
		RosaceArrow[] myArrow = new RosaceArrow[Arrow.length+1];
		for(int i=0 ; i<Arrow.length ; i++)
			myArrow[i]=Arrow[i];
		myArrow[Arrow.length]=newRosaceArrowArray;
		Arrow=myArrow;
		
		return this;
	}
	
	public Rosace NewArrowXY(int X, int Y, boolean Editable)
	{
		return this.NewArrowDegres(this.fromXYToAngle(new int[]{X,Y}), Editable);
	}
	
	public Rosace NewArrowDegres(int Angle, boolean Editable)
	{
		// The index passed is the current count, so a new arrow is labelled with the number of
		// arrows once it is added.
		this.addRosaceArrowArray(new RosaceArrow(this,this.Arrow.length).GenerateFromDegres(Angle, Editable).Draw());
		this.Refresh();
		return this;
	}
	
	public Rosace UpdateArrowXY(int Iteration, int X, int Y, boolean Editable)
	{
		return this.UpdateArrowDegres(Iteration, this.fromXYToAngle(new int[]{X,Y}), Editable);
	}
	
	public Rosace UpdateArrowDegres(int Iteration, int Angle, boolean Editable)
	{
		// Updates in place: the arrow keeps its Iteration and therefore its number.
		Arrow[Iteration].GenerateFromDegres(Angle, Editable);
		this.Refresh();
		return this;
	}
	
	public Rosace Clear()
	{
		// Clears to transparent, so the layout's protractor background shows through where no
		// arrow is drawn.
		Canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		return this;
	}
	
	public Rosace Reset()
	{
		// Drops every arrow and wipes the bitmap.
		Arrow = new RosaceArrow[0];
		this.Clear();
		
		return this;
	}
	
	/**
	 * Projects the point onto the 145 dp circle around Center, overwrites xy with that tip, and
	 * returns 0 to 360 degrees. A tap at (240,95) gives ab = 145, coeff = 1, xf = 0 and yf = -145,
	 * so acos(0) = 90. A tap exactly on the centre divides by zero; NaN then rounds to 0 for xf
	 * and yf, giving 90.
	 */
	public int fromXYToAngle(int[] xy)
	{
		//	Calcule de la fleche de deplacement	//
		double ab = Math.sqrt(Math.pow(Center[0]-xy[0],2) + Math.pow(Center[1]-xy[1],2)); //Calcul de la base de l'angle
		
		double coeff = (longueurPixelFleche / ab);
		int	xf = (int) Math.round((xy[0] - Center[0]) * coeff),
			yf = (int) Math.round((xy[1] - Center[1]) * coeff);
		xy[0] = Center[0] + xf;
		xy[1] = Center[1] + yf;
		
		//	Angle en degres selon le quadrant	//
		double degres = Math.acos(Math.abs(xf) / this.longueurPixelFleche) * 180. / Math.PI;
		// acos of |xf| gives 0 to 90, and the quadrant comes from the signs. Screen y grows
		// downward, so yf <= 0 is the upper half. For example, (95,240) gives xf = -145 and yf =
		// 0, which yields 180 - 0 = 180.
		if(xf<0 && yf<=0)
			degres = 180 - degres;
		else if(xf<0 && yf>0)
			degres += 180;
		else if(xf>=0 && yf>0)
			degres = 360 - degres;
		
		return (int) Math.round(degres);
	}
}
