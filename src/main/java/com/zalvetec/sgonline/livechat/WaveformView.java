/*
 * Draws a row of rounded bars centred vertically, one per value, coloured by progress. setData and
 * setColors store their input and invalidate to redraw. The static barsOf and durationOf read the
 * same meta JSON that VoiceNoteDialog.meta writes, and return empty or zero on any parse problem.
 */
package com.zalvetec.sgonline.livechat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Audio level bars — used both as the voice-note live input waveform and the
 * message playback waveform. Bar values are 0–100; bars up to the playback
 * fraction render in the played colour, the rest in the dim colour.
 */
public class WaveformView extends View {

    private int[] bars = new int[0];
    private float progress = 0f;
    private int colorPlayed = 0xFFFFFFFF;
    private int colorRest = 0x80FFFFFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveformView(Context context) { super(context); }
    public WaveformView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setColors(int played, int rest) {
        colorPlayed = played;
        colorRest = rest;
        invalidate();
    }

    public void setData(int[] bars, float progress) {
        // Null becomes an empty array, which onDraw renders as a flat line.
        this.bars = bars == null ? new int[0] : bars;
        // Clamped to 0..1, so 1.4 acts as 1.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int n = bars.length;
        float w = getWidth(), h = getHeight();
        if (n == 0) {
            paint.setColor(colorRest);
            float y = h / 2f;
            // With no bars, a flat 4 px track runs across the middle.
            canvas.drawRoundRect(0, y - 2, w, y + 2, 2, 2, paint);
            return;
        }
        float gap = 2f * getResources().getDisplayMetrics().density;
        // Gaps are 2 dp, and the bars share what remains. At 300 px, 40 bars and density 2, the
        // gap is 4 and each width is (300 − 156) / 40 = 3.6. Width never drops below 1.5 px.
        float barW = Math.max(1.5f, (w - gap * (n - 1)) / n);
        for (int i = 0; i < n; i++) {
            float x = i * (barW + gap);
            // A value of 0 still draws a 3 px stub.
            float bh = Math.max(3f, h * bars[i] / 100f);
            // A bar counts as played once its right-hand share reaches progress; 40 bars at 0.5
            // colour bars 0–19.
            float frac = (i + 1) / (float) n;
            paint.setColor(frac <= progress ? colorPlayed : colorRest);
            canvas.drawRoundRect(x, (h - bh) / 2f, x + barW, (h + bh) / 2f, barW / 2f, barW / 2f, paint);
        }
    }

    /** Decode the "wave" array out of voice-note meta JSON. */
    public static int[] barsOf(String voiceMetaJson) {
        if (voiceMetaJson == null || voiceMetaJson.isEmpty()) return new int[0];
        try {
            JSONObject o = new JSONObject(voiceMetaJson);
            JSONArray w = o.optJSONArray("wave");
            if (w == null) return new int[0];
            int[] out = new int[w.length()];
            // Non-numeric entries become 0.
            for (int i = 0; i < out.length; i++) out[i] = w.optInt(i, 0);
            return out;
        } catch (Exception e) {
            return new int[0];
        }
    }

    public static int durationOf(String voiceMetaJson) {
        if (voiceMetaJson == null || voiceMetaJson.isEmpty()) return 0;
        try {
            // A missing or non-numeric dur gives 0.
            return new JSONObject(voiceMetaJson).optInt("dur", 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
