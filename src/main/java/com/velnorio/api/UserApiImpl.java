/*
 * Calls the user-account endpoints of the remote API and returns ApiResponse objects parsed by
 * Gson. Queries carry their arguments in the URL and call HttpEngine.doGet. Updates go through
 * doPut, new records through doPost, and the portrait through HttpEngine.uploadFile as a multipart
 * request with text fields and one file. Most URLs start from ApiConfig.baseUrl plus usersPath,
 * but the network-speed lookup starts from a URL the caller supplies. Any caught exception becomes
 * ApiResponse(false, "ERROR_TIME_OUT", 2).
 */
package com.velnorio.api;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserApiImpl implements UserApi {
    @Override
    public ApiResponse getNetSpeedVersion(String netSpeedApiURL, String version) {
        // The caller's URL replaces ApiConfig.baseUrl here, so this lookup can target another
        // server. The version is appended as the last segment as given.
        String url = netSpeedApiURL + ApiConfig.apiPath + "users/net_speed/version/" + version;
        try {
            Type responseType = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
            return HttpEngine.doGet(url, null, responseType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }
    @Override
    public ApiResponse uploadPortrait(String userId, String token, String portraitPath, String name) {
        String url	= ApiConfig.baseUrl + usersPath + "portrait";

        // Text fields and file parts are kept in separate maps because uploadFile takes them
        // separately to build the multipart body.
        Map<String,String> stringParts = new HashMap<String,String>();
        stringParts.put("user_id", userId);
        stringParts.put("name", name);
        stringParts.put("token", token);

        Map<String,File> fileParts = new HashMap<String,File>();
        // The File is only a path handle. Nothing here checks that it exists before it is passed
        // under the part name image.
        File portraitFile = new File(portraitPath);
        fileParts.put("image", portraitFile);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>() {}.getType();

            return HttpEngine.uploadFile(url, stringParts, fileParts, responseType);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse updateLocation(String userId, String token, String country, String countryCode, String province, String city, String owmId, String zip) {
        String url = ApiConfig.baseUrl + usersPath + "location";

        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("country", country);
        params.put("country_code", countryCode);
        params.put("province", province);
        params.put("city", city);
        // owmId goes under owm_id, the same key that register fills from its cityId argument.
        params.put("owm_id", owmId);
        params.put("zip", zip);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>() {}.getType();
            return HttpEngine.doPut(url, params, responseType);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }

        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse submitFeedback(String userId, String token, String type, String content, String phone, String email, String appVersion, String deviceModel, String system, String systemVersion) {
        String url	= ApiConfig.baseUrl + usersPath + "feedback";

        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("type", type);
        params.put("content", content);
        params.put("phone", phone);
        params.put("email", email);
        params.put("app_version", appVersion);
        // The deviceModel argument is sent under the key device_mode.
        params.put("device_mode", deviceModel);
        params.put("system", system);
        params.put("system_version", systemVersion);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>() {}.getType();
            return HttpEngine.doPost(url, params, responseType);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse register(String username, String password, String email, String phone,
                                String country, String countryCode, String province, String city, String cityId, String zip, String language) {
        // Registration POSTs to usersPath itself, with no action segment, and sends no user_id or
        // token.
        String url = ApiConfig.baseUrl + usersPath;

        Map<String,String> params = new HashMap<String,String>();
        params.put("username", username);
        params.put("password", password);
        params.put("email", email);
        params.put("phone", phone);
        params.put("country", country);
        params.put("country_code", countryCode);
        params.put("province", province);
        params.put("city", city);
        params.put("owm_id", cityId);
        params.put("zip", zip);
        params.put("language", language);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPost(url, params, responseType);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse login(String username, String password) {
        // Logs the base URL in use at debug level before each login, showing which server receives
        // the credentials.
        Log.d("检查所选服务器 - api - login", ApiConfig.baseUrl);

    try {

        // URLEncoder applies form encoding, so a space becomes + and a slash becomes %2F. For
        // example, username "a b/c" is sent as a+b%2Fc and cannot split into extra path segments.
        // The outer try exists to catch its checked UnsupportedEncodingException.
        String url = ApiConfig.baseUrl + usersPath + "login/username/" +
                URLEncoder.encode(username,"utf-8") + "/password/" + URLEncoder.encode(password,"utf-8");

        try {
            Type responseType = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
            return HttpEngine.doGet(url, null, responseType);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
        } catch (UnsupportedEncodingException e) {
        // An encoding failure returns the same time-out response as a network failure, so callers
        // cannot tell the two apart.
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    }

    @Override
    public ApiResponse changePassword(String userId, String token, String currentPassword, String newPassword) {
        String url	= ApiConfig.baseUrl + usersPath + "password";

        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id", userId);
        params.put("token", token);
        params.put("current_password", currentPassword);
        params.put("new_password", newPassword);

        try {
            Type responseType = new TypeToken<ApiResponse<String>>(){}.getType();
            return HttpEngine.doPut(url,params,responseType);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }

    @Override
    public ApiResponse getPortrait(String userId, String token) {
        // userId and token are appended as given, in the form /user_id/<id>/token/<token>.
        String url	= ApiConfig.baseUrl + usersPath + "portrait"
                + "/user_id/" + userId + "/token/" + token;

        try {
            Type responseType = new TypeToken<ApiResponse<JSONObject>>() {}.getType();
            return HttpEngine.doGet(url, null, responseType);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        return new ApiResponse<String>(false, "ERROR_TIME_OUT", 2);
    }
}
