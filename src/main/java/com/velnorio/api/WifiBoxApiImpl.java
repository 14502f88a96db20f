/*
 * Maps each WiFi box operation to one HttpEngine call. Reads are GETs whose URL carries every
 * argument as name and value segments, writes are PUTs of a string map to a bare operation path,
 * and the title image goes out through HttpEngine.uploadFile with a separate file map. URLs start
 * with ApiConfig.baseUrl, read on every call, then wifiBoxesPath. Each call passes a TypeToken
 * naming the payload type, and exceptions inside the try become a fixed failure response.
 */
package com.velnorio.api;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * WifiBoxApiImpl 是针对 WiFi 盒子接口的具体实现。
 * 它实现了 WifiBoxApi 接口中定义的接口，用于操作 WiFi 盒子，包括获取列表和数据、
 * 绑定与解绑、设置名称、时区和天气位置、上传标题图片等操作。每个方法对应一个具体的请求，接口通过 REST 风格发送请求，
 * 处理服务器响应后返回相应的数据。
 */
public class WifiBoxApiImpl implements WifiBoxApi {

    @Override
    public ApiResponse listWifiBoxes(String userId, String token) {
        // No box id is sent; with userId u1 and token t1 the URL ends in list/user_id/u1/token/t1.
        String url = ApiConfig.baseUrl+wifiBoxesPath+"list/user_id/"+userId+"/token/"+token;
        try {

            // The list comes back as a JSONArray payload, not as a single object.
            Type type = new TypeToken<ApiResponse<JSONArray>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getWifiBoxData(String userId, String token, String wifiBoxId) {
        // The segment order here is user_id, wifi_box_id, token, unlike getWifiBoxInfo and
        // getTitleImage, which put token second.
        String url = ApiConfig.baseUrl+wifiBoxesPath+"data/user_id/"+userId+"/wifi_box_id/"+wifiBoxId+"/token/"+token;
        try {

            Type type = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            // Any exception, whatever its cause, yields success false, message ERROR_TIME_OUT and
            // code 2.
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setWifiBoxName(String userId, String token, String wifiBoxId, String name) {
        String url = ApiConfig.baseUrl+wifiBoxesPath+"name";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("name", name);

        try {

            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }

    }

    @Override
    public ApiResponse getWeather(String userId, String token, String wifiBoxId, String host, String port) {
        // host comes before port here, the reverse of the order used by the boiler reads in
        // ThermostatApiImpl.
        String url = ApiConfig.baseUrl+wifiBoxesPath+"weather/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/host/"+host+"/port/"+port;
        try {

            // Weather data is parsed as a JSONObject payload.
            Type type = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setTimeZone(String userId, String token, String wifiBoxId, String second, String daylight, String host, String port) {

        String url = ApiConfig.baseUrl+wifiBoxesPath+"time_zone";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        // second and daylight are forwarded as strings exactly as given, without any parsing or
        // check.
        map.put("second", second);
        map.put("daylight", daylight);
        map.put("host", host);
        map.put("port", port);
        try {

            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setWeatherLocation(String userId, String token, String wifiBoxId, String country, String countryCode, String province, String city, String owmId, String zip) {
        // Unlike setTimeZone and getWeather, this PUT carries no host or port fields.
        String url = ApiConfig.baseUrl+wifiBoxesPath+"weather_location";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("country", country);
        map.put("country_code", countryCode);
        map.put("province", province);
        map.put("city", city);
        map.put("owm_id", owmId);
        map.put("zip", zip);
        try {

            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse unbindWifiBox(String userId, String token, String wifiBoxId) {
        String url = ApiConfig.baseUrl+wifiBoxesPath+"unbind";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        try {

            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setOutdoorTempSource(String userId, String token, String wifiBoxId, String weatherSource) {
        String url = ApiConfig.baseUrl+wifiBoxesPath+"outdoor_temp_source";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        // The Java parameter weatherSource is sent under the map key source.
        map.put("source", weatherSource);
        try {

            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse bindWifiBox(String userId, String token, String wifiBoxId, String name, String time) {
        String url = ApiConfig.baseUrl+wifiBoxesPath+"bind";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("name", name);
        // time is passed through in whatever format the caller supplies.
        map.put("time", time);

        try {

            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getWifiBoxInfo(String userId, String token, String wifiBoxId) {
        String url = ApiConfig.baseUrl+wifiBoxesPath+"info/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId;
        try {

            Type type = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse uploadTitleImage(String userId, String token, String wifiBoxId, String imagePath, String name) {
        // Upload and getTitleImage share the title_image2 operation; the upload goes through
        // uploadFile, while the read is a GET with the fields in the path.
        String url = ApiConfig.baseUrl+wifiBoxesPath+"title_image2";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("name", name);

        // Text fields and the file travel in separate maps, and the image part is keyed image.
        Map<String,File> fileMap = new HashMap<>();
        // This line is outside the try, so a null imagePath makes the File constructor throw
        // NullPointerException to the caller instead of producing the failure response.
        fileMap.put("image",new File(imagePath));

        try {

            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.uploadFile(url,map,fileMap,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getTitleImage(String userId, String token, String wifiBoxId) {
        String url = ApiConfig.baseUrl+wifiBoxesPath+"title_image2/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId;
        try {

            // The title image read is parsed as a JSONObject payload, while the upload expects a
            // String payload.
            Type type = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }
}
