/*
 * Shows the Wi-Fi SSID and password fields for its ConfigWiFiActivity host, with a checkbox that
 * reveals the typed password. The SSID field shows either the activity's current SSID or a
 * not-connected string, chosen by useConnectedWifiSsid. It is rewritten on creation, on resume,
 * after the location checks and when the flag changes. Shortly after the view is built,
 * refreshSsid asks for fine-location permission on API 27 and above, or opens location settings
 * when no location provider is on. getPassword lets the host read the entered key.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.activity.ConfigWiFiActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class EnterKeyFragment extends Fragment {

    private static final String TAG = "EnterKeyFragment";
    private EditText ssidEditText;
    private EditText passwordEditText;
    private CheckBox showPasswordCheckBox;
    /**
     * Set in onCreateView; onResume and the location callbacks read it, so they rely on the view
     * having been created first.
     */
    ConfigWiFiActivity activity;
    /**
     * True shows the activity's SSID in the field, false the not-connected string; defaults to
     * true.
     */
    boolean useConnectedWifiSsid = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config_wifi_enter_key, container, false);
        ssidEditText = (EditText) view.findViewById(R.id.tvSSID);
        passwordEditText = (EditText) view.findViewById(R.id.etPassword);
        showPasswordCheckBox = (CheckBox) view.findViewById(R.id.cbShowPwd);

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked drops the password variation so the text shows in the clear; unchecked
                // restores TYPE_CLASS_TEXT with the password variation, which masks it.
                passwordEditText.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
        });
        // The cast throws ClassCastException if any other activity hosts this fragment.
        activity = (ConfigWiFiActivity) getActivity();
        ssidEditText.setText(useConnectedWifiSsid ? activity.getCurrentSsid() : getString(R.string.configure_wifi_wifi_not_connected));
        // The 10 ms delay runs the permission and location check after onCreateView has returned
        // instead of inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSsid();
            }
        }, 10L);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " resume set ssid");
        // Re-reading here refreshes the field when the user comes back, for example from the
        // location settings screen opened below.
        ssidEditText.setText(useConnectedWifiSsid ? activity.getCurrentSsid() : getString(R.string.configure_wifi_wifi_not_connected));
    }

    private void refreshSsid() {
        // Below API 27 the permission is not checked and only the location switch is tested.
        if(Build.VERSION.SDK_INT >= 27 && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, " request permission for find location");
            requestLocationPermission();
        } else {
            if(isLocationEnabled()) {
                Log.d(TAG, " has location permission and openLocation set ssid");

                ssidEditText.setText(useConnectedWifiSsid ? activity.getCurrentSsid() : getString(R.string.configure_wifi_wifi_not_connected));
            } else {
                Log.d(TAG, " didn't open location, emm..open");
                openLocationSettings();
            }
        }
    }

    private void requestLocationPermission() {
        // RxPermissions shows the system prompt if needed and delivers the grant result as a
        // Boolean to the consumer.
        new RxPermissions(getActivity()).request(android.Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if(granted) {
                    if(isLocationEnabled()) {
                        Log.d(TAG, " allow fine location and set ssid");
                        ssidEditText.setText(useConnectedWifiSsid ? activity.getCurrentSsid() : getString(R.string.configure_wifi_wifi_not_connected));
                    } else {
                        Log.d(TAG, " allow fine location but didn't open location");
                        openLocationSettings();
                    }
                } else {
                    Log.d(TAG, " refuse permission");
                    onLocationPermissionDenied();
                }
            }
        });
    }

    private void onLocationPermissionDenied() {

    }


    public String getPassword() {
        // Leading and trailing whitespace is removed, so "  pass1 " is returned as "pass1".
        return passwordEditText.getText().toString().trim();
    }

    public void setUseConnectedWifiSsid(boolean useConnectedWifiSsid) {
        this.useConnectedWifiSsid = useConnectedWifiSsid;
        // May be called before onCreateView or while the fragment is replaced. The flag is then
        // stored, and the text is applied once the view and activity exist again.
        if(ssidEditText!=null && isAdded())
            ssidEditText.setText(useConnectedWifiSsid ? activity.getCurrentSsid() : getString(R.string.configure_wifi_wifi_not_connected));
    }



    /**
     * 判断定位是否可用
     *
     */
    public boolean isLocationEnabled(){
        LocationManager service  = (LocationManager)getActivity().getApplication().getSystemService(getActivity().LOCATION_SERVICE);
        // 获取网络或卫星定位提供者可用状态
        if (service.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        return false;
    }

    /**
     * 打开设置页面让用户自己设置
     */
    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The field is not updated from a result here; it is set again in onResume when this
        // fragment's screen returns.
        startActivityForResult(intent, 0x0379);
    }
}
