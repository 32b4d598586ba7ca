/*
 * Draws a one-shot confetti burst. start marks the view as running and, once it has a size, fills
 * a fixed array with 140 pieces thrown inward from both lower sides. Each onDraw moves every live
 * piece by the time since the last frame, applying gravity, drag and spin, fades it out and draws
 * it as a square or a thin rounded strip. Frames keep coming while any piece is alive and on
 * screen, then running turns false. If start comes before layout, onSizeChanged does the launch.
 */
package com.zalvetec.sgonline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class ConfettiView extends View {

    private static final int PIECES = 140;
    /**
     * Pixels per second squared at density 3; launch and onDraw scale by density / 3, so motion
     * looks alike on other screens.
     */
    private static final float GRAVITY = 1400f;
    /**
     * Fraction of velocity kept per second.
     */
    private static final float DRAG = 0.86f;
    private final Piece[] pieces = new Piece[PIECES];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tmp = new RectF();
    private final Random rnd = new Random();
    /**
     * Zero means no frame has been drawn since launch, so the first onDraw uses dt = 0.
     */
    private long lastFrame = 0L;
    private boolean running = false;
    private float density = 3f;
    private int[] colors = { 0xFFE0B437, 0xFFE2574C, 0xFF2F6BFF, 0xFF16A34A };

    public ConfettiView(Context c) { super(c); init(); }
    public ConfettiView(Context c, AttributeSet a) { super(c, a); init(); }
    public ConfettiView(Context c, AttributeSet a, int s) { super(c, a, s); init(); }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        setClickable(false);
        setFocusable(false);
    }

    /**
     * Ignores null or empty arrays, since launch calls rnd.nextInt(colors.length), which throws
     * for 0.
     */
    public void setColors(int[] c) { if (c != null && c.length > 0) colors = c; }

    public static int[] parse(String... hexStrings) {
        int[] out = new int[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            // An unparsable string becomes the default gold, so the result keeps one entry per
            // input.
            try { out[i] = Color.parseColor(hexStrings[i]); }
            catch (IllegalArgumentException e) { out[i] = 0xFFE0B437; }
        }
        return out;
    }

    public void start() {
        running = true;
        // Before layout the size is zero, so the launch is left to onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) launch();
        invalidate();
    }

    public void stop() { running = false; }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (running && w > 0 && h > 0) { launch(); invalidate(); }
    }

    private void launch() {
        float w = getWidth(), h = getHeight();
        for (int i = 0; i < PIECES; i++) {
            Piece p = new Piece();
            // Even indexes start just off the left edge and odd ones just off the right, 70 each,
            // and fly inward.
            boolean fromLeft = (i % 2 == 0);
            p.x = fromLeft ? -10f * density : w + 10f * density;
            // Starts between 86% and 96% of the height.
            p.y = h * (0.86f + rnd.nextFloat() * 0.10f);
            // Example: at density 3, speed is 620 to 1320 px/s; at density 1, a third of that.
            float speed = (620f + rnd.nextFloat() * 700f) * density / 3f;
            // 20 to 64 degrees above horizontal; vy is negated because screen y grows downward.
            double ang = Math.toRadians(20 + rnd.nextInt(45));
            p.vx = (float) (Math.cos(ang) * speed) * (fromLeft ? 1f : -1f);
            p.vy = (float) -(Math.sin(ang) * speed);
            p.size = (5f + rnd.nextFloat() * 7f) * density;
            p.spin = (rnd.nextFloat() - 0.5f) * 900f;
            p.angle = rnd.nextFloat() * 360f;
            p.color = colors[rnd.nextInt(colors.length)];
            p.rect = rnd.nextBoolean();
            p.life = 0f;
            // Lifetime of 2.6 to 4.4 seconds.
            p.fade = 2.6f + rnd.nextFloat() * 1.8f;
            pieces[i] = p;
        }
        lastFrame = 0L;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // pieces[0] stays null until the first launch.
        if (!running || pieces[0] == null) return;
        long now = System.nanoTime();
        float dt = lastFrame == 0L ? 0f : (now - lastFrame) / 1e9f;
        lastFrame = now;
        // Caps the step at 50 ms so a late frame does not make pieces jump.
        if (dt > 0.05f) dt = 0.05f;
        float h = getHeight();
        boolean any = false;
        for (Piece p : pieces) {
            if (p == null) continue;
            p.life += dt;
            // Expired pieces are skipped and do not keep the animation alive.
            if (p.life > p.fade) continue;
            p.vy += GRAVITY * density / 3f * dt;
            // Drag scaled by the frame time.
            float drag = (float) Math.pow(DRAG, dt);
            // Example: for dt = 0.016 s, drag is 0.86^0.016 ≈ 0.9976.
            p.vx *= drag;
            p.vy *= drag;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            p.angle += p.spin * dt;
            // Pieces more than their own size below the bottom edge are neither drawn nor counted.
            if (p.y > h + p.size) continue;
            any = true;
            float t = p.life / p.fade;
            // Fully opaque for the first 66% of the lifetime, then fades linearly; e.g. at t =
            // 0.83, alpha is 0.5.
            float alpha = (t < 0.66f ? 1f : 1f - (t - 0.66f) / 0.34f);
            int a = (int) (alpha * 255f);
            if (a <= 0) continue;
            paint.setColor(p.color);
            paint.setAlpha(Math.min(255, a));
            canvas.save();
            // Rotates about the piece's centre; save and restore keep the rotation from carrying
            // over to the next piece.
            canvas.rotate(p.angle, p.x, p.y);
            if (p.rect) {
                tmp.set(p.x - p.size / 2f, p.y - p.size / 2f,
                        p.x + p.size / 2f, p.y + p.size / 2f);
                canvas.drawRect(tmp, paint);
            } else {
                // A strip half the size wide and twice the size tall.
                tmp.set(p.x - p.size / 4f, p.y - p.size, p.x + p.size / 4f, p.y + p.size);
                canvas.drawRoundRect(tmp, p.size / 6f, p.size / 6f, paint);
            }
            canvas.restore();
        }
        // When no piece was drawn, no further frame is requested, and start must be called again.
        if (any) postInvalidateOnAnimation();
        else running = false;
    }

    public static class Piece {
        float x, y, vx, vy, size, spin, angle, life, fade;
        int color;
        boolean rect;
    }
}
