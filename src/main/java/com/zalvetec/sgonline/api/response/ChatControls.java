package com.zalvetec.sgonline.api.response;

import e3.b_2;

import org.json.JSONObject;

/** The chat control switches. */
public class ChatControls {
    /**
     * Every switch starts true, so a control the server omits stays enabled under either parse
     * path.
     */
    @b_2("canText")  public boolean canText  = true;
    @b_2("canMedia") public boolean canMedia = true;
    @b_2("canVoice") public boolean canVoice = true;
    @b_2("canCall")   public boolean canCall   = true;
    @b_2("canMenu")   public boolean canMenu   = true;

    @b_2("note") public String note;

    /** Parse leniently — a missing key never blocks a control. */
    public static ChatControls from(JSONObject o) {
        ChatControls c = new ChatControls();
        // A null object gives all controls enabled and a null note.
        if (o == null) return c;
        c.canText  = o.optBoolean("canText", true);
        c.canMedia = o.optBoolean("canMedia", true);
        c.canVoice = o.optBoolean("canVoice", true);
        c.canCall   = o.optBoolean("canCall", true);
        c.canMenu   = o.optBoolean("canMenu", true);
        // Note defaults to "" here but stays null when parsed from JSON.
        c.note      = o.optString("note", "");
        return c;
    }
}
