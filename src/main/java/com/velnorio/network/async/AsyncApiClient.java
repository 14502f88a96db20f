/*
 * Wraps each blocking BoilerApi call in a one-shot AsyncTask so that callers on the main thread
 * get results through an ApiCallback instead of waiting. Every public method follows the same
 * path: it captures its arguments and runs the matching service method in doInBackground on
 * AsyncTask.THREAD_POOL_EXECUTOR. Then, in onPostExecute on the main thread, it routes the
 * ApiResponse to onSuccess or onFailure. The single service field is the only state, and all tasks
 * share it. Because tasks go to a thread pool, several requests may run at once and their
 * callbacks may arrive in any order.
 */
package com.velnorio.network.async;

import android.os.AsyncTask;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.BoilerApi;
import com.velnorio.api.ThermostatApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public method returns at once and keeps no reference to the task it starts, so results come
 * only through the callback, and a running request cannot be cancelled through this class.
 */
public class AsyncApiClient implements AsyncApiService{
    /**
     * One ThermostatApiImpl per client, read by every task's doInBackground, so it is called from
     * pool threads, possibly by several requests at once.
     */
    BoilerApi service=new ThermostatApiImpl();


    /**
     * Delegates to setWorkMode. mode is the only int argument in this class; every
     * other argument is passed as a String exactly as given.
     */
    @Override
    public void setWorkMode(final String userId, final String token, final String wifiBoxId,final int mode , final String host, final String port, final ApiCallback<String> callback) {
        // A new task is built per call because an AsyncTask instance may be executed only once;
        // the type arguments mean no input parameters, no progress values and an ApiResponse
        // result.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a THREAD_POOL_EXECUTOR thread, which keeps the blocking service call off
                // the main thread; mode is forwarded as an int, not a String.
                return service.setWorkMode(userId,token,wifiBoxId,mode,host,port);
            }

