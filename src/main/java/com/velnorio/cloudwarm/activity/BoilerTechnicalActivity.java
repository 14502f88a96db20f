/*
 * Shows the technical data of one gateway's boiler and lets the user change its advanced settings
 * through a BoilerSettingsPresenter, which calls back into the AlarmRecordProvider methods here.
 * onResume asks for every value at once; each value arrives or fails on its own and fills only its
 * own field, so a failed value reads as failed while the others show. The setting option, maximum
 * heating target, heating curve and timer rows open dialogs whose choice goes to the presenter, and
 * the alarm row opens AlarmRecordFragment and loads the records into it.
 */
package com.velnorio.cloudwarm.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.fragment.AlarmRecordFragment;
import com.velnorio.cloudwarm.fragment.TargetTempSettingOptionFragment;
import com.velnorio.cloudwarm.presenter.BoilerSettingsPresenter;
import com.velnorio.cloudwarm.view.AlarmRecordProvider;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;

public class BoilerTechnicalActivity extends MyNavigationActivity
                                     implements AlarmRecordProvider {
    /**
     * Index of the gateway in the user's gateway list, read from the launching intent.
     */
    private int gatewayPosition;
    /**
     * Looked up from the application's user by gatewayPosition in onCreate; bindViews reads its
     * project code, so it must be set before bindViews runs.
     */
    private Gateway gateway;
    /**
     * The Loaded callbacks take no arguments and show whatever this object holds when they run, so
     * each value is expected to be stored here before its callback fires.
     */
    private Boiler boiler;
    /**
     * Built with this activity as its AlarmRecordProvider; every load and every setting change on
     * this screen goes through it.
     */
    private BoilerSettingsPresenter settingsController;
    /**
     * The alarm dialog last opened; the records are put into it when they arrive, as long as it
     * is still showing.
     */
    private AlarmRecordFragment alarmRecordFragment;

    /**
     * One field per technical value; each is written only by its own Loaded callback or by
     * showLoadFailed.
     */
    private TextView pressureText;
    private TextView heatingTargetText;
    private TextView maxHeatingTargetText;
    private TextView settingOptionText;
    private TextView dhwTargetText;
    private TextView flowTempText;
    private TextView dhwTempText;
    private TextView flameText;
    private TextView heatingHoursText;
    private TextView dhwHoursText;
    private TextView modulationRatioText;
    private TextView dhwFlowRateText;
    private TextView heatingCurveText;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_boiler_technical;
    }

    /**
     * Runs from onCreate after gateway is set, because the row visibility below depends on the
     * gateway's project code.
     */
    private void bindViews() {
        pressureText = (TextView) findViewById(R.id.tvTechPressure);
        heatingTargetText = (TextView) findViewById(R.id.tvTechHeatingTarget);
        maxHeatingTargetText = (TextView) findViewById(R.id.tvTechMaxHeatingTarget);
        settingOptionText = (TextView) findViewById(R.id.tvTechSettingOption);
        dhwTargetText = (TextView) findViewById(R.id.tvTechDhwTarget);
        flowTempText = (TextView) findViewById(R.id.tvTechFlowTemp);
        dhwTempText = (TextView) findViewById(R.id.tvTechDhwTemp);
        flameText = (TextView) findViewById(R.id.tvTechFlame);
        heatingHoursText = (TextView) findViewById(R.id.tvTechHeatingHours);
        dhwHoursText = (TextView) findViewById(R.id.tvTechDhwHours);
        modulationRatioText = (TextView) findViewById(R.id.tvTechModulationRatio);
        dhwFlowRateText = (TextView) findViewById(R.id.tvTechDhwFlowRate);
        heatingCurveText = (TextView) findViewById(R.id.tvTechHeatingCurve);

        // The presenter asks for operating hours only for projects 008P3 (heating) and 15604
        // (heating and hot water), so the other rows stay hidden.
        String projectCode = gateway.getProjectCode();
        // For "15604" both hour rows show, for "008P3" only the heating row, and for any other
        // code both stay hidden.
        findViewById(R.id.llTechHeatingHours).setVisibility(
                projectCode.equals("008P3") || projectCode.equals("15604") ? View.VISIBLE : View.GONE);
        findViewById(R.id.llTechDhwHours).setVisibility(
                projectCode.equals("15604") ? View.VISIBLE : View.GONE);

        // One listener serves all five rows and tells them apart by view id.
        ControlClickListener clickListener = new ControlClickListener();
        findViewById(R.id.llTechSettingOption).setOnClickListener(clickListener);
        findViewById(R.id.llTechMaxHeatingTarget).setOnClickListener(clickListener);
        findViewById(R.id.llTechHeatingCurve).setOnClickListener(clickListener);
        findViewById(R.id.llTechTimer).setOnClickListener(clickListener);
        findViewById(R.id.llTechAlarmRecords).setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra falls back to 0, the first gateway in the list.
        gatewayPosition = getIntent().getIntExtra("gatewayPosition", 0);
        gateway = application.getUser().getGateway(gatewayPosition);
        boiler = gateway.getBoiler();
        settingsController = new BoilerSettingsPresenter(this);

        bindViews();
        // The toolbar shows the gateway's name rather than a fixed screen title.
        toolbar.setTitle(gateway.getName());
    }

    /**
     * Reloads every value each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        settingsController.loadAll();
    }

    /**
     * Overwrites any value shown by an earlier load, so a stale number never stays next to a
     * failed refresh.
     */
    private void showLoadFailed(TextView field) {
        field.setText(R.string.boiler_tech_load_failed);
    }

    /**
     * Only AUTO_TEMP_SETTING reads as automatic; every other option value is shown as manual.
     */
    private void showSettingOption() {
        settingOptionText.setText(boiler.getHeatingTargetTempSettingOptions() == Boiler.AUTO_TEMP_SETTING
                ? R.string.boiler_target_auto : R.string.boiler_target_manual);
    }

    /**
     * contentContainer comes from the base activity; every success and failure message on this
     * screen goes through here as a short Snackbar.
     */
    private void showMessage(int messageId) {
        Snackbar.make(contentContainer, messageId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Opens a dialog with one number field, or two when secondHintId is not 0, and passes the
     * entered numbers to onConfirm when OK is pressed with no field empty.
     */
    private void showNumberDialog(int titleId, int hintId, String value, int secondHintId,
                                  final NumberDialogListener onConfirm) {
        // The second field becomes visible only when a second hint is given; otherwise it keeps
        // its visibility from the layout.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_boiler_parameter, null);
        final EditText firstEdit = (EditText) dialogView.findViewById(R.id.etParameter);
        final EditText secondEdit = (EditText) dialogView.findViewById(R.id.etParameterValue);
        firstEdit.setHint(hintId);
        // The max heating target dialog is filled with the current value; the curve and timer
        // dialogs pass "" and open empty.
        firstEdit.setText(value);
        if (secondHintId != 0) {
            secondEdit.setHint(secondHintId);
            secondEdit.setVisibility(View.VISIBLE);
        }

        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setView(dialogView)
                .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both texts are trimmed and passed on as strings with no parsing here, so
                        // the presenter receives exactly what was typed, without surrounding
                        // spaces.
                        String first = firstEdit.getText().toString().trim();
                        String second = secondEdit.getText().toString().trim();
                        // A hidden second field is not required. For the timer, first "2" with
                        // second "" fails this test, so nothing is sent and the dialog simply
                        // closes, because AlertDialog buttons dismiss it.
                        if (!first.isEmpty() && (secondEdit.getVisibility() != View.VISIBLE || !second.isEmpty())) {
                            onConfirm.onConfirm(first, second);
                        }
                    }
                })
                .setNegativeButton(R.string.public_cancel, null)
                .show();
    }

    /**
     * Receives the two trimmed texts; the one-field dialogs ignore second.
     */
    private interface NumberDialogListener {
        void onConfirm(String first, String second);
    }

    /**
     * Handles taps on the rows that open a dialog.
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llTechSettingOption:
                    // The fragment reads the option from getBoiler and answers through
                    // setTargetTempSettingOption.
                    new TargetTempSettingOptionFragment().show(getFragmentManager(),
                            "targetTempSettingOptionFragment");
                    break;
                // On success onMaxHeatingTargetSet shows the boiler's stored value, so the field
                // reflects what was saved rather than the typed text.
                case R.id.llTechMaxHeatingTarget:
                    showNumberDialog(R.string.boiler_tech_max_heating_target,
                            R.string.boiler_tech_max_heating_target,
                            String.valueOf(boiler.getMaxHeatingTargetTemperature()), 0,
                            new NumberDialogListener() {
                                @Override
                                public void onConfirm(String first, String second) {
                                    settingsController.setMaxHeatingTarget(first);
                                }
                            });
                    break;
                // The reply carries the resulting curve, which onHeatingCurveSet writes into the
                // field.
                case R.id.llTechHeatingCurve:
                    showNumberDialog(R.string.boiler_tech_heating_curve,
                            R.string.boiler_tech_heating_curve, "", 0,
                            new NumberDialogListener() {
                                @Override
                                public void onConfirm(String first, String second) {
                                    settingsController.setHeatingCurve(first);
                                }
                            });
                    break;
                // First field is the timer index and the second its status; both must be filled
                // before setTimer is called.
                case R.id.llTechTimer:
                    showNumberDialog(R.string.boiler_tech_timer,
                            R.string.boiler_tech_timer_index, "", R.string.boiler_tech_timer_status,
                            new NumberDialogListener() {
                                @Override
                                public void onConfirm(String first, String second) {
                                    settingsController.setTimer(first, second);
                                }
                            });
                    break;
                case R.id.llTechAlarmRecords:
                    // A new dialog is created on each tap and replaces the field, so arriving
                    // records go only to the dialog opened last.
                    alarmRecordFragment = new AlarmRecordFragment();
                    alarmRecordFragment.show(getFragmentManager(), "alarmRecordFragment");
                    // Builds the dialog now, so updateRecords finds its views when the records
                    // arrive.
                    getFragmentManager().executePendingTransactions();
                    // Requested only after the dialog exists, so a fast reply still finds a dialog
                    // to fill.
                    settingsController.loadAlarmRecords();
                    break;
                // Taps on any other view id are ignored.
                default:
            }
        }
    }

    /**
     * Exposes the index read from the launching intent in onCreate.
     */
    @Override
    public int getGatewayPosition() {
        return gatewayPosition;
    }

    /**
     * Returns the same Boiler object that the Loaded callbacks read, so values stored in it are
     * shared with everything that calls this method.
     */
    @Override
    public Boiler getBoiler() {
        return boiler;
    }

    /**
     * Forwards the chosen option to the presenter; onSettingOptionsSet or
     * onSetSettingOptionsFailed reports the outcome.
     */
    @Override
    public void setTargetTempSettingOption(int option) {
        settingsController.setHeatingSettingOptions(option);
    }

    /**
     * Redraws the option from the boiler object, then confirms with a Snackbar.
     */
    @Override
    public void onSettingOptionsSet() {
        showSettingOption();
        showMessage(R.string.public_set_successfully);
    }

    /**
     * Failed settings pass their code and direct flag to showAlarmOrError, whereas failed loads
     * only mark their own field.
     */
    @Override
    public void onSetSettingOptionsFailed(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onSettingOptionsLoaded() {
        showSettingOption();
    }

    /**
     * The error code and direct flag are ignored here; the field only shows the load failure text.
     */
    @Override
    public void onLoadSettingOptionsFailed(int errorCode, boolean direct) {
        showLoadFailed(settingOptionText);
    }

    /**
     * The reply to a heating curve request is a number, shown in the heating curve field.
     */
    @Override
    public void onHeatingCurveSet(int heatingCurve) {
        heatingCurveText.setText(String.valueOf(heatingCurve));
        showMessage(R.string.public_set_successfully);
    }

    /**
     * Heating curve and timer failures carry no error code, so only the generic failure message
     * can be shown.
     */
    @Override
    public void onSetHeatingCurveFailed() {
        showMessage(R.string.public_failed_to_set);
    }

    @Override
    public void onTimerSet() {
        showMessage(R.string.public_set_successfully);
    }

    @Override
    public void onSetTimerFailed() {
        showMessage(R.string.public_failed_to_set);
    }

    @Override
    public void onSystemPressureLoaded() {
        pressureText.setText(String.valueOf(boiler.getSystemPressure()));
    }

    @Override
    public void onLoadSystemPressureFailed() {
        showLoadFailed(pressureText);
    }

    @Override
    public void onHeatingTargetLoaded() {
        heatingTargetText.setText(String.valueOf(boiler.getHeatingTargetTemperature()));
    }

    @Override
    public void onLoadHeatingTargetFailed() {
        showLoadFailed(heatingTargetText);
    }

    /**
     * Reuses the load callback to show the boiler's stored maximum before confirming.
     */
    @Override
    public void onMaxHeatingTargetSet() {
        onMaxHeatingTargetLoaded();
        showMessage(R.string.public_set_successfully);
    }

    @Override
    public void onSetMaxHeatingTargetFailed(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onMaxHeatingTargetLoaded() {
        maxHeatingTargetText.setText(String.valueOf(boiler.getMaxHeatingTargetTemperature()));
    }

    @Override
    public void onLoadMaxHeatingTargetFailed() {
        showLoadFailed(maxHeatingTargetText);
    }

    @Override
    public void onDhwTargetLoaded() {
        dhwTargetText.setText(String.valueOf(boiler.getDhwTargetTemperature()));
    }

    @Override
    public void onLoadDhwTargetFailed() {
        showLoadFailed(dhwTargetText);
    }

    @Override
    public void onFlowTemperatureLoaded() {
        flowTempText.setText(String.valueOf(boiler.getHeatingFlowTemperature()));
    }

    @Override
    public void onLoadFlowTemperatureFailed() {
        showLoadFailed(flowTempText);
    }

    @Override
    public void onDhwTemperatureLoaded() {
        dhwTempText.setText(String.valueOf(boiler.getDhwCurrentTemperature()));
    }

    @Override
    public void onLoadDhwTemperatureFailed() {
        showLoadFailed(dhwTempText);
    }

    @Override
    public void onFlameStatusLoaded() {
        flameText.setText(boiler.isFlameStatus() ? R.string.boiler_tech_have_flame
                                                 : R.string.boiler_tech_no_flame);
    }

    @Override
    public void onLoadFlameStatusFailed() {
        showLoadFailed(flameText);
    }

    /**
     * Hot water hours come only with project 15604; for 008P3 their row is hidden.
     */
    @Override
    public void onHeatingHoursLoaded() {
        heatingHoursText.setText(String.valueOf(boiler.getHeatingHours()));
        dhwHoursText.setText(String.valueOf(boiler.getDhwHours()));
    }

    /**
     * Both hour fields are marked failed because one load fills both of them in
     * onHeatingHoursLoaded.
     */
    @Override
    public void onLoadHeatingHoursFailed() {
        showLoadFailed(heatingHoursText);
        showLoadFailed(dhwHoursText);
    }

    @Override
    public void onModulationRatioLoaded() {
        modulationRatioText.setText(String.valueOf(boiler.getModulationRatio()));
    }

    @Override
    public void onLoadModulationRatioFailed() {
        showLoadFailed(modulationRatioText);
    }

    @Override
    public void onHotWaterFlowRateLoaded() {
        dhwFlowRateText.setText(String.valueOf(boiler.getHotWaterFlowRate()));
    }

    @Override
    public void onLoadHotWaterFlowRateFailed() {
        showLoadFailed(dhwFlowRateText);
    }

    /**
     * Fills the alarm dialog if the user has not closed it meanwhile.
     */
    @Override
    public void onAlarmRecordsLoaded() {
        if (alarmRecordFragment != null && alarmRecordFragment.isAdded()) {
            alarmRecordFragment.updateRecords();
        }
    }

    /**
     * The dialog is closed only if it is still attached, but the failure message is shown in every
     * case, even after the user has closed the dialog.
     */
    @Override
    public void onLoadAlarmRecordsFailed() {
        if (alarmRecordFragment != null && alarmRecordFragment.isAdded()) {
            alarmRecordFragment.dismiss();
        }
        showMessage(R.string.boiler_tech_alarm_records_failed);
    }
}
