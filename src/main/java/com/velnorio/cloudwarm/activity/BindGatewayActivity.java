/*
 * Lets the user type a gateway id to bind, then opens the screen that fits the refreshed gateway
 * list. A tap shows the loading dialog and asks the presenter to bind. The presenter answers
 * through the callback methods: success triggers a gateway reload, and each failure shows a toast
 * built from its error code. Once the gateways load, onGatewaysLoaded picks the next activity from
 * the user's gateways, records that class name in shared preferences as the bottom activity,
 * dismisses the dialog and finishes this screen.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.AddGatewayCallback;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.cloudwarm.presenter.GatewaySyncPresenter;
import com.velnorio.errors.ErrorMessages;

/**
 * Screen where the user enters a gateway id to bind; results come back through the
 * AddGatewayCallback callbacks.
 */
public class BindGatewayActivity extends MyNavigationActivity implements AddGatewayCallback {
    private EditText gatewayIdEditText;
    private TextView statusTextView;
    private Button addGatewayButton;
    /**
     * Created with this activity as its callback target, so its results arrive in the four
     * callback methods below.
     */
    private GatewaySyncPresenter gatewayPresenter;
    private LoadingDialog loadingDialog;
    private LinearLayout mainLayout;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_add_gateway;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gatewayPresenter = new GatewaySyncPresenter(this);
        initViews();
    }

    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        addGatewayButton = (Button) findViewById(R.id.btAddGateway);
        gatewayIdEditText = (EditText) findViewById(R.id.etGatewayId);
        statusTextView = (TextView) findViewById(R.id.tvAddGatewayStatus);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_loading));
        setupListeners();
    }

    private void setupListeners() {
        addGatewayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the request; dismissed in onAddGatewayFailed, onLoadGatewaysFailed or
                // onGatewaysLoaded.
                loadingDialog.show();
                // The id is sent exactly as typed, with no check or trimming here.
                gatewayPresenter.bindGateway(gatewayIdEditText.getText().toString());
            }
        });
    }

    @Override
    public void onAddGatewayFailed(final int errorCode, final boolean direct) {
        // Any exception from dismissing is swallowed so the error toast below is still shown.
        try {
            loadingDialog.dismiss();
        }catch (Exception e){

        }
        // ErrorMessages turns the code into display text, and the direct flag is passed to it
        // unchanged.
        Toast.makeText(BindGatewayActivity.this, ErrorMessages.getErrorMessage(BindGatewayActivity.this, errorCode, direct), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onLoadGatewaysFailed(int errorCode, boolean direct) {
        loadingDialog.dismiss();
        Toast.makeText(BindGatewayActivity.this, ErrorMessages.getErrorMessage(BindGatewayActivity.this, errorCode, direct), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGatewayAdded() {
        // After a successful bind the gateway list is reloaded; onGatewaysLoaded is then expected
        // to route to the next screen.
        gatewayPresenter.loadGateways();
        Toast.makeText(BindGatewayActivity.this, getString(R.string.add_device_successfully), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGatewaysLoaded() {
        Intent intent = new Intent();
        Class cls = null;
        // Routing works like this: exactly one gateway that is online while its boiler is offline
        // leads to thermostat screens, one gateway in any other state leads to GatewayActivity,
        // and zero or two or more gateways lead to GatewayListActivity. For example, with two
        // gateways the list screen opens without checking their state.
        if (application.getUser().getGateways().size() == 1){
            if (application.getUser().getGateway(0).isOnline() && !application.getUser().getGateway(0).getBoiler().isOnline()){
                if (application.getUser().getGateway(0).getThermostats().size() == 1){
                    // With a single thermostat, model "1" selects Thermostat186Activity and any
                    // other model selects ThermostatActivity; both receive position 0 for the
                    // gateway and the thermostat.
                    if (application.getUser().getGateway(0).getThermostat(0).getModel().equals("1")){
                        intent.setClass(this, Thermostat186Activity.class);
                        cls = Thermostat186Activity.class;
                    }else {
                        intent.setClass(this, ThermostatActivity.class);
                        cls = ThermostatActivity.class;
                    }
                    intent.putExtra("gatewayPosition",0);
                    intent.putExtra("thermostatPosition",0);
                    startActivity(intent);
                }else {
                    intent.setClass(this, ThermostatListActivity.class);
                    intent.putExtra("gatewayPosition",0);
                    startActivity(intent);
                    cls = ThermostatListActivity.class;
                }
            }else {
                intent.setClass(this, GatewayActivity.class);
                intent.putExtra("gatewayPosition",0);
                startActivity(intent);
                cls = GatewayActivity.class;
            }
        }else {
            intent.setClass(this, GatewayListActivity.class);
            startActivity(intent);
            cls = GatewayListActivity.class;
        }
        // Class.toString() yields "class <name>"; keep only the name
        String bottomActivityName = cls.toString().substring(cls.toString().indexOf(" ")+1);
        Log.d("Bottom Activity Name",bottomActivityName);
        // The name is saved under bottomActivity in the private activityManagement preferences.
        // For GatewayActivity the stored value is com.velnorio.cloudwarm.activity.GatewayActivity,
        // since that class is in this package. commit() writes synchronously before the screen
        // finishes.
        SharedPreferences.Editor editor = getSharedPreferences("activityManagement",Context.MODE_PRIVATE).edit();
        editor.putString("bottomActivity",bottomActivityName);
        editor.commit();

        loadingDialog.dismiss();
        // Finishing takes the bind screen off the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }
}
