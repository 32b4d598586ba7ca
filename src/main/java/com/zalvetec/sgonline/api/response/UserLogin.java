package com.zalvetec.sgonline.api.response;

import e3.b_2;

/**
 * Login response; token and tokenType are set only by deserialization, never by the constructor.
 */
public class UserLogin {


    @b_2("status")
    public String status;

    @b_2("message")
    public String message;

    @b_2("wallet")
    public String wallet;

    @b_2("token")
    public String token;

    @b_2("tokenType")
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
    /**
     * Null when the response carried no token.
     */
    public String getToken() { return token; }

}
