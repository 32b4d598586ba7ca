/*
 * Runs the support chat screen as one flow. onCreate wires the views and calls loadConfig; a good
 * config sets the controls and bot menu, holds the live socket and then loads the history, and a
 * failed one still loads the history. All messages live in one list that the inner Adapter reads
 * directly, so every change goes through add, changed or a notify call. The static current
 * reference lets pushes and recalls from other code reach the open screen, always by posting to
 * the main-thread Handler. onStart and onStop pair the live-socket hold, the call listener and
 * audio playback.
 */
package com.zalvetec.sgonline;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvetec.sgonline.api.files.MyApi;
import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.ChatConfig;
import com.zalvetec.sgonline.api.response.ChatControls;
import com.zalvetec.sgonline.api.response.ChatHistory;
import com.zalvetec.sgonline.api.response.ChatMenuItem;
import com.zalvetec.sgonline.api.response.ChatMessage;
import com.zalvetec.sgonline.api.response.ChatReply;
import com.zalvetec.sgonline.api.response.ChatUpload;
import com.zalvetec.sgonline.api.response.LinkPreview;
import com.zalvetec.sgonline.livechat.AudioPlayback;
import com.zalvetec.sgonline.livechat.CallController;
import com.zalvetec.sgonline.livechat.ImageViewerActivity;
import com.zalvetec.sgonline.livechat.LinkPreviews;
import com.zalvetec.sgonline.livechat.LiveSession;
import com.zalvetec.sgonline.livechat.VideoViewerActivity;
import com.zalvetec.sgonline.livechat.VoiceNoteDialog;
import com.zalvetec.sgonline.livechat.WaveformView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The in-app support chat.
 *
 * The config ({@code chatConfig}) says which controls are on, carries the bot
 * menu, the update link and the live socket's URL; the history
 * ({@code chatHistory}) fills the list and is acknowledged as read. The player
 * types ({@code chatSend}), picks menu entries ({@code chatMenu}), sends
 * photos and voice notes ({@code chatUpload}), asks for a person
 * ({@code chatEscalate}) and rates a finished conversation
 * ({@code chatRate}); bot and agent replies come back in the answers and,
 * while the screen is open, through chat pushes that reload the history.
 *
 * Calls with support run through {@link CallController}: the toolbar's call
 * action starts one, and the call strip at the top shows it, answers an
 * incoming ring and mutes, switches the speaker or hangs up.
 */
public class SupportChatActivity extends AppCompatActivity implements CallController.Listener {

    /** A sent message with no answer after this long is marked not sent. */
    private static final long SEND_TIMEOUT_MS = 20_000L;

    /** The typing line goes away by itself after this long. */
    private static final long TYPING_MS = 15_000L;

    /** How long the outcome of an ended call stays on the strip. */
    private static final long CALL_HIDE_MS = 4_000L;

    /** The chat screen that is open, if any; pushes and recalls reach it here. */
    private static WeakReference<SupportChatActivity> current = new WeakReference<>(null);

    /**
     * Shared callback for calls whose answer does not matter, such as the read acknowledgement:
     * both the answer and any failure are dropped.
     */
    private static final Callback<ChatReply> IGNORE = new Callback<ChatReply>() {
        @Override public void onResponse(Call<ChatReply> call, Response<ChatReply> response) { }
        @Override public void onFailure(Call<ChatReply> call, Throwable t) { }
    };

    /**
     * Every delayed or posted task goes through this Handler, and onDestroy removes all of them so
     * none runs on a closed screen.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * These three are single instances so removeCallbacks can cancel exactly the pending copy
     * before a new one is posted; showing typing twice restarts its timer instead of stacking two.
     */
    private final Runnable callHide = new SupportChatTask(this, 4);
    private final Runnable sendTimeout = new SupportChatTask(this, 5);
    private final Runnable typingOff = new SupportChatTask(this, 6);

    /**
     * Read once in onCreate from default preferences and sent with every chat call; an empty
     * string when nothing is stored.
     */
    private String mob;
    private String usessid;
    private ChatConfig config;
    /**
     * A default instance until the config, history or a reply supplies one, so applyControls can
     * run in onCreate before any answer.
     */
    private ChatControls controls = new ChatControls();
    /**
     * Taken from the history or an upload answer; it stays 0 until one arrives, and rate() sends
     * it as it is.
     */
    private long threadId;
    /**
     * Set from the history or from the first reply that escalates; once true, the ask-for-a-person
     * button stays hidden.
     */
    private boolean escalated;
    /**
     * started gates holdLive, resumed answers isVisible and onPush, and liveHeld makes sure the
     * socket is acquired and released only once each.
     */
    private boolean started;
    private boolean resumed;
    private boolean liveHeld;

    /**
     * The adapter's only data; list indexes are adapter positions. Messages of mine with id 0 are
     * still waiting for the server or have failed.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /** Texts sent and not yet answered. */
    private final List<ChatMessage> sending = new ArrayList<>();
    /**
     * Set by the Reply entry of the long-press menu; mine() consumes it and clears it, so each
     * reply quotes once.
     */
    private ChatMessage replyTo;
    /** The bot menu levels walked into; the top is shown. */
    private final ArrayDeque<List<ChatMenuItem>> menuLevels = new ArrayDeque<>();

    private CallController calls;
    /**
     * The previous call snapshot, compared in onCallChanged to notice that a call has ended
     * between two snapshots.
     */
    private CallController.Snapshot lastCall;

    private Adapter adapter;
    private RecyclerView list;
    private View welcome;
    private TextView welcomeSub;
    private View menuScroll;
    private ViewGroup menuBox;
    private View typing;
    private View human;
    private View replyBar;
    private TextView replyName;
    private TextView replyText;
    private EditText input;
    private View send;
    private View attach;
    private View mic;
    private MenuItem callItem;
    private View callPanel;
    private TextView callTitle;
    private TextView callStatus;
    private View callAnswer;
    private TextView callMute;
    private TextView callSpeaker;
    private View callEnd;

    /** Runs once the microphone permission is granted. */
    private Runnable afterMic;
    /**
     * String resource shown if the permission is refused; always set together with afterMic.
     */
    private int micDeniedText;

