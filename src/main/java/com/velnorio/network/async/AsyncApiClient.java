package com.velnorio.network.async;

import android.os.AsyncTask;

import com.velnorio.api.ApiResponse;
import com.velnorio.api.BoilerApi;
import com.velnorio.api.ThermostatApiImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs each call of AsyncApiService as its own AsyncTask. The service call runs off the main
 * thread and the result goes to the callback on the main thread. Every method follows the same
 * pattern. The task does one service call in doInBackground. In onPostExecute it passes the
 * message to onSuccess, or the error code and message to onFailure. If the callback or the
 * response is null, nothing is reported at all.
 */
public class AsyncApiClient implements AsyncApiService{
    /**
     * One instance is shared by every task this client starts. Since the tasks run on a thread
     * pool, calls on it can overlap, so it must tolerate concurrent use.
     */
    BoilerApi service=new ThermostatApiImpl();


    /**
     * Delegates to requestBoilerTyped. versionCode is the only int argument in this class; every
     * other argument is passed as a String exactly as given.
     */
    @Override
    public void setWorkMode(final String token, final String userName, final String versionName,final int versionCode , final String phoneString, final String pageSize, final ApiCallback<String> callback) {
        // The anonymous task keeps the callback reachable until the request finishes, even if the
        // caller has gone away.
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on a pool thread. Any UI work must wait for onPostExecute.
                return service.requestBoilerTyped(token,userName,versionName,versionCode,phoneString,pageSize);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // A null response skips both callbacks, so the caller never learns of the result.
                // Callers must not wait on a callback being guaranteed.
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // The cast requires the success message to be a String. Any other type
                        // throws ClassCastException on the main thread.
                        callback.onSuccess((String) response.getMessage());
                    } else {
                        // The failure message is always cast to String, whatever the success type.
                        // The third argument is always false here.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to requestBoiler. On success the message must be a JSONObject, unlike the
     * String-typed methods.
     */
    @Override
    public void getBoilerStatus(final String token, final String userId, final String contactId, final String type, final String clientName, final ApiCallback<JSONObject> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.requestBoiler(token,userId,contactId,type,clientName);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // A ClassCastException is thrown if the success payload is not a
                        // JSONObject.
                        callback.onSuccess((JSONObject) response.getMessage());
                    } else {
                        // Even for the JSONObject callback, a failure still carries a String
                        // message.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Delegates to deleteBoilerFull with the six strings in the order given.
     */
    @Override
    public void setHeatingTargetTemperature(final String token, final String dataString, final String phoneString, final String adString, final String flagString, final String between, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.deleteBoilerFull(token,dataString,phoneString,adString,flagString,between);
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
     * Delegates to requestBoilerFull. The seven strings are forwarded in declared order, so
     * argument order must match that method.
     */
    @Override
    public void setTimer(final String token, final String userId, final String contactId, final String typeId, final String desString, final String imgurlString, final String address, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.requestBoilerFull(token,userId,contactId,typeId,desString,imgurlString,address);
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
     * Delegates to updateBoiler with token, phone, the two date strings and yearString.
     */
    @Override
    public void sendBoilerCommand(final String token, final String phone, final String dateString1, final String dateString2, final String yearString, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.updateBoiler(token,phone,dateString1,dateString2,yearString);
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
     * Delegates to requestBoilerWithExtra. It takes the same arguments as sendBoilerCommand plus
     * numString, in last position.
     */
    @Override
    public void setMaxHeatingTargetTemperature(final String token, final String phone, final String dateString1, final String dateString2, final String yearString, final String numString, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.requestBoilerWithExtra(token,phone,dateString1,dateString2,yearString,numString);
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
     * Delegates to deleteBoiler with the five strings unchanged.
     */
    @Override
    public void getSystemPressure(final String token, final String password, final String personString, final String paperString, final String wxString, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.deleteBoiler(token,password,personString,paperString,wxString);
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
     * Delegates to queryBoilersFull. It takes the arguments of getSystemPressure plus lastString.
     */
    @Override
    public void setHeatingTargetTempSettingOptions(final String token, final String password, final String personString, final String paperString, final String wxString, final String lastString, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.queryBoilersFull(token,password,personString,paperString,wxString,lastString);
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
     * Delegates to queryBoilers. json, api, platform and v are forwarded untouched.
     */
    @Override
    public void getHeatingTargetTemperature(final String token, final String json, final String api, final String platform, final String v, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.queryBoilers(token,json,api,platform,v);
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
     * Delegates to updateBoilerFull, with order_id as the final argument.
     */
    @Override
    public void setDhwTargetTemperature(final String token, final String name, final String password, final String data, final String phone, final String order_id, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.updateBoilerFull(token,name,password,data,phone,order_id);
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
     * Delegates to fetchBoilerDetail with the shared five-string argument list used by most
     * methods below.
     */
    @Override
    public void getMaxHeatingTargetTemperature(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.fetchBoilerDetail(token,id,person,sign,phone);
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
     * Delegates to fetchBoilerDetailFull. It takes the getMaxHeatingTargetTemperature arguments plus lat, in last
     * position.
     */
    @Override
    public void setHeatingCurve(final String token, final String id, final String person, final String sign, final String phone, final String lat, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.fetchBoilerDetailFull(token,id,person,sign,phone,lat);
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
     * Delegates to listBoilerItems.
     */
    @Override
    public void getHeatingTargetTempSettingOptions(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.listBoilerItems(token,id,person,sign,phone);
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
     * Delegates to listBoilerLogs.
     */
    @Override
    public void getDhwTargetTemperature(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.listBoilerLogs(token, id, person, sign, phone);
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
     * Delegates to getBoilerStatus.
     */
    @Override
    public void getHeatingFlowTemperature(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.getBoilerStatus(token, id, person, sign, phone);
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
     * Delegates to setBoilerMode.
     */
    @Override
    public void getDhwCurrentTemperature(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.setBoilerMode(token, id, person, sign, phone);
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
     * Delegates to resetBoiler.
     */
    @Override
    public void getFlameStatus(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.resetBoiler(token, id, person, sign, phone);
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
     * Delegates to startBoiler.
     */
    @Override
    public void getHeatingHours(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.startBoiler(token, id, person, sign, phone);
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
     * Delegates to stopBoiler. Its success payload is cast to JSONObject, not String.
     */
    @Override
    public void getOperatingHours(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<JSONObject> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.stopBoiler(token, id, person, sign, phone);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // This throws if stopBoiler's success message is not a JSONObject.
                        callback.onSuccess((JSONObject) response.getMessage());
                    } else {
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Delegates to pairBoiler.
     */
    @Override
    public void getModulationRatio(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.pairBoiler(token, id, person, sign, phone);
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
     * Delegates to unpairBoiler.
     */
    @Override
    public void getHotWaterFlowRate(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<String> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.unpairBoiler(token, id, person, sign, phone);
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
     * Delegates to checkBoilerFirmware. This is the only method whose success payload must be a
     * JSONArray.
     */
    @Override
    public void getAlarmRecords(final String token, final String id, final String person, final String sign, final String phone, final ApiCallback<JSONArray> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return service.checkBoilerFirmware(token, id, person, sign, phone);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if(callback!=null&&response!=null){
                    if (response.isSuccess()) {
                        // A ClassCastException is thrown if the payload is a JSONObject or String
                        // instead of a JSONArray.
                        callback.onSuccess((JSONArray) response.getMessage());
                    } else {
                        // Failure handling matches the other methods: the message is read as a
                        // String.
                        callback.onFailure(response.getError_code(), (String) response.getMessage(), false);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
