/*
 * Receives the per-metric sleep report from JSON through Gson. Most fields pair a value with a
 * status: deep sleep, awake period, sleep latency, REM latency, efficiency, total sleep, position,
 * oxygen, temperature bands and heart-rate extremes. Values are mostly kept as unparsed strings,
 * while score status, position status and both heart-rate values are Integer. Fields named
 * indexDetails carry no annotation and are matched by their own names. Gson rejects a class in
 * which two fields claim the same JSON name, so a new field must not reuse a key listed here.
 */
package com.prirofen.comm.bean;

import com.google.gson.annotations.SerializedName;

public class SleepReportDetails {

    /**
     * sleep_deepsleep_value深睡时长值 sleep_deepsleep_status深睡时长状态 fall_asleep_time
     * 入睡潜伏期值 fall_asleep_status入睡潜伏期状态
     * rem_latentperiod_value快速眼动潜伏期值 rem_latentperiod_status 快速眼动潜伏期状态
     * sleep_efficiency 睡眠效率值 sleep_efficiency_status 睡眠效率状态
     * 					total_sleep_time 总睡眠时间值
     * total_sleep_status 睡眠总时间状态
     */

    @SerializedName("sleep_deepsleep_value")
    private String deepTime;
    /**
     * Status strings are stored exactly as sent; this class neither compares nor converts any of
     * them.
     */
    @SerializedName("sleep_deepsleep_status")
    private String deepStatus;
    /**
     * The w_period keys fill the awaken pair, so the Java names differ from the JSON names; search
     * for the annotation string when tracing a key.
     */
    @SerializedName("w_period_time")
    private String awakenTimes;
    @SerializedName("w_period_status")
    private String awakenStatus;
    /**
     * The key fall_asleep_time fills fallTime here, while RecordTimeData reads the same key into
     * sTime2, so one payload key feeds two classes.
     */
    @SerializedName("fall_asleep_time")
    private String fallTime;
    @SerializedName("fall_asleep_status")
    private String fallStatus;
    /**
     * The setters take parameters named time and status, which do not shadow these capitalised
     * fields, so they can assign them without this.
     */
    @SerializedName("rem_latentperiod_value")
    private String REMlurkTime;
    @SerializedName("rem_latentperiod_status")
    private String REMlurkStatus;
    @SerializedName("sleep_efficiency")
    private String sleepEfficiency;
    @SerializedName("sleep_efficiency_status")
    private String sleepEfficiencyStatus;
    /**
     * The key total_sleep_time fills userAllTime here and during2 in RecordTimeData.
     */
    @SerializedName("total_sleep_time")
    private String userAllTime;
    @SerializedName("total_sleep_status")
    private String userAllTimeStatus;
    /**
     * This field is package-private rather than private, so any class in com.prirofen.comm.bean
     * can read or set it without the accessors; Gson maps it from sleepEndTime either way.
     */
    @SerializedName("sleepEndTime")
    String endTime;
    /**
     * The createdTime key is read as the begin time and pairs with sleepEndTime above;
     * SleepReportDetailsResult maps the same two keys the same way.
     */
    @SerializedName("createdTime")
    private String beginTime;
    /**
     * The score is a String here while its status is an Integer. A payload that sends score as a
     * number still fills this String, because Gson's string adapter accepts numeric tokens.
     */
    @SerializedName("score")
    private String sleepScore;
    /**
     * This is an Integer, so it is null when scoreStatus is absent; check it before unboxing into
     * an int.
     */
    @SerializedName("scoreStatus")
    private Integer sleepScoreStatus;
    /**
     * The sleep_latentperiod keys fill the lurk pair, which is separate from the rem_latentperiod
     * pair above, so the two latencies must not be swapped when editing.
     */
    @SerializedName("sleep_latentperiod_value")
    private String lurkTime;
    @SerializedName("sleep_latentperiod_status")
    private String lurkStatus;
    /**
     * It has no annotation, so Gson uses the literal field name indexDetailsW_AND_N1 as the key;
     * the same holds for every indexDetails field, including those declared further down.
     */
    private String indexDetailsW_AND_N1;
    /**
     * The position value arrives as a string and the position status as an Integer, which is null
     * if its key is missing.
     */
    @SerializedName("global_position_value")
    private String maxPositionMinuteStr;
    @SerializedName("global_position_status")
    private Integer maxPositionStatus;
    /**
     * These six fields also use their own names as keys, spelling included, so
     * indexDetailsSLEEP_EFFICENCY matches only that exact key.
     */
    private String indexDetailsBLOOD;
    private String indexDetailsSLEEP_EFFICENCY;
    private String indexDetailsW_TIME;
    private String indexDetailsREM_TIME;
    private String indexDetailsSleepAll;
    private String indexDetailsN3_TIME;
    /**
     * The oxygen value and its status are both kept as strings.
     */
    @SerializedName("global_oxygen_value")
    private String oxygenSaturationMin;
    @SerializedName("global_oxygen_status")
    private String oxygenSaturationMinStatus;
    /**
     * The three temperature keys map by their annotations, not by name order: high fills
     * haveMinute, low fills norsMinute and mid fills highMinute.
     */
    @SerializedName("global_temp_high_value")
    private String haveMinute;
    @SerializedName("global_temp_low_value")
    private String norsMinute;
    private String indexDetailsPOSITION;
    @SerializedName("global_temp_mid_value")
    private String highMinute;
    private String indexDetailsFRONTAL;

