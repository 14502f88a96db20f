/*
 * Declares callback-style operations on Wi-Fi boxes. Each takes the caller's userId and token
 * first and returns void, so its outcome reaches the caller only through the final ApiCallback.
 * The callback's type argument sets the success payload: a JSONArray for listWifiBoxes; a
 * JSONObject for getWeather, getWifiBoxInfo, getWifiBoxData and getTitleImage; and a String for
 * the rest.
 */
package com.velnorio.network.async;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ApiEndpoints {

    /**
     * It is the only method here that takes no wifiBoxId.
     */
    void listWifiBoxes(String userId, String token, ApiCallback<JSONArray> callback);

    void unbindWifiBox(String userId, String token, String wifiBoxId, ApiCallback<String> callback);

    void setWifiBoxName(String userId, String token, String wifiBoxId, String name, ApiCallback<String> callback);

    /**
     * The success value is a JSONObject.
     */
    void getWeather(String userId, String token, String wifiBoxId, String host, String port, ApiCallback<JSONObject> callback);

    /**
     * Along with getWeather, this is one of only two methods in this interface that also take host
     * and port.
     */
    void setTimeZone(String userId, String token, String wifiBoxId, String second, String daylight, String host, String port, ApiCallback<String> callback);

    /**
     * This takes two more strings than setTimeZone.
     */
    void setWeatherLocation(String userId, String token, String wifiBoxId, String country, String countryCode, String province, String city, String owmId, String zip, ApiCallback<String> callback);

    void getWifiBoxInfo(String userId, String token, String wifiBoxId, ApiCallback<JSONObject> callback);

    void setOutdoorTempSource(String userId, String token, String wifiBoxId, String weatherSource, ApiCallback<String> callback);

    void bindWifiBox(String userId, String token, String wifiBoxId, String name, String time, ApiCallback<String> callback);

    void getWifiBoxData(String userId, String token, String wifiBoxId, ApiCallback<JSONObject> callback);

    void uploadTitleImage(String userId, String token, String wifiBoxId, String imagePath, String name, ApiCallback<String> callback);

    void getTitleImage(String userId, String token, String wifiBoxId, ApiCallback<JSONObject> callback);
}
