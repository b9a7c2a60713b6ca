/*
 * Carries one report parsed from JSON: a status code with its message, a sample flag, blood
 * pressure, the list of RecordTimeData monitoring records and a set of sleep fields kept as
 * strings or Integer codes. Fields without @SerializedName are matched to JSON keys by their own
 * names, so renaming one changes the key it reads. ReportDay holds the same sleep fields but not
 * the status, sample or blood-pressure parts.
 */
package com.prirofen.comm.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Report {
    /**
     * These three constants are the values sleepCalculationStatus takes. That field is an Integer,
     * so check it for null before comparing; a report whose status key was absent matches none of
     * them.
     */
    public static int REPORT_STATUS_MORMAL = 0x01;
    public static int REPORT_STATUS_ERROR = 0x02;
    public static int REPORT_STATUS_IN_CALCULATION = 0x03;
    /**
     * 数据是否不足： 1 正常  2 数据异常 3 报告计算中
     */
    private Integer sleepCalculationStatus;

    public Integer getSleepCalculationStatus() {
        return sleepCalculationStatus;
    }

    public void setSleepCalculationStatus(Integer sleepCalculationStatus) {
        this.sleepCalculationStatus = sleepCalculationStatus;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    /**
     * This default stays when the JSON omits statusMsg, because Gson builds Report through its
     * no-argument constructor and runs this initializer before filling fields. An explicit
     * statusMsg in the payload, including null, replaces it.
     */
    private String statusMsg = "当日未监测";
    /**
     * It has no annotation, so its JSON key is isSample; when the key is absent the flag stays
     * false.
     */
    private boolean isSample;

    public String getBloodPress() {
        return bloodPress;
    }

    public void setBloodPress(String bloodPress) {
        this.bloodPress = bloodPress;
    }

    private String bloodPress;

    public boolean isSample() {
        return isSample;
    }

    public void setSample(boolean sample) {
        isSample = sample;
    }

    /**
     * The JSON list fileMonitorRecordVoList lands here as RecordTimeData elements; an absent key
     * leaves the list null rather than empty.
     */
    @SerializedName("fileMonitorRecordVoList")
    private List<RecordTimeData> recordTimeData;

    public List<RecordTimeData> getRecordTimeData() {
        return recordTimeData;
    }

    public void setRecordTimeData(List<RecordTimeData> recordTimeData) {
        this.recordTimeData = recordTimeData;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    private String fileId;

    private String sleepDataPresentation;
    private String sleepStagesData;
    private String sleepEndTime;
    private String createdTime;
    /**
     * Upload, file, score and score status are Integer codes, so each one is null when its key is
     * missing and must be checked before unboxing.
     */
    private Integer uploadStatus;
    private Integer fileStatus;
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