    public Integer getSleepScoreStatus() {
        return sleepScoreStatus;
    }

    public void setSleepScoreStatus(Integer sleepScoreStatus) {
        this.sleepScoreStatus = sleepScoreStatus;
    }

    /**
     * The heart-rate extremes are Integer, so a missing key leaves null. A JSON value that is not
     * a number makes Gson fail the whole parse rather than skip the field.
     */
    @SerializedName("global_heart_max_value")
    private Integer heartMax;
    @SerializedName("global_heart_max_status")
    private String heartMaxStatus;
    @SerializedName("global_heart_min_value")
    private Integer heartMin;
    @SerializedName("global_heart_min_status")
    private String heartMinStatus;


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

    public String getFallStatus() {
        return fallStatus;
    }

    public void setFallStatus(String fallStatus) {
        this.fallStatus = fallStatus;
    }

    public Integer getMaxPositionStatus() {
        return maxPositionStatus;
    }

    public void setMaxPositionStatus(Integer maxPositionStatus) {
        this.maxPositionStatus = maxPositionStatus;
    }

    public String getMaxPositionMinuteStr() {
        return maxPositionMinuteStr;
    }

    public void setMaxPositionMinuteStr(String maxPositionMinuteStr) {
        this.maxPositionMinuteStr = maxPositionMinuteStr;
    }

    public String getIndexDetailsPOSITION() {
        return indexDetailsPOSITION;
    }

    public String getIndexDetailsFALL_TIME() {
        return indexDetailsFALL_TIME;
    }

    public void setIndexDetailsFALL_TIME(String indexDetailsFALL_TIME) {
        this.indexDetailsFALL_TIME = indexDetailsFALL_TIME;
    }

    /**
     * This field is declared among the accessors, but like the other indexDetails fields it is
     * filled from its own name, indexDetailsFALL_TIME.
     */
    private String indexDetailsFALL_TIME;

    public void setIndexDetailsPOSITION(String indexDetailsPOSITION) {
        this.indexDetailsPOSITION = indexDetailsPOSITION;
    }

    public String getDeepStatus() {
        return deepStatus;
    }

    public void setDeepStatus(String deepStatus) {
        this.deepStatus = deepStatus;
    }

    public String getAwakenTimes() {
        return awakenTimes;
    }

    public void setAwakenTimes(String awakenTimes) {
        this.awakenTimes = awakenTimes;
    }

    public String getAwakenStatus() {
        return awakenStatus;
    }

    public void setAwakenStatus(String awakenStatus) {
        this.awakenStatus = awakenStatus;
    }

    public String getHaveMinute() {
        return haveMinute;
    }

    public void setHaveMinute(String haveMinute) {
        this.haveMinute = haveMinute;
    }


    public Integer getHeartMax() {
        return heartMax;
    }

    public void setHeartMax(Integer heartMax) {
        this.heartMax = heartMax;
    }

    public String getDeepTime() {
        return deepTime;
    }

    public void setDeepTime(String deepTime) {
        this.deepTime = deepTime;
    }

    public String getHeartMaxStatus() {
        return heartMaxStatus;
    }

    public void setHeartMaxStatus(String heartMaxStatus) {
        this.heartMaxStatus = heartMaxStatus;
    }

    public String getHeartMinStatus() {
        return heartMinStatus;
    }

    public void setHeartMinStatus(String heartMinStatus) {
        this.heartMinStatus = heartMinStatus;
    }

    public Integer getHeartMin() {
        return heartMin;
    }

    public void setHeartMin(Integer heartMin) {
        this.heartMin = heartMin;
    }

    public String getIndexDetailsSLEEP_EFFICENCY() {
        return indexDetailsSLEEP_EFFICENCY;
    }

    public void setIndexDetailsSLEEP_EFFICENCY(String indexDetailsSLEEP_EFFICENCY) {
        this.indexDetailsSLEEP_EFFICENCY = indexDetailsSLEEP_EFFICENCY;
    }

