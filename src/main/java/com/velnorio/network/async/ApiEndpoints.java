package com.velnorio.network.async;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asynchronous operations that report through ApiCallback. The type argument of each callback
 * fixes the type its success value will have.
 */
public interface ApiEndpoints {

    /**
     * The success value is a JSONArray.
     */
    void fetchArray(String deviceId, String service_type, ApiCallback<JSONArray> callback);

    void fetchText(String deviceId, String service_type, String powerline, ApiCallback<String> callback);

    void fetchValue(String deviceId, String service_type, String powerline, String name, ApiCallback<String> callback);

    /**
     * The success value is a JSONObject.
     */
    void fetchObject(String deviceId, String service_type, String powerline, String url, String page_size,
                     ApiCallback<JSONObject> callback);

    void fetchDetail(String deviceId, String service_type, String powerline, String deviceType, String name,
                     String city, String lat_long, ApiCallback<String> callback);

    /**
     * This takes two more strings than fetchDetail.
     */
    void fetchFullDetail(String deviceId, String service_type, String powerline, String key, String secret,
                         String type, String dynamic, String name, String city, ApiCallback<String> callback);

    void loadObject(String deviceId, String service_type, String powerline, ApiCallback<JSONObject> callback);

    void loadText(String deviceId, String service_type, String powerline, String room_id, ApiCallback<String> callback);

    void loadValue(String deviceId, String service_type, String powerline, String secret_key, String vendor,
                   ApiCallback<String> callback);

    void getObject(String deviceId, String service_type, String powerline, ApiCallback<JSONObject> callback);

    void getValue(String deviceId, String service_type, String powerline, String img_id, String Image,
                  ApiCallback<String> callback);

    void findObject(String deviceId, String service_type, String powerline, ApiCallback<JSONObject> callback);
}
