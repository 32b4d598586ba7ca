/*
 * Gson fills the public fields from the status, message and state keys; state has no getter, so
 * callers read it straight from the field.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Generic status reply. status is "true" or "false"; message is plain text, a JSON document or a URL, as the endpoint gives it.
 */
public class AddMoney {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("state")
    public String state;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
