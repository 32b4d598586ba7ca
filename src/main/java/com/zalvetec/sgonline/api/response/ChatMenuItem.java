package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One node of the bot menu. A {@code node} with {@code children} holds a
 * sub-menu; other kinds are {@code answer}, {@code agent} and {@code ai}.
 */
public class ChatMenuItem {
    public static final String NODE   = "node";
    public static final String ANSWER = "answer";
    public static final String AGENT  = "agent";
    public static final String AI     = "ai";

    @SerializedName("id")    public int    id;
    @SerializedName("label") public String label;
    @SerializedName("icon")  public String icon;
    @SerializedName("kind")  public String kind;
    @SerializedName("action") public String action;
    @SerializedName("children") public List<ChatMenuItem> children;

    /**
     * A "node" with no children is not treated as a sub-menu, so callers handle it like a leaf.
     */
    public boolean isNode() {
        return NODE.equals(kind)
                && children != null && !children.isEmpty();
    }
}
