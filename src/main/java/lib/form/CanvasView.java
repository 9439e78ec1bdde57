/*
 * A View that draws the bitmap given at construction at its top-left corner whenever it is drawn.
 * getBitmap returns that same bitmap object, so callers can draw into it and then call
 * setInvalidate to have onDraw repaint it.
 */
package lib.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

//Permet la création et le rafraichissement d'un view.
public class CanvasView extends View
{
    private Bitmap Picture;
    private Paint Style = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CanvasView(Context context, Bitmap picture)
    {
        super(context);
        this.Picture = picture;
        Style = new Paint(Paint.ANTI_ALIAS_FLAG);
        setWillNotDraw(false);
    }

    public void setInvalidate()
    {
        invalidate();
    }

    public Bitmap getBitmap()
    {
        return Picture;
    }

    @Override
    protected void onDraw(Canvas canvas) //Rafraichir l'affichage.
    {
        super.onDraw(canvas);
        canvas.drawBitmap(Picture, 0, 0,  Style);
    }
}
