/*
 * Builds a dialog asking whether to send the phone's time zone to the device, with a checkbox for
 * automatic daylight saving. The offset comes from the default TimeZone's raw offset. The checkbox
 * starts checked when that zone is in daylight time at the moment the dialog is built. On confirm
 * the offset in seconds and the checkbox state go to the host activity, which the activity's type
 * selects.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.activity.GatewayInfoActivity;
import com.velnorio.cloudwarm.view.TimeZoneSettingHost;
import com.velnorio.cloudwarm.view.ThermostatView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeZoneFragment extends DialogFragment {
    private View view;
    private CheckBox autoDaylightCheckBox;
    private AlertDialog timeZoneDialog;
    private boolean inDaylightTime;

    private TextView titleView;

    /**
     * Formats whole hours as a signed two-digit offset: 8 gives "+08:00", 0 gives "+00:00", -5
     * gives "-05:00" and -11 gives "-11:00".
     */
    private String formatUtcOffset(int offset){
        StringBuilder builder = new StringBuilder();
        if(offset >= 0){
            builder.append("");
            builder.append("+");
            if(offset < 10)
                builder.append("0");
            builder.append(offset);
        }else{
            if(offset > -10){
                builder.append("");
                builder.append("-0");
                builder.append(0 - offset);
            }else {
                builder.append("");
                builder.append(offset);
            }
        }
        builder.append(":00");
        return builder.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_time_zone, null);
        autoDaylightCheckBox = (CheckBox)view.findViewById(R.id.cbAutoDaylight);
        titleView = (TextView)view.findViewById(R.id.tvTitle);

        TimeZone timeZone = TimeZone.getDefault();

        final int rawOffsetHours = timeZone.getRawOffset() / 1000 / 3600;
        // Seconds keep half-hour zones exact: a raw offset of 19,800,000 ms gives 19800, while
        // integer hours would give 5. The raw offset excludes daylight saving.
        final int rawOffsetSeconds = timeZone.getRawOffset() / 1000;
        inDaylightTime = timeZone.inDaylightTime(new Date());
        List<String> timezones = new ArrayList<String>();
        for(int i=-11;i<=13;i++){
            timezones.add(formatUtcOffset(i));
        }


        // Thermostat hosts get a different title string.
        if(getActivity() instanceof ThermostatView){
            titleView.setText(getResources().getString(R.string.dialog_whether_sync_time_with_phone_2));
        }
        
        timeZoneDialog = new AlertDialog.Builder(getActivity(),R.style.mAlertDialog).setView(view).setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // GatewayInfoActivity hosts are called through TimeZoneSettingHost and
                // ThermostatView hosts directly; with any other host the confirm button does
                // nothing.
                if(getActivity() instanceof GatewayInfoActivity)
                    ((TimeZoneSettingHost) getActivity()).setTimeZone(rawOffsetSeconds, autoDaylightCheckBox.isChecked());
                else if(getActivity() instanceof ThermostatView)
                    ((ThermostatView) getActivity()).setTimeZone(rawOffsetSeconds, autoDaylightCheckBox.isChecked());

            }
        }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();

        // The dialog is only created above; DialogFragment shows the dialog this method returns.
        if(inDaylightTime){
            autoDaylightCheckBox.setChecked(true);
        }

        return timeZoneDialog;

    }
}
