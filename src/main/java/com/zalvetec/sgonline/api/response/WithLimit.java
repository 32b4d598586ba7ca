/*
 * Gson maps status, message and w_limit onto public fields; the limit arrives as a string, so
 * callers must parse it before comparing amounts.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of withLimit: the minimum withdrawal in w_limit.
 */
public class WithLimit {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("w_limit")
    public String w_limit;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getW_limit() {
        return w_limit;
    }
}
