/*
 * One page of chat history: the messages, their thread, the escalation flag and state, and the
 * control switches.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatHistory {
    @SerializedName("status")   public boolean status;
    @SerializedName("message")  public String  message;

    /** The conversation this history belongs to. */
    @SerializedName(value = "threadId", alternate = "thread_id") public long threadId;
    @SerializedName("escalate") public boolean escalate;
    @SerializedName("state")    public String  state;


    /**
     * Null when the response has no data key.
     */
    @SerializedName("data")     public List<ChatMessage> data;
    @SerializedName("controls") public ChatControls controls;
}
