/*
 * Welcome screen that sets no content view and only runs the default creation.
 */
package com.velnorio.cloudwarm.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class WelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
