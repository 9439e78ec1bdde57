package com.obveza.opencamera;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import utils.Function;

/**
 * Appareil photo de l'application, lancé par ImgView quand "Utiliser l'appareil photo" est coché :
 * un aperçu plein écran et un bouton "Photo". Le JPEG est écrit dans l'Uri MediaStore.EXTRA_OUTPUT,
 * horodaté si l'extra "customPhotoAppTimestamp" est vrai, puis l'activité se termine avec RESULT_OK.
 */
public class CameraMainActivity extends Activity implements SurfaceHolder.Callback
{
	private Camera camera;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Same orientation as the application; the back camera's preview needs no rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		try {
			camera = Camera.open();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (camera == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		FrameLayout layout = new FrameLayout(this);

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		layout.addView(preview);

		button = new Button(this);
		button.setText("Photo");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setEnabled(false);
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						savePicture(data);
					}
				});
			}
		});
		layout.addView(button, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		setContentView(layout);
	}

	/**
	 * Writes the picture to the caller's Uri, with the date and time drawn in the bottom right
	 * corner when asked.
	 */
	private void savePicture(byte[] data)
	{
		if (getIntent().getBooleanExtra("customPhotoAppTimestamp", false)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;
			Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// Null only when the data is no image (Robolectric's camera gives an empty array).
			if (picture != null) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.YELLOW);
				paint.setTextSize(picture.getHeight() / 20f);
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setShadowLayer(2, 1, 1, Color.BLACK);

				new Canvas(picture).drawText(Function.getDateTime(),
						picture.getWidth() - paint.getTextSize(),
						picture.getHeight() - paint.getTextSize(),
						paint);

				ByteArrayOutputStream stamped = new ByteArrayOutputStream();
				picture.compress(Bitmap.CompressFormat.JPEG, 90, stamped);
				data = stamped.toByteArray();
			}
		}

		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		try {
			OutputStream out = getContentResolver().openOutputStream(output);
			try {
				out.write(data);
			}
			finally {
				out.close();
			}
			setResult(RESULT_OK);
		}
		catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{

	}

	@Override
	protected void onDestroy()
	{
		if (camera != null) {
			camera.release();
		}

		super.onDestroy();
	}
}
