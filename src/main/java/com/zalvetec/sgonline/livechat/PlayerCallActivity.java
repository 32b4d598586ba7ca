/*
 * The call screen draws the CallController's Snapshot and forwards button presses to the
 * controller. Between onStart and onStop it listens to the controller, and a one-second tick
 * redraws, so the running time of an active call keeps advancing between snapshots. onCallChanged
 * keeps the last snapshot and closes the screen when no call is up. render maps that snapshot's
 * state to the status line and to which controls are shown and how they are labelled. Answering a
 * call goes through the microphone permission first.
 */
package com.zalvetec.sgonline.livechat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalvetec.sgonline.R;

/**
 * The in-call screen: who is on the line, the call state or its running
 * time, and the controls. While support rings in, the primary control
 * answers and the end button declines; during the call they mute and hang
 * up. Before anyone picks up, the player may give up and leave a voice note
 * in the chat instead. Minimise returns to the app; the {@link CallPill}
 * leads back.
 */
public class PlayerCallActivity extends AppCompatActivity implements CallController.Listener {

    private final Handler main = new Handler(Looper.getMainLooper());
    private CallController controller;
    /**
     * The snapshot that render draws; it stays null until the controller first reports.
     */
    private CallController.Snapshot last;

    private TextView title;
    private TextView status;
    private View mute;
    private TextView muteLabel;
    private View speaker;
    private TextView speakerLabel;
    private View noteInstead;

    // Redraws every second so the running time keeps counting.
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            render();
            main.postDelayed(this, 1000);
        }
    };

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<String> micPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    controller.answer();
                } else {
                    Toast.makeText(this, R.string.chat_call_mic_needed, Toast.LENGTH_LONG).show();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_call);
        controller = CallController.get(this);

        title = findViewById(R.id.call_title);
        status = findViewById(R.id.call_status);
        mute = findViewById(R.id.call_mute);
        muteLabel = findViewById(R.id.call_mute_label);
        speaker = findViewById(R.id.call_speaker);
        speakerLabel = findViewById(R.id.call_speaker_label);
        noteInstead = findViewById(R.id.call_note_instead);

        mute.setOnClickListener(new PlayerCallClickListener(this, controller, 0));
        speaker.setOnClickListener(new PlayerCallClickListener(this, controller, 1));
        noteInstead.setOnClickListener(new PlayerCallClickListener(this, controller, 2));
        findViewById(R.id.call_end).setOnClickListener(v -> onControllerButtonClick(controller, v));
        findViewById(R.id.call_minimise).setOnClickListener(v -> onActivityButtonClick(this, v));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Delivers the current state at once.
        controller.addListener(this);
        // Removing first means a quick stop and start cannot leave two tick chains running.
        main.removeCallbacks(tick);
        main.post(tick);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The tick is stopped here too, so a hidden screen does not redraw.
        controller.removeListener(this);
        main.removeCallbacks(tick);
    }

    @Override
    public void onCallChanged(CallController.Snapshot snapshot) {
        if (!snapshot.inCall()) {
            if (last == null || !last.inCall()) {
                // Opened or brought back with no call up: nothing to show.
                finish();
                return;
            }
            // The call just ended: show how, then close.
            main.postDelayed(this::finish, 1500);
        }
        last = snapshot;
        render();
    }

    private void render() {
        CallController.Snapshot s = last;
        if (s == null) {
            return;
        }
        title.setText(s.agent.isEmpty()
                ? getString(R.string.chat_call_support)
                : getString(R.string.chat_call_with, s.agent));
        String line;
        switch (s.state) {
            case CALLING -> line = getString(R.string.chat_calling);
            case QUEUED -> line = getString(R.string.chat_call_hold, s.position);
            case RINGING_IN -> line = getString(R.string.chat_call_incoming);
            case CONNECTING -> line = getString(R.string.chat_call_connecting);
            // Whole seconds since the call went active; for example, 125000 ms gives fmt(125).
            case ACTIVE -> line = CallController.fmt((SystemClock.elapsedRealtime() - s.activeSince) / 1000);
            case RECONNECTING -> line = getString(R.string.chat_reconnecting);
            default -> line = s.outcome;
        }
        status.setText(line);

        boolean ringing = s.state == CallController.State.RINGING_IN;
        // Mute and speaker act on the audio engine, which runs from CONNECTING on.
        boolean media = s.state == CallController.State.CONNECTING
                || s.state == CallController.State.ACTIVE
                || s.state == CallController.State.RECONNECTING;
        // While ringing, the mute control doubles as the answer button, so it shows for ringing
        // and for the media states.
        mute.setVisibility(ringing || media ? View.VISIBLE : View.GONE);
        muteLabel.setText(ringing ? R.string.chat_call_answer
                : s.muted ? R.string.chat_call_unmute : R.string.chat_call_mute);
        speaker.setVisibility(media ? View.VISIBLE : View.GONE);
        speakerLabel.setText(s.speaker ? R.string.chat_call_earpiece : R.string.chat_call_speaker);
        // The voice-note way out is offered only while the player is still waiting for support to
        // pick up.
        noteInstead.setVisibility(s.state == CallController.State.CALLING
                || s.state == CallController.State.QUEUED ? View.VISIBLE : View.GONE);
    }

    /** Answer needs the microphone; asks for it first when it is not granted. */
    private void answerWithMic() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            controller.answer();
        } else {
            micPermission.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    /** Answer while ringing in, else mute or unmute. */
    static void onPrimaryControlClick(PlayerCallActivity activity, CallController controller, View view) {
        // Reads the controller's current state rather than the last snapshot, so a press made just
        // as the ring ends does not answer a call that has gone.
        if (controller.state() == CallController.State.RINGING_IN) {
            activity.answerWithMic();
        } else {
            controller.setMuted(!controller.snapshot().muted);
        }
    }

    /** Loudspeaker or earpiece. */
    static void onSecondaryControlClick(PlayerCallActivity activity, CallController controller, View view) {
        controller.setSpeaker(!controller.snapshot().speaker);
    }

    /** Give up waiting and leave a voice note; the chat underneath offers the recorder. */
    static void onTertiaryControlClick(PlayerCallActivity activity, CallController controller, View view) {
        // The screen closes right away, uncovering the chat beneath it.
        controller.leaveForVoiceNote();
        activity.finish();
    }

    /** Decline a ringing call, else hang up. */
    static void onControllerButtonClick(CallController controller, View view) {
        if (controller.state() == CallController.State.RINGING_IN) {
            controller.decline();
        } else {
            controller.hangUp();
        }
    }

    /** Minimise: back to the app while the call goes on. */
    static void onActivityButtonClick(PlayerCallActivity activity, View view) {
        // Only the screen closes. The call and its foreground service go on.
        activity.finish();
    }
}
