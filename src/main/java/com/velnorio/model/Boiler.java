/*
 * Mutable, serializable snapshot of a boiler's state: temperatures, pressure, flow, modulation,
 * running hours, mode settings, an online flag, alarm records and an error state. Each field is
 * set and read on its own through plain accessors, with no range checks and no links between
 * fields. The error state lives in a nested Error object created with the Boiler, so the error
 * getters never meet a null. setError replaces all three error values together.
 */
package com.velnorio.model;

import java.io.Serializable;

public class Boiler implements Serializable {

    /**
     * AUTO_TEMP_SETTING and MANUAL_TEMP_SETTING are the two codes the field comment below names
     * for heatingTargetTempSettingOptions; setHeatingTargetTempSettingOptions stores any int
     * without checking it.
     */
    public static final int AUTO_TEMP_SETTING = 0;
    public static final int MANUAL_TEMP_SETTING = 1;
    public static final int OFF_MODE = 2;

    /**
     * Summer is 1 and winter 0, so a Boiler from the no-argument constructor has workMode 0, the
     * same value as WINTER_MODE, until setWorkMode is called.
     */
    public static final int SUMMER_MODE = 1;
    public static final int WINTER_MODE = 0;

    /**
     * Null until setAlarmRecords is called, and stored and returned as the same array reference,
     * so callers must handle null and must expect shared changes.
     */
    protected AlarmRecord[] alarmRecords;
    protected boolean dhwActive;
    protected float dhwCurrentTemperature;
    protected int dhwHours;
    protected int dhwTargetTemperature;
    protected boolean flameStatus;
    protected float heatingCurrentTemperature;
    protected boolean heatingEnable;
    protected float heatingFlowTemperature;
    protected int heatingHours;
    protected boolean heatingStatus;
    protected int heatingTargetTempSettingOptions;  // Two options AUTO_TEMP_SETTING and MANUAL_TEMP_SETTING
    /**
     * A float, unlike the int dhwTargetTemperature, so heating targets can hold fractional values
     * such as 21.5.
     */
    protected float heatingTargetTemperature;
    protected float hotWaterFlowRate;
    protected boolean isOnline;
    /**
     * An int, while heatingTargetTemperature is a float; no setter clamps the heating target to
     * this maximum.
     */
    protected int maxHeatingTargetTemperature;
    protected String model;
    protected float modulationRatio;
    protected int otCmdStandNum;
    protected float outdoorProbeTemperature;
    protected float systemPressure;
    protected int workMode;

    /**
     * Created eagerly for every Boiler, so getErrorCode, isErrorLocked and isErrorStatus read it
     * without a null check. Error is an inner (non-static) class, so each instance is bound to
     * this Boiler and is serialized along with it.
     */
    protected Error error = new Error();

    public Boiler() {}

    public AlarmRecord[] getAlarmRecords() {
        return alarmRecords;
    }

    public float getDhwCurrentTemperature() {
        return dhwCurrentTemperature;
    }

    public int getDhwHours() {
        return dhwHours;
    }

    public int getDhwTargetTemperature() {
        return dhwTargetTemperature;
    }

    /**
     * Reads through the nested Error; the value is 0 until setError is called.
     */
    public int getErrorCode() {
        return error.code;
    }

    public float getHeatingCurrentTemperature() {
        return heatingCurrentTemperature;
    }

    public float getHeatingFlowTemperature() {
        return heatingFlowTemperature;
    }

    public int getHeatingHours() {
        return heatingHours;
    }

    public int getHeatingTargetTempSettingOptions() {
        return heatingTargetTempSettingOptions;
    }

    public float getHeatingTargetTemperature() {
        return heatingTargetTemperature;
    }

    public float getHotWaterFlowRate() {
        return hotWaterFlowRate;
    }

    public int getMaxHeatingTargetTemperature() {
        return maxHeatingTargetTemperature;
    }

    public String getModel() {
        return model;
    }

