/*
 * Reads the summary of one sleep report from JSON: the begin and end times from createdTime and
 * sleepEndTime, the score with its status, the data presentation and the stage data. All of these
 * are kept as unparsed strings except the score status. The annotations give Java names that
 * differ from the JSON keys, so look up keys there.
 */
package com.prirofen.comm.bean;

import com.google.gson.annotations.SerializedName;

public class SleepReportDetailsResult {

    @SerializedName("createdTime")
    private String beginTime;
    /**
     * The sleepStagesData key lands in a field named sleepReportDetails, held as raw text rather
     * than as a SleepReportDetails object.
     */
    @SerializedName("sleepStagesData")
    private String sleepReportDetails;
    @SerializedName("sleepEndTime")
    private String endTime;
    @SerializedName("score")
    private String sleepScore;
    /**
     * This is an Integer, null when scoreStatus is missing.
     */
    @SerializedName("scoreStatus")
    private Integer sleepScoreStatus;
    @SerializedName("sleepDataPresentation")
    private String sleepDataPresentation;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSleepScore() {
        return sleepScore;
    }

    public void setSleepScore(String sleepScore) {
        this.sleepScore = sleepScore;
    }

    public Integer getSleepScoreStatus() {
        return sleepScoreStatus;
    }

    public void setSleepScoreStatus(Integer sleepScoreStatus) {
        this.sleepScoreStatus = sleepScoreStatus;
    }

    public String getSleepDataPresentation() {
        return sleepDataPresentation;
    }

    public void setSleepDataPresentation(String sleepDataPresentation) {
        this.sleepDataPresentation = sleepDataPresentation;
    }

    public String getSleepReportDetails() {
        return sleepReportDetails;
    }

    public void setSleepReportDetails(String sleepReportDetails) {
        this.sleepReportDetails = sleepReportDetails;
    }
}
