/*
 * Lets the user annotate an image with red arrows, rectangles and circles. Two bitmaps are kept at
 * layout size: DessinComplet holds the committed drawing shown by DessinCompletIV, and a scratch
 * bitmap behind Canvas and CanvasView holds the shape being dragged. In onCanvasTouch, a press
 * records the start point, each move redraws the current tool's shape through drawForme, and the
 * release draws it once more, after which saveDraw merges the scratch onto DessinComplet. getDraw
 * and getDrawBase64 export the committed drawing rescaled to the image size.
 */
package lib.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.io.ByteArrayOutputStream;

import lib.form.CanvasView;
import lib.form.NewLinearLayout;

import utils.Function;

public class DrawImage
{
    // Tool Draw def
    private final static int NO_TOOL = -1;
    /**
     * Tool codes tested by drawForme; with NO_TOOL a drag draws nothing.
     */
    private final static int ARROW_TOOL = 1;
    private final static int SQUARE_TOOL = 2;
    private final static int CIRCLE_TOOL = 3;

    //ControllerActivity
    protected ControllerActivity Controller;

    /**
     * Size of the on-screen drawing area; both bitmaps are allocated at this size, and shapes use
     * its touch coordinates.
     */
    private int layoutWidth;
    private int layoutHeight;

    /**
     * Output size: getDraw rescales the layout-sized drawing to these dimensions, while loaded
     * originals are scaled the other way.
     */
    private int imgWidth;
    private int imgHeight;

    /**
     * Committed drawing. It is replaced rather than edited by saveDraw, clearAll and the
     * setOriginalDraw methods, each of which points DessinCompletIV at the new bitmap.
     */
    private Bitmap DessinComplet;
    private ImageView DessinCompletIV;

    /**
     * Canvas and CanvasView are built on the same scratch bitmap; each draw method paints through
     * Canvas and then calls setInvalidate on CanvasView.
     */
    private CanvasView CanvasView;
    private Canvas Canvas;

    private NewLinearLayout OutilCarre;
    private NewLinearLayout OutilCircle;
    private NewLinearLayout OutilFleche;

    /**
     * Drag endpoints in view pixels. pointStart is null outside a gesture, so a move or release
     * without a prior press does nothing.
     */
    private int[] pointStart = null;
    private int[] pointStop = null;

    private int selectedTool;

