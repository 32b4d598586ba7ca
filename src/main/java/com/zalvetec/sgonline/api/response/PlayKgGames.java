package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * All three values are strings. The constructor takes flag first, ahead of status.
 */
public class PlayKgGames {
    @b_2("status")
    public String status;
    @b_2("flag")
    public String flag;
    @b_2("message")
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
