/*
 * Holds one monitoring record read from JSON by Gson, where each @SerializedName key decides which
 * JSON field fills which Java field. It is Serializable, so the whole record can be passed as one
 * object. Two time ranges sit side by side: the start_time/end_time record window with an Integer
 * total, and the fall-asleep/get-up window whose total arrives as a String.
 */
package com.prirofen.comm.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordTimeData implements Serializable {
    @SerializedName("fileMonitorId")
    private String id;
    /**
     * This field has no annotation, so its JSON key is the field name itself, batchCode.
     */
    private String batchCode;
    @SerializedName("fall_asleep_time")
    private String sTime2;
    @SerializedName("get_up_sleep_time")
    private String eTime2;
    @SerializedName("total_sleep_time")
    private String during2;

    @SerializedName("start_time")
    private String sTime;

    @SerializedName("end_time")
    private String eTime;

    /**
     * This is an Integer rather than an int, so a missing total_record_time leaves it null, and
     * callers must check before unboxing it.
     */
    @SerializedName("total_record_time")
    private Integer during;
    private boolean isRight;

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getsTime() {
        return sTime;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public String geteTime() {
        return eTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }

    public Integer getDuring() {
        return during;
    }

    public void setDuring(Integer during) {
        this.during = during;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    /**
     * It has no annotation, so Gson reads and writes it under the key isCurrent; declaring it
     * after its accessors has no effect on that.
     */
    private boolean isCurrent;

    public String getsTime2() {
        return sTime2;
    }

    public void setsTime2(String sTime2) {
        this.sTime2 = sTime2;
    }

    public String geteTime2() {
        return eTime2;
    }

    public void seteTime2(String eTime2) {
        this.eTime2 = eTime2;
    }

    public String getDuring2() {
        return during2;
    }

    public void setDuring2(String during2) {
        this.during2 = during2;
    }
}
