/*
 * Exercises voice calls with support over the chat's live socket: placing, answering, declining,
 * hanging up, timing out and falling back to a voice note. Each test signs in, grants microphone
 * and notification permissions and opens the support chat, then checks the CallController state,
 * the call frames the server recorded, the call screen and the chat's call strip. Helpers, the
 * application class and the microphone shadow come from SupportChatJobsTest, and its live state is
 * cleared after every test. Timeouts of 45 s and 30 s are reached by advancing the paused main
 * looper with idleFor, not by waiting in real time.
 */
package com.zalvetec.sgonline;

import static com.zalvetec.sgonline.SupportChatJobsTest.app;
import static com.zalvetec.sgonline.SupportChatJobsTest.notifications;
import static com.zalvetec.sgonline.SupportChatJobsTest.push;
import static com.zalvetec.sgonline.SupportChatJobsTest.shown;
import static com.zalvetec.sgonline.SupportChatJobsTest.textView;
import static com.zalvetec.sgonline.SupportChatJobsTest.waitShown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalvetec.sgonline.livechat.CallController;
import com.zalvetec.sgonline.livechat.CallController.State;
import com.zalvetec.sgonline.livechat.CallService;
import com.zalvetec.sgonline.livechat.LiveSession;
import com.zalvetec.sgonline.livechat.PlayerCallActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Voice calls with support over the chat socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupportChatJobsTest.FreshApp.class, shadows = SupportChatJobsTest.Microphone.class)
public class CallJobsTest {
    @Rule public StandIn standIn = new StandIn();

    @After
    public void dropLiveState() {
        // The tests leave calls ringing, ended or failed and sockets closed, so this state is
        // dropped after each one.
        SupportChatJobsTest.forgetLiveState();
    }

    /** The call frames the server got from the app (and its own rings), in order. */
    List<String> frames() {
        // Keeps only each recorded frame's action, in arrival order, so the assertions compare
        // sequences such as invite, offer, ice. A frame without an action would throw here.
        return standIn.server.recorded("call").stream().map(c -> c.get("action").getAsString()).toList();
    }

    static CallController calls() {
        // This is looked up on every use rather than cached, so each test sees the controller of
        // its own application.
        return CallController.get(app());
    }

