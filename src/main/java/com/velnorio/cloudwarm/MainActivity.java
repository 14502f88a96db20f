/*
 * Sets the activity_base layout, stores the application object cast to MainApplication in app,
 * then calls the empty initViews hook.
 */
package com.velnorio.cloudwarm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

	public MainApplication app;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_base );

		this.app	= (MainApplication) this.getApplication();

		this.initViews();
	}

	public void initViews() {

	}
}
