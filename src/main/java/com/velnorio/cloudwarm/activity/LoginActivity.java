/*
 * Shows the login form and routes the user after sign-in. onCreate builds the views, listeners and
 * a LoginPresenter, then shows a welcome overlay and asks the presenter to schedule an automatic
 * login. The presenter answers through the LoginView callbacks, onLoginSuccess or
 * onLoginFailed, and both dismiss the loading dialog that the login button opens.
 * onLoginSuccess picks the next screen from the gateways held by the application's user, saves
 * that screen's class name in private shared preferences and finishes this activity. Back must be
 * pressed twice within two seconds to leave the app.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.LoginView;
import com.velnorio.cloudwarm.fragment.UpdateFragment;
import com.velnorio.cloudwarm.presenter.LoginPresenter;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.errors.ErrorMessages;

public class LoginActivity extends AppCompatActivity implements LoginView {

    private LinearLayout welcomeLayout;
    private TextView versionView;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView forgetPasswordView;
    private CheckBox rememberCheckBox;
    private Button loginButton;
    private Button registerButton;
    private RelativeLayout mainLayout;
    private Toolbar toolbar;
    private LoginPresenter loginPresenter;
    private LoadingDialog loadingDialog;
    private MainApplication app;
    /**
     * Fully qualified class name of the screen started by onLoginSuccess, saved under
     * "bottomActivity" in the "activityManagement" preferences; it starts empty.
     */
    private String bottomActivityName = "";

    /**
     * Created in onCreate, so it posts to the looper of the thread that runs onCreate, which is
     * the main thread.
     */
    private Handler handler;
    /**
     * Request code passed with the runtime permission request in onCreate.
     */
    private final int requestCode = 1;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {

            // Each run builds and shows a fresh UpdateFragment instance.
            UpdateFragment updateFragment = new UpdateFragment();
            updateFragment.show(getFragmentManager(), "UpdateFragment");
        }
    };

    @Override
    public void onForcedUpdate(){

        // Posting rather than showing directly runs the dialog code on the handler's thread
        // whichever thread the presenter calls from, and defers it until the current message
        // finishes.
        handler.post(updateRunnable);
    }

    // initialize views

    private void initViews(){

        usernameInput = (EditText) findViewById(R.id.editTextUsername);
        passwordInput = (EditText) findViewById(R.id.editTextPassword);
        rememberCheckBox = (CheckBox) findViewById(R.id.checkBoxSignedIn);
        forgetPasswordView = (TextView) findViewById(R.id.textViewForget);
        versionView = (TextView) findViewById(R.id.tvVersionNumber);
        loginButton = (Button) findViewById(R.id.buttonLogin);
        registerButton = (Button) findViewById(R.id.buttonRegister);
        welcomeLayout = (LinearLayout) findViewById(R.id.llWelcome);
        mainLayout = (RelativeLayout) findViewById(R.id.llMain);

        // Built once and reused: the login button shows it, and onLoginSuccess or
        // onLoginFailed dismiss it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.login_loginning));

        // Gets an empty string when the package info can't be read.
        versionView.setText(getVersionName());
    }

    // set listeners

    private void setListeners(){

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shown before signIn so that a reply arriving during the call, which dismisses
                // the dialog, can't come before the show.
                loadingDialog.show();
                // The raw field text is passed untrimmed, and empty fields are sent as empty
                // strings.
                loginPresenter.signIn(getUsername(), getPassword());
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // Opens the forgot-password web page in whatever app handles VIEW for that
                // address, with the app_language string appended as the language query value.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.portal.example/app/jump2forget.php?language="+
                        getResources().getString(R.string.app_language));
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    // get username
    public String getUsername(){

        return usernameInput.getText().toString();
    }

    // get password
    public String getPassword(){

        return passwordInput.getText().toString();
    }

    // navigate to the page that fits the user's gateways
    @Override
    public void onLoginSuccess(){

        Intent intent;
        Class cl;

        // Decision order: no gateways leads to BindGatewayActivity and several to
        // GatewayListActivity. Exactly one leads to a thermostat screen only when that gateway is
        // online and its boiler is not; otherwise it leads to GatewayActivity.
        if (app.getUser().getGateways().size() != 0){

            if (app.getUser().getGateways().size() == 1){

                if (app.getUser().getGateway(0).isOnline() &&
                        !app.getUser().getGateway(0).getBoiler().isOnline()){

                    // With exactly one thermostat on that gateway, its detail screen opens
                    // directly; with zero or several, the thermostat list opens instead.
                    if (app.getUser().getGateway(0).getThermostats().size() == 1){

                        intent = new Intent();

                        // The model string picks the detail screen, and any value other than "1"
                        // uses ThermostatActivity.
                        if (app.getUser().getGateway(0).getThermostat(0).getModel().equals(
                                "1")){

                            intent.setClass(LoginActivity.this, Thermostat186Activity.class);
                            cl = Thermostat186Activity.class;
                        }
                        else{

                            intent.setClass(LoginActivity.this, ThermostatActivity.class);
                            cl = ThermostatActivity.class;
                        }

                        bottomActivityName = cl.toString();
                        // Both positions index the user's lists, so 0 and 0 mean the first gateway
                        // and its first thermostat.
                        intent.putExtra("gatewayPosition", 0);
                        intent.putExtra("thermostatPosition", 0);
                        startActivity(intent);
                    }
                    else{

                        intent = new Intent();
                        intent.setClass(LoginActivity.this, ThermostatListActivity.class);
                        intent.putExtra("gatewayPosition", 0);
                        startActivity(intent);
                        cl = ThermostatListActivity.class;
                        bottomActivityName = cl.toString();
                    }
                }
                else{

                    intent = new Intent();
                    intent.setClass(LoginActivity.this, GatewayActivity.class);
                    intent.putExtra("gatewayPosition", 0);
                    startActivity(intent);
                    cl = GatewayActivity.class;
                    bottomActivityName = cl.toString();
                }
            }
            else{

                intent = new Intent();
                intent.setClass(LoginActivity.this, GatewayListActivity.class);
                startActivity(intent);
                cl = GatewayListActivity.class;
                bottomActivityName = cl.toString();
            }
        }
        else{

            intent = new Intent();
            intent.setClass(LoginActivity.this, BindGatewayActivity.class);
            startActivity(intent);
        }

        // store the name of the activity that now sits at the bottom of the stack

        bottomActivityName = bottomActivityName.substring(bottomActivityName.indexOf(" ") + 1);
        // The line above strips the "class " prefix that Class.toString() adds. In "class
        // com.velnorio.cloudwarm.activity.GatewayActivity" the first space is at index 5, so
        // substring(6) leaves the package-qualified name. An empty name has no space, so indexOf
        // gives -1 and substring(0) keeps it empty.
        Log.d("Bottom Activity Name", bottomActivityName);
        // Saved with commit, which writes synchronously, so the value is stored before finish ends
        // this screen.
        SharedPreferences preferences = getSharedPreferences("activityManagement", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bottomActivity", bottomActivityName);
        editor.commit();

        // Dismissed before finish so the dialog is not left attached to a finishing activity.
        loadingDialog.dismiss();
        // Finishing takes the login screen off the back stack, leaving the started screen below
        // any later ones.
        finish();
    }

    // show login error
    @Override
    public void onLoginFailed(int errorCode, boolean direct){

        // Closes the dialog opened by the login button. Hiding the welcome overlay afterwards
        // means a failed automatic login, which runs while the overlay is still shown, leaves the
        // user at the form.
        loadingDialog.dismiss();
        Snackbar.make(mainLayout,
                ErrorMessages.getErrorMessage(this, errorCode, direct),
                Snackbar.LENGTH_SHORT)
                .show();
        onAutoLoginSkipped();
    }

    // show welcome page
    public void showWelcome(){

        welcomeLayout.setVisibility(View.VISIBLE);
    }

    // hide welcome page
    @Override
    public void onAutoLoginSkipped(){

        welcomeLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUsername(String username) {

        usernameInput.setText(username);
    }

    @Override
    public void setPassword(String password) {

        passwordInput.setText(password);
    }

    @Override
    public void setKeepSignedIn(boolean checked) {

        rememberCheckBox.setChecked(checked);
    }

    @Override
    public boolean isKeepSignedIn() {

        if (rememberCheckBox.isChecked()){

            return true;
        }
        else{

            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Fully transparent, through the zero alpha byte, while this screen is in front; onPause
        // sets a solid colour and onResume restores transparency.
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        loginPresenter = new LoginPresenter(this);

        app = (MainApplication) getApplication();

        // Must exist before scheduleAutoLogin below, because the presenter can call
        // onForcedUpdate, which posts to it.
        handler = new Handler();

        // Only the write-storage grant is checked, but when it is missing all five permissions are
        // requested together under requestCode.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    }, requestCode);
        }

        // Views and listeners are set up before automatic login is scheduled, because the
        // presenter's callbacks use the inputs, the loading dialog and the app field assigned
        // above.
        initViews();
        setListeners();
        showWelcome();
        loginPresenter.scheduleAutoLogin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * Zero makes the first back press always show the hint, since any current time exceeds 2000
     * ms.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            long currentTime = System.currentTimeMillis();
            // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, so the second ends the
            // process. A second press at 12500 ms is 2500 ms later, so it shows the hint again and
            // restarts the window.
            if ((currentTime - lastBackPressTime) > 2000) {

                Snackbar.make(mainLayout,
                        getString(R.string.room_click_again_to_quit),
                        Snackbar.LENGTH_SHORT)
                        .show();
                lastBackPressTime = currentTime;
                // Returning true consumes the key so the default back handling does not close the
                // screen.
                return true;
            }
            else {

                System.exit(0);
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.muConfigWiFi) {

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ConfigWiFiActivity.class);
            intent.putExtra("login", false);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.cloudwarm_green));
    }

    @Override
    protected void onResume() {

        super.onResume();

        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    public String getVersionName() {

        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            // A versionName of "2.1" gives "V2.1".
            return "V" + versionName;
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return "";
    }
}
