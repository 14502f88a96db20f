/*
 * Holds one recorded heating sample: current and target temperature, heating status, work mode and
 * the time it was taken. The record time can be set from a Date or parsed from text.
 * getLocalRecordTime shifts it by an offset supplied by the caller, without changing the stored
 * value.
 */
package com.velnorio.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeatingHistory {

    // 温度
    private Float currentTemperature;
    // 加热状态
    private boolean heatingStatus;
    // 时间
    private Date recordTime;

    // 目标温度
    private Float targetTemperature;
    // 工作模式
    private int workMode;

    public Float getCurrentTemperature() {
        return currentTemperature;
    }

    /**
     * timeZone is an offset in seconds, converted to milliseconds before adding: 28800 adds
     * 28,800,000 ms, eight hours. Throws NullPointerException if no record time was set.
     */
    public Date getLocalRecordTime(int timeZone) {
        long time = this.recordTime.getTime() + timeZone * 1000;
        return new Date(time);
    }

    public Date getRecordTime() {
        return recordTime;
    }

    public Float getTargetTemperature() {
        return targetTemperature;
    }

    public int getWorkMode() {
        return workMode;
    }

    public boolean isHeatingStatus() {
        return heatingStatus;
    }

    public void setCurrentTemperature(Float currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public void setHeatingStatus(boolean heatingStatus) {
        this.heatingStatus = heatingStatus;
    }

    public void setRecordTime(Date recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * Parses the pattern yyyy-MM-dd HH:mm:ss in the default time zone. Text that fails to parse is
     * ignored, and recordTime keeps its previous value, which may be null.
     */
    public void setRecordTime(String recordTime) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            this.recordTime = sf.parse(recordTime);
        } catch (Exception e) {

        }

    }

    public void setTargetTemperature(Float targetTemperature) {
        this.targetTemperature = targetTemperature;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

}
