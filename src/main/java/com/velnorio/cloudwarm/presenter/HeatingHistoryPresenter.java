/*
 * Fetches one thermostat's heating records for a time range and hands them to a HeatingHistoryView
 * as an array of HeatingHistory. The gateway and thermostat are chosen once in the constructor
 * from positions the view reports. Their ids and the gateway's host and port are then sent with
 * every request.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.view.HeatingHistoryView;
import com.velnorio.model.Gateway;
import com.velnorio.model.HeatingHistory;
import com.velnorio.model.Thermostat;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.DefaultExtendedAsyncApi;
import com.velnorio.network.async.ExtendedAsyncApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatingHistoryPresenter {

    private HeatingHistoryView view;
    private MainApplication app;
    private ExtendedAsyncApi api;
    private String userId;
    private String token;
    private Gateway gateway;
    private String deviceId;
    private Thermostat thermostat;
    private String thermostatId;
    private String host;
    private String port;

    /**
     * The view must already report valid gateway and thermostat positions when the presenter is
     * built, because both lookups run immediately and each result is dereferenced.
     */
    public HeatingHistoryPresenter(HeatingHistoryView view) {
        this.view = view;
        app = MainApplication.getInstance();
        api = new DefaultExtendedAsyncApi();
        userId = app.getUser().getId();
        token = ApiConfig.getToken();
        gateway = app.getUser().getGateway(view.getGatewayPosition());
        deviceId = gateway.getDeviceId();
        thermostat = gateway.getThermostat(view.getThermostatPosition());
        thermostatId = thermostat.getDeviceId();
        host = gateway.getHost();
        port = gateway.getPort();
    }

    /**
     * beginTime and endTime are forwarded exactly as given, with no local checks.
     */
    public void loadHeatingHistory(String beginTime, String endTime) {
        api.getHeatingHistory(userId, token, deviceId, thermostatId, beginTime,
                endTime, host, port, new ApiCallback<JSONArray>() {
                    @Override
                    public void onFailure(int code, String msg, boolean direct) {
                        view.showAlarmOrError(code, direct);
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        // One entry per array element. A record that fails JSON or number parsing
                        // keeps only the fields read before the failure instead of being dropped,
                        // so indexes match the server order.
                        HeatingHistory[] heatingHistories = new HeatingHistory[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            heatingHistories[i] = new HeatingHistory();
                            try {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                heatingHistories[i].setRecordTime(jsonObj.getString("record_time"));
                                // Numbers arrive as strings; an unparsable value throws
                                // NumberFormatException.
                                heatingHistories[i].setCurrentTemperature(Float.parseFloat(jsonObj.getString("current_temp")));
                                heatingHistories[i].setTargetTemperature(Float.parseFloat(jsonObj.getString("target_temp")));
                                // A heating_status of exactly "1" means heating, and any other
                                // string means not heating.
                                heatingHistories[i].setHeatingStatus(jsonObj.getString("heating_status").equals("1"));
                                // work_mode must be an integer string, so a value such as "2.0"
                                // throws and leaves the work mode unset for that record.
                                heatingHistories[i].setWorkMode(Integer.parseInt(jsonObj.getString("work_mode")));
                            } catch (JSONException | NumberFormatException e) {
                            }
                        }
                        // This is called even when every record fails to parse. An empty server
                        // array gives an empty array, never null.
                        view.showHistory(heatingHistories);
                    }
                });
    }
}
