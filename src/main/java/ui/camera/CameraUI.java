/*
 * Shows the default camera inside a fixed 640×480 dp dialog, with a live preview behind the
 * controls, a shutter button that hands the photo to the caller's callback, a flash button that
 * cycles through the supported modes, and one seek bar shared by zoom and exposure. The zoom and
 * brightness buttons switch that seek bar between the two settings and turn each other off, and
 * seekBarVisible, changeZoom and changeBrightness convert between camera values and a 0–100
 * progress scale. While the dialog is showing it owns the opened Camera. Dismissing the dialog
 * releases the camera and clears the dialog, so show() can build everything again next time.
 */
package ui.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.util.ArrayList;
import java.util.List;

import lib.form.NewImageButton;
import lib.form.NewSeekBar;

import utils.Function;

public class CameraUI {
    private ControllerActivity controller;
    private Dialog dialog;
    private Camera camera = null;
    /**
     * Zoom and brightness flags choose what the seek bar drives; the button handlers set one and
     * clear the other, so at most one is true after a click.
     */
    private boolean zoomActiveted = false;
    private boolean brightnessActiveted = false;
    /**
     * Index into the flash cycle built in show(). It starts at 0, so the first click moves to the
     * second supported mode.
     */
    private int activeFlashMode;

    private CameraPreview cameraPreview;

    private NewSeekBar seekBar;

    public CameraUI(ControllerActivity controller) {
        this.controller = controller;
    }

