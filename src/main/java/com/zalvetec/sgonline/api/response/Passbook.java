/*
 * Gson maps one page of the wallet passbook: the current wallet figure, summary totals and a list
 * of entry rows. The paging fields total, page and hasMore come from the server and are not
 * derived from rows here.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Passbook {
    @SerializedName("status") public boolean status;
    @SerializedName("message") public String message;
    @SerializedName("wallet") public double wallet;
    /**
     * Null when the key is absent, so check it before reading any totals.
     */
    @SerializedName("totals") public Totals totals;
    /**
     * Null rather than empty when absent.
     */
    @SerializedName("rows")  public List<Row> rows;
    @SerializedName("from") public String from;
    @SerializedName("to") public String to;
    /**
     * total, page and hasMore are read as sent. Nothing here checks them against rows.size().
     */
    @SerializedName("total") public int total;
    @SerializedName("page") public int page;
    @SerializedName("hasMore") public boolean hasMore;

    public static class Totals {
        // May be null, hence Double.
        @SerializedName("opening") public Double opening;
        /**
         * Boxed, so unboxing a null opening or closing into a double throws a
         * NullPointerException.
         */
        @SerializedName("closing") public Double closing;
        /**
         * Unlike opening and closing, these primitives read 0 when absent, so a missing value
         * cannot be told apart from zero.
         */
        @SerializedName("in") public double in;
        @SerializedName("bets") public double bets;
        @SerializedName("wins") public double wins;
        @SerializedName("bonus") public double bonus;
        @SerializedName("charges") public double charges;
        @SerializedName("net") public double net;
        @SerializedName("withdrawals") public double withdrawals;
        @SerializedName("count") public int count;
    }

    /**
     * One passbook entry. at, kind, dir and tone stay as unvalidated strings, and the amounts are
     * doubles that read 0 when missing.
     */
    public static class Row {
        @SerializedName("id") public String id;
        @SerializedName("at") public String at;
        @SerializedName("kind") public String kind;
        @SerializedName("title") public String title;
        @SerializedName("sub") public String sub;
        @SerializedName("subPlain") public String subPlain;
        @SerializedName("dir") public String dir;
        @SerializedName("tone") public String tone;
        @SerializedName("amount") public double amount;
        @SerializedName("before") public double before;
        @SerializedName("after") public double after;
        @SerializedName("credited") public double credited;
        @SerializedName("charge") public double charge;
        @SerializedName("chargePercent") public double chargePercent;
        @SerializedName("chargeGst") public double chargeGst;
        @SerializedName("chargeMdr") public double chargeMdr;
    }
}
