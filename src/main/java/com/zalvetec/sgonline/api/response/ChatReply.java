/*
 * Gson target for the server's answer to a sent message. It holds block, storage, escalation and
 * answered flags, the bot reply and its kind, the new message id, the quote and updated controls.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/** Response to sending a chat message. */
public class ChatReply {
    @SerializedName("status")   public boolean status;
    @SerializedName("message")  public String  message;
    @SerializedName("blocked")  public boolean blocked;
    /**
     * Boxed, so a missing stored key stays null, apart from false.
     */
    @SerializedName("stored")   public Boolean stored;
    @SerializedName("escalate") public boolean escalate;
    @SerializedName("answered") public boolean answered;
    @SerializedName("reply")    public String  reply;
    @SerializedName("kind")     public String  kind;

    @SerializedName("id")    public long   id;
    @SerializedName("quote") public ChatMessage.Quote quote;
    @SerializedName("replyTo") public long replyTo;

    @SerializedName("controls") public ChatControls controls;
}
