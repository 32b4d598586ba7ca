package com.zalvetec.sgonline.api.response;

import e3.b_2;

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

    @b_2("id")    public int    id;
    @b_2("label") public String label;
    @b_2("icon")  public String icon;
    @b_2("kind")  public String kind;
    @b_2("action") public String action;
    @b_2("children") public List<ChatMenuItem> children;

    /**
     * A "node" with no children is not treated as a sub-menu, so callers handle it like a leaf.
     */
    public boolean isNode() {
        return NODE.equals(kind)
                && children != null && !children.isEmpty();
    }
}
