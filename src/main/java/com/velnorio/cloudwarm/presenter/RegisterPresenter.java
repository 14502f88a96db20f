/*
 * Validates a registration form locally and, only if every check passes, sends it to the server
 * with register. The first failed check reports its code with direct true and stops, so the user
 * sees one error at a time.
 */
package com.velnorio.cloudwarm.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.velnorio.cloudwarm.view.RegisterView;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.DefaultSpeedAsyncApi;
import com.velnorio.network.async.SpeedAsyncApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterPresenter {

  private RegisterView view;
  private SpeedAsyncApi userApi;


  public RegisterPresenter(RegisterView view){
    this.view = view;
    userApi = new DefaultSpeedAsyncApi();
  }

  private boolean isValidEmail(String email){

    String pattern = "[a-zA-Z0-9._-]+[a-zA-Z0-9._-]@[a-zA-Z0-9._-]+\\.[a-zA-Z0-9._-]+";
    return Pattern.matches(pattern, email);
  }

  private boolean isValidUsername(String username){

    // The anchors make find check the whole string: 6 to 30 letters, digits or underscores, so
    // "user_1" passes and "abc" or "user-1" fail.
    Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{6,30}$");
    Matcher matcher = pattern.matcher(username);

    if(!matcher.find()){
      return false;
    }
    return true;

  }

  private boolean isValidPassword(String password){

    // Letters and digits only, 6 to 40 characters, so "abc123" passes but "abc_123" or "pass word"
    // fail.
    Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,40}$");
    Matcher matcher = pattern.matcher(password);

    if(!matcher.find()){
      return false;
    }
    return true;
  }

  public void register(String username,
                       String password,
                       String vpassword,
                       String email,
                       String phone,
                       String country,
                       String countryCode,
                       String province,
                       String city,
                       String owmId,
                       String zip,
                       String language) {

    // Emptiness is checked before the mismatch test, so an empty confirmation gives code 4 rather
    // than code 6.
    if(TextUtils.isEmpty(username)){
      view.onRegisterFailed(3, true);
      return;
    }
    if(TextUtils.isEmpty(password)){
      view.onRegisterFailed(4, true);
      return;
    }

    if(TextUtils.isEmpty(vpassword)){
      view.onRegisterFailed(4, true);
      return;
    }

    if(TextUtils.isEmpty(email)){
      view.onRegisterFailed(7, true);
      return;
    }

    // password is known to be non-empty here, so equals cannot be called on null.
    if(!password.equals(vpassword)){
      view.onRegisterFailed(6, true);
      return;
    }

    if(!isValidUsername(username)){
      view.onRegisterFailed(9, true);
      return;
    }

    if(!isValidPassword(password)){
      view.onRegisterFailed(15, true);
      return;
    }

    if(!isValidEmail(email)){
      view.onRegisterFailed(8, true);
      return;
    }


    // phone, country, province, city, owmId, zip and language are passed as given without any
    // local check.
    userApi.register(
      username, // username
      password, // password
      email, // email
      phone, // phone number
      country, // country
      countryCode,
      province, // province
      city,
      owmId,
      zip,
      language, // language
      new ApiCallback<String>() {
        @Override
        public void onFailure(int errorCode, String errorMessage, boolean direct) {
          Log.v("Register Error", errorCode+errorMessage);
          view.onRegisterFailed(errorCode, direct);
        }

        @Override
        public void onSuccess(String response) {
          Log.v("Register ID", response);
          view.onRegisterSuccess();
        }
      });
  }
}
