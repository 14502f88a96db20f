/*
 * Shows an about screen with three tappable items. The privacy policy and credits entries each
 * open a dialog that renders a bundled HTML page chosen by the app_language string; the third item
 * is an update button. onCreate sets up the toolbar before the views, and the activity itself is
 * the click listener for all three items, with onClick dispatching on the view id. The update
 * button reads the isExistNewVersion flag twice: once at setup to restyle its label and colour,
 * and again on click to choose between opening the download URL and showing a snackbar.
 */
package com.velnorio.cloudwarm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;

public class AppInfoActivity extends MyAppCompatActivity implements View.OnClickListener {
    private TextView privacyPolicyView;
    private Button checkUpdateButton;
    /**
     * Used only as the anchor view for the "already latest" snackbar.
     */
    private ViewGroup bottomLayout;
    private TextView creditsView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        initToolbar();
        initViews();
    }

    private void initViews() {
        privacyPolicyView = (TextView) findViewById(R.id.tvPrivacyPolicy);
        creditsView = (TextView) findViewById(R.id.tvCredits);
        checkUpdateButton = (Button) findViewById(R.id.btCheckUpdate);
        bottomLayout = (ViewGroup) findViewById(R.id.rlBottom);
        // The flag is read here only at setup; if it changes later the button keeps its earlier
        // text and colour, but onClick checks the flag again.
        if (application.getApp().isExistNewVersion()){
            checkUpdateButton.setText(R.string.update_download_newversion);
            checkUpdateButton.setBackgroundColor(ContextCompat.getColor(this, R.color.cloudwarm_orange));
        }
        checkUpdateButton.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        creditsView.setOnClickListener(this);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow just finishes this screen instead of starting a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The app_language string picks the asset file, so a value of "en" loads
        // privacy-policy/en.html or credits/en.html; each language value needs a matching file in
        // both asset folders.
        String appLanguage = getString(R.string.app_language);
        WebView webView;
        switch (view.getId()){
            case R.id.tvPrivacyPolicy:
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_policy, null);
                new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setView(dialogView)
                        .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                // The WebView is found in the view inflated above, so the page can be loaded after
                // show() without keeping a reference to the dialog.
                webView = (WebView) dialogView.findViewById(R.id.wvPrivacyPolicy);
                webView.loadUrl("file:///android_asset/privacy-policy/" + appLanguage + ".html");
                break;
            case R.id.tvCredits:
                View creditsDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_credits, null);
                new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setView(creditsDialogView)
                        .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                webView = (WebView) creditsDialogView.findViewById(R.id.wvCredits);
                webView.loadUrl("file:///android_asset/credits/" + appLanguage + ".html");
                break;
            case R.id.btCheckUpdate:
                if (application.getApp().isExistNewVersion()){
                    Uri uri = Uri.parse(application.getApp().getDownloadURL());
                    // ACTION_VIEW passes the download URL to whatever installed app can view it;
                    // this screen stays open underneath.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else {
                    Snackbar.make(bottomLayout, R.string.dialog_this_version_is_already_latest, Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
