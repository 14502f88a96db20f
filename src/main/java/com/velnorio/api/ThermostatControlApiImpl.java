/*
 * Sends thermostat commands and queries to the remote API and returns each reply as an ApiResponse
 * parsed by Gson. Write calls put their arguments into a String-to-String map and pass it to
 * HttpEngine.doPut. Read calls append their arguments to the URL as /name/value path segments and
 * call HttpEngine.doGet with no parameter map. Any exception thrown inside a try block is printed
 * and replaced by ApiResponse(false, "ERROR_TIME_OUT", 2), so callers see that one failure shape
 * whatever the real cause was.
 */
package com.velnorio.api;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThermostatControlApiImpl implements ThermostatControlApi {
    @Override
    public ApiResponse setTargetTemperature(String userId, String token, String wifiBoxId,
                                            String thermostatId, int tempMode, float temperature, String host, String port) {
        // The URL is ApiConfig.baseUrl, then thermostatsPath, then an action name. Most methods
        // here differ only in that last word.
        String url = ApiConfig.baseUrl + thermostatsPath + "temperature";

        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("wifi_box_id", wifiBoxId);
        params.put("thermostat_id", thermostatId);
        // Concatenating with an empty string gives decimal text. For example, tempMode 1 becomes
        // "1", and the float goes through Float.toString, so 21.5f becomes "21.5" and 20f becomes
        // "20.0".
        params.put("temp_mode", tempMode + "");
        params.put("temperature", temperature + "");
        params.put("port", port);
        params.put("host", host);

        try {
            // The anonymous TypeToken subclass keeps the generic argument String at runtime, which
            // Gson needs to build ApiResponse<String>; ApiResponse.class alone would lose it.
            Type responseType = new TypeToken<ApiResponse<String>>() {
            }.getType();
            return HttpEngine.doPut(url, params, responseType);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        // This is reached only after an exception. It reports success false, message
        // ERROR_TIME_OUT and code 2, whether the cause was a timeout, a parse error or anything
        // else.
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse setScheduleSlot(String userId, String token, String wifiBoxId,
                                       String thermostatId, int day, int startTime, int endTime, int targetTemperature, String host, String port) {
        String url = ApiConfig.baseUrl + thermostatsPath + "program";

        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("wifi_box_id", wifiBoxId);
        params.put("thermostat_id", thermostatId);
        params.put("day", day + "");
        params.put("start_time", startTime + "");
        params.put("end_time", endTime + "");
        // Unlike setTargetTemperature, the slot temperature is an int, so 22 is sent as "22" with
        // no decimal part.
        params.put("temperature", targetTemperature + "");
        params.put("port", port);
        params.put("host", host);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>() {
            }.getType();
            return HttpEngine.doPut(url, params, responseType);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse getDayProgram(String userId, String token, String wifiBoxId,
                                         String thermostatId, int day, String host, String port) {
        // This is a GET on the same program action that setScheduleSlot PUTs to. Every argument
        // becomes a path segment in a fixed order ending with port and host, for example
        // .../day/3/port/80/host/<host>.
        String url = ApiConfig.baseUrl + thermostatsPath + "program" +
                "/user_id/" + userId +
                "/token/" + token +
                "/wifi_box_id/" + wifiBoxId +
                "/thermostat_id/" + thermostatId +
                "/day/" + day +
                "/port/" + port +
                "/host/" + host;

        try {
            Type responseType = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
            return HttpEngine.doGet(url, null, responseType);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        // The fallback is typed ApiResponse<String> although a successful reply carries a
        // JSONObject. The raw return type accepts both, so callers must check success before using
        // the data as a JSONObject.
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse applyProgram(String userId, String token, String wifiBoxId,
                                          String thermostatId, int dayTemplate, boolean[] weekday, String host, String port) {
        String url = ApiConfig.baseUrl + thermostatsPath + "program_apply";

        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("wifi_box_id", wifiBoxId);
        params.put("thermostat_id", thermostatId);
        params.put("day_template", dayTemplate + "");
        // weekday is read at indexes 0 to 6 as sun through sat, so it needs at least seven
        // entries. A shorter array throws ArrayIndexOutOfBoundsException here, outside the try, so
        // the exception reaches the caller instead of the fallback. For example,
        // {false,true,true,true,true,true,false} sends "1" for mon to fri and "0" for sun and sat.
        params.put("sun", weekday[0]?"1":"0");
        params.put("mon", weekday[1]?"1":"0");
        params.put("tues", weekday[2]?"1":"0");
        params.put("wed", weekday[3]?"1":"0");
        params.put("thur", weekday[4]?"1":"0");
        params.put("fri", weekday[5]?"1":"0");
        params.put("sat", weekday[6]?"1":"0");
        params.put("port", port);
        params.put("host", host);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>() {
            }.getType();
            return HttpEngine.doPut(url, params, responseType);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse getThermostatData(String userId, String token,
                                           String wifiBoxId, String thermostatId, String host, String port) {
        String url = ApiConfig.baseUrl + thermostatsPath + "data" +
                "/user_id/" + userId +
                "/token/" + token +
                "/wifi_box_id/" + wifiBoxId +
                "/thermostat_id/" + thermostatId +
                "/port/" + port +
                "/host/" + host;

        try {
            Type responseType = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
            return HttpEngine.doGet(url, null, responseType);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse getHeatingHistory (String userId, String token,
                                              String wifiBoxId, String thermostatId, String startTime, String endTime, String host, String port ){
        try {
            String url = "https://" + host + ApiConfig.apiPath + "thermostats/heating_history" +
                    "/user_id/" + userId +
                    "/token/" + token +
                    "/wifi_box_id/" + wifiBoxId +
                    "/thermostat_id/" + thermostatId +
                    "/start_time/" + Uri.encode(startTime) +
                    "/end_time/" + Uri.encode(endTime) +
                    "/port/" + port +
                    "/host/" + host;

            try {
            // History replies are parsed with a JSONArray payload instead of a JSONObject.
            Type responseType = new TypeToken<ApiResponse<JSONArray>>() {
            }.getType();

            return HttpEngine.doGet(url, null, responseType);

        }
        catch ( Exception e ) {
            e.printStackTrace();

        }
        // The inner catch falls through to this return, so the outer catch only sees exceptions
        // raised while building the URL.
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);

        }catch (Exception e){
            e.printStackTrace();
        }
        return new ApiResponse<String>(false
                , "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse setThermostatMode(String userId, String token,
                                             String wifiBoxId, String thermostatId, int mode, String host, String port) {
        // mode is sent as its decimal text; nothing here limits its range.
        String url = ApiConfig.baseUrl + thermostatsPath + "mode";

        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("wifi_box_id", wifiBoxId);
        params.put("thermostat_id", thermostatId);
        params.put("mode", mode + "");
        params.put("port", port);
        params.put("host", host);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>() {
            }.getType();
            return HttpEngine.doPut(url, params, responseType);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }
}