    static void idleFor(int seconds) {
        // Moves the main looper's clock forward by whole seconds and runs everything that falls
        // due in that span, which is how the ring and connect timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Signed in, microphone and notifications allowed, the chat open with its live socket up. */
    SupportChatActivity liveChat() throws Exception {
        standIn.signIn(SupportChatJobsTest.MOB, "pass123");
        // Both permissions are granted before the chat opens, because calls need the microphone
        // and rings need POST_NOTIFICATIONS.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        SupportChatActivity chat = SupportChatJobsTest.openChat();
        // Calls travel over this socket, so a test only starts once it reports live.
        StandIn.waitFor(() -> LiveSession.get(chat).socket().isLive());
        return chat;
    }

    /** The toolbar's Call action. */
    static void tapCall(SupportChatActivity chat) {
        Menu menu = ((Toolbar) chat.findViewById(R.id.toolbar_chat)).getMenu();
        // The first toolbar item is taken to be Call, and the test fails fast if it is hidden.
        assertTrue(menu.getItem(0).isVisible());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    @Test
    public void callFromChat() throws Exception {
        SupportChatActivity chat = liveChat();
        tapCall(chat);
        Intent screen = StandIn.nextStarted();
        // The call screen is started as soon as Call is tapped, before the server has answered.
        assertEquals(PlayerCallActivity.class.getName(), screen.getComponent().getClassName());
        // The stand-in server queues, accepts and answers; the audio path connects.
        StandIn.waitFor(() -> calls().state() == State.ACTIVE);
        // Only the app's frames and the server's own rings are recorded, so the server's accept
        // and answer are absent from this list.
        assertEquals(List.of("invite", "offer", "ice"), frames());

        PlayerCallActivity call = StandIn.launch(screen);
        assertEquals("Call with Support", ((TextView) call.findViewById(R.id.call_title)).getText().toString());
        // 65 seconds on the looper clock makes the call timer read 1:05 (one minute and five
        // seconds).
        idleFor(65);
        // Each toggle's label then names the action it now offers: once muted it reads Unmute, and
        // once on speaker it reads Earpiece.
        call.findViewById(R.id.call_mute).performClick();
        call.findViewById(R.id.call_speaker).performClick();
        assertEquals("1:05", ((TextView) call.findViewById(R.id.call_status)).getText().toString());
        assertEquals("Unmute", ((TextView) call.findViewById(R.id.call_mute_label)).getText().toString());
        assertEquals("Earpiece", ((TextView) call.findViewById(R.id.call_speaker_label)).getText().toString());

        // Minimised, the call follows the player as a pill over other screens, leading back to the call.
        call.findViewById(R.id.call_minimise).performClick();
        // Minimising finishes the screen but not the call. The pill on another screen still reads
        // 1:05 because no clock time has passed since.
        assertTrue(call.isFinishing());
        Activity other = StandIn.launch(new Intent(app(), NotificationSettingsActivity.class));
        TextView pill = textView(other, "📞  In call · 1:05  ›");
        pill.performClick();
        assertEquals(PlayerCallActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());

        // The same saved intent brings the call screen back for the hang-up.
        call = StandIn.launch(screen);
        call.findViewById(R.id.call_end).performClick();
        StandIn.waitFor(() -> frames().contains("end"));
        // After the end frame has gone out, the status keeps the final duration.
        assertEquals("Call ended · 1:05", ((TextView) call.findViewById(R.id.call_status)).getText().toString());
    }

    @Test
    public void incomingCallPushAnsweredAndDeclined() throws Exception {
        standIn.signIn(SupportChatJobsTest.MOB, "pass123");
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        // A call push with an empty title and body posts no notification.
        push("call", "", "");
        assertTrue(notifications().isEmpty());
        push("call", "Support is calling you", "Tap to answer");
        Notification ring = notifications().get(0);
        assertEquals("Support is calling you", shadowOf(ring).getContentTitle().toString());
        assertEquals(Notification.CATEGORY_CALL, ring.category);
        // Tapping the ring opens the support chat rather than the call screen, so the call is
        // answered from the chat's strip.
        Intent tap = shadowOf(ring.contentIntent).getSavedIntent();
        assertEquals(SupportChatActivity.class.getName(), tap.getComponent().getClassName());

        SupportChatActivity chat = StandIn.launch(tap);
        StandIn.waitFor(() -> LiveSession.get(chat).socket().isLive());
        // Support rings over the chat socket: the chat's call strip shows it, the phone vibrates.
        standIn.server.ring(SupportChatJobsTest.MOB);
        waitShown(chat, "Support is calling");
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // With the chat in front, the ring shows in its strip and vibrates, and no notification is
        // posted.
        assertTrue(notifications().isEmpty());
        chat.findViewById(R.id.chat_call_answer).performClick();
        StandIn.waitFor(() -> calls().state() == State.ACTIVE);
        // Answering stops the vibration. The frames show the server's ring before the app's
        // accept, offer and ice.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(List.of("ring", "accept", "offer", "ice"), frames());
        assertEquals(PlayerCallActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());

        // During the call CallService keeps the app in the foreground with its notification.
        assertEquals(CallService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Robolectric records a service start without running it, so CallService is built here and
        // given a start command to reach its foreground notification.
        CallService service = Robolectric.buildService(CallService.class).create().startCommand(0, 1).get();
        assertEquals(chat.getString(R.string.chat_call_in_progress),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString());

        // Support hangs up; a frame naming another call is ignored.
        String id = standIn.server.recorded("call").get(0).get("callId").getAsString();
        // A hang-up naming a different id must leave the call ACTIVE. The 300 ms sleep lets that
        // frame arrive over the socket before the looper runs, so the check is not passed just
        // because nothing had arrived yet.
        standIn.server.hangUp(SupportChatJobsTest.MOB, "0123456789abcdef");
        Thread.sleep(300);
        StandIn.waitFor(() -> true);
        assertEquals(State.ACTIVE, calls().state());
        standIn.server.hangUp(SupportChatJobsTest.MOB, id);
        waitShown(chat, chat.getString(R.string.chat_call_ended));
        assertEquals(State.IDLE, calls().state());

        // A second ring, declined from the strip.
        standIn.server.ring(SupportChatJobsTest.MOB);
        StandIn.waitFor(() -> calls().state() == State.RINGING_IN);
        // Pressed while a call is still ringing, the end control declines it and sends a decline
        // frame.
        chat.findViewById(R.id.chat_call_end).performClick();
        StandIn.waitFor(() -> frames().contains("decline"));
        waitShown(chat, chat.getString(R.string.chat_call_missed));

        // While the chat is in front, a call push is left to it.
        push("call", "Support is calling you", "Tap to answer");
        // Other notifications may exist, but none may be a call notification with a full-screen
        // intent.
        assertTrue(notifications().stream().noneMatch(n -> n.category.equals(Notification.CATEGORY_CALL) && n.fullScreenIntent != null));
    }

    @Test
    public void ringAndConnectTimeouts() throws Exception {
        SupportChatActivity chat = liveChat();
        // Nobody answers the invite: after 45 s the server is told and the player is offered a voice note.
        standIn.server.set("call", "none");
        tapCall(chat);
        StandIn.waitFor(() -> frames().contains("invite"));
        // At 44 s the call is still CALLING. Two more seconds cross the 45 s limit, so the app
        // sends end and shows the no-agent dialog.
        idleFor(44);
        assertEquals(State.CALLING, calls().state());
        idleFor(2);
        StandIn.waitFor(() -> frames().contains("end"));
        Dialog noAgent = ShadowDialog.getLatestDialog();
        assertTrue(noAgent.isShowing());
        assertTrue(shown(noAgent.getWindow().getDecorView()).contains(chat.getString(R.string.chat_call_no_agent)));
        noAgent.dismiss();

        // An incoming ring nobody answers is missed after 45 s.
        standIn.server.ring(SupportChatJobsTest.MOB);
        StandIn.waitFor(() -> calls().state() == State.RINGING_IN);
        // 46 s passes the 45 s ring limit, and the unanswered ring ends as missed.
        idleFor(46);
        assertEquals(chat.getString(R.string.chat_call_missed), calls().snapshot().outcome);

        // A call answered after the socket dropped never connects: it fails after 30 s.
        standIn.server.ring(SupportChatJobsTest.MOB);
        StandIn.waitFor(() -> calls().state() == State.RINGING_IN);
        // Closing the server drops the socket before the answer, so the call cannot connect.
        standIn.server.close();
        StandIn.waitFor(() -> !LiveSession.get(chat).socket().isLive());
        chat.findViewById(R.id.chat_call_answer).performClick();
        // Running the looper first lets the answer's posted work start the connect timer. 29 s
        // then keeps the call in CONNECTING, and 2 more (31 s) pass the 30 s limit and end it as
        // failed.
        shadowOf(Looper.getMainLooper()).idle();
        idleFor(29);
        assertEquals(State.CONNECTING, calls().state());
        idleFor(2);
        assertEquals(State.IDLE, calls().state());
        assertEquals(chat.getString(R.string.chat_call_failed), calls().snapshot().outcome);
        waitShown(chat, chat.getString(R.string.chat_call_failed));
    }

    @Test
    public void busySupportAndVoiceNoteInstead() throws Exception {
        SupportChatActivity chat = liveChat();
        // No agent free: the call ends at once and the chat offers a voice note.
        standIn.server.set("call", "busy");
        tapCall(chat);
        StandIn.waitFor(() -> calls().state() == State.IDLE);
        assertEquals(chat.getString(R.string.chat_call_unavailable), calls().snapshot().outcome);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Waiting for an answer, the player leaves a voice note instead; it goes to a person.
        standIn.server.set("call", "none");
        tapCall(chat);
        PlayerCallActivity call = StandIn.launch(StandIn.nextStarted());
        StandIn.waitFor(() -> frames().contains("invite"));
        // Leaving a voice note during the invite ends the call attempt, and the recorder dialog
        // opens.
        call.findViewById(R.id.call_note_instead).performClick();
        StandIn.waitFor(() -> frames().contains("end"));
        Dialog recorder = ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.vn_mic).performClick();
        // Two seconds of recording on the looper clock give the note some length before it is
        // sent.
        idleFor(2);
        recorder.findViewById(R.id.vn_send).performClick();
        // The note is treated as having reached a person once the server records an agent-role
        // chat message, and the audio mediaType confirms it was the note.
        StandIn.waitFor(() -> standIn.server.recorded("chat").stream().anyMatch(m -> m.get("role").getAsString().equals("agent")));
        assertTrue(standIn.server.recorded("chat").stream().anyMatch(m -> m.has("mediaType") && m.get("mediaType").getAsString().equals("audio")));

        // With the socket down no call can be placed.
        standIn.server.close();
        StandIn.waitFor(() -> !LiveSession.get(chat).socket().isLive());
        tapCall(chat);
        shadowOf(Looper.getMainLooper()).idle();
        // With the socket down, tapping Call only shows a toast and the controller never leaves
        // IDLE.
        assertEquals(chat.getString(R.string.chat_call_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(State.IDLE, calls().state());
    }
}
