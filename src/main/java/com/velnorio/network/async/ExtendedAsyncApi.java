package com.velnorio.network.async;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request overloads differ only by parameter list, so a call site picks the backend operation
 * through argument types and count. Changing one signature can silently move callers to a
 * different overload.
 */
public interface ExtendedAsyncApi {

    void request(String deviceId, String service_type, String powerline, String mode, int start_date, float temperature, String schedule_index, String interface_id, ApiCallback<String> callback);

    void request(String deviceId, String service_type, String powerline, String days, int std_shr, int std_smin, int etd_hr, int etd_min, String athm, String scgd, ApiCallback<String> callback);

    void request(String deviceId, String service_type, String powerline, String operate, int athm, String interface_id, String thermostat_name, ApiCallback<JSONObject> callback);

    /**
     * days is passed through as an array with no length check at this layer.
     */
    void request(String deviceId, String service_type, String powerline, String ids, int is_add, boolean[] days, String athm, String index, ApiCallback<String> callback);

    void request(String deviceId, String service_type, String powerline, String sc_i_id, String weather_key, String Secret, ApiCallback<JSONObject> callback);

    void request(String deviceId, String service_type, String powerline, String uuid, String latlong, String city, String dynamic, String eid, ApiCallback<JSONArray> callback);

    /**
     * The callback type of each method fixes the payload type the implementation casts to on
     * success.
     */
    void submit(String deviceId, String service_type, String powerline, String mode, int start_date, String interface_id, String thermostat_name, ApiCallback<String> callback);
}
