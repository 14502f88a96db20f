/*
 * Mutable, serializable model of a room thermostat: its identity (device id, model, name, online
 * flag), measured and target temperatures, three preset temperatures, heating flags, a work mode
 * and a weekly schedule. The schedule is a 7 by 48 int grid created in the constructor, with one
 * row per day and one cell per half hour. It can be filled range by range or a whole day at a
 * time, and it is read back as the live arrays. init sets the identity fields together after
 * construction.
 */
package com.velnorio.model;

import java.io.Serializable;

public class Thermostat implements Serializable {
    /**
     * setWorkMode accepts any int, whether or not it matches one of these three mode codes.
     */
    public static final int MANUAL_MODE = 2;

    public static final int STANDBY_MODE = 0;
    public static final int TIMING_MODE = 1;

    protected float comfortTemp;
    protected float currentTemp;
    protected String deviceId;
    protected float economyTemp;
    protected float frostTemp;
    protected boolean heatingEnabled;
    protected boolean isHeating;
    protected boolean isOnline = false;
    protected String model;
    protected String name;
    protected float targetTemp;
    protected int workMode;
    /**
     * Cell i of a day covers the half hour that starts i*30 minutes into the day, so cell 14 is
     * 07:00–07:30 and cell 47 is 23:30–24:00.
     */
    private int[][] program;

    public Thermostat() {
        // [Day of week][Temperature values for 48 30 minutes] 7x48
        this.program = new int[7][48];
    }

    public int[][] getAllProgram() {
        return program;
    }

    public float getComfortTemp() {
        return comfortTemp;
    }

    public float getCurrentTemp() {
        return currentTemp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public float getEconomyTemp() {
        return economyTemp;
    }

    public float getFrostTemp() {
        return frostTemp;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the row itself, not a copy, so writes into it change the schedule. A dayOfWeek
     * outside 0–6 throws ArrayIndexOutOfBoundsException.
     */
    public int[] getProgram(int dayOfWeek) {
        return program[dayOfWeek];
    }

    public float getTargetTemp() {
        return targetTemp;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void init(String deviceId, boolean isOnline, String model, String name) {
        this.deviceId = deviceId;
        this.isOnline = isOnline;
        this.model = model;
        this.name = name;
    }

    public boolean isHeating() {
        return isHeating;
    }

    public boolean isHeatingEnabled() {
        return heatingEnabled;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setComfortTemp(float comfortTemp) {
        this.comfortTemp = comfortTemp;
    }

    public void setCurrentTemp(float currentTemp) {
        this.currentTemp = currentTemp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEconomyTemp(float economyTemp) {
        this.economyTemp = economyTemp;
    }

    public void setFrostTemp(float frostTemp) {
        this.frostTemp = frostTemp;
    }

    public void setHeatingEnabled(boolean heatingEnabled) {
        this.heatingEnabled = heatingEnabled;
    }

    public void setIsHeating(boolean isHeating) {
        this.isHeating = isHeating;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Fills cells from inclusive up to to exclusive for one day: from 14 and to 18 set
     * 07:00–09:00. If from >= to, nothing changes. An index past 47 throws
     * ArrayIndexOutOfBoundsException after the earlier cells are already written.
     */
    public void setProgram(int from, int to, int temperature, int dayOfWeek) {
        for (int i = from; i < to; i++) {
            this.program[dayOfWeek][i] = temperature;
        }
    }

    /**
     * Stores the caller's array as the day's row without copying it or checking its length. Later
     * edits to that array change the schedule, and a shorter array makes range writes on that day
     * throw sooner.
     */
    public void setProgram(int[] program, int dayOfWeek) {
        this.program[dayOfWeek] = program;
    }

    public void setTargetTemp(float targetTemp) {
        this.targetTemp = targetTemp;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }
}
