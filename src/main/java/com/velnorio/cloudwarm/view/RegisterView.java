package com.velnorio.cloudwarm.view;

/**
 * The sign-up screen as RegisterPresenter and ChooseLocationFragment see it.
 */
public interface RegisterView {

    /**
     * The address picked in ChooseLocationFragment.
     */
    void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode);

    void onRegisterFailed(int errorCode, boolean direct);

    void onRegisterSuccess();
}
