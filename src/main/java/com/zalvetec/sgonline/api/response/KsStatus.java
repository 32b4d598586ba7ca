/*
 * Gson maps a status reply with starstatus, status, message and jpstatus strings; only the
 * jpstatus getter supplies a default.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class KsStatus {
    @SerializedName("starstatus")
    public String starstatus;
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("jpstatus")
    public String jpstatus;

    /**
     * jpstatus is not a parameter, so it stays null here and getJpstatus() reports "1".
     */
    public KsStatus(String starstatus, String status, String message) {
        this.starstatus = starstatus;
        this.status = status;
        this.message = message;
    }

    /** "1" when the field is absent. */
    public String getJpstatus() {
        // Only null is replaced; an empty string is returned as is.
        return jpstatus == null ? "1" : jpstatus;
    }

    public String getMessage() {
        return message;
    }

    public String getStarstatus() {
        return starstatus;
    }

    public String getStatus() {
        return status;
    }
}
