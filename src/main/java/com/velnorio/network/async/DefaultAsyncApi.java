package com.velnorio.network.async;

import android.os.AsyncTask;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.WifiBoxApi;
import com.velnorio.api.WifiBoxApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method runs one WifiBoxApi call on AsyncTask.THREAD_POOL_EXECUTOR and reports the result
 * through the callback on the main thread. Calls may run in parallel and finish in any order, so
 * callers must not rely on ordering between requests.
 */
public class DefaultAsyncApi implements ApiEndpoints {

    /**
     * Built once per instance by the initializer below and shared by every task this object
     * starts, so the WifiBoxApiImpl it holds may be used from several pool threads at once.
     */
    private WifiBoxApi api;

    {
        api = new WifiBoxApiImpl();
    }

    @Override
    public void fetchArray(final String deviceId, final String service_type, final ApiCallback<JSONArray> callback) {
        // executeOnExecutor is used rather than execute so this request does not wait behind other
        // AsyncTasks on the serial default executor.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                // A null callback or a null response ends the request silently: neither onSuccess
                // nor onFailure is called, so a caller waiting for an answer never hears back.
                if (callback != null && data != null) {
                    // On success the message is cast to JSONArray; any other payload type throws
                    // ClassCastException on the main thread instead of reaching onFailure.
                    if (data.isSuccess()) {
                        callback.onSuccess((JSONArray) data.getMessage());
                    } else {
                        // On failure the message must be a String; the third argument is always
                        // false on this path.
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a pool thread, so the network call happens off the main thread; every
                // captured argument is final and passed through unchanged.
                return api.listWifiBoxes(deviceId, service_type);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern as fetchArray, with a String payload on success.
     */
    @Override
    public void fetchText(final String deviceId, final String service_type, final String powerline, final ApiCallback<String> callback) {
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
                return api.unbindWifiBox(deviceId, service_type, powerline);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void fetchValue(final String deviceId, final String service_type, final String powerline, final String name, final ApiCallback<String> callback) {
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
                return api.setWifiBoxName(deviceId, service_type, powerline, name);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success; page_size is passed as a String, not
     * parsed here.
     */
    @Override
    public void fetchObject(final String deviceId, final String service_type, final String powerline, final String url, final String page_size, final ApiCallback<JSONObject> callback) {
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
                return api.getWeather(deviceId, service_type, powerline, url, page_size);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void fetchDetail(final String deviceId, final String service_type, final String powerline, final String deviceType, final String name, final String city, final String lat_long, final ApiCallback<String> callback) {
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
                return api.setTimeZone(deviceId, service_type, powerline, deviceType, name, city, lat_long);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success; key and secret are handed straight to the
     * API call.
     */
    @Override
    public void fetchFullDetail(final String deviceId, final String service_type, final String powerline, final String key, final String secret, final String type, final String dynamic, final String name, final String city, final ApiCallback<String> callback) {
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
                return api.setWeatherLocation(deviceId, service_type, powerline, key, secret, type, dynamic, name, city);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success.
     */
    @Override
    public void loadObject(final String deviceId, final String service_type, final String powerline, final ApiCallback<JSONObject> callback) {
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
                return api.getWifiBoxInfo(deviceId, service_type, powerline);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void loadText(final String deviceId, final String service_type, final String powerline, final String room_id, final ApiCallback<String> callback) {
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
                return api.setOutdoorTempSource(deviceId, service_type, powerline, room_id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void loadValue(final String deviceId, final String service_type, final String powerline, final String secret_key, final String vendor, final ApiCallback<String> callback) {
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
                return api.bindWifiBox(deviceId, service_type, powerline, secret_key, vendor);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success.
     */
    @Override
    public void getObject(final String deviceId, final String service_type, final String powerline, final ApiCallback<JSONObject> callback) {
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
                return api.getWifiBoxData(deviceId, service_type, powerline);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void getValue(final String deviceId, final String service_type, final String powerline, final String img_id, final String Image, final ApiCallback<String> callback) {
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
                return api.uploadTitleImage(deviceId, service_type, powerline, img_id, Image);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success.
     */
    @Override
    public void findObject(final String deviceId, final String service_type, final String powerline, final ApiCallback<JSONObject> callback) {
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
                return api.getTitleImage(deviceId, service_type, powerline);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
