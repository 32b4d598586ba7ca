/*
 * Chat settings from the server: the on and bot switches, language, greeting, an optional menu
 * tree, control switches, an update URL, a WebSocket URL and the unread count.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatConfig {
    @SerializedName("status")   public boolean status;
    @SerializedName("on")       public boolean on;
    @SerializedName("botOn")    public boolean botOn;
    @SerializedName("lang")     public String  lang;
    @SerializedName("greeting") public String  greeting;

    @SerializedName("menuOn") public boolean menuOn;
    /**
     * Null when the key is absent, since Gson leaves unseen fields unset.
     */
    @SerializedName("menu")   public List<ChatMenuItem> menu;

    @SerializedName("controls") public ChatControls controls;

    @SerializedName("updateUrl") public String updateUrl;

    @SerializedName("wsUrl") public String wsUrl;

    @SerializedName("unread") public int unread;
}
