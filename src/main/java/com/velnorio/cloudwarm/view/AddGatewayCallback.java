package com.velnorio.cloudwarm.view;

/**
 * Receives the results of GatewaySyncPresenter: binding a gateway and reloading the gateway list
 * afterwards.
 */
public interface AddGatewayCallback {

    void onAddGatewayFailed(int errorCode, boolean direct);

    void onGatewayAdded();

    void onLoadGatewaysFailed(int errorCode, boolean direct);

    /**
     * The user's gateway list has been replaced by the one just loaded.
     */
    void onGatewaysLoaded();
}