    /**
     * Both bitmaps start blank at layout size, and every touch on CanvasView is forwarded to
     * onCanvasTouch.
     */
    public DrawImage(ControllerActivity ControllerActivity,
                     int totalLayoutWidth, int totalLayoutHeight,
                     int imgWidth, int imgHeight) {
        this.Controller = ControllerActivity;

        this.layoutWidth = totalLayoutWidth;
        this.layoutHeight = totalLayoutHeight;

        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;

        this.selectedTool = NO_TOOL;

        this.DessinComplet = Bitmap.createBitmap(
            this.getLayoutWidth(),
            this.getLayoutHeight(),
            Bitmap.Config.ARGB_8888);

        this.DessinCompletIV = new ImageView(this.Controller);
        this.DessinCompletIV.setImageBitmap(this.DessinComplet);

        Bitmap bitmap = Bitmap.createBitmap(
            this.getLayoutWidth(),
            this.getLayoutHeight(),
            Bitmap.Config.ARGB_8888);

        this.Canvas = new Canvas(bitmap);
        this.CanvasView = new CanvasView(this.Controller, bitmap);

        this.CanvasView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onCanvasTouch(v, event);
            }
        });
    }

    public int getImgWidth(){
        return this.imgWidth;
    }

    public int getImgHeight(){
        return this.imgHeight;
    }

    public int getLayoutWidth(){
        return this.layoutWidth;
    }

    public int getLayoutHeight(){
        return this.layoutHeight;
    }

    public ImageView getImageViewDraw(){
        return this.DessinCompletIV;
    }

    public CanvasView getCanvasView(){
        return this.CanvasView;
    }

    /**
     * Sets the code directly without updating any button icon, unlike the select methods.
     */
    public void setSelectedTool(int selectedTool) {
        this.selectedTool = selectedTool;
    }

    public int getSelectedTool() {
        return this.selectedTool;
    }

    /**
     * Each call builds a new button and replaces OutilCarre, so only the latest button has its
     * icon switched by selectCarre and deselectTools. The arrow and circle tools work the same
     * way.
     */
    public NewLinearLayout getSquareTool() {
        this.OutilCarre = new NewLinearLayout(this.Controller);
        this.OutilCarre.setBackgroundResource(R.drawable.bg_ic_menu_rectangle);

        this.OutilCarre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectCarre();
            }
        });

        return this.OutilCarre;
    }

    public NewLinearLayout getArrowTool() {
        this.OutilFleche = new NewLinearLayout(this.Controller);
        this.OutilFleche.setBackgroundResource(R.drawable.bg_ic_menu_arrow);

        this.OutilFleche.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectFleche();
            }
        });

        return this.OutilFleche;
    }

    public NewLinearLayout getCircleTool() {
        this.OutilCircle = new NewLinearLayout(this.Controller);
        this.OutilCircle.setBackgroundResource(R.drawable.bg_ic_menu_circle);

        this.OutilCircle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectCircle();
            }
        });

        return this.OutilCircle;
    }

    /**
     * The clear button is not kept in a field because it has no selected state to reset.
     */
    public NewLinearLayout getClearTool() {
        NewLinearLayout OutilEffacer = new NewLinearLayout(this.Controller);
        OutilEffacer.setBackgroundResource(R.drawable.bg_ic_menu_clear);

        OutilEffacer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearAll();
            }
        });

        return OutilEffacer;
    }

    /**
     * Replaces the committed drawing, and any earlier strokes, with the image at filePath
     * stretched to the layout size; the aspect ratio changes when the two sizes differ in shape.
     */
    public void setOriginalDrawFromFile(String filePath) {
        this.DessinComplet = Bitmap.createScaledBitmap(
            Function.getBitmapWithString(filePath),
            this.getLayoutWidth(),
            this.getLayoutHeight(),
            true);

        this.DessinCompletIV.setImageBitmap(this.DessinComplet);
    }

    /**
     * Same as setOriginalDrawFromFile, but from Base64-encoded image bytes such as those produced
     * by getDrawBase64.
     */
    public void setOriginalDrawFromBase64(String draw) {
        byte[] decodedString = Base64.decode(draw, Base64.DEFAULT);

        this.DessinComplet = Bitmap.createScaledBitmap(
            BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length),
            this.getLayoutWidth(),
            this.getLayoutHeight(),
            true);

        this.DessinCompletIV.setImageBitmap(this.DessinComplet);
    }

    /**
     * Exports at imgWidth x imgHeight with filtering; the stored bitmap stays at layout size.
     */
    public Bitmap getDraw() {
        return Bitmap.createScaledBitmap(
            this.DessinComplet,
            this.getImgWidth(),
            this.getImgHeight(),
            true);
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect, and Base64.DEFAULT wraps its
     * output, so the returned text contains line breaks.
     */
    public String getDrawBase64() {
        Bitmap bImg = this.getDraw();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bImg.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();

        return Base64.encodeToString(byteArrayImage, Base64.DEFAULT).toString();
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of the gesture after
     * ACTION_DOWN.
     */
    public boolean onCanvasTouch(View v, MotionEvent event)
    {
        int[] newPoint = new int[]{ Math.round(event.getX()), Math.round(event.getY()) };

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                this.pointStart = newPoint;
                break;

            // Each move redraws the preview from the start point, so the shape follows the finger
            // instead of leaving a trail.
            case MotionEvent.ACTION_MOVE:
                if (this.pointStart != null)
                {
                    this.pointStop = newPoint;

                    this.drawForme();
                }

                break;

            // The release draws the final shape and commits it; resetting both points ends the
            // gesture.
            case MotionEvent.ACTION_UP:
                if (this.pointStart != null)
                {
                    this.pointStop = newPoint;

                    this.drawForme();
                    this.saveDraw();

                    this.pointStart = null;
                    this.pointStop = null;
                }

                break;

            // A cancelled gesture is not committed; its preview stays on the scratch bitmap until
            // the next clearCanvas.
            case MotionEvent.ACTION_CANCEL:
                this.pointStart = null;
                this.pointStop = null;

                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Resets to NO_TOOL and gives each tool button created so far its normal icon back; buttons
     * not yet built are skipped.
     */
    public void deselectTools() {
        this.selectedTool = NO_TOOL;

        if (this.OutilCarre != null) {
            this.OutilCarre.setBackgroundResource(R.drawable.bg_ic_menu_rectangle);
        }

        if (this.OutilFleche != null) {
            this.OutilFleche.setBackgroundResource(R.drawable.bg_ic_menu_arrow);
        }

        if (this.OutilCircle != null) {
            this.OutilCircle.setBackgroundResource(R.drawable.bg_ic_menu_circle);
        }
    }

    /**
     * Toggles the tool: pressing the active tool deselects it, and any other press deselects all
     * tools and highlights this one. OutilCarre must already exist, so getSquareTool has to have
     * been called; selectFleche and selectCircle follow the same rule.
     */
    public void selectCarre()
    {
        if (this.selectedTool == SQUARE_TOOL) {
            this.deselectTools();

        } else {
            this.deselectTools();

            this.selectedTool = SQUARE_TOOL;
            this.OutilCarre.setBackgroundResource(R.drawable.bg_ic_menu_rectangle_hover);
        }
    }

    public void selectFleche()
    {
        if (this.selectedTool == ARROW_TOOL) {
            this.deselectTools();

        } else {
            this.deselectTools();

            this.selectedTool = ARROW_TOOL;
            this.OutilFleche.setBackgroundResource(R.drawable.bg_ic_menu_arrow_hover);
        }
    }

    public void selectCircle()
    {
        if (this.selectedTool == CIRCLE_TOOL) {
            this.deselectTools();

        } else {
            this.deselectTools();

            this.selectedTool = CIRCLE_TOOL;
            this.OutilCircle.setBackgroundResource(R.drawable.bg_ic_menu_circle_hover);
        }
    }

    /**
     * Wipes both the preview and the committed drawing, including any loaded original, by swapping
     * in a blank bitmap.
     */
    public void clearAll()
    {
        this.deselectTools();
        this.pointStart = null;
        this.pointStop = null;

        this.Canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.DessinComplet = Bitmap.createBitmap(
            this.getLayoutWidth(),
            this.getLayoutHeight(),
            Bitmap.Config.ARGB_8888);

        this.DessinCompletIV.setImageBitmap(this.DessinComplet);
    }

    /**
     * Erases only the scratch preview; the committed drawing is untouched.
     */
    public void clearCanvas()
    {
        this.Canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Merges the preview onto the committed drawing. A new bitmap receives DessinComplet, then the
     * scratch bitmap is painted over it, so transparent parts of the scratch leave earlier strokes
     * visible. The scratch is then cleared for the next shape.
     */
    public void saveDraw()
    {
        Bitmap newMergedBitmap = Bitmap.createBitmap(
            this.DessinComplet.getWidth(),
            this.DessinComplet.getHeight(),
            this.DessinComplet.getConfig());

        Canvas mergeCanvas = new Canvas(newMergedBitmap);
        mergeCanvas.drawBitmap(this.DessinComplet, 0f, 0f, null);
        mergeCanvas.drawBitmap(this.CanvasView.getBitmap(), 0f, 0f, null);

        this.DessinComplet = newMergedBitmap;
        this.DessinCompletIV.setImageBitmap(this.DessinComplet);

        this.clearCanvas();
        this.CanvasView.setInvalidate();
    }

    /**
     * Draws nothing for NO_TOOL or an unknown code, so saveDraw then merges an unchanged scratch.
     */
    public void drawForme() {
        switch (this.selectedTool) {
            case ARROW_TOOL:
                this.drawArrow();
                break;

            case SQUARE_TOOL:
                this.drawRectangle();
                break;

            case CIRCLE_TOOL:
                this.drawCircle();
                break;

            case NO_TOOL:
            default:
                break;
        }
    }

    /**
     * Retourne un tableau
     * [0]: valeur X de la pointe
     * [1]: valeur Y de la pointe
     */
    private int[] pointe(int xDiff, int yDiff, int planeAdvised)
    {
        // Plane 1 measures the drag direction from the vertical (|yDiff|) and plane 2 from the
        // horizontal (|xDiff|). The barb, of length bordure (b), is placed at |angle - 45|
        // degrees, its components are swapped for plane 1, and its signs are set by quadrant. For
        // a rightward drag (100, 0), plane 1 gives angle 90, delta 45 and pInvert -1, so about
        // (-0.71b, 0.71b) after the swap. Plane 2 gives angle 0 and delta 45, so about (0.71b,
        // 0.71b).
        double hypothenuse = Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
        double num = 0;

        switch (planeAdvised) {
            case 1:
                num = Math.abs(yDiff);
                break;

            case 2:
                num = Math.abs(xDiff);
                break;
        }

        // A zero-length drag makes this 0/0, so angle is NaN; Math.round of NaN is 0, so both
        // barbs collapse onto the tip.
        double angle = ((Math.acos(num / hypothenuse)) * 180) / Math.PI;
        double deltaAngle = 0;

        int pInvert = 1;

        if (angle > 45) {
            deltaAngle = angle - 45;
            pInvert = -1;

        } else {
            deltaAngle = 45 - angle;
        }

        int bordure = Function.convertDp2Px(22);
        int x = (int) Math.round(bordure * Math.cos((Math.PI * Math.abs(deltaAngle)) / 180));
        int y = (int) Math.round(bordure * Math.sin((Math.PI * Math.abs(deltaAngle)) / 180)) * pInvert;

        // Plane 1 was measured from the vertical, so its two components are swapped back into x, y
        // order.
        switch (planeAdvised) {
            case 1:
                int tmpY = y;
                y = x;
                x = tmpY;
                break;

            case 2:
                break;
        }

        // Gestion des axes :
        if (xDiff < 0 && yDiff <= 0) {
            x = -1 * x;
        } else if (xDiff < 0 && yDiff > 0) {
            x = -1 * x;
            y = -1 * y;
        } else if (xDiff >= 0 && yDiff > 0) {
            y = -1 * y;
        }

        // The signs now follow the drag's quadrant in screen coordinates, where y grows downward;
        // a drag with xDiff >= 0 and yDiff <= 0 keeps the computed signs.
        return new int[]{x, y};
    }

    /**
     * Builds three segments for drawLines, four floats each: the shaft from start to stop, then
     * two barbs from the tip, ending at stop + pointeY and stop - pointeX. In the rightward
     * example they end near (stop.x - 0.71b, stop.y + 0.71b) and (stop.x - 0.71b, stop.y - 0.71b),
     * behind the tip on either side. Both points must be set, which only holds during a gesture.
     */
    public void drawArrow()
    {
        int xDiff = this.pointStop[0] - this.pointStart[0];
        int yDiff = this.pointStop[1] - this.pointStart[1];
        int[] pointeY = this.pointe(xDiff,yDiff,1);
        int[] pointeX = this.pointe(xDiff,yDiff,2);

        float[] pointsCoord = new float[]{
            this.pointStart[0], this.pointStart[1],
            this.pointStop[0], this.pointStop[1],
            this.pointStop[0], this.pointStop[1],

            this.pointStop[0] + pointeY[0],
            this.pointStop[1] + pointeY[1],

            this.pointStop[0], this.pointStop[1],

            this.pointStop[0] - pointeX[0],
            this.pointStop[1] - pointeX[1]
        };

        int epaisseur = Function.convertDp2Px(4);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(epaisseur);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Clearing first leaves only the latest preview on the scratch bitmap.
        this.clearCanvas();

        this.Canvas.drawLines(pointsCoord, paint);
        this.CanvasView.setInvalidate();
    }

    public void drawRectangle()
    {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Function.convertDp2Px(4));

        this.clearCanvas();

        // The press point and the current point are opposite corners of the rectangle.
        this.Canvas.drawRect(
            this.pointStart[0], this.pointStart[1],
            this.pointStop[0], this.pointStop[1],
            paint);

        this.CanvasView.setInvalidate();
    }

    public void drawCircle()
    {
        int epaisseur = Function.convertDp2Px(4);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(epaisseur);

        this.clearCanvas();

        // The press point is the centre and its distance to the current point is the radius; for
        // example, start (100,100) and stop (130,140) give a radius of 50.
        float radius = (float) Math.sqrt(
            Math.pow(this.pointStart[0] - this.pointStop[0], 2) +
                Math.pow(this.pointStart[1] - this.pointStop[1], 2));

        this.Canvas.drawCircle(
            this.pointStart[0], this.pointStart[1],
            radius,
            paint);

        this.CanvasView.setInvalidate();
    }

}