    public float getModulationRatio() {
        return modulationRatio;
    }

    public int getOtCmdStandNum() {
        return otCmdStandNum;
    }

    public float getOutdoorProbeTemperature() {
        return outdoorProbeTemperature;
    }

    public float getSystemPressure() {
        return systemPressure;
    }

    public int getWorkMode() {
        return workMode;
    }

    public boolean isDhwActive() {
        return dhwActive;
    }

    public boolean isErrorLocked() {
        return error.locked;
    }

    public boolean isErrorStatus() {
        return error.status;
    }

    public boolean isFlameStatus() {
        return flameStatus;
    }

    public boolean isHeatingEnable() {
        return heatingEnable;
    }

    public boolean isHeatingStatus() {
        return heatingStatus;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setAlarmRecords(AlarmRecord[] alarmRecords) {
        this.alarmRecords = alarmRecords;
    }

    public void setDhwActive(boolean dhwActive) {
        this.dhwActive = dhwActive;
    }

    public void setDhwCurrentTemperature(float dhwCurrentTemperature) {
        this.dhwCurrentTemperature = dhwCurrentTemperature;
    }

    public void setDhwHours(int dhwHours) {
        this.dhwHours = dhwHours;
    }

    public void setDhwTargetTemperature(int dhwTargetTemperature) {
        this.dhwTargetTemperature = dhwTargetTemperature;
    }

    /**
     * Writes all three error values in one call and there is no single-value setter. To change
     * only the code, pass the current values back in, e.g. setError(isErrorStatus(),
     * isErrorLocked(), 5).
     */
    public void setError(boolean status, boolean locked, int code) {
        error.status = status;
        error.locked = locked;
        error.code = code;
    }

    public void setFlameStatus(boolean flameStatus) {
        this.flameStatus = flameStatus;
    }

    public void setHeatingCurrentTemperature(float heatingCurrentTemperature) {
        this.heatingCurrentTemperature = heatingCurrentTemperature;
    }

    public void setHeatingEnable(boolean heatingEnable) {
        this.heatingEnable = heatingEnable;
    }

    public void setHeatingFlowTemperature(float heatingFlowTemperature) {
        this.heatingFlowTemperature = heatingFlowTemperature;
    }

    public void setHeatingHours(int heatingHours) {
        this.heatingHours = heatingHours;
    }

    public void setHeatingStatus(boolean heatingStatus) {
        this.heatingStatus = heatingStatus;
    }

    public void setHeatingTargetTempSettingOptions(int heatingTargetTempSettingOptions) {
        this.heatingTargetTempSettingOptions = heatingTargetTempSettingOptions;
    }

    public void setHeatingTargetTemperature(float heatingTargetTemperature) {
        this.heatingTargetTemperature = heatingTargetTemperature;
    }

    public void setHotWaterFlowRate(float hotWaterFlowRate) {
        this.hotWaterFlowRate = hotWaterFlowRate;
    }

    /**
     * setIsOnline and setOnline below both write the same isOnline field, so either name has the
     * same effect.
     */
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setMaxHeatingTargetTemperature(int maxHeatingTargetTemperature) {
        this.maxHeatingTargetTemperature = maxHeatingTargetTemperature;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModulationRatio(float modulationRatio) {
        this.modulationRatio = modulationRatio;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void setOtCmdStandNum(int otCmdStandNum) {
        this.otCmdStandNum = otCmdStandNum;
    }

    public void setOutdoorProbeTemperature(float outdoorProbeTemperature) {
        this.outdoorProbeTemperature = outdoorProbeTemperature;
    }

    public void setSystemPressure(float systemPressure) {
        this.systemPressure = systemPressure;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    /**
     * The fields are public, but Boiler reaches them only through its getters and setError. The
     * protected constructor limits creation to this package and to subclasses.
     */
    public class Error implements Serializable {
        public int code;
        public boolean locked;
        public boolean status;

        protected Error() {}
    }
}
