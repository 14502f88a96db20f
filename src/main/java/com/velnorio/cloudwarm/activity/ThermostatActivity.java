/*
 * Displays and controls one thermostat that belongs to one gateway. Both are looked up by the
 * positions passed in the launching intent. onCreate binds the views and shows a loading dialog,
 * and onResume asks ThermostatPresenter for status, today's program and weather; the presenter
 * answers through the ThermostatView callbacks, which fill the screen. User actions such as the
 * mode buttons and the temperature wheel update the views at once, send a request through the
 * presenter and count it in pendingRequests, so status syncs do not paint over the local change
 * until acknowledgements bring the count back to zero. A daemon Timer polls status five seconds
 * after each status reply while the activity is in the foreground.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.ThermostatView;
import com.velnorio.cloudwarm.fragment.ChooseLocationFragment;
import com.velnorio.cloudwarm.fragment.TimeZoneFragment;
import com.velnorio.cloudwarm.presenter.ThermostatPresenter;
import com.velnorio.cloudwarm.widget.BarView48;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.cloudwarm.widget.wheel.ArrayWheelAdapter;
import com.velnorio.cloudwarm.widget.wheel.OnWheelChangedListener;
import com.velnorio.cloudwarm.widget.wheel.WheelView;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class ThermostatActivity extends MyNavigationActivity
        implements ThermostatView {


    /**
     * Day index from readCurrentTime: Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday
     * is 6. It is passed to loadProgram and comes back to onProgramLoaded.
     */
    private int weekday = 0;

    /**
     * Wall-clock hour and minute are captured once in onCreate. They choose the highlighted
     * half-hour slot of the program bar and are not refreshed afterwards.
     */
    private int currentHour = 0;
    private int currentMinute = 0;

    /**
     * The loading dialog is dismissed only after both flags are true. onRefreshStatusSuccess sets
     * dataLoaded and onProgramLoaded or onLoadProgramFailed sets timeLoaded, in either order.
     */
    private boolean dataLoaded = false;
    private boolean timeLoaded = false;


    private ScaleAnimation showAnimation, hideAnimation;

    private LoadingDialog loadingDialog;

    /**
     * Daemon timer created in onCreate and cancelled in onDestroy. refreshTask holds the single
     * outstanding one-shot poll, so scheduleRefresh can cancel it before queueing another.
     */
    private Timer timer;
    private RefreshTask refreshTask;

    /**
     * Count of user-initiated requests not yet acknowledged. Click handlers increment it;
     * onSetWorkModeFailed, onSetTemperatureFailed, onSetTemperatureSuccess and onSetWorkModeSuccess
     * decrement it. While it is above zero, onRefreshStatusSuccess leaves the views alone and
     * RefreshTask puts polling off, so the state shown right after a click stays on screen.
     */
    private int pendingRequests = 0;

    /* Views */
    private TextView tempSetText;
    private TextView tempNowText;
    private TextView tempOutText;
    private TextView locationText;

    /**
     * Three parallel heating indicators, one per mode layout, which onRefreshStatusSuccess always
     * sets together.
     */
    private TextView heatingText;
    private TextView heating2Text;
    private TextView heating3Text;

    private LinearLayout mainLayout;
    private BarView48 programBar;
    private HorizontalScrollView programScroll;

    private LinearLayout programLayout;
    private LinearLayout offLayout;
    private LinearLayout manualLayout;

    private RelativeLayout manualButton;
    private RelativeLayout timingButton;
    private RelativeLayout standbyButton;
    private View manualRedLine;
    private View timingRedLine;
    private View standbyRedLine;

    private LinearLayout tempSettingLayout;
    private LinearLayout heating2Layout;
    private ImageView tempSettingIcon;

    private ImageView weatherIcon;


    private LinearLayout tempOffLayout;
    private LinearLayout weatherLayout;

    private ImageView heatingIcon;
    private ImageView heating2Icon;
    private ImageView heating3Icon;

    private RelativeLayout noticeLayout;
    private TextView noticeText;


    /* Data */
    private int gatewayPosition;
    /**
     * Indexes into the user's gateway list and into that gateway's thermostat list. They are read
     * from the intent and forwarded unchanged to the program, history and gateway info screens.
     */
    private int thermostatPosition;

    private Gateway gateway;
    protected Thermostat thermostat;
    private ThermostatPresenter controller;


    /**
     * Configures a cyclic wheel over items with index preselected. Callers must pass an index
     * within the array bounds.
     */
    private void setupWheel(WheelView wheelView, String[] items, int index) {
        wheelView.setAdapter(new ArrayWheelAdapter(items));
        wheelView.setCurrentItem(index);
        wheelView.setCyclic(true);
        wheelView.setInterpolator(new AnticipateOvershootInterpolator());
    }

    /**
     * The temperature that tvTempSet shows and the temperature wheel starts from.
     */
    protected float getSetTemperature() {
        return thermostat.getComfortTemp();
    }

    /**
     * The type sent with the wheel's temperature to ThermostatPresenter.setTemperature.
     */
    protected int getTemperatureType() {
        return -1;
    }


    /**
     * 设置手动、定时、停机View
     *
     * @param mode 0 停机, 1 定时, 2 手动
     * @param isPressed 是否播放动画
     */
    private void setModeView(int mode, boolean isPressed) {
        // Mode 0 (standby) shows the off panel, mode 1 (timing) the program panel and mode 2
        // (manual) the temperature setting. Each case hides the other two panels and moves the red
        // underline to its own button. The show animation plays only when isPressed is true, so
        // status syncs redraw without animating; unknown modes return without changing anything.
        switch (mode) {
            case Thermostat.STANDBY_MODE:
                tempSettingLayout.setVisibility(View.GONE);
                tempOffLayout.setVisibility(View.VISIBLE);
                heating2Layout.setVisibility(View.INVISIBLE);
                tempSettingIcon.setVisibility(View.VISIBLE);

                manualLayout.setVisibility(View.GONE);
                programLayout.setVisibility(View.GONE);
                offLayout.setVisibility(View.VISIBLE);

                if (isPressed) {
                    offLayout.startAnimation(showAnimation);
                }

                manualRedLine.setVisibility(View.INVISIBLE);
                timingRedLine.setVisibility(View.INVISIBLE);
                standbyRedLine.setVisibility(View.VISIBLE);

                // Returns early because standbyRedLine was just made visible, and the shared line
                // after the switch would hide it again.
                return;
            case Thermostat.TIMING_MODE:
                heating2Layout.setVisibility(View.VISIBLE);
                tempSettingLayout.setVisibility(View.INVISIBLE);
                tempSettingIcon.setVisibility(View.INVISIBLE);
                tempOffLayout.setVisibility(View.GONE);

                manualLayout.setVisibility(View.GONE);
                offLayout.setVisibility(View.GONE);
                programLayout.setVisibility(View.VISIBLE);

                if (isPressed) {
                    programLayout.startAnimation(showAnimation);
                }

                manualRedLine.setVisibility(View.INVISIBLE);
                timingRedLine.setVisibility(View.VISIBLE);

                break;
            case Thermostat.MANUAL_MODE:
                heating2Layout.setVisibility(View.INVISIBLE);
                tempSettingLayout.setVisibility(View.VISIBLE);
                tempSettingIcon.setVisibility(View.VISIBLE);
                tempOffLayout.setVisibility(View.GONE);

                programLayout.setVisibility(View.GONE);
                offLayout.setVisibility(View.GONE);
                manualLayout.setVisibility(View.VISIBLE);

                if (isPressed) {
                    manualLayout.startAnimation(showAnimation);
                }

                manualRedLine.setVisibility(View.VISIBLE);
                timingRedLine.setVisibility(View.INVISIBLE);

                break;
            default:
                return;
        }
        // Reached only from cases 1 and 2, which both need the standby underline cleared.
        standbyRedLine.setVisibility(View.INVISIBLE);
    }


    /**
     * Must run before bindClickListeners and before any callback, since every view field stays
     * null until it is assigned here.
     */
    private void bindViews() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);

        programBar = (BarView48) findViewById(R.id.bvProgram);
        programScroll = (HorizontalScrollView) findViewById(R.id.hsvProgram);

        tempSetText = (TextView) findViewById(R.id.tvTempSet);
        tempNowText = (TextView) findViewById(R.id.tvTempNow);
        tempOutText = (TextView) findViewById(R.id.tvTempOut);
        locationText = (TextView) findViewById(R.id.tvLocation);

        programLayout = (LinearLayout) findViewById(R.id.llProgram);
        offLayout = (LinearLayout) findViewById(R.id.llOff);
        manualLayout = (LinearLayout) findViewById(R.id.llManual);

        manualButton = (RelativeLayout) findViewById(R.id.rlManualButton);
        timingButton = (RelativeLayout) findViewById(R.id.rlTimingButton);
        standbyButton = (RelativeLayout) findViewById(R.id.rlStandbyButton);
        manualRedLine = findViewById(R.id.vManualRedLine);
        timingRedLine = findViewById(R.id.vTimingRedLine);
        standbyRedLine = findViewById(R.id.vStandbyRedLine);

        tempSettingLayout = (LinearLayout) findViewById(R.id.llTempSetting);
        heating2Layout = (LinearLayout) findViewById(R.id.llHeating2);
        tempSettingIcon = (ImageView) findViewById(R.id.ivTempSettingIcon);

        weatherIcon = (ImageView) findViewById(R.id.ivWeather);
        tempOffLayout = (LinearLayout) findViewById(R.id.llTempOff);
        weatherLayout = (LinearLayout) findViewById(R.id.llWeather);

        heatingIcon = (ImageView) findViewById(R.id.ivHeating);
        heating2Icon = (ImageView) findViewById(R.id.ivHeating2);
        heating3Icon = (ImageView) findViewById(R.id.ivHeating3);
        heatingText = (TextView) findViewById(R.id.tvHeating);
        heating2Text = (TextView) findViewById(R.id.tvHeating2);
        heating3Text = (TextView) findViewById(R.id.tvHeating3);

        noticeLayout = (RelativeLayout) findViewById(R.id.rlNotice);
        noticeText = (TextView) findViewById(R.id.tvNotice);

        // Created here so that onCreate can show it right after binding.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_loading));
    }


    private void bindClickListeners() {
        // One shared handler dispatches on the clicked view's id.
        ButtonClickHandler buttonClickHandler = new ButtonClickHandler();
        tempSettingLayout.setOnClickListener(buttonClickHandler);
        manualButton.setOnClickListener(buttonClickHandler);
        timingButton.setOnClickListener(buttonClickHandler);
        standbyButton.setOnClickListener(buttonClickHandler);
        programBar.setOnClickListener(buttonClickHandler);
        weatherLayout.setOnClickListener(buttonClickHandler);
    }


    private void readCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0..6. The
        // parseInt/valueOf round trip leaves the number unchanged.
        weekday = Integer.parseInt(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK))) - 1;

        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
    }


    private void createAnimations() {
        // The show animation stretches the height from 0 to full over 200 ms and keeps the width
        // unchanged. With this constructor the pivot is the view's top-left, so the panel unrolls
        // downward.
        showAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
        showAnimation.setDuration(200);

        hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
        hideAnimation.setDuration(200);
    }


    /**
     * Handles the temperature setting tap, the three mode buttons, the program bar and the weather
     * area.
     */
    private class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llTempSetting:
                    LayoutInflater inflater = LayoutInflater.from(ThermostatActivity.this);
                    View layout = inflater.inflate(R.layout.dialog_adjust_wheel, null);
                    final AlertDialog dialog = new AlertDialog.Builder(ThermostatActivity.this)
                            .setView(layout).show();

                    final WheelView wheelInt = (WheelView) layout.findViewById(R.id.passw_1);
                    final WheelView wheelDecimal = (WheelView) layout.findViewById(R.id.passw_2);

                    // Whole-degree choices run from 5 to 35 (31 entries) and tenths go in steps of
                    // 0.2, so the wheels can set 5.0 to 35.0.
                    String[] wholeDegrees = {"5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                            "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
                            "28", "29", "30", "31", "32", "33", "34", "35"};

                    String[] tenths = {"0", "2", "4", "6", "8"};

                    int tempInt = (int) getSetTemperature();
                    // tenths digit of the comfort temperature
                    int tempDecimal = Math.round(getSetTemperature() * 10) % 10;
                    // Worked example: comfort 21.6 gives tempInt 21 and tempDecimal round(216) %
                    // 10 = 6, so the wheel indexes are 21 - 5 = 16 ("21") and 6 / 2 = 3 ("6"). An
                    // odd tenths digit, as in 21.5, maps to index 2 and preselects "4".
                    setupWheel(wheelInt, wholeDegrees, (tempInt - 5) % 31);
                    setupWheel(wheelDecimal, tenths, (tempDecimal % 10 / 2));

                    ImageView cancel = (ImageView) layout.findViewById(R.id.ivCancel);
                    ImageView save = (ImageView) layout.findViewById(R.id.ivConfirm);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Counted before sending, so a status sync that arrives before the
                            // acknowledgement cannot overwrite the new setpoint shown below.
                            pendingRequests++;

                            // Recombines the two wheels: "21" and "6" give 21 + 6 * 0.1f, about
                            // 21.6 as a float. The label takes this value immediately, and
                            // getTemperatureType() is passed as setTemperature's second argument.
                            float temp = Integer.parseInt(wheelInt.getCurrentItemValue()) +
                                    Integer.parseInt(wheelDecimal.getCurrentItemValue()) * 0.1f;

                            tempSetText.setText(temp + "");
                            controller.setTemperature(temp, getTemperatureType());

                            dialog.cancel();
                        }
                    });

                    wheelInt.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            // Both wheels force the tenths back to "0" whenever the integer wheel
                            // reads "35", which keeps the top setting at 35.0. The check runs when
                            // either wheel changes, so no order of scrolling gets past it.
                            if (wheelInt.getCurrentItemValue().equals("35")) {
                                wheelDecimal.setCurrentItem(0, false);
                            }
                        }
                    });

                    wheelDecimal.addChangingListener(new OnWheelChangedListener() {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            if (wheelInt.getCurrentItemValue().equals("35")) {
                                wheelDecimal.setCurrentItem(0, false);
                            }
                        }
                    });
                    break;
                case R.id.rlManualButton:
                    // A request is sent only when the mode actually changes. The view switches,
                    // with animation, before the device confirms, and pendingRequests holds off
                    // syncs until the acknowledgement.
                    if (thermostat.getWorkMode() != Thermostat.MANUAL_MODE) {
                        pendingRequests++;
                        controller.setWorkMode(Thermostat.MANUAL_MODE);
                        setModeView(Thermostat.MANUAL_MODE, true);
                    }
                    break;
                case R.id.rlStandbyButton:
                    if (thermostat.getWorkMode() != Thermostat.STANDBY_MODE) {
                        pendingRequests++;
                        controller.setWorkMode(Thermostat.STANDBY_MODE);
                        setModeView(Thermostat.STANDBY_MODE, true);
                    }
                    break;
                case R.id.rlTimingButton:
                    if (thermostat.getWorkMode() != Thermostat.TIMING_MODE) {
                        pendingRequests++;
                        controller.setWorkMode(Thermostat.TIMING_MODE);
                        setModeView(Thermostat.TIMING_MODE, true);
                    }
                    break;
                // The program bar and the muProgram menu item open the same program screen with
                // the same positions.
                case R.id.bvProgram:
                    Intent intent = new Intent();
                    intent.setClass(ThermostatActivity.this, ThermostatProgramActivity.class);

                    intent.putExtra("gatewayPosition", gatewayPosition);
                    intent.putExtra("thermostatPosition", thermostatPosition);
                    startActivity(intent);
                    break;
                // Tapping the weather area opens the location picker dialog fragment.
                case R.id.llWeather:
                    ChooseLocationFragment fragment = new ChooseLocationFragment();
                    fragment.show(getFragmentManager(), "chooseLocationFragment");
                    break;
            }
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Replaces the toolbar's item listener after the base setup. Every item click is reported
        // as handled, including ids not listed here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    case R.id.muGatewayInfo:
                        intent.setClass(ThermostatActivity.this, GatewayInfoActivity.class);
                        intent.putExtra("gatewayPosition", gatewayPosition);
                        startActivity(intent);
                        break;
                    case R.id.muProgram:
                        intent.setClass(ThermostatActivity.this, ThermostatProgramActivity.class);
                        intent.putExtra("gatewayPosition", gatewayPosition);
                        intent.putExtra("thermostatPosition", thermostatPosition);
                        startActivity(intent);
                        break;
                    case R.id.muHeatingHistory:
                        intent.setClass(ThermostatActivity.this, HeatingHistoryActivity.class);
                        intent.putExtra("gatewayPosition", gatewayPosition);
                        intent.putExtra("thermostatPosition", thermostatPosition);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });
    }

    private void scheduleRefresh() {
        // Keeps at most one pending poll: any earlier task is cancelled, and a new one fires once
        // after 5000 ms. It is called from onRefreshStatusFailed and at the end of
        // onRefreshStatusSuccess, so polling continues only as long as status replies keep
        // arriving. Nothing is armed while the screen is not in the foreground; onResume starts
        // the loop again.
        if (!isForeground) {
            return;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = new RefreshTask();
        timer.schedule(refreshTask, 5000);
    }

    /**
     * 刷新数据 Task
     */
    private class RefreshTask extends TimerTask {
        /**
         * Runs on the timer thread, not the UI thread, and only asks the presenter to refresh. If
         * the activity is in the background, this poll is dropped, and the next one depends on
         * another scheduleRefresh call; while requests are pending, it is put off by 5 seconds.
         */
        @Override
        public void run() {
            if (isForeground && pendingRequests == 0) {
                Log.d("Refresh", "ThermostatData");
                controller.refreshStatus();
            } else if (isForeground) {
                scheduleRefresh();
            }
        }
    }


    @Override
    public void onRefreshStatusFailed(int errorCode, boolean direct) {
        // Reports the alarm or connection state and re-arms the five-second poll.
        showAlarmOrError(errorCode, direct);
        scheduleRefresh();
    }

    @Override
    public void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode) {
        // Forwards the six values unchanged to the presenter's setLocation.
        controller.setLocation(country, countryCode, province, city, owmId, zipcode);
    }

    @Override
    public void onProgramLoaded(int weekday) {

        // 将48个半小时时段的程序值解码为温度
        for (int i = 0; i < 48; i++) {
            // Each of the 48 slot values packs a temperature: value / 5 + 5 gives the whole
            // degrees and value % 5 * 2 gives the tenths digit. For example, 83 gives 16 + 5 = 21
            // and 3 * 2 = 6, parsed as 21.6, while 80 gives 21.0. Slot i is drawn at hour i /
            // 2.0f.
            float temp = Float.parseFloat(thermostat.getProgram(weekday)[i] / 5 + 5 + "." + thermostat.getProgram(weekday)[i] % 5 * 2);
            programBar.setTempleture(i / 2.0f, i / 2.0f, temp);
        }

        // The current slot index is hour * 2, plus one from minute 30 on. At 14:45 that is 29,
        // highlighted at 14.5; minute 30 exactly starts the second half-hour.
        programBar.setBarColor((currentHour * 2 + (currentMinute >= 30 ? 1 : 0)) / 2.0f, ContextCompat.getColor(this, R.color.cloudwarm_orange));
        programBar.setBarTextHidden((currentHour * 2 + (currentMinute >= 30 ? 1 : 0)) / 2.0f, false);
        programBar.setBarTextColor(ContextCompat.getColor(this, R.color.cloudwarm_orange));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int barWidth = programBar.getWidth();
        // Centres the current slot on screen: slot / 48 of the bar width, minus half the display
        // width. With slot 29, a 2400 px bar and a 1080 px display, that is 1450 - 540 = 910.
        // Non-positive results leave the scroll where it is.
        int scrollTo = (int) ((currentHour * 2 + (currentMinute >= 30 ? 1 : 0)) / 48.0f * barWidth) - displayWidth / 2;
        if (scrollTo > 0) {
            programScroll.scrollTo(scrollTo, 0);
        }

        timeLoaded = true;
        if (dataLoaded && timeLoaded) {
            // Dismiss failures are swallowed, so the method still goes on to the time zone check.
            try {
                loadingDialog.dismiss();
            }catch (Exception e){
                // ignored
            }
        }

        TimeZone timeZone = TimeZone.getDefault();
        // Compares the gateway time zone, in seconds, with the phone's raw UTC offset, which
        // excludes daylight saving; UTC+8 is 28800. A mismatch opens TimeZoneFragment. If the
        // offsets match, the dialog still opens when the phone is currently in daylight time but
        // the gateway's automatic daylight saving is off.
        if (gateway.getTimeZone() != timeZone.getRawOffset() / 1000) {
            Log.d("设备时间与手机时区不一致", "设备时间：" + gateway.getTimeZone());
            TimeZoneFragment fragment = new TimeZoneFragment();
            fragment.show(getFragmentManager(), "timeZoneFragment");
        } else if (timeZone.inDaylightTime(new Date()) && !gateway.isAutoDaylightSavingTime()) {
            Log.d("设备时间与手机时区一致，但是夏令时不一致", "设备夏令时：" + (gateway.isAutoDaylightSavingTime() ? "1" : "0"));
            TimeZoneFragment fragment = new TimeZoneFragment();
            fragment.show(getFragmentManager(), "timeZoneFragment");
        }
    }

    @Override
    public void onSetWorkModeFailed(int errorCode, boolean direct) {
        // Acknowledges a mode request, releasing one pendingRequests slot after reporting any
        // alarm.
        showAlarmOrError(errorCode, direct);

        pendingRequests--;
    }

    @Override
    public void onSetTemperatureFailed(int errorCode, boolean direct) {
        // Acknowledges a setting request, such as the setpoint from the wheel dialog.
        showAlarmOrError(errorCode, direct);
        pendingRequests--;
    }

    @Override
    public void onRefreshWeatherFailed(int errorCode, boolean direct) {

    }

    @Override
    public void onLoadProgramFailed(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
        timeLoaded = true;
        if (dataLoaded) {
            try {
                loadingDialog.dismiss();
            }catch (Exception e){
                // ignored
            }
        }
    }

    @Override
    public void onSetTimeZoneFailed(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void setTimeZone(int timeZone, boolean autoDaylightSavingTime) {
        Log.d("TimeZone", "timezone" + timeZone + ", daylight" + (autoDaylightSavingTime ? "1" : "0"));

        // Passes the chosen zone and daylight flag from the time zone dialog to the presenter.
        controller.setTimeZone(timeZone, autoDaylightSavingTime);
    }

    @Override
    public void onSetLocationFailed(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_thermostat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Positions default to 0 when absent. gateway and thermostat are looked up once here and
        // handed to the presenter. onRefreshStatusSuccess, onRefreshWeatherSuccess and the dialogs
        // read these same objects later.
        gatewayPosition = intent.getIntExtra("gatewayPosition", 0);
        thermostatPosition = intent.getIntExtra("thermostatPosition", 0);

        gateway = application.getUser().getGateway(gatewayPosition);
        thermostat = gateway.getThermostat(thermostatPosition);

        controller = new ThermostatPresenter(this, gateway, thermostat);

        bindViews();
        bindClickListeners();
        readCurrentTime();
        createAnimations();

        // Stays up until both onRefreshStatusSuccess and onProgramLoaded or onLoadProgramFailed
        // have run.
        loadingDialog.show();

        // Daemon thread, so it does not keep the process alive.
        timer = new Timer(true);

        toolbar.setTitle(gateway.getName());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_thermostat, menu);
        return true;
    }


    @Override
    protected void onResume() {
        // Every return to the screen requests fresh status, today's program and weather, using the
        // weekday read in onCreate. The replies arrive through onRefreshStatusSuccess,
        // onProgramLoaded and onRefreshWeatherSuccess.
        super.onResume();

        controller.reloadIds();
        controller.refreshStatus();
        controller.loadProgram(weekday);
        controller.refreshWeather();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }


    @Override
    public void onRefreshStatusSuccess() {
        // Skips repainting while the activity is hidden or a user request awaits acknowledgement.
        // It still re-arms the poll at the end, which scheduleRefresh does only in the foreground.
        if (isForeground && pendingRequests == 0) {

            tempNowText.setText(String.valueOf(thermostat.getCurrentTemp()));
            tempSetText.setText(String.valueOf(getSetTemperature()));

            setModeView(thermostat.getWorkMode(), false);

            if (thermostat.isHeating()) {
                heatingIcon.setImageResource(R.drawable.heating_on);
                heating2Icon.setImageResource(R.drawable.heating_on);
                heating3Icon.setImageResource(R.drawable.heating_on);
                heatingText.setText(getString(R.string.room_heating_status_heating));
                heating2Text.setText(getString(R.string.room_heating_status_heating));
                heating3Text.setText(getString(R.string.room_heating_status_heating));
            } else {
                heatingIcon.setImageResource(R.drawable.heating_off);
                heating2Icon.setImageResource(R.drawable.heating_off);
                heating3Icon.setImageResource(R.drawable.heating_off);
                heatingText.setText(getString(R.string.room_heating_status_stop));
                heating2Text.setText(getString(R.string.room_heating_status_stop));
                heating3Text.setText(getString(R.string.room_heating_status_stop));
            }

            // Notice priority: a boiler error comes first, then boiler work mode 1 or 2. Next, and
            // only for gateways whose version code is at least 16121501, comes an offline
            // receiver; otherwise the notice is hidden.
            if (gateway.getBoiler().isErrorStatus()) {
                noticeText.setText(getString(R.string.room_boiler_error));
                noticeLayout.setVisibility(View.VISIBLE);

            } else {
                if (gateway.getBoiler().getWorkMode() == Boiler.SUMMER_MODE) {
                    noticeText.setText(getString(R.string.room_boiler_is_in_summer_mode));
                    noticeLayout.setVisibility(View.VISIBLE);

                } else if (gateway.getBoiler().getWorkMode() == Boiler.OFF_MODE) {
                    noticeText.setText(getString(R.string.room_boiler_is_in_off_mode));
                    noticeLayout.setVisibility(View.VISIBLE);

                } else if (gateway.getVersionCode() >= 16121501) {
                    if (!gateway.isReceiverOnline()) {

                        noticeText.setText(getString(R.string.room_radio_problem));
                        noticeLayout.setVisibility(View.VISIBLE);

                    } else {
                        noticeLayout.setVisibility(View.GONE);
                    }
                } else {
                    noticeLayout.setVisibility(View.GONE);
                }
            }

            dataLoaded = true;
            if (dataLoaded && timeLoaded) {
                try {
                    loadingDialog.dismiss();
                }catch (Exception e){
                    // ignored
                }
            }
        }
        scheduleRefresh();
    }

    @Override
    public void onSetTemperatureSuccess() {

        // Treated as the end of one pending request.
        pendingRequests--;
    }

    @Override
    public void onSetWorkModeSuccess() {
        // Also ends one pending request, then reports the thermostat's current mode. An unknown
        // mode shows an empty message.
        pendingRequests--;

        String message = "";

        switch (thermostat.getWorkMode()) {
            case Thermostat.STANDBY_MODE:
                message = getString(R.string.room_changed_off);
                break;
            case Thermostat.TIMING_MODE:
                message = getString(R.string.room_changed_program);
                break;
            case Thermostat.MANUAL_MODE:
                message = getString(R.string.room_changed_manul);
                break;
        }

        Snackbar.make(contentContainer, message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationSet() {
        // After a successful set the weather is reloaded too. onSetTimeZoneSuccess shows the same
        // message without reloading.
        Snackbar.make(contentContainer, getString(R.string.public_set_successfully), Snackbar.LENGTH_SHORT).show();
        controller.refreshWeather();
    }

    @Override
    public void onSetTimeZoneSuccess() {
        Snackbar.make(contentContainer, getString(R.string.public_set_successfully), Snackbar.LENGTH_SHORT).show();
    }


    @Override
    public void onRefreshWeatherSuccess() {
        // Fills the outdoor temperature and location from the gateway, then picks an icon from the
        // weather code. The d and n variants of each code share an icon, and an unlisted code
        // leaves the previous icon in place.
        tempOutText.setText(String.valueOf(gateway.getOutdoorTemperature()));
        locationText.setText(gateway.getLocation());

        switch (gateway.getOutdoorWeather()) {
            case "01d":
            case "01n":
                weatherIcon.setImageResource(R.drawable.weather_sun);
                break;
            case "02d":
            case "02n":
                weatherIcon.setImageResource(R.drawable.weather_cloud);
                break;
            case "03d":
            case "03n":
            case "04d":
            case "04n":
            case "50d":
            case "50n":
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
        }
    }


}
