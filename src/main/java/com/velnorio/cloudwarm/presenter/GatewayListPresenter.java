/*
 * Keeps the signed-in user's gateways, their thermostats and their boilers in step with the
 * server, and reports each result to a GatewayListView. Every public method sends one asynchronous
 * request through ApiEndpoints. On success it changes the gateway objects and then calls the
 * matching view method. On failure it passes the server's code and direct flag to a show...Error
 * method. syncGateways and loadGateway merge server JSON into existing Gateway and Thermostat
 * objects found by id rather than replacing them. The user id and token are read once at
 * construction and change only through refreshCredentials.
 */
package com.velnorio.cloudwarm.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.view.GatewayListView;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayListPresenter {

    private GatewayListView view;
    private MainApplication app;
    private ApiEndpoints api;
    private User user;
    /**
     * Fetched once from the User at construction. deleteGateway, renameGateway and downloadImage
     * index into this field, while syncGateways and loadGateway append to the list that
     * user.getGateways() returns when their callback runs.
     */
    private List<Gateway> gateways;
    /**
     * The user id and token are captured here. Requests made later keep sending these values until
     * refreshCredentials runs, even if the token has changed.
     */
    private String userId;
    private String token;

    /**
     * The constructor needs MainApplication to hold a User already, because the user is
     * dereferenced immediately to read its gateways and id.
     */
    public GatewayListPresenter(GatewayListView view) {
        this.view = view;
        app = MainApplication.getInstance();
        api = new DefaultAsyncApi();
        user = app.getUser();
        gateways = user.getGateways();
        userId = user.getId();
        token = ApiConfig.getToken();
    }

    /**
     * Asks for every gateway bound to the user and merges each JSON entry in turn. Gateways and
     * thermostats that are already known are re-initialised in place, unknown ones are created and
     * appended, and thermostats missing from an entry are removed. Gateways missing from the
     * response are kept. A missing or mistyped field in any entry stops the loop with code 2, and
     * entries merged before it stay applied.
     */
    public void syncGateways() {
        api.listWifiBoxes(userId, token, new ApiCallback<JSONArray>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showSyncError(code, direct);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                try {
                    // The list is read again from the user inside the callback, so new gateways go
                    // into whatever list the user holds at that moment.
                    List<Gateway> gateways = user.getGateways();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        Gateway gateway = user.getGateway(json.getString("id"));
                        // The image file is looked up by the raw gateway id. Its name up to the
                        // first dot becomes the local image name, so 1700000000.jpg gives
                        // 1700000000. If no file is found, the local image name is an empty
                        // string.
                        File imageFile = GatewayImageStore.findImageFile(json.getString("id"));
                        String localImageName;
                        if (imageFile != null)
                            localImageName = imageFile.getName().split("\\.")[0];
                        else localImageName = "";
                        if (gateway != null) {
                            // Both branches pass the same ten values, and only the new-gateway
                            // branch appends to the list. Only an online value of exactly "1"
                            // counts as online, so "0", "true" or an empty string all mean
                            // offline.
                            gateway.init(
                                    json.getString("id"),
                                    json.getString("host"),
                                    json.getString("port"),
                                    json.getString("name"),
                                    json.getString("online").equals("1"),
                                    json.getString("image_md5"),
                                    json.getString("image_name"),
                                    localImageName,
                                    json.getString("project_code"),
                                    json.getInt("version_code")
                            );
                        } else {
                            gateway = new Gateway();
                            gateway.init(
                                    json.getString("id"),
                                    json.getString("host"),
                                    json.getString("port"),
                                    json.getString("name"),
                                    json.getString("online").equals("1"),
                                    json.getString("image_md5"),
                                    json.getString("image_name"),
                                    localImageName,
                                    json.getString("project_code"),
                                    json.getInt("version_code")
                            );
                            gateways.add(gateway);
                        }
                        // If the entry has no thermostats array, getJSONArray throws and the catch
                        // below ends the whole sync.
                        JSONArray thermostatsJson = json.getJSONArray("thermostats");
                        // Additions and removals of thermostats both act on the list returned by
                        // getThermostats().
                        List<Thermostat> thermostats = gateway.getThermostats();
                        for (int j = 0; j < thermostatsJson.length(); j++) {
                            JSONObject thermostatJson = thermostatsJson.getJSONObject(j);
                            Thermostat thermostat = gateway.getThermostat(thermostatJson.getString("id"));
                            if (thermostat != null) {
                                thermostat.init(
                                        thermostatJson.getString("id"),
                                        thermostatJson.getString("online").equals("1"),
                                        thermostatJson.getString("model"),
                                        thermostatJson.getString("name")
                                );
                            } else {
                                thermostat = new Thermostat();
                                thermostat.init(
                                        thermostatJson.getString("id"),
                                        thermostatJson.getString("online").equals("1"),
                                        thermostatJson.getString("model"),
                                        thermostatJson.getString("name")
                                );
                                thermostats.add(thermostat);
                            }
                        }
                        // Drop thermostats the server no longer reports for this gateway
                        for (Thermostat thermostat : thermostats.toArray(new Thermostat[0])) {
                            // j outlives the inner loop so the test below can tell an early break
                            // on a matching id from a scan that ran off the end. For example, with
                            // 3 server entries and no match, j ends at 3 and the thermostat is
                            // removed. The loop walks an array snapshot, so removing from the list
                            // does not disturb it.
                            int j;
                            for (j = 0; j < thermostatsJson.length(); j++) {
                                JSONObject thermostatJson = thermostatsJson.getJSONObject(j);
                                if (thermostatJson.getString("id").equals(thermostat.getDeviceId()))
                                    break;
                            }
                            if (j == thermostatsJson.length()) thermostats.remove(thermostat);
                        }
                        // If the boiler object is missing, a JSONException is thrown and the sync
                        // reports code 2.
                        JSONObject boilerJson = json.getJSONObject("boiler");
                        Boiler boiler = gateway.getBoiler();
                        // When the project code is 15604, the boiler is swapped for the subclass
                        // tested here unless it already is one. For any other project code the
                        // existing boiler is kept, so getBoiler() must not return null, because it
                        // is dereferenced below.
                        if (gateway.getProjectCode().equals("15604") && !(boiler instanceof NoritzBoiler)) {
                            boiler = new NoritzBoiler();
                            gateway.setBoiler(boiler);
                        }
                        boiler.setIsOnline(boilerJson.getString("online").equals("1"));
                        boiler.setModel(boilerJson.getString("model"));
                    }
                    // This is reached only after every entry has merged without a JSON error.
                    view.onGatewaysSynced();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A local parse failure is reported with code 2 and direct set to true, the
                    // same pair used by the other parse-failure paths in this presenter.
                    view.showSyncError(2, true);
                }
            }
        });
    }

    /**
     * index is resolved again when the callback runs, so the list must keep the same order and
     * length until the response arrives. Otherwise another gateway's image file and entry would be
     * removed.
     */
    public void deleteGateway(final int index) {
        api.unbindWifiBox(userId, token, gateways.get(index).getDeviceId(), new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showDeleteError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                // The image lookup has to come before remove(index), because the device id is read
                // from the entry that is about to be removed. The result of delete() is ignored.
                File imageFile = GatewayImageStore.findImageFile(GatewayImageStore.imageFileName(gateways.get(index).getDeviceId()));
                if (imageFile != null) imageFile.delete();
                gateways.remove(index);
                view.onGatewayDeleted(index);
            }
        });
    }

    /**
     * A null or empty name is rejected locally with code 29 and no request is sent. The local name
     * changes only after the server accepts it, and index is resolved again in the callback.
     */
    public void renameGateway(final int index, final String name) {
        if (TextUtils.isEmpty(name)) {
            view.showRenameError(29, true);
            return;
        }
        api.setWifiBoxName(userId, token, gateways.get(index).getDeviceId(), name, new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showRenameError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                gateways.get(index).setName(name);
                view.onGatewayRenamed(index);
            }
        });
    }

    /**
     * Fetches one gateway and merges it exactly as syncGateways merges one entry, creating and
     * appending the gateway if the user has none with this id. This catch takes any Exception, so
     * a null boiler or another runtime failure is also reported as code 2.
     */
    public void loadGateway(final String deviceId) {
        api.getWifiBoxData(userId, token, deviceId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showLoadError(code, direct);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The model lookup uses the requested deviceId, but the image lookup and init
                    // use the id the server sent back.
                    Gateway gateway = user.getGateway(deviceId);
                    File imageFile = GatewayImageStore.findImageFile(jsonObject.getString("id"));
                    String localImageName;
                    if (imageFile != null)
                        localImageName = imageFile.getName().split("\\.")[0];
                    else localImageName = "";
                    if (gateway != null) {
                        gateway.init(
                                jsonObject.getString("id"),
                                jsonObject.getString("host"),
                                jsonObject.getString("port"),
                                jsonObject.getString("name"),
                                jsonObject.getString("online").equals("1"),
                                jsonObject.getString("image_md5"),
                                jsonObject.getString("image_name"),
                                localImageName,
                                jsonObject.getString("project_code"),
                                jsonObject.getInt("version_code")
                        );
                    } else {
                        gateway = new Gateway();
                        gateway.init(
                                jsonObject.getString("id"),
                                jsonObject.getString("host"),
                                jsonObject.getString("port"),
                                jsonObject.getString("name"),
                                jsonObject.getString("online").equals("1"),
                                jsonObject.getString("image_md5"),
                                jsonObject.getString("image_name"),
                                localImageName,
                                jsonObject.getString("project_code"),
                                jsonObject.getInt("version_code")
                        );
                        gateways.add(gateway);
                    }
                    JSONArray thermostatsJson = jsonObject.getJSONArray("thermostats");
                    List<Thermostat> thermostats = gateway.getThermostats();
                    for (int j = 0; j < thermostatsJson.length(); j++) {
                        JSONObject thermostatJson = thermostatsJson.getJSONObject(j);
                        Thermostat thermostat = gateway.getThermostat(thermostatJson.getString("id"));
                        if (thermostat != null) {
                            thermostat.init(
                                    thermostatJson.getString("id"),
                                    thermostatJson.getString("online").equals("1"),
                                    thermostatJson.getString("model"),
                                    thermostatJson.getString("name")
                            );
                        } else {
                            thermostat = new Thermostat();
                            thermostat.init(
                                    thermostatJson.getString("id"),
                                    thermostatJson.getString("online").equals("1"),
                                    thermostatJson.getString("model"),
                                    thermostatJson.getString("name")
                            );
                            thermostats.add(thermostat);
                        }
                    }
                    // Drop thermostats the server no longer reports for this gateway
                    for (Thermostat thermostat : thermostats.toArray(new Thermostat[0])) {
                        int j;
                        for (j = 0; j < thermostatsJson.length(); j++) {
                            JSONObject thermostatJson = thermostatsJson.getJSONObject(j);
                            if (thermostatJson.getString("id").equals(thermostat.getDeviceId()))
                                break;
                        }
                        if (j == thermostatsJson.length()) thermostats.remove(thermostat);
                    }
                    JSONObject boilerJson = jsonObject.getJSONObject("boiler");
                    Boiler boiler = gateway.getBoiler();
                    // This repeats the boiler swap from syncGateways. The view is told only after
                    // the boiler fields are written.
                    if (gateway.getProjectCode().equals("15604") && !(boiler instanceof NoritzBoiler)) {
                        boiler = new NoritzBoiler();
                        gateway.setBoiler(boiler);
                    }
                    boiler.setIsOnline(boilerJson.getString("online").equals("1"));
                    boiler.setModel(boilerJson.getString("model"));
                    view.onGatewayLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showLoadError(2, true);
                }
            }
        });
    }

    /**
     * Same checks as the settings screen: an empty id gives code 19 and a length other than 10
     * gives code 28. The checked id is passed back to the view on success.
     */
    public void bindGateway(final String gatewayId, String name) {
        // Validation runs before any request is sent. Only the length is checked after the null
        // and empty test, so any ten characters pass, including spaces.
        if (gatewayId == null || gatewayId.equals("")) {
            view.showBindError(19, true);
            return;
        } else if (gatewayId.length() != 10) {
            view.showBindError(28, true);
            return;
        }
        // The request carries the phone's current time in the default time zone, formatted with a
        // 24-hour HH, so 2:05:09 PM is sent as 14:05:09. Nothing is added to the gateway list
        // here.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(date);
        api.bindWifiBox(userId, token, gatewayId, name, dateString, new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showBindError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                view.onGatewayBound(gatewayId);
            }
        });
    }

    /**
     * Requests issued after this call use the current id and token, while requests already in
     * flight were sent with the old values.
     */
    public void refreshCredentials() {
        userId = user.getId();
        token = ApiConfig.getToken();
    }

    /**
     * Fetches the gateway's title image as Base64 in JSON, decodes it to a Bitmap and saves it for
     * the device as <image_name>.jpg. It then records the MD5 and both names on the gateway before
     * passing the saved path to the view.
     */
    public void downloadImage(final int index) {
        api.getTitleImage(userId, token, gateways.get(index).getDeviceId(), new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showDownloadError(code, direct);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // decodeByteArray returns null when the bytes are not an image. An
                    // IllegalArgumentException from Base64.decode is not caught here and
                    // propagates.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(Base64.decode(jsonObject.getString("image"), Base64.DEFAULT), 0, Base64.decode(jsonObject.getString("image"), Base64.DEFAULT).length);
                    // The MD5 is computed from the decoded bitmap, not from the received bytes.
                    String md5 = GatewayImageStore.computeMd5(bitmap);
                    String serverImageName = jsonObject.getString("image_name");
                    String imagePath = GatewayImageStore.saveImage(app, gateways.get(index).getDeviceId(), serverImageName + ".jpg", bitmap);
                    gateways.get(index).setServerImageMD5(md5);
                    gateways.get(index).setServerImageName(serverImageName);
                    gateways.get(index).setLocalImageName(serverImageName);
                    view.onImageDownloaded(index, imagePath);
                } catch (JSONException e) {
                    view.showDownloadError(2, true);
                }
            }
        });
    }
}
