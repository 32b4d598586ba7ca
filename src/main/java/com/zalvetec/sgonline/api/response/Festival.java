/*
 * Gson maps a switch flag, type, frequency, text and integer ver onto public fields; missing
 * booleans read false and a missing ver reads 0.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class Festival {
    @SerializedName("status") public boolean status;
    @SerializedName("on")     public boolean on;
    @SerializedName("type")   public String  type;
    @SerializedName("freq")   public String  freq;
    @SerializedName("text")   public String  text;
    @SerializedName("ver")    public int     ver;
}
