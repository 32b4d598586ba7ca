/*
 * Counts holds per tag and starts or stops the one shared ChatSocket when the total number of
 * holds moves between zero and non-zero. For example, with "chat" and "call" both held, releasing
 * "chat" leaves the socket open and releasing "call" stops it.
 */
package com.zalvetec.sgonline.livechat;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the live-chat socket open while anyone needs it.
 *
 * Each holder takes the session under a tag ({@code "chat"} while the chat
 * screen is shown, {@code "call"} for the length of a call) and gives it back
 * under the same tag; the socket opens with the first hold and closes with the
 * last release. Main thread only.
 */
public final class LiveSession
{

    private static LiveSession instance;

    private final ChatSocket socket;
    /** Holds per tag; a tag taken twice must be released twice. */
    private final Map<String, Integer> holds = new HashMap<>();

    /**
     * Only creating the instance is synchronized. It keeps the application context, so a holder's
     * Context is never kept.
     */
    public static synchronized LiveSession get(Context context)
    {
        if (instance == null) {
            instance = new LiveSession(context.getApplicationContext());
        }
        return instance;
    }

    private LiveSession(Context context)
    {
        socket = new ChatSocket(context);
    }

    public ChatSocket socket()
    {
        return socket;
    }

    public void acquire(String tag)
    {
        // Checked before the merge: only the hold that moves the map from empty to non-empty
        // starts the socket.
        boolean first = holds.isEmpty();
        holds.merge(tag, 1, Integer::sum);
        if (first) {
            socket.start();
        }
    }

    public void release(String tag)
    {
        Integer count = holds.get(tag);
        // A release without a matching hold is ignored.
        if (count == null) {
            return;
        }
        if (count > 1) {
            holds.put(tag, count - 1);
        } else {
            holds.remove(tag);
        }
        // Stops only when the last hold of the last tag is released.
        if (holds.isEmpty()) {
            socket.stop();
        }
    }
}
