/*
 * Declares the account operations a caller can start without blocking, each reporting only through
 * an ApiCallback. The callback's type parameter fixes the success payload: JSONObject for login,
 * getNetSpeedVersion and getPortrait, and String for the rest.
 */
package com.velnorio.network.async;

import org.json.JSONObject;

/**
 * Asynchronous user calls, one for each UserApi method of the same name. The callback type sets
 * the expected success payload.
 */
public interface SpeedAsyncApi {

    void login(String username, String password, ApiCallback<JSONObject> callback);

    void uploadPortrait(String userId, String token, String portraitPath, String name, ApiCallback<String> callback);

    void updateLocation(String userId, String token, String country, String countryCode, String province, String city, String owmId, String zip, ApiCallback<String> callback);

    void submitFeedback(String userId, String token, String type, String content, String phone, String email, String appVersion, String deviceModel, String system, String systemVersion, ApiCallback<String> callback);

    void register(String username, String password, String email, String phone, String country, String countryCode, String province, String city, String cityId, String zip, String language, ApiCallback<String> callback);

    /**
     * In DefaultSpeedAsyncApi this callback runs on a background thread rather than the main
     * thread.
     */
    void getNetSpeedVersion(String netSpeedApiURL, String version, ApiCallback<JSONObject> callback);

    void changePassword(String userId, String token, String currentPassword, String newPassword, ApiCallback<String> callback);

    void getPortrait(String userId, String token, ApiCallback<JSONObject> callback);
}
