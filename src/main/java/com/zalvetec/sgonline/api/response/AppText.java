/*
 * Holds one key/value text entry from the server with its status and message, filled by Gson
 * through the serialized names.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class AppText {
    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns an empty string instead of null; the other getters can return null.
     */
    public String getValue() {return value==null?"":value;}

    @SerializedName("key")
    public String key;
    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public String status;
    @SerializedName("value")
    public String value;

    public AppText() {
    }
}
