package com.velnorio.network.async;

import android.os.AsyncTask;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.ThermostatControlApi;
import com.velnorio.api.ThermostatControlApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method runs one ThermostatControlApi call on AsyncTask.THREAD_POOL_EXECUTOR and delivers
 * the result through the callback on the main thread, so concurrent requests may complete out of
 * order.
 */
public class DefaultExtendedAsyncApi implements ExtendedAsyncApi {

    /**
     * A single instance is created by the initializer and shared by every concurrent task.
     */
    private ThermostatControlApi api;

    {
        api = new ThermostatControlApiImpl();
    }

    @Override
    public void request(final String deviceId, final String service_type, final String powerline, final String mode, final int start_date, final float temperature, final String schedule_index, final String interface_id, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                // If the callback or the response is null, nothing is reported at all.
                if (callback != null && data != null) {
                    // The success payload is cast to String; a different type throws on the main
                    // thread rather than going to onFailure.
                    if (data.isSuccess()) {
                        callback.onSuccess((String) data.getMessage());
                    } else {
                        // A failure message must be a String; the third argument is always false
                        // here.
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a pool thread; temperature is passed as a float and start_date as an
                // int, with no range checks here.
                return api.setTargetTemperature(deviceId, service_type, powerline, mode, start_date, temperature, schedule_index, interface_id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Maps to setScheduleSlot. The four ints are passed in the order std_shr, std_smin, etd_hr,
     * etd_min, with no validation at this layer.
     */
    @Override
    public void request(final String deviceId, final String service_type, final String powerline, final String days, final int std_shr, final int std_smin, final int etd_hr, final int etd_min, final String athm, final String scgd, final ApiCallback<String> callback) {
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
                return api.setScheduleSlot(deviceId, service_type, powerline, days, std_shr, std_smin, etd_hr, etd_min, athm, scgd);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success.
     */
    @Override
    public void request(final String deviceId, final String service_type, final String powerline, final String operate, final int athm, final String interface_id, final String thermostat_name, final ApiCallback<JSONObject> callback) {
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
                return api.setThermostatMode(deviceId, service_type, powerline, operate, athm, interface_id, thermostat_name);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload; the days array reference is captured, so a caller
     * changing it before the task runs alters what is sent.
     */
    @Override
    public void request(final String deviceId, final String service_type, final String powerline, final String ids, final int is_add, final boolean[] days, final String athm, final String index, final ApiCallback<String> callback) {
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
                return api.setWeekdaySchedule(deviceId, service_type, powerline, ids, is_add, days, athm, index);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONObject payload on success.
     */
    @Override
    public void request(final String deviceId, final String service_type, final String powerline, final String sc_i_id, final String weather_key, final String Secret, final ApiCallback<JSONObject> callback) {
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
                return api.setThermostatConfig(deviceId, service_type, powerline, sc_i_id, weather_key, Secret);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a JSONArray payload on success.
     */
    @Override
    public void request(final String deviceId, final String service_type, final String powerline, final String uuid, final String latlong, final String city, final String dynamic, final String eid, final ApiCallback<JSONArray> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        callback.onSuccess((JSONArray) data.getMessage());
                    } else {
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return api.setThermostatSettings(deviceId, service_type, powerline, uuid, latlong, city, dynamic, eid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload on success.
     */
    @Override
    public void submit(final String deviceId, final String service_type, final String powerline, final String mode, final int start_date, final String interface_id, final String thermostat_name, final ApiCallback<String> callback) {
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
                return api.setThermostatSchedule(deviceId, service_type, powerline, mode, start_date, interface_id, thermostat_name);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
