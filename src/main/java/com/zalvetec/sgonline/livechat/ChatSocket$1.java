package com.zalvetec.sgonline.livechat;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Events of one socket of a ChatSocket; events of a socket that was replaced or closed are dropped. */
final class ChatSocket$1 extends WebSocketListener
{
    final ChatSocket owner;
    /** The socket these events are for, kept by onOpen for runAvailable. */
    WebSocket webSocket;

    ChatSocket$1(ChatSocket owner)
    {
        this.owner = owner;
    }

    /** On the main thread after onOpen: the socket is live unless it was replaced meanwhile. */
    static void runAvailable(ChatSocket$1 events)
    {
        ChatSocket socket = events.owner;
        if (socket.ws == events.webSocket) {
            socket.failures = 0;
            socket.setState(ChatSocket.State.LIVE);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response)
    {
        this.webSocket = webSocket;
        owner.main.post(new ConnectedRunnable(0, this));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text)
    {
        JSONObject msg;
        try {
            msg = new JSONObject(text);
        } catch (JSONException e) {
            Log.w(ChatSocket.TAG, "not a JSON frame: " + text);
            return;
        }
        owner.main.post(() -> {
            if (owner.ws == webSocket) {
                ChatSocket.dispatchMessage(owner, msg);
            }
        });
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason)
    {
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
            if (owner.ws == webSocket) {
                ChatSocket.reconnectLater(owner);
            }
        });
    }
}
