/*
 * Drives the boiler dashboard for one gateway. The constructor picks a gateway from the signed-in
 * user by the view's position, then caches that gateway's boiler together with the user id,
 * session token, device id, host and port. Each public action sends one asynchronous request built
 * from those cached values and reports the reply to the BoilerView. Successful writes and status
 * loads update the shared Boiler or Gateway model before the view is told, so the view can read
 * fresh values from the model. Requests keep reusing the captured values until refreshParameters
 * re-reads them.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.view.BoilerView;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.ApiEndpoints;
import com.velnorio.network.async.AsyncApiClient;
import com.velnorio.network.async.AsyncApiService;
import com.velnorio.network.async.DefaultAsyncApi;

import org.json.JSONObject;

public class BoilerPresenter {
    /**
     * Identity and address values sent with every request; they are read once in the constructor
     * and change only through refreshParameters.
     */
    private String userId, sessionKey, deviceId, host, port;
    private MainApplication app;
    private BoilerView view;
    private AsyncApiService boilerApi;
    private ApiEndpoints gatewayApi;
    private Gateway gateway;
    private Boiler boiler;



    /**
     * The gateway is chosen once by view.getGatewayPosition(), so that position must index an
     * existing gateway of the current user. Later calls keep working on this same Gateway and
     * Boiler.
     */
    public BoilerPresenter(BoilerView view){
        this.view = view;
        this.boilerApi = new AsyncApiClient();
        this.gatewayApi = new DefaultAsyncApi();
        this.app = MainApplication.getInstance();
        this.userId = app.getUser().getId();
        this.sessionKey = ApiConfig.getToken();
        this.gateway = app.getUser().getGateway(view.getGatewayPosition());
        this.deviceId = gateway.getDeviceId();
        this.boiler = gateway.getBoiler();
        this.host = gateway.getHost();
        this.port = gateway.getPort();
    }


    public void loadBoilerStatus(){
        // Reads the full boiler state in one request and copies each field into the cached Boiler.
        boilerApi.getBoilerStatus(userId, sessionKey, deviceId, host, port, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onBoilerStatusFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A missing key or mistyped value throws inside this block. Fields set before it
                // keep their new values, and the view gets a failure with status code 2 and direct
                // true instead of onBoilerStatusLoaded.
                try{
                    boiler.setHeatingCurrentTemperature((float)response.getDouble("heating_current_temp"));
                    boiler.setHeatingTargetTemperature((float)response.getDouble("heating_target_temp"));
                    // The cast truncates toward zero, so a reply of 80.9 is stored as 80; the DHW
                    // target below is handled the same way.
                    boiler.setMaxHeatingTargetTemperature((int)response.getDouble("max_heating_target_temp"));
                    boiler.setHeatingTargetTempSettingOptions(response.getInt("heating_target_temp_setting_options"));
                    boiler.setOutdoorProbeTemperature((float)response.getDouble("outdoor_probe_temp"));
                    boiler.setDhwCurrentTemperature((float)response.getDouble("dhw_current_temp"));
                    boiler.setDhwTargetTemperature((int)response.getDouble("dhw_target_temp"));
                    boiler.setSystemPressure((float)response.getDouble("system_pressure"));
                    // The error object yields three values: status and lock are true only when
                    // their string is exactly "1", and code is read as an int.
                    boiler.setError(response.getJSONObject("error").getString("status").equals("1"),
                            response.getJSONObject("error").getString("lock").equals("1"),
                            response.getJSONObject("error").getInt("code"));
                    // These flags count as on only for the exact string "1"; "0" or any other text
                    // gives false.
                    boiler.setFlameStatus(response.getString("flame_status").equals("1"));
                    boiler.setHeatingStatus(response.getString("heating_status").equals("1"));
                    boiler.setHeatingEnable(response.getString("heating_enable").equals("1"));
                    boiler.setWorkMode(response.getInt("work_mode"));
                    boiler.setOtCmdStandNum(response.getInt("OT_cmd_stand_num"));
                    boiler.setDhwActive(response.getString("dhw_active").equals("1"));
                    view.onBoilerStatusLoaded();
                }catch (Exception e){
                    e.printStackTrace();
                    view.onBoilerStatusFailed(2, true);
                }
            }
        });
    }

    /**
     * The model's work mode changes only after the server accepts the request, so a failed call
     * leaves the cached mode as it was.
     */
    public void setWorkMode(int mode){
        boilerApi.setWorkMode(userId, sessionKey, deviceId, mode, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetWorkModeFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                boiler.setWorkMode(mode);
                view.onWorkModeSet();
            }
        });
    }

    /**
     * target goes to the server as given and, on success, is stored through Integer.parseInt, so
     * it must be whole-number text such as "21".
     */
    public void setHeatingTarget(String target){
        boilerApi.setHeatingTargetTemperature(userId, sessionKey, deviceId, target, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetHeatingTargetFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                boiler.setHeatingTargetTemperature(Integer.parseInt(target));
                view.onHeatingTargetSet();
            }
        });
    }

    /**
     * This request identifies the gateway by deviceId alone and does not use host or port. Nothing
     * in the model changes on success.
     */
    public void setLocation(String country, String countryCode, String province, String city, String owmId, String zipcode) {
        gatewayApi.setWeatherLocation(userId, sessionKey, deviceId, country, countryCode, province, city,
                owmId, zipcode, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetLocationFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                view.onLocationSet();
            }
        });
    }

    /**
     * Sends a command carrying only the cached identity and address; the view learns only whether
     * it went through.
     */
    public void sendBoilerCommand(){
        boilerApi.sendBoilerCommand(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onBoilerCommandFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                view.onBoilerCommandSent();
            }
        });
    }

    /**
     * As with setHeatingTarget, target must be whole-number text, because the cached DHW target is
     * set with Integer.parseInt after success.
     */
    public void setDhwTarget(String target){
        boilerApi.setDhwTargetTemperature(userId, sessionKey, deviceId, target, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetDhwTargetFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                boiler.setDhwTargetTemperature(Integer.parseInt(target));
                view.onDhwTargetSet();
            }
        });
    }

    public void loadWeather() {
        // On success the temperature as an int, the weather text and the location go into the
        // Gateway model. A malformed reply is reported as failure code 2 with direct true.
        gatewayApi.getWeather(userId, sessionKey, deviceId, host, port, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadWeatherFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try{
                    gateway.setWeather(response.getInt("temperature"),
                            response.getString("weather"),
                            response.getString("location"));
                    view.onWeatherLoaded();
                }catch (Exception e){
                    e.printStackTrace();
                    view.onLoadWeatherFailed(2, true);
                }
            }
        });
    }

    /**
     * Re-reads the user id, the token and the gateway's device id, host and port. It keeps the
     * same Gateway and Boiler chosen in the constructor, so it refreshes addresses but cannot
     * switch gateways.
     */
    public void refreshParameters(){
        this.userId = app.getUser().getId();
        this.sessionKey = ApiConfig.getToken();
        this.deviceId = gateway.getDeviceId();
        this.host = gateway.getHost();
        this.port = gateway.getPort();
    }


}
