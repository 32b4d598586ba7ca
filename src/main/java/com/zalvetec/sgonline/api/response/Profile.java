package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * status is text, not a boolean.
 */
public class Profile {
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("name")
    public String name;
    @SerializedName("div_id")
    public String div_id;

    /**
     * The argument order matches the field order, and every value may be null.
     */
    public Profile(String status, String message, String name, String div_id) {
        this.status = status;
        this.message = message;
        this.name = name;
        this.div_id = div_id;
    }

    public String getDiv_id() {
        return div_id;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
