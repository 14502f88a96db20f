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
    void loadArray(String token, String id, ApiCallback<JSONArray> callback);

    void sendRequest(String token, String id, String value, ApiCallback<String> callback);

    void sendCommand(String token, String id, String key, String value, ApiCallback<String> callback);

    /**
     * The success value is a JSONObject. The three strings after id are key, value and extra.
     */
    void loadObject(String token, String id, String key, String value, String extra,
                    ApiCallback<JSONObject> callback);

    void submitRecord(String token, String id, String name, String type, String value, String data,
                      String extra, ApiCallback<String> callback);

    /**
     * This takes the same arguments as submitRecord, followed by info and note.
     */
    void submitFullRecord(String token, String id, String name, String type, String value, String data,
                          String extra, String info, String note, ApiCallback<String> callback);

    void loadInfo(String token, String id, String value, ApiCallback<JSONObject> callback);

    void updateValue(String token, String id, String key, String value, ApiCallback<String> callback);

    void updateRecord(String token, String id, String key, String value, String extra,
                      ApiCallback<String> callback);

    void loadDetail(String token, String id, String value, ApiCallback<JSONObject> callback);

    void changeRecord(String token, String id, String key, String value, String extra,
                      ApiCallback<String> callback);

    void loadState(String token, String id, String value, ApiCallback<JSONObject> callback);
}
