/*
 * Declares the thermostat calls, each identified by user, token, WiFi box and thermostat id and
 * each returning an ApiResponse, together with the path prefix that implementations append
 * operation names to.
 */
package com.velnorio.api;

public interface ThermostatControlApi {

    /**
     * Interface fields are implicitly static and final, so this value is computed once from
     * ApiConfig.apiPath when the interface is initialized; a later change to apiPath does not
     * update it.
     */
    String thermostatsPath = ApiConfig.apiPath + "thermostats/";

    /**
     * Temperature is a float here, while setScheduleSlot takes its target temperature as an int.
     */
    ApiResponse setTargetTemperature(String userId, String token, String wifiBoxId,
                                     String thermostatId, int tempMode, float temperature, String host, String port);


    ApiResponse setScheduleSlot(String userId, String token, String wifiBoxId,
                                String thermostatId, int day, int startTime, int endTime, int targetTemperature, String host, String port);


    ApiResponse getDayProgram(String userId, String token, String wifiBoxId,
                              String thermostatId, int day, String host, String port);


    /**
     * The day flags are passed as a boolean array; how long it must be is not checked here.
     */
    ApiResponse applyProgram(String userId, String token, String wifiBoxId,
                             String thermostatId, int dayTemplate, boolean[] weekday, String host, String port);


    ApiResponse getThermostatData(String userId, String token, String wifiBoxId,
                                  String thermostatId, String host, String port);


    ApiResponse getHeatingHistory(String userId, String token, String wifiBoxId,
                                  String thermostatId, String startTime, String endTime, String host, String port);


    ApiResponse setThermostatMode(String userId, String token, String wifiBoxId,
                                  String thermostatId, int mode, String host, String port);
}
