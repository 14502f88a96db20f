/*
 * Keeps the user's in-memory gateway list in step with the server and binds new gateways to the
 * account. loadGateways walks each gateway in the server's reply and either updates a matching
 * Gateway in place or adds a new one. It then does the same for that gateway's thermostats, prunes
 * thermostats the server no longer lists, and refreshes the boiler's online flag and model.
 * Gateways absent from the reply are not removed. bindGateway checks the id locally before sending
 * it with the current local time.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.view.AddGatewayCallback;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;
import com.velnorio.model.User;
import com.velnorio.model.noritz.NoritzBoiler;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.ApiEndpoints;
import com.velnorio.network.async.DefaultAsyncApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewaySyncPresenter {

    private ApiEndpoints api;
    private AddGatewayCallback view;
    private MainApplication app;
    private User user;
    /**
     * Captured once at construction; nothing here refreshes them.
     */
    private String userId, sessionKey;

    public GatewaySyncPresenter(AddGatewayCallback view){
        this.view = view;
        this.api = new DefaultAsyncApi();
        this.app = MainApplication.getInstance();
        this.user = app.getUser();
        this.userId = app.getUser().getId();
        this.sessionKey = ApiConfig.getToken();
    }

    public void loadGateways(){
        api.listWifiBoxes(userId, sessionKey, new ApiCallback<JSONArray>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onLoadGatewaysFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // New gateways are added to the list returned by user.getGateways().
                    List<Gateway> gateways = user.getGateways();
                    for(int i = 0; i < response.length(); i++){
                        JSONObject gatewayData = response.getJSONObject(i);
                        // The lookup by server id decides between updating an existing Gateway and
                        // creating a new one.
                        Gateway gateway = user.getGateway(gatewayData.getString("id"));
                        // If a local image file exists for this gateway, the image id is its name
                        // up to the first dot, so "abc.png" gives "abc". With no file the id stays
                        // empty.
                        File gatewayImage = GatewayImageStore.findImageFile(gatewayData.getString("id"));
                        String imageId = "";
                        if(gatewayImage != null){
                           imageId = gatewayImage.getName().split("\\.")[0];
                        }
                        // Both branches pass the same fields to init, and online is true only for
                        // the string "1".
                        if(gateway != null){
                            gateway.init(gatewayData.getString("id"),
                                    gatewayData.getString("host"),
                                    gatewayData.getString("port"),
                                    gatewayData.getString("name"),
                                    gatewayData.getString("online").equals("1"),
                                    gatewayData.getString("image_md5"),
                                    gatewayData.getString("image_name"),
                                    imageId,
                                    gatewayData.getString("project_code"),
                                    gatewayData.getInt("version_code"));
                        }else{
                            gateway = new Gateway();
                            gateway.init(gatewayData.getString("id"),
                                    gatewayData.getString("host"),
                                    gatewayData.getString("port"),
                                    gatewayData.getString("name"),
                                    gatewayData.getString("online").equals("1"),
                                    gatewayData.getString("image_md5"),
                                    gatewayData.getString("image_name"),
                                    imageId,
                                    gatewayData.getString("project_code"),
                                    gatewayData.getInt("version_code"));
                            gateways.add(gateway);
                        }
                        JSONArray thermostatData = gatewayData.getJSONArray("thermostats");
                        List<Thermostat> thermostats = gateway.getThermostats();
                        for(int j = 0; j < thermostatData.length(); j++){
                            JSONObject thermostatJSON = thermostatData.getJSONObject(j);
                            // Thermostats are matched by id within this gateway and are either
                            // re-initialised or appended, the same way as gateways.
                            Thermostat thermostat = gateway.getThermostat(thermostatJSON.getString("id"));
                            if(thermostat != null){
                                thermostat.init(thermostatJSON.getString("id"),
                                        thermostatJSON.getString("online").equals("1"),
                                        thermostatJSON.getString("model"),
                                        thermostatJSON.getString("name"));
                            }else{
                                thermostat = new Thermostat();
                                thermostat.init(thermostatJSON.getString("id"),
                                        thermostatJSON.getString("online").equals("1"),
                                        thermostatJSON.getString("model"),
                                        thermostatJSON.getString("name"));
                                thermostats.add(thermostat);
                            }
                        }
                        // Drop thermostats the server no longer reports for this gateway
                        Iterator<Thermostat> iterator = thermostats.iterator();
                        while(iterator.hasNext()){
                            Thermostat thermostat = iterator.next();
                            // With an empty server list the inner loop never runs, so this check
                            // is what removes every remaining thermostat.
                            if(thermostatData.length() == 0) iterator.remove();
                            // A thermostat survives once its id matches any entry, and it is
                            // removed if the scan reaches the last entry without a match. With
                            // server ids t1 and t2 and a local t3, j=0 misses, then j=1 misses and
                            // is the last entry, so t3 is removed.
                            for(int j = 0; j < thermostatData.length(); j++){
                                if(thermostatData.getJSONObject(j).getString("id").equals(thermostat.getDeviceId())) break;
                                if(j == thermostatData.length() - 1) iterator.remove();
                            }
                        }
                        // Every gateway entry must carry a boiler object; a missing key throws and
                        // fails the whole load.
                        JSONObject boilerData = gatewayData.getJSONObject("boiler");
                        Boiler boiler = gateway.getBoiler();
                        // Gateways of project 15604 drive a Noritz boiler
                        if(gateway.getProjectCode().equals("15604") && !(boiler instanceof NoritzBoiler)){
                            boiler = new NoritzBoiler();
                            gateway.setBoiler(boiler);
                        }
                        // If the gateway holds no boiler and the project code is not 15604, this
                        // throws. The catch below then reports the load as failed.
                        boiler.setIsOnline(boilerData.getString("online").equals("1"));
                        boiler.setModel(boilerData.getString("model"));
                    }
                    // Reached only after every gateway entry has been processed. An exception
                    // part-way through leaves the earlier gateways already updated and reports
                    // failure code 2 with direct true.
                    view.onGatewaysLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                    view.onLoadGatewaysFailed(2, true);
                }
            }
        });
    }

    /**
     * Rejects a null or empty id with code 19 and an id whose length is not 10 with code 28. Both
     * checks fail locally, with no request sent.
     */
    public void bindGateway(String gatewayId){
        if(gatewayId == null || gatewayId.equals("")){
            view.onAddGatewayFailed(19, true);
            return;
        }
        if (gatewayId.length() != 10) {
            view.onAddGatewayFailed(28, true);
            return;
        }
        Date currentDate = new Date();
        // The bind time is the device's current local time written as year-month-day
        // hours:minutes:seconds on a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = formatter.format(currentDate);
        api.bindWifiBox(userId, sessionKey, gatewayId, "", dateStr, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onAddGatewayFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                view.onGatewayAdded();
            }
        });
    }
}
