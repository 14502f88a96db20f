package com.velnorio.cloudwarm.view;

/**
 * Receives the result of a portrait download started by PortraitPresenter.
 */
public interface PortraitView {

    void onDownloadPortraitFailed(int errorCode, boolean direct);

    /**
     * The portrait has been saved to the user's folder and can be read from there.
     */
    void onDownloadPortraitSuccess();
}
