package com.velnorio.cloudwarm.view;

/**
 * The boiler screen as BoilerPresenter and ChooseLocationFragment see it.
 */
public interface BoilerView {

    /**
     * Position of the gateway in the user's gateway list.
     */
    int getGatewayPosition();

    void onBoilerStatusLoaded();

    void onBoilerStatusFailed(int errorCode, boolean direct);

    void onWorkModeSet();

    void onSetWorkModeFailed(int errorCode, boolean direct);

    void onHeatingTargetSet();

    void onSetHeatingTargetFailed(int errorCode, boolean direct);

    void onDhwTargetSet();

    void onSetDhwTargetFailed(int errorCode, boolean direct);

    void onLocationSet();

    void onSetLocationFailed(int errorCode, boolean direct);

    void onBoilerCommandSent();

    void onBoilerCommandFailed(int errorCode, boolean direct);

    void onWeatherLoaded();

    void onLoadWeatherFailed(int errorCode, boolean direct);

    /**
     * The weather location picked in ChooseLocationFragment.
     */
    void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode);
}
