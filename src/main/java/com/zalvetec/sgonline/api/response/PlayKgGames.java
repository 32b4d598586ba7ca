package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * All three values are strings. The constructor takes flag first, ahead of status.
 */
public class PlayKgGames {
    @SerializedName("status")
    public String status;
    @SerializedName("flag")
    public String flag;
    @SerializedName("message")
    public String message;

    public PlayKgGames(String flag, String status, String message) {
        this.flag = flag;
        this.status = status;
        this.message = message;
    }

    public String getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
