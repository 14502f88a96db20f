/*
 * Inflates the screen shown while Wi-Fi configuration is in progress and colors its water-wave
 * view with the green color resource; it keeps no other state or logic.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.widget.WaterWaveView;

public class WifiConfiguringFragment extends Fragment {
    private WaterWaveView waterWaveView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_configuring, container, false);
        waterWaveView = (WaterWaveView)view.findViewById(R.id.wwvConfiguring);
        // The wave color is set once, when the view is created.
        waterWaveView.setWaveColor(getResources().getColor(R.color.cloudwarm_green));
        return view;
    }
}
