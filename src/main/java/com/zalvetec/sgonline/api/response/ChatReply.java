package com.zalvetec.sgonline.api.response;

import e3.b_2;

/** Response to sending a chat message. */
public class ChatReply {
    /**
     * Chat send result; stored is boxed so a missing value stays null.
     */
    @b_2("status")   public boolean status;
    @b_2("message")  public String  message;
    @b_2("blocked")  public boolean blocked;
    @b_2("stored")   public Boolean stored;
    @b_2("escalate") public boolean escalate;
    @b_2("answered") public boolean answered;
    @b_2("reply")    public String  reply;
    @b_2("kind")     public String  kind;

    @b_2("id")    public long   id;
    /**
     * Quote and controls may be null when not sent.
     */
    @b_2("quote") public ChatMessage.Quote quote;
    @b_2("replyTo") public long replyTo;

    @b_2("controls") public ChatControls controls;
}
