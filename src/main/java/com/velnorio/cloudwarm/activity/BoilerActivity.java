/*
 * Shows one gateway's boiler on a single screen and sends the user's changes to it through a
 * BoilerPresenter, which calls back into the BoilerView methods here. Status is polled in a loop.
 * onResume asks the presenter for status, onBoilerStatusLoaded draws it and calls
 * rescheduleRefresh, and after 5 seconds a RefreshTask asks for status again. A failed request
 * re-arms the timer too, so polling does not stop. The pendingRequests counter is raised when a
 * command is sent and lowered by its success or failure callback, and the timer puts a poll off
 * while any command is still outstanding.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.BoilerView;
import com.velnorio.cloudwarm.fragment.ChooseLocationFragment;
import com.velnorio.cloudwarm.presenter.BoilerPresenter;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.cloudwarm.widget.wheel.ArrayWheelAdapter;
import com.velnorio.cloudwarm.widget.wheel.WheelView;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;

import java.util.Timer;
import java.util.TimerTask;

public class BoilerActivity extends MyNavigationActivity
                            implements BoilerView {
    /**
     * Index of the gateway in the user's gateway list, read from the launching intent; it is
     * passed on unchanged to the info and technical screens.
     */
    protected int gatewayPosition;
    protected Gateway gateway;
    protected Boiler boiler;
    protected BoilerPresenter boilerController;
    protected TextView heatingTempText;
    protected TextView pressureText;
    protected TextView setTempText;
    protected TextView dhwTempText;
    protected TextView heatingStatusText;
    protected TextView flameText;
    protected TextView errorText;
    protected TextView outdoorTempText;
    protected TextView locationText;
    protected ImageView heatingIcon;
    protected ImageView flameIcon;
    protected ImageView errorIcon;
    protected ImageView rsIcon;
    protected ImageView weatherIcon;
    protected ImageView targetTempIcon;
    /**
     * The three mode indicator lines, indexed by work mode: 0 winter, 1 summer, 2 standby, in the
     * order initViews fills them.
     */
    protected View[] modeLines = new View[3];
    protected RelativeLayout winterLayout;
    protected RelativeLayout summerLayout;
    protected RelativeLayout standbyLayout;
    protected LinearLayout setTempLayout;
    protected LinearLayout dhwTempLayout;
    protected LinearLayout weatherLayout;
    protected LoadingDialog loadingDialog;
    /**
     * A single daemon Timer created in onCreate and cancelled in onDestroy; rescheduleRefresh keeps
     * at most one RefreshTask scheduled on it by cancelling the previous task first.
     */
    protected Timer refreshTimer;
    protected RefreshTask refreshTask;
    /**
     * Count of user commands sent but not yet answered; RefreshTask only polls when this is
     * exactly 0.
     */
    int pendingRequests = 0;
    protected LinearLayout boilerLayout;

    /**
     * Returns the label under the wheel's cursor, which for the temperature dialogs is the number
     * sent to the presenter and shown on screen.
     */
    protected String getSelectedValue(WheelView wheel) {
        return wheel.getCurrentItemValue();
    }

    /**
     * Unlike the per-command failure callbacks this does not touch pendingRequests; it drops the
     * loading dialog, reports the code and re-arms the poll so the refresh loop keeps running
     * after a failed load.
     */
    @Override
    public void onBoilerStatusFailed(int errorCode, boolean direct) {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
        showAlarmOrError(errorCode, direct);
        rescheduleRefresh();
    }

    /**
     * Fills a wheel with the given labels and starts it at index, which must lie within labels;
     * the wheel wraps around at both ends.
     */
    protected void setupWheel(WheelView wheel, String[] labels, int index) {
        wheel.setAdapter(new ArrayWheelAdapter(labels));
        wheel.setCurrentItem(index);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * Passes the six location strings straight through to the presenter; the result comes back through
     * onLocationSet or a failure callback.
     */
    @Override
    public void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode) {
        boilerController.setLocation(country, countryCode, province, city, owmId, zipcode);
    }

    /**
     * Shows the indicator line for mode and hides the others; for example mode 1 shows only the
     * summer line. A mode outside 0 to 2 hides all three.
     */
    protected void showWorkMode(int mode) {
        for (int i = 0; i < modeLines.length; i++) {
            modeLines[i].setVisibility(i == mode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Each command failure callback balances the increment made when the command was sent, so
     * polling can resume once nothing is outstanding.
     */
    @Override
    public void onSetHeatingTargetFailed(int errorCode, boolean direct) {
        pendingRequests--;
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onSetLocationFailed(int errorCode, boolean direct) {

    }

    @Override
    public void onSetDhwTargetFailed(int errorCode, boolean direct) {
        pendingRequests--;
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onSetWorkModeFailed(int errorCode, boolean direct) {
        pendingRequests--;
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onBoilerCommandFailed(int errorCode, boolean direct) {

    }

    @Override
    public void onLoadWeatherFailed(int errorCode, boolean direct) {

    }

    /**
     * Adds handlers for the boiler menu; both entries open a screen for the same gateway by
     * passing gatewayPosition as an extra.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                Intent intent;

                switch (id) {
                    case R.id.muGatewayInfo:
                        intent = new Intent();
                        intent.setClass(BoilerActivity.this, GatewayInfoActivity.class);
                        intent.putExtra("gatewayPosition", gatewayPosition);

                        startActivity(intent);
                        break;
                    case R.id.muTechnical:
                        intent = new Intent();
                        intent.setClass(BoilerActivity.this, BoilerTechnicalActivity.class);
                        intent.putExtra("gatewayPosition", gatewayPosition);
                        startActivity(intent);
                        break;
                    default:
                }

                // Returns false for every item, including the ones it handled.
                return false;
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_boiler;
    }

    /**
     * Looks up every view this screen uses and builds the loading dialog; it must run before
     * initListeners and before onCreate shows the dialog, because both use the fields set
     * here.
     */
    protected void initViews() {
        boilerLayout = (LinearLayout) findViewById(R.id.boilerLayout);
        heatingTempText = (TextView) findViewById(R.id.tvHeatingCurrentTemp);
        pressureText = (TextView) findViewById(R.id.tvPressure);
        setTempText = (TextView) findViewById(R.id.tvSetTemperature);
        dhwTempText = (TextView) findViewById(R.id.tvTempDomesticTarget);
        heatingStatusText = (TextView) findViewById(R.id.tvHeating);
        flameText = (TextView) findViewById(R.id.tvFlame);
        errorText = (TextView) findViewById(R.id.tvError);
        outdoorTempText = (TextView) findViewById(R.id.tvTempOut);
        locationText = (TextView) findViewById(R.id.tvLocation);

        heatingIcon = (ImageView) findViewById(R.id.ivHeating);
        flameIcon = (ImageView) findViewById(R.id.ivFlame);
        errorIcon = (ImageView) findViewById(R.id.ivError);
        rsIcon = (ImageView) findViewById(R.id.ivRS);
        weatherIcon = (ImageView) findViewById(R.id.ivWeather);
        targetTempIcon = (ImageView) findViewById(R.id.ivHeatingTargetTempSet);

        modeLines[0] = findViewById(R.id.vWinterRedLine);
        modeLines[1] = findViewById(R.id.vSummerRedLine);
        modeLines[2] = findViewById(R.id.vStandbyRedLine);

        winterLayout = (RelativeLayout) findViewById(R.id.rlWinter);
        summerLayout = (RelativeLayout) findViewById(R.id.rlSummer);
        standbyLayout = (RelativeLayout) findViewById(R.id.rlStandby);

        setTempLayout = (LinearLayout) findViewById(R.id.llSetTemperature);
        dhwTempLayout = (LinearLayout) findViewById(R.id.llTempDomestic);
        weatherLayout = (LinearLayout) findViewById(R.id.llWeather);

        // Created once here and reused; it is shown in onCreate and dismissed on the first status
        // draw or request failure.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_loading));
    }

    /**
     * Attaches one shared listener to all tappable controls; the listener decides what to do by
     * view id.
     */
    protected void initListeners() {
        ControlClickListener clickListener = new ControlClickListener();

        winterLayout.setOnClickListener(clickListener);
        summerLayout.setOnClickListener(clickListener);
        standbyLayout.setOnClickListener(clickListener);

        rsIcon.setOnClickListener(clickListener);
        setTempLayout.setOnClickListener(clickListener);
        dhwTempLayout.setOnClickListener(clickListener);
        weatherLayout.setOnClickListener(clickListener);
    }

    @Override
    public int getGatewayPosition() {
        return gatewayPosition;
    }

    /**
     * Redraws the screen from the cached boiler model, hides the loading dialog and then arms the
     * next poll, so each successful load leads to the next one 5 seconds later.
     */
    @Override
    public void onBoilerStatusLoaded() {
        // basic status
        heatingTempText.setText(String.valueOf(boiler.getHeatingCurrentTemperature()));
        pressureText.setText(String.valueOf(boiler.getSystemPressure()));
        // The heating target is truncated to a whole number here, and the picker in
        // ControlClickListener starts from the same truncated value.
        setTempText.setText(String.valueOf(((int)boiler.getHeatingTargetTemperature())));
        dhwTempText.setText(String.valueOf(boiler.getDhwTargetTemperature()));

        // work mode
        showWorkMode(boiler.getWorkMode());

        // technical parameter
        heatingStatusText.setText(getString(
            boiler.isHeatingStatus() ? R.string.boiler_heating_status_heating
                                     : R.string.boiler_heating_status_stop));
        flameText.setText(getString(
            boiler.isFlameStatus() ? R.string.boiler_tech_have_flame
                                   : R.string.boiler_tech_no_flame));

        heatingIcon.setImageResource(boiler.isHeatingStatus() ? R.drawable.heating_enable
                                                              : R.drawable.heating_disable);
        flameIcon.setImageResource(boiler.isFlameStatus() ? R.drawable.flame : R.drawable.noflame);

        // An active error is shown as "E" followed by the code, so code 12 reads "E12", in orange;
        // otherwise the normal text is shown in grey.
        if (boiler.isErrorStatus()) {
            errorText.setText("E" + boiler.getErrorCode());
            errorText.setTextColor(ContextCompat.getColor(this, R.color.cloudwarm_orange));
            errorIcon.setImageResource(R.drawable.error);
        } else {
            errorText.setText(getString(R.string.boiler_normal));
            errorText.setTextColor(ContextCompat.getColor(this, R.color.cloudwarm_grey));
            errorIcon.setImageResource(R.drawable.normal);
        }

        // Only a setting option of 0 hides the edit icon. The tap handler opens the picker only
        // for option 1, so any other nonzero value shows the icon but a tap does nothing.
        if (boiler.getHeatingTargetTempSettingOptions() == Boiler.AUTO_TEMP_SETTING) {
            targetTempIcon.setVisibility(View.INVISIBLE);
        } else {
            targetTempIcon.setVisibility(View.VISIBLE);
        }

        // Any exception from dismiss is swallowed so that the refresh below is still scheduled.
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }

        // Runs after every status draw, including those caused by a poll, which keeps the polling
        // loop going.
        rescheduleRefresh();
    }

    /**
     * Resolves the gateway and its boiler from the intent position, defaulting to 0 when no extra
     * is given, then builds the views and the refresh timer. No status is requested here; that
     * happens in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gatewayPosition = getIntent().getIntExtra("gatewayPosition", 0);
        gateway = application.getUser().getGateway(gatewayPosition);
        boiler = gateway.getBoiler();
        boilerController = new BoilerPresenter(this);

        // initViews must come first, because initListeners and loadingDialog.show() use the
        // views and dialog it creates.
        initViews();
        initListeners();

        loadingDialog.show();
        // The timer thread is a daemon, so it does not keep the process alive. It must exist
        // before the first onBoilerStatusLoaded or onBoilerStatusFailed calls rescheduleRefresh.
        refreshTimer = new Timer(true);
        toolbar.setTitle(gateway.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_boiler, menu);
        return true;
    }

    /**
     * Asks for a fresh status and the weather each time the screen comes to the front. The status
     * result starts the polling loop.
     */
    @Override
    protected void onResume() {
        super.onResume();

        boilerController.refreshParameters();
        boilerController.loadBoilerStatus();
        boilerController.loadWeather();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshTimer.cancel();
    }

    /**
     * Success callback for a mode change; it balances the increment from the tap handler and
     * confirms the mode the model now holds.
     */
    @Override
    public void onWorkModeSet() {
        String message = "";

        pendingRequests--;

        // A mode outside 0 to 2 leaves the message empty, and an empty snackbar is still shown.
        switch (boiler.getWorkMode()) {
            case Boiler.WINTER_MODE:
                message = getString(R.string.boiler_changed_to_winter);
                break;
            case Boiler.SUMMER_MODE:
                message = getString(R.string.boiler_changed_to_summer);
                break;
            case Boiler.OFF_MODE:
                message = getString(R.string.boiler_changed_to_standby);
            default:
        }

        Snackbar.make(contentContainer, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onBoilerCommandSent() {

    }

    /**
     * Success callback for the heating target: it lowers the pending count and confirms. The new
     * value was already written to setTempText when the user confirmed the picker.
     */
    @Override
    public void onHeatingTargetSet() {
        pendingRequests--;
        Snackbar.make(contentContainer, R.string.public_set_successfully, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onDhwTargetSet() {
        pendingRequests--;
        Snackbar.make(contentContainer, R.string.public_set_successfully, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows the outdoor temperature, location and an icon chosen from the gateway's weather code
     * string.
     */
    @Override
    public void onWeatherLoaded() {
        outdoorTempText.setText(String.valueOf(gateway.getOutdoorTemperature()));
        locationText.setText(gateway.getLocation());

        // Codes come in pairs ending in "d" or "n" and both map to the same icon; for example
        // "10d" and "10n" both show the rain drawable. An unlisted code leaves the previous icon
        // in place.
        switch (gateway.getOutdoorWeather()) {
            case "01d":
            case "01n":
                // sun
                weatherIcon.setImageResource(R.drawable.weather_sun);
                break;
            case "02d":
            case "02n":
                weatherIcon.setImageResource(R.drawable.weather_cloud);
                break;
            case "03d":
            case "03n":
            case "50d":
            case "50n":
            case "04d":
            case "04n":
                weatherIcon.setImageResource(R.drawable.weather_scattered);
                break;
            case "09d":
            case "09n":
            case "10d":
            case "10n":
            case "11d":
            case "11n":
                weatherIcon.setImageResource(R.drawable.weather_rain);
                break;
            case "13d":
            case "13n":
                weatherIcon.setImageResource(R.drawable.weather_snow);
                break;

            default:
        }
    }

    /**
     * After a schedule is saved this confirms and reloads the weather; pendingRequests is not
     * changed because onLocationChosen never raised it.
     */
    @Override
    public void onLocationSet() {
        Snackbar.make(contentContainer,
                getString(R.string.public_set_successfully), Snackbar.LENGTH_SHORT).show();
        boilerController.loadWeather();
    }

    /**
     * Handles taps on every control. Commands update the screen at once and raise pendingRequests,
     * so polling pauses until the presenter answers.
     */
    protected class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                // change work mode
                case R.id.rlWinter:
                    // A tap on the mode already shown is ignored. Otherwise the indicator moves
                    // before the request is sent, and the paused polling keeps that change on
                    // screen until the answer arrives.
                    if (boiler.getWorkMode() != Boiler.WINTER_MODE) {
                        pendingRequests++;
                        showWorkMode(Boiler.WINTER_MODE);
                        boilerController.setWorkMode(Boiler.WINTER_MODE);
                    }
                    break;
                case R.id.rlSummer:
                    if (boiler.getWorkMode() != Boiler.SUMMER_MODE) {
                        pendingRequests++;
                        showWorkMode(Boiler.SUMMER_MODE);
                        boilerController.setWorkMode(Boiler.SUMMER_MODE);
                    }
                    break;
                case R.id.rlStandby:
                    if (boiler.getWorkMode() != Boiler.OFF_MODE) {
                        pendingRequests++;
                        showWorkMode(Boiler.OFF_MODE);
                        boilerController.setWorkMode(Boiler.OFF_MODE);
                    }
                    break;

                // A reset is sent only when the boiler reports an error that is also locked. A
                // non-locked error and the no-error case only show a message.
                case R.id.ivRS:
                    if (boiler.isErrorStatus()) {
                        if (boiler.isErrorLocked()) {
                            boilerController.sendBoilerCommand();
                            Snackbar.make(
                                contentContainer, R.string.boiler_sent_reset_signal,
                                Snackbar.LENGTH_SHORT
                            ).show();
                        } else {
                            Snackbar.make(
                                contentContainer, R.string.boiler_repair_automatically,
                                Snackbar.LENGTH_SHORT
                            ).show();
                        }
                    } else {
                        Snackbar.make(
                            contentContainer, R.string.boiler_normal, Snackbar.LENGTH_SHORT
                        ).show();
                    }
                    break;

                case R.id.llSetTemperature:
                    // The heating picker opens only when the setting option is exactly 1.
                    if (boiler.getHeatingTargetTempSettingOptions() != Boiler.MANUAL_TEMP_SETTING) {
                        break;
                    }

                    final View heatTargetTempView =
                            LayoutInflater.from(BoilerActivity.this).inflate(
                                    R.layout.dialog_adjust_heating_target_temp, null
                            );
                    final AlertDialog heatTargetTempDialog = new AlertDialog.Builder(BoilerActivity.this)
                            .setView(heatTargetTempView).show();
                    final WheelView heatingTargetWheel = (WheelView) heatTargetTempView.findViewById(R.id.passw_1);

                    // The list runs from 30 to the boiler's maximum, one entry per degree; with a
                    // maximum of 80 there are 51 entries, "30" to "80".
                    String[] heatTargetTemps = new String[boiler.getMaxHeatingTargetTemperature() - 30 + 1 /* min is 30 */];

                    for (int i = 0; i < heatTargetTemps.length; i++) {
                        heatTargetTemps[i] = String.valueOf(i + 30);    // min is 30.
                    }

                    int cur = (int)boiler.getHeatingTargetTemperature();

                    // The start index is the current target's offset from 30; with a target of 45
                    // it is 15. The modulo wraps a target above the maximum back into range, so
                    // with maximum 80 a target of 81 starts at index 0.
                    setupWheel(heatingTargetWheel, heatTargetTemps, (cur - 30) % heatTargetTemps.length);

                    ImageView heatTargetTempCancel = (ImageView) heatTargetTempView.findViewById(R.id.ivCancel);
                    ImageView heatTargetTempConfirm = (ImageView) heatTargetTempView.findViewById(R.id.ivConfirm);
                    heatTargetTempCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            heatTargetTempDialog.cancel();
                        }
                    });

                    heatTargetTempConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Raised before the request is sent and lowered by onHeatingTargetSet
                            // or onSetHeatingTargetFailed; the label is also written to the screen
                            // at once, before the boiler confirms.
                            pendingRequests++;
                            boilerController.setHeatingTarget(getSelectedValue(heatingTargetWheel));
                            setTempText.setText(getSelectedValue(heatingTargetWheel));

                            heatTargetTempDialog.cancel();
                        }
                    });
                    break;
                case R.id.llTempDomestic:
                    final View domesticTempView =
                            LayoutInflater.from(BoilerActivity.this).inflate(
                                    R.layout.dialog_adjust_dhw_target_temp, null
                            );
                    final AlertDialog domesticTempDialog = new AlertDialog.Builder(BoilerActivity.this)
                            .setView(domesticTempView).show();
                    final WheelView dhwTargetWheel = (WheelView) domesticTempView.findViewById(R.id.passw_1);

                    // A fixed range of 31 values from 30 to 60, unlike the heating list, which
                    // depends on the boiler's maximum.
                    String[] dhwTargetTemps = new String[] {
                        "30", "31", "32", "33", "34", "35", "36", "37", "38", "39",
                        "40", "41", "42", "43", "44", "45", "46", "47", "48", "49",
                        "50", "51", "52", "53", "54", "55", "56", "57", "58", "59",
                        "60"
                    };

                    cur = boiler.getDhwTargetTemperature();
                    // Offset from 30 within the 31 fixed entries; a target of 50 starts at index
                    // 20 ("50"), and a target of 61 wraps to index 0.
                    setupWheel(dhwTargetWheel, dhwTargetTemps, (cur - 30) % 31);

                    ImageView dhwTargetTempCancel = (ImageView) domesticTempView.findViewById(R.id.ivCancel);
                    ImageView dhwTargetTempConfirm = (ImageView) domesticTempView.findViewById(R.id.ivConfirm);
                    dhwTargetTempCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            domesticTempDialog.cancel();
                        }
                    });

                    dhwTargetTempConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Balanced by onDhwTargetSet or onSetDhwTargetFailed; the chosen value
                            // is shown immediately, like the heating picker.
                            pendingRequests++;
                            String target = getSelectedValue(dhwTargetWheel);

                            boilerController.setDhwTarget(target);
                            dhwTempText.setText(target);

                            domesticTempDialog.cancel();
                        }
                    });
                    break;

                case R.id.llWeather:
                    // Opens the location chooser dialog.
                    new ChooseLocationFragment().show(getFragmentManager(), "chooseLocationFragment");
                    break;
                default:
            }
        }
    }

    /**
     * Cancelling the old task first means repeated calls, such as a poll result arriving just
     * after a failure, still leave only one refresh pending. Nothing is armed while the screen is
     * not in the foreground; onResume starts the loop again.
     */
    protected void rescheduleRefresh() {
        if (!isForeground) {
            return;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        refreshTask = new RefreshTask();
        // Runs once, 5000 ms from now, on the timer's own thread; the next run is armed only when
        // the resulting status or failure callback calls this method again.
        refreshTimer.schedule(refreshTask, 5000);
    }

    /**
     * One poll. It does nothing while isForeground is false, and it puts the load off by another
     * 5 seconds while any command is awaiting its answer.
     */
    protected class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (isForeground) {
                // When this check skips the load, no status callback follows, so the timer is
                // re-armed here for the next try.
                if (pendingRequests == 0) {
                    Log.d("Refresh", "BoilerData");
                    boilerController.loadBoilerStatus();
                } else {
                    rescheduleRefresh();
                }
            }
        }
    }
}
