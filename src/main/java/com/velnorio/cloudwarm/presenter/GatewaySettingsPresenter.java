/*
 * Runs the settings actions for one Gateway: weather location, time zone, name, outdoor
 * temperature source, title image, binding and deletion. Each method sends one asynchronous
 * request through ApiEndpoints. Only after success does it write the new value into the Gateway
 * passed to the constructor and call the view's matching callback. Failures pass the server's code
 * and direct flag to a show...Error method. Device id, host and port are copied from the gateway
 * at construction, though several methods take their own deviceId argument instead.
 */
package com.velnorio.cloudwarm.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.util.RegionNames;
import com.velnorio.cloudwarm.view.TimeZoneSettingHost;
import com.velnorio.model.Gateway;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.ApiEndpoints;
import com.velnorio.network.async.DefaultAsyncApi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySettingsPresenter {

    private TimeZoneSettingHost view;
    private ApiEndpoints api;
    private MainApplication app;
    private String userId;
    private String token;
    private Gateway gateway;
    /**
     * These are snapshots taken in the constructor, so setTimeZone never sees a later change to
     * the gateway's host or port.
     */
    private String deviceId;
    private String host;
    private String port;

    public GatewaySettingsPresenter(TimeZoneSettingHost view, Gateway gateway) {
        this.view = view;
        api = new DefaultAsyncApi();
        app = MainApplication.getInstance();
        userId = app.getUser().getId();
        token = ApiConfig.getToken();
        this.gateway = gateway;
        deviceId = gateway.getDeviceId();
        host = gateway.getHost();
        port = gateway.getPort();
    }

    /**
     * Reads the weather location and outdoor temperature source stored on the server. In a zh
     * build the three formatted parts are joined with no separator, and in other builds with
     * single spaces. If outdoor_temp_source fails to parse, the location has already been written
     * to the gateway before code 2 is reported.
     */
    public void loadWebWeatherLocation() {
        api.getWifiBoxInfo(userId, token, deviceId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showError(code, direct);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Chinese builds show the location from the largest region down, others from the city up
                    if (app.getResources().getString(R.string.app_language).equals("zh"))
                        gateway.setWebWeatherLocation(
                                RegionNames.format(
                                        jsonObject.getString("country")
                                ) + RegionNames.format(
                                        jsonObject.getString("province")
                                ) + RegionNames.format(
                                        jsonObject.getString("city")
                                )
                        );
                    else gateway.setWebWeatherLocation(
                            RegionNames.format(
                                    jsonObject.getString("city")
                            ) + " " + RegionNames.format(
                                    jsonObject.getString("province")
                            ) + " " + RegionNames.format(
                                    jsonObject.getString("country")
                            )
                    );
                    gateway.setOutdoorTempSource(jsonObject.getInt("outdoor_temp_source"));
                    view.onLocationLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showError(2, true);
                }
            }
        });
    }

    /**
     * index refers to the user's gateway list, not to this presenter's gateway. The request
     * unbinds this presenter's gateway by device id, but on success the image file and list entry
     * removed are the ones at index, so the caller must pass the position of this same gateway.
     */
    public void deleteGateway(final int index) {
        api.unbindWifiBox(userId, token, gateway.getDeviceId(), new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showDeleteError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                File imageFile = GatewayImageStore.findImageFile(GatewayImageStore.imageFileName(app.getUser().getGateways().get(index).getDeviceId()));
                if (imageFile != null) imageFile.delete();
                app.getUser().getGateways().remove(index);
                view.onGatewayDeleted(index);
            }
        });
    }

    /**
     * timeZone is sent as its decimal string, so -5 becomes "-5", and DST as "1" or "0", together
     * with the host and port captured at construction. The gateway model changes only after
     * success.
     */
    public void setTimeZone(final int timeZone, final boolean dstEnabled) {
        String dst = dstEnabled ? "1" : "0";
        api.setTimeZone(userId, token, deviceId, String.valueOf(timeZone), dst, host, port, new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showTimeZoneError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                gateway.setTimeZone(timeZone);
                gateway.setAutoDaylightSavingTime(dstEnabled);
                view.onTimeZoneSet();
            }
        });
    }

    /**
     * A null or empty name fails locally with code 29. Otherwise the gateway's name is set only
     * once the server accepts it.
     */
    public void setName(final String name) {
        if (TextUtils.isEmpty(name)) {
            view.showNameError(29, true);
            return;
        }
        api.setWifiBoxName(userId, token, gateway.getDeviceId(), name, new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showNameError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                gateway.setName(name);
                view.onNameSet();
            }
        });

    }

    /**
     * The request uses the deviceId argument but the update goes to this presenter's gateway, so
     * both must refer to the same device.
     */
    public void setOutdoorTempSource(String deviceId, final int outdoorTempSource) {
        api.setOutdoorTempSource(userId, token, deviceId, String.valueOf(outdoorTempSource), new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showOutdoorTempSourceError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                gateway.setOutdoorTempSource(outdoorTempSource);
                view.onOutdoorTempSourceSet();
            }
        });
    }

    /**
     * The bitmap is saved locally under a millisecond timestamp name before the upload starts, and
     * the same timestamp is sent with it. The file stays even if the upload fails, and the
     * gateway's image fields are not changed here.
     */
    public void uploadImage(final String deviceId, final Bitmap bitmap) {
        final String timestamp = String.valueOf(new Date().getTime());
        final String imagePath = GatewayImageStore.saveImage(app, deviceId, timestamp + ".jpg", bitmap);
        api.uploadTitleImage(userId, token, deviceId, imagePath, timestamp, new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showUploadError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                view.onImageUploaded();
            }
        });
    }

    public void syncDate(String gatewayId, String name) {
        // Null or empty gatewayId fails with code 19; any other length than 10 characters fails
        // with code 28. Only then is a request made.
        if (gatewayId == null || gatewayId.equals("")) {
            view.showSyncDateError(19, true);
            return;
        } else if (gatewayId.length() != 10) {
            view.showSyncDateError(28, true);
            return;
        }
        // This reuses the bind request to send the phone's current local time as yyyy-MM-dd
        // HH:mm:ss, with a 24-hour hour field.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(date);
        api.bindWifiBox(userId, token, gatewayId, name, dateString, new ApiCallback<String>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showSyncDateError(code, direct);
            }

            @Override
            public void onSuccess(String responseText) {
                view.onDateSynced();
            }
        });
    }

    /**
     * countryCode, owmId and zipcode are only sent to the server. The stored display string is
     * built from the raw country, province and city without RegionNames.format, using the same zh
     * and non-zh ordering as loadWebWeatherLocation.
     */
    public void setLocation(final String country, String countryCode, final String province,
                            final String city, String owmId, String zipcode) {
        api.setWeatherLocation(userId, token, deviceId, country,
                countryCode, province, city, owmId, zipcode, new ApiCallback<String>() {
                    @Override
                    public void onFailure(int code, String msg, boolean direct) {
                        view.showLocationError(code, direct);
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        if (app.getResources().getString(R.string.app_language).equals("zh"))
                            gateway.setWebWeatherLocation(country + province + city);
                        else gateway.setWebWeatherLocation(city + " " + province + " " + country);
                        view.onLocationSet();
                    }
                }
        );
    }

    /**
     * Follows the same decode, hash and save steps as the list presenter's download, but updates
     * this presenter's gateway and does not pass the saved path to the view.
     */
    public void downloadImage(final String deviceId) {
        api.getTitleImage(userId, token, deviceId, new ApiCallback<JSONObject>() {
            @Override
            public void onFailure(int code, String msg, boolean direct) {
                view.showDownloadError(code, direct);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(Base64.decode(jsonObject.getString("image"), Base64.DEFAULT), 0, Base64.decode(jsonObject.getString("image"), Base64.DEFAULT).length);
                    String md5 = GatewayImageStore.computeMd5(bitmap);
                    String serverImageName = jsonObject.getString("image_name");
                    GatewayImageStore.saveImage(app, deviceId, serverImageName + ".jpg", bitmap);
                    gateway.setServerImageMD5(md5);
                    gateway.setServerImageName(serverImageName);
                    gateway.setLocalImageName(serverImageName);
                    view.onImageDownloaded();
                } catch (JSONException e) {
                    view.showDownloadError(2, true);
                }
            }
        });
    }
}
