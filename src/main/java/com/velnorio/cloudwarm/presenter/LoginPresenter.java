/*
 * Signs a user in and loads their account into the app. signIn checks that both fields are filled,
 * then asks the server for a speed and version check and stores the update details on the
 * application's app object. It then either tells the view that a forced update is needed or calls
 * loginToServer. loginToServer sends the stored credentials and, on success, merges the returned
 * user, gateways, thermostats and boilers into a User held by MainApplication. It also saves
 * account fields to the "user" SharedPreferences, which autoLoginTask reads back after
 * scheduleAutoLogin's two-second delay.
 */
package com.velnorio.cloudwarm.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.view.LoginView;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;
import com.velnorio.model.User;
import com.velnorio.model.noritz.NoritzBoiler;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.DefaultSpeedAsyncApi;
import com.velnorio.network.async.SpeedAsyncApi;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    private LoginView view;
    private SpeedAsyncApi userApi;

    private MainApplication application;

    private Handler handler;
    /**
     * Kept in fields because loginToServer runs later from the version-check callback and reads
     * the credentials from here, not from parameters.
     */
    private String username;
    private String password;
    /**
     * Guards the version-check success callback so a second onSuccess for the same attempt does
     * nothing; signIn resets it for every new attempt.
     */
    private boolean speedChecked = false;

    public LoginPresenter(LoginView view) {
        this.view = view;
        userApi = new DefaultSpeedAsyncApi();
        application = MainApplication.getInstance();
    }

    public void signIn(String username, String password) {

        // Reset first so this attempt's version response is handled even if an earlier attempt
        // already set the flag.
        this.speedChecked = false;
        this.username = username;
        this.password = password;


        // 判断用户名和密码是否填写
        if (TextUtils.isEmpty(username)) {
            // Empty fields fail locally with direct set to true and no network call; the username
            // is checked before the password, so when both are empty the view sees only code 3.
            view.onLoginFailed(3, true);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.onLoginFailed(4, true);
            return;
        }

        // 测速并检查版本更新
        userApi.getNetSpeedVersion("https://www.server.example", String.valueOf(application.getApp().getVersionCode()), new ApiCallback<JSONObject>() {

            @Override
            public void onFailure(int errorCode, String errorMessage, boolean direct) {

                Log.d("测速失败", "ErrorCode:" + errorCode + "," + "Msg:" + errorMessage);
                // This failure path sets no update fields, so isForcedUpdate reflects only what an
                // earlier successful check stored. If that flag is set the user is sent to the
                // forced update; otherwise login goes ahead anyway.
                if (application.getApp().isForcedUpdate())
                    view.onForcedUpdate();
                else {
                    // ApiConfig.baseUrl is static and shared by every API call, so it must be
                    // assigned before loginToServer sends its request.
                    ApiConfig.baseUrl = "https://www.server.example";
                    Log.d("准备连接", "中国服务器");
                    loginToServer();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d("LoginPresenter", "-------------------------------------------------------------------");
                Log.d("LoginPresenter", "checkNetSpeed data = " + jsonObject.toString());
                Log.d("LoginPresenter", "-------------------------------------------------------------------");

                // Only the first success per signIn proceeds, which keeps loginToServer from being
                // started twice for one attempt.
                if (!speedChecked) {

                    speedChecked = true;

                    // Keys are read in order and the first missing one throws. The empty catch
                    // then leaves every later setter unapplied, e.g. a missing "version_name"
                    // keeps the old name, download URL and update text, while the flags and code
                    // already set stay new.
                    try {
                        application.getApp().setExistNewVersion(jsonObject.getInt("exist") == 1);
                        application.getApp().setForcedUpdate(jsonObject.getInt("forced") == 1);
                        application.getApp().setNewVersionCode(jsonObject.getInt("version_code"));
                        application.getApp().setNewVersionName(jsonObject.getString("version_name"));
                        String downloadURL = jsonObject.getString("download_url_mainland");
                        application.getApp().setDownloadURL(downloadURL);
                        // The app_language string resource picks which language entry of "content"
                        // becomes the update text, so each localized build reads its own key.
                        String languageTag = application.getResources().getString(R.string.app_language);
                        application.getApp().setUpdateContent(jsonObject.getJSONObject("content").getString(languageTag));

                    } catch (JSONException e) {

                    }

                    // Decides on the forced flag just stored, or on the earlier value if "forced"
                    // was missing from the response.
                    if (application.getApp().isForcedUpdate())
                        view.onForcedUpdate(); // 强制升级
                    else {
                        ApiConfig.baseUrl = "https://www.server.example";
                        Log.d("准备连接", "中国服务器");
                        loginToServer();
                    }
                }
            }
        });
    }

    /**
     * Restores saved credentials into the view and signs in only when keepSignedIn was stored as
     * true. Missing keys default to empty strings, so a stored keepSignedIn without a username
     * ends in signIn's code 3 failure.
     */
    private Runnable autoLoginTask = new Runnable() {

        public void run() {

            SharedPreferences settings = application.getSharedPreferences("user", Context.MODE_PRIVATE);
            String username = settings.getString("username", "");
            String password = settings.getString("password", "");
            boolean keepSignedIn = settings.getBoolean("keepSignedIn", false);

            if (keepSignedIn) {
                view.setUsername(username);
                view.setPassword(password);
                view.setKeepSignedIn(true);
                signIn(username, password);
            } else {
                view.onAutoLoginSkipped();
            }
        }
    };

    /**
     * new Handler() binds to the calling thread's Looper, so the task runs on that thread after
     * 2000 ms; the method always returns true.
     */
    public boolean scheduleAutoLogin() {

        handler = new Handler();
        handler.postDelayed(autoLoginTask, 2000);
        return true;
    }


    /**
     * Requires signIn to have set username and password and a base URL to have been chosen; all
     * results reach the view through onLoginSuccess or onLoginFailed.
     */
    private void loginToServer() {

        Log.d("检查所选服务器presenter-login", ApiConfig.baseUrl);

        /**
         * 登录
         */
        userApi.login(this.username, this.password, new ApiCallback<JSONObject>() {

            @Override
            public void onFailure(int errorCode, String errorMessage, boolean direct) {
                Log.v("Error Code:", errorCode + "");
                Log.v("Error Message", errorMessage);
                // Server and network failures pass their code and direct flag to the view
                // unchanged.
                view.onLoginFailed(errorCode, direct);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // The fresh User is installed on the application before parsing, so even if
                // parsing later fails the application holds this partly filled user.
                User user = new User();
                MainApplication.getInstance().setUser(user);

                try {

                    // 获取用户对象和网关对象
                    JSONObject jsonUser = jsonObject.getJSONObject("user");
                    JSONArray jsonGateways = jsonObject.getJSONArray("wifi_boxes");

                    // 保存所有相关数据到User对象
                    user.setId(jsonUser.getString("id"));
                    user.setUsername(jsonUser.getString("userName"));
                    user.setEmail(jsonUser.getString("email"));
                    user.setPhone(jsonUser.getString("phone"));
                    user.setCountry(jsonUser.getString("country"));
                    user.setProvince(jsonUser.getString("province"));
                    user.setCity(jsonUser.getString("city"));
                    user.setServerPortraitMD5(jsonUser.getString("portrait_md5"));
                    user.setServerPortraitName(jsonUser.getString("portrait_name"));
                    // The image file is looked up by the user id to compute its MD5. The next line
                    // looks it up again to get its name.
                    user.setLocalPortraitMD5(GatewayImageStore.getMd5(GatewayImageStore.findImageFile(user.getId())));
                    File portrait = GatewayImageStore.findImageFile(user.getId());
                    // The local name is the file name before the first dot, e.g. "1712.jpg" gives
                    // "1712"; with no file it is an empty string.
                    user.setLocalPortraitName(portrait != null ? portrait.getName().split("\\.")[0] : "");

                    // 设置Token令牌
                    ApiConfig.setToken(jsonUser.getString("token"));

                    List<Gateway> gateways = user.getGateways();
                    // 对于每一个网关，进行相关数据填充
                    for (int i = 0; i < jsonGateways.length(); i++) {

                        JSONObject jsonGateway = jsonGateways.getJSONObject(i);

                        // Gateways are matched by id: a match is re-initialized in place,
                        // otherwise a new Gateway is created and appended. "online" counts as true
                        // only for the exact string "1".
                        Gateway gateway = user.getGateway(jsonGateway.getString("id"));
                        File gatewayImage = GatewayImageStore.findImageFile(jsonGateway.getString("id"));
                        // The same name-before-first-dot rule as the portrait applies to the
                        // gateway image found under the gateway id.
                        String localImageName = gatewayImage != null ? gatewayImage.getName().split("\\.")[0] : "";
                        if (gateway != null) {
                            gateway.init(jsonGateway.getString("id"), jsonGateway.getString("host"), jsonGateway.getString("port"), jsonGateway.getString("name"), jsonGateway.getString("online").equals("1"), jsonGateway.getString("image_md5"), jsonGateway.getString("image_name"), localImageName, jsonGateway.getString("project_code"), jsonGateway.getInt("version_code"));
                        } else {
                            gateway = new Gateway();
                            gateway.init(jsonGateway.getString("id"), jsonGateway.getString("host"), jsonGateway.getString("port"), jsonGateway.getString("name"), jsonGateway.getString("online").equals("1"), jsonGateway.getString("image_md5"), jsonGateway.getString("image_name"), localImageName, jsonGateway.getString("project_code"), jsonGateway.getInt("version_code"));
                            gateways.add(gateway);
                        }

                        // 获取当前网关的恒温器对象集合
                        JSONArray jsonThermostats = jsonGateway.getJSONArray("thermostats");
                        List<Thermostat> thermostats = gateway.getThermostats();

                        // 对于每个网关中的恒温器节点，进行相关数据匹配与填充
                        for (int j = 0; j < jsonThermostats.length(); j++) {

                            JSONObject jsonThermostat = jsonThermostats.getJSONObject(j);

                            // Thermostats are merged the same way as gateways, by id within this
                            // gateway's list.
                            Thermostat thermostat = gateway.getThermostat(jsonThermostat.getString("id"));
                            if (thermostat != null) {
                                thermostat.init(jsonThermostat.getString("id"), jsonThermostat.getString("online").equals("1"), jsonThermostat.getString("model"), jsonThermostat.getString("name"));
                            } else {
                                thermostat = new Thermostat();
                                thermostat.init(jsonThermostat.getString("id"), jsonThermostat.getString("online").equals("1"), jsonThermostat.getString("model"), jsonThermostat.getString("name"));
                                thermostats.add(thermostat);
                            }
                        }

                        // 删除失效的恒温器节点
                        for (Thermostat t : thermostats.toArray(new Thermostat[0])) {

                            // Removes thermostats the server no longer lists. The scan breaks on a
                            // matching id and removes only on reaching the last index without a
                            // match. Iterating a toArray copy lets remove change the list safely.
                            // Example: local [A,B], JSON [A]: A breaks at j=0, while B reaches
                            // j=0, the last index, and is removed.
                            for (int j = 0; j < jsonThermostats.length(); j++) {
                                JSONObject jsonThermostat = jsonThermostats.getJSONObject(j);
                                if (jsonThermostat.getString("id").equals(t.getDeviceId())) {
                                    break;
                                }
                                if (j == jsonThermostats.length() - 1) {
                                    thermostats.remove(t);
                                }
                            }
                        }

                        // 为网关装填热水器节点数据
                        JSONObject jsonBoiler = jsonGateway.getJSONObject("boiler");
                        // Only project code "15604" forces the boiler to be a NoritzBoiler,
                        // replacing any other instance. For other codes the existing boiler object
                        // from getBoiler is updated as is.
                        Boiler boiler = gateway.getBoiler();
                        if (gateway.getProjectCode().equals("15604")) {
                            if (!(boiler instanceof NoritzBoiler)) {
                                boiler = new NoritzBoiler();
                                gateway.setBoiler(boiler);
                            }
                        }
                        boiler.setIsOnline(jsonBoiler.getString("online").equals("1"));
                        boiler.setModel(jsonBoiler.getString("model"));
                    }

                    // 删除失效的网关节点
                    for (Gateway g : gateways.toArray(new Gateway[0])) {

                        // The same last-index removal rule drops local gateways whose id no longer
                        // appears in "wifi_boxes".
                        for (int i = 0; i < jsonGateways.length(); i++) {
                            JSONObject jsonGateway = jsonGateways.getJSONObject(i);
                            if (jsonGateway.getString("id").equals(g.getDeviceId())) {
                                break;
                            }
                            if (i == jsonGateways.length() - 1) {
                                gateways.remove(g);
                            }
                        }
                    }

                    //save user infomation
                    SharedPreferences settings = application.getSharedPreferences("user", Context.MODE_PRIVATE);
                    // Account fields and the token are saved. The password is written only when
                    // keepSignedIn is chosen and is removed otherwise, which is what autoLoginTask
                    // reads and what ProfilePresenter.changePassword checks before updating it.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("id", jsonUser.getString("id"));
                    editor.putString("username", jsonUser.getString("userName"));
                    editor.putString("email", jsonUser.getString("email"));
                    editor.putBoolean("keepSignedIn", view.isKeepSignedIn());
                    editor.putString("token", jsonUser.getString("token"));
                    if (view.isKeepSignedIn()) editor.putString("password", password);
                    else editor.remove("password");
                    // commit writes synchronously, so the preferences are on disk before the view
                    // hears of success.
                    editor.commit();

                    application.setUser(user);
                    view.onLoginSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any missing or mistyped key ends with code 2. Gateways and thermostats
                    // merged before the failing key stay on the user.
                    view.onLoginFailed(2, true);
                }
            }
        });
    }
}
