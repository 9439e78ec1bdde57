package ui.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obveza.fibees.ControllerActivity;

/**
 * Surface showing the camera preview inside the camera dialog. CameraUI opens and releases the
 * camera; this view only binds the preview to its surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraPreview(ControllerActivity controller, Camera camera, FrameLayout layout) {
        super(controller);
        this.camera = camera;
        this.getHolder().addCallback(this);
    }

    /**
     * Until the surface exists the preview may fail to start; surfaceChanged starts it again.
     */
    public void startCameraPreview() {
        try {
            this.camera.setPreviewDisplay(this.getHolder());
            this.camera.startPreview();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            this.camera.stopPreview();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        this.startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
