/*
 * Exercises the support chat end to end under Robolectric: opening it from the support buttons,
 * menu answers with screen buttons, escalation and rating, unread badges and pushes, picked media,
 * voice notes, links and send failures, plus the older chat screen. Static singletons (the open
 * chat, the live session and the call controller) outlive a test. FreshApp therefore clears them
 * before each Application starts, and dropLiveState clears them again after each test. The helpers
 * lay a window out in full and read back every shown text. Assertions check both the screen and
 * what the server rule recorded. A MediaRecorder shadow writes bytes on stop, so voice notes have
 * a file to send.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalvetec.sgonline.api.files.MyApi;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.chat.ChatActivity;
import com.zalvetec.sgonline.firebasedir.MyFirebaseMessagingService;
import com.zalvetec.sgonline.livechat.CallController;
import com.zalvetec.sgonline.livechat.ChatSocket;
import com.zalvetec.sgonline.livechat.ImageViewerActivity;
import com.zalvetec.sgonline.livechat.LiveSession;
import com.zalvetec.sgonline.livechat.VideoViewerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** The support chat (SupportChatActivity and its helpers) and the legacy chat screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupportChatJobsTest.FreshApp.class, shadows = SupportChatJobsTest.Microphone.class)
public class SupportChatJobsTest {
    /**
     * A new rule per test. Its server's set() switches failures, blocking, chat on/off and the
     * version code, and recorded() returns what the app sent.
     */
    @Rule public StandIn standIn = new StandIn();

    static final String MOB = "9876543210";
    /**
     * openChat passes this as the greeting extra, and the support buttons must hand the chat the
     * same text.
     */
    static final String GREETING = "Hi Test User! How can we help you today?";

    /**
     * The app, with the call controller, live session and open chat of an earlier test dropped
     * first: on a phone they live as long as the one Application; here every test has its own.
     */
    public static class FreshApp extends SgApplication {
        @Override
        public void onCreate() {
            // Runs before super.onCreate, so nothing the app builds at start-up can pick up a
            // previous test's session or call controller.
            forgetLiveState();
            super.onCreate();
        }
    }

    /** The phone's recorder: Robolectric's writes nothing, this one leaves the take in its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try {
                // 2048 zero bytes make a 2 KB take, the size the chat reports for the voice note.
                // A failed write fails the test instead of sending an empty file.
                Files.write(Paths.get(getOutputPath()), new byte[2048]);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void forgetLiveState() {
        try {
            // Private statics are reached by reflection. A renamed field fails here with an
            // AssertionError instead of letting state pass into the next test.
            Field open = SupportChatActivity.class.getDeclaredField("current");
            open.setAccessible(true);
            // The open chat is held through a WeakReference, so it is replaced with an empty one,
            // not with null.
            open.set(null, new java.lang.ref.WeakReference<SupportChatActivity>(null));
            Field live = LiveSession.class.getDeclaredField("instance");
            live.setAccessible(true);
            LiveSession old = (LiveSession) live.get(null);
            // The old session's socket is stopped before the instance is dropped, since afterwards
            // nothing would still refer to it.
            if (old != null) {
                Method stop = ChatSocket.class.getDeclaredMethod("stop");
                stop.setAccessible(true);
                stop.invoke(old.socket());
            }
            live.set(null, null);
            Field calls = CallController.class.getDeclaredField("instance");
            calls.setAccessible(true);
            calls.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void dropLiveState() {
        // Clearing after every test as well means nothing a test left running reaches the next
        // one's start.
        forgetLiveState();
    }

    // ------------------------------------------------------------------ helpers

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MyApi api() {
        return UrlFile.getInstance1().getMyApi1();
    }

    /** Lays the window out (so the chat list binds its rows) and collects every shown text. */
    static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    static String shown(View root) {
        // Width is fixed at 1080, but height may grow to 20000, so a long conversation lays out
        // all its rows instead of one screen's worth. Layout then uses the height actually
        // measured.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        StringBuilder b = new StringBuilder();
        List<View> all = new ArrayList<>();
        walk(root, all);
        // One line per text in tree order, so a check for a string followed by a newline matches a
        // view whose text ends with that string.
        for (View v : all) if (v instanceof TextView t) b.append(t.getText()).append('\n');
        return b.toString();
    }

    private static void walk(View v, List<View> out) {
        // A view that is hidden, or sits under a hidden parent, is skipped with its whole subtree.
        if (!v.isShown()) return;
        out.add(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), out);
    }

    /** The shown views of this id, in screen order. */
    static List<View> views(Activity a, int id) {
        // Called for its layout pass only, so the list has bound its rows before they are walked.
        shown(a);
        List<View> all = new ArrayList<>();
        walk(a.getWindow().getDecorView(), all);
        return all.stream().filter(v -> v.getId() == id).toList();
    }

    /** The shown view with exactly this text. */
    static TextView textView(Activity a, String text) {
        shown(a);
        List<View> all = new ArrayList<>();
        walk(a.getWindow().getDecorView(), all);
        // The first match in tree order wins. With none, the failure lists everything shown.
        for (View v : all) if (v instanceof TextView t && t.getText().toString().equals(text)) return t;
        throw new AssertionError("no view shows \"" + text + "\" in:\n" + shown(a));
    }

    static void waitShown(Activity a, String text) {
        try {
            StandIn.waitFor(() -> shown(a).contains(text));
        } catch (AssertionError e) {
            // On timeout the waiting error is wrapped with the screen's current texts to show what
            // was there instead.
            throw new AssertionError("\"" + text + "\" not shown in:\n" + shown(a), e);
        }
    }

    /** The chat as the support button opens it, once its config and history are in. */
    static SupportChatActivity openChat() {
        return loaded(StandIn.launch(new Intent(app(), SupportChatActivity.class).putExtra("greeting", GREETING)));
    }

    /** Waits for the chat's history (it names the conversation), or for the chat to close. */
    static SupportChatActivity loaded(SupportChatActivity chat) {
        StandIn.waitFor(() -> {
            try {
                Field thread = SupportChatActivity.class.getDeclaredField("threadId");
                thread.setAccessible(true);
                // A positive threadId means the history has loaded. isFinishing also ends the wait
                // when the chat closes itself, as when chat is switched off.
                return thread.getLong(chat) > 0 || chat.isFinishing();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        return chat;
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        // The send button reads the input at click time, so the text is set first.
        chat.findViewById(R.id.chat_send).performClick();
    }

    /** A push as Firebase delivers it. */
    static void push(String type, String title, String body) {
        // Calls onMessageReceived directly on a service Robolectric builds, with type, title and
        // body as data fields.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("type", type).addData("title", title).addData("body", body).build());
    }

    static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    List<JsonObject> chatLog() {
        return standIn.server.recorded("chat");
    }

    static RequestBody text(String value) {
        // A plain-text form part for chatUpload's multipart fields.
        return RequestBody.create(value, MediaType.parse("text/plain"));
    }

    // ------------------------------------------------------------------ support chat

    @Test
    public void chatFromGamesSupportButton() throws Exception {
        standIn.signIn(MOB, "pass123");
        // setup() takes the home screen through resume, where the chat config is loaded that
        // switches its support icon.
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class, new Intent()).setup().get();
        // The games screen's support button turns into the chat button once the chat config says it is on.
        android.widget.ImageView icon = home.findViewById(R.id.iv_support_icon);
        StandIn.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_chat_24);
        // The number view is the support button; the chat it starts is launched from the next
        // started intent.
        home.findViewById(R.id.tv_wappnum).performClick();

        SupportChatActivity chat = loaded(StandIn.launch(StandIn.nextStarted()));
        waitShown(chat, GREETING);
        type(chat, "What is my wallet balance?");
        waitShown(chat, "Your wallet balance is ₹0.");
        // The first record is the user's own question, stored with role user and the typed body.
        JsonObject mine = chatLog().get(0);
        assertEquals("user", mine.get("role").getAsString());
        assertEquals("What is my wallet balance?", mine.get("body").getAsString());
    }

    @Test
    public void menuEscalationAndRating() throws Exception {
        standIn.signIn(MOB, "pass123");
        SupportChatActivity chat = openChat();
        textView(chat, "\uD83D\uDCB0  Wallet balance").performClick();
        waitShown(chat, "Your wallet balance is ₹0.");
        // An answer that names a screen carries a button to it.
        textView(chat, "➕  Add money").performClick();
        waitShown(chat, "Add money from Add Points");
        List<View> actions = views(chat, R.id.chat_action);
        assertEquals(1, actions.size());
        assertEquals("Add money", ((TextView) actions.get(0)).getText().toString());
        actions.get(0).performClick();
        // The button opens the home screen with open=addmoney, not the page directly.
        Intent page = StandIn.nextStarted();
        assertEquals(DrawerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("addmoney", page.getStringExtra("open"));

        ((EditText) chat.findViewById(R.id.chat_input)).setText("My withdrawal is late");
        // Escalation takes the text already in the input. Afterwards the human button hides and a
        // toast confirms.
        chat.findViewById(R.id.chat_human).performClick();
        StandIn.waitFor(() -> chat.findViewById(R.id.chat_human).getVisibility() == View.GONE);
        assertEquals(chat.getString(R.string.chat_escalated), ShadowToast.getTextOfLatestToast());
        type(chat, "Please check it");
        waitShown(chat, "Support has your message \"Please check it\" and answers here.");

        // Support's push: the open chat takes it, reloads and shows what it missed, the rating prompt with it.
        push("chat", "Support", "New reply");
        waitShown(chat, chat.getString(R.string.chat_rate_prompt));
        assertTrue(shown(chat).contains("Hi, this is Support. I have read \"My withdrawal is late\"."));
        // With the chat open the push is taken there, so no notification is posted.
        assertTrue(notifications().isEmpty());
        textView(chat, "Not helpful").performClick();
        waitShown(chat, chat.getString(R.string.chat_rate_thanks));
        StandIn.waitFor(() -> !standIn.server.recorded("rating").isEmpty());
        // Not helpful is sent as rating 0. The wait before it lets the rating post reach the
        // server.
        assertEquals(0, standIn.server.recorded("rating").get(0).get("rating").getAsInt());
        // No unreachable toast means the rating post did not fail.
        assertNotEquals(chat.getString(R.string.chat_unreachable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadBadgeSupportFabAndPushes() throws Exception {
        standIn.signIn(MOB, "pass123");
        // The pushes below need this runtime permission to post a notification.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String session = "";
        // An escalation made through the API before any screen opens leaves the Starline screen
        // below one unread message.
        api().chatEscalate(MOB, session, "Where is my money?").execute();

        // The Starline screen, opened with its market and number extras, carries the support
        // badge.
        ActivityController<ABActivity> starline = Robolectric.buildActivity(ABActivity.class,
                new Intent(app(), ABActivity.class).putExtra("gm", "ks").putExtra("wap", "919000000000")).setup();
        TextView badge = starline.get().findViewById(R.id.tv_support_badge);
        StandIn.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        starline.get().findViewById(R.id.tv_wappnum).performClick();
        Intent open = StandIn.nextStarted();
        assertEquals(GREETING, open.getStringExtra("greeting"));

        // The Starline screen is paused and stopped under the chat and later restarted and
        // resumed, as on a phone. The badge is checked again after the resume.
        starline.pause().stop();
        ActivityController<SupportChatActivity> chat = Robolectric.buildActivity(SupportChatActivity.class, open).setup();
        waitShown(chat.get(), "Hi, this is Support. I have read \"Where is my money?\".");
        // Shown messages are acknowledged as read.
        StandIn.waitFor(() -> chatLog().stream().allMatch(m -> m.get("role").getAsString().equals("user") || m.has("readAt")));
        chat.pause().stop().destroy();
        starline.restart().resume();
        StandIn.waitFor(() -> badge.getVisibility() == View.GONE);

        // A reply while the chat is closed: its push refreshes the badge and leaves a notification leading to the chat.
        api().chatSend(MOB, session, "Thanks", "en", 0).execute();
        // A push with empty title and body posts no notification.
        push("chat", "", "");
        assertTrue(notifications().isEmpty());
        push("chat", "Support", "You have a new reply");
        StandIn.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals(1, notifications().size());
        // The notification's PendingIntent is unpacked to the Intent it would start.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), tap.getComponent().getClassName());
        assertEquals("chat", tap.getStringExtra("open"));
        // After sign-in Login hands "open" to the home screen, which opens the chat.
        Robolectric.buildActivity(DrawerActivity.class, new Intent(app(), DrawerActivity.class).putExtra("open", "chat")).setup();
        assertEquals(SupportChatActivity.class.getName(), StandIn.nextStarted().getComponent().getClassName());
    }

    @Test
    public void pickedImageAndVideoOpenTheirViewers() throws Exception {
        standIn.signIn(MOB, "pass123");
        SupportChatActivity chat = openChat();
        chat.findViewById(R.id.chat_attach).performClick();
        // Attach asks for content through a result request, answered below with a file URI.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File png = new File(chat.getCacheDir(), "picked.png");
        // 1500 bytes are reported as 1 KB in the echo.
        Files.write(png.toPath(), new byte[1500]);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitShown(chat, "Received your image (1 KB).");
        JsonObject sent = chatLog().get(0);
        assertEquals("image", sent.get("mediaType").getAsString());

        // Tapping the image bubble opens the viewer with the same media URL the server stored.
        views(chat, R.id.chat_bubble).get(0).performClick();
        Intent viewer = StandIn.nextStarted();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(sent.get("media").getAsString(), viewer.getStringExtra("url"));
        Activity image = StandIn.launch(viewer);
        image.findViewById(R.id.close).performClick();
        assertTrue(image.isFinishing());

        // A video in the conversation, reloaded on a push, opens the video player.
        api().chatUpload(text(MOB), text(""), text("video"), text(""), text(""), text("0"),
                MultipartBody.Part.createFormData("file", "clip.mp4", RequestBody.create(new byte[3000], MediaType.parse("video/mp4"))))
                .execute();
        push("chat", "Support", "New reply");
        StandIn.waitFor(() -> !views(chat, R.id.chat_video_play).isEmpty());
        ((View) views(chat, R.id.chat_video_play).get(0).getParent().getParent()).performClick();
        Intent video = StandIn.nextStarted();
        assertEquals(VideoViewerActivity.class.getName(), video.getComponent().getClassName());
        // The third chat record is the uploaded video.
        assertEquals(chatLog().get(2).get("media").getAsString(), video.getStringExtra("url"));
        // With a URL the video viewer stays open.
        assertFalse(StandIn.launch(video).isFinishing());
        // Without a URL there is nothing to play: the viewer closes at once.
        assertTrue(StandIn.launch(new Intent(app(), VideoViewerActivity.class).putExtra("url", "")).isFinishing());
    }

    @Test
    public void voiceNoteRecordedSentAndPlayed() throws Exception {
        standIn.signIn(MOB, "pass123");
        // Granted first, so the mic button starts recording without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SupportChatActivity chat = openChat();
        chat.findViewById(R.id.chat_mic).performClick();
        // The recording sheet is a dialog, found as the latest shown.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(shown(sheet.getWindow().getDecorView()).contains(chat.getString(R.string.chat_voice_listening)));
        // Idling the main looper for 3200 ms runs the timer's posted ticks. The three whole
        // seconds show as 0:03 and reach the note's meta as dur 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("0:03", ((TextView) sheet.findViewById(R.id.vn_timer)).getText().toString());
        sheet.findViewById(R.id.vn_send).performClick();
        waitShown(chat, "Received your voice (2 KB).");
        JsonObject note = chatLog().get(0);
        assertEquals("audio", note.get("mediaType").getAsString());
        assertTrue(note.get("mediaMeta").getAsString().startsWith("{\"dur\":3,\"wave\":["));
        assertTrue(shown(chat).contains("0:03"));

        String media = note.get("media").getAsString();
        // Robolectric's MediaPlayer plays only sources it knows. The note's URL is registered with
        // a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Play turns into the pause glyph while playing, and pausing turns it back.
        textView(chat, "▶").performClick();
        waitShown(chat, "❚❚");
        textView(chat, "❚❚").performClick();
        waitShown(chat, "▶");

        // A cancelled take is deleted and not sent.
        chat.findViewById(R.id.chat_mic).performClick();
        // Waits for a new sheet, not the one from the first take.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.vn_cancel).performClick();
        StandIn.waitFor(() -> true);
        // Only the sent note's file stays in the cache, and the chat log keeps its two records.
        assertEquals(1, chat.getCacheDir().listFiles((d, n) -> n.startsWith("voice_")).length);
        assertEquals(2, chatLog().size());

        // Without the microphone there is no recording.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.chat_mic).performClick();
        // Robolectric only records the permission request, so the answer is fed back by hand as a
        // denial.
        ShadowActivity.PermissionsRequest ask = shadowOf(chat).getLastRequestedPermission();
        chat.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        StandIn.waitFor(() -> true);
        assertEquals(chat.getString(R.string.chat_voice_mic_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkPreviewAndUpdateLink() throws Exception {
        standIn.signIn(MOB, "pass123");
        SupportChatActivity chat = openChat();
        type(chat, "Results are on https://example.com/daily-results");
        // The link gets a preview with the page title and, as a text of its own, the host.
        waitShown(chat, "Daily results");
        assertTrue(shown(chat).contains("example.com\n"));

        textView(chat, "⬆  Update the app").performClick();
        // The update answer shows the APK URL under the rule's base address.
        waitShown(chat, standIn.base + "SGOnline.apk");
        views(chat, R.id.chat_action).get(0).performClick();
        Intent update = StandIn.nextStarted();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("fromChat", false));
        assertEquals(standIn.base + "SGOnline.apk?v=15", update.getStringExtra("url"));

        // With the server's version code at 16 the update screen finds a newer version and shows
        // its dialog.
        standIn.server.set("verCode", "16");
        UpdateActivity screen = StandIn.launch(update);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Update available"));
        View later = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Opened from the chat the update may wait: Later closes it.
        for (View v : laterButtons(later)) v.performClick();
        // The screen itself finishes once Later is tapped.
        StandIn.waitFor(screen::isFinishing);
    }

    private static List<View> laterButtons(View root) {
        // Lays the dialog out first so its buttons count as shown.
        shown(root);
        List<View> all = new ArrayList<>();
        walk(root, all);
        return all.stream().filter(v -> v instanceof TextView t && t.getText().toString().equals("Later")).toList();
    }

    @Test
    public void sendingRulesAndFailures() throws Exception {
        standIn.signIn(MOB, "pass123");
        SupportChatActivity chat = openChat();
        // A blank message is not sent.
        type(chat, "   ");
        StandIn.waitFor(() -> true);
        // A blank message reaches no log, and the welcome panel stays.
        assertTrue(chatLog().isEmpty());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_welcome).getVisibility());

        // A send that fails is marked, and a tap sends it again.
        standIn.server.set("fail", "1");
        type(chat, "Hello?");
        waitShown(chat, chat.getString(R.string.chat_not_sent));
        // Tapping the marked bubble resends it. The no-answer reply shows the resend arrived, and
        // the not-sent mark clears.
        views(chat, R.id.chat_bubble).get(0).performClick();
        waitShown(chat, "I found no answer to \"Hello?\"");
        assertFalse(shown(chat).contains(chat.getString(R.string.chat_not_sent)));

        // A blocked account's message is refused.
        standIn.server.set("chatBlocked", "1");
        type(chat, "Anyone there?");
        waitShown(chat, chat.getString(R.string.chat_not_sent));
        // A blocked account's send is marked not sent, with a toast about the block.
        assertEquals(chat.getString(R.string.chat_blocked_hint), ShadowToast.getTextOfLatestToast());

        // Chat switched off: the screen says so and closes.
        standIn.server.set("chatOn", "0");
        SupportChatActivity off = openChat();
        // loaded() returns here because the screen finishes instead of loading its history.
        assertTrue(off.isFinishing());
        assertEquals(off.getString(R.string.chat_unreachable), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ legacy chat screen

    @Test
    public void legacyChatOpensFromItsIntent() {
        Activity legacy = StandIn.launch(new Intent(app(), ChatActivity.class));
        // The older chat screen starts from a bare intent and shows Messages.
        assertTrue(shown(legacy).contains("Messages"));
    }
}
