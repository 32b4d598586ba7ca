/*
 * Holds the chat permission switches. They default to true both when Gson skips a key and when
 * from parses a JSONObject.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/** The chat control switches. */
public class ChatControls {
    @SerializedName("canText")  public boolean canText  = true;
    @SerializedName("canMedia") public boolean canMedia = true;
    @SerializedName("canVoice") public boolean canVoice = true;
    @SerializedName("canCall")   public boolean canCall   = true;
    @SerializedName("canMenu")   public boolean canMenu   = true;

    @SerializedName("note") public String note;

    /** Parse leniently — a missing key never blocks a control. */
    public static ChatControls from(JSONObject o) {
        ChatControls c = new ChatControls();
        // A null object yields every switch on and a null note.
        if (o == null) return c;
        c.canText  = o.optBoolean("canText", true);
        c.canMedia = o.optBoolean("canMedia", true);
        c.canVoice = o.optBoolean("canVoice", true);
        c.canCall   = o.optBoolean("canCall", true);
        c.canMenu   = o.optBoolean("canMenu", true);
        // Falls back to "" here, while Gson leaves note null when the key is missing.
        c.note      = o.optString("note", "");
        return c;
    }
}
