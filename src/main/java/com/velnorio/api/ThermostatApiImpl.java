/*
 * Turns each boiler operation into a single HTTP call through HttpEngine and returns the resulting
 * ApiResponse. Reads use doGet and put every argument into the URL as alternating name and value
 * path segments after the operation name. Writes use doPut with a string map of the same fields
 * and a bare operation path. Each URL starts with ApiConfig.baseUrl, which is read again on every
 * call, followed by the boilersPath constant of the implemented interface. A Gson TypeToken
 * chooses the payload type the reply is parsed into. Any exception raised while building or
 * sending a request is caught and turned into the same failure response, so none reaches the
 * caller.
 */
package com.velnorio.api;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * ThermostatApiImpl 是针对锅炉设备接口的具体实现。
 * 它实现了 BoilerApi 接口中定义的接口，用于操作锅炉设备，包括获取设备状态信息、
 * 控制锅炉模式、设置温度等操作。每个方法对应一个具体的请求，接口通过 REST 风格发送请求，
 * 处理服务器响应后返回相应的数据。
 */
 public class ThermostatApiImpl implements BoilerApi {

    @Override
    public ApiResponse setWorkMode(String userId, String token, String wifiBoxId,int mode , String host, String port) {

        // Only the operation name follows boilersPath here; the device fields travel in the PUT
        // map rather than in the path.
        String url = ApiConfig.baseUrl+boilersPath+"work_mode";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        // The int mode becomes text by string concatenation, so mode 3 is sent as the string "3";
        // the other fields go into the map exactly as given, null values included.
        map.put("mode",""+mode);
        map.put("port",port);
        map.put("host",host);
        try {

            // The anonymous TypeToken subclass keeps the full generic type ApiResponse<String>,
            // which a plain class literal would lose to erasure; HttpEngine gets this Type so it
            // knows what to parse the reply into.
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            // Every Exception ends up here, not only timeouts, so a parse error or a refused
            // connection also comes back as success false, message ERROR_TIME_OUT and code 2; the
            // caller cannot tell these causes apart from the response.
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getBoilerStatus(String userId, String token, String wifiBoxId,String host, String port) {
        // Arguments are appended unencoded as name/value segments, with port placed before host
        // even though the parameter list has host first; with userId u1, token t1, box b1, host h
        // and port 80 the tail reads data/user_id/u1/token/t1/wifi_box_id/b1/port/80/host/h.
        String url = ApiConfig.baseUrl+boilersPath+"data/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            // The status read is parsed as a JSONObject payload, unlike most reads here, which
            // expect a String.
            Type type = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
            // null is passed as the parameter map because everything the request carries is
            // already in the path.
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setMaxHeatingTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port) {
        // This request writes the maximum heating target temperature.
        String url = ApiConfig.baseUrl+boilersPath+"max_heating_target_temp";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        // temperature stays a String and is sent exactly as the caller formatted it; no number or
        // range check happens before the PUT.
        map.put("temperature", temperature);
        map.put("port",port);
        map.put("host", host);
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setTimer(String userId, String token, String wifiBoxId, String tspIndex, String tspValue, String host, String port) {
        // This PUT to the TSP operation carries both TSP_index and TSP_value, while
        // setHeatingCurve issues a GET on the same TSP operation with only TSP_index in its path.
        String url = ApiConfig.baseUrl+boilersPath+"TSP";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("TSP_index", tspIndex);
        map.put("TSP_value", tspValue);
        map.put("port",port);
        map.put("host", host);
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    /**
     * This PUT goes to the "reset" path.
     */
    @Override
    public ApiResponse sendBoilerCommand(String userId, String token, String wifiBoxId, String host, String port) {
        // Apart from the operation name, the body holds only the five identifying fields; no
        // command value is sent.
        String url = ApiConfig.baseUrl+boilersPath+"reset";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("port",port);
        map.put("host", host);
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setDhwTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port) {
        // Write side of dhw_set_point; getDhwTargetTemperature reads the same operation name with
        // a GET.
        String url = ApiConfig.baseUrl+boilersPath+"dhw_set_point";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("temperature", temperature);
        map.put("port",port);
        map.put("host", host);
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    /**
     * This is a read-only GET of the system pressure.
     */
    @Override
    public ApiResponse getSystemPressure(String userId, String token, String wifiBoxId, String host, String port) {
        // The segment order matches the other reads in this class: user_id, token, wifi_box_id,
        // port, then host.
        String url = ApiConfig.baseUrl+boilersPath+"system_pressure/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    /**
     * This PUT writes the heating target temperature.
     */
    @Override
    public ApiResponse setHeatingTargetTemperature(String userId, String token, String wifiBoxId, String temperature, String host, String port) {

        // The write path is heating_target_temp, but getHeatingTargetTemperature reads
        // heating_set_point, so renaming one operation string does not change the other.
        String url = ApiConfig.baseUrl+boilersPath+"heating_target_temp";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        map.put("temperature", temperature);
        map.put("port",port);
        map.put("host", host);
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getHeatingTargetTemperature(String userId, String token, String wifiBoxId, String host, String port) {
        // This is the read counterpart of setHeatingTargetTemperature, using the heating_set_point
        // operation name.
        String url = ApiConfig.baseUrl+boilersPath+"heating_set_point/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    /**
     * This writes heating_target_temp_setting_options; getHeatingTargetTempSettingOptions reads
     * the same path with a GET.
     */
    @Override
    public ApiResponse setHeatingTargetTempSettingOptions(String userId, String token, String wifiBoxId, String option, String host, String port) {

        String url = ApiConfig.baseUrl+boilersPath+"heating_target_temp_setting_options";
        Map<String,String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("token", token);
        map.put("wifi_box_id", wifiBoxId);
        // option is a free string that is forwarded without any check against a set of allowed
        // values.
        map.put("option", option);
        map.put("port",port);
        map.put("host", host);
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,map,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }

    }

    @Override
    public ApiResponse getMaxHeatingTargetTemperature(String userId, String token, String wifiBoxId, String host, String port) {

        // This reads the maximum heating set point, the read-side counterpart of
        // setMaxHeatingTargetTemperature.
        String url = ApiConfig.baseUrl+boilersPath+"max_heating_set_point/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        // The read uses max_heating_set_point, while the write uses max_heating_target_temp, so
        // each name has to be kept separately.
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse setHeatingCurve(String userId, String token, String wifiBoxId, String tspIndex, String host, String port) {
        // Although the name starts with set, this method sends a GET with no value, only TSP_index
        // in the path, and parses the reply as a String payload.
        String url = ApiConfig.baseUrl+boilersPath+"TSP/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/TSP_index/"+tspIndex+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getHeatingTargetTempSettingOptions(String userId, String token, String wifiBoxId, String host, String port) {
        // Same operation name as the setHeatingTargetTempSettingOptions PUT, but here the
        // identifying fields are path segments and no option is sent.
        String url = ApiConfig.baseUrl+boilersPath+"heating_target_temp_setting_options/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getDhwTargetTemperature(String userId, String token, String wifiBoxId, String host, String port) {
        // This GET reads the DHW set point that setDhwTargetTemperature writes.
        String url = ApiConfig.baseUrl+boilersPath+"dhw_set_point/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getHeatingFlowTemperature(String userId, String token, String wifiBoxId, String host, String port) {
        // Reads flow_temperature; the reply is parsed as a String, so any numeric conversion
        // happens in the caller.
        String url = ApiConfig.baseUrl+boilersPath+"flow_temperature/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getDhwCurrentTemperature(String userId, String token, String wifiBoxId, String host, String port) {
        // Reads dhw_temperature, which is a different operation from dhw_set_point used by the DHW
        // target getter and setter.
        String url = ApiConfig.baseUrl+boilersPath+"dhw_temperature/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getFlameStatus(String userId, String token, String wifiBoxId, String host, String port) {
        // Reads flame_status with the same identifying segments and String payload as the other
        // simple reads.
        String url = ApiConfig.baseUrl+boilersPath+"flame_status/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getHeatingHours(String userId, String token, String wifiBoxId, String host, String port) {
        // The method name says heating hours, but the path requests heat_exchanger_hours_amassed.
        String url = ApiConfig.baseUrl+boilersPath+"heat_exchanger_hours_amassed/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getOperatingHours(String userId, String token, String wifiBoxId, String host, String port) {
        String url = ApiConfig.baseUrl+boilersPath+"worked_hours/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            // worked_hours is one of the few reads parsed as a JSONObject rather than a String, so
            // callers receive a structured payload.
            Type type = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getModulationRatio(String userId, String token, String wifiBoxId, String host, String port) {
        // Reads modulation_ratio as a String payload with the standard segment order.
        String url = ApiConfig.baseUrl+boilersPath+"modulation_ratio/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getHotWaterFlowRate(String userId, String token, String wifiBoxId, String host, String port) {
        // Reads dhw_flow_rate, also as a String payload.
        String url = ApiConfig.baseUrl+boilersPath+"dhw_flow_rate/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            Type type = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }

    @Override
    public ApiResponse getAlarmRecords(String userId, String token, String wifiBoxId, String host, String port) {
        String url = ApiConfig.baseUrl+boilersPath+"alarm_records/user_id/"+userId+"/token/"+token+"/wifi_box_id/"+wifiBoxId+"/port/"+port+"/host/"+host;
        try {
            // Alarm records are the only boiler read parsed as a JSONArray, so the payload is a
            // list rather than a single object or value.
            Type type = new TypeToken<ApiResponse<JSONArray>>(){}.getType();
            return HttpEngine.doGet(url,null,type);
        }catch (Exception e) {
            e.printStackTrace();
            return new ApiResponse(false,"ERROR_TIME_OUT", 2);
        }
    }
}
