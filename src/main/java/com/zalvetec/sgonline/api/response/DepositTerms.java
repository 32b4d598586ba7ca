/*
 * Gson fills this from the deposit-terms JSON: fee settings, a GST rate, the list of active offers
 * and a server-computed preview of one deposit. Nothing here calculates anything; every amount in
 * Preview arrives already worked out, so the screen reads the fields as sent.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepositTerms {
    @SerializedName("status")
    public boolean status;
    @SerializedName("message")
    public String message;
    /**
     * Primitive fields read false or 0 when the key is missing, so a reply without these keys
     * looks like fees switched off.
     */
    @SerializedName("mdrOn")
    public boolean mdrOn;
    @SerializedName("mdrPercent")
    public double mdrPercent;
    @SerializedName("mdrMin")
    public double mdrMin;
    @SerializedName("mdrNote")
    public String mdrNote;
    @SerializedName("gstPercent")
    public double gstPercent;
    @SerializedName("offersOn")
    public boolean offersOn;
    @SerializedName("offers")
    public List<Offer> offers;
    @SerializedName("preview")
    public Preview preview;

    /**
     * Breakdown for one deposit amount as the server computed it.
     */
    public static class Preview {
        @SerializedName("amount")      public double amount;
        @SerializedName("charge")      public double charge;
        @SerializedName("gst")         public double gst;
        @SerializedName("net")         public double net;
        @SerializedName("bonus")       public double bonus;
        @SerializedName("total")       public double total;
        @SerializedName("credited")    public double credited;
        /**
         * Reads 0 when no offer applies or the key is missing.
         */
        @SerializedName("offerId")     public int    offerId;
        @SerializedName("offerTitle")  public String offerTitle;
        /** Human-readable summary line. */
        @SerializedName("line")        public String line;
    }

    /**
     * One offer entry; bonusType is a free string that this class does not check.
     */
    public static class Offer {
        @SerializedName("id")          public int     id;
        @SerializedName("title")       public String  title;
        @SerializedName("bonusType")   public String  bonusType;
        @SerializedName("bonusValue")  public double  bonusValue;
        @SerializedName("bonusOn")     public double  bonusOn;
        @SerializedName("minAmount")   public double  minAmount;
        @SerializedName("maxBonus")    public double  maxBonus;
        @SerializedName("endsAt")      public String  endsAt;
        @SerializedName("firstOnly")   public boolean firstOnly;
        @SerializedName("text")        public String  text;
    }
}
