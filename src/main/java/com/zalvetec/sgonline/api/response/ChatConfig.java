package com.zalvetec.sgonline.api.response;

import e3.b_2;

import java.util.List;

/**
 * Chat setup; menu, controls and URLs may be null when the server leaves them out.
 */
public class ChatConfig {
    @b_2("status")   public boolean status;
    @b_2("on")       public boolean on;
    @b_2("botOn")    public boolean botOn;
    @b_2("lang")     public String  lang;
    @b_2("greeting") public String  greeting;

    @b_2("menuOn") public boolean menuOn;
    @b_2("menu")   public List<ChatMenuItem> menu;

    @b_2("controls") public ChatControls controls;

    @b_2("updateUrl") public String updateUrl;

    @b_2("wsUrl") public String wsUrl;

    /**
     * Defaults to 0 when missing.
     */
    @b_2("unread") public int unread;
}
