package com.velnorio.cloudwarm.view;

import com.velnorio.model.HeatingHistory;

/**
 * The heating history screen as HeatingHistoryPresenter sees it.
 */
public interface HeatingHistoryView {

    /**
     * Position of the gateway in the user's gateway list.
     */
    int getGatewayPosition();

    /**
     * Position of the thermostat in the gateway's thermostat list.
     */
    int getThermostatPosition();

    void showHistory(HeatingHistory[] histories);

    void showAlarmOrError(int errorCode, boolean direct);
}