            // onPostExecute runs on the main thread once doInBackground returns, so callbacks can
            // touch the UI directly.
            @Override
            protected void onPostExecute(ApiResponse response) {
                // A null callback or a null response ends here with nothing called, so in those
                // cases the caller is never told the request finished.
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // Example: a successful response with message "ok" calls onSuccess("ok");
                        // a null message is passed on as null, since casting null to String does
                        // not throw.
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        // Failure passes the error code and the message cast to String, plus false
                        // as the third argument; every method in this class passes false there.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to getBoilerStatus. On success the message must be a JSONObject, unlike the
     * String-typed methods.
     */
    @Override
    public void getBoilerStatus(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<JSONObject> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // host and port travel with each request rather than being stored on the client,
                // so each call may target a different address.
                return service.getBoilerStatus(userId,token,wifiBoxId,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // A non-null success message of any type other than JSONObject makes this
                        // cast throw ClassCastException on the main thread.
                        callback.onSuccess((JSONObject) response.getMessage());
                    } else {
                        // Success carries a JSONObject, yet failure still expects the message to
                        // be a String, so the two branches rely on different message types from
                        // the same getMessage.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to setHeatingTargetTemperature with the six strings in the order given.
     */
    @Override
    public void setHeatingTargetTemperature(final String userId, final String token, final String wifiBoxId, final String temperature, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // temperature reaches the service exactly as the caller gave it; this class does
                // no parsing or range check on it, so any check of its format or range lies
                // outside this class.
                return service.setHeatingTargetTemperature(userId,token,wifiBoxId,temperature,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to setTimer. The seven strings are forwarded in declared order, so
     * argument order must match that method.
     */
    @Override
    public void setTimer(final String userId, final String token, final String wifiBoxId, final String tspIndex, final String tspValue, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // tspIndex and tspValue sit between wifiBoxId and host; swapping them would still
                // compile, since all are Strings, yet would send the wrong values.
                return service.setTimer(userId,token,wifiBoxId,tspIndex,tspValue,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A null callback does not stop the request: the service call in doInBackground
                // still runs, and only the delivery step is skipped.
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to sendBoilerCommand with userId, token, wifiBoxId, host and port.
     */
    @Override
    public void sendBoilerCommand(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Only the five identity and address strings are forwarded; this class adds
                // nothing else to the request.
                return service.sendBoilerCommand(userId,token,wifiBoxId,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // The anonymous task keeps the outer client and the final parameters, including
                // the callback, reachable until onPostExecute has run.
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to setMaxHeatingTargetTemperature. It takes the same arguments as sendBoilerCommand
     * plus temperature.
     */
    @Override
    public void setMaxHeatingTargetTemperature(final String userId, final String token, final String wifiBoxId, final String temperature, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Same argument shape as setHeatingTargetTemperature; mixing up the two calls
                // would still compile, since both take the temperature as a String.
                return service.setMaxHeatingTargetTemperature(userId,token,wifiBoxId,temperature,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // The success value is the service's message String, handed on without
                        // change.
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to getSystemPressure with the five strings unchanged.
     */
    @Override
    public void getSystemPressure(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The pressure reading reaches the caller as the message String, so using it as a
                // number means parsing it in the callback.
                return service.getSystemPressure(userId,token,wifiBoxId,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to setHeatingTargetTempSettingOptions. It takes the arguments of getSystemPressure
     * plus option.
     */
    @Override
    public void setHeatingTargetTempSettingOptions(final String userId, final String token, final String wifiBoxId, final String option, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // option goes in the fourth slot, where the temperature setters put temperature,
                // and is forwarded as a String without checks.
                return service.setHeatingTargetTempSettingOptions(userId,token,wifiBoxId,option,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to getHeatingTargetTemperature. The five strings are forwarded untouched.
     */
    @Override
    public void getHeatingTargetTemperature(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        // Each call starts its own task, so two quick calls here can both be in flight and their
        // callbacks can arrive in either order; the reply from the earlier call may land last.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.getHeatingTargetTemperature(userId,token,wifiBoxId,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to setDhwTargetTemperature, with temperature before host and port.
     */
    @Override
    public void setDhwTargetTemperature(final String userId, final String token, final String wifiBoxId, final String temperature, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The DHW target follows the same String-in, String-out path as the heating
                // setters; no unit or format conversion happens in this class.
                return service.setDhwTargetTemperature(userId,token,wifiBoxId,temperature,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to getMaxHeatingTargetTemperature with the shared five-string argument list used by
     * most methods below.
     */
    @Override
    public void getMaxHeatingTargetTemperature(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The maximum is reported as the message String, so a caller comparing it with a
                // target temperature has to parse it first.
                return service.getMaxHeatingTargetTemperature(userId,token,wifiBoxId,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // A null or empty message still counts as success whenever isSuccess is
                        // true; it is passed on unchecked.
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to setHeatingCurve. It takes the getMaxHeatingTargetTemperature arguments plus
     * tspIndex.
     */
    @Override
    public void setHeatingCurve(final String userId, final String token, final String wifiBoxId, final String tspIndex, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Only tspIndex is sent, with no tspValue as in setTimer; the curve choice reaches
                // the service as that one String.
                return service.setHeatingCurve(userId,token,wifiBoxId,tspIndex,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to getHeatingTargetTempSettingOptions.
     */
    @Override
    public void getHeatingTargetTempSettingOptions(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // These options come back as a plain message String rather than as JSON, unlike
                // the JSONObject getters in this class, so any structure in them is for the caller
                // to parse.
                return service.getHeatingTargetTempSettingOptions(userId,token,wifiBoxId,host,port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to getDhwTargetTemperature.
     */
    @Override
    public void getDhwTargetTemperature(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Same five-string argument list and String result as getHeatingTargetTemperature;
                // only the service method differs.
                return service.getDhwTargetTemperature(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        // This branch runs whenever isSuccess is false, whatever the error code,
                        // so the callback must inspect the code itself to tell kinds of failure
                        // apart.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to getHeatingFlowTemperature.
     */
    @Override
    public void getHeatingFlowTemperature(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a pool thread like every other request here; the order in which it
                // completes relative to them is not fixed.
                return service.getHeatingFlowTemperature(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to getDhwCurrentTemperature.
     */
    @Override
    public void getDhwCurrentTemperature(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Same argument list and String result as getDhwTargetTemperature; the two differ
                // only in the service method called.
                return service.getDhwCurrentTemperature(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to getFlameStatus.
     */
    @Override
    public void getFlameStatus(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.getFlameStatus(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // The flame status arrives as the message String and is not mapped to a
                        // boolean or enum in this class.
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to getHeatingHours.
     */
    @Override
    public void getHeatingHours(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Unlike getOperatingHours, whose success payload is a JSONObject, this value is
                // delivered as a String.
                return service.getHeatingHours(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Delegates to getOperatingHours. Its success payload is cast to JSONObject, not String.
     */
    @Override
    public void getOperatingHours(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<JSONObject> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // This method and getBoilerStatus are the two in this class that hand a JSONObject
                // to onSuccess.
                return service.getOperatingHours(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // This throws if getOperatingHours's success message is not a JSONObject.
                        callback.onSuccess((JSONObject) response.getMessage());
                    } else {
                        // Success and failure both read the same getMessage field, so the service
                        // decides the message type for each outcome.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to getModulationRatio.
     */
    @Override
    public void getModulationRatio(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The ratio is forwarded exactly as the service's message String; no numeric
                // conversion or percentage formatting happens here.
                return service.getModulationRatio(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to getHotWaterFlowRate.
     */
    @Override
    public void getHotWaterFlowRate(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Delivered as the message String like most getters here; no parsing happens in
                // this class.
                return service.getHotWaterFlowRate(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Delegates to getAlarmRecords. This is the only method whose success payload must be a
     * JSONArray.
     */
    @Override
    public void getAlarmRecords(final String userId, final String token, final String wifiBoxId, final String host, final String port, final ApiCallback<JSONArray> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The last of the five-string getters; it differs from them only in the payload
                // type its callback expects.
                return service.getAlarmRecords(userId, token, wifiBoxId, host, port);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // On success the message must be a JSONArray; a JSONObject, which the
                        // other structured getters deliver, would make this cast throw
                        // ClassCastException on the main thread.
                        callback.onSuccess((JSONArray) response.getMessage());
                    } else {
                        // Failure still delivers a String message and false, the same contract as
                        // every other method, so one failure handler can serve all callbacks
                        // whatever their success type.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
