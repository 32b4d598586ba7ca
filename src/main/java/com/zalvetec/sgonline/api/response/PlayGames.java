/*
 * Gson maps the status and message keys onto public fields, which the getters return unchanged.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of playAB.
 */
public class PlayGames {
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
