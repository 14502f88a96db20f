/*
 * Controls one thermostat behind one gateway: it refreshes status, sets temperatures and work
 * mode, loads the day program with the gateway's time zone, sets the time zone and weather
 * location, and fetches weather. Thermostat calls go through ExtendedAsyncApi and gateway-level
 * calls through ApiEndpoints. Ids, host, port and token are copied at construction, and reloadIds
 * copies them again from the current user, ApiConfig and the held gateway and thermostat. Local
 * models change only in success callbacks, and parse errors are reported as code 2 with direct
 * true.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.view.ThermostatView;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.ApiEndpoints;
import com.velnorio.network.async.DefaultAsyncApi;
import com.velnorio.network.async.DefaultExtendedAsyncApi;
import com.velnorio.network.async.ExtendedAsyncApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermostatPresenter {

  private ThermostatView view;
  private ExtendedAsyncApi thermostatApi;
  private MainApplication application;
  private ApiEndpoints gatewayApi;
  private String userId;
  private String token;
  private Gateway gateway;
  private Thermostat thermostat;
  private String gatewayId;
  private String thermostatId;
  private String host;
  private String port;

  public ThermostatPresenter(ThermostatView view, final Gateway gateway, final Thermostat thermostat){
    this.view = view;
    this.application = MainApplication.getInstance();
    this.thermostatApi = new DefaultExtendedAsyncApi();
    this.gatewayApi = new DefaultAsyncApi();
    this.userId = this.application.getUser().getId();
    this.token = ApiConfig.getToken();
    this.gateway = gateway;
    this.thermostat = thermostat;
    this.gatewayId = gateway.getDeviceId();
    this.thermostatId = thermostat.getDeviceId();
    this.host = gateway.getHost();
    this.port = gateway.getPort();
  }

  public void refreshStatus(){

    thermostatApi.getThermostatData(this.userId, this.token, this.gatewayId, this.thermostatId, this.host, this.port, new ApiCallback<JSONObject>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onRefreshStatusFailed(errorCode, direct);
      }
      @Override
      public void onSuccess(JSONObject jsonObject) {
        // Keys are applied in order, and a missing one stops the rest while fields set before it
        // keep their new values. Temperatures come as doubles and are narrowed to float. Flags are
        // true only for the exact string "1".
        try {
          thermostat.setComfortTemp((float) jsonObject.getDouble("comfort_temp"));
          thermostat.setEconomyTemp((float) jsonObject.getDouble("economy_temp"));
          thermostat.setFrostTemp((float) jsonObject.getDouble("frost_temp"));
          thermostat.setTargetTemp((float) jsonObject.getDouble("target_temp"));
          thermostat.setCurrentTemp((float) jsonObject.getDouble("current_temp"));
          thermostat.setWorkMode(jsonObject.getInt("mode"));
          thermostat.setIsHeating(jsonObject.getString("heating_status").equals("1"));
          thermostat.setHeatingEnabled(jsonObject.getString("heating_enable").equals("1"));
          JSONObject boiler = jsonObject.getJSONObject("boiler");
          // The boiler's error status, lock flag and numeric code are updated together on the
          // gateway's existing boiler, which LoginPresenter ensures is present.
          gateway.getBoiler().setError(boiler.getJSONObject("error").getString("status").equals("1"), boiler.getJSONObject("error").getString("lock").equals("1"), boiler.getJSONObject("error").getInt("code"));
          gateway.getBoiler().setWorkMode(boiler.getInt("work_mode"));
          JSONObject gatewayObj = jsonObject.getJSONObject("wifi_box");
          gateway.setReceiverOnline(gatewayObj.getString("receiver").equals("1"));

          view.onRefreshStatusSuccess();

        } catch (JSONException e) {
          e.printStackTrace();
          view.onRefreshStatusFailed(2, true);
        }

      }
    });
  }

  public void setTemperature(final float temperature, final int type){

    thermostatApi.setTargetTemperature(this.userId, this.token, this.gatewayId, this.thermostatId, type, temperature, this.host, this.port, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onSetTemperatureFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        // Picks the field from the thermostat model and type. For model "1", type 1 updates
        // economy and any other non-zero type, e.g. 2, updates frost. Type 0, or any other model,
        // updates comfort.
        if(thermostat.getModel().equals("1") && type!=0 ){
          if(type==1)
            thermostat.setEconomyTemp(temperature);
          else
            thermostat.setFrostTemp(temperature);
        }else{
          thermostat.setComfortTemp(temperature);
        }
        view.onSetTemperatureSuccess();
      }
    });
  }

  public void loadProgram(final int weekday) {

    thermostatApi.getDayProgram(this.userId, this.token, this.gatewayId, this.thermostatId, weekday, this.host, this.port, new ApiCallback<JSONObject>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onLoadProgramFailed(errorCode, direct);
      }
      @Override
      public void onSuccess(JSONObject jsonObject) {
        // The program array is filled in place as in ProgramPresenter. The time zone is parsed
        // afterwards, so a missing "time_zone" still leaves the program updated but reports code
        // 2.
        int[] program = thermostat.getProgram(weekday);

        try {

          JSONArray slots = jsonObject.getJSONArray("program");

          for(int i=0; i<slots.length(); i++){
            program[i] = slots.getInt(i);
          }

          JSONObject tz = jsonObject.getJSONObject("time_zone");
          // The time zone arrives as a string and is parsed to an int. auto_daylight counts as
          // true only for "1".
          gateway.setTimeZone(Integer.parseInt(tz.getString("time_zone")));
          gateway.setAutoDaylightSavingTime(tz.getString("auto_daylight").equals("1")?true:false);
          view.onProgramLoaded(weekday);

        } catch (JSONException e) {
          e.printStackTrace();
          view.onLoadProgramFailed(2, true);
        }
      }
    });
  }

  public void setTimeZone(final int timeZone, final boolean autoDaylightSaving) {

    // Sent as a decimal string with "1" or "0" for automatic daylight saving, the same encoding
    // loadProgram parses back. The gateway keeps the new values only after success.
    gatewayApi.setTimeZone(this.userId, this.token, gatewayId, String.valueOf(timeZone), autoDaylightSaving?"1":"0", this.host, this.port, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onSetTimeZoneFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        gateway.setTimeZone(timeZone);
        gateway.setAutoDaylightSavingTime(autoDaylightSaving);
        view.onSetTimeZoneSuccess();
      }
    });
  }

  public void setLocation(String country, String countryCode, String province, String city, String owmId, String zipcode) {

    // This call takes no host or port, and success changes no local state. The new location shows
    // up only in a later refreshWeather.
    gatewayApi.setWeatherLocation(this.userId, this.token, gatewayId, country, countryCode, province, city, owmId, zipcode, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onSetLocationFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        view.onLocationSet();
      }
    });
  }

  public void refreshWeather() {

    gatewayApi.getWeather(this.userId, this.token, gatewayId, this.host, this.port, new ApiCallback<JSONObject>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onRefreshWeatherFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(JSONObject jsonObject) {
        // Catches any Exception, not only JSONException, so any error while storing the weather is
        // reported as code 2.
        try {
          gateway.setWeather(jsonObject.getInt("temperature"), jsonObject.getString("weather"), jsonObject.getString("location"));
          view.onRefreshWeatherSuccess();
        } catch (Exception e) {
          e.printStackTrace();
          view.onRefreshWeatherFailed(2, true);
        }
      }
    });
  }

  public void setWorkMode(final int workMode) {

    thermostatApi.setThermostatMode(this.userId, this.token, this.gatewayId, this.thermostatId, workMode, this.host, this.port, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onSetWorkModeFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        thermostat.setWorkMode(workMode);
        view.onSetWorkModeSuccess();
      }
    });
  }
  
  /**
   * Copies the ids, host, port and token again from their current sources, since the constructor
   * copies are not refreshed on their own, e.g. after a new login sets a new token.
   */
  public void reloadIds(){

	  this.userId = this.application.getUser().getId();
      this.token = ApiConfig.getToken();
      this.gatewayId = this.gateway.getDeviceId();
      this.thermostatId = this.thermostat.getDeviceId();
      this.host = this.gateway.getHost();
      this.port = this.gateway.getPort();
  }
}
