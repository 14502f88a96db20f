/*
 * Declares the WiFi box operations, covering listing, binding, unbinding, naming, time zone,
 * weather and title image, each returning an ApiResponse.
 */
package com.velnorio.api;

public interface WifiBoxApi {

    /**
     * Being implicitly static and final, this prefix is fixed from ApiConfig.apiPath when the
     * interface is initialized and does not follow later changes to apiPath.
     */
    String wifiBoxesPath = ApiConfig.apiPath + "wifi_boxes/";

    ApiResponse listWifiBoxes(String userId, String token);

    ApiResponse getWifiBoxData(String userId, String token, String wifiBoxId);

    ApiResponse setWifiBoxName(String userId, String token, String wifiBoxId, String name);

    ApiResponse getWeather(String userId, String token, String wifiBoxId, String host, String port);

    ApiResponse setTimeZone(String userId, String token, String wifiBoxId, String second, String daylight, String host, String port);

    ApiResponse setWeatherLocation(String userId, String token, String wifiBoxId,
                                   String country, String countryCode, String province, String city, String owmId, String zip);

    ApiResponse unbindWifiBox(String userId, String token, String wifiBoxId);

    ApiResponse setOutdoorTempSource(String userId, String token, String wifiBoxId, String weatherSource);

    ApiResponse bindWifiBox(String userId, String token, String wifiBoxId, String name, String time);

    ApiResponse getWifiBoxInfo(String userId, String token, String wifiBoxId);

    /**
     * imagePath names a local file; WifiBoxApiImpl wraps it in a File and sends it as a file part.
     */
    ApiResponse uploadTitleImage(String userId, String token, String wifiBoxId, String imagePath, String name);

    ApiResponse getTitleImage(String userId, String token, String wifiBoxId);
}