    /**
     * Launchers must be registered before the activity starts, so both are created as field
     * initializers. The pending action runs only on grant and is posted to the main Handler.
     */
    private final ActivityResultLauncher<String> micPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    main.post(afterMic);
                } else {
                    Toast.makeText(this, micDeniedText, Toast.LENGTH_LONG).show();
                }
            });

    private final ActivityResultLauncher<String> pickImages =
            registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), uris -> {
                if (uris != null && !uris.isEmpty()) {
                    // The picked list is copied because uploadPickedUris takes an ArrayList.
                    uploadPickedUris(this, new ArrayList<>(uris));
                }
            });

    // ------------------------------------------------------------ statics

    /** The app language as the chat server knows it: "en", "hi" or "kn". */
    public static String appLang() {
        // toLanguageTags lists the app locales most-preferred first, and only the start of the
        // first one is checked. For example "hi-IN,en" gives "hi", "en,hi" gives "en", and an
        // empty list (no app locale set) gives "en".
        String tags = AppCompatDelegate.getApplicationLocales().toLanguageTags();
        if (tags.startsWith("hi")) return "hi";
        if (tags.startsWith("kn")) return "kn";
        return "en";
    }

    /** Is the chat in front of the player? */
    public static boolean isVisible() {
        SupportChatActivity a = current.get();
        return a != null && a.resumed;
    }

    /**
     * A chat push arrived (on any thread): the chat in front reloads its
     * history and takes the push, so no notification is shown.
     */
    public static boolean onPush() {
        // Only a resumed screen takes the push; a paused or missing one returns false. Posting
        // moves the reload onto the main thread, whatever thread the push arrived on.
        SupportChatActivity a = current.get();
        if (a == null || !a.resumed) return false;
        a.main.post(new SupportChatTask(a, 1));
        return true;
    }

    /** A broadcast was taken back: an open chat drops it from its list. */
    public static void onBcastRecall(Context context, long broadcastId) {
        // Unlike onPush, this works whenever a chat screen exists, resumed or not, so the recalled
        // broadcast is already gone when the player comes back.
        SupportChatActivity a = current.get();
        if (a != null) {
            a.main.post(() -> a.removeBroadcast(broadcastId));
        }
    }

    // ---------------------------------------------------------- lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout brings its own toolbar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_support_chat);
        // A newer chat screen replaces the reference; onDestroy of an older one clears it only if
        // it still points at that older screen.
        current = new WeakReference<>(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mob = prefs.getString("umob", "");
        usessid = prefs.getString("usessid", "");
        calls = CallController.get(this);

        Toolbar toolbar = findViewById(R.id.toolbar_chat);
        toolbar.setTitle(R.string.chat_toolbar_title);
        // The toolbar's navigation icon closes the screen through the click listener.
        toolbar.setNavigationOnClickListener(new SupportChatClickListener(this, 13));
        callItem = toolbar.getMenu().add(R.string.chat_call);
        callItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        callItem.setOnMenuItemClickListener(item -> {
            onStartCallTap(this, toolbar);
            return true;
        });
        // The call action starts hidden; applyControls and onCallChanged show it once the config
        // allows calls and no call is running.
        callItem.setVisible(false);

        list = findViewById(R.id.chat_list);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom, next to the composer.
        layout.setStackFromEnd(true);
        list.setLayoutManager(layout);
        adapter = new Adapter(this);
        list.setAdapter(adapter);

        welcome = findViewById(R.id.chat_welcome);
        welcomeSub = findViewById(R.id.chat_welcome_sub);
        menuScroll = findViewById(R.id.chat_menu_scroll);
        menuBox = findViewById(R.id.chat_menu);
        typing = findViewById(R.id.chat_typing);
        human = findViewById(R.id.chat_human);
        replyBar = findViewById(R.id.chat_reply_bar);
        replyName = findViewById(R.id.chat_reply_name);
        replyText = findViewById(R.id.chat_reply_text);
        input = findViewById(R.id.chat_input);
        send = findViewById(R.id.chat_send);
        attach = findViewById(R.id.chat_attach);
        mic = findViewById(R.id.chat_mic);
        callPanel = findViewById(R.id.chat_call_panel);
        callTitle = findViewById(R.id.chat_call_title);
        callStatus = findViewById(R.id.chat_call_status);
        callAnswer = findViewById(R.id.chat_call_answer);
        callMute = findViewById(R.id.chat_call_mute);
        callSpeaker = findViewById(R.id.chat_call_speaker);
        callEnd = findViewById(R.id.chat_call_end);

        findViewById(R.id.chat_reply_cancel).setOnClickListener(new SupportChatClickListener(this, 0));
        send.setOnClickListener(new SupportChatClickListener(this, 1));
        human.setOnClickListener(new SupportChatClickListener(this, 2));
        attach.setOnClickListener(new SupportChatClickListener(this, 3));
        mic.setOnClickListener(new SupportChatClickListener(this, 4));
        input.setOnClickListener(new SupportChatClickListener(this, 5));
        callAnswer.setOnClickListener(new SupportChatClickListener(this, 7));
        callMute.setOnClickListener(new SupportChatClickListener(this, 8));
        callSpeaker.setOnClickListener(new SupportChatClickListener(this, 9));
        callEnd.setOnClickListener(new SupportChatClickListener(this, 10));
        callPanel.setOnClickListener(new SupportChatClickListener(this, 11));

        // The greeting the support button had; the config's greeting stands in when there is none.
        String greeting = getIntent().getStringExtra("greeting");
        // The greeting from the intent wins; the config's greeting replaces the default only when
        // no intent greeting was given.
        welcomeSub.setText(TextUtils.isEmpty(greeting) ? getString(R.string.chat_greeting_default) : greeting);
        // At this point config is null and controls are the defaults, so the person button and the
        // call action stay hidden until loadConfig answers.
        applyControls();
        loadConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // May do nothing yet if the config has not arrived; loadConfig calls holdLive again once
        // it has the socket URL.
        holdLive();
        calls.addListener(this);
        // AudioPlayback keeps a single static listener, so only the screen in front gets playback
        // updates; onStop clears it.
        AudioPlayback.listener = new SupportChatTask(this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        calls.removeListener(this);
        AudioPlayback.listener = null;
        // Leaving the screen stops any voice note that is playing.
        AudioPlayback.stop();
        // The hold is released only if onStart or loadConfig acquired it, always with the same
        // "chat" tag.
        if (liveHeld) {
            liveHeld = false;
            LiveSession.get(this).release("chat");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the send timeout, typing timer, call hide and any posted push reloads, so none
        // of them runs after the screen is gone.
        main.removeCallbacksAndMessages(null);
        if (current.get() == this) {
            current = new WeakReference<>(null);
        }
    }

    /** Keep the live socket open while the chat is shown, once its URL is known. */
    private void holdLive() {
        // Both the started flag and a non-empty socket URL are needed, which is why this is called
        // from onStart and again after the config arrives; liveHeld stops a second acquire.
        if (started && !liveHeld && config != null && !TextUtils.isEmpty(config.wsUrl)) {
            liveHeld = true;
            // The URL is set before the hold is taken, so the socket opens at the config's
            // address.
            LiveSession.get(this).socket().setUrl(config.wsUrl);
            LiveSession.get(this).acquire("chat");
        }
    }

    private MyApi api() {
        return UrlFile.getInstance1().getMyApi1();
    }

    // ------------------------------------------------------- config, history

    private void loadConfig() {
        api().chatConfigFor(appLang(), mob, usessid).enqueue(new Callback<ChatConfig>() {
            @Override
            public void onResponse(Call<ChatConfig> call, Response<ChatConfig> response) {
                ChatConfig cfg = response.body();
                // Answers that arrive after the screen has started finishing are ignored.
                if (isFinishing()) return;
                if (cfg == null) {
                    // A missing body is handled like a network failure, so the history still loads
                    // with the default controls.
                    onFailure(call, new IllegalStateException("no chat config"));
                    return;
                }
                if (!cfg.on) {
                    // Chat was switched off: nothing to talk to.
                    Toast.makeText(SupportChatActivity.this, R.string.chat_unreachable, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                config = cfg;
                if (cfg.controls != null) controls = cfg.controls;
                // The config's greeting is used only when the intent brought none.
                if (TextUtils.isEmpty(getIntent().getStringExtra("greeting")) && !TextUtils.isEmpty(cfg.greeting)) {
                    welcomeSub.setText(cfg.greeting);
                }
                // A new config replaces the whole menu, so any open sub-level is dropped and the
                // root is shown.
                menuLevels.clear();
                showMenu();
                applyControls();
                holdLive();
                // The controls are applied before the history is requested; the history answer may
                // then replace them again.
                loadHistory();
            }

            @Override
            public void onFailure(Call<ChatConfig> call, Throwable t) {
                if (isFinishing()) return;
                Toast.makeText(SupportChatActivity.this, R.string.chat_unreachable, Toast.LENGTH_LONG).show();
                // Even without a config the history is loaded, so past messages still show; the
                // menu, the person button and calls stay off.
                loadHistory();
            }
        });
    }

    private void loadHistory() {
        api().chatHistory(mob, usessid).enqueue(new Callback<ChatHistory>() {
            @Override
            public void onResponse(Call<ChatHistory> call, Response<ChatHistory> response) {
                ChatHistory history = response.body();
                // An empty answer changes nothing, and the messages already on screen stay.
                if (history == null || isFinishing()) return;
                threadId = history.threadId;
                escalated = history.escalate;
                if (history.controls != null) controls = history.controls;
                // Messages the server does not have yet (unsent, failed) stay at the end.
                List<ChatMessage> local = new ArrayList<>();
                for (ChatMessage m : messages) {
                    // Only my messages with id 0 are kept: those still sending, uploading or
                    // failed. For example, a history of two server messages plus one failed text
                    // of mine becomes the two server messages followed by the failed one.
                    if (m.id == 0 && m.isMine()) local.add(m);
                }
                messages.clear();
                if (history.data != null) messages.addAll(history.data);
                messages.addAll(local);
                adapter.notifyDataSetChanged();
                scrollToEnd();
                applyControls();
                // The highest id in the merged list is acknowledged as read; with no stored
                // messages (all ids 0) nothing is sent.
                long upto = 0;
                for (ChatMessage m : messages) upto = Math.max(upto, m.id);
                if (upto > 0) {
                    api().chatAck(mob, usessid, upto, "read").enqueue(IGNORE);
                }
            }

            @Override
            public void onFailure(Call<ChatHistory> call, Throwable t) {
                if (isFinishing()) return;
                Toast.makeText(SupportChatActivity.this, R.string.chat_unreachable, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Show or hide the controls the server allows, and the person and call entries. */
    private void applyControls() {
        input.setEnabled(controls.canText);
        send.setVisibility(controls.canText ? View.VISIBLE : View.GONE);
        // The server's note replaces the hint only while texting is off; otherwise the hint shows
        // whether a person or the bot is answering.
        if (!controls.canText && !TextUtils.isEmpty(controls.note)) {
            input.setHint(controls.note);
        } else {
            input.setHint(escalated ? R.string.chat_hint_agent : R.string.chat_hint);
        }
        attach.setVisibility(controls.canMedia ? View.VISIBLE : View.GONE);
        mic.setVisibility(controls.canVoice ? View.VISIBLE : View.GONE);
        // The person button needs a loaded config and is hidden for good once escalated.
        human.setVisibility(escalated || config == null ? View.GONE : View.VISIBLE);
        // The call action needs a config, calls allowed by the controls, and no call already
        // running.
        callItem.setVisible(config != null && controls.canCall && !calls.inCall());
        // This can only hide the menu; showMenu is what shows it again.
        if (!controls.canMenu) menuScroll.setVisibility(View.GONE);
        welcome.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // ------------------------------------------------------------ messages

    private void add(ChatMessage m) {
        // A local time in the same shape the adapter reads: characters 0 to 10 give the day and 11
        // to 16 the HH:mm label.
        if (m.createdAt == null) {
            m.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
        messages.add(m);
        adapter.notifyItemInserted(messages.size() - 1);
        // The welcome panel only shows while the list is empty, and any added message ends that.
        welcome.setVisibility(View.GONE);
        scrollToEnd();
    }

    private void changed(ChatMessage m) {
        int i = messages.indexOf(m);
        // A message no longer in the list, for example after a history reload replaced it, is
        // simply not redrawn.
        if (i >= 0) adapter.notifyItemChanged(i);
    }

    private void scrollToEnd() {
        if (!messages.isEmpty()) list.scrollToPosition(messages.size() - 1);
    }

    private void removeBroadcast(long broadcastId) {
        // Only broadcast messages with the matching broadcast id are removed; when none match, the
        // list is not redrawn.
        boolean removed = messages.removeIf(m -> m.isBroadcast() && m.bcastIdLong() == broadcastId);
        if (removed) {
            adapter.notifyDataSetChanged();
            welcome.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** A new message of mine quotes the message being replied to, if any. */
    private ChatMessage mine(String body) {
        // The quote is built locally with an empty agent name so the bubble shows it at once;
        // onReply swaps in the server's quote when one comes back.
        ChatMessage m = new ChatMessage(ChatMessage.USER, body);
        if (replyTo != null) {
            m.replyTo = replyTo.id;
            m.quote = new ChatMessage.Quote(replyTo.id, replyTo.role, "", replyTo.body, mediaOf(replyTo));
        }
        // Clearing right after quoting means the reply bar applies to this one message only.
        onClearReplyTap(this, null);
        return m;
    }

    /**
     * Used for the first send and for retries of the same message object, so failed is reset and
     * the bubble redrawn as pending.
     */
    private void send(ChatMessage m) {
        m.failed = false;
        sending.add(m);
        changed(m);
        showTyping();
        main.removeCallbacks(sendTimeout);
        // One shared timer, restarted on every send: it counts from the latest send and marks
        // every text still pending. Example: texts sent at 0 s and 10 s both turn not-sent at 30 s
        // if neither has been answered.
        main.postDelayed(sendTimeout, SEND_TIMEOUT_MS);
        api().chatSend(mob, usessid, m.body, appLang(), m.replyTo).enqueue(new Callback<ChatReply>() {
            @Override
            public void onResponse(Call<ChatReply> call, Response<ChatReply> response) {
                sending.remove(m);
                ChatReply r = response.body();
                // No body, a false status and a blocked player all count as not sent; only the
                // blocked case adds a hint.
                if (r == null || !r.status || r.blocked) {
                    m.failed = true;
                    changed(m);
                    onTypingOff(SupportChatActivity.this);
                    if (r != null && r.blocked) {
                        Toast.makeText(SupportChatActivity.this, R.string.chat_blocked_hint, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                m.failed = false;
                // A plain text brings no menu action, so a bot reply gets no action button.
                onReply(m, r, null);
            }

            @Override
            public void onFailure(Call<ChatReply> call, Throwable t) {
                sending.remove(m);
                m.failed = true;
                changed(m);
                onTypingOff(SupportChatActivity.this);
            }
        });
    }

    /**
     * The server's answer to something the player sent: the stored id of the
     * player's message, the bot's reply (with the action the menu entry
     * names), new controls, and whether a person has taken over.
     */
    private void onReply(ChatMessage sent, ChatReply r, String action) {
        if (sent != null) {
            // Giving the message its stored id makes it a server message: the next history reload
            // no longer keeps it as local, and its ticks leave the waiting state.
            if (r.id > 0) sent.id = r.id;
            if (r.quote != null) sent.quote = r.quote;
            changed(sent);
        }
        if (r.controls != null) controls = r.controls;
        // The toast shows only on the first switch to a person.
        if (r.escalate && !escalated) {
            escalated = true;
            Toast.makeText(this, R.string.chat_escalated, Toast.LENGTH_LONG).show();
        }
        onTypingOff(this);
        // A bot bubble is added only when the answer has reply text; a bare acknowledgement just
        // updates my message.
        if (!TextUtils.isEmpty(r.reply)) {
            ChatMessage bot = new ChatMessage(ChatMessage.BOT, r.reply);
            bot.action = action;
            add(bot);
        }
        applyControls();
        // After any answer the menu goes back to its root level.
        menuLevels.clear();
        showMenu();
    }

    private void showTyping() {
        typing.setVisibility(View.VISIBLE);
        main.removeCallbacks(typingOff);
        // The typing line goes away by itself after TYPING_MS unless an answer hides it first.
        main.postDelayed(typingOff, TYPING_MS);
    }

    /**
     * The note may be empty, as it is after a voice note left instead of a call.
     */
    private void escalate(String note) {
        api().chatEscalate(mob, usessid, note).enqueue(new Callback<ChatReply>() {
            @Override
            public void onResponse(Call<ChatReply> call, Response<ChatReply> response) {
                ChatReply r = response.body();
                if (r == null || !r.status) {
                    Toast.makeText(SupportChatActivity.this,
                            r != null && !TextUtils.isEmpty(r.message) ? r.message : getString(R.string.chat_unreachable),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // A successful answer always counts as escalated, even if its flag is unset, so
                // onReply switches the screen to the person mode.
                r.escalate = true;
                onReply(null, r, null);
            }

            @Override
            public void onFailure(Call<ChatReply> call, Throwable t) {
                Toast.makeText(SupportChatActivity.this, R.string.chat_unreachable, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void rate(ChatMessage m, int rating) {
        // The rating shows as done before the server answers, and onFailure undoes it.
        m.ratedLocal = true;
        changed(m);
        api().chatRate(mob, usessid, threadId, rating).enqueue(new Callback<ChatReply>() {
            @Override
            public void onResponse(Call<ChatReply> call, Response<ChatReply> response) {
                ChatReply r = response.body();
                // A missing or unsuccessful answer goes down the same path as a network failure.
                if (r == null || !r.status) onFailure(call, new IllegalStateException("not rated"));
            }

            @Override
            public void onFailure(Call<ChatReply> call, Throwable t) {
                m.ratedLocal = false;
                changed(m);
                Toast.makeText(SupportChatActivity.this, R.string.chat_unreachable, Toast.LENGTH_LONG).show();
            }
        });
    }

    // -------------------------------------------------------------- uploads

    private void upload(String kind, File file, String mime, String meta) {
        // The body is empty, but a pending reply quote still applies to the upload.
        ChatMessage m = mine("");
        m.localFile = file.getAbsolutePath();
        m.localMime = mime;
        m.localMeta = meta;
        m.localKind = kind;
        add(m);
        startUpload(m);
    }

    /**
     * Also used by retry, which uploads the same cached file again for the same message.
     */
    private void startUpload(ChatMessage m) {
        m.failed = false;
        changed(m);
        File file = new File(m.localFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(file, MediaType.parse(m.localMime)));
        // Every text field is sent as a plain-text part, with an empty string for null; the reply
        // id goes as its decimal string, which is "0" when nothing is quoted.
        api().chatUpload(text(mob), text(usessid), text(m.localKind), text(""), text(m.localMeta),
                text(String.valueOf(m.replyTo)), part).enqueue(new Callback<ChatUpload>() {
            @Override
            public void onResponse(Call<ChatUpload> call, Response<ChatUpload> response) {
                ChatUpload u = response.body();
                if (u == null || !u.status) {
                    m.failed = true;
                    changed(m);
                    Toast.makeText(SupportChatActivity.this,
                            u != null && !TextUtils.isEmpty(u.message) ? u.message : getString(R.string.chat_upload_failed),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                m.media = u.media;
                m.mediaType = u.mediaType;
                if (u.threadId > 0) threadId = u.threadId;
                // The upload answer is repacked as a ChatReply so onReply handles both paths the
                // same way; its controls stay null, so the current controls are kept.
                ChatReply r = new ChatReply();
                r.id = u.id;
                r.quote = u.quote;
                r.escalate = u.escalate;
                r.reply = u.reply;
                onReply(m, r, null);
            }

            @Override
            public void onFailure(Call<ChatUpload> call, Throwable t) {
                m.failed = true;
                changed(m);
                Toast.makeText(SupportChatActivity.this, R.string.chat_upload_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static RequestBody text(String value) {
        return RequestBody.create(value == null ? "" : value, MediaType.parse("text/plain"));
    }

    /** The picked content copied into the cache, so it can be shown and sent again; null if unreadable. */
    private File copyToCache(Uri uri, int n) {
        // The time and the index n together name the file, so several pictures copied within the
        // same millisecond still get different names.
        File out = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + "_" + n);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            // The loop stops when read returns -1 at the end of the stream.
            for (int k; (k = in.read(buf)) > 0; ) os.write(buf, 0, k);
            return out;
        } catch (Exception e) {
            // On any failure the partly written file is removed before null is returned.
            out.delete();
            return null;
        }
    }

    // ----------------------------------------------------------------- menu

    /** The bot menu level on top (the config's menu when none is open), with a back entry below the root. */
    private void showMenu() {
        // With an empty stack and a config, the root menu is shown; without a config, peek on the
        // empty stack gives null and the menu stays hidden.
        List<ChatMenuItem> items = menuLevels.isEmpty() && config != null ? config.menu : menuLevels.peek();
        menuBox.removeAllViews();
        boolean show = config != null && config.menuOn && controls.canMenu && items != null && !items.isEmpty();
        menuScroll.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) return;
        if (!menuLevels.isEmpty()) {
            // The back chip comes first and only below the root level.
            menuBox.addView(chip(getString(R.string.chat_back), new SupportChatClickListener(this, 12)));
        }
        for (ChatMenuItem item : items) {
            // An icon, when given, goes before the label with two spaces between them.
            String label = TextUtils.isEmpty(item.icon) ? item.label : item.icon + "  " + item.label;
            menuBox.addView(chip(label, new ActionClickListener(11, this, item)));
        }
    }

    private TextView chip(String label, View.OnClickListener click) {
        // Sizes are in dp and converted with the screen density; for example 12 dp becomes 24 px
        // at density 2.0.
        float dp = getResources().getDisplayMetrics().density;
        TextView chip = new TextView(this);
        chip.setText(label);
        chip.setTextColor(0xFF6A0129);
        chip.setBackgroundColor(0xFFF6E9EE);
        chip.setPadding(Math.round(12 * dp), Math.round(8 * dp), Math.round(12 * dp), Math.round(8 * dp));
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Math.round(4 * dp), Math.round(4 * dp), Math.round(4 * dp), Math.round(4 * dp));
        chip.setLayoutParams(lp);
        chip.setOnClickListener(click);
        return chip;
    }

    /** A leaf of the menu: shown as the player's message, answered by the server. */
    private void chooseMenu(ChatMenuItem item) {
        ChatMessage m = mine(item.label);
        // Shown and the typing line started right away, but the message is not added to sending,
        // so the send timeout does not cover it.
        add(m);
        showTyping();
        api().chatMenu(mob, usessid, String.valueOf(item.id), appLang()).enqueue(new Callback<ChatReply>() {
            @Override
            public void onResponse(Call<ChatReply> call, Response<ChatReply> response) {
                ChatReply r = response.body();
                if (r == null || !r.status) {
                    onFailure(call, new IllegalStateException("no menu answer"));
                    return;
                }
                // The item's action goes onto the bot's reply, which then shows an action button
                // when actionLabel knows the action.
                onReply(m, r, item.action);
            }

            @Override
            public void onFailure(Call<ChatReply> call, Throwable t) {
                m.failed = true;
                changed(m);
                onTypingOff(SupportChatActivity.this);
            }
        });
    }

    // ----------------------------------------------------------------- calls

    @Override
    public void onCallChanged(CallController.Snapshot s) {
        // endedSeq changes when a call ends; the first snapshot this screen sees (lastCall still
        // null) is never taken as an end.
        boolean ended = lastCall != null && s.endedSeq != lastCall.endedSeq;
        lastCall = s;
        callItem.setVisible(config != null && controls.canCall && !s.inCall());
        if (s.inCall()) {
            main.removeCallbacks(callHide);
            callPanel.setVisibility(View.VISIBLE);
            // Without an agent name the title stays generic.
            callTitle.setText(s.agent.isEmpty()
                    ? getString(R.string.chat_call_support)
                    : getString(R.string.chat_call_with, s.agent));
            String line;
            switch (s.state) {
                case CALLING -> line = getString(R.string.chat_calling);
                case QUEUED -> line = getString(R.string.chat_call_hold, s.position);
                case RINGING_IN -> line = getString(R.string.chat_call_incoming);
                case CONNECTING -> line = getString(R.string.chat_call_connecting_short);
                case RECONNECTING -> line = getString(R.string.chat_reconnecting);
                default -> line = getString(R.string.chat_call_in_progress);
            }
            callStatus.setText(line);
            // Answer shows only while a call is ringing in; mute and speaker only in the states
            // where audio flows.
            boolean ringing = s.state == CallController.State.RINGING_IN;
            boolean media = s.state == CallController.State.CONNECTING
                    || s.state == CallController.State.ACTIVE
                    || s.state == CallController.State.RECONNECTING;
            callAnswer.setVisibility(ringing ? View.VISIBLE : View.GONE);
            callMute.setVisibility(media ? View.VISIBLE : View.GONE);
            // Each label names what a tap would do: a muted call offers unmute, and speaker mode
            // offers the earpiece.
            callMute.setText(s.muted ? R.string.chat_call_unmute : R.string.chat_call_mute);
            callSpeaker.setVisibility(media ? View.VISIBLE : View.GONE);
            callSpeaker.setText(s.speaker ? R.string.chat_call_earpiece : R.string.chat_call_speaker);
            callEnd.setVisibility(View.VISIBLE);
        } else if (ended && callPanel.getVisibility() == View.VISIBLE) {
            // The outcome stays a moment, then the strip goes.
            callStatus.setText(s.outcome);
            callAnswer.setVisibility(View.GONE);
            callMute.setVisibility(View.GONE);
            callSpeaker.setVisibility(View.GONE);
            callEnd.setVisibility(View.GONE);
            main.removeCallbacks(callHide);
            main.postDelayed(callHide, CALL_HIDE_MS);
        } else if (!ended) {
            callPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handlesNoAgent() {
        return true;
    }

    /** Nobody took the call: offer a voice note, or typing where voice is off. */
    @Override
    public void onNoAgent(String reason) {
        // When the player already chose to leave a note, the recorder opens directly, without the
        // dialog.
        if (controls.canVoice && "player_chose_note".equals(reason)) {
            recordNoteForAgent();
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.chat_call_no_agent_title);
        if (controls.canVoice) {
            // Not now closes the dialog and does nothing else.
            dialog.setMessage(R.string.chat_call_no_agent)
                    .setPositiveButton(R.string.chat_voice_record, (d, w) -> recordNoteForAgent())
                    .setNegativeButton(R.string.chat_voice_not_now, null);
        } else {
            // The text-only dialog has just the type-instead button; Back or a tap outside also
            // closes it.
            dialog.setMessage(R.string.chat_call_no_agent_text_only)
                    .setPositiveButton(R.string.chat_voice_type_instead, (d, w) -> focusComposerOf(this));
        }
        dialog.show();
    }

    private void recordNoteForAgent() {
        withMic(() -> VoiceNoteDialog.show(this, new SupportChatRecordListener(this, 1)),
                R.string.chat_voice_mic_denied);
    }

    /**
     * Only one action waits for the permission at a time; a second request before the answer
     * replaces the first.
     */
    private void withMic(Runnable action, int deniedText) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            action.run();
        } else {
            afterMic = action;
            micDeniedText = deniedText;
            micPermission.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    private void startCall() {
        // A call needs the live socket to be up; a refusal from calls.start() shows a different
        // message.
        if (!LiveSession.get(this).socket().isLive()) {
            Toast.makeText(this, R.string.chat_call_unavailable, Toast.LENGTH_LONG).show();
        } else if (!calls.start()) {
            Toast.makeText(this, R.string.chat_call_failed, Toast.LENGTH_LONG).show();
        }
    }

    // ------------------------------------------------- taps (SupportChatClickListener)

    static void onClearReplyTap(SupportChatActivity a, View v) {
        a.replyTo = null;
        a.replyBar.setVisibility(View.GONE);
    }

    /**
     * Blank input is ignored; the text is trimmed and the field emptied before the message is
     * added and sent.
     */
    static void onSendTap(SupportChatActivity a, View v) {
        String body = a.input.getText().toString().trim();
        if (body.isEmpty()) return;
        a.input.setText("");
        ChatMessage m = a.mine(body);
        a.add(m);
        a.send(m);
    }

    static void onEscalateTap(SupportChatActivity a, View v) {
        // The current input text goes along as the note and stays in the field.
        a.escalate(a.input.getText().toString().trim());
    }

    static void onPickImageTap(SupportChatActivity a, View v) {
        a.pickImages.launch("image/*");
    }

    static void onVoiceTap(SupportChatActivity a, View v) {
        a.withMic(new SupportChatTask(a, 3), R.string.chat_voice_mic_denied);
    }

    /** Typing: the menu makes room for the keyboard until the next answer. */
    static void onComposerTap(SupportChatActivity a, View v) {
        a.menuScroll.setVisibility(View.GONE);
        a.scrollToEnd();
    }

    static void onStartCallTap(SupportChatActivity a, View v) {
        // Ignored while a call is already running.
        if (!a.calls.inCall()) {
            a.withMic(a::startCall, R.string.chat_call_mic_needed);
        }
    }

    static void onAnswerTap(SupportChatActivity a, View v) {
        // Answering also needs the microphone, so it may wait for the permission first.
        a.withMic(a.calls::answer, R.string.chat_call_mic_needed);
    }

    static void onMuteTap(SupportChatActivity a, View v) {
        // Mute and speaker toggle from the controller's current snapshot, not from the labels on
        // the strip.
        a.calls.setMuted(!a.calls.snapshot().muted);
    }

    static void onSpeakerTap(SupportChatActivity a, View v) {
        a.calls.setSpeaker(!a.calls.snapshot().speaker);
    }

    static void onHangUpTap(SupportChatActivity a, View v) {
        // While a call is ringing in, the end button declines it instead of hanging up.
        if (a.calls.state() == CallController.State.RINGING_IN) {
            a.calls.decline();
        } else {
            a.calls.hangUp();
        }
    }

    static void onCallPanelTap(SupportChatActivity a, View v) {
        if (a.calls.inCall()) {
            a.calls.showScreen();
        }
    }

    static void onMenuBackTap(SupportChatActivity a, View v) {
        // poll on an empty stack returns null, so an extra back tap simply leaves the root menu
        // shown.
        a.menuLevels.poll();
        a.showMenu();
    }

    static void onCloseTap(SupportChatActivity a, View v) {
        a.finish();
    }

    /** A menu node opens its entries; any other entry is asked of the server. */
    static void onMenuItemTap(SupportChatActivity a, ChatMenuItem item, View v) {
        if (item.isNode()) {
            // Opening a node pushes its children; the next showMenu adds the back chip.
            a.menuLevels.push(item.children);
            a.showMenu();
        } else {
            a.chooseMenu(item);
        }
    }

    static void uploadPickedUris(SupportChatActivity a, ArrayList<Uri> uris) {
        // Each picked item is copied and uploaded on its own. An unreadable one shows a toast and
        // is skipped while the rest go on; a missing type falls back to image/jpeg.
        for (int i = 0; i < uris.size(); i++) {
            Uri uri = uris.get(i);
            File file = a.copyToCache(uri, i);
            if (file == null) {
                Toast.makeText(a, R.string.chat_upload_failed, Toast.LENGTH_LONG).show();
                continue;
            }
            String mime = a.getContentResolver().getType(uri);
            a.upload("image", file, mime != null ? mime : "image/jpeg", "");
        }
    }

    // ------------------------------------- callbacks (SupportChatRecordListener)

    static void refreshLinkOf(SupportChatActivity a, String url) {
        // Redraws every row whose first link matches, for example after its preview has been
        // fetched. The url passed in must be in the same normalised form firstUrl returns.
        for (int i = 0; i < a.messages.size(); i++) {
            if (url.equals(firstUrl(a.messages.get(i).body))) a.adapter.notifyItemChanged(i);
        }
    }

    static void onComposerVoiceDone(SupportChatActivity a, File file, long durationSec, String meta) {
        // Voice notes are always sent as audio/mp4 with the recorder's meta string.
        a.upload("voice", file, "audio/mp4", meta);
    }

    /** The note left instead of a call goes to a person. */
    static void onVoiceNoteRecorded(SupportChatActivity a, File file, long durationSec, String meta) {
        a.upload("voice", file, "audio/mp4", meta);
        // A person is asked for only once; the note itself carries the message, so the escalation
        // note is empty.
        if (!a.escalated) a.escalate("");
    }

    // ------------------------------------------------ deferred (SupportChatTask)

    /** Playback moved on: redraw the voice notes. */
    static void onAdapterChanged(SupportChatActivity a) {
        // The AUDIO payload makes the adapter rebind only the voice-note parts of each row.
        a.adapter.notifyItemRangeChanged(0, a.messages.size(), Adapter.AUDIO);
    }

    static void onPushReload(SupportChatActivity a) {
        a.loadHistory();
    }

    static void focusComposerOf(SupportChatActivity a) {
        a.input.requestFocus();
        InputMethodManager ime = (InputMethodManager) a.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it up.
        if (ime != null) ime.showSoftInput(a.input, InputMethodManager.SHOW_IMPLICIT);
    }

    static void startVoiceRecording(SupportChatActivity a) {
        VoiceNoteDialog.show(a, a.getString(R.string.chat_voice_composer_prompt), true,
                new SupportChatRecordListener(a, 0));
    }

    static void onCallHide(SupportChatActivity a) {
        // If a new call began during the delay, the strip stays up.
        if (!a.calls.inCall()) a.callPanel.setVisibility(View.GONE);
    }

    /** Texts still unanswered are marked not sent; a tap sends them again. */
    static void onSendTimeout(SupportChatActivity a) {
        // Every text still pending is marked, not only the latest one. They stay in sending until
        // their own answer or failure removes them.
        for (ChatMessage m : new ArrayList<>(a.sending)) {
            m.failed = true;
            a.changed(m);
        }
        onTypingOff(a);
    }

    static void onTypingOff(SupportChatActivity a) {
        // Also cancels the pending timer, so a later showTyping starts a full new period.
        a.main.removeCallbacks(a.typingOff);
        a.typing.setVisibility(View.GONE);
    }

    // ----------------------------------------------------------------- helpers

    private void retry(ChatMessage m) {
        // A message with a cached file is uploaded again; any other message is sent again as text.
        // Either way it keeps its place in the list.
        if (m.localFile != null) {
            startUpload(m);
        } else {
            send(m);
        }
    }

    private void onMessageLongPress(ChatMessage m) {
        List<CharSequence> items = new ArrayList<>();
        // Only a message the server has can be replied to.
        if (m.id > 0) items.add(getString(R.string.chat_reply));
        // Copy is offered only when there is text; a message with neither entry opens no menu.
        if (!TextUtils.isEmpty(m.body)) items.add(getString(R.string.chat_copy));
        if (items.isEmpty()) return;
        new AlertDialog.Builder(this)
                .setItems(items.toArray(new CharSequence[0]), (d, which) -> {
                    // The tapped entry is matched by its label because the item list changes from
                    // message to message.
                    if (items.get(which).toString().equals(getString(R.string.chat_reply))) {
                        replyTo = m;
                        replyName.setText(whoOf(m.role));
                        replyText.setText(snippet(m.body, mediaOf(m)));
                        replyBar.setVisibility(View.VISIBLE);
                        main.post(new SupportChatTask(this, 2));
                    } else {
                        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clip.setPrimaryClip(ClipData.newPlainText("chat", m.body));
                        Toast.makeText(this, R.string.chat_copied, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    /** Who wrote a message, as a reply bar or quote names them. */
    private String whoOf(String role) {
        if (ChatMessage.USER.equals(role)) return getString(R.string.chat_reply_you);
        if (ChatMessage.BROADCAST.equals(role)) return getString(R.string.chat_reply_broadcast);
        if (ChatMessage.AGENT.equals(role)) return getString(R.string.chat_from_agent);
        return getString(R.string.chat_reply_bot);
    }

    /** What a message carries: "audio", "video", "image", or null for text only. */
    private static String mediaOf(ChatMessage m) {
        // A local voice note counts as audio; otherwise the server's media type is used, and a
        // local file not yet uploaded counts as an image.
        if ("voice".equals(m.localKind)) return "audio";
        if (m.hasMedia()) return m.mediaType;
        return m.localFile != null ? "image" : null;
    }

    /** A quoted message's text, or what its media is. */
    private String snippet(String body, String mediaType) {
        if (!TextUtils.isEmpty(body)) return body;
        if ("audio".equals(mediaType)) return getString(R.string.chat_quote_voice);
        if ("video".equals(mediaType)) return getString(R.string.chat_quote_video);
        // Any other non-empty media type is described as a photo.
        if (mediaType != null && !mediaType.isEmpty()) return getString(R.string.chat_quote_photo);
        return "";
    }

    private void openAction(String action) {
        if ("security".equals(action)) {
            startActivity(new Intent(this, SecurityActivity.class));
        } else if ("update".equals(action)) {
            // The update screen is told it came from the chat and gets the config's update link,
            // or null when no config has loaded.
            startActivity(new Intent(this, UpdateActivity.class)
                    .putExtra("fromChat", true)
                    .putExtra("url", config != null ? config.updateUrl : null));
        } else {
            // The home screen opens the page named by the action, as its "open" shortcut does.
            startActivity(new Intent(this, DrawerActivity.class)
                    .putExtra("open", action)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /** The label of a message's action button, or 0 for an action this app does not know. */
    private static int actionLabel(String action) {
        // Returning 0 hides the action button. Only these names get a button; openAction sends
        // everything except security and update to the home screen.
        return switch (action) {
            case "addmoney" -> R.string.chat_open_addmoney;
            case "withdraw" -> R.string.chat_open_withdraw;
            case "bank" -> R.string.chat_open_bank;
            case "bidhistory" -> R.string.chat_open_bidhistory;
            case "winning" -> R.string.chat_open_winning;
            case "statement" -> R.string.chat_open_statement;
            case "notice" -> R.string.chat_open_notice;
            case "rate" -> R.string.chat_open_rate;
            case "security" -> R.string.chat_open_security;
            case "update" -> R.string.chat_open_update;
            default -> 0;
        };
    }

    private static String firstUrl(String text) {
        if (TextUtils.isEmpty(text)) return null;
        // Only the first web address in the text is used.
        Matcher m = Patterns.WEB_URL.matcher(text);
        if (!m.find()) return null;
        String url = m.group();
        return url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url;
    }

    // ----------------------------------------------------------------- adapter

    /** The message list: the player's bubbles, support's bubbles and the rating prompt. */
    static final class Adapter extends RecyclerView.Adapter<Adapter.VH> {

        /** Payload of a redraw of the voice notes only. */
        static final String AUDIO = "audio";

        /**
         * View types: my bubbles, support's bubbles and the rating prompt, each with its own
         * layout.
         */
        private static final int MINE = 0;
        private static final int THEIRS = 1;
        private static final int RATE = 2;

        /**
         * The adapter reads the activity's messages list directly, so the list and the adapter
         * always share the same data.
         */
        final SupportChatActivity activity;

        Adapter(SupportChatActivity activity) {
            this.activity = activity;
        }

        static final class VH extends RecyclerView.ViewHolder {
            final TextView date;
            final View bubble;
            final TextView who;
            final View quote;
            final TextView quoteName;
            final TextView quoteText;
            final View imageBox;
            final ImageView image;
            final View imageProgress;
            final View videoPlay;
            final View audio;
            final TextView audioPlay;
            final WaveformView audioWave;
            final TextView audioLabel;
            final TextView body;
            final View link;
            final ImageView linkImage;
            final TextView linkTitle;
            final TextView linkDesc;
            final TextView linkSite;
            final TextView action;
            final TextView time;
            final TextView ticks;
            final TextView rateTitle;
            final View rateButtons;
            final View rateUp;
            final View rateDown;
            /** The link this row shows a preview of. */
            String url;

            VH(View v) {
                super(v);
                date = v.findViewById(R.id.chat_date);
                bubble = v.findViewById(R.id.chat_bubble);
                who = v.findViewById(R.id.chat_who);
                quote = v.findViewById(R.id.chat_quote);
                quoteName = v.findViewById(R.id.chat_quote_name);
                quoteText = v.findViewById(R.id.chat_quote_text);
                imageBox = v.findViewById(R.id.chat_image_box);
                image = v.findViewById(R.id.chat_image);
                imageProgress = v.findViewById(R.id.chat_image_progress);
                videoPlay = v.findViewById(R.id.chat_video_play);
                audio = v.findViewById(R.id.chat_audio);
                audioPlay = v.findViewById(R.id.chat_audio_play);
                audioWave = v.findViewById(R.id.chat_audio_wave);
                audioLabel = v.findViewById(R.id.chat_audio_label);
                body = v.findViewById(R.id.chat_body);
                link = v.findViewById(R.id.chat_link);
                linkImage = v.findViewById(R.id.chat_link_image);
                linkTitle = v.findViewById(R.id.chat_link_title);
                linkDesc = v.findViewById(R.id.chat_link_desc);
                linkSite = v.findViewById(R.id.chat_link_site);
                action = v.findViewById(R.id.chat_action);
                time = v.findViewById(R.id.chat_time);
                ticks = v.findViewById(R.id.chat_ticks);
                rateTitle = v.findViewById(R.id.chat_rate_title);
                rateButtons = v.findViewById(R.id.chat_rate_buttons);
                rateUp = v.findViewById(R.id.chat_rate_up);
                rateDown = v.findViewById(R.id.chat_rate_down);
            }
        }

        @Override
        public int getItemCount() {
            return activity.messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            ChatMessage m = activity.messages.get(position);
            // The rating check comes first, so a rating row never uses the mine or theirs layout.
            return m.isRate() ? RATE : m.isMine() ? MINE : THEIRS;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == RATE ? R.layout.item_chat_rate
                    : viewType == MINE ? R.layout.item_chat_mine : R.layout.item_chat_theirs;
            VH h = new VH(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
            // Support's voice notes sit on a light bubble.
            if (viewType == THEIRS) h.audioWave.setColors(0xFF6A0129, 0x556A0129);
            return h;
        }

        @Override
        public void onBindViewHolder(VH h, int position, List<Object> payloads) {
            // A redraw with the AUDIO payload only refreshes the play button and waveform; rating
            // rows have no audio view and are skipped.
            if (payloads.contains(AUDIO)) {
                if (h.audio != null) bindAudio(h, activity.messages.get(position));
            } else {
                onBindViewHolder(h, position);
            }
        }

        @Override
        public void onBindViewHolder(VH h, int position) {
            ChatMessage m = activity.messages.get(position);
            if (m.isRate()) {
                // The prompt counts as answered when the server says it was rated or the player
                // has just rated it here.
                boolean rated = Boolean.TRUE.equals(m.rated) || m.ratedLocal;
                h.rateTitle.setText(rated ? R.string.chat_rate_thanks : R.string.chat_rate_prompt);
                h.rateButtons.setVisibility(rated ? View.GONE : View.VISIBLE);
                h.rateDown.setOnClickListener(new ChatMessageClickListener(this, m, 0));
                h.rateUp.setOnClickListener(new ChatMessageClickListener(this, m, 1));
                return;
            }

            // A date line above the first message of each day.
            String day = dayOf(m.createdAt);
            String previous = position > 0 ? dayOf(activity.messages.get(position - 1).createdAt) : null;
            // The date line shows only when this row's day differs from the row above. For
            // example, days D, D, E show the line on the first and third rows; a message with no
            // date never shows one.
            h.date.setVisibility(day.isEmpty() || day.equals(previous) ? View.GONE : View.VISIBLE);
            h.date.setText(dayLabel(day));

            if (h.who != null) {
                h.who.setText(m.isBroadcast() ? activity.getString(R.string.chat_announcement)
                        : activity.whoOf(m.role));
            }

            // The full quote comes first. A reply id with no quote still shows the quote area,
            // with the missing-message text.
            if (m.quote != null) {
                h.quote.setVisibility(View.VISIBLE);
                h.quoteName.setText(!TextUtils.isEmpty(m.quote.agent) ? m.quote.agent : activity.whoOf(m.quote.role));
                h.quoteText.setText(activity.snippet(m.quote.body, m.quote.mediaType));
            } else if (m.replyTo > 0) {
                h.quote.setVisibility(View.VISIBLE);
                h.quoteName.setText("");
                h.quoteText.setText(R.string.chat_quote_missing);
            } else {
                h.quote.setVisibility(View.GONE);
            }

            // Media-only messages hide the text view instead of leaving an empty line.
            h.body.setVisibility(TextUtils.isEmpty(m.body) ? View.GONE : View.VISIBLE);
            h.body.setText(m.body);

            boolean voice = m.isAudio() || "voice".equals(m.localKind);
            // A voice note is never drawn as a picture; images and videos both use the picture
            // box.
            boolean picture = !voice && (m.hasMedia() || m.localFile != null);
            // The server's media URL once uploaded, otherwise the local cached path, so the bubble
            // already shows the file while it uploads.
            String source = m.hasMedia() ? m.media : m.localFile;
            h.imageBox.setVisibility(picture ? View.VISIBLE : View.GONE);
            if (picture) {
                Glide.with(h.image).load(source).into(h.image);
                // The progress ring shows only while my upload is pending and has not failed.
                h.imageProgress.setVisibility(m.id == 0 && !m.failed ? View.VISIBLE : View.GONE);
                h.videoPlay.setVisibility(m.isVideo() ? View.VISIBLE : View.GONE);
            }
            bindAudio(h, m);

            // h.url is set before the preview check, which compares against it.
            h.url = firstUrl(m.body);
            onLinkPreviewReady(this, h.url, h);

            if (h.action != null) {
                int label = TextUtils.isEmpty(m.action) ? 0 : actionLabel(m.action);
                h.action.setVisibility(label != 0 ? View.VISIBLE : View.GONE);
                if (label != 0) {
                    h.action.setText(label);
                    h.action.setOnClickListener(new AdapterStringClickListener(this, m.action, 1));
                }
            }

            // The label order is not sent, then sending or uploading for my messages without an
            // id, then the HH:mm taken from characters 11 to 16 of createdAt.
            if (m.failed) {
                h.time.setText(R.string.chat_not_sent);
            } else if (m.isMine() && m.id == 0) {
                h.time.setText(m.localFile != null ? R.string.chat_uploading : R.string.chat_sending);
            } else {
                h.time.setText(m.createdAt != null && m.createdAt.length() >= 16 ? m.createdAt.substring(11, 16) : "");
            }
            if (h.ticks != null) {
                // Not sent, waiting, delivered, read.
                h.ticks.setText(m.failed ? "!" : m.id == 0 ? "…"
                        : !TextUtils.isEmpty(m.readAt) ? "✓✓" : !TextUtils.isEmpty(m.deliveredAt) ? "✓✓" : "✓");
                // Delivered and read both show two ticks; only the colour tells read apart.
                h.ticks.setTextColor(!TextUtils.isEmpty(m.readAt) ? 0xFF2F80ED : 0xFF888888);
                // Setting null on a message that is fine removes a retry listener left over from a
                // recycled row.
                h.ticks.setOnClickListener(m.failed ? new ChatMessageClickListener(this, m, 3) : null);
            }

            // Copied into a local because h.url changes when the holder is bound again, while the
            // click should open this message's link.
            String url = h.url;
            // A failed bubble only retries. Otherwise a tap opens a video first, then a picture,
            // then the first link; plain text does nothing.
            h.bubble.setOnClickListener(m.failed ? new ChatMessageClickListener(this, m, 2) : v -> {
                if (m.isVideo()) {
                    activity.startActivity(new Intent(activity, VideoViewerActivity.class)
                            .putExtra(VideoViewerActivity.EXTRA_URL, m.media));
                } else if (picture) {
                    activity.startActivity(new Intent(activity, ImageViewerActivity.class)
                            .putExtra(ImageViewerActivity.EXTRA_URL, source));
                } else if (url != null) {
                    onLinkTap(this, url, v);
                }
            });
            h.bubble.setOnLongClickListener(v -> {
                activity.onMessageLongPress(m);
                return true;
            });
        }

        private void bindAudio(VH h, ChatMessage m) {
            // Also called on a full bind, so a recycled row that held a voice note hides its
            // player.
            boolean voice = m.isAudio() || "voice".equals(m.localKind);
            h.audio.setVisibility(voice ? View.VISIBLE : View.GONE);
            if (!voice) return;
            String source = m.hasMedia() ? m.media : m.localFile;
            // The server's meta string is preferred; before the upload, the recorder's local one
            // is used.
            String meta = m.mediaMeta != null ? m.mediaMeta : m.localMeta;
            // The button shows pause while this source is playing and play otherwise.
            h.audioPlay.setText(AudioPlayback.isPlaying(source) ? "❚❚" : "▶");
            h.audioPlay.setOnClickListener(v -> onAudioToggle(v, source));
            h.audioWave.setData(WaveformView.barsOf(meta), AudioPlayback.progress(source));
            h.audioLabel.setText(CallController.fmt(WaveformView.durationOf(meta)));
        }

        /** Fill the row's link card when the preview of its link is in; fetch it otherwise. */
        static void onLinkPreviewReady(Adapter a, String url, VH h) {
            // Layouts without a link card skip the preview entirely.
            if (h.link == null) return;
            LinkPreview p = url == null ? null : LinkPreviews.get(url);
            // A fetch starts only when nothing is cached for the link; a cached preview that is
            // not ok hides the card without fetching again.
            if (url != null && p == null) {
                LinkPreviews.fetch(a.activity.mob, a.activity.usessid, url, new SupportChatRecordListener(a.activity, 0));
            }
            // The card shows only when the preview is good and the row still shows the same link.
            boolean show = p != null && p.ok && url.equals(h.url);
            h.link.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) return;
            h.linkTitle.setText(p.title);
            h.linkDesc.setText(p.description);
            // Without a site name, the link's host is shown instead.
            h.linkSite.setText(!TextUtils.isEmpty(p.site) ? p.site : Uri.parse(url).getHost());
            h.linkImage.setVisibility(p.hasImage() ? View.VISIBLE : View.GONE);
            if (p.hasImage()) Glide.with(h.linkImage).load(p.image).into(h.linkImage);
            h.link.setOnClickListener(new AdapterStringClickListener(a, url, 0));
        }

        static void onLinkTap(Adapter a, String url, View v) {
            try {
                a.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No app can open the link, so a toast is shown instead of a crash.
                Toast.makeText(a.activity, R.string.chat_link_no_browser, Toast.LENGTH_LONG).show();
            }
        }

        static void onActionTap(Adapter a, String action, View v) {
            a.activity.openAction(action);
        }

        static void onRateDownTap(Adapter a, ChatMessage m, View v) {
            // Thumbs-down sends rating 0 and thumbs-up sends 1.
            a.activity.rate(m, 0);
        }

        static void onRateUpTap(Adapter a, ChatMessage m, View v) {
            a.activity.rate(m, 1);
        }

        /** A message that was not sent is sent again. */
        static void onFailedBubbleTap(Adapter a, ChatMessage m, View v) {
            a.activity.retry(m);
        }

        static void onFailedTicksTap(Adapter a, ChatMessage m, View v) {
            a.activity.retry(m);
        }

        static void onAudioToggle(View v, String url) {
            AudioPlayback.toggle(url);
        }

        private static String dayOf(String createdAt) {
            // The first ten characters of createdAt, the yyyy-MM-dd part, are the day key; shorter
            // or missing values give an empty string.
            return createdAt != null && createdAt.length() >= 10 ? createdAt.substring(0, 10) : "";
        }

        private String dayLabel(String day) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            long now = System.currentTimeMillis();
            // Today and yesterday are worked out from the device clock in its time zone, with
            // 86,400,000 ms as one day; any other day is shown as its raw yyyy-MM-dd key.
            if (day.equals(f.format(new Date(now)))) return activity.getString(R.string.chat_today);
            if (day.equals(f.format(new Date(now - 86_400_000L)))) return activity.getString(R.string.chat_yesterday);
            return day;
        }
    }
}
