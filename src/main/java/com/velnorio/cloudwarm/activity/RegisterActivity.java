/*
 * Collects the sign-up fields and hands them to RegisterPresenter, which answers through
 * onRegisterFailed or onRegisterSuccess. A tap on register shows the loading dialog first, and
 * each answer closes it before showing its result. The location lives in fields that
 * onLocationChosen overwrites, so a register tap sends the last choice, or empty strings if none
 * was made.
 */
package com.velnorio.cloudwarm.activity;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.fragment.ChooseLocationFragment;
import com.velnorio.cloudwarm.presenter.RegisterPresenter;
import com.velnorio.cloudwarm.view.RegisterView;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.errors.ErrorMessages;

/**
 * Sign-up screen, opened from the sign-in screen before any user exists, so it has no drawer.
 * The location comes from ChooseLocationFragment; a successful registration returns to sign in.
 */
public class RegisterActivity extends MyAppCompatActivity implements RegisterView {

    private EditText usernameEdit, passwordEdit, repeatPasswordEdit, emailEdit, phoneEdit;
    private TextView locationView;
    private LinearLayout mainLayout;
    private LoadingDialog loadingDialog;

    private RegisterPresenter registerPresenter;

    /**
     * Empty until a location is chosen; the presenter does not require one.
     */
    private String country = "", countryCode = "", province = "", city = "", owmId = "", zip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Set before initToolbar, which copies getTitle onto the toolbar before it becomes the
        // action bar.
        setTitle(R.string.login_register);
        initToolbar();

        // The presenter gets this screen as its RegisterView, so its results come back to the
        // callbacks below.
        registerPresenter = new RegisterPresenter(this);

        mainLayout = (LinearLayout) findViewById(R.id.llRegister);
        usernameEdit = (EditText) findViewById(R.id.etUsername);
        passwordEdit = (EditText) findViewById(R.id.etPassword);
        repeatPasswordEdit = (EditText) findViewById(R.id.etRepeatPassword);
        emailEdit = (EditText) findViewById(R.id.etEmail);
        phoneEdit = (EditText) findViewById(R.id.etPhone);
        locationView = (TextView) findViewById(R.id.tvLocation);
        Button registerButton = (Button) findViewById(R.id.btRegister);

        // One dialog is built here and reused for every register attempt.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.register_registering));

        // Each tap shows a new dialog, and its choice arrives in onLocationChosen.
        findViewById(R.id.llLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment chooseLocationFragment = new ChooseLocationFragment();
                chooseLocationFragment.show(getFragmentManager(), "chooseLocationFragment");
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the call so it covers the whole request; both result callbacks
                // dismiss it.
                loadingDialog.show();
                // Username, email and phone are trimmed, but both passwords go as typed, so spaces
                // at either end stay part of them.
                registerPresenter.register(usernameEdit.getText().toString().trim(),
                        passwordEdit.getText().toString(),
                        repeatPasswordEdit.getText().toString(),
                        emailEdit.getText().toString().trim(),
                        phoneEdit.getText().toString().trim(),
                        country, countryCode, province, city, owmId, zip,
                        getString(R.string.app_language));
            }
        });
    }

    @Override
    protected void initToolbar() {
        // Called first because setSupportActionBar in super replaces the toolbar's listeners, and
        // getSupportActionBar is set only after it.
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the sign-in screen below, the same as pressing back.
                finish();
            }
        });
    }

    @Override
    public void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode) {
        // A later choice replaces every field of an earlier one, including any left empty.
        this.country = country;
        this.countryCode = countryCode;
        this.province = province;
        this.city = city;
        this.owmId = owmId;
        this.zip = zipcode;
        // Same order as the profile screen: largest region first for "zh", city first otherwise.
        locationView.setText(getString(R.string.app_language).equals("zh") ?
                country + province + city :
                city + " " + province + " " + country);
    }

    @Override
    public void onRegisterFailed(int errorCode, boolean direct) {
        // errorCode and direct go unchanged to ErrorMessages, which turns them into the text shown
        // under mainLayout.
        dismissLoading();
        Snackbar.make(mainLayout, ErrorMessages.getErrorMessage(this, errorCode, direct),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onRegisterSuccess() {
        dismissLoading();
        // A Toast outlives this screen, which closes back to the sign-in screen below it.
        Toast.makeText(this, R.string.register_successfully, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Any exception from dismiss is printed and dropped, so a dialog that cannot close never stops
     * the result from being shown.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
