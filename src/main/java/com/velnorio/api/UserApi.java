/*
 * Declares the user account calls: registration and login by username and password, the calls that
 * take a userId and token (portrait upload and fetch, location update, feedback, password change),
 * and a net speed version query that takes its own URL and no user.
 */
package com.velnorio.api;

/**
 * User endpoints. Each call returns the raw ApiResponse, so callers must check isSuccess and the
 * type of the message.
 */
public interface UserApi {

    /**
     * Interface fields are implicitly public static final, so this is one shared constant made of
     * ApiConfig.apiPath followed by "users/".
     */
    String usersPath = ApiConfig.apiPath + "users/";

    ApiResponse getNetSpeedVersion(String netSpeedApiURL, String version);

    ApiResponse uploadPortrait(String userId, String token, String portraitPath, String name);

    ApiResponse updateLocation(String userId, String token, String country, String countryCode, String province, String city, String owmId, String zip);

    ApiResponse submitFeedback(String userId, String token, String type, String content, String phone, String email, String appVersion, String deviceModel, String system, String systemVersion);

    ApiResponse register(String username, String password, String email, String phone,
                         String country, String countryCode, String province, String city, String cityId, String zip, String language);

    ApiResponse login(String username, String password);

    ApiResponse changePassword(String userId, String token, String currentPassword, String newPassword);

    ApiResponse getPortrait(String userId, String token);
}
