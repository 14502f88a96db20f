package com.velnorio.cloudwarm.view;

/**
 * The thermostat screen as ThermostatPresenter, ChooseLocationFragment and TimeZoneFragment see it.
 */
public interface ThermostatView {

    void onRefreshStatusSuccess();

    void onRefreshStatusFailed(int errorCode, boolean direct);

    void onSetTemperatureSuccess();

    void onSetTemperatureFailed(int errorCode, boolean direct);

    void onSetWorkModeSuccess();

    void onSetWorkModeFailed(int errorCode, boolean direct);

    /**
     * The program of the given weekday (0 is Sunday) has been stored in the thermostat.
     */
    void onProgramLoaded(int weekday);

    void onLoadProgramFailed(int errorCode, boolean direct);

    void onRefreshWeatherSuccess();

    void onRefreshWeatherFailed(int errorCode, boolean direct);

    void onLocationSet();

    void onSetLocationFailed(int errorCode, boolean direct);

    void onSetTimeZoneSuccess();

    void onSetTimeZoneFailed(int errorCode, boolean direct);

    /**
     * The time zone confirmed in TimeZoneFragment, as a raw offset in seconds.
     */
    void setTimeZone(int timeZone, boolean autoDaylightSavingTime);

    /**
     * The weather location picked in ChooseLocationFragment.
     */
    void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode);
}
