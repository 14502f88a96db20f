/*
 * Displays and controls a model "1" thermostat. It is ThermostatActivity's screen, launched with
 * the same gateway and thermostat positions, with one addition: such a thermostat keeps a comfort,
 * an economy and a frost temperature, and the choice above the screen picks which of them the set
 * temperature shows and the temperature wheel sets. ThermostatPresenter.setTemperature stores the
 * new value under the same type once the thermostat accepts it.
 */
package com.velnorio.cloudwarm.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;

public class Thermostat186Activity extends ThermostatActivity {

    /**
     * Type of the chosen temperature as ThermostatPresenter.setTemperature takes it: 0 comfort,
     * 1 economy, 2 frost.
     */
    private int temperatureType = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_thermostat_186;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RadioGroup typeGroup = (RadioGroup) findViewById(R.id.rgTempType);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                temperatureType = checkedId == R.id.rbEconomy ? 1 : checkedId == R.id.rbFrost ? 2 : 0;
                ((TextView) findViewById(R.id.tvTempSet)).setText(String.valueOf(getSetTemperature()));
            }
        });
    }

    @Override
    protected float getSetTemperature() {
        switch (temperatureType) {
            case 1:
                return thermostat.getEconomyTemp();
            case 2:
                return thermostat.getFrostTemp();
            default:
                return thermostat.getComfortTemp();
        }
    }

    @Override
    protected int getTemperatureType() {
        return temperatureType;
    }
}
