/*
 * Robolectric tests that drive the gateway screens against a local portal started before each
 * test, covering Wi-Fi set-up, binding, the gateway list, its row menu, the gateway picture and
 * the gateway hub. Each test signs in or opens its screen through the helper class Ui and then
 * acts on the views. It waits with Ui.waitFor or a snackbar wait, because portal replies arrive
 * asynchronously. The gateway list re-syncs itself 5 s after each sync comes back, so synced and
 * nextRefresh use the main looper's latest scheduled task to tell when a sync is in flight. That
 * keeps list changes from racing a refresh.
 */
package com.velnorio.cloudwarm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorio.api.ApiConfig;
import com.velnorio.api.WifiBoxApiImpl;
import com.velnorio.cloudwarm.activity.BindGatewayActivity;
import com.velnorio.cloudwarm.activity.BoilerActivity;
import com.velnorio.cloudwarm.activity.ConfigWiFiActivity;
import com.velnorio.cloudwarm.activity.GatewayActivity;
import com.velnorio.cloudwarm.activity.GatewayInfoActivity;
import com.velnorio.cloudwarm.activity.GatewayListActivity;
import com.velnorio.cloudwarm.activity.LoginActivity;
import com.velnorio.cloudwarm.activity.Thermostat186Activity;
import com.velnorio.cloudwarm.activity.ThermostatActivity;
import com.velnorio.cloudwarm.activity.ThermostatListActivity;
import com.velnorio.cloudwarm.activity.noritz.NoritzBoilerActivity;
import com.velnorio.cloudwarm.fragment.EnterKeyFragment;
import com.velnorio.cloudwarm.fragment.WifiConfiguringFragment;
import com.velnorio.api.UserApiImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gateway jobs: Wi-Fi set-up, bind, list, rename, unbind, picture and the gateway hub. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {

    /**
     * The Robolectric application, fetched again for every test in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        // The portal is started before anything talks to it, so that sign-in and the API calls
        // made by the tests have a server to reach.
        Ui.startPortal();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Closes the screens opened by the test, so that list refreshes and other posted work do
        // not carry over into the next test.
        Ui.leaveScreens();
    }

    @Test
    public void wifiSetUpSendsTheNetworkToTheGatewayAndCloses() throws Exception {
        // Location permission, an enabled network provider and a connection with a known SSID are
        // all set up before the screen opens, so that the first step can read and show "HomeNet".
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConfigWiFiActivity activity = openWifiSetUp();
        assertEquals("HomeNet", Ui.text(activity, R.id.tvSSID));

        Ui.type(activity, R.id.etPassword, "secret12");
        // The first click leaves the password step; the second starts sending the network to the
        // gateway.
        activity.findViewById(R.id.ivNext).performClick();
        activity.findViewById(R.id.ivNext).performClick();
        // The looper is drained so that the fragment swap posted by the second click has happened
        // before the fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.flFragment) instanceof WifiConfiguringFragment);

        // Waiting on the success snackbar also waits for the set-up to run to its end, after which
        // the screen must be finishing.
        Ui.waitForSnackbar(activity, app.getString(R.string.configure_wifi_device_config_success_simple));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiSetUpTimedOutOrOffWifiGoesBackToTheFirstStep() throws Exception {
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.WIFI_SERVICE);
        ConfigWiFiActivity activity = openWifiSetUp();
        activity.findViewById(R.id.ivNext).performClick();
        activity.findViewById(R.id.ivNext).performClick();

        Ui.waitForSnackbar(activity, app.getString(R.string.configure_wifi_timeout));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.flFragment) instanceof EnterKeyFragment);
        // After the timeout the first step is back, with no back arrow and the next arrow shown
        // again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivBack).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivNext).getVisibility());

        // Wi-Fi lost at step 1
        activity.findViewById(R.id.ivNext).performClick();
        // A null active network plus the connectivity broadcast makes the screen see Wi-Fi as lost
        // while it is on step 1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.flFragment) instanceof EnterKeyFragment);
        assertEquals(app.getString(R.string.configure_wifi_wifi_not_connected), Ui.text(activity, R.id.tvSSID));
    }

    @Test
    public void wifiLostWhileSetUpIsInTheBackgroundGoesBackToTheFirstStep() throws Exception {
        ActivityController<ConfigWiFiActivity> screen = Robolectric.buildActivity(ConfigWiFiActivity.class).setup();
        // The screen is paused, its state saved and it is stopped, so the connectivity broadcast
        // arrives while it is in the background.
        screen.pause().saveInstanceState(new Bundle()).stop();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // On resume the screen must act on the loss it missed: it shows the first step with the
        // next arrow hidden.
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getFragmentManager().findFragmentById(R.id.flFragment) instanceof EnterKeyFragment);
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.ivNext).getVisibility());
    }

    /** An account with no gateway starts on the bind screen, which checks the id before the portal does. */
    @Test
    public void bindScreenChecksTheIdBindsAndRoutesOn() throws Exception {
        // A fresh account with no gateway is registered, so that signing in routes to the bind
        // screen instead of the list.
        new UserApiImpl().register("other_user", "other123", "other@example.org", "0711111111",
                "Romania", "RO", "Cluj", "Cluj-Napoca", "681290", "400001", "en");
        Intent first = Ui.signIn("other_user", "other123");
        assertEquals(BindGatewayActivity.class.getName(), first.getComponent().getClassName());
        BindGatewayActivity activity = Ui.open(first);

        // The empty and the short ids are refused straight after the looper idles, with no wait,
        // so those checks run before anything is sent to the portal.
        bind(activity, "");
        assertEquals(Ui.error(19), ShadowToast.getTextOfLatestToast());
        bind(activity, "SHORT");
        assertEquals(Ui.error(28), ShadowToast.getTextOfLatestToast());
        bind(activity, "HOME000001");
        // An id that is already bound needs a portal round trip, so the refusal is waited for
        // instead of asserted at once.
        Ui.waitFor("the refusal", () -> Ui.error(20).equals(ShadowToast.getTextOfLatestToast()));

        bind(activity, "NEWGW00001");
        Ui.waitFor("the next screen", () -> activity.isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.add_device_successfully)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GatewayActivity.class.getName(), next.getComponent().getClassName());
        // The bound gateway is now the user's first gateway, so the hub opened next can find it at
        // position 0.
        assertEquals("NEWGW00001", MainApplication.getInstance().getUser().getGateway(0).getDeviceId());
    }

    @Test
    public void gatewayListBindsANamedGateway() throws Exception {
        // The signed-in account has three gateways, so the new gateway becomes row 3.
        GatewayListActivity activity = openList();
        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.muAddGateway, 0);
        Dialog dialog = Ui.dialog();
        ((EditText) dialog.findViewById(R.id.etDeviceName)).setText("Garage");
        ((EditText) dialog.findViewById(R.id.etDeviceID)).setText("GARAGE0004");
        Ui.confirm();

        Ui.waitForSnackbar(activity, app.getString(R.string.add_device_successfully));
        ListView list = listOf(activity);
        // The row is waited for because the list fills it only after the portal confirms the bind.
        Ui.waitFor("the new row", () -> "Garage".equals(rowText(list, 3, R.id.textViewDeviceName)));
        assertEquals("GARAGE0004", rowText(list, 3, R.id.textViewDeviceId));
    }

    @Test
    public void gatewayListShowsStatusRefreshesAndOpensAGateway() throws Exception {
        GatewayListActivity activity = openList();
        ListView list = listOf(activity);
        assertEquals("Home", rowText(list, 0, R.id.textViewDeviceName));
        assertEquals("HOME000001", rowText(list, 0, R.id.textViewDeviceId));
        // Row 0's gateway is online and has a boiler online, while row 2's boiler is offline;
        // every row starts with the default picture.
        assertEquals(R.drawable.online, resIdOf(list.getChildAt(0), R.id.imageViewEnterDevice));
        assertEquals(R.drawable.boiler_online, resIdOf(list.getChildAt(0), R.id.imageViewBoilerExist));
        assertEquals(R.drawable.boiler_offline, resIdOf(list.getChildAt(2), R.id.imageViewBoilerExist));
        assertEquals(R.drawable.devicelist, resIdOf(list.getChildAt(0), R.id.civDevice));

        // renamed elsewhere: the list shows it after its next 5 s refresh
        new WifiBoxApiImpl().setWifiBoxName(MainApplication.getInstance().getUser().getId(), ApiConfig.getToken(), "HOME000001", "Villa");
        nextRefresh();
        Ui.waitFor("the refreshed name", () -> "Villa".equals(rowText(list, 0, R.id.textViewDeviceName)));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent hub = shadowOf(activity).getNextStartedActivity();
        assertEquals(GatewayActivity.class.getName(), hub.getComponent().getClassName());
        // Row 0 opens the hub for that gateway, and its position is passed on as the extra.
        assertEquals(0, hub.getIntExtra("gatewayPosition", -1));
        // Row 2's gateway has a single thermostat, so the click skips the hub and opens that
        // thermostat, with thermostat position 0.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent thermostat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThermostatActivity.class.getName(), thermostat.getComponent().getClassName());
        assertEquals(2, thermostat.getIntExtra("gatewayPosition", -1));
        assertEquals(0, thermostat.getIntExtra("thermostatPosition", -1));
        // a model-"1" thermostat alone opens its own screen
        MainApplication.getInstance().getUser().getGateway(2).getThermostat(0).setModel("1");
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(Thermostat186Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheListStopsItsRefreshAndComingBackStartsIt() throws Exception {
        // A controller is kept so that the test can pause and resume the list itself.
        ActivityController<GatewayListActivity> screen = Ui.screen(Ui.signIn(Ui.USER, Ui.PASSWORD));
        ListView list = listOf(screen.get());
        Ui.waitFor("the rows", () -> list.getChildCount() == 3);
        // The first sync is waited for, so that the rename below cannot be overwritten by a reply
        // to a request sent before it.
        synced();
        new WifiBoxApiImpl().setWifiBoxName(MainApplication.getInstance().getUser().getId(), ApiConfig.getToken(), "HOME000001", "Villa");

        screen.pause();
        // no sync is left to run while the list is away
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 3000);

        screen.resume();
        // Resuming must start a sync again, because only a sync can bring in the name changed
        // through the API.
        Ui.waitFor("the refreshed name", () -> "Villa".equals(rowText(list, 0, R.id.textViewDeviceName)));
        synced();
    }

    @Test
    public void renameFromTheRowMenuSticksAndAnEmptyNameIsRefused() throws Exception {
        GatewayListActivity activity = openList();
        ListView list = listOf(activity);
        // Entry 0 of row 1's menu opens the rename dialog.
        rowMenu(list, 1, 0);
        ((EditText) Ui.dialog().findViewById(R.id.etDeviceName)).setText("Barn");
        Ui.confirm();
        Ui.waitFor("the new name", () -> "Barn".equals(rowText(list, 1, R.id.textViewDeviceName)));
        // The name must survive a refresh from the portal, which shows the rename reached the
        // server and not just the row.
        nextRefresh();
        Ui.waitFor("the refresh", () -> "Barn".equals(rowText(list, 1, R.id.textViewDeviceName)));

        rowMenu(list, 1, 0);
        ((EditText) Ui.dialog().findViewById(R.id.etDeviceName)).setText("");
        // An empty name is refused with a snackbar, and the row keeps its last accepted name.
        Ui.confirm();
        Ui.waitForSnackbar(activity, Ui.error(29));
        assertEquals("Barn", rowText(list, 1, R.id.textViewDeviceName));
    }

    @Test
    public void unbindFromTheRowMenuRemovesTheGatewayForGood() throws Exception {
        GatewayListActivity activity = openList();
        ListView list = listOf(activity);
        // Entry 1 of row 2's menu unbinds that gateway once the confirm dialog is accepted.
        rowMenu(list, 2, 1);
        Ui.confirm();
        Ui.waitFor("the row to go", () -> list.getChildCount() == 2);
        nextRefresh();
        // After a refresh there are still two rows, and row 1 is still "Cottage", so the unbound
        // gateway did not come back from the server.
        Ui.waitFor("the refresh", () -> list.getChildCount() == 2 && "Cottage".equals(rowText(list, 1, R.id.textViewDeviceName)));

        // Signing in again reloads the account, which shows the unbind is stored on the portal
        // side.
        Ui.signIn(Ui.USER, Ui.PASSWORD);
        assertEquals(2, MainApplication.getInstance().getUser().getGateways().size());
        assertNull(MainApplication.getInstance().getUser().getGateway("SHOP000003"));
    }

    @Test
    public void pictureUploadedOnTheInfoScreenIsDownloadedIntoTheList() throws Exception {
        // Camera and storage permissions are granted, so that the camera choice starts its capture
        // intent and the picture can be saved.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ui.signIn(Ui.USER, Ui.PASSWORD);
        GatewayInfoActivity info = Ui.open(new Intent(app, GatewayInfoActivity.class).putExtra("gatewayPosition", 0));
        info.findViewById(R.id.civGateway).performClick();
        Ui.dialog().findViewById(R.id.btFromCamera).performClick();
        // The camera activity is answered with an 8 by 8 bitmap in the "data" extra, standing for
        // the photo that was taken.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Ui.waitForSnackbar(info, app.getString(R.string.public_set_successfully));

        // The upload leaves exactly one file in the gateway's folder on external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), "Cloudwarm/HOME000001");
        File[] uploaded = folder.listFiles();
        assertEquals(1, uploaded.length);
        String name = uploaded[0].getName();
        // The file is deleted so that the list has to download it again before it can show the
        // picture.
        assertTrue(uploaded[0].delete());

        ListView list = listOf(Ui.open(new Intent(app, GatewayListActivity.class)));
        // Both conditions are needed: the file must be back on disk and row 0 must have moved off
        // the default drawable.
        Ui.waitFor("the downloaded picture", () -> new File(folder, name).exists()
                && resIdOf(list.getChildAt(0), R.id.civDevice) != R.drawable.devicelist);
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.civDevice)).getDrawable());
    }

    @Test
    public void hubTilesOpenTheRoomsAndBoilersOrSayDisconnected() throws Exception {
        Ui.signIn(Ui.USER, Ui.PASSWORD);
        GatewayActivity home = hub(0);
        assertEquals("Home", ((Toolbar) home.findViewById(R.id.my_toolbar)).getTitle().toString());
        assertEquals(ThermostatListActivity.class, next(home, R.id.llRoom));
        assertEquals(BoilerActivity.class, next(home, R.id.llBoiler));
        // Gateway 1's boiler opens a different boiler screen from gateway 0's.
        assertEquals(NoritzBoilerActivity.class, next(hub(1), R.id.llBoiler));

        GatewayActivity workshop = hub(2);
        String disconnected = app.getString(R.string.choose_boiler_room_boiler_disconnected);
        // Gateway 2's boiler is offline, so its tile shows the disconnected text and a click only
        // shows a toast, without starting a screen.
        assertEquals(disconnected, Ui.text(workshop, R.id.tvBoiler));
        workshop.findViewById(R.id.llBoiler).performClick();
        assertEquals(disconnected, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(workshop).getNextStartedActivity());
        assertEquals(ThermostatActivity.class, next(workshop, R.id.llRoom));
        // As on the list, a model-"1" thermostat switches the room tile to its own screen.
        MainApplication.getInstance().getUser().getGateway(2).getThermostat(0).setModel("1");
        assertEquals(Thermostat186Activity.class, next(workshop, R.id.llRoom));
    }

    /**
     * Reaches the Wi-Fi set-up screen from the login menu, as a user would.
     */
    private ConfigWiFiActivity openWifiSetUp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.muConfigWiFi);
        Intent intent;
        // Started intents are taken until one names a component, so that any intent without one
        // started before it is skipped.
        do {
            intent = shadowOf(login).getNextStartedActivity();
        } while (intent.getComponent() == null);
        ConfigWiFiActivity activity = Ui.open(intent);
        // 20 ms of looper time lets the screen's first delayed work run before the test acts on
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity;
    }

    @Test
    public void bindWhoseGatewayListReplyLacksAFieldSaysSo() throws Exception {
        Ui.signIn(Ui.USER, Ui.PASSWORD);
        BindGatewayActivity activity = Robolectric.buildActivity(BindGatewayActivity.class).setup().get();
        // The portal is told to leave the "boiler" field out of its replies, so that the bind
        // succeeds on the server but its follow-up reply cannot be read.
        portal.PortalServer.omit("boiler");
        bind(activity, "NEWGW00001");
        Ui.waitFor("the failure", () -> Ui.error(2).equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be closed once the failure is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Types an id into the bind screen, presses add and drains the looper once.
     */
    private static void bind(BindGatewayActivity activity, String id) {
        // The toasts are reset first, so that the latest toast can only come from this attempt.
        ShadowToast.reset();
        Ui.type(activity, R.id.etGatewayId, id);
        activity.findViewById(R.id.btAddGateway).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in as the standard user, whose first screen is the gateway list, and returns once its
     * three rows are shown.
     */
    private GatewayListActivity openList() throws Exception {
        GatewayListActivity activity = Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD));
        Ui.waitFor("the rows", () -> listOf(activity).getChildCount() == 3);
        // the sync that the list starts must not come back in the middle of a change
        synced();
        return activity;
    }

    /** Waits until the list's last sync has come back: it then schedules the next one in 5 s, the only task that far ahead. */
    private static void synced() throws Exception {
        // 3000 ms sits between the short delays of other posted work and the 5 s refresh delay, so
        // only a scheduled refresh passes this test.
        Ui.waitFor("the list's sync", () -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis()
                > SystemClock.uptimeMillis() + 3000);
    }

    /** Lets 5 s pass, so that the list syncs again, and waits for that sync. */
    private static void nextRefresh() throws Exception {
        // The first wait makes sure the pending refresh exists, so the 5 s idle does run it; the
        // second waits for that refresh's reply.
        synced();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        synced();
    }

    private static ListView listOf(Activity activity) {
        return (ListView) activity.findViewById(R.id.listViewDevice);
    }

    private static String rowText(ListView list, int position, int id) {
        View row = list.getChildAt(position);
        // A row that is not laid out yet gives null instead of throwing, so waitFor predicates can
        // keep polling.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resIdOf(View row, int id) {
        // Robolectric's shadow reports the drawable resource an image came from, so a picture from
        // a file can be told from the default icon.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Long-presses the row and picks the entry of its menu. */
    private static void rowMenu(ListView list, int position, int entry) {
        // The long-click listener is called directly on the row's view and position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        // The menu entry is picked in the latest alert dialog, and the looper is drained so the
        // entry's handler has run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GatewayActivity hub(int position) throws Exception {
        return Ui.open(new Intent(app, GatewayActivity.class).putExtra("gatewayPosition", position));
    }

    private static Class<?> next(Activity activity, int tile) throws Exception {
        activity.findViewById(tile).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The defaults differ (-1 against -2), so the check fails if either intent lacks the
        // gatewayPosition extra.
        assertEquals(activity.getIntent().getIntExtra("gatewayPosition", -1), intent.getIntExtra("gatewayPosition", -2));
        return Class.forName(intent.getComponent().getClassName());
    }
}
