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

  public void loadProgram(final int programIndex) {

    thermostatApi.getDayProgram(this.userId, this.token, this.gatewayId, this.thermostatId, programIndex, this.host, this.port, new ApiCallback<JSONObject>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean correct) {
        view.onLoadProgramFailed(errorCode, correct);
      }
      @Override
      public void onSuccess(JSONObject jsonObject) {
        int[] program = thermostat.getProgram(programIndex);

        try {

          JSONArray weekDays = jsonObject.getJSONArray("program");

          for(int i=0; i<weekDays.length(); i++){
            program[i] = weekDays.getInt(i);
          }

          view.onProgramLoaded(programIndex);

        } catch (JSONException e) {
          e.printStackTrace();
          view.onLoadProgramFailed(2, true);
        }
      }
    });
  }

  public void saveProgram(final int period, final int tempType, final int minutes, final int weekday){

    thermostatApi.setScheduleSlot(this.userId, this.token, this.gatewayId, this.thermostatId, weekday, period, tempType, minutes, this.host, this.port, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean correct) {
        view.onSaveProgramFailed(errorCode, correct);
      }

      @Override
      public void onSuccess(String jsonObject) {
        thermostat.setProgram(period, tempType, minutes, weekday);
        view.onProgramSaved(weekday);
      }
    });
  }

  public void saveProgramDays(final int programIndex, final boolean[] days){

    thermostatApi.applyProgram(this.userId, this.token, this.gatewayId, this.thermostatId, programIndex, days, this.host, this.port, new ApiCallback<String>() {
      @Override
      public void onFailure(int errorCode, String errorMessage, boolean correct) {
        view.onSaveProgramDaysFailed(errorCode, correct);
      }

      @Override
      public void onSuccess(String jsonObject) {
        for(int i=0; i<7; i++){
          if(days[i]) {
            thermostat.setProgram(thermostat.getProgram(programIndex), i);
          }
        }
        view.onProgramDaysSaved();
      }
    });
  }
}
