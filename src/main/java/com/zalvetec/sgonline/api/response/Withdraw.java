/*
 * Gson maps status and message onto public fields; the same class serves several endpoints, so
 * what message holds depends on the call.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Status reply of sendwReq; gameRate and getShare carry the rate and the share text in message.
 */
public class Withdraw {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
