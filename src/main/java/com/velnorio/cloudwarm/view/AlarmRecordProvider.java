/*
 * The methods pair up: each value the boiler screen loads or sets has a success call and a failure
 * call. Only three failure calls carry errorCode and direct; the others carry no detail.
 * getGatewayPosition and getBoiler give the presenter and the fragments the gateway and boiler
 * they work on.
 */
package com.velnorio.cloudwarm.view;

import com.velnorio.model.Boiler;

/**
 * The boiler technical screen as BoilerSettingsPresenter, AlarmRecordFragment and
 * TargetTempSettingOptionFragment see it.
 */
public interface AlarmRecordProvider {

    /**
     * Position of the gateway in the user's gateway list.
     */
    int getGatewayPosition();

    Boiler getBoiler();

    /**
     * The option chosen in TargetTempSettingOptionFragment: 0 automatic, 1 manual.
     */
    void setTargetTempSettingOption(int option);

    void onSettingOptionsSet();

    void onSetSettingOptionsFailed(int errorCode, boolean direct);

    void onSettingOptionsLoaded();

    void onLoadSettingOptionsFailed(int errorCode, boolean direct);

    /**
     * Receives the heating curve value that was set.
     */
    void onHeatingCurveSet(int heatingCurve);

    void onSetHeatingCurveFailed();

    void onTimerSet();

    void onSetTimerFailed();

    void onSystemPressureLoaded();

    void onLoadSystemPressureFailed();

    void onHeatingTargetLoaded();

    void onLoadHeatingTargetFailed();

    void onMaxHeatingTargetSet();

    /**
     * Unlike the other calls for the heating target, this failure carries the error code and the
     * direct flag.
     */
    void onSetMaxHeatingTargetFailed(int errorCode, boolean direct);

    void onMaxHeatingTargetLoaded();

    void onLoadMaxHeatingTargetFailed();

    void onDhwTargetLoaded();

    void onLoadDhwTargetFailed();

    void onFlowTemperatureLoaded();

    void onLoadFlowTemperatureFailed();

    void onDhwTemperatureLoaded();

    void onLoadDhwTemperatureFailed();

    void onFlameStatusLoaded();

    void onLoadFlameStatusFailed();

    void onHeatingHoursLoaded();

    void onLoadHeatingHoursFailed();

    void onModulationRatioLoaded();

    void onLoadModulationRatioFailed();

    void onHotWaterFlowRateLoaded();

    void onLoadHotWaterFlowRateFailed();

    void onAlarmRecordsLoaded();

    void onLoadAlarmRecordsFailed();
}
