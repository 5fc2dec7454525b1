/*
 * Runs the scanner's preview and decodes its frames, one at a time, on a background thread. Each
 * frame comes through a one-shot preview callback and is decoded on the decode thread. The result
 * is posted back to the main thread: a found code goes to activity.handleDecode, and a miss asks
 * for the next frame, so at most one frame is in flight. A decode_failed message asks for a frame
 * again. quitSynchronously stops everything.
 */
package com.taltevo.android.support.qrcode.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.taltevo.android.R;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.support.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the camera preview of the scanner and decodes its frames one after the other on a
 * background thread, until a code is found (given to CaptureActivity.handleDecode) or quit. A
 * screen that cannot use the code it was given sends R.id.decode_failed: scanning goes on.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decoder;
    /**
     * Cleared by quitSynchronously; posted results and decode_failed messages check it, so nothing
     * asks for frames after quit.
     */
    private volatile boolean running = true;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            // The preview size is read when the frame arrives, so the decode uses the dimensions
            // that belong to this buffer.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            // Decoding is posted to the decode thread, so the thread delivering camera callbacks
            // is not held up.
            decoder.post(new Runnable() {
                @Override
                public void run() {
                    decode(data, size.width, size.height);
                }
            });
        }
    };

    public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Using the main looper means results and messages reach the activity on the UI thread,
        // whichever thread builds the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Vector<BarcodeFormat> formats = decodeFormats;
        // A null or empty format list falls back to the QR, Data Matrix and one-dimensional
        // formats.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            formats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
            formats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Hints are set once here; decodeWithState reuses them for every frame.
        reader.setHints(hints);
        // The thread must start first, because getLooper returns null for a HandlerThread that is
        // not running.
        decodeThread.start();
        decoder = new Handler(decodeThread.getLooper());
        // The preview must start before the frame request, because requestPreviewFrame ignores
        // requests while not previewing. Both need the camera already opened through
        // CameraManager.
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(previewCallback);
        activity.drawViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is read as a luminance plane, with no cropping and no horizontal
            // flip.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset in finally, so state from this frame does not carry into the next, whether or
            // not a code was found.
            reader.reset();
        }
        final Result found = result;
        // Posted to this handler, so the outcome is handled on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                // Results that arrive after quit are dropped instead of starting another frame.
                if (!running) {
                    return;
                }
                if (found != null) {
                    activity.handleDecode(found, null);
                } else {
                    CameraManager.get().requestPreviewFrame(previewCallback);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        // Only decode_failed is handled; any other message is ignored.
        if (message.what == R.id.decode_failed && running) {
            CameraManager.get().requestPreviewFrame(previewCallback);
        }
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        // Stops the decode looper, then waits up to 500 ms for a decode in progress to finish.
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the join cleared.
            Thread.currentThread().interrupt();
        }
        // Drops result runnables and messages still queued on this handler; anything posted later
        // is stopped by the running check.
        removeCallbacksAndMessages(null);
    }
}
