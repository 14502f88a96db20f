package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.R;

/**
 * Base of the app's screens. It holds the application, whose user every screen reads, the toolbar
 * that initToolbar installs as the action bar, and whether the screen is in the foreground.
 */
public abstract class MyAppCompatActivity extends AppCompatActivity {

    protected MainApplication application;
    protected Toolbar toolbar;
    /**
     * True from onResume until onPause; the polling tasks do nothing while it is false.
     */
    protected boolean isForeground = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MainApplication) getApplication();
    }

    /**
     * Must run after the content view is set. Overrides call super first and then set their own
     * listeners on toolbar, because setSupportActionBar replaces the toolbar's item listener. The
     * toolbar gets the screen's label as its title before it becomes the action bar, so a title
     * that a screen sets later in onCreate is kept.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle(getTitle());
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    /**
     * Forgets the saved sign-in, so no automatic login follows, and opens the sign-in screen as
     * the only screen of a new task.
     */
    protected void logout() {
        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        editor.putBoolean("keepSignedIn", false);
        editor.remove("password");
        editor.commit();

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
