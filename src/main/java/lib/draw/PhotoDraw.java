/*
 * Builds a dialog for drawing over a stored photo. A column of three tools sits beside a frame
 * that holds the photo, the previous drawing and the canvas, and a row with Retour and Valider
 * buttons sits below. The constructor builds the whole view tree and loads the files, but the
 * Dialog is only created in show, so show must run before dismiss or valider. Valider hands the
 * drawing back to the ImgView it came from and then closes the dialog.
 */
package lib.draw;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.io.File;

import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewRelativeLayout;
import lib.form.NewTextView;

import utils.Function;

public class PhotoDraw extends DrawImage {

	public Dialog Dialog;
	public LinearLayout Layout;
	public ImgView ImgView;
	public NewRelativeLayout ImageCadre;
	private static final float COEF_ZOOM = 1.2F;
	/**
	 * IMG_WIDTH and IMG_HEIGHT are compile-time constants, so they can be used here even though
	 * they are declared below. The frame is 480 × 1.2 = 576 by 360 × 1.2 = 432 dp, while the image
	 * size passed to the parent stays 480 by 360.
	 */
	private static final int LAYOUT_WIDTH = Math.round(PhotoDraw.IMG_WIDTH * COEF_ZOOM);
	private static final int LAYOUT_HEIGHT = Math.round(PhotoDraw.IMG_HEIGHT * COEF_ZOOM);
	private static final int IMG_WIDTH = 480;
	private static final int IMG_HEIGHT = 360;

