package com.zalvetec.sgonline.api.response;

import e3.b_2;

import java.util.List;

/**
 * Every field is public and takes its value from the key named in its annotation. A primitive
 * keeps its default (false or 0) when the key is absent.
 */
public class DepositTerms {
    @b_2("status")
    public boolean status;
    @b_2("message")
    public String message;
    @b_2("mdrOn")
    public boolean mdrOn;
    @b_2("mdrPercent")
    public double mdrPercent;
    @b_2("mdrMin")
    public double mdrMin;
    @b_2("mdrNote")
    public String mdrNote;
    @b_2("gstPercent")
    public double gstPercent;
    @b_2("offersOn")
    public boolean offersOn;
    @b_2("offers")
    public List<Offer> offers;
    @b_2("preview")
    public Preview preview;

    /**
     * Amounts for one sample deposit. The fields hold whatever the server sent, and no sum between
     * them is checked here.
     */
    public static class Preview {
        @b_2("amount")      public double amount;
        @b_2("charge")      public double charge;
        @b_2("gst")         public double gst;
        @b_2("net")         public double net;
        @b_2("bonus")       public double bonus;
        @b_2("total")       public double total;
        @b_2("credited")    public double credited;
        @b_2("offerId")     public int    offerId;
        @b_2("offerTitle")  public String offerTitle;
        /** Human-readable summary line. */
        @b_2("line")        public String line;
    }

    /**
     * One deposit offer. bonusType is a free string that is never checked here, so bonusValue has
     * no fixed meaning in this class.
     */
    public static class Offer {
        @b_2("id")          public int     id;
        @b_2("title")       public String  title;
        @b_2("bonusType")   public String  bonusType;
        @b_2("bonusValue")  public double  bonusValue;
        @b_2("bonusOn")     public double  bonusOn;
        @b_2("minAmount")   public double  minAmount;
        @b_2("maxBonus")    public double  maxBonus;
        @b_2("endsAt")      public String  endsAt;
        @b_2("firstOnly")   public boolean firstOnly;
        @b_2("text")        public String  text;
    }
}
