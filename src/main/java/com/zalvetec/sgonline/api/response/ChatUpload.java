/*
 * Gson target for the result of a media upload. It holds status and message, the new message id
 * and thread, the stored media and its type, the escalation flag and reply text, and the quote
 * being answered.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/** Response to a media upload. */
public class ChatUpload {
    @SerializedName("status")  public boolean status;
    @SerializedName("message") public String  message;
    @SerializedName("id")      public long    id;

    /** Conversation the upload was filed into. */
    @SerializedName("threadId") public long threadId;
    @SerializedName("media")     public String media;
    @SerializedName("mediaType") public String mediaType;
    @SerializedName("escalate") public boolean escalate;
    @SerializedName("reply")    public String  reply;

    /**
     * Null when absent, while replyTo reads 0.
     */
    @SerializedName("quote") public ChatMessage.Quote quote;
    @SerializedName("replyTo") public long replyTo;
}
