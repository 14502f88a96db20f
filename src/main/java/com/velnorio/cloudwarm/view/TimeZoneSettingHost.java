package com.velnorio.cloudwarm.view;

/**
 * The gateway info screen as GatewaySettingsPresenter, TimeZoneFragment and ChooseLocationFragment
 * see it.
 */
public interface TimeZoneSettingHost {

    void onLocationLoaded();

    void showError(int errorCode, boolean direct);

    void onGatewayDeleted(int position);

    void showDeleteError(int errorCode, boolean direct);

    /**
     * The time zone confirmed in TimeZoneFragment, as a raw offset in seconds.
     */
    void setTimeZone(int timeZone, boolean autoDaylightSavingTime);

    void onTimeZoneSet();

    void showTimeZoneError(int errorCode, boolean direct);

    void onNameSet();

    void showNameError(int errorCode, boolean direct);

    void onOutdoorTempSourceSet();

    void showOutdoorTempSourceError(int errorCode, boolean direct);

    void onImageUploaded();

    void showUploadError(int errorCode, boolean direct);

    void onDateSynced();

    void showSyncDateError(int errorCode, boolean direct);

    /**
     * The weather location picked in ChooseLocationFragment.
     */
    void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode);

    void onLocationSet();

    void showLocationError(int errorCode, boolean direct);

    void onImageDownloaded();

    void showDownloadError(int errorCode, boolean direct);
}
