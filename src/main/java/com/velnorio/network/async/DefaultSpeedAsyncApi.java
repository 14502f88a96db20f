/*
 * Exposes the blocking UserApi account calls through callbacks by running each one in the
 * background. Every method except getNetSpeedVersion starts an AsyncTask on
 * AsyncTask.THREAD_POOL_EXECUTOR; its doInBackground makes the api call and onPostExecute, on the
 * main thread, picks onSuccess or onFailure. getNetSpeedVersion uses a raw Thread, so its callback
 * runs on that worker thread, not on the main thread. All requests from one instance share a
 * single UserApi, and a null callback or null response means no callback fires.
 */
package com.velnorio.network.async;

import android.os.AsyncTask;
import android.util.Log;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.UserApi;
import com.velnorio.api.UserApiImpl;

import org.json.JSONObject;

/**
 * Each method wraps one UserApi call. All except getNetSpeedVersion run on
 * AsyncTask.THREAD_POOL_EXECUTOR and call back on the main thread.
 */
public class DefaultSpeedAsyncApi implements SpeedAsyncApi {

    /**
     * One shared instance, used from several pool threads and from the thread started in
     * getNetSpeedVersion.
     */
    private UserApi api;

    {
        // The instance initializer sets the field before any constructor body runs, so every
        // method sees a non-null api.
        api = new UserApiImpl();
    }

    /**
     * On success the callback gets the login response message as a JSONObject.
     */
    @Override
    public void login(final String username, final String password, final ApiCallback<JSONObject> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                // A null callback or null ApiResponse ends the request with no notification. This
                // holds for every method in the class.
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((JSONObject) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Credentials are handed to the api unchanged on a pool thread. No trimming or
                // validation happens here.
                return api.login(username, password);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void uploadPortrait(final String userId, final String token, final String portraitPath, final String name, final ApiCallback<String> callback) {
        // portraitPath is a String. Any file access for the upload happens inside the api call,
        // off the main thread.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((String) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return api.uploadPortrait(userId, token, portraitPath, name);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void updateLocation(final String userId, final String token, final String country, final String countryCode, final String province, final String city, final String owmId, final String zip, final ApiCallback<String> callback) {
        // The six location values are positional Strings, forwarded in the order the parameters
        // are declared.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((String) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return api.updateLocation(userId, token, country, countryCode, province, city, owmId, zip);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void submitFeedback(final String userId, final String token, final String type, final String content, final String phone, final String email, final String appVersion, final String deviceModel, final String system, final String systemVersion, final ApiCallback<String> callback) {
        // The ten feedback values are sent exactly as given. An empty phone or email is not
        // filtered out here.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((String) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Argument order matches the method signature, so adding or reordering a field
                // means changing both signatures together.
                return api.submitFeedback(userId, token, type, content, phone, email, appVersion, deviceModel, system, systemVersion);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * All eleven fields are passed as Strings, and the success payload is a String.
     */
    @Override
    public void register(final String username, final String password, final String email, final String phone, final String country, final String countryCode, final String province, final String city, final String cityId, final String zip, final String language, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((String) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Blocking call on a pool thread. Its result is delivered later in onPostExecute
                // on the main thread.
                return api.register(username, password, email, phone, country, countryCode, province, city, cityId, zip, language);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * netSpeedApiURL is supplied by the caller, so this call does not depend on any fixed
     * endpoint.
     */
    @Override
    public void getNetSpeedVersion(final String netSpeedApiURL, final String version, final ApiCallback<JSONObject> callback) {
        // Runs on a plain thread, so the callback is invoked off the main thread.
        new Thread() {
            @Override
            public void run() {
                // Logs netSpeedApiURL at debug level on every run.
                Log.d("测速线程运行", netSpeedApiURL);
                // Blocks this worker thread until the api returns. Nothing here limits how long it
                // waits.
                ApiResponse data = api.getNetSpeedVersion(netSpeedApiURL, version);
                // Unlike the AsyncTask methods, the callback runs on this worker thread, so a
                // caller that touches views must post back to the main thread itself.
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        // The success message must be a JSONObject. A ClassCastException here
                        // would be thrown on the worker thread.
                        callback.onSuccess((JSONObject) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }
        }.start();

    }

    /**
     * Both passwords are forwarded on a pool thread. No check that they differ is made at this
     * layer.
     */
    @Override
    public void changePassword(final String userId, final String token, final String currentPassword, final String newPassword, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((String) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return api.changePassword(userId, token, currentPassword, newPassword);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * On success the callback receives the portrait response as a JSONObject.
     */
    @Override
    public void getPortrait(final String userId, final String token, final ApiCallback<JSONObject> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((JSONObject) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Last wrapper in the class, following the same AsyncTask pattern as the others.
                return api.getPortrait(userId, token);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
