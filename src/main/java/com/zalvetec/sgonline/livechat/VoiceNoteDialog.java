/*
 * Each show call builds a fresh bottom sheet whose handlers share state through one-element
 * arrays. The mic handler starts a MediaRecorder and posts a ticker that samples the input level
 * every 100 ms. One idempotent stop runnable ends the take for Send, Cancel, the cap and
 * dismissal. Send and Cancel run stop before dismissing, so the dismiss listener, which deletes
 * unfinished takes, leaves their file alone.
 */
package com.zalvetec.sgonline.livechat;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalvetec.sgonline.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice note recorder in a bottom sheet: the mic button records AAC into an
 * .m4a file in the cache dir, a waveform shows the live input level, and a
 * timer counts up to the 60 s cap. SEND hands the file and its meta JSON to
 * the callback, Cancel discards it.
 */
public final class VoiceNoteDialog {

    /**
     * Cap on a take in milliseconds. It sets the recorder's max duration, the ticker's stop check
     * and the clamp on the timer display.
     */
    private static final long MAX_MS = 60_000;

    /**
     * Runs on the main thread after Send, with a non-empty file, its length in whole seconds from
     * 1 to 60, and the meta JSON.
     */
    public interface OnRecorded {
        void onRecorded(File file, long durationSec, String meta);
    }

    public static void show(Activity activity, OnRecorded recorded) {
        show(activity, activity.getString(R.string.chat_voice_prompt), recorded);
    }

    public static void show(Activity activity, String promptText, OnRecorded recorded) {
        show(activity, promptText, false, recorded);
    }

