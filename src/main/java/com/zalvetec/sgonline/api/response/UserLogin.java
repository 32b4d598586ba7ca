/*
 * Maps a login response from JSON through Gson: status, message, wallet, and the token with its
 * type. The hand-built constructor fills only the first three, leaving token and tokenType null;
 * no getter reads tokenType, so code needing it reads the public field.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

public class UserLogin {


    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    @SerializedName("wallet")
    public String wallet;

    @SerializedName("token")
    public String token;

    @SerializedName("tokenType")
    public String tokenType;


    public UserLogin(String status, String message, String wallet) {
        this.status = status;
        this.message = message;
        this.wallet = wallet;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getWallet() {
        return wallet;
    }
    public String getToken() { return token; }

}