    public CameraUI show(final Camera.PictureCallback takePictureCallback) {
        // Only one dialog at a time: the field stays non-null from here until the dismiss listener
        // clears it.
        if (this.dialog != null) {
            return this;
        }

        // The root is a FrameLayout, so the preview added later at index 0 is drawn underneath the
        // buttons and seek bar.
        final FrameLayout layout = (FrameLayout) controller.getLayoutInflater().inflate(R.layout.camera, null);
        this.dialog = new Dialog(controller);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Starts from the dialog window's current attributes and overrides only the size,
        // converted from dp with the shared density factor.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.dialog.getWindow().getAttributes());
        params.width = Function.convertDp2Px(640);
        params.height = Function.convertDp2Px(480);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Dismissal frees the camera and forgets the dialog, which lets a later show() pass the
        // guard above.
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releaseCameraAndPreview();
                CameraUI.this.dialog = null;
            }
        });


        this.dialog.setContentView(layout, new FrameLayout.LayoutParams(params.width, params.height));

        // Frees any camera still held before opening, because Camera.open fails while the device
        // is already open.
        releaseCameraAndPreview();

        this.camera = getCameraInstance();

        // The preview is created and started only when a camera was obtained; otherwise the dialog
        // shows just the controls.
        if (isCameraOpened()) {
            this.cameraPreview = new CameraPreview(controller, this.camera, layout);
            layout.addView(this.cameraPreview, 0);
            this.cameraPreview.startCameraPreview();
        }

        NewImageButton takePicture = (NewImageButton) layout.findViewById(R.id.camera_take_picture);
        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taking a picture reports errors by printing them and leaves the dialog open; the
                // callback receives the JPEG data.
                if (camera != null) {
                    try {
                        camera.takePicture(null, null, takePictureCallback);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        this.seekBar = (NewSeekBar) layout.findViewById(R.id.camera_seekbar);
        // Each progress change is applied to whichever mode is active; when both flags are false,
        // moving the bar only logs.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.i("CameraUI", "SeekBar : " + i);

                if (zoomActiveted) {
                    changeZoom(i);
                }
                if (brightnessActiveted) {
                    changeBrightness(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        // Without a camera the seek bar is hidden and no zoom, brightness or flash handlers are
        // attached, so those buttons keep their layout visibility but do nothing.
        if (!isCameraOpened()) {
            this.seekBar.setVisibility(View.GONE);
            this.dialog.show();
            return this;
        }

        // Both flags are false at this point, so this call hides the seek bar until a mode is
        // chosen.
        seekBarVisible();

        Camera.Parameters parameters = this.camera.getParameters();

        final NewImageButton buttonZoom = (NewImageButton) layout.findViewById(R.id.camera_zoom);
        final NewImageButton buttonBrightness = (NewImageButton) layout.findViewById(R.id.camera_brightness);
        final NewImageButton buttonFlash = (NewImageButton) layout.findViewById(R.id.camera_flash);

        // Devices without zoom lose the zoom button, so zoomActiveted can never become true on
        // them.
        if (!parameters.isZoomSupported()) {
            buttonZoom.setVisibility(View.GONE);
        }
        else {
            buttonZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (camera != null) {
                        // A second click on zoom turns it off; orange marks the active mode and
                        // blue the inactive one, and the seek bar is then shown or hidden and
                        // loaded with the current zoom.
                        zoomActiveted = !zoomActiveted;
                        brightnessActiveted = false;
                        buttonZoom.setBackgroundResource(zoomActiveted ? R.drawable.button_orange : R.drawable.button_blue);
                        buttonBrightness.setBackgroundResource(R.drawable.button_blue);
                        seekBarVisible();
                    }
                }
            });
        }

        // The Camera API reports a minimum and maximum exposure compensation of 0 when
        // compensation is unsupported, so the brightness button is hidden in that case.
        if (parameters.getMinExposureCompensation() == 0 && parameters.getMaxExposureCompensation() == 0) {
            buttonBrightness.setVisibility(View.GONE);
        }
        else {
            buttonBrightness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (camera != null) {
                        brightnessActiveted = !brightnessActiveted;
                        zoomActiveted = false;
                        buttonBrightness.setBackgroundResource(brightnessActiveted ? R.drawable.button_orange : R.drawable.button_blue);
                        buttonZoom.setBackgroundResource(R.drawable.button_blue);
                        seekBarVisible();
                    }
                }
            });
        }


        // The Camera API returns null here when the device has no flash.
        final List<String> flashModes = parameters.getSupportedFlashModes();

        if (flashModes == null) {
            buttonFlash.setVisibility(View.GONE);
        }
        else {
            // Builds the cycle in the fixed order auto, on, off, keeping only the modes the device
            // supports; other modes such as torch are left out.
            ArrayList<String> selectedFlashMode = new ArrayList<>();

            if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                selectedFlashMode.add(Camera.Parameters.FLASH_MODE_AUTO);
            }

            if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                selectedFlashMode.add(Camera.Parameters.FLASH_MODE_ON);
            }

            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                selectedFlashMode.add(Camera.Parameters.FLASH_MODE_OFF);
            }

            final String[] flashMode = selectedFlashMode.toArray(new String[0]);

            buttonFlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cycling wraps around. With [auto, on, off], successive clicks go from index
                    // 0 to 1 (on), then 2 (off), then back to 0 (auto). Each step updates the icon
                    // and writes the mode to the camera.
                    if (camera != null && flashMode.length > 0) {
                        activeFlashMode++;

                        if (activeFlashMode >= flashMode.length) {
                            activeFlashMode = 0;
                        }

                        buttonFlash.setImageResource(getFlashIcon(flashMode[activeFlashMode]));

                        Camera.Parameters params = camera.getParameters();
                        params.setFlashMode(flashMode[activeFlashMode]);
                        camera.setParameters(params);
                    }
                }
            });
        }

        this.dialog.show();

        return this;
    }

    /**
     * Hides the bar when no mode is active; otherwise it shows the bar and maps the camera's
     * current value onto 0–100. Zoom 15 of max 30 gives 50. Exposure 0 in the range −12..12 gives
     * min = 12, so (0+12)*100/24 = 50. Requires an open camera whenever a flag is set.
     */
    public void seekBarVisible() {
        if (!this.zoomActiveted && !this.brightnessActiveted) {
            this.seekBar.setVisibility(View.GONE);
        }
        else {
            Camera.Parameters parameters = this.camera.getParameters();

            this.seekBar.setVisibility(View.VISIBLE);

            if (this.zoomActiveted) {
                this.seekBar.setProgress(parameters.getZoom() * 100 / parameters.getMaxZoom());
            }
            if (this.brightnessActiveted) {
                int min = parameters.getMinExposureCompensation() * -1;

                this.seekBar.setProgress((parameters.getExposureCompensation() + min) * 100 / (parameters.getMaxExposureCompensation() + min));
            }
        }
    }

    /**
     * Inverse of the zoom mapping, using integer division: progress 50 with max zoom 30 gives 15,
     * and progress 1 gives 0.
     */
    public void changeZoom(int progress) {
        Camera.Parameters parameters = this.camera.getParameters();
        parameters.setZoom(progress * parameters.getMaxZoom() / 100);
        this.camera.setParameters(parameters);
    }

    /**
     * Shifts the range to start at zero, scales, then shifts back. With −12..12, progress 50 gives
     * 50*24/100 − 12 = 0, progress 0 gives −12, and progress 100 gives 12.
     */
    public void changeBrightness(int progress) {
        Camera.Parameters parameters = this.camera.getParameters();

        int min = parameters.getMinExposureCompensation() * -1;
        parameters.setExposureCompensation(progress * (parameters.getMaxExposureCompensation() + min) / 100 - min);

        this.camera.setParameters(parameters);
    }

    /**
     * Every mode other than auto and on, including off, maps to the disabled icon.
     */
    public int getFlashIcon(String mode) {
        if (Camera.Parameters.FLASH_MODE_AUTO.equals(mode)) {
            return R.drawable.ic_menu_flash_auto;
        }
        else if (Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
            return R.drawable.ic_menu_flash_enable;
        }

        return R.drawable.ic_menu_flash_disable;
    }

    /**
     * Requires a dialog that is showing; dismissal triggers the listener that releases the camera.
     */
    public void dismiss() {
        this.dialog.dismiss();
    }

    private boolean isCameraOpened() {
        return this.camera != null;
    }

    /**
     * Opens the first back-facing camera. Any exception is printed and swallowed, so callers get
     * null both on failure and when Camera.open itself returns null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;

        try{
            c = Camera.open();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Stops the preview before release, and nulls both references so isCameraOpened and the show()
     * path treat the camera as closed afterwards.
     */
    private void releaseCameraAndPreview() {
        if (this.isCameraOpened()) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }

        if (this.cameraPreview != null) {
            this.cameraPreview.destroyDrawingCache();
            this.cameraPreview = null;
        }
    }
}