    /**
     * autoStart: begin recording as soon as the sheet is shown.
     */
    public static void show(Activity activity, String promptText, boolean autoStart, OnRecorded recorded) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_voice_note, null);
        dialog.setContentView(view);

        TextView prompt = view.findViewById(R.id.vn_text);
        TextView timer = view.findViewById(R.id.vn_timer);
        TextView hint = view.findViewById(R.id.vn_hint);
        WaveformView wave = view.findViewById(R.id.vn_wave);
        View mic = view.findViewById(R.id.vn_mic);
        View actions = view.findViewById(R.id.vn_actions);
        View skip = view.findViewById(R.id.vn_later);

        prompt.setText(promptText);
        wave.setColors(0xFF6A0129, 0x556A0129);

        // m4a (AAC in MP4)
        File out = new File(activity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        // Lambdas and inner Runnables can only capture effectively final locals, so mutable shared
        // state lives in single-slot arrays.
        MediaRecorder[] recorder = new MediaRecorder[1];
        Handler handler = new Handler(Looper.getMainLooper());
        final List<Integer> amplitudes = new ArrayList<>();   // max|sample| per ~100 ms tick
        final long[] startedAt = new long[]{0};
        final boolean[] finished = new boolean[]{false};
        // Held in an array because stop refers to the ticker before it is assigned.
        final Runnable[] ticker = new Runnable[1];

        // The body runs at most once: finished guards repeats, so Send, Cancel, the cap and
        // dismissal can all call it.
        Runnable stop = new Runnable() {
            @Override
            public void run() {
                if (!finished[0]) {
                    finished[0] = true;
                    // Removing the pending tick first keeps the ticker from polling a released
                    // recorder.
                    handler.removeCallbacks(ticker[0]);
                    // Separate try blocks let release run even when stop throws, as it does for a
                    // take too short to hold data. If nothing was recording, the null dereference
                    // is swallowed as well.
                    try { recorder[0].stop(); } catch (Exception ignored) {}
                    try { recorder[0].release(); } catch (Exception ignored) {}
                }
            }
        };

        ticker[0] = new Runnable() {
            @Override
            public void run() {
                if (finished[0]) return;
                try {
                    // getMaxAmplitude reports the peak since the previous call, so each entry
                    // covers about one tick. A failed read adds nothing.
                    amplitudes.add(recorder[0].getMaxAmplitude());
                } catch (Exception ignored) {
                }
                long elapsed = SystemClock.elapsedRealtime() - startedAt[0];
                timer.setText(CallController.fmt(Math.min(elapsed, MAX_MS) / 1000));
                // Waveform = the trailing window of level samples, square-root scaled to 0..100.
                int n = Math.min(40, amplitudes.size());
                int[] bars = new int[n];
                for (int i = 0; i < n; i++) {
                    int a = amplitudes.get(amplitudes.size() - n + i);
                    // A peak of 8192 gives sqrt(8192/32767) ≈ 0.5, drawn as 50; a peak of 32767
                    // gives 100.
                    bars[i] = (int) Math.round(Math.sqrt(Math.min(32767, a) / 32767.0) * 100);
                }
                wave.setData(bars, 1f);
                // The final tick stops the take without rescheduling itself. The sheet stays open
                // with the max hint until Send or Cancel.
                if (elapsed >= MAX_MS) {
                    stop.run();
                    hint.setText(R.string.chat_voice_max);
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        };

        mic.setOnClickListener(v -> {
            // startedAt stays non-zero after a take ends, so the mic never starts a second take in
            // the same sheet.
            if (startedAt[0] != 0) return;                   // already recording
            MediaRecorder r = null;
            try {
                r = new MediaRecorder();
                r.setAudioSource(MediaRecorder.AudioSource.MIC);
                r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                r.setAudioEncodingBitRate(48000);
                r.setAudioSamplingRate(44100);
                // The recorder also halts itself at the cap, independent of the ticker.
                r.setMaxDuration((int) MAX_MS);
                r.setOutputFile(out.getAbsolutePath());
                r.prepare();
                r.start();
                // recorder and startedAt are set only after start succeeds, so on failure both
                // keep their empty values.
                recorder[0] = r;
                startedAt[0] = SystemClock.elapsedRealtime();
            } catch (Exception e) {
                // Releases the half-built recorder, which is not yet in the shared slot and so is
                // out of stop's reach.
                if (r != null) {
                    try { r.release(); } catch (Exception ignored) {}
                }
                Toast.makeText(activity, R.string.chat_voice_mic_failed, Toast.LENGTH_LONG).show();
                try { if (recorder[0] == null) out.delete(); } catch (Exception i) {}
                // Dismissing here fires the dismiss listener, which does nothing because startedAt
                // is still zero.
                dialog.dismiss();
                return;
            }
            mic.setSelected(true);
            prompt.setText(R.string.chat_voice_listening);
            hint.setText(R.string.chat_voice_tap_stop);
            wave.setVisibility(View.VISIBLE);
            timer.setVisibility(View.VISIBLE);
            actions.setVisibility(View.VISIBLE);
            skip.setVisibility(View.GONE);
            handler.post(ticker[0]);
        });

        view.findViewById(R.id.vn_send).setOnClickListener(v -> {
            // Duration is read before stop, rounds down and is floored at 1. Both 1.8 s and 0.4 s
            // give 1.
            long dur = Math.max(1, (SystemClock.elapsedRealtime() - startedAt[0]) / 1000);
            // stop must run before dismiss: it sets finished, so the dismiss listener does not
            // delete the file being sent.
            stop.run();
            dialog.dismiss();
            // stop failures are swallowed, so this check is what keeps an empty or missing file
            // from reaching the callback.
            if (out.exists() && out.length() > 0) {
                recorded.onRecorded(out,Math.min(dur, 60),
                        meta(amplitudes, Math.min(dur, 60)));
            }
        });
        view.findViewById(R.id.vn_cancel).setOnClickListener(v -> {
            // Same order as Send, so the file is deleted here rather than by the dismiss listener.
            stop.run();
            dialog.dismiss();
            out.delete();
        });
        // "Later": just close the sheet.
        skip.setOnClickListener(v -> dialog.dismiss());
        // Send and Cancel reach this listener with finished already set, so it only acts when the
        // sheet closes mid-take in some other way.
        dialog.setOnDismissListener(d -> {
            // Swipe-down / back / touch-outside while recording discards the take.
            if (startedAt[0] != 0 && !finished[0]) {
                stop.run();
                out.delete();
            }
        });

        dialog.show();
        if (autoStart) {
            // Simulate the tap so the recorder, timer and STOP button come up
            // already running — same state as a deliberate mic press.
            mic.performClick();
        }
    }

    public static void stopRecording(boolean[] finished, Handler handler, Runnable[] ticker, MediaRecorder[] recorder) {
        if (!finished[0]) {
            finished[0] = true;
            handler.removeCallbacks(ticker[0]);
            try { recorder[0].stop(); } catch (Exception ignored) {}
            try { recorder[0].release(); } catch (Exception ignored) {}
        }
    }

    /**
     * Target of SwitchClickListener's last case; it closes the sheet.
     */
    public static void dismissDialog(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    public static void cancelRecording(Runnable stop, BottomSheetDialog dialog, File file, View view) {
        stop.run();
        dialog.dismiss();
        file.delete();
    }

    /**
     * Compress the raw amplitude samples to 40 peak levels (square-root
     * scale, 0..100) and serialise as {"dur":seconds,"wave":[…40 levels…]},
     * the compact JSON read back by WaveformView.
     */
    public static String meta(List<Integer> amplitudes, long durationSec) {
        int n = 40;
        int[] levels = new int[n];
        if (!amplitudes.isEmpty()) {
            // Samples per level, rounded up. 600 samples give 15 each; 10 samples give 1 each,
            // which leaves levels 10 to 39 at 0, and no samples leaves all 40 at 0.
            int per = Math.max(1, (int) Math.ceil(amplitudes.size() / (double) n));
            for (int i = 0; i < n; i++) {
                int peak = 0;
                for (int j = i * per; j < Math.min(amplitudes.size(), (i + 1) * per); j++) {
                    peak = Math.max(peak, amplitudes.get(j));
                }
                // square-root 0..100 scale — same curve as the live input waveform
                levels[i] = (int) Math.round(Math.sqrt(Math.min(32767, peak) / 32767.0) * 100);
            }
        }
        StringBuilder sb = new StringBuilder();
        // For 5 s and no samples, this yields {"dur":5,"wave":[0,...]} with forty zeros.
        sb.append("{\"dur\":").append(durationSec).append(",\"wave\":[");
        for (int i = 0; i < n; i++) {
            if (i > 0) sb.append(',');
            sb.append(levels[i]);
        }
        sb.append("]}");
        return sb.toString();
    }
}
