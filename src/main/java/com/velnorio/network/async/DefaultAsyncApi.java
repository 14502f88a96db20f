/*
 * Wraps each blocking WifiBoxApi call in a one-shot AsyncTask so callers get results through an
 * ApiCallback and never block. Every method follows the same path: doInBackground runs the
 * matching api call on AsyncTask.THREAD_POOL_EXECUTOR, and onPostExecute, on the main thread,
 * turns the ApiResponse into onSuccess or onFailure. All tasks from one instance share the single
 * api field, and because the pool executor is parallel, several requests can be in flight at once.
 * The success payload type is fixed per method by a cast: JSONArray, JSONObject or String.
 */
package com.velnorio.network.async;

import android.os.AsyncTask;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.WifiBoxApi;
import com.velnorio.api.WifiBoxApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method returns immediately and keeps no reference to its task, so a started request cannot
 * be cancelled through this class.
 */
public class DefaultAsyncApi implements ApiEndpoints {

    /**
     * Built once in the instance initializer below and read by pool threads. A second
     * DefaultAsyncApi gets its own WifiBoxApiImpl.
     */
    private WifiBoxApi api;

    {
        // An instance initializer runs as part of every constructor, so the field is set before
        // any method can start a task.
        api = new WifiBoxApiImpl();
    }

    /**
     * The success payload is the response message cast to JSONArray.
     */
    @Override
    public void listWifiBoxes(final String userId, final String token, final ApiCallback<JSONArray> callback) {
        // The type arguments are no input, no progress, and an ApiResponse that doInBackground
        // hands to onPostExecute.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                // If the callback is null, or the api call returned null, neither callback method
                // runs, so the caller gets no signal at all for that request.
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        // The cast assumes a successful list response carries a JSONArray. Any
                        // other message type throws ClassCastException on the main thread.
                        callback.onSuccess((JSONArray) data.getMessage());
                    } else {
                        // On failure the message is assumed to be a String. The third argument is
                        // false for every call in this class.
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // A blocking network call that runs on a pool thread, never on the main thread.
                return api.listWifiBoxes(userId, token);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern as listWifiBoxes, with a String payload on success.
     */
    @Override
    public void unbindWifiBox(final String userId, final String token, final String wifiBoxId, final ApiCallback<String> callback) {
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
                // The three identifiers are passed through unchanged. An empty or null wifiBoxId
                // is not rejected here.
                return api.unbindWifiBox(userId, token, wifiBoxId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void setWifiBoxName(final String userId, final String token, final String wifiBoxId, final String name, final ApiCallback<String> callback) {
        // Delivers the response message as a String on success. The new name is forwarded without
        // trimming or length checks.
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
                // Runs on a pool thread. The name reaches the api exactly as the caller gave it.
                return api.setWifiBoxName(userId, token, wifiBoxId, name);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success; port is passed as a String, not
     * parsed here.
     */
    @Override
    public void getWeather(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<JSONObject> callback) {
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
                // host and port identify where the api call is directed. This class does not
                // supply defaults for them.
                return api.getWeather(userId, token, wifiBoxId, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void setTimeZone(final String userId, final String token, final String wifiBoxId, final String second, final String daylight, final String host, final String port, final ApiCallback<String> callback) {
        // second and daylight are Strings that are forwarded unparsed. Any numeric meaning or
        // validation belongs to the api implementation.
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
                // All seven values go to the api in the same order as this method's parameters, so
                // reordering either signature changes what is sent.
                return api.setTimeZone(userId, token, wifiBoxId, second, daylight, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success; the location values are handed straight
     * to the API call.
     */
    @Override
    public void setWeatherLocation(final String userId, final String token, final String wifiBoxId, final String country, final String countryCode, final String province, final String city, final String owmId, final String zip, final ApiCallback<String> callback) {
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
                // The nine arguments are positional Strings. Swapping country and countryCode, or
                // city and owmId, would still compile.
                return api.setWeatherLocation(userId, token, wifiBoxId, country, countryCode, province, city, owmId, zip);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getWifiBoxInfo(final String userId, final String token, final String wifiBoxId, final ApiCallback<JSONObject> callback) {
        // On success the callback receives the response message as a JSONObject.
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
                // Runs on a pool thread. The result reaches onPostExecute, and so the main thread,
                // only after this call returns.
                return api.getWifiBoxInfo(userId, token, wifiBoxId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * weatherSource is a String passed as is. On success the callback gets the message as a
     * String.
     */
    @Override
    public void setOutdoorTempSource(final String userId, final String token, final String wifiBoxId, final String weatherSource, final ApiCallback<String> callback) {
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
                return api.setOutdoorTempSource(userId, token, wifiBoxId, weatherSource);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Sends the box id together with a name and a time String. No time format is enforced at this
     * layer.
     */
    @Override
    public void bindWifiBox(final String userId, final String token, final String wifiBoxId, final String name, final String time, final ApiCallback<String> callback) {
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
                // Blocking call on a pool thread. Its ApiResponse decides whether onSuccess or
                // onFailure runs.
                return api.bindWifiBox(userId, token, wifiBoxId, name, time);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getWifiBoxData(final String userId, final String token, final String wifiBoxId, final ApiCallback<JSONObject> callback) {
        // Same shape as getWifiBoxInfo: the response message is cast to JSONObject on success.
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
                return api.getWifiBoxData(userId, token, wifiBoxId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * imagePath is only a String here. Any file reading or upload work happens inside the api
     * call, on the pool thread.
     */
    @Override
    public void uploadTitleImage(final String userId, final String token, final String wifiBoxId, final String imagePath, final String name, final ApiCallback<String> callback) {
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
                // Upload runs off the main thread. A long transfer occupies one pool thread until
                // it returns.
                return api.uploadTitleImage(userId, token, wifiBoxId, imagePath, name);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getTitleImage(final String userId, final String token, final String wifiBoxId, final ApiCallback<JSONObject> callback) {
        // On success the callback receives the message as a JSONObject. Any image data it holds is
        // whatever the api put in the message.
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
                // Last wrapper in the class. It is the same blocking-call-on-pool-thread step as
                // every other method.
                return api.getTitleImage(userId, token, wifiBoxId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
