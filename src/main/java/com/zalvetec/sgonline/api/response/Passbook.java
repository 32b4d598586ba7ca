package com.zalvetec.sgonline.api.response;

import e3.b_2;

import java.util.List;

/**
 * The row list covers one page. total, page and hasMore describe the paging, and total may differ
 * from the size of the row list.
 */
public class Passbook {
    @b_2("status") public boolean status;
    @b_2("message") public String message;
    @b_2("wallet") public double wallet;
    @b_2("totals") public Totals totals;
    @b_2("rows")  public List<Row> rows;
    @b_2("from") public String from;
    @b_2("to") public String to;
    @b_2("total") public int total;
    @b_2("page") public int page;
    @b_2("hasMore") public boolean hasMore;

    public static class Totals {
        // May be null, hence Double.
        @b_2("opening") public Double opening;
        @b_2("closing") public Double closing;
        @b_2("in") public double in;
        @b_2("bets") public double bets;
        @b_2("wins") public double wins;
        @b_2("bonus") public double bonus;
        @b_2("charges") public double charges;
        @b_2("net") public double net;
        @b_2("withdrawals") public double withdrawals;
        @b_2("count") public int count;
    }

    /**
     * before, after and the charge fields are passed through as they are. No balance arithmetic is
     * checked here.
     */
    public static class Row {
        @b_2("id") public String id;
        @b_2("at") public String at;
        @b_2("kind") public String kind;
        @b_2("title") public String title;
        @b_2("sub") public String sub;
        @b_2("subPlain") public String subPlain;
        @b_2("dir") public String dir;
        @b_2("tone") public String tone;
        @b_2("amount") public double amount;
        @b_2("before") public double before;
        @b_2("after") public double after;
        @b_2("credited") public double credited;
        @b_2("charge") public double charge;
        @b_2("chargePercent") public double chargePercent;
        @b_2("chargeGst") public double chargeGst;
        @b_2("chargeMdr") public double chargeMdr;
    }
}
