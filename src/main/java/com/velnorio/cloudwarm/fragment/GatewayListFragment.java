/*
 * Activity whose onCreate only calls the superclass, setting no content view or other state.
 */
package com.velnorio.cloudwarm.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class GatewayListFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
