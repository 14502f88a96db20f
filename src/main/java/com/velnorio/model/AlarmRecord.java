package com.velnorio.model;

import java.io.Serializable;

/**
 * One entry of a boiler's alarm history, kept as the texts the server sends.
 */
public class AlarmRecord implements Serializable {
    private String code;
    private String date;
    private String time;

    public AlarmRecord() {}

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
