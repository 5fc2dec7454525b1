package com.taltevo.android.support.qrcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera while the scanner is open: a portrait preview on the scanner's surface, whose
 * frames are handed out one at a time for decoding.
 */
public final class CameraManager {

    private static CameraManager sInstance;

    private Camera camera;
    private boolean previewing;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
    }

    public static CameraManager get() {
        return sInstance;
    }

    /** topOffset: height above the preview (action and status bar), which the preview ignores. */
    public void openDriver(SurfaceHolder holder, int topOffset) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Width over height of the portrait preview, or 0 without a camera. */
    public double getAspectRatio() {
        Camera.Size size = camera == null ? null : camera.getParameters().getPreviewSize();
        return size == null || size.width == 0 ? 0 : (double) size.height / size.width;
    }

    /** Picks the camera's preview size closest in area to the view (width x height, portrait). */
    public void setPreviewSize(int width, int height) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            if (Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                best = s;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to the callback (NV21 bytes). */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }
}
