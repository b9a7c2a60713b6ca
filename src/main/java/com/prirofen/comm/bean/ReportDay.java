/*
 * Holds one day's report from JSON: its file id, the monitoring-record list and the same sleep
 * fields that Report carries. Nothing here is annotated, so Gson fills each field from the key
 * equal to its field name. Unlike Report it has no status code, status message, sample flag or
 * blood pressure, so a payload read into it drops those keys.
 */
package com.prirofen.comm.bean;

import java.util.List;

public class ReportDay {

    /**
     * The field name is the JSON key itself, the same key that Report maps onto its recordTimeData
     * list, so one payload can fill either class.
     */
    private List<RecordTimeData> fileMonitorRecordVoList;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    private String fileId;

    /**
     * The sleep data fields are kept as raw strings; any structure inside them is not parsed in
     * this class.
     */
    private String sleepDataPresentation;
    private String sleepStagesData;
    private String sleepEndTime;
    private String createdTime;
    /**
     * These are Integer codes, null when the key is absent; unboxing one into an int without a
     * check throws NullPointerException.
     */
    private Integer uploadStatus;
    private Integer fileStatus;
    /**
     * The score is an Integer here and in Report, while SleepReportDetails and
     * SleepReportDetailsResult read the same key score into a String.
     */
    private Integer score;
    private Integer scoreStatus;
    private String sleepHeartRate;
    private String sleepBloodOxygen;
    private String sleepPosition;
    private String sleepFrontalTemperature;
    private String sleepBreathe;

    public String getSleepDataPresentation() {
        return sleepDataPresentation;
    }

    public void setSleepDataPresentation(String sleepDataPresentation) {
        this.sleepDataPresentation = sleepDataPresentation;
    }

    public String getSleepStagesData() {
        return sleepStagesData;
    }

    public void setSleepStagesData(String sleepStagesData) {
        this.sleepStagesData = sleepStagesData;
    }

    public String getSleepEndTime() {
        return sleepEndTime;
    }

    public void setSleepEndTime(String sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public Integer getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(Integer uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public Integer getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(Integer fileStatus) {
        this.fileStatus = fileStatus;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getScoreStatus() {
        return scoreStatus;
    }

    public void setScoreStatus(Integer scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

    public String getSleepHeartRate() {
        return sleepHeartRate;
    }

    public void setSleepHeartRate(String sleepHeartRate) {
        this.sleepHeartRate = sleepHeartRate;
    }

    public String getSleepBloodOxygen() {
        return sleepBloodOxygen;
    }

    public void setSleepBloodOxygen(String sleepBloodOxygen) {
        this.sleepBloodOxygen = sleepBloodOxygen;
    }

    public String getSleepPosition() {
        return sleepPosition;
    }

    public void setSleepPosition(String sleepPosition) {
        this.sleepPosition = sleepPosition;
    }

    public String getSleepFrontalTemperature() {
        return sleepFrontalTemperature;
    }

    public void setSleepFrontalTemperature(String sleepFrontalTemperature) {
        this.sleepFrontalTemperature = sleepFrontalTemperature;
    }

    public String getSleepBreathe() {
        return sleepBreathe;
    }

    public void setSleepBreathe(String sleepBreathe) {
        this.sleepBreathe = sleepBreathe;
    }
}
