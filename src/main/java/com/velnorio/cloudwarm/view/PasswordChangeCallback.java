package com.velnorio.cloudwarm.view;

/**
 * The profile screen as ProfilePresenter, ChangePasswordFragment and ChooseLocationFragment see it.
 */
public interface PasswordChangeCallback {

    void changePassword(String currentPassword, String newPassword);

    void onChangePasswordSuccess();

    void onChangePasswordFailed(int errorCode, boolean direct);

    /**
     * The address picked in ChooseLocationFragment.
     */
    void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode);

    void onUpdateAddressSuccess();

    void onUpdateAddressFailed(int errorCode, boolean direct);

    void onUploadPortraitSuccess();

    void onUploadPortraitFailed(int errorCode, boolean direct);
}
