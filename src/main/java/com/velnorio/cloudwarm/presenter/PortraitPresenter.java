/*
 * Downloads the signed-in user's portrait and stores it locally. The constructor captures the
 * current User, its id and the ApiConfig token once, so it must be created after login has set
 * them. downloadPortrait records the server and local names on the user, decodes the Base64
 * "portrait" field to a Bitmap, saves it through GatewayImageStore under the user id, and then
 * notifies the view.
 */
package com.velnorio.cloudwarm.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.view.PortraitView;
import com.velnorio.model.User;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.DefaultSpeedAsyncApi;
import com.velnorio.network.async.SpeedAsyncApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class PortraitPresenter {

    private PortraitView view;
    private MainApplication application;
    private SpeedAsyncApi userApi;
    private String userId;
    private String token;
    private User user;

    /**
     * Values are copied here and not re-read, so a token set after construction is not used by
     * this presenter.
     */
    public PortraitPresenter(PortraitView view) {
        this.view = view;
        application = MainApplication.getInstance();
        userApi = new DefaultSpeedAsyncApi();
        user = application.getUser();
        userId = user.getId();
        token = ApiConfig.getToken();
    }

    public void downloadPortrait() {

        userApi.getPortrait(userId, token, new ApiCallback<JSONObject>() {

            @Override
            public void onFailure(int errorCode, String errorMessage, boolean direct) {
                view.onDownloadPortraitFailed(errorCode, direct);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String portraitByteBase64 = jsonObject.getString("portrait");
                    user.setServerPortraitName(jsonObject.getString("portrait_name"));
                    // getName keeps only the last path segment, e.g. "dir/1712" gives "1712".
                    // Saving it with ".jpg" lets LoginPresenter's name-before-first-dot rule
                    // recover the same name later.
                    String portraitName = new File(jsonObject.getString("portrait_name")).getName();
                    user.setLocalPortraitName(portraitName);

                    Log.d("Server Portrait Base64", portraitByteBase64);

                    // The Base64 string is decoded twice, once for the bytes and once for their
                    // length; decodeByteArray returns null when the bytes are not an image.
                    Bitmap portraitSource = BitmapFactory.decodeByteArray(Base64.decode(portraitByteBase64, Base64.DEFAULT), 0, Base64.decode(portraitByteBase64, Base64.DEFAULT).length);

                    GatewayImageStore.saveImage(application, userId, portraitName + ".jpg", portraitSource);

                    view.onDownloadPortraitSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key is reported as code 2 with direct true; names already set on
                    // the user stay changed.
                    view.onDownloadPortraitFailed(2, true);
                }
            }
        });

    }
}
