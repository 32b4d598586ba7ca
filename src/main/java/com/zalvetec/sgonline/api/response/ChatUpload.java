package com.zalvetec.sgonline.api.response;

import e3.b_2;

/** Response to a media upload. */
public class ChatUpload {
    /**
     * Upload result; numeric ids default to 0 when missing.
     */
    @b_2("status")  public boolean status;
    @b_2("message") public String  message;
    @b_2("id")      public long    id;

    /** Conversation the upload was filed into. */
    @b_2("threadId") public long threadId;
    @b_2("media")     public String media;
    @b_2("mediaType") public String mediaType;
    @b_2("escalate") public boolean escalate;
    @b_2("reply")    public String  reply;

    /**
     * Null when the upload is not a reply.
     */
    @b_2("quote") public ChatMessage.Quote quote;
    @b_2("replyTo") public long replyTo;
}
