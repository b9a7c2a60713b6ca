package com.prirofen.asleep.view.report;

/**
 * Holds the three strings one DayRecordVPAdapter row shows; the no-argument constructor keeps the
 * placeholder defaults.
 */
public class DayVPBean {

    String name = "name";
    String status = "status";
    String con = "con";

    public DayVPBean() {
    }

    public DayVPBean(String name,String status,String con) {
        this.name = name;
        this.status = status;
        this.con = con;
    }
}
