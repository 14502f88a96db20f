/*
 * Puts each blocking ThermostatControlApi call behind an AsyncTask so thermostat requests run off
 * the main thread and report through ApiCallback. A call goes caller, then doInBackground on
 * AsyncTask.THREAD_POOL_EXECUTOR, then the api, then onPostExecute on the main thread, then the
 * callback. One ThermostatControlApi instance per wrapper is shared by every task it starts, and
 * those tasks may run at the same time. Each method fixes its success payload type with a cast on
 * the response message.
 */
package com.velnorio.network.async;

import android.os.AsyncTask;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.ThermostatControlApi;
import com.velnorio.api.ThermostatControlApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ExtendedAsyncApi. None of the methods return a handle, so requests cannot be
 * cancelled or awaited through this class.
 */
public class DefaultExtendedAsyncApi implements ExtendedAsyncApi {

    /**
     * Created by the instance initializer and then used only from pool threads inside
     * doInBackground.
     */
    private ThermostatControlApi api;

    {
        api = new ThermostatControlApiImpl();
    }

    /**
     * On success the callback gets the response message as a String.
     */
    @Override
    public void setTargetTemperature(final String userId, final String token, final String wifiBoxId, final String thermostatId, final int tempMode, final float temperature, final String host, final String port, final ApiCallback<String> callback) {
        // This task pattern is repeated verbatim in every method here, so a change to result
        // handling has to be made in each copy.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected void onPostExecute(ApiResponse data) {
                // A null callback or a null ApiResponse silently drops the result. Neither
                // onSuccess nor onFailure fires.
                if (callback != null && data != null) {
                    if (data.isSuccess()) {
                        // Assumes the success message is a String. Another type would throw
                        // ClassCastException on the main thread.
                        callback.onSuccess((String) data.getMessage());
                    } else {
                        // The failure message is cast to String and the error code is forwarded
                        // unchanged. The third argument is false throughout this class.
                        callback.onFailure(data.getError_code(), (String) data.getMessage(), false);
                    }
                }
            }

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a pool thread; temperature is passed as a float and tempMode as an
                // int, with no range checks here.
                return api.setTargetTemperature(userId, token, wifiBoxId, thermostatId, tempMode, temperature, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Maps to setScheduleSlot. The four ints are passed in the order day, startTime, endTime,
     * targetTemperature, with no validation at this layer.
     */
    @Override
    public void setScheduleSlot(final String userId, final String token, final String wifiBoxId, final String thermostatId, final int day, final int startTime, final int endTime, final int targetTemperature, final String host, final String port, final ApiCallback<String> callback) {
        // Primitive ints are captured by value when the method is called, so later caller changes
        // cannot affect this request.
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
                // Blocking call on a pool thread, made with the ints in the order listed in the
                // javadoc above.
                return api.setScheduleSlot(userId, token, wifiBoxId, thermostatId, day, startTime, endTime, targetTemperature, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getDayProgram(final String userId, final String token, final String wifiBoxId, final String thermostatId, final int day, final String host, final String port, final ApiCallback<JSONObject> callback) {
        // day is an int forwarded unchecked. On success the callback receives a JSONObject.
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
                // Runs off the main thread. onPostExecute receives exactly the ApiResponse
                // returned here.
                return api.getDayProgram(userId, token, wifiBoxId, thermostatId, day, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Same pattern, with a String payload; the weekday array reference is captured, so a caller
     * changing it before the task runs alters what is sent.
     */
    @Override
    public void applyProgram(final String userId, final String token, final String wifiBoxId, final String thermostatId, final int dayTemplate, final boolean[] weekday, final String host, final String port, final ApiCallback<String> callback) {
        // dayTemplate is an int and weekday a boolean array. Both reach the api without checks in
        // this class.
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
                return api.applyProgram(userId, token, wifiBoxId, thermostatId, dayTemplate, weekday, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getThermostatData(final String userId, final String token, final String wifiBoxId, final String thermostatId, final String host, final String port, final ApiCallback<JSONObject> callback) {
        // Fetches thermostat state. The success message is cast to JSONObject.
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
                // host and port go to the api alongside the ids, with no defaults applied here.
                return api.getThermostatData(userId, token, wifiBoxId, thermostatId, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void getHeatingHistory(final String userId, final String token, final String wifiBoxId, final String thermostatId, final String startTime, final String endTime, final String host, final String port, final ApiCallback<JSONArray> callback) {
        // This is the only method in this class whose success payload is a JSONArray.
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
                // startTime and endTime stay Strings. Any parsing or range check is left to the
                // api implementation.
                return api.getHeatingHistory(userId, token, wifiBoxId, thermostatId, startTime, endTime, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void setThermostatMode(final String userId, final String token, final String wifiBoxId, final String thermostatId, final int mode, final String host, final String port, final ApiCallback<String> callback) {
        // mode is an int passed straight through. The set of accepted values is not enforced at
        // this layer.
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
                // Last wrapper in the class. It makes the same blocking call on a pool thread as
                // the others.
                return api.setThermostatMode(userId, token, wifiBoxId, thermostatId, mode, host, port);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
