/*
 * Lists the heating history of one thermostat, chosen by the "gatewayPosition" and
 * "thermostatPosition" extras, for one day that the date button picks (today at first). Times are
 * shown in the gateway's time zone, so the day's range is sent moved back by that zone.
 */
package com.velnorio.cloudwarm.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.presenter.HeatingHistoryPresenter;
import com.velnorio.cloudwarm.view.HeatingHistoryView;
import com.velnorio.model.Gateway;
import com.velnorio.model.HeatingHistory;
import com.velnorio.model.Thermostat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeatingHistoryActivity extends MyNavigationActivity implements HeatingHistoryView {

    /**
     * Keys and view ids pair up by position, e.g. "time" goes to tvHistoryTime, so both arrays
     * must keep the same length and order.
     */
    private static final String[] FROM = {"time", "current", "target", "heating", "mode"};
    private static final int[] TO = {R.id.tvHistoryTime, R.id.tvHistoryCurrent, R.id.tvHistoryTarget,
            R.id.tvHistoryHeating, R.id.tvHistoryMode};

    private int gatewayPosition;
    private int thermostatPosition;
    private Gateway gateway;
    private HeatingHistoryPresenter historyPresenter;

    private Button dateButton;
    private TextView emptyView;
    /**
     * The adapter holds this very list, so it is cleared and refilled in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<Map<String, String>> records = new ArrayList<>();
    private SimpleAdapter adapter;

    /**
     * Midnight, in the phone's zone, of the day shown.
     */
    private Calendar day;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_heating_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gatewayPosition = getIntent().getIntExtra("gatewayPosition", 0);
        thermostatPosition = getIntent().getIntExtra("thermostatPosition", 0);
        gateway = application.getUser().getGateway(gatewayPosition);
        historyPresenter = new HeatingHistoryPresenter(this);
        toolbar.setTitle(R.string.menu_heating_history);

        dateButton = (Button) findViewById(R.id.btDate);
        emptyView = (TextView) findViewById(R.id.tvEmpty);
        ListView historyList = (ListView) findViewById(R.id.lvHistory);
        adapter = new SimpleAdapter(this, records, R.layout.list_item_heating_history, FROM, TO);
        historyList.setAdapter(adapter);
        // The list shows this view while it has no rows; its text switches between loading and no
        // records.
        historyList.setEmptyView(emptyView);

        // Starts at the current moment; loadDay cuts it back to midnight.
        day = Calendar.getInstance();
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(HeatingHistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Only the date fields change here, so the time of day left over is zeroed
                        // again in loadDay.
                        day.set(year, month, dayOfMonth);
                        loadDay();
                    }
                }, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        loadDay();
    }

    private void loadDay() {
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        dateButton.setText(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
        // The previous day's rows are removed before the request, so they never show under the new
        // date.
        records.clear();
        adapter.notifyDataSetChanged();
        emptyView.setText(R.string.public_loading);

        // The inverse of HeatingHistory.getLocalRecordTime: gateway-zone midnight as server time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The gateway zone is in seconds. With a zone of 3600, the day's midnight is sent as 23:00
        // of the day before, and the end is one second short of 24 hours later, so the range is
        // inclusive to the second.
        long begin = day.getTimeInMillis() - gateway.getTimeZone() * 1000L;
        historyPresenter.loadHeatingHistory(format.format(new Date(begin)),
                format.format(new Date(begin + 24 * 3600 * 1000L - 1000)));
    }

    /**
     * A missing temperature shows as "-" instead of a number.
     */
    private String formatTemperature(Float temperature) {
        return temperature == null ? "-" : getString(R.string.heating_history_temperature, temperature);
    }

    @Override
    public int getGatewayPosition() {
        return gatewayPosition;
    }

    @Override
    public int getThermostatPosition() {
        return thermostatPosition;
    }

    /**
     * Rebuilds every row from the reply; a missing record time shows "-", and the time is moved
     * into the gateway's zone to match the range sent by loadDay.
     */
    @Override
    public void showHistory(HeatingHistory[] histories) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        records.clear();
        for (HeatingHistory history : histories) {
            Map<String, String> record = new HashMap<>();
            record.put("time", history.getRecordTime() == null ? "-" :
                    format.format(history.getLocalRecordTime(gateway.getTimeZone())));
            record.put("current", formatTemperature(history.getCurrentTemperature()));
            record.put("target", formatTemperature(history.getTargetTemperature()));
            record.put("heating", getString(history.isHeatingStatus() ?
                    R.string.room_heating_status_heating : R.string.room_heating_status_stop));
            // Only the three known work modes get a label; any other value is shown as its number.
            switch (history.getWorkMode()) {
                case Thermostat.STANDBY_MODE:
                    record.put("mode", getString(R.string.room_mode_off));
                    break;
                case Thermostat.TIMING_MODE:
                    record.put("mode", getString(R.string.room_mode_program));
                    break;
                case Thermostat.MANUAL_MODE:
                    record.put("mode", getString(R.string.room_mode_manual));
                    break;
                default:
                    record.put("mode", String.valueOf(history.getWorkMode()));
            }
            records.add(record);
        }
        // Set after loading, so the empty view stops reading as loading and shows this text only
        // when the reply had no rows.
        emptyView.setText(R.string.heating_history_no_records);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAlarmOrError(int errorCode, boolean direct) {
        // Replaces the loading text first, so a failed load does not leave the list reading as
        // loading; the base class then shows the error.
        emptyView.setText(R.string.heating_history_no_records);
        super.showAlarmOrError(errorCode, direct);
    }
}
