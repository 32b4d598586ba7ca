/*
 * Gson maps status, message and date onto public fields; all three stay strings, so callers
 * compare the state code in date as text.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of timesNowKg: date carries the market state code, "0" to "3".
 */
public class TimesNowKg {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("date")
    public String date;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
