/*
 * Base for screens that sit inside a navigation drawer. onCreate inflates the shared base layout
 * and puts the subclass layout named by getContentLayoutId into the content container. It also
 * fills the drawer header from the inherited application's user and wires the drawer toggle and
 * item listener to this class. On every resume, the user's portrait is either loaded from a jpg in
 * a per-user folder on external storage or downloaded through a PortraitPresenter, which reports
 * back through onDownloadPortraitSuccess. Errors appear as Snackbars on the content container,
 * except that showAlarmOrError turns code 4 into an alarm dialog.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pgyersdk.feedback.PgyFeedback;
import com.pgyersdk.views.PgyerDialog;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.view.PortraitView;
import com.velnorio.cloudwarm.fragment.AlarmNotificationFragment;
import com.velnorio.cloudwarm.presenter.PortraitPresenter;
import com.velnorio.errors.ErrorMessages;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public abstract class MyNavigationActivity extends MyAppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PortraitView {

    /**
     * Holds the subclass layout and anchors every Snackbar this class shows.
     */
    protected LinearLayout contentContainer;
    protected CircleImageView portraitView;
    protected TextView usernameView;
    protected TextView emailView;
    protected DrawerLayout drawerLayout;
    /**
     * One instance per activity, created in onCreate and reused, so showAlarmOrError can check
     * whether its dialog is already up.
     */
    protected AlarmNotificationFragment alarmFragment;

    private PortraitPresenter portraitLoader;
    /**
     * External storage path plus "/Cloudwarm/" plus the user id; user id 42 gives
     * "<storage>/Cloudwarm/42". It is set in onCreate from the application's user, so a user must
     * already be loaded.
     */
    private String portraitDirectory;
    private Context context;
    private Handler handler;

    private Runnable feedbackRunnable = new Runnable() {
        @Override
        public void run() {

            PgyerDialog.setDialogTitleBackgroundColor("#72BB38");
            PgyerDialog.setDialogTitleTextColor("#FFFFFF");

            PgyFeedback.getInstance().showDialog(context);
            PgyFeedback.getInstance().setMoreParam("User ID",
                    application.getUser().getId());

            for (int i = 0; i < application.getUser().getGateways().size(); i++) {

                PgyFeedback.getInstance().setMoreParam("Gateway ID - " + i,
                        application.getUser().getGateway(i).getDeviceId());
            }
        }
    };

    /**
     * Layout resource supplied by each subclass, inflated into contentContainer during onCreate.
     */
    protected abstract int getContentLayoutId();

    @Override
    public void onDownloadPortraitFailed(int errorCode, boolean direct){

        Snackbar.make(contentContainer,
                ErrorMessages.getErrorMessage(this, errorCode, direct),
                Snackbar.LENGTH_SHORT)
                .show();
    }

    public void showAlarmOrError(int errorCode, boolean direct){

        // Only code 4 with direct false becomes an alarm dialog. Code 4 with
        // direct true, and every other code, falls through to the Snackbar.
        if (errorCode == 4 && !direct) {

            if (alarmFragment != null) {

                // A null dialog means the fragment has not built one yet, so it is shown. An
                // existing dialog that is already showing blocks a second show, so repeated code-4
                // errors do not stack.
                if (alarmFragment.getAlertDialog() != null) {

                    if (!alarmFragment.getAlertDialog().isShowing()) {

                        try {

                            alarmFragment.show(getFragmentManager(), "alarmNotificationFragment");
                        }
                        catch (Exception e) {

                            // the fragment may fail to show; the alarm is then skipped
                        }
                    }
                }
                else {

                    try {

                        alarmFragment.show(getFragmentManager(), "alarmNotificationFragment");
                    }
                    catch (Exception e) {

                        // the fragment may fail to show; the alarm is then skipped
                    }
                }
            }
        }
        else {

            Snackbar.make(contentContainer,
                    ErrorMessages.getErrorMessage(this, errorCode, direct),
                    Snackbar.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // The presenter gets this activity as its PortraitView, so it can call
        // onDownloadPortraitSuccess back.
        portraitLoader = new PortraitPresenter(this);
        context = this;
        handler = new Handler();
        portraitDirectory = Environment.getExternalStorageDirectory().getPath() + "/Cloudwarm/" +
                application.getUser().getId();

        contentContainer = (LinearLayout) findViewById(R.id.llMain);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);

        portraitView = (CircleImageView) headerView.findViewById(R.id.civNavPortrait);
        usernameView = (TextView) headerView.findViewById(R.id.tvNavUsername);
        emailView = (TextView) headerView.findViewById(R.id.tvNavEmail);

        MenuItem infoItem = navigationView.getMenu().findItem(R.id.nav_info);
        View actionView = infoItem.getActionView();
        TextView msgView = (TextView) actionView.findViewById(R.id.tvMsg);
        // The badge on the info item is visible only when the application's version info reports a
        // newer version.
        msgView.setVisibility(application.getApp().isExistNewVersion() ?
                View.VISIBLE : View.GONE);

        alarmFragment = new AlarmNotificationFragment();

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing first leaves the container holding only the subclass layout.
        contentContainer.removeAllViews();
        // Inflating with a null parent drops the root layout parameters of the inflated view, so
        // MATCH_PARENT in both directions is supplied here.
        contentContainer.addView(inflater.inflate(getContentLayoutId(), null),
                layoutParams);

        // initToolbar is inherited and runs before the toggle below, which is built with the
        // inherited toolbar field.
        initToolbar();
        usernameView.setText(application.getUser().getUsername());
        emailView.setText(application.getUser().getEmail());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's drawer button to drawerLayout and is registered as its
        // drawer listener, so the button follows the open and closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
    }

    private void syncPortrait() {

        // The server name is compared with the literal string "null", meaning no server portrait.
        // With server "null", the local file loads only if a local name exists. A local name equal
        // to the server name loads the local file, and a different or missing local name downloads
        // from the server.
        if (application.getUser().getServerPortraitName().equals("null")) {

            if (application.getUser().getLocalPortraitName() != null) {

                loadLocalPortrait();
            }
        }
        else if (application.getUser().getLocalPortraitName() != null) {

            if (!application.getUser().getLocalPortraitName()
                    .equals(application.getUser().getServerPortraitName())) {

                Log.d("local portrait name", application.getUser().getLocalPortraitName());
                Log.d("server portrait name", application.getUser().getServerPortraitName());
                Log.d("portrait", "get server");

                portraitLoader.downloadPortrait();
            }
            else {

                loadLocalPortrait();

                Log.d("portrait", "get local");
            }
        }
        else {

            portraitLoader.downloadPortrait();

            Log.d("portrait", "get server first");
        }
    }

    private void loadLocalPortrait() {

        // Whatever jpg is found in the user's folder is used; a null result or a missing file
        // leaves the current image unchanged.
        File file = GatewayImageStore.getFile(portraitDirectory, "jpg");

        if (file != null) {

            if (file.exists()) {

                portraitView.setImageURI(Uri.parse(file.getPath()));
            }
        }

    }

    @Override
    public void onDownloadPortraitSuccess() {

        // Re-reads the file from disk, so whatever the presenter last wrote there is displayed.
        loadLocalPortrait();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent intent = new Intent();
        Class destinationClass = null;

        switch (id) {

            case R.id.nav_account:

                // The instanceof guards stop a screen from starting another copy of itself; the
                // info and Wi-Fi items have no guard and always start a new screen.
                if (!(this instanceof UserInfoActivity)) {

                    destinationClass = UserInfoActivity.class;
                    intent.setClass(this, destinationClass);
                    startActivity(intent);
                }
                break;
            case R.id.nav_help:

                if (!(this instanceof FAQActivity)) {

                    destinationClass = FAQActivity.class;
                    intent.setClass(this, destinationClass);
                    startActivity(intent);
                }
                break;
            case R.id.nav_info:

                destinationClass = AppInfoActivity.class;
                intent.setClass(this, destinationClass);
                startActivity(intent);
                break;
            case R.id.nav_send:

                if (!(this instanceof FeedbackActivity)) {

                    destinationClass = FeedbackActivity.class;
                    intent.setClass(this, destinationClass);
                    startActivity(intent);
                }

                break;
            case R.id.nav_wifi:

                destinationClass = ConfigWiFiActivity.class;
                intent.setClass(this, destinationClass);
                startActivity(intent);
                break;
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to mark the tapped item as selected.
        return false;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every resume, not only at creation, so a portrait changed elsewhere is picked up
        // on return.
        syncPortrait();
    }
}
