/*
 * Blinks a view's background between light grey and white for as long as the fragment's view
 * exists. A Timer thread fires every 150 ms and posts the toggle to a Handler, so the colour
 * change runs on the thread that created the view.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnorio.cloudwarm.R;

import java.util.Timer;
import java.util.TimerTask;

public class ConfigWifiOIFragment extends Fragment {
    private View wifiView;
    /**
     * Flips isHighlighted and paints the matching colour, so two ticks make one 300 ms blink
     * cycle.
     */
    Runnable blinkRunnable = new Runnable() {
        public void run() {
            if (isHighlighted) {
                isHighlighted = false;
                wifiView.setBackgroundColor(Color.parseColor("#EAEAEA"));
            } else {
                isHighlighted = true;
                wifiView.setBackgroundColor(Color.WHITE);
            }
        }
    };
    TimerTask timerTask;
    Timer timer;
    Handler handler;
    boolean isHighlighted = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_config_wifi_oi, container, false);
        wifiView = v.findViewById(R.id.vWiFi);
        // The Handler is created here, on the thread running onCreateView, so posted toggles run
        // on that thread's looper instead of the timer thread.
        handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(blinkRunnable);
            }
        };
        timer = new Timer();
        // The first tick runs with no delay, then one follows every 150 ms.
        timer.schedule(timerTask, 0, 150);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer thread so that no further toggles are posted once the view is gone.
        timer.cancel();
        timer = null;
        timerTask = null;
    }
}
