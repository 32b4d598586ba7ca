/*
 * Models a chat message shared by the server JSON and the client list. Gson fills the annotated
 * fields. Transient fields hold local state, such as a pending file, its kind and a failed send,
 * and Gson skips them when reading or writing. Role and body constants drive the is-checks. The
 * nested Quote holds the replied-to snippet and is built either by Gson or from a JSONObject.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * One chat row. Transient fields are client-only and never serialized.
 */
public class ChatMessage {
    public static final String USER  = "user";
    public static final String BOT   = "bot";
    public static final String AGENT = "agent";
    /** System row; with body "rate" it is the rating prompt. */
    public static final String SYSTEM = "system";
    public static final String BROADCAST = "broadcast";
    /**
     * isRate matches RATE against body, not role.
     */
    public static final String RATE   = "rate";

    @SerializedName("id")        public long   id;
    @SerializedName("role")      public String role;
    @SerializedName("body")      public String body;
    @SerializedName("media")     public String media;
    @SerializedName("mediaType") public String mediaType;
    @SerializedName("mediaMeta") public String mediaMeta;

    /** Quoted (replied-to) message. */
    @SerializedName("replyTo") public long     replyTo;
    /**
     * Null when no quote key is sent, while the primitive replyTo reads 0 instead.
     */
    @SerializedName("quote")   public Quote    quote;

    @SerializedName("action")    public String action;

    /**
     * A boxed Boolean, so a missing key stays null and differs from an explicit false.
     */
    @SerializedName("rated") public Boolean rated;

    @SerializedName("created_at") public String createdAt;
    @SerializedName("deliveredAt") public String deliveredAt;
    @SerializedName("readAt") public String readAt;

    /** Client-only rating flag. */
    public transient boolean ratedLocal;

    /**
     * Accepts either bcast_id or bcastId; kept as text and parsed on demand by bcastIdLong.
     */
    @SerializedName(value = "bcast_id", alternate = "bcastId") public String bcastId;

    /**
     * Returns 0 for null, blank or non-numeric text; spaces are trimmed first, so " 42 " gives 42.
     */
    public long bcastIdLong() {
        if (bcastId == null) return 0;
        try { return Long.parseLong(bcastId.trim()); } catch (NumberFormatException e) { return 0; }
    }
    /** Client-only from here: local file path and metadata of a bubble. */
    public transient String localFile;
    public transient String localMime;
    public transient String localMeta;
    /** Kind of a pending upload. */
    public transient String localKind;

    /** The message failed to send. */
    public transient boolean failed;

    /** Conversation this message belongs to. */
    @SerializedName(value = "threadId", alternate = "thread_id") public long threadId;

    /**
     * Gson uses this no-arg constructor; with only the two-argument one, Gson would allocate
     * instances without running any constructor.
     */
    public ChatMessage() {}

    public ChatMessage(String role, String body) {
        this.role = role;
        this.body = body;
    }

    public boolean isMine()      { return USER.equals(role); }
    public boolean isBroadcast() { return BROADCAST.equals(role); }
    /**
     * An empty media string counts as no media. isVideo and isAudio need media first, so a
     * mediaType without a media path matches neither.
     */
    public boolean hasMedia()    { return media != null && !media.isEmpty(); }
    public boolean isVideo()     { return hasMedia() && "video".equals(mediaType); }
    public boolean isAudio()     { return hasMedia() && "audio".equals(mediaType); }
    /**
     * True only for role system with body rate; other system rows are not rating prompts.
     */
    public boolean isRate()      { return SYSTEM.equals(role) && RATE.equals(body); }

    /** The quoted block above a reply bubble. */
    public static class Quote {
        @SerializedName("id")      public long   id;
        @SerializedName("role")    public String role;
        @SerializedName("agent")   public String agent;
        @SerializedName("body")    public String body;
        @SerializedName("mediaType") public String mediaType;

        public Quote() {}
        public Quote(long id, String role, String agent, String body, String mediaType) {
            this.id = id; this.role = role; this.agent = agent;
            this.body = body; this.mediaType = mediaType;
        }

        /** Null when the id is missing or not positive. */
        public static Quote from(JSONObject o) {
            // Missing keys become 0 or "", and then an id of 0 or below discards the whole quote;
            // for example, {"body":"hi"} returns null.
            if (o == null) return null;
            Quote q = new Quote();
            q.id        = o.optLong("id", 0);
            q.role      = o.optString("role", "");
            q.agent     = o.optString("agent", "");
            q.body      = o.optString("body", "");
            q.mediaType = o.optString("mediaType", "");
            return q.id > 0 ? q : null;
        }
    }
}
