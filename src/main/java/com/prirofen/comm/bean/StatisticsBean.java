/*
 * Holds one statistics entry from JSON: start date, score, sleep length, score status and monitor
 * id. Score, length and status are primitive ints, so they never read as null.
 */
package com.prirofen.comm.bean;

import com.google.gson.annotations.SerializedName;

public class StatisticsBean {

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    @SerializedName("startDate")
    private String beginTime;
    /**
     * Gson creates the object through its no-argument constructor, so a missing score key leaves
     * 80, while a missing sleepLength or scoreStatus leaves 0.
     */
    @SerializedName("score")
    private int sleepScore = 80;
    @SerializedName("sleepLength")
    private int allTime;
    @SerializedName("scoreStatus")
    private int sleepScoreStatus;

    public String getSleepMonitorId() {
        return sleepMonitorId;
    }

    public void setSleepMonitorId(String sleepMonitorId) {
        this.sleepMonitorId = sleepMonitorId;
    }

    @SerializedName("sleepMonitorId")
    private String sleepMonitorId;

    public int getSleepScore() {
        return sleepScore;
    }

    public void setSleepScore(int sleepScore) {
        this.sleepScore = sleepScore;
    }

    public int getAllTime() {
        return allTime;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public int getSleepScoreStatus() {
        return sleepScoreStatus;
    }

    public void setSleepScoreStatus(int sleepScoreStatus) {
        this.sleepScoreStatus = sleepScoreStatus;
    }
}
