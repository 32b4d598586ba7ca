/*
 * Gson maps referral data onto public fields. Numeric amounts read 0 and booleans read false when
 * absent.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Referral status: invite code, earnings, share texts and the friends list. */
public class ReferralInfo {
    @SerializedName("status")      public boolean status;
    @SerializedName("message")     public String  message;
    @SerializedName("code")        public String  code;
    @SerializedName("earned")      public double  earned;
    @SerializedName("bonus")       public double  bonus;
    @SerializedName("friendBonus") public double  friendBonus;
    @SerializedName("minDeposit")  public double  minDeposit;
    @SerializedName("shareText")   public String  shareText;
    /**
     * false when the key is missing, the same as explicitly off.
     */
    @SerializedName("on")          public boolean on;
    @SerializedName("appShareText") public String appShareText;
    /**
     * Reported by the server; nothing here ties it to the size of friends.
     */
    @SerializedName("paidCount")   public int     paidCount;
    /**
     * Null when the key is absent.
     */
    @SerializedName("friends")     public List<Friend> friends;

    /** One row of the friends list. */
    public static class Friend {
        @SerializedName("name")        public String name;
        @SerializedName("mobile")      public String mobile;
        /**
         * registered and paidAt stay as raw strings, and depositAmt and bonusAmt read 0 when
         * missing.
         */
        @SerializedName("registered")  public String registered;
        @SerializedName("status")      public String status;
        @SerializedName("depositAmt")  public double depositAmt;
        @SerializedName("bonusAmt")    public double bonusAmt;
        @SerializedName("paidAt")      public String paidAt;
    }
}
