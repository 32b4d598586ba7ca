package com.zalvetec.sgonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.zalvetec.sgonline.livechat.CallController;
import com.zalvetec.sgonline.livechat.LiveSession;
import com.zalvetec.sgonline.livechat.PlayerCallActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Job 2: voice calls with support over the chat socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupportChatJobsTest.FreshApp.class)
public class CallJobsTest {
    @Rule public StandIn standIn = new StandIn();

    static final String MOB = SupportChatJobsTest.MOB;

    @After
    public void dropLiveState() {
        SupportChatJobsTest.forgetLiveState();
    }

    List<String> actions() {
        return standIn.server.recorded("call").stream().map(c -> c.get("action").getAsString()).toList();
    }

    static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    static CallController calls() {
        return CallController.get(StandIn.app());
    }

    /** The chat, signed in, with its live socket up. */
    SupportChatActivity liveChat() throws Exception {
        standIn.signIn(MOB, "pass123");
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        SupportChatActivity chat = SupportChatJobsTest.openChat(standIn);
        StandIn.waitFor(() -> LiveSession.get(chat).socket().isLive());
        return chat;
    }

    static void settle() throws Exception {
        SupportChatJobsTest.settle();
    }

    @Test
    public void explore() throws Exception {
        SupportChatActivity chat = liveChat();
        Toolbar bar = chat.findViewById(R.id.toolbar_chat);
        MenuItem call = bar.getMenu().getItem(0);
        System.out.println("CALLITEM " + call.isVisible() + " " + call.getTitle());
        bar.getMenu().performIdentifierAction(call.getItemId(), 0);
        settle();
        System.out.println("STATE " + calls().state() + " actions " + actions());
        Intent screen = shadowOf(app()).getNextStartedActivity();
        System.out.println("SCREEN " + screen);
        PlayerCallActivity ui = StandIn.launch(screen);
        settle();
        System.out.println("UI " + SupportChatJobsTest.shown(ui));
        ui.findViewById(R.id.call_mute).performClick();
        ui.findViewById(R.id.call_speaker).performClick();
        settle();
        System.out.println("UI2 " + SupportChatJobsTest.shown(ui));
        System.out.println("SERVICE " + shadowOf(app()).getNextStartedService());
        ui.findViewById(R.id.call_minimise).performClick();
        Activity other = StandIn.launch(new Intent(StandIn.app(), NotificationSettingsActivity.class));
        settle();
        System.out.println("PILL " + SupportChatJobsTest.shown(other));
        ui.findViewById(R.id.call_end);
        calls().hangUp();
        settle();
        System.out.println("END " + calls().snapshot().outcome + " actions " + actions());
    }
}
