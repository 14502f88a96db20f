package com.velnorio.network.async;

import android.os.AsyncTask;
import android.util.Log;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.UserApi;
import com.velnorio.api.UserApiImpl;

import org.json.JSONObject;

/**
 * Each method wraps one UserApi call. All except submit(device_id, interface_id, ...) run on
 * AsyncTask.THREAD_POOL_EXECUTOR and call back on the main thread.
 */
public class DefaultSpeedAsyncApi implements SpeedAsyncApi {

    /**
     * One shared instance, used from several pool threads and from the thread started in submit.
     */
    private UserApi api;

    {
        api = new UserApiImpl();
    }

    @Override
    public void request(final String login_type, final String login_id, final ApiCallback<JSONObject> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                // If the callback or the response is null, nothing is reported.
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        // The success payload is cast to JSONObject; a mismatch throws on the main
                        // thread instead of calling onFailure.
                        callback.onSuccess((JSONObject) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs off the main thread; both arguments are forwarded unchanged.
                return api.login(login_type, login_id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void request(final String imgurl, final String interface_id, final String inurl, final String outurl, final ApiCallback<String> callback) {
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
                return api.uploadPortrait(imgurl, interface_id, inurl, outurl);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void request(final String captcha_type, final String new_user_id, final String old_device_id, final String password, final String user_code, final String user_type, final String version, final String interface_id, final ApiCallback<String> callback) {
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
                return api.updateLocation(captcha_type, new_user_id, old_device_id, password, user_code, user_type, version, interface_id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void request(final String old_user_id, final String old_device_id, final String nuid, final String latlong, final String city, final String province, final String country, final String dynamic, final String eid, final String interface_id, final ApiCallback<String> callback) {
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
                return api.submitFeedback(old_user_id, old_device_id, nuid, latlong, city, province, country, dynamic, eid, interface_id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void request(final String deviceId, final String service_type, final String powerline, final String stri_i, final String version, final String logdata, final String acid, final String suip, final String buid, final String bnm, final String interface_id, final ApiCallback<String> callback) {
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
                return api.register(deviceId, service_type, powerline, stri_i, version, logdata, acid, suip, buid, bnm, interface_id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void submit(final String device_id, final String interface_id, final ApiCallback<JSONObject> callback) {
        // Runs on a plain thread, so the callback is invoked off the main thread.
        new Thread() {
            @Override
            public void run() {
                // Logs device_id at debug level on every run.
                Log.d("测速线程运行", device_id);
                ApiResponse data = api.getNetSpeedVersion(device_id, interface_id);
                // This runs on the worker thread, so a ClassCastException here kills that thread
                // with no callback at all.
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((JSONObject) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }
        }.start();

    }

    /**
     * Same pattern, with a String payload; old and new credentials are forwarded unchanged.
     */
    @Override
    public void submit(final String opid, final String oppd, final String npid, final String nppd, final ApiCallback<String> callback) {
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
                return api.changePassword(opid, oppd, npid, nppd);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success.
     */
    @Override
    public void query(final String deviceId, final String service_type, final ApiCallback<JSONObject> callback) {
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
                return api.getPortrait(deviceId, service_type);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