	public PhotoDraw(ImgView imgView) {
		super(imgView.Controller, Function.convertDp2Px(LAYOUT_WIDTH),
				Function.convertDp2Px(LAYOUT_HEIGHT), IMG_WIDTH, IMG_HEIGHT);

		this.ImgView = imgView;
		final int margeButton = Function.convertDp2Px(10);
		final int toolButtonSize = Function.convertDp2Px(50);
		this.Layout = new LinearLayout(Controller);
		this.Layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout squareLayout = new LinearLayout(Controller);
		squareLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Tools
		LinearLayout toolsLayout = new LinearLayout(Controller);
		toolsLayout.setOrientation(LinearLayout.VERTICAL);
		toolsLayout.setBackgroundColor(0xFFCDCDCD);

		toolsLayout.addView(this.getArrowTool(), toolButtonSize, toolButtonSize);
		toolsLayout.addView(this.getSquareTool(), toolButtonSize,
				toolButtonSize);

		toolsLayout.addView(this.getClearTool(), toolButtonSize, toolButtonSize);

		// The tools column is one button wide and fills the height of the 490 dp row, and the
		// photo area takes the rest of the row and centers the frame.
		squareLayout.addView(toolsLayout, toolButtonSize,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout vuePhoto = new LinearLayout(Controller);
		vuePhoto.setOrientation(LinearLayout.HORIZONTAL);
		vuePhoto.setGravity(Gravity.CENTER);

		ImageCadre = new NewRelativeLayout(Controller);
		ImageCadre.setBackgroundResource(R.drawable.img_layout);

		vuePhoto.addView(ImageCadre, this.getLayoutWidth(),
				this.getLayoutHeight());
		squareLayout.addView(vuePhoto, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		Layout.addView(squareLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				Function.convertDp2Px(7 * 70));

		// Conteneur validation/cancel
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, .5F);

		// The weight sum is 1 and each container has a weight of 0.5, so the Retour and Valider
		// containers each take half the row. One pushes its button to the left and the other to
		// the right.
		LinearLayout butLayout = new LinearLayout(Controller);
		butLayout.setOrientation(LinearLayout.HORIZONTAL);
		butLayout.setBackgroundColor(0xFFDDDDDD);
		butLayout.setWeightSum(1);
		butLayout.setGravity(Gravity.CENTER);
		butLayout.setPadding(margeButton, 0, margeButton, 0);
		LinearLayout conteneurcancel = new LinearLayout(Controller);
		conteneurcancel.setOrientation(LinearLayout.HORIZONTAL);
		conteneurcancel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		NewButton cancel = (NewButton) Controller.getLayoutInflater().inflate(
				R.layout.new_button, null);
		cancel.setText("Retour");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		conteneurcancel.addView(cancel);
		butLayout.addView(conteneurcancel, params);
		LinearLayout conteneurValider = new LinearLayout(Controller);
		conteneurValider.setOrientation(LinearLayout.HORIZONTAL);
		conteneurValider.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		NewButton valider = (NewButton) Controller.getLayoutInflater().inflate(
				R.layout.new_button, null);
		valider.setText("Valider");
		valider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valider();
			}
		});
		conteneurValider.addView(valider);
		butLayout.addView(conteneurValider, params);

		Layout.addView(butLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				Function.convertDp2Px(70));

		// Layout des images
		RelativeLayout.LayoutParams trg;
		ImageView photo = new ImageView(Controller);
		trg = new RelativeLayout.LayoutParams(this.getLayoutWidth(),
				this.getLayoutHeight());
		// With no photo, or no file on disk, the ImageView keeps the full frame size from trg and
		// shows nothing.
		if(this.ImgView.isPhoto) {
			String filename = ControllerActivity.getStorageDirectory() + this.ImgView.id + ".jpg";
			File f = new File(filename);
			if (f.exists()) {
				Bitmap photoLoad = Function.getBitmapWithString(filename);
				photo.setImageBitmap(photoLoad);

				// Fits the photo inside the 576 × 432 dp frame and keeps its ratio. A 1600 × 1200
				// photo gets 576 × 432. A 1000 × 1000 photo first gets a height of 576, which is
				// too tall, so it becomes 432 × 432 with a left margin of (576 − 432) / 2 = 72 dp.
				// The integer division runs before Math.round, so fractions are dropped.
				int width = LAYOUT_WIDTH;
				int height = Math.round(photoLoad.getHeight() * LAYOUT_WIDTH / photoLoad.getWidth());
				if (height > LAYOUT_HEIGHT) {
					height = LAYOUT_HEIGHT;
					width = Math.round(photoLoad.getWidth() * LAYOUT_HEIGHT
							/ photoLoad.getHeight());
				}

				trg = new RelativeLayout.LayoutParams(
						Function.convertDp2Px(width),
						Function.convertDp2Px(height));
				trg.leftMargin = Function.convertDp2Px((LAYOUT_WIDTH - width) / 2);
				trg.topMargin = 0;
			}
		}
		
		ImageCadre.addView(photo, trg);

		// The previous drawing and the canvas both cover the whole frame from its top-left corner,
		// not only the fitted photo. The canvas is added last, so it is drawn above the photo and
		// the old drawing.
		trg = new RelativeLayout.LayoutParams(this.getLayoutWidth(),
				this.getLayoutHeight());
		trg.leftMargin = 0;
		trg.topMargin = 0;
		if(this.ImgView.isDraw) {
			String fileDraw = ControllerActivity.getStorageDirectory() + this.ImgView.id + "-dessin.png";
			File f = new File(fileDraw);
			if(f.exists()) {
				this.setOriginalDrawFromFile(fileDraw);
			}
		}
		ImageCadre.addView(this.getImageViewDraw(), trg);
		ImageCadre.addView(this.getCanvasView(), trg);
	}
	
	/**
	 * Passes the current drawing to the ImgView and then closes, which relies on show having
	 * created the Dialog.
	 */
	public void valider() {
		this.ImgView.newDraw(this.getDraw());
		dismiss();
	}

	/**
	 * Places the constructor's layout under a 70 dp title and shows it in a dialog with no title
	 * bar. The dialog is 860 dp wide and 432 + 225 = 657 dp high, and the soft keyboard stays
	 * hidden. Each call creates a new Dialog and replaces the field that dismiss closes.
	 */
	public DrawImage show(String titre) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		int marge = Function.convertDp2Px(20);

		// Titre
		NewTextView TxtTitre = new NewTextView(Controller);
		TxtTitre.setText(titre);
		TxtTitre.setTextColor(Controller.getResources()
				.getColor(R.color.white));
		TxtTitre.setBackgroundResource(R.drawable.title_background);
		TxtTitre.setPadding(marge, marge, marge, marge);

		// Layout
		LinearLayout alertLayout = new LinearLayout(Controller);
		alertLayout.setBackgroundColor(Controller.getResources().getColor(
				R.color.bgColor));
		alertLayout.setOrientation(LinearLayout.VERTICAL);
		alertLayout.setFocusable(true);
		alertLayout.setFocusableInTouchMode(true);

		alertLayout.addView(TxtTitre, ViewGroup.LayoutParams.MATCH_PARENT,
				Function.convertDp2Px(70));
		alertLayout.addView(Layout, ViewGroup.LayoutParams.MATCH_PARENT,
				Function.convertDp2Px(650));

		Dialog = new Dialog(Controller);
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialog.setContentView(alertLayout, params2);

		WindowManager.LayoutParams windows = new WindowManager.LayoutParams();
		windows.copyFrom(Dialog.getWindow().getAttributes());
		windows.width = Function.convertDp2Px(860);
		windows.height = Function.convertDp2Px(LAYOUT_HEIGHT + 225);
		Dialog.getWindow().setAttributes(windows);
		Dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		Dialog.show();
		return this;
	}

	public DrawImage dismiss() {
		Dialog.dismiss();
		return this;
	}
}
