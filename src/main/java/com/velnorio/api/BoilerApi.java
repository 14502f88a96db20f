/*
 * Declares the boiler operations the app can request, split into setters and getters. Every method
 * takes a user id, a token and a wifi box id, and ends with a host and a port. Each method returns
 * a raw ApiResponse, so a caller must cast the message to the type it expects. The values to set
 * are passed as strings, except the work mode, which is an int.
 */
package com.velnorio.api;

public interface BoilerApi {

    /**
     * Interface fields are implicitly public, static and final, so this path is fixed once, from
     * ApiConfig.apiPath followed by "boilers/".
     */
    public static final String boilersPath = ApiConfig.apiPath + "boilers/";

    /**
     * The only method in this interface that takes its value as an int rather than a string.
     */
    ApiResponse setWorkMode(String userId, String token, String wifiBoxId, int mode, String host, String port);

    ApiResponse getBoilerStatus(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse setMaxHeatingTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port);

    /**
     * Takes two strings, an index and a value. The interface sets no rule on either, so their
     * format is left to the implementing class.
     */
    ApiResponse setTimer(String userId, String token, String wifiBoxId, String tspIndex, String tspValue, String host, String port);

    ApiResponse sendBoilerCommand(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse setDhwTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port);

    ApiResponse getSystemPressure(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse setHeatingTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port);

    ApiResponse getHeatingTargetTemperature(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse setHeatingTargetTempSettingOptions(String userId, String token, String wifiBoxId, String option, String host, String port);

    ApiResponse getMaxHeatingTargetTemperature(String userId, String token, String wifiBoxId, String host, String port);

    /**
     * Takes only tspIndex and no value, unlike setTimer.
     */
    ApiResponse setHeatingCurve(String userId, String token, String wifiBoxId, String tspIndex, String host, String port);

    ApiResponse getHeatingTargetTempSettingOptions(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getDhwTargetTemperature(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getHeatingFlowTemperature(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getDhwCurrentTemperature(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getFlameStatus(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getHeatingHours(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getOperatingHours(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getModulationRatio(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getHotWaterFlowRate(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse getAlarmRecords(String userId, String token, String wifiBoxId, String host, String port);
}
