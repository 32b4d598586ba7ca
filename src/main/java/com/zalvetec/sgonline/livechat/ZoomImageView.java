/*
 * Draws the drawable through one Matrix that fit, pinch scaling and one-finger drags all edit in
 * place, while scale tracks zoom relative to the fitted size. Each pinch or drag ends in clamp.
 * clamp keeps the image centred on any axis it does not fill and otherwise stops its edges leaving
 * the view. fit runs on each size or drawable change, and a quick second tap runs it again to
 * reset zoom.
 */
package com.zalvetec.sgonline.livechat;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

// Pinch zoom, double-tap reset and drag for the chat image viewer.
public class ZoomImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaler;
    private float scale = 1f;
    private float lastX, lastY;
    private boolean dragging;
    private long lastTap;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Zoom stays within 1x to 6x of the fitted size. At 5x, a 1.5 pinch step gives
                // target 6 and an applied factor of 1.2.
                float target = Math.max(1f, Math.min(6f, scale * d.getScaleFactor()));
                float factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                clamp();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    private void clamp() {
        if (getDrawable() == null) return;
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(r);
        float dx = 0, dy = 0;
        // An image smaller than the view is centred; a larger one is shifted so no gap shows at
        // either edge. Example: width 800 in a 1000 view with left at 50 gives dx 50, moving left
        // to 100.
        if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2f - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < getWidth()) dx = getWidth() - r.right;
        if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2f - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        matrix.postTranslate(dx, dy);
    }

    private void fit() {
        if (getDrawable() == null || getWidth() == 0) return;
        float dw = getDrawable().getIntrinsicWidth(), dh = getDrawable().getIntrinsicHeight();
        // Fits the whole image. A 500×500 image in a 1000×2000 view gives s = min(2, 4) = 2 and a
        // vertical offset of 500.
        float s = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(s, s);
        // A postScale after reset() pivots about (0,0); offset by half the
        // leftover space on both axes to centre the image.
        matrix.postTranslate((getWidth() - dw * s) / 2f, (getHeight() - dh * s) / 2f);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        fit();
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable d) {
        super.setImageDrawable(d);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaler.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                dragging = true;
                long now = System.currentTimeMillis();
                // Uses the wall clock. Two downs less than 300 ms apart reset zoom and fire
                // performClick; since lastTap updates on every down, a third quick tap counts
                // again.
                if (now - lastTap < 300) {
                    fit();
                    performClick();
                }
                lastTap = now;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only applies when zoomed in, with one finger and no pinch under way.
                if (dragging && !scaler.isInProgress() && e.getPointerCount() == 1 && scale > 1f) {
                    matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
                    clamp();
                    setImageMatrix(matrix);
                }
                // Tracked even when not panning, so the first drag step after a pinch does not
                // jump.
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
