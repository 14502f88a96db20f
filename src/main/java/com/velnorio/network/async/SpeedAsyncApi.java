package com.velnorio.network.async;

import org.json.JSONObject;

/**
 * Overloads share the name request or submit and are told apart only by parameter list. The
 * callback type sets the expected success payload.
 */
public interface SpeedAsyncApi {

    void request(String login_type, String login_id, ApiCallback<JSONObject> callback);

    void request(String imgurl, String interface_id, String inurl, String outurl, ApiCallback<String> callback);

    void request(String captcha_type, String new_user_id, String old_device_id, String password, String user_code, String user_type, String version, String interface_id, ApiCallback<String> callback);

    void request(String old_user_id, String old_device_id, String nuid, String latlong, String city, String province, String country, String dynamic, String eid, String interface_id, ApiCallback<String> callback);

    void request(String deviceId, String service_type, String powerline, String stri_i, String version, String logdata, String acid, String suip, String buid, String bnm, String interface_id, ApiCallback<String> callback);

    /**
     * Unlike the other methods, this one invokes its callback on a background thread, so the
     * caller must switch to the main thread before touching the UI.
     */
    void submit(String device_id, String interface_id, ApiCallback<JSONObject> callback);

    void submit(String opid, String oppd, String npid, String nppd, ApiCallback<String> callback);

    void query(String deviceId, String service_type, ApiCallback<JSONObject> callback);
}
