/*
 * One numbered arrow on the rose. GenerateFromDegres turns an angle into a start at the rose
 * centre and an end 145 dp away. Pointe gives the offsets of the two head strokes, and Draw paints
 * the shaft, the head and a 1-based number onto the Rosace's shared canvas. Coordinates stay in dp
 * until Draw converts them. Editable arrows are black; the others use the green colour resource.
 */
package lib.rosace;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.obveza.fibees.R;

import utils.Function;

public class RosaceArrow
{
	public int[]	Start; 
	public int[]	End; 
	public int		Angle;
	public boolean	Editable;
	
	public Rosace	Rosace;
	public int		Iteration;
	
	public RosaceArrow(Rosace Rosace, int Iteration)
	{
		Start = new int[]{0,0};
		End = new int[]{0,0};
		Angle = 0;
		Editable=true;
		
		this.Rosace=Rosace;
		this.Iteration=Iteration;
	}
	
	public RosaceArrow GenerateFromDegres(int Angle, boolean Editable)
	{
		// Start refers to the Center array itself, not a copy, so every arrow's start follows any
		// change to Center.
		this.Start = this.Rosace.Center;
		double Degres = (double) Angle;
		
		//Ramene l'angle sur le premier quadrant
		if(Angle>270)												Degres=360-Degres;
		else if(Angle>180)											Degres-=180;
		else if(Angle>90)											Degres=180-Degres;
		
		double x = Rosace.longueurPixelFleche * Math.cos( Degres * Math.PI / 180. ),
				y = Rosace.longueurPixelFleche * Math.sin( Degres * Math.PI / 180. );
		
		int xf = (int) Math.round(Rosace.Center[0] + x),
			yf = (int) Math.round(Rosace.Center[1] - y);	//y2 of Y (euclydien)
		
		// For 120: Degres is 60, x = 72.5 and y ≈ 125.6. The end is then xf = round(240 - 72.5) =
		// 168 and yf = round(240 - 125.6) = 114.
		if(Angle>270)												yf = (int) Math.round(Rosace.Center[1] + y); //(Y2-Y) (euclydien)
		else if(Angle>180)	{ xf = (int) Math.round(Rosace.Center[0] - x); yf = (int) Math.round(Rosace.Center[1] + y); }
		else if(Angle>90)	xf = (int) Math.round(Rosace.Center[0] - x); //(X-X2)
		
		this.End=new int[]{xf, yf};
		
		this.Angle=Angle;
		this.Editable=Editable;
		
		return this;
	}
	
	/**
	 * Returns a 10 dp offset for one head stroke of the vector (xc,yc). Coord 2 feeds xc instead
	 * of yc to acos and swaps the result, giving the other side of the head, and the quadrant
	 * signs mirror it. A component larger than 145 in size would make acos return NaN.
	 */
	public int[] Pointe(int xc, int yc, int Coord)
	{
		double
			xcoord = (Coord==2)?xc:yc,
			degrespointe = Math.acos(Math.abs(xcoord) / this.Rosace.longueurPixelFleche) * 180. / Math.PI,
			length = 10,
			position = 1;
		
		// The stroke's angle is measured from 45 degrees, and the side flips for base angles above
		// 45.
		if(degrespointe>45)
		{
			position = -1;
			degrespointe-=45.;
		}
		else
			degrespointe = 45.-degrespointe;
		
		int
			y = ((int)Math.round(Math.sin(Math.abs(degrespointe)* Math.PI / 180.)*length))*(int)position,
			x = ((int)Math.round(Math.cos(Math.abs(degrespointe)* Math.PI / 180.)*length));
			
		int tmp = x;
		x=y;
		y=tmp;
		
		if(Coord==2)
		{
			tmp = x;
			x=y;
			y=tmp;
		}
		
		if(xc<0 && yc <= 0)
			{ x*=-1; }
		else if(xc<0 && yc > 0)
			{ y*=-1; x*=-1; }
		else if(xc>=0 && yc >0)
			{ y*=-1; }
		
		return new int[]{x,y};
	}
	
	public RosaceArrow Draw()
	{
		//	Position du numero de la fleche	//
		int	ex = Math.round((this.End[0] - this.Start[0]) * this.Rosace.coeffNumber) + this.Start[0],
			ey = Math.round((this.End[1] - this.Start[1]) * this.Rosace.coeffNumber) + this.Start[1];
		
		int xc = this.End[0]-this.Start[0], yc = this.End[1]-this.Start[1];
		int[]	add1 = this.Pointe(xc, yc, 1),
				add2 = this.Pointe(xc, yc, 2);
		
		// Three segments as point pairs: the shaft, then two head strokes from the tip, the second
		// one subtracting add2. Each value is converted from dp to pixels here.
		float[] pts = {
			Function.convertDp2Px(this.Start[0]),				Function.convertDp2Px(this.Start[1]), //Longeur des traits
			Function.convertDp2Px(this.End[0]),					Function.convertDp2Px(this.End[1]),
			
			Function.convertDp2Px(this.End[0]),					Function.convertDp2Px(this.End[1]),
			Function.convertDp2Px(this.End[0] + add1[0]),		Function.convertDp2Px(this.End[1] + add1[1]),
			
			Function.convertDp2Px(this.End[0]),					Function.convertDp2Px(this.End[1]),
			Function.convertDp2Px(this.End[0] - add2[0]),		Function.convertDp2Px(this.End[1] - add2[1])};
		
		int	pen=Function.convertDp2Px(4);
		int	size=Function.convertDp2Px(28);
		
		int color = (this.Editable)?Color.BLACK:this.Rosace.Controller.getResources().getColor(R.color.green);
		
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(pen);
		p.setStrokeCap(Paint.Cap.ROUND);
		
		Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p2.setColor(color);
		p2.setStyle(Paint.Style.FILL);
		p2.setTextSize(size);
		p2.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		p2.setTextAlign(Paint.Align.CENTER);
		
		this.Rosace.Canvas.drawLines(pts, p);
		
		// Shows Iteration + 1, centred horizontally on the label point with its baseline at ey.
		this.Rosace.Canvas.drawText(String.valueOf(this.Iteration+1), Function.convertDp2Px(ex), Function.convertDp2Px(ey), p2);
		
		return this;
	}
}
