/*
 * Shows the signed-in user's gateways in a swipeable list and acts as the view for
 * GatewayListPresenter. User actions go to the presenter, and results come back through the
 * GatewayListView callbacks below. Swiping a row shows edit and delete buttons, each of which
 * opens a confirm dialog. The toolbar's add item opens a bind dialog, and tapping an online row
 * opens a detail screen chosen by its boiler and thermostats. Rename, delete and bind share one
 * loading dialog that their result or error callbacks dismiss. While resumed, the activity polls
 * by starting a new sync five seconds after each successful one.
 */
package com.velnorio.cloudwarm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.GatewayListView;
import com.velnorio.cloudwarm.presenter.GatewayListPresenter;
import com.velnorio.cloudwarm.widget.GatewayAdapter;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.errors.ErrorMessages;
import com.velnorio.model.Gateway;

import java.util.List;

/**
 * Relies on application, contentContainer, toolbar, isForeground and showAlarmOrError, all
 * inherited from MyNavigationActivity.
 */
public class GatewayListActivity extends MyNavigationActivity implements GatewayListView {

    private GatewayListPresenter presenter;
    private SwipeMenuListView gatewayListView;
    private GatewayAdapter adapter;
    /**
     * Created with no arguments in onCreate, so it is bound to the main thread's looper and
     * refreshTask runs there.
     */
    private Handler refreshHandler;
    private LoadingDialog loadingDialog;
    /**
     * Row positions from the list view index into this list, and the presenter's rename and delete
     * calls take those same positions.
     */
    private List<Gateway> gateways;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // This runs on refreshHandler's thread after the delay. The sync result comes back
            // through onGatewaysSynced, which schedules the next run.
            presenter.syncGateways();
        }
    };

    /**
     * The result scales by screen density and the cast truncates, so 70 dp becomes 140 px at
     * density 2.0 and 210 px at 3.0.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Pre-fills the name and device ID from the row at position. Only the name is sent on confirm,
     * exactly as typed, including an empty string.
     */
    private void showEditDialog(final int position) {
        View editDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_gateway, null);
        final EditText nameEdit = (EditText) editDialogView.findViewById(R.id.etDeviceName);
        final TextView idView = (TextView) editDialogView.findViewById(R.id.tvDeviceID);
        nameEdit.setText(gateways.get(position).getName());
        idView.setText(gateways.get(position).getDeviceId());
        // The empty cancel listener is enough because the dialog closes itself when a button is
        // pressed.
        new AlertDialog.Builder(this, R.style.mAlertDialog).setView(editDialogView).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog is opened before the request and is closed only in
                // onGatewayRenamed or showRenameError.
                loadingDialog.show();
                presenter.renameGateway(position, nameEdit.getText().toString());
            }
        }).show();
    }

    /**
     * The inflated notification layout serves only as the dialog body. The final position captured
     * at swipe time is the one deleted on confirm.
     */
    private void showDeleteDialog(final int position) {
        final View notificationView = LayoutInflater.from(this).inflate(R.layout.dialog_notification, null);
        new AlertDialog.Builder(this, R.style.mAlertDialog).setView(notificationView).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.show();
                presenter.deleteGateway(position);
            }
        }).show();
    }

    private void initListView() {
        gatewayListView = (SwipeMenuListView) findViewById(R.id.listViewDevice);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The order of addMenuItem sets the indexes: edit is index 0 and delete is index
                // 1, which onMenuItemClick switches on. Each button is 70 dp wide.
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                editItem.setBackground(R.color.cloudwarm_green);
                editItem.setWidth(dpToPx(70));
                editItem.setIcon(R.drawable.edit);
                menu.addMenuItem(editItem);
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.cloudwarm_orange);
                deleteItem.setWidth(dpToPx(70));
                deleteItem.setIcon(R.drawable.delete);
                menu.addMenuItem(deleteItem);
            }
        };
        gatewayListView.setMenuCreator(creator);
        // Built here because onCreate runs initListView first, so the dialog exists before any
        // confirm button or callback touches it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.public_loading));
    }

    private void setListeners() {
        gatewayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on offline gateways are ignored.
                if (gateways.get(position).isOnline()) {
                    Intent launchIntent;
                    String extraKey;
                    // Routing rule: a gateway with an online boiler opens GatewayActivity.
                    // Otherwise exactly one thermostat opens its screen by model (Thermostat186Activity
                    // for model "1", else ThermostatActivity), and more than one
                    // opens ThermostatListActivity. With no thermostats the click does nothing.
                    if (gateways.get(position).getBoiler().isOnline()) {
                        launchIntent = new Intent();
                        launchIntent.setClass(GatewayListActivity.this, GatewayActivity.class);
                        extraKey = "gatewayPosition";
                    } else {
                        if (gateways.get(position).getThermostats().size() == 1) {
                            launchIntent = new Intent();
                            launchIntent.setClass(GatewayListActivity.this, gateways.get(position).getThermostat(0)
                                    .getModel().equals("1") ? Thermostat186Activity.class : ThermostatActivity.class);
                            launchIntent.putExtra("gatewayPosition", position);
                            // For a tap on row 3 whose gateway has one thermostat, the intent
                            // carries gatewayPosition 3 and thermostatPosition 0, the index of
                            // that thermostat.
                            position = 0;
                            extraKey = "thermostatPosition";
                        } else {
                            if (gateways.get(position).getThermostats().size() > 1) {
                                launchIntent = new Intent();
                                launchIntent.setClass(GatewayListActivity.this, ThermostatListActivity.class);
                                extraKey = "gatewayPosition";

                            } else {
                                //No thermostats
                                return;
                            }
                        }
                    }
                    // In the boiler and thermostat-list cases this puts the gateway row under
                    // gatewayPosition. In the single-thermostat case it puts thermostat index 0.
                    launchIntent.putExtra(extraKey, position);
                    startActivity(launchIntent);
                }
            }
        });
        gatewayListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Any index other than 0 or 1 falls through with no action.
                switch (index) {
                    case 0:
                        showEditDialog(position);
                        break;
                    case 1:
                        showDeleteDialog(position);
                        break;
                }
                return false;
            }
        });
    }

    private void setupAdapter() {
        // Given the same list reference that the rest of the activity reads by position.
        adapter = new GatewayAdapter(this, gateways);
        gatewayListView.setAdapter(adapter);
    }

    private void scheduleRefresh() {
        // Polling continues only while isForeground is set. Each sync that ends in onGatewaysSynced
        // posts the next sync 5000 ms later, so the cycle repeats itself rather than using a fixed
        // timer; a sync still pending is replaced, so only one cycle runs.
        if (isForeground) {
            Log.d("refresh", "gatewaylist");
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.postDelayed(refreshTask, 5000);
        }
    }

    /**
     * Both fields are read only when confirm is pressed, exactly as typed, with no checks in this
     * dialog.
     */
    private void showBindDialog() {
        final View addDeviceDialogView = LayoutInflater.from(GatewayListActivity.this).inflate(R.layout.dialog_bind_gateway, null);
        final EditText nameEdit = (EditText) addDeviceDialogView.findViewById(R.id.etDeviceName);
        final EditText idEdit = (EditText) addDeviceDialogView.findViewById(R.id.etDeviceID);
        new AlertDialog.Builder(GatewayListActivity.this, R.style.mAlertDialog)
                .setView(addDeviceDialogView)
                .setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadingDialog.show();
                        // The entered device ID and name are passed in that order. onGatewayBound
                        // then loads the new gateway by its ID.
                        presenter.bindGateway(idEdit.getText().toString(), nameEdit.getText().toString());
                    }
                })
                .show();
    }

    @Override
    public void onImageDownloaded(int position, String imagePath) {
        // The imagePath is stored by the presenter in the gateway model; only a redraw of the list
        // is needed here.
        Log.d("onGetTitle", "success");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSyncError(int errorCode, boolean direct) {
        // Sync failures never call scheduleRefresh, so polling stops until the next onResume
        // starts another sync.
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onGatewayBound(String deviceId) {
        // The loading dialog opened by the bind confirm is left open here. onGatewayLoaded and
        // showLoadError are the callbacks that close it.
        presenter.loadGateway(deviceId);
        Snackbar.make(contentContainer, getResources().getString(R.string.add_device_successfully),
                Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onGatewayRenamed(int position) {
        adapter.notifyDataSetChanged();
        // Any exception thrown by dismiss is caught and ignored so the callback can finish. Each
        // callback below repeats this pattern.
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void showRenameError(int errorCode, boolean direct) {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
        // ErrorMessages turns the error code and the direct flag into the text shown.
        Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(GatewayListActivity.this, errorCode, direct),
                Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onGatewayDeleted(int position) {
        adapter.notifyDataSetChanged();
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void showDeleteError(int errorCode, boolean direct) {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
        Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(GatewayListActivity.this, errorCode, direct),
                Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Passes the row position straight to the presenter, with no check against the size of the
     * list.
     */
    public void downloadImage(int position) {
        presenter.downloadImage(position);
    }

    @Override
    public void showLoadError(int errorCode, boolean direct) {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
        Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(GatewayListActivity.this, errorCode, direct),
                Snackbar.LENGTH_SHORT)
                .show();
    }

    @Override
    public void showBindError(int errorCode, boolean direct) {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
        // Bind failures, like sync failures, go through the inherited showAlarmOrError rather than
        // a snackbar.
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void showDownloadError(int errorCode, boolean direct) {

    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Replaces any item listener set before. It returns true for every item, but only
        // muAddGateway acts.
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.muAddGateway) {
                    //Add new Gateway
                    showBindDialog();
                }
                return true;
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_gateway_list;
    }

    @Override
    public void onGatewaysSynced() {
        adapter.notifyDataSetChanged();
        // Redraws first and then reschedules. This success path is the only place the poll
        // continues.
        scheduleRefresh();
    }

    @Override
    public void onGatewayLoaded() {
        // Redraws the list and closes the loading dialog that onGatewayBound left open.
        adapter.notifyDataSetChanged();
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GatewayListPresenter(this);
        // The list is read once each time the activity is created. Later redraws show whatever
        // this list holds at that moment.
        gateways = application.getUser().getGateways();
        // Must run before setListeners and setupAdapter, which both use gatewayListView.
        initListView();
        setListeners();
        setupAdapter();
        // The handler is created last. scheduleRefresh needs it before any presenter callback
        // reaches onGatewaysSynced.
        refreshHandler = new Handler();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gateway_list, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.refreshCredentials();
        // An immediate sync on every resume. It also starts the refresh chain through
        // onGatewaysSynced.
        presenter.syncGateways();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This removes only a pending post. If a sync already sent later ends in onGatewaysSynced,
        // scheduleRefresh posts again only while isForeground is set.
        refreshHandler.removeCallbacks(refreshTask);
    }
}
