/*
 * Loads and edits the weekly heating program of one thermostat behind one gateway. The constructor
 * copies the user id, token, gateway id, thermostat id, host and port once, and every call reuses
 * them. loadProgram fills one day's slot array, saveProgram writes a slot range, and
 * saveProgramDays copies one day's program to the selected days. The local Thermostat is changed
 * only after the server reports success.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.view.ProgramView;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.DefaultExtendedAsyncApi;
import com.velnorio.network.async.ExtendedAsyncApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramPresenter {

  private ProgramView view;
  private ExtendedAsyncApi thermostatApi;
  private MainApplication application;
  private String userId;
  private String token;
  private Thermostat thermostat;
  private Gateway gateway;
  private String gatewayId;
  private String thermostatId;
  private String host;
  private String port;

  public ProgramPresenter(ProgramView view, Gateway gateway, final Thermostat thermostat){
    this.view = view;
    this.thermostatApi = new DefaultExtendedAsyncApi();
    this.application = MainApplication.getInstance();
    this.userId = this.application.getUser().getId();
    this.token = ApiConfig.getToken();
    this.gateway = gateway;
    this.thermostat = thermostat;
    this.gatewayId = gateway.getDeviceId();
    this.thermostatId = thermostat.getDeviceId();
    this.host = gateway.getHost();
    this.port = gateway.getPort();
  }

  public void loadProgram(final int weekday) {

    thermostatApi.getDayProgram(this.userId, this.token, this.gatewayId, this.thermostatId, weekday, this.host, this.port, new ApiCallback<JSONObject>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onLoadProgramFailed(errorCode, direct);
      }
      @Override
      public void onSuccess(JSONObject jsonObject) {
        // Values are written straight into the array returned by getProgram with no setter call.
        // If the response has fewer entries than the array, the remaining slots keep their
        // previous values.
        int[] program = thermostat.getProgram(weekday);

        try {

          JSONArray slots = jsonObject.getJSONArray("program");

          for(int i=0; i<slots.length(); i++){
            program[i] = slots.getInt(i);
          }

          view.onProgramLoaded(weekday);

        } catch (JSONException e) {
          e.printStackTrace();
          // A missing "program" array or a non-integer entry reports code 2. Entries written
          // before the bad one stay in the array.
          view.onLoadProgramFailed(2, true);
        }
      }
    });
  }

  public void saveProgram(final int startSlot, final int endSlot, final int temperature, final int weekday){

    thermostatApi.setScheduleSlot(this.userId, this.token, this.gatewayId, this.thermostatId, weekday, startSlot, endSlot, temperature, this.host, this.port, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onSaveProgramFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        // The local program is updated with exactly the arguments that were sent, so it matches
        // what the server accepted.
        thermostat.setProgram(startSlot, endSlot, temperature, weekday);
        view.onProgramSaved(weekday);
      }
    });
  }

  public void saveProgramDays(final int weekday, final boolean[] days){

    thermostatApi.applyProgram(this.userId, this.token, this.gatewayId, this.thermostatId, weekday, days, this.host, this.port, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean direct) {
        view.onSaveProgramDaysFailed(errorCode, direct);
      }

      @Override
      public void onSuccess(String response) {
        // days is indexed 0 to 6 and needs at least seven entries. Example: weekday 2 with days[0]
        // and days[4] true passes day 2's array to setProgram for days 0 and 4.
        for(int i=0; i<7; i++){
          if(days[i]) {
            thermostat.setProgram(thermostat.getProgram(weekday), i);
          }
        }
        view.onProgramDaysSaved();
      }
    });
  }
}
