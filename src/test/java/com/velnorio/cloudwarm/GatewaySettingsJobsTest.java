/*
 * Robolectric tests for the settings of one gateway: the info screen with its clock, time zone,
 * name, unbind and outdoor-temperature source, the time-zone prompt on the thermostat screen, and
 * the weather-location dialog. Every test runs signed in, with the JVM default time zone set to
 * GMT. setUp saves the default zone and locale and tearDown restores them, since several tests
 * change them to steer what the screens compare against or offer. Screens are reached through the
 * gateway hub or by intents carrying gatewayPosition and thermostatPosition, and results are read
 * from snackbars, view texts and the signed-in user's data.
 */
package com.velnorio.cloudwarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorio.cloudwarm.activity.BoilerActivity;
import com.velnorio.cloudwarm.activity.GatewayActivity;
import com.velnorio.cloudwarm.activity.GatewayInfoActivity;
import com.velnorio.cloudwarm.activity.GatewayListActivity;
import com.velnorio.cloudwarm.activity.ThermostatActivity;
import com.velnorio.cloudwarm.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gateway settings jobs: gateway info, time zone, weather location and outdoor-temperature source. */
@RunWith(RobolectricTestRunner.class)
public class GatewaySettingsJobsTest {

    private Application app;
    /**
     * The JVM-wide default zone and locale, saved so that tearDown can undo the changes tests make
     * to them.
     */
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        Ui.startPortal();
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // A fixed GMT default makes the phone side of the time-zone comparison the same on every
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // Signing in last gives every test the standard user's gateways before it opens a screen.
        Ui.signIn(Ui.USER, Ui.PASSWORD);
    }

    @After
    public void tearDown() {
        Ui.leaveScreens();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void gatewayInfoShowsTheGatewaySyncsItsClockAndTimeZoneAndUnbindsIt() throws Exception {
        GatewayInfoActivity info = openInfo(0);
        // The weather location arrives after the screen opens, so it is waited for before the
        // other texts are checked.
        Ui.waitFor("the weather location", () -> "Bucuresti Bucuresti Romania".equals(Ui.text(info, R.id.tvWeatherLocation)));
        assertEquals("Home", Ui.text(info, R.id.tvName));
        assertEquals("HOME000001", Ui.text(info, R.id.tvGatewayId));
        assertEquals("Weather service", Ui.text(info, R.id.tvOutdoorTempSource));

        // Tapping the date sends the phone's clock to the gateway; the snackbar confirms it.
        info.findViewById(R.id.tvSyncDate).performClick();
        Ui.waitForSnackbar(info, app.getString(R.string.public_set_successfully));
        info.findViewById(R.id.tvTimeZone).performClick();
        // The looper is drained so that the time-zone dialog fragment is attached before its
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        confirmFragment(info, "timeZoneFragment");
        Ui.waitForSnackbar(info, app.getString(R.string.public_set_successfully));

        info.findViewById(R.id.tvUnbind).performClick();
        Ui.confirm();
        Ui.waitFor("the gateway list", () -> info.isFinishing());
        assertEquals(app.getString(R.string.gateway_info_unbound), ShadowToast.getTextOfLatestToast());
        assertEquals(GatewayListActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // The unbind goes back to the list and also drops the gateway from the user held in
        // memory.
        assertNull(MainApplication.getInstance().getUser().getGateway("HOME000001"));
    }

    @Test
    public void renameOnTheInfoScreenSticksAndAnEmptyNameIsRefused() throws Exception {
        GatewayInfoActivity info = openInfo(1);
        // A name of spaces alone is refused like an empty one.
        rename(info, "  ");
        Ui.waitForSnackbar(info, Ui.error(29));
        rename(info, "Chalet");
        Ui.waitForSnackbar(info, app.getString(R.string.public_set_successfully));
        assertEquals("Chalet", Ui.text(info, R.id.tvName));
        // A successful rename updates both the name row and the toolbar title.
        assertEquals("Chalet", ((Toolbar) info.findViewById(R.id.my_toolbar)).getTitle().toString());

        // Signing in again reads the name back from the portal, so the test checks what was
        // stored.
        Ui.signIn(Ui.USER, Ui.PASSWORD);
        assertEquals("Chalet", MainApplication.getInstance().getUser().getGateway("CTGE000002").getName());
    }

    @Test
    public void nameWithAnAmpersandAndEqualsSignSticks() throws Exception {
        GatewayInfoActivity info = openInfo(1);
        // "&" and "=" are characters with a meaning in form-encoded data; the round trip shows the
        // name reaches the portal whole.
        rename(info, "Barn & Loft = 2");
        Ui.waitForSnackbar(info, app.getString(R.string.public_set_successfully));

        Ui.signIn(Ui.USER, Ui.PASSWORD);
        assertEquals("Barn & Loft = 2", MainApplication.getInstance().getUser().getGateway("CTGE000002").getName());
    }

    /** The thermostat screen asks when the gateway's zone differs, or the phone keeps summer time and the gateway does not. */
    @Test
    public void timeZonePromptOpensOnlyWhenTheGatewayDiffersFromThePhone() throws Exception {
        // 7200000 ms is two hours east of GMT with no summer time.
        TimeZone.setDefault(new SimpleTimeZone(7200000, "Plus2"));
        ThermostatActivity first = openThermostat();
        CheckBox daylight = (CheckBox) prompt(first).findViewById(R.id.cbAutoDaylight);
        // The phone keeps no summer time, so the prompt offers automatic daylight saving
        // unchecked.
        assertFalse(daylight.isChecked());
        confirmFragment(first, "timeZoneFragment");
        Ui.waitForSnackbar(first, app.getString(R.string.public_set_successfully));

        // After confirming, the gateway matches the phone, so a new thermostat screen opens no
        // prompt.
        assertNull(prompt(openThermostat()));

        // Summer time runs from 1 January at 0 ms to the last millisecond of 31 December, so this
        // zone is on summer time all year.
        TimeZone.setDefault(new SimpleTimeZone(7200000, "Plus2Summer", Calendar.JANUARY, 1, 0, 0,
                Calendar.DECEMBER, 31, 0, 24 * 3600000 - 1));
        assertTrue(((CheckBox) prompt(openThermostat()).findViewById(R.id.cbAutoDaylight)).isChecked());
    }

    @Test
    public void weatherLocationChosenOnWheelsIsSetAndTheWeatherReloads() throws Exception {
        // A Romanian locale makes the wheels start on a country with province and city lists.
        Locale.setDefault(new Locale("ro", "RO"));
        ThermostatActivity thermostat = openThermostat();
        thermostat.findViewById(R.id.llWeather).performClick();
        // Each of the three steps is confirmed with what its wheel shows; the looper is drained
        // first so the dialog's content for that step has been built.
        for (int step = 0; step < 3; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            locationDialog(thermostat).findViewById(R.id.ivConfirm).performClick();
        }
        Ui.waitForSnackbar(thermostat, app.getString(R.string.public_set_successfully));
        Ui.waitFor("the new place", () -> "Bucuresti".equals(Ui.text(thermostat, R.id.tvLocation)));
    }

    @Test
    public void weatherLocationIsTypedWhereACountryHasNoProvinceList() throws Exception {
        // With a US locale the province and the city are typed into etEnter, not picked from a
        // wheel.
        Locale.setDefault(Locale.US);
        BoilerActivity boiler = Ui.open(new Intent(app, BoilerActivity.class).putExtra("gatewayPosition", 0));
        boiler.findViewById(R.id.llWeather).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = locationDialog(boiler);
        dialog.findViewById(R.id.ivConfirm).performClick();
        ((EditText) dialog.findViewById(R.id.etEnter)).setText("Texas");
        dialog.findViewById(R.id.ivConfirm).performClick();
        ((EditText) dialog.findViewById(R.id.etEnter)).setText("Austin");
        dialog.findViewById(R.id.ivConfirm).performClick();
        Ui.waitForSnackbar(boiler, app.getString(R.string.public_set_successfully));
        Ui.waitFor("the new place", () -> "Austin".equals(Ui.text(boiler, R.id.tvLocation)));

        GatewayInfoActivity info = openInfo(0);
        // The info screen shows the city, province and country read back from the portal.
        Ui.waitFor("the location read back", () -> "Austin Texas United States".equals(Ui.text(info, R.id.tvWeatherLocation)));
    }

    @Test
    public void countryWheelOffersTheCountriesWhereThePhonesCountryIsNotListed() throws Exception {
        // Japan is not among the listed countries, so the country step offers the wheel of
        // countries.
        Locale.setDefault(Locale.JAPAN);
        BoilerActivity boiler = Ui.open(new Intent(app, BoilerActivity.class).putExtra("gatewayPosition", 0));
        boiler.findViewById(R.id.llWeather).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = locationDialog(boiler);
        // Confirming takes the wheel's first entry and moves on to the next step.
        dialog.findViewById(R.id.ivConfirm).performClick();
        // the wheel's first country, China, has a province list
        assertEquals(app.getString(R.string.dialog_please_choose_province), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void outdoorTemperatureSourceChosenOnTheInfoScreenSticks() throws Exception {
        GatewayInfoActivity info = openInfo(0);
        Ui.waitFor("the source", () -> "Weather service".equals(Ui.text(info, R.id.tvOutdoorTempSource)));
        info.findViewById(R.id.llOutdoorTempSource).performClick();
        // Entry 1 of the source list is the boiler's outdoor sensor; entry 0 is the weather
        // service shown before.
        Ui.dialog().getListView().performItemClick(null, 1, 1);
        Ui.waitForSnackbar(info, app.getString(R.string.public_set_successfully));
        assertEquals("Boiler outdoor sensor", Ui.text(info, R.id.tvOutdoorTempSource));

        // A new info screen has to load the source again, so the chosen value is checked as read
        // back.
        GatewayInfoActivity again = openInfo(0);
        Ui.waitFor("the source read back", () -> "Boiler outdoor sensor".equals(Ui.text(again, R.id.tvOutdoorTempSource)));
    }

    /** Opens the info screen from the gateway hub's menu, as the user does. */
    private GatewayInfoActivity openInfo(int position) throws Exception {
        GatewayActivity hub = Ui.open(new Intent(app, GatewayActivity.class).putExtra("gatewayPosition", position));
        // The looper is drained so the hub's toolbar menu is built before its info entry is
        // triggered.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) hub.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.muGatewayInfo, 0);
        return Ui.open(shadowOf(hub).getNextStartedActivity());
    }

    /** The workshop's single thermostat, once its status and program have loaded. */
    private ThermostatActivity openThermostat() throws Exception {
        ThermostatActivity activity = Ui.open(new Intent(app, ThermostatActivity.class)
                .putExtra("gatewayPosition", 2).putExtra("thermostatPosition", 0));
        // The screen is ready once none of its own loading dialogs is still showing.
        Ui.waitFor("the thermostat", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof LoadingDialog && dialog.getOwnerActivity() == activity && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // Ui.settle runs after the loading dialogs close, so the time-zone check has had its
        // chance to add the prompt.
        Ui.settle();
        return activity;
    }

    private static Dialog prompt(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the screen opened no time-zone prompt, which is what the single-prompt
        // test checks for.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("timeZoneFragment");
        return fragment == null ? null : fragment.getDialog();
    }

    private static Dialog locationDialog(Activity activity) {
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("chooseLocationFragment")).getDialog();
    }

    /**
     * Presses the positive button of the alert dialog held by the dialog fragment with the given
     * tag.
     */
    private static void confirmFragment(Activity activity, String tag) {
        ((AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void rename(GatewayInfoActivity info, String name) {
        // Opens the rename dialog from the name row, types the name and confirms it.
        info.findViewById(R.id.llName).performClick();
        ((EditText) Ui.dialog().findViewById(R.id.etDeviceName)).setText(name);
        Ui.confirm();
    }
}
