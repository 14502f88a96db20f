/*
 * Declares the asynchronous reads and writes on a gateway's boiler, each addressed by user id,
 * token and wifi box id plus the gateway host and port. No method returns a value, so the outcome
 * arrives only through the ApiCallback. The callback's type argument fixes what a success carries:
 * a JSONObject for the full status and for operating hours, a JSONArray for alarm records, and a
 * String for every other call. Calls that send a value pass it as a String, except setWorkMode,
 * whose mode is an int.
 */
package com.velnorio.network.async;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronous boiler operations. Every call takes userId, token and deviceId first, then its own
 * values, then the gateway host and port, and reports through the callback.
 */
public interface AsyncApiService {

    /**
     * Reads the whole status in one reply, delivered as a JSONObject rather than as a single
     * value.
     */
    void getBoilerStatus(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<JSONObject> callback);

    void setWorkMode(String userId, String token, String wifiBoxId, int mode, String host, String port, ApiCallback<String> callback);

    void setHeatingTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port, ApiCallback<String> callback);

    /**
     * Takes no value beyond the ids and the gateway address.
     */
    void sendBoilerCommand(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void setDhwTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port, ApiCallback<String> callback);

    void setHeatingTargetTempSettingOptions(String userId, String token, String wifiBoxId, String option, String host, String port, ApiCallback<String> callback);

    /**
     * The success value is the reply as an integer string.
     */
    void setHeatingCurve(String userId, String token, String wifiBoxId, String tspIndex, String host, String port, ApiCallback<String> callback);

    /**
     * Unlike setHeatingCurve, which sends only an index, this sends an index together with a
     * value.
     */
    void setTimer(String userId, String token, String wifiBoxId, String tspIndex, String tspValue, String host, String port, ApiCallback<String> callback);

    void setMaxHeatingTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port, ApiCallback<String> callback);

    void getSystemPressure(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getHeatingTargetTemperature(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getMaxHeatingTargetTemperature(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getHeatingTargetTempSettingOptions(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getDhwTargetTemperature(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getHeatingFlowTemperature(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getDhwCurrentTemperature(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getFlameStatus(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getHeatingHours(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    /**
     * Besides getBoilerStatus, this is the only getter whose success value is a JSONObject, so
     * operating hours arrive as a structure and not as one string.
     */
    void getOperatingHours(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<JSONObject> callback);

    void getModulationRatio(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    void getHotWaterFlowRate(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<String> callback);

    /**
     * Alarm records come back as a JSONArray, the only array-typed result in this interface.
     */
    void getAlarmRecords(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<JSONArray> callback);
}
