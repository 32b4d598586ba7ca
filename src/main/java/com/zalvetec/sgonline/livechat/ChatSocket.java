/*
 * Holds one live-chat WebSocket and keeps it open while it is wanted. start and stop set the
 * wanted flag. openSocketFor builds the URL from the saved umob and usessid preferences and opens
 * a socket with an Events listener. Events moves every callback to the main thread and ignores
 * callbacks from any socket that is no longer the current ws. Its outcomes feed setState,
 * dispatchMessage and reconnectLater, and all three report to CallController. The failures count
 * chooses between CONNECTING and RECONNECTING and sets the backoff delay. It returns to zero only
 * once a socket actually goes live.
 */
package com.zalvetec.sgonline.livechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * The live-chat WebSocket at {@code ChatConfig.wsUrl}, opened for the signed-in
 * player (umob and usessid as query parameters).
 *
 * Frames are JSON objects with a {@code type}: {@code "call"} frames carry the
 * call signalling in both directions and are handed to {@link CallController};
 * an {@code "error"} frame reports its {@code reason}. A dropped socket is
 * reopened with a growing delay while someone holds the {@link LiveSession};
 * after {@link #MAX_RETRIES} failures in a row it gives up.
 *
 * Every state change and every incoming frame is delivered on the main thread.
 */
public final class ChatSocket
{

    static final String TAG = "ChatSocket";

    /** Consecutive failed opens after which the socket stops retrying. */
    private static final int MAX_RETRIES = 6;

    public enum State
    {
        STOPPED,
        CONNECTING,
        LIVE,
        RECONNECTING
    }

    private final Context app;
    /**
     * Every state change and frame is posted here, so the fields below are only touched on the
     * main thread.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(20, TimeUnit.SECONDS)
            .build();

    private String url;
    WebSocket ws;
    private State state = State.STOPPED;
    /** True while the session wants the socket open. */
    private boolean wanted = false;
    /**
     * Failed opens in a row since the last live socket. For example, it reads 3 after three drops,
     * and the seventh failure stops retrying.
     */
    int failures = 0;

    ChatSocket(Context context)
    {
        app = context.getApplicationContext();
    }

    /** Puts key into the frame and returns the same frame, so calls can be chained. */
    public static JSONObject put(JSONObject msg, String key, Object value)
    {
        // A JSONException is swallowed, so the frame comes back without the key rather than
        // throwing.
        try {
            msg.put(key, value);
        } catch (JSONException ignored) { }
        return msg;
    }

    /** The socket URL from the chat config; a new URL reopens an open socket. */
    public void setUrl(String url)
    {
        if (url == null || url.isEmpty() || url.equals(this.url)) {
            return;
        }
        this.url = url;
        if (wanted) {
            // Cancels any pending reconnect, closes the old socket and starts afresh with failures
            // at 0, so the new URL opens as CONNECTING rather than RECONNECTING.
            main.removeCallbacksAndMessages(null);
            close();
            failures = 0;
            openSocketFor(this);
        }
    }

    public boolean isLive()
    {
        return state == State.LIVE;
    }

    /** Send a call frame; false when the socket is not live or the frame was not queued. */
    public boolean call(JSONObject frame)
    {
        // Read once, so the null check and the send use the same socket.
        WebSocket socket = ws;
        if (!isLive() || socket == null) {
            return false;
        }
        // OkHttp's send returns false when the socket is closing or its outgoing queue is full.
        return socket.send(put(frame, "type", "call").toString());
    }

    void start()
    {
        wanted = true;
        // If the socket is already connecting, live or waiting to retry, it is left alone; only
        // the wanted flag changes.
        if (state == State.STOPPED) {
            failures = 0;
            openSocketFor(this);
        }
    }

    void stop()
    {
        wanted = false;
        // Removes a queued reconnect, so a socket that is no longer wanted cannot come back.
        main.removeCallbacksAndMessages(null);
        close();
        setState(State.STOPPED);
    }

    private void close()
    {
        if (ws != null) {
            // ws becomes null before the close events arrive. Events then sees a socket that is no
            // longer current and does not schedule a reconnect.
            ws.close(1000, "bye");
            ws = null;
        }
    }

    static void openSocketFor(ChatSocket socket)
    {
        // No URL yet (the chat config has not arrived): stay stopped until setUrl opens it.
        if (!socket.wanted || socket.url == null) {
            socket.setState(State.STOPPED);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(socket.app);
        // The credentials are appended with & if the config URL already carries a query, and with
        // ? otherwise. Both are URL-encoded in UTF-8.
        String url = socket.url + (socket.url.contains("?") ? "&" : "?")
                + "umob=" + URLEncoder.encode(prefs.getString("umob", ""), StandardCharsets.UTF_8)
                + "&usessid=" + URLEncoder.encode(prefs.getString("usessid", ""), StandardCharsets.UTF_8);
        // A retry (failures above 0) reports RECONNECTING, not CONNECTING.
        socket.setState(socket.failures == 0 ? State.CONNECTING : State.RECONNECTING);
        socket.ws = socket.client.newWebSocket(new Request.Builder().url(url).build(), new Events(socket));
    }

    /** The open socket failed or closed: try again later, or give up after too many failures. */
    static void reconnectLater(ChatSocket socket)
    {
        // Clears the dead socket first, so the socket no longer counts as live and call() refuses
        // to send.
        socket.ws = null;
        if (!socket.wanted) {
            return;
        }
        socket.failures++;
        if (socket.failures > MAX_RETRIES) {
            // Giving up also clears wanted, so only a fresh start() or a new URL opens it again.
            socket.wanted = false;
            socket.setState(State.STOPPED);
            CallController.get(socket.app).onSocketDead();
            return;
        }
        socket.setState(State.RECONNECTING);
        // 1, 2, 4, 8, 16 then 30 seconds.
        long delay = Math.min(30_000L, 1000L << (socket.failures - 1));
        socket.main.postDelayed(new ChatSocketRunnable(socket, 0), delay);
    }

    static void dispatchMessage(ChatSocket socket, JSONObject msg)
    {
        // Frames of any other type, or without a type, are ignored.
        String type = msg.optString("type", "");
        if ("call".equals(type)) {
            CallController.get(socket.app).onCallFrame(msg);
        } else if ("error".equals(type)) {
            CallController.get(socket.app).onSocketError(msg.optString("reason", ""));
        }
    }

    void setState(State next)
    {
        // Repeated states are dropped, so CallController hears of each change only once.
        if (state == next) {
            return;
        }
        state = next;
        Log.i(TAG, "state " + next);
        CallController.get(app).onSocketState(next);
    }

    /** Events of one socket of a ChatSocket; events of a socket that was replaced or closed are dropped. */
    static final class Events extends WebSocketListener
    {
        final ChatSocket owner;
        /** The socket these events are for, kept by onOpen for runAvailable. */
        WebSocket webSocket;

        Events(ChatSocket owner)
        {
            this.owner = owner;
        }

        /** On the main thread after onOpen: the socket is live unless it was replaced meanwhile. */
        static void runAvailable(Events events)
        {
            ChatSocket socket = events.owner;
            // A socket closed or replaced between onOpen and this check fails the comparison and
            // is not reported as live.
            if (socket.ws == events.webSocket) {
                socket.failures = 0;
                socket.setState(ChatSocket.State.LIVE);
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response)
        {
            // OkHttp calls this on its own thread, so the socket is saved here for the comparison
            // on the main thread.
            this.webSocket = webSocket;
            owner.main.post(new ConnectedRunnable(0, this));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text)
        {
            JSONObject msg;
            try {
                // Parsing happens on OkHttp's thread. A frame that is not JSON is logged and never
                // reaches the main thread.
                msg = new JSONObject(text);
            } catch (JSONException e) {
                Log.w(ChatSocket.TAG, "not a JSON frame: " + text);
                return;
            }
            owner.main.post(() -> {
                // Frames from a socket that was replaced or closed after the message arrived are
                // discarded.
                if (owner.ws == webSocket) {
                    ChatSocket.dispatchMessage(owner, msg);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason)
        {
            // Answers the server's close with a normal close, so onClosed follows and starts the
            // reconnect.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason)
        {
            dropped(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response)
        {
            Log.w(ChatSocket.TAG, "failure: " + t.getMessage());
            dropped(webSocket);
        }

        private void dropped(WebSocket webSocket)
        {
            owner.main.post(() -> {
                // Close and failure end the same way. A socket the client closed itself is no
                // longer ws, so it is never reopened.
                if (owner.ws == webSocket) {
                    ChatSocket.reconnectLater(owner);
                }
            });
        }
    }
}
