package com.velnorio.api;

/**
 * thermostatsPath is fixed from ApiConfig.apiPath when this interface is first used, in the same
 * way as wifiBoxesPath.
 */
public interface ThermostatControlApi {

    String thermostatsPath = ApiConfig.apiPath + "thermostats/";

    ApiResponse setTargetTemperature(String userId, String token, String wifiBoxId,
                                     String thermostatId, int zone, float temperature,
                                     String host, String port);


    ApiResponse setScheduleSlot(String userId, String token, String wifiBoxId,
                                String thermostatId, int weekday, int hour,
                                int minute, int second, String start, String end);


    ApiResponse setThermostatMode(String userId, String token, String wifiBoxId,
                                  String thermostatId, int mode,
                                  String masterWeekdays, String masterHolidays);


    /**
     * The holiday flags are passed as a boolean array; how long it must be is not checked here.
     */
    ApiResponse setWeekdaySchedule(String userId, String token, String wifiBoxId,
                                   String thermostatId, int weekday,
                                   boolean[] holiday, String extraFlag, String extraValue);


    ApiResponse setThermostatConfig(String userId, String token, String wifiBoxId,
                                    String name, String country, String brandId);


    ApiResponse setThermostatSettings(String userId, String token, String wifiBoxId,
                                      String modelId, String serialNumber,
                                      String roomSetpoint, String timeZone, String extraValue);


    /**
     * Unlike setScheduleSlot, this method also takes host and port arguments.
     */
    ApiResponse setThermostatSchedule(String userId, String token, String wifiBoxId,
                                      String thermostatId, int timeOption,
                                      String host, String port);
}
