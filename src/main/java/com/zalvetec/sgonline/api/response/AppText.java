package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Key/value text entry from the server.
 */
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
     * Never returns null; a missing value becomes "".
     */
    public String getValue() {return value==null?"":value;}

    @b_2("key")
    public String key;
    @b_2("message")
    public String message;
    @b_2("status")
    public String status;
    @b_2("value")
    public String value;

    public AppText() {
    }
}
