/*
 * Handles profile edits for the signed-in user: a portrait upload, a password change and an
 * address update, each one async call reporting to a PasswordChangeCallback. As in the other
 * presenters, userId, token and user are captured once in the constructor. Local state changes
 * only in success callbacks.
 */
package com.velnorio.cloudwarm.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.view.PasswordChangeCallback;
import com.velnorio.model.User;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.DefaultSpeedAsyncApi;
import com.velnorio.network.async.SpeedAsyncApi;

import java.util.Date;

public class ProfilePresenter {

  private PasswordChangeCallback view;
  private SpeedAsyncApi userApi;
  private MainApplication application;
  private String userId;
  private String token;
  private User user;

  public ProfilePresenter(PasswordChangeCallback view) {
    this.view = view;
    userApi = new DefaultSpeedAsyncApi();
    application = MainApplication.getInstance();
    user = application.getUser();
    userId = user.getId();
    token = ApiConfig.getToken();
  }

  public void uploadPortrait(Bitmap bitmap) {

    // The file name is the current epoch milliseconds, e.g. "1712000000000.jpg". The same
    // timestamp goes to the server, so the server name and the local file name agree under
    // LoginPresenter's name-before-dot rule.
    final String timestamp = String.valueOf(new Date().getTime());
    // The image is saved locally before the upload, so the new file stays on disk even when the
    // upload fails.
    String path = GatewayImageStore.saveImage(application, userId, timestamp + ".jpg", bitmap);
    Log.d("save image name", timestamp);

    userApi.uploadPortrait(userId, token, path, timestamp, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onUploadPortraitFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        view.onUploadPortraitSuccess();
      }
    });
  }

  public void changePassword(String oldPassword, final String newPassword) {

    userApi.changePassword(userId, token, oldPassword, newPassword, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onChangePasswordFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        // The stored password is replaced only if one exists, i.e. when keep-signed-in saved it at
        // login. Otherwise the key stays absent, so auto login keeps being off.
        SharedPreferences settings = application.getSharedPreferences("user", Context.MODE_PRIVATE);
        if (settings.contains("password")) {
          settings.edit().putString("password", newPassword).commit();
        }
        view.onChangePasswordSuccess();
      }
    });
  }

  public void updateAddress(final String country, final String countryCode, final String province, final String city, String owmId, String zipCode) {

    userApi.updateLocation(userId, token, country, countryCode, province, city, owmId, zipCode, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onUpdateAddressFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        // Only country, province and city are kept on the user, and only after the server accepts;
        // countryCode, owmId and zipCode are sent but not stored locally.
        user.setCountry(country);
        user.setProvince(province);
        user.setCity(city);
        view.onUpdateAddressSuccess();
      }
    });
  }
}
