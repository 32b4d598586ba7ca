package com.zalvetec.sgonline.api.response;

import e3.b_2;

import java.util.List;

/**
 * Thread id accepts either key spelling.
 */
public class ChatHistory {
    @b_2("status")   public boolean status;
    @b_2("message")  public String  message;

    /** The conversation this history belongs to. */
    @b_2(value = "threadId", alternate = "thread_id") public long threadId;
    @b_2("escalate") public boolean escalate;
    @b_2("state")    public String  state;


    /**
     * May be null when the server sends no messages.
     */
    @b_2("data")     public List<ChatMessage> data;
    @b_2("controls") public ChatControls controls;
}
