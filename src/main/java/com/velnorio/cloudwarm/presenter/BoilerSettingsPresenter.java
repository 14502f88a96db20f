/*
 * Loads and writes individual boiler settings for one gateway, one request per value, and mirrors
 * each result into the gateway's Boiler model before telling the AlarmRecordProvider view. The
 * constructor fixes the gateway from the view's gateway position and captures the user id, session
 * token, device id, host and port used by every call. loadAll fires eleven separate asynchronous
 * loads at once, and nothing here orders their replies; each reply triggers its own view callback.
 * Most loads receive a plain-text number or flag that is parsed directly, while operating hours on
 * one project and the alarm records arrive as JSON.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.view.AlarmRecordProvider;
import com.velnorio.model.AlarmRecord;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.AsyncApiClient;
import com.velnorio.network.async.AsyncApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoilerSettingsPresenter {

    private AsyncApiService api;
    /**
     * Captured once in the constructor. Nothing in this class refreshes them, so a new token or
     * address needs a new presenter.
     */
    private String userId, sessionKey, deviceId, host, port;
    private AlarmRecordProvider view;
    private MainApplication app;
    private Gateway gateway;
    private Boiler boiler;

    /**
     * view.getGatewayPosition() must index an existing gateway of the current user; its Boiler is
     * the object all later callbacks update.
     */
    public BoilerSettingsPresenter(AlarmRecordProvider view) {
        this.view = view;
        this.api = new AsyncApiClient();
        this.app = MainApplication.getInstance();
        this.userId = app.getUser().getId();
        this.sessionKey = ApiConfig.getToken();
        this.gateway = app.getUser().getGateway(view.getGatewayPosition());
        this.deviceId = gateway.getDeviceId();
        this.boiler = gateway.getBoiler();
        this.host = gateway.getHost();
        this.port = gateway.getPort();
    }

    /**
     * Alarm records are not part of this batch and must be requested with loadAlarmRecords. Every
     * load is issued before any reply arrives, so one failing load does not stop the others.
     */
    public void loadAll(){
        loadSettingOptions();
        loadSystemPressure();
        loadHeatingTarget();
        loadMaxHeatingTarget();
        loadDhwTarget();
        loadFlowTemperature();
        loadDhwTemperature();
        loadFlameStatus();
        loadHeatingHours();
        loadModulationRatio();
        loadHotWaterFlowRate();
    }

    /**
     * option is sent as its decimal string, so 2 becomes "2". The cached Boiler value changes only
     * after the server accepts it.
     */
    public void setHeatingSettingOptions(final int option){
        api.setHeatingTargetTempSettingOptions(userId, sessionKey, deviceId, String.valueOf(option), host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetSettingOptionsFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                boiler.setHeatingTargetTempSettingOptions(option);
                view.onSettingOptionsSet();
            }
        });
    }

    /**
     * The new setting is not stored in the model. The reply is parsed as an int and passed to the
     * view, so it must be integer text.
     */
    public void setHeatingCurve(final String heatingCurveSetting){
        api.setHeatingCurve(userId, sessionKey, deviceId, heatingCurveSetting, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetHeatingCurveFailed();
            }

            @Override
            public void onSuccess(String response) {
                view.onHeatingCurveSet(Integer.parseInt(response));
            }
        });
    }

    /**
     * index and status are passed through unchanged. Neither the model nor the view callbacks
     * receive any detail on success or failure.
     */
    public void setTimer(String index, final String status){
        api.setTimer(userId, sessionKey, deviceId, index, status, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetTimerFailed();
            }

            @Override
            public void onSuccess(String response) {
                view.onTimerSet();
            }
        });
    }

    /**
     * The reply is the pressure as plain decimal text, for example "1.5", parsed with
     * Float.parseFloat.
     */
    public void loadSystemPressure(){
        api.getSystemPressure(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadSystemPressureFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setSystemPressure(Float.parseFloat(response));
                view.onSystemPressureLoaded();
            }
        });
    }

    /**
     * The server receives temperature as given, but the model stores Integer.parseInt of it, so it
     * must be whole-number text such as "80".
     */
    public void setMaxHeatingTarget(final String temperature){
        api.setMaxHeatingTargetTemperature(userId, sessionKey, deviceId, temperature, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSetMaxHeatingTargetFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                boiler.setMaxHeatingTargetTemperature(Integer.parseInt(temperature));
                view.onMaxHeatingTargetSet();
            }
        });
    }

    /**
     * Kept as a float, so a reply of "21.5" is stored as 21.5.
     */
    public void loadHeatingTarget(){
        api.getHeatingTargetTemperature(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadHeatingTargetFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setHeatingTargetTemperature(Float.parseFloat(response));
                view.onHeatingTargetLoaded();
            }
        });
    }

    /**
     * Parsed as a float and then cast, so "75.0" and "75.9" both become 75. This accepts decimal
     * text that Integer.parseInt would reject.
     */
    public void loadMaxHeatingTarget(){
        api.getMaxHeatingTargetTemperature(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadMaxHeatingTargetFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setMaxHeatingTargetTemperature((int)Float.parseFloat(response));
                view.onMaxHeatingTargetLoaded();
            }
        });
    }

    /**
     * Failure passes on the status code and direct flag, while most loads in this class call their
     * failure method without arguments.
     */
    public void loadSettingOptions(){
        api.getHeatingTargetTempSettingOptions(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadSettingOptionsFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                boiler.setHeatingTargetTempSettingOptions(Integer.parseInt(response));
                view.onSettingOptionsLoaded();
            }
        });
    }
    /**
     * The reply must be whole-number text, because it goes through Integer.parseInt rather than
     * the float parsing used for the current DHW temperature.
     */
    public void loadDhwTarget(){
        api.getDhwTargetTemperature(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadDhwTargetFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setDhwTargetTemperature(Integer.parseInt(response));
                view.onDhwTargetLoaded();
            }
        });
    }
    public void loadFlowTemperature(){
        api.getHeatingFlowTemperature(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadFlowTemperatureFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setHeatingFlowTemperature(Float.parseFloat(response));
                view.onFlowTemperatureLoaded();
            }
        });
    }

    public void loadDhwTemperature(){
        api.getDhwCurrentTemperature(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadDhwTemperatureFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setDhwCurrentTemperature(Float.parseFloat(response));
                view.onDhwTemperatureLoaded();
            }
        });
    }

    /**
     * Only the exact reply "1" marks the flame as on; any other text sets it off.
     */
    public void loadFlameStatus(){
        api.getFlameStatus(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadFlameStatusFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setFlameStatus(response.equals("1"));
                view.onFlameStatusLoaded();
            }
        });
    }

    /**
     * For project codes other than 008P3 and 15604 no request is sent, so the view receives
     * neither onHeatingHoursLoaded nor onLoadHeatingHoursFailed.
     */
    public void loadHeatingHours(){
        // The request and reply format depend on the gateway's project code
        if(gateway.getProjectCode().equals("008P3")){
            // This variant returns only heating hours as integer text, and the DHW hours in the
            // model are left untouched.
            api.getHeatingHours(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
                @Override
                public void onFailure(int statusCode, String error, boolean direct) {
                    view.onLoadHeatingHoursFailed();
                }

                @Override
                public void onSuccess(String response) {
                    boiler.setHeatingHours(Integer.parseInt(response));
                    view.onHeatingHoursLoaded();
                }
            });
        }else if(gateway.getProjectCode().equals("15604")){
            // This variant returns a JSON object with both heating and dhw counts, and both are
            // stored before the view is told.
            api.getOperatingHours(userId, sessionKey, deviceId, host, port, new ApiCallback<JSONObject>() {
                @Override
                public void onFailure(int statusCode, String error, boolean direct) {
                    view.onLoadHeatingHoursFailed();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        boiler.setHeatingHours(response.getInt("heating"));
                        boiler.setDhwHours(response.getInt("dhw"));
                        view.onHeatingHoursLoaded();
                    } catch (JSONException e) {
                        // A reply missing either key lands here. If heating was already read it
                        // stays set, while dhw keeps its old value.
                        view.onLoadHeatingHoursFailed();
                    }
                }
            });
        }
    }

    /**
     * Modulation ratio and, below, hot water flow rate both arrive as plain decimal text and are
     * stored as floats.
     */
    public void loadModulationRatio(){
        api.getModulationRatio(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadModulationRatioFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setModulationRatio(Float.parseFloat(response));
                view.onModulationRatioLoaded();
            }
        });
    }

    public void loadHotWaterFlowRate(){
        api.getHotWaterFlowRate(userId, sessionKey, deviceId, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadHotWaterFlowRateFailed();
            }

            @Override
            public void onSuccess(String response) {
                boiler.setHotWaterFlowRate(Float.parseFloat(response));
                view.onHotWaterFlowRateLoaded();
            }
        });
    }

    /**
     * Turns the JSON array of alarms into AlarmRecord objects and hands the whole array to the
     * model in one step.
     */
    public void loadAlarmRecords(){
        api.getAlarmRecords(userId, sessionKey, deviceId, host, port, new ApiCallback<JSONArray>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadAlarmRecordsFailed();
            }

            @Override
            public void onSuccess(JSONArray response) {
                // The array is sized from the reply, so an empty reply yields an empty record
                // array and onAlarmRecordsLoaded still fires.
                AlarmRecord[] alarms = new AlarmRecord[response.length()];
                try {
                    for(int i = 0; i < response.length(); i++){
                        alarms[i] = new AlarmRecord();
                        alarms[i].setDate(response.getJSONObject(i).getString("date"));
                        alarms[i].setTime(response.getJSONObject(i).getString("time"));
                        // replace swaps every "A" in the code for "E", so "A03" is stored as
                        // "E03".
                        alarms[i].setCode(response.getJSONObject(i).getString("alarm_code").replace("A", "E"));
                    }
                    // The records reach the model only when every entry parsed. A bad entry leaves
                    // the previous records in place and reports failure.
                    boiler.setAlarmRecords(alarms);
                    view.onAlarmRecordsLoaded();
                } catch (Exception e) {
                    view.onLoadAlarmRecordsFailed();
                    e.printStackTrace();
                }
            }
        });
    }

}
