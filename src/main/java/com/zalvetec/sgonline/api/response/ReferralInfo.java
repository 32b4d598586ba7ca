package com.zalvetec.sgonline.api.response;

import e3.b_2;

import java.util.List;

/** Referral status: invite code, earnings, share texts and the friends list. */
public class ReferralInfo {
    /**
     * The amounts read 0 and the flags read false when their keys are absent. friends may be null,
     * so check it before iterating.
     */
    @b_2("status")      public boolean status;
    @b_2("message")     public String  message;
    @b_2("code")        public String  code;
    @b_2("earned")      public double  earned;
    @b_2("bonus")       public double  bonus;
    @b_2("friendBonus") public double  friendBonus;
    @b_2("minDeposit")  public double  minDeposit;
    @b_2("shareText")   public String  shareText;
    @b_2("on")          public boolean on;
    @b_2("appShareText") public String appShareText;
    @b_2("paidCount")   public int     paidCount;
    @b_2("friends")     public List<Friend> friends;

    /** One row of the friends list. */
    public static class Friend {
        @b_2("name")        public String name;
        @b_2("mobile")      public String mobile;
        @b_2("registered")  public String registered;
        @b_2("status")      public String status;
        @b_2("depositAmt")  public double depositAmt;
        @b_2("bonusAmt")    public double bonusAmt;
        @b_2("paidAt")      public String paidAt;
    }
}
