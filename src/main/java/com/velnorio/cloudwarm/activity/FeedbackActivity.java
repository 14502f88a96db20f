/*
 * Collects a feedback form and sends it through FeedbackPresenter when the toolbar submit item is
 * tapped. The form holds a type picked from a spinner, free text, and phone and email prefilled
 * from the stored user, plus app and device details captured once in onCreate. The presenter
 * answers through FeedbackCallback: onSubmitFeedbackFailed reports a failure and keeps the form
 * open, while onFeedbackSubmitted reports success and closes it. Both callbacks dismiss the loading
 * dialog shown at submit.
 */
package com.velnorio.cloudwarm.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.FeedbackCallback;
import com.velnorio.cloudwarm.presenter.FeedbackPresenter;
import com.velnorio.cloudwarm.widget.Spinner.NiceSpinner;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.errors.ErrorMessages;

import java.util.Arrays;
import java.util.LinkedList;

public class FeedbackActivity extends MyNavigationActivity implements FeedbackCallback {
    private FeedbackPresenter feedbackSubmitter;
    private NiceSpinner typeSpinner;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText contentEdit;

    private String appVersion;
    private String deviceModel;
    private String platform;
    private String systemVersion;

    private LoadingDialog loadingDialog;

    @Override
    public void onSubmitFeedbackFailed(int errorCode, boolean direct) {
        loadingDialog.dismiss();
        Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(this, errorCode,direct), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onFeedbackSubmitted() {
        loadingDialog.dismiss();
        // A Toast outlives this screen, which closes at once.
        Toast.makeText(this, R.string.public_successfully, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.muSubmit:
                        // The dialog stays up until the presenter calls one of the two callbacks.
                        loadingDialog.show();
                        // The spinner's index, not its text, is sent, so its meaning depends on
                        // the list order built in onCreate.
                        feedbackSubmitter.submitFeedback( typeSpinner.getSelectedIndex(),  contentEdit.getText().toString(),  phoneEdit.getText().toString(), emailEdit.getText().toString(), appVersion, deviceModel, platform, systemVersion);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Returns this package's versionName, or an empty string if the lookup throws.
     */
    public String getVersionName() {
        try {
            return getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackSubmitter = new FeedbackPresenter(this);
        typeSpinner = (NiceSpinner) findViewById(R.id.nsFeedbackType);
        // Index order sent on submit: 0 function suggestion, 1 UI suggestion, 2 new requirement, 3
        // bug feedback, 4 other.
        LinkedList<String> typeSpinnerLinkedList = new LinkedList<>(Arrays.asList(
                getResources().getString(R.string.feedback_function_suggestion),
                getResources().getString(R.string.feedback_ui_suggestion),
                getResources().getString(R.string.feedback_new_requirement),
                getResources().getString(R.string.feedback_bug_feedback),
                getResources().getString(R.string.feedback_other)));
        typeSpinner.attachDataSource(typeSpinnerLinkedList);

        phoneEdit = (EditText) findViewById(R.id.etPhone);
        emailEdit = (EditText) findViewById(R.id.etEmail);
        contentEdit = (EditText) findViewById(R.id.etFeedback);
        phoneEdit.setText(application.getUser().getPhone());
        emailEdit.setText(application.getUser().getEmail());

        // Captured once here and sent unchanged with every submit; platform is always the fixed
        // string "Android".
        appVersion = getVersionName();
        deviceModel = android.os.Build.MODEL;
        platform = "Android";
        systemVersion = android.os.Build.VERSION.RELEASE;
        // Builds the same details again only for the log line below.
        String info="appVersion = "+ getVersionName()+"\ndeviceMode = "+android.os.Build.MODEL+"\nversionRelease = "+ android.os.Build.VERSION.RELEASE;
        Log.e("info", info);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_uploading));
    }
}
