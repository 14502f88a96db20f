/*
 * Builds a confirm/cancel dialog for choosing whether the boiler's heating target temperature is
 * set automatically or manually. The host activity is cast to AlarmRecordProvider, which both
 * supplies the Boiler and receives the chosen option.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.AlarmRecordProvider;
import com.velnorio.model.Boiler;

public class TargetTempSettingOptionFragment extends DialogFragment {
    private View settingsView;
    private AlarmRecordProvider host;
    private Boiler boiler;
    private AlertDialog optionsDialog;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws ClassCastException if the hosting activity is not an AlarmRecordProvider.
        host =(AlarmRecordProvider)(getActivity());
        boiler = host.getBoiler();
        settingsView = getActivity().getLayoutInflater().inflate(R.layout.fragment_target_temp_setting_options, null);
        final RadioButton autoButton =(RadioButton)settingsView.findViewById(R.id.rbAuto);
        RadioButton manualButton=(RadioButton)settingsView.findViewById(R.id.rbManual);
        // Only AUTO_TEMP_SETTING checks the auto button; any other stored value, not just
        // MANUAL_TEMP_SETTING, preselects manual.
        if (boiler.getHeatingTargetTempSettingOptions()==Boiler.AUTO_TEMP_SETTING){
            autoButton.setChecked(true);
        }else{
            manualButton.setChecked(true);
        }

        optionsDialog = new AlertDialog.Builder(getActivity(),R.style.mAlertDialog).setView(settingsView).setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm maps the auto button's state to AUTO_TEMP_SETTING or MANUAL_TEMP_SETTING
                // and hands it to the host; cancel leaves the setting unchanged.
                host.setTargetTempSettingOption(autoButton.isChecked()?Boiler.AUTO_TEMP_SETTING:Boiler.MANUAL_TEMP_SETTING);
            }
        }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

        return optionsDialog;
    }
}