    public String getIndexDetailsW_TIME() {
        return indexDetailsW_TIME;
    }

    public void setIndexDetailsW_TIME(String indexDetailsW_TIME) {
        this.indexDetailsW_TIME = indexDetailsW_TIME;
    }

    public String getREMlurkTime() {
        return REMlurkTime;
    }

    public void setREMlurkTime(String time) {
        REMlurkTime = time;
    }

    public String getOxygenSaturationMinStatus() {
        return oxygenSaturationMinStatus;
    }

    public void setOxygenSaturationMinStatus(String oxygenSaturationMinStatus) {
        this.oxygenSaturationMinStatus = oxygenSaturationMinStatus;
    }

    public String getIndexDetailsSleepAll() {
        return indexDetailsSleepAll;
    }

    public void setIndexDetailsSleepAll(String indexDetailsSleepAll) {
        this.indexDetailsSleepAll = indexDetailsSleepAll;
    }

    public String getOxygenSaturationMin() {
        return oxygenSaturationMin;
    }

    public void setOxygenSaturationMin(String oxygenSaturationMin) {
        this.oxygenSaturationMin = oxygenSaturationMin;
    }

    public String getIndexDetailsBLOOD() {
        return indexDetailsBLOOD;
    }

    public void setIndexDetailsBLOOD(String indexDetailsBLOOD) {
        this.indexDetailsBLOOD = indexDetailsBLOOD;
    }

    public String getUserAllTimeStatus() {
        return userAllTimeStatus;
    }

    public void setUserAllTimeStatus(String userAllTimeStatus) {
        this.userAllTimeStatus = userAllTimeStatus;
    }


    public String getREMlurkStatus() {
        return REMlurkStatus;
    }

    public void setREMlurkStatus(String status) {
        REMlurkStatus = status;
    }

    public String getSleepEfficiencyStatus() {
        return sleepEfficiencyStatus;
    }

    public void setSleepEfficiencyStatus(String sleepEfficiencyStatus) {
        this.sleepEfficiencyStatus = sleepEfficiencyStatus;
    }

    public String getIndexDetailsN3_TIME() {
        return indexDetailsN3_TIME;
    }

    public void setIndexDetailsN3_TIME(String indexDetailsN3_TIME) {
        this.indexDetailsN3_TIME = indexDetailsN3_TIME;
    }

    public String getUserAllTime() {
        return userAllTime;
    }

    public void setUserAllTime(String userAllTime) {
        this.userAllTime = userAllTime;
    }

    public String getFallTime() {
        return fallTime;
    }

    public void setFallTime(String fallTime) {
        this.fallTime = fallTime;
    }

    public String getLurkStatus() {
        return lurkStatus;
    }

    public void setLurkStatus(String lurkStatus) {
        this.lurkStatus = lurkStatus;
    }

    public String getIndexDetailsW_AND_N1() {
        return indexDetailsW_AND_N1;
    }

    public void setIndexDetailsW_AND_N1(String indexDetailsW_AND_N1) {
        this.indexDetailsW_AND_N1 = indexDetailsW_AND_N1;
    }

    public String getLurkTime() {
        return lurkTime;
    }

    public void setLurkTime(String lurkTime) {
        this.lurkTime = lurkTime;
    }

    public String getIndexDetailsREM_TIME() {
        return indexDetailsREM_TIME;
    }

    public void setIndexDetailsREM_TIME(String indexDetailsREM_TIME) {
        this.indexDetailsREM_TIME = indexDetailsREM_TIME;
    }

    public String getSleepEfficiency() {
        return sleepEfficiency;
    }

    public void setSleepEfficiency(String sleepEfficiency) {
        this.sleepEfficiency = sleepEfficiency;
    }

    public String getNorsMinute() {
        return norsMinute;
    }

    public void setNorsMinute(String norsMinute) {
        this.norsMinute = norsMinute;
    }

    public String getIndexDetailsHEART() {
        return indexDetailsHEART;
    }

    public void setIndexDetailsHEART(String indexDetailsHEART) {
        this.indexDetailsHEART = indexDetailsHEART;
    }

    /**
     * Like the other indexDetails fields, it has no annotation and reads the key
     * indexDetailsHEART.
     */
    private String indexDetailsHEART;

    public String getIndexDetailsFRONTAL() {
        return indexDetailsFRONTAL;
    }

    public void setIndexDetailsFRONTAL(String indexDetailsFRONTAL) {
        this.indexDetailsFRONTAL = indexDetailsFRONTAL;
    }

    public String getHighMinute() {
        return highMinute;
    }

    public void setHighMinute(String highMinute) {
        this.highMinute = highMinute;
    }
}
