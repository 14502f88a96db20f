/*
 * Runs a three-step wizard that sends the phone's Wi-Fi password and current SSID to a device
 * through the shared MulticastSmartLinker. Step 0 shows EnterKeyFragment, step 1 shows
 * ConfigWifiOIFragment, and step 2 shows WifiConfiguringFragment while linking runs. The step
 * counter, the back and next arrow visibility and the fragment in R.id.flFragment are changed
 * together by onClick, the connectivity receiver and onTimeOut, so they always agree. The linker
 * answers through the OnSmartLinkListener callbacks, which are posted to the Handler before they
 * touch views. Losing Wi-Fi or a timeout sends the wizard back to step 0, and success closes the
 * activity.
 */
package com.velnorio.cloudwarm.activity;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.fragment.ConfigWifiOIFragment;
import com.velnorio.cloudwarm.fragment.EnterKeyFragment;
import com.velnorio.cloudwarm.fragment.WifiConfiguringFragment;

public class ConfigWiFiActivity extends MyAppCompatActivity implements View.OnClickListener, OnSmartLinkListener {
    protected MulticastSmartLinker smartLinker;
    private BroadcastReceiver networkReceiver;
    /**
     * Wizard position: 0 is key entry, 1 is the second page, 2 is linking in progress; onClick
     * handles only these three values.
     */
    private int step = 0;
    private FrameLayout fragmentContainer;
    private EnterKeyFragment enterKeyFragment;
    private WifiConfiguringFragment wifiConfiguringFragment;
    private ConfigWifiOIFragment configWifiOIFragment;
    private ImageView backButton;
    private ImageView nextButton;
    private RelativeLayout mainLayout;
    /**
     * Becomes true only when start returns without throwing, and stopSmartLink clears it again.
     */
    private boolean linking = false;
    /**
     * Created during construction, so posted work runs on the thread that built the activity.
     */
    private Handler handler = new Handler();

    /**
     * Always builds a new EnterKeyFragment and stores it in the field, so later password reads and
     * SSID flags go to the fragment actually on screen.
     */
    private void showEnterKeyFragment() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        enterKeyFragment = new EnterKeyFragment();
        transaction.replace(R.id.flFragment, enterKeyFragment);
        transaction.commit();
    }

    private void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.flFragment);
        mainLayout = (RelativeLayout) findViewById(R.id.llMain);
        backButton = (ImageView) findViewById(R.id.ivBack);
        nextButton = (ImageView) findViewById(R.id.ivNext);
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The linker is a singleton shared beyond this activity, which is why stopSmartLink, also
        // called from onDestroy, detaches its listener.
        smartLinker = MulticastSmartLinker.getInstance();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Only an active network of TYPE_WIFI counts; mobile data or no active network
                // (null) takes the reset branch below.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    enterKeyFragment.setUseConnectedWifiSsid(true);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    // Linking is stopped first so no callback from an aborted run arrives, then
                    // the wizard is forced back to step 0 from any step.
                    stopSmartLink();
                    enterKeyFragment.setUseConnectedWifiSsid(false);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    step = 0;
                    backButton.setVisibility(View.INVISIBLE);
                    if (enterKeyFragment == null) {
                        enterKeyFragment = new EnterKeyFragment();
                    }
                    transaction.replace(R.id.flFragment, enterKeyFragment);
                    transaction.commitAllowingStateLoss();
                    // Next stays hidden until a Wi-Fi broadcast takes the branch above and shows
                    // it again.
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The listener is removed before stop so onCompleted or onTimeOut cannot fire for a run the
     * user has left.
     */
    private void stopSmartLink() {
        smartLinker.setOnSmartLinkListener(null);
        smartLinker.stop();
        linking = false;
    }


    /**
     * Tapping the toolbar navigation icon closes the activity without stopping the linker here;
     * onDestroy stops it.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Strips the quotes that WifiInfo puts around a readable SSID, so "\"Home\"" becomes Home;
     * returns an empty string when the manager or the info is null.
     */
    public String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // Strip surrounding quotes
                if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    return ssid.substring(1, ssid.length() - 1);
                }
                return ssid;
            }
        }
        return "";
    }

    /**
     * Left empty: only onCompleted and onTimeOut change state, so per-module notices are ignored.
     */
    @Override
    public void onLinked(SmartLinkedModule module) {

    }

    @Override
    public void onClick(View view) {
        // One transaction per click, committed at the end even when no branch added a replace,
        // such as next at step 2 or back at step 0.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.ivNext:
                switch (step) {
                    case 0:
                        step = 1;
                        backButton.setVisibility(View.VISIBLE);
                        if (configWifiOIFragment == null) {
                            configWifiOIFragment = new ConfigWifiOIFragment();
                        }
                        transaction.replace(R.id.flFragment, configWifiOIFragment);
                        break;
                    // Next is hidden so linking cannot be started twice while the wizard sits at
                    // step 2.
                    case 1:
                        step = 2;
                        nextButton.setVisibility(View.INVISIBLE);
                        if (wifiConfiguringFragment == null) {
                            wifiConfiguringFragment = new WifiConfiguringFragment();
                        }
                        transaction.replace(R.id.flFragment, wifiConfiguringFragment);
                        try {
                            // The listener is set before start so that early callbacks reach this
                            // activity; the password comes from EnterKeyFragment and the SSID from
                            // the current connection.
                            smartLinker.setOnSmartLinkListener(this);
                            smartLinker.start(getApplicationContext(), enterKeyFragment.getPassword(), getCurrentSsid());
                            linking = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Back at step 0 does nothing; from step 2 the running link is stopped before
            // returning to step 1.
            case R.id.ivBack:
                switch (step) {
                    case 1:
                        step = 0;
                        backButton.setVisibility(View.INVISIBLE);
                        if (enterKeyFragment == null) {
                            enterKeyFragment = new EnterKeyFragment();
                        }
                        transaction.replace(R.id.flFragment, enterKeyFragment);
                        break;
                    case 2:
                        stopSmartLink();
                        step = 1;
                        nextButton.setVisibility(View.VISIBLE);
                        if (configWifiOIFragment == null) {
                            configWifiOIFragment = new ConfigWifiOIFragment();
                        }
                        transaction.replace(R.id.flFragment, configWifiOIFragment);
                        break;
                    default:
                        break;
                }

        }
        transaction.commit();
    }

    /**
     * Success path: the callback is posted to the Handler so the snackbar, stopping the linker and
     * finish all run on the handler's thread.
     */
    @Override
    public void onCompleted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(mainLayout, getString(R.string.configure_wifi_device_config_success_simple), Snackbar.LENGTH_SHORT).show();
                stopSmartLink();
                linking = false;
                finish();
            }
        });
    }

    /**
     * Timeout returns to step 0 like Wi-Fi loss, but next stays visible because the network is
     * still there for another try.
     */
    @Override
    public void onTimeOut() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(mainLayout, getString(R.string.configure_wifi_timeout), Snackbar.LENGTH_SHORT).show();
                stopSmartLink();
                linking = false;
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                step = 0;
                backButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                if (enterKeyFragment == null) {
                    enterKeyFragment = new EnterKeyFragment();
                }
                transaction.replace(R.id.flFragment, enterKeyFragment);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Order matters: views and the linker must exist before the receiver is registered, and the
     * first fragment is shown last.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_wifi2);
        initToolbar();
        initViews();
        registerNetworkReceiver();
        showEnterKeyFragment();
    }

    /**
     * Stopping the shared linker, with its listener detached, keeps it from sending on or calling
     * back into a destroyed activity; unregisterReceiver throws if the receiver is not registered,
     * hence the catch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSmartLink();
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
