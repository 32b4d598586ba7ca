/*
 * Holds a daily check-in state from the server: the switch and note, cycle settings and progress,
 * the next reward, today's flag and totals, the day grid, the reward list and history, plus
 * reward, streak and label fields. Unannotated fields map to JSON keys of the same name; the
 * snake_case keys map to camelCase names.
 */
package com.zalvetec.sgonline.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckinStatus {
    public boolean status;
    public String message;
    public boolean on;
    public String note;
    @SerializedName("reset_on_miss") public boolean resetOnMiss;
    @SerializedName("cycle_days")    public int cycleDays;
    @SerializedName("cycle_done")    public int cycleDone;
    @SerializedName("next_reward_day") public int nextRewardDay;
    @SerializedName("next_reward_amount") public double nextRewardAmount;
    @SerializedName("today_done")    public boolean todayDone;
    @SerializedName("total_rewards") public double totalRewards;
    public List<Day> days;
    public List<Reward> rewards;

    /**
     * Keys absent from a response keep the Java defaults of 0, false or null.
     */
    public double reward;
    @SerializedName("reward_day") public int rewardDay;
    public boolean claimed;
    public int streak;
    public String label;
    public List<Hist> history;

    public static class Day {
        public int day;
        public double amount;
        /**
         * An int here, unlike the string label of the outer class.
         */
        public int label;
        public boolean done;
        public boolean today;
    }
    public static class Reward {
        public int day;
        public double amount;
        public boolean claimed;
    }
    public static class Hist {
        public String date;
        public int streak;
        public double reward;
        public String shown;
    }
}
