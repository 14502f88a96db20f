/*
 * Acts as the hub for one gateway, chosen by the "gatewayPosition" extra as an index into the
 * stored user's gateway list. It labels the room and boiler entries with status text and routes
 * taps to a single thermostat, a thermostat list, a boiler screen, or gateway info, passing the
 * same position on. onCreate must resolve the gateway before initViews and initListeners, since
 * both read it.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.activity.noritz.NoritzBoilerActivity;
import com.velnorio.model.Gateway;

public class GatewayActivity extends MyNavigationActivity {
    private int gatewayPosition;
    private Gateway gateway;
    private LinearLayout roomLayout;
    private LinearLayout boilerLayout;
    private TextView roomText;
    private TextView boilerText;

    private void initViews() {
        roomLayout = (LinearLayout) findViewById(R.id.llRoom);
        boilerLayout = (LinearLayout) findViewById(R.id.llBoiler);
        roomText = (TextView) findViewById(R.id.tvRoom);
        boilerText = (TextView) findViewById(R.id.tvBoiler);
        // An offline gateway marks both entries as controller-disconnected; otherwise room and
        // boiler are checked separately, and anything online keeps the layout's own text.
        if (!gateway.isOnline()) {
            roomText.setText(getResources().getString(R.string.choose_boiler_room_master_controller_disconnected));
            boilerText.setText(getResources().getString(R.string.choose_boiler_room_master_controller_disconnected));
        } else {
            // The room counts as disconnected with no thermostats or with one offline thermostat;
            // two or more thermostats are never marked here.
            if (gateway.getThermostats().size() == 0 || (gateway.getThermostats().size() == 1 && !gateway.getThermostat(0).isOnline())) {
                roomText.setText(getResources().getString(R.string.choose_boiler_room_thermostat_disconnected));
            }
            if (!gateway.getBoiler().isOnline()) {
                boilerText.setText(getResources().getString(R.string.choose_boiler_room_boiler_disconnected));
            }
        }
    }

    private void initListeners() {
        roomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // done stays false when there are no thermostats or the only one is offline, which
                // leads to the toast below.
                boolean done = false;
                if (gateway.getThermostats().size() == 1) {
                    if (gateway.getThermostat(0).isOnline()) {
                        Intent intent = new Intent();
                        intent.setClass(GatewayActivity.this, gateway.getThermostat(0).getModel().equals("1")
                                ? Thermostat186Activity.class : ThermostatActivity.class);
                        intent.putExtra("gatewayPosition", gatewayPosition);
                        intent.putExtra("thermostatPosition", 0);
                        startActivity(intent);
                        done = true;
                    }
                } else if (gateway.getThermostats().size() > 1) {
                    Intent intent = new Intent();
                    intent.setClass(GatewayActivity.this, ThermostatListActivity.class);
                    intent.putExtra("gatewayPosition", gatewayPosition);
                    startActivity(intent);
                    done = true;
                }
                if (!done) {
                    Toast.makeText(GatewayActivity.this, getResources().getString(R.string.choose_boiler_room_thermostat_disconnected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        boilerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gateway.getBoiler().isOnline()) {
                    Intent intent = new Intent();
                    // A project code of "15604" opens NoritzBoilerActivity; every other code opens
                    // BoilerActivity.
                    if (gateway.getProjectCode().equals("15604")) {
                        intent.setClass(GatewayActivity.this, NoritzBoilerActivity.class);
                    } else {
                        intent.setClass(GatewayActivity.this, BoilerActivity.class);
                    }
                    intent.putExtra("gatewayPosition", gatewayPosition);
                    startActivity(intent);
                } else {
                    Toast.makeText(GatewayActivity.this, getResources().getString(R.string.choose_boiler_room_boiler_disconnected), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // The info item opens GatewayInfoActivity for the same gateway; the listener
                    // returns false after handling it.
                    case R.id.muGatewayInfo:
                        Intent intent = new Intent();
                        intent.setClass(GatewayActivity.this, GatewayInfoActivity.class);
                        intent.putExtra("gatewayPosition", gatewayPosition);
                        startActivity(intent);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_gateway;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gateway, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, the first gateway in the list.
        gatewayPosition = getIntent().getIntExtra("gatewayPosition", 0);
        gateway = application.getUser().getGateway(gatewayPosition);
        initViews();
        initListeners();
        toolbar.setTitle(gateway.getName());
    }

}
