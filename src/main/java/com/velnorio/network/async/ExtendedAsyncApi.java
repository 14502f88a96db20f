/*
 * Declares the thermostat operations a caller can start without blocking. Every method returns
 * void and reports its result only through the ApiCallback, whose type parameter gives the success
 * payload. DefaultExtendedAsyncApi supplies the implementation and delivers callbacks on the main
 * thread.
 */
package com.velnorio.network.async;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronous thermostat calls, one for each ThermostatControlApi method of the same name.
 */
public interface ExtendedAsyncApi {

    /**
     * tempMode and temperature are primitives, so a caller cannot pass null for them.
     */
    void setTargetTemperature(String userId, String token, String wifiBoxId, String thermostatId, int tempMode, float temperature, String host, String port, ApiCallback<String> callback);

    void setScheduleSlot(String userId, String token, String wifiBoxId, String thermostatId, int day, int startTime, int endTime, int targetTemperature, String host, String port, ApiCallback<String> callback);

    void getDayProgram(String userId, String token, String wifiBoxId, String thermostatId, int day, String host, String port, ApiCallback<JSONObject> callback);

    /**
     * weekday is passed through as an array with no length check at this layer.
     */
    void applyProgram(String userId, String token, String wifiBoxId, String thermostatId, int dayTemplate, boolean[] weekday, String host, String port, ApiCallback<String> callback);

    void getThermostatData(String userId, String token, String wifiBoxId, String thermostatId, String host, String port, ApiCallback<JSONObject> callback);

    /**
     * Success is delivered as a JSONArray, unlike the other getters here, which deliver a
     * JSONObject.
     */
    void getHeatingHistory(String userId, String token, String wifiBoxId, String thermostatId, String startTime, String endTime, String host, String port, ApiCallback<JSONArray> callback);

    /**
     * mode is a raw int. This interface does not limit its values.
     */
    void setThermostatMode(String userId, String token, String wifiBoxId, String thermostatId, int mode, String host, String port, ApiCallback<String> callback);
}
