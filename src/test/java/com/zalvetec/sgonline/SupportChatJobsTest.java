package com.zalvetec.sgonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalvetec.sgonline.firebasedir.MyFirebaseMessagingService;
import com.zalvetec.sgonline.livechat.CallController;
import com.zalvetec.sgonline.livechat.ChatSocket;
import com.zalvetec.sgonline.livechat.LiveSession;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** Job 1 (support chat) and job 3 (legacy chat screen). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupportChatJobsTest.FreshApp.class)
public class SupportChatJobsTest {
    @Rule public StandIn standIn = new StandIn();

    static final String MOB = "9876543210";

    /**
     * The app, with the process-wide call controller and live session of an earlier test dropped
     * first: in a real process they live as long as the one Application; here each test has its own.
     */
    public static class FreshApp extends SgApplication {
        @Override
        public void onCreate() {
            forgetLiveState();
            super.onCreate();
        }
    }

    static void forgetLiveState() {
        try {
            Field live = LiveSession.class.getDeclaredField("instance");
            live.setAccessible(true);
            LiveSession old = (LiveSession) live.get(null);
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
        forgetLiveState();
    }

    /** Lays the view tree out so the chat list binds its rows, then collects every shown text. */
    static String shown(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        StringBuilder b = new StringBuilder();
        texts(root, b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView t) b.append(t.getText()).append('\n');
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b);
    }

    /** The shown view with exactly this text (after a layout pass). */
    static TextView textView(Activity a, String text) {
        shown(a);
        TextView[] hit = new TextView[1];
        find(a.getWindow().getDecorView(), text, hit);
        assertNotNull("no view shows \"" + text + "\" in:\n" + shown(a), hit[0]);
        return hit[0];
    }

    private static void find(View v, String text, TextView[] hit) {
        if (!v.isShown() || hit[0] != null) return;
        if (v instanceof TextView t && t.getText().toString().equals(text)) hit[0] = t;
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), text, hit);
    }

    static void waitShown(Activity a, String text) {
        StandIn.waitFor(() -> shown(a).contains(text));
    }

    /** Opens the chat as the support button does (with its greeting) and waits for config and history. */
    static SupportChatActivity openChat(StandIn standIn) {
        SupportChatActivity chat = StandIn.launch(new Intent(StandIn.app(), SupportChatActivity.class)
                .putExtra("greeting", "Hi! How can we help you today?"));
        StandIn.waitFor(() -> chat.findViewById(R.id.chat_human).getVisibility() == View.VISIBLE
                || chat.findViewById(R.id.chat_list).getVisibility() != View.VISIBLE);
        return chat;
    }

    static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    static void push(String type, String title, String body) {
        new MyFirebaseMessagingService().onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("type", type).addData("title", title).addData("body", body).build());
    }

    static List<JsonObject> chatOf(StandIn standIn) {
        return standIn.server.recorded("chat");
    }

    @Test
    public void chatFromGamesSupportButton() throws Exception {
        standIn.signIn(MOB, "pass123");
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class, new Intent()).setup().get();
        View icon = home.findViewById(R.id.iv_support_icon);
        StandIn.waitFor(() -> shadowOf(((android.widget.ImageView) icon).getDrawable()).getCreatedFromResId() == R.drawable.ic_chat_24);
        home.findViewById(R.id.tv_wappnum).performClick();
        SupportChatActivity chat = StandIn.launch(StandIn.nextStarted());
        waitShown(chat, "Hi Test User! How can we help you today?");

        type(chat, "What is my wallet balance?");
        waitShown(chat, "Your wallet balance is ₹0.");
        System.out.println("SHOWN1 " + shown(chat));
        JsonObject mine = chatOf(standIn).get(0);
        assertEquals("What is my wallet balance?", mine.get("body").getAsString());
        assertEquals("user", mine.get("role").getAsString());
    }

    static void settle() throws Exception {
        for (int i = 0; i < 10; i++) { StandIn.waitFor(() -> true); Thread.sleep(150); }
    }

    @Test
    public void explore() throws Exception {
        standIn.signIn(MOB, "pass123");
        SupportChatActivity chat = openChat(standIn);
        System.out.println("SHOWN2 " + shown(chat));
        chat.findViewById(R.id.chat_menu).performClick();
        android.view.ViewGroup menu = chat.findViewById(R.id.chat_menu);
        menu.getChildAt(0).performClick();
        settle();
        System.out.println("SHOWN2b " + shown(chat));
        menu.getChildAt(5).performClick();
        settle();
        System.out.println("SHOWN2c " + shown(chat));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("My withdrawal is late");
        chat.findViewById(R.id.chat_human).performClick();
        settle();
        System.out.println("SHOWN3 " + shown(chat) + " toast " + ShadowToast.getTextOfLatestToast());
        type(chat, "see https://example.com/daily-results please");
        settle();
        System.out.println("SHOWN4 " + shown(chat));
        push("chat", "Support", "New message");
        settle();
        System.out.println("SHOWN5 " + shown(chat));
        System.out.println("LIVE " + LiveSession.get(chat).socket().isLive());
        System.out.println("REC " + chatOf(standIn));
    }

    @Test
    public void legacyChatOpensFromItsIntent() {
        Activity legacy = StandIn.launch(new Intent(StandIn.app(), com.zalvetec.sgonline.chat.ChatActivity.class));
        assertTrue(shown(legacy).contains("Messages"));
    }
}
