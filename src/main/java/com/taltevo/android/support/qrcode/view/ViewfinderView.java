/*
 * Paints over the camera preview a translucent black mask around a centred square, plus a line of
 * text in that square while the progress flag is set. showProgress and hideProgress toggle the
 * flag and request a redraw, and drawViewfinder only requests one. disableFlashlight turns the
 * torch off through the camera manager when one exists.
 */
package com.taltevo.android.support.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taltevo.android.support.qrcode.camera.CameraManager;

/**
 * Drawn over the camera preview: a dim mask around the square where codes are read, and a
 * "recognizing" note while a result is being handled.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean progress;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square is two thirds of the shorter side and centred: on a 1080×1920 view, side =
        // 720, left = 180, top = 600.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        // Alpha 0x60 of 0xFF, about 38% black, so the preview shows through the mask.
        paint.setColor(0x60000000);
        // Four bands cover all but the square: full-width bands above and below it, and strips to
        // its left and right.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        if (progress) {
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // Text size scales with the square, 72 px for a 720 px side; with centre alignment the
            // baseline sits on the square's middle.
            paint.setTextSize(side / 10f);
            canvas.drawText("正在识别...", width / 2f, top + side / 2f, paint);
        }
    }

    public void drawViewfinder() {
        invalidate();
    }

    public void disableFlashlight() {
        if (CameraManager.get() != null) {
            CameraManager.get().setTorch(false);
        }
    }

    public void showProgress() {
        progress = true;
        invalidate();
    }

    public void hideProgress() {
        progress = false;
        invalidate();
    }
}
