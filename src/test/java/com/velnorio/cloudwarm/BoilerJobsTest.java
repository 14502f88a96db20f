/*
 * Robolectric tests of the boiler screen; each test signs in during setUp and leaves its screens
 * in tearDown. openBoiler reaches the screen as a user would: it opens the gateway hub for the
 * gateway's position in the list, taps the boiler and waits until the current heating temperature
 * shows, which marks the first status reply. The tests then use taps, wheel picks and touch
 * gestures, and check the text shown, the snackbars and, by reopening the screen, what the portal
 * kept. Some tests change the Boiler model in MainApplication directly to reach states that the
 * portal does not give.
 */
package com.velnorio.cloudwarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnorio.cloudwarm.activity.BoilerActivity;
import com.velnorio.cloudwarm.activity.GatewayActivity;
import com.velnorio.cloudwarm.activity.noritz.NoritzBoilerActivity;
import com.velnorio.cloudwarm.widget.wheel.WheelView;
import com.velnorio.model.Boiler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The boiler screen's jobs: monitor, work mode, heating and hot-water targets, reset, the Noritz screen. */
@RunWith(RobolectricTestRunner.class)
public class BoilerJobsTest {

    @Before
    public void setUp() throws Exception {
        Ui.startPortal();
        // The Intent is discarded, since the tests open their screens by Intent and need only the
        // signed-in user in MainApplication; BoilerTechnicalJobsTest calls this same setUp.
        Ui.signIn(Ui.USER, Ui.PASSWORD);
    }

    @After
    public void tearDown() {
        // BoilerTechnicalJobsTest's tearDown runs this as well.
        Ui.leaveScreens();
    }

    @Test
    public void monitorShowsTheBoilerAndTheWeather() throws Exception {
        BoilerActivity boiler = openBoiler("HOME000001");

        assertEquals(BoilerActivity.class, boiler.getClass());
        assertEquals("52.5", Ui.text(boiler, R.id.tvHeatingCurrentTemp));
        assertEquals("1.5", Ui.text(boiler, R.id.tvPressure));
        assertEquals("60", Ui.text(boiler, R.id.tvSetTemperature));
        assertEquals("50", Ui.text(boiler, R.id.tvTempDomesticTarget));
        // Mode 0 is the winter line in assertModeShown's order.
        assertModeShown(boiler, 0);
        assertEquals(string(R.string.boiler_heating_status_heating), Ui.text(boiler, R.id.tvHeating));
        assertEquals(string(R.string.boiler_tech_have_flame), Ui.text(boiler, R.id.tvFlame));
        assertEquals(string(R.string.boiler_normal), Ui.text(boiler, R.id.tvError));
        assertEquals(View.VISIBLE, boiler.findViewById(R.id.ivHeatingTargetTempSet).getVisibility());
        // The place name comes in after the status, so the test waits for it; the outside
        // temperature only has to parse as an integer.
        Ui.waitForText(boiler, R.id.tvLocation, "Bucuresti");
        Integer.parseInt(Ui.text(boiler, R.id.tvTempOut));
    }

    @Test
    public void workModeChangeShowsAndReadsBack() throws Exception {
        BoilerActivity boiler = openBoiler("HOME000001");

        // The summer line shows at once, before the snackbar confirms; reopening the screen checks
        // that the mode was kept and that heating shows as stopped.
        boiler.findViewById(R.id.rlSummer).performClick();

        assertModeShown(boiler, 1);
        Ui.waitForSnackbar(boiler, string(R.string.boiler_changed_to_summer));
        BoilerActivity again = openBoiler("HOME000001");
        assertModeShown(again, 1);
        assertEquals(string(R.string.boiler_heating_status_stop), Ui.text(again, R.id.tvHeating));
    }

    @Test
    public void heatingTargetIsPickedFromThirtyToTheMaximum() throws Exception {
        BoilerActivity boiler = openBoiler("HOME000001");

        boiler.findViewById(R.id.llSetTemperature).performClick();
        WheelView wheel = wheel();
        assertEquals("60", wheel.getCurrentItemValue());
        // a drag up by fifteen rows moves the wheel on by fifteen
        shadowOf(Looper.getMainLooper()).idle();
        // The wheel's height is taken as five rows, so the drag starts at the middle and moves up
        // 15 row heights: from 60, fifteen rows on gives 75.
        float y = wheel.getHeight() / 2f, rows = wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y - 15 * rows, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y - 15 * rows, 0));
        assertEquals("75", wheel.getCurrentItemValue());
        assertWheelRuns(wheel, "30", "80");
        // The range check moved the wheel, so the pick is set again; the item index is the value
        // minus 30, so 45 selects 75.
        wheel.setCurrentItem(75 - 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();

        assertEquals("75", Ui.text(boiler, R.id.tvSetTemperature));
        Ui.waitForSnackbar(boiler, string(R.string.public_set_successfully));
        // A new screen reads the target back from the portal.
        assertEquals("75", Ui.text(openBoiler("HOME000001"), R.id.tvSetTemperature));
    }

    @Test
    public void hotWaterTargetIsPickedFromThirtyToSixty() throws Exception {
        BoilerActivity boiler = openBoiler("HOME000001");

        boiler.findViewById(R.id.llTempDomestic).performClick();
        WheelView wheel = wheel();
        assertEquals("50", wheel.getCurrentItemValue());
        assertWheelRuns(wheel, "30", "60");
        // The same 30-based indexing applies: 55 - 30 = 25.
        wheel.setCurrentItem(55 - 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();

        assertEquals("55", Ui.text(boiler, R.id.tvTempDomesticTarget));
        Ui.waitForSnackbar(boiler, string(R.string.public_set_successfully));
        assertEquals("55", Ui.text(openBoiler("HOME000001"), R.id.tvTempDomesticTarget));
    }

    @Test
    public void resetIsSentOnlyForALockedError() throws Exception {
        BoilerActivity boiler = openBoiler("CTGE000002");
        // This gateway reports E12, the locked error for which a reset is sent.
        assertEquals("E12", Ui.text(boiler, R.id.tvError));

        boiler.findViewById(R.id.ivRS).performClick();
        Ui.waitForSnackbar(boiler, string(R.string.boiler_sent_reset_signal));
        // cleared by the next poll, with no other action
        Ui.waitForText(boiler, R.id.tvError, string(R.string.boiler_normal));

        // With the error cleared, the tap sends no reset and the snackbar only says that the
        // boiler is normal.
        boiler.findViewById(R.id.ivRS).performClick();
        Ui.waitForSnackbar(boiler, string(R.string.boiler_normal));

        // the boiler reports an error that it clears by itself
        boilerOf(boiler).setError(true, false, 3);
        boiler.findViewById(R.id.ivRS).performClick();
        Ui.waitForSnackbar(boiler, string(R.string.boiler_repair_automatically));
    }

    @Test
    public void aFailedCommandLetsThePollingGoOn() throws Exception {
        BoilerActivity boiler = openBoiler("HOME000001");
        // right after a poll, so that the next one is 5 s away
        ((TextView) boiler.findViewById(R.id.tvPressure)).setText("");
        // Clearing the label and waiting for it to refill marks the moment a poll has just
        // finished.
        Ui.waitForText(boiler, R.id.tvPressure, "1.5");

        // a maximum above the one the portal holds (80) lets the user pick a target it refuses
        boilerOf(boiler).setMaxHeatingTargetTemperature(90);
        boiler.findViewById(R.id.llSetTemperature).performClick();
        wheel().setCurrentItem(85 - 30);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivConfirm).performClick();
        // The screen shows the new target before the reply comes.
        assertEquals("85", Ui.text(boiler, R.id.tvSetTemperature));

        // The portal refuses 85 and the snackbar carries Ui.error(2).
        Ui.waitForSnackbar(boiler, Ui.error(2));
        // the count is back to 0, so the poll runs and shows the target the boiler kept
        Ui.waitForText(boiler, R.id.tvSetTemperature, "60");
    }

    @Test
    public void aPollWhileACommandAwaitsItsReplyIsPutOff() throws Exception {
        BoilerActivity boiler = openBoiler("HOME000001");
        // right after a poll, so that the next one comes while the mode's reply is held back
        ((TextView) boiler.findViewById(R.id.tvPressure)).setText("");
        Ui.waitForText(boiler, R.id.tvPressure, "1.5");
        // Holds back the work-mode reply for 6 s, longer than the 5 s between polls.
        portal.PortalServer.setDelay("PUT boilers/work_mode", 6000);
        boiler.findViewById(R.id.rlSummer).performClick();
        Ui.waitForSnackbar(boiler, string(R.string.boiler_changed_to_summer));

        ((TextView) boiler.findViewById(R.id.tvPressure)).setText("");
        // A later poll still refills the pressure, so the polling went on after being put off.
        Ui.waitForText(boiler, R.id.tvPressure, "1.5");
    }

    @Test
    public void noritzGatewayOpensTheNoritzBoilerScreen() throws Exception {
        BoilerActivity boiler = openBoiler("CTGE000002");

        // The same openBoiler path produces a BoilerActivity subclass for this gateway.
        assertEquals(NoritzBoilerActivity.class, boiler.getClass());
        assertEquals("45.0", Ui.text(boiler, R.id.tvHeatingCurrentTemp));
        assertEquals("55", Ui.text(boiler, R.id.tvSetTemperature));
        assertEquals("45", Ui.text(boiler, R.id.tvTempDomesticTarget));
        assertEquals("E12", Ui.text(boiler, R.id.tvError));
        Ui.waitForText(boiler, R.id.tvLocation, "Brasov");
        assertEquals("-2", Ui.text(boiler, R.id.tvTempOut));
    }

    /** Opens the gateway hub the way the gateway list does, taps the boiler and waits for its first status. */
    static BoilerActivity openBoiler(String gatewayId) throws Exception {
        // The hub is given the gateway's index in the user's list, which is the form the list
        // screen passes.
        Intent hub = new Intent(RuntimeEnvironment.getApplication(), GatewayActivity.class)
                .putExtra("gatewayPosition", position(gatewayId));
        GatewayActivity gateway = Ui.open(hub);
        gateway.findViewById(R.id.llBoiler).performClick();
        final BoilerActivity boiler = Ui.open(shadowOf(gateway).getNextStartedActivity());
        // An empty current-temperature label means that no status has arrived yet.
        Ui.waitFor("the boiler status", () -> !Ui.text(boiler, R.id.tvHeatingCurrentTemp).isEmpty());
        return boiler;
    }

    static int position(String gatewayId) {
        // Finds the gateway by id and returns its index in the same list, which the hub and the
        // technical screen take as gatewayPosition.
        return MainApplication.getInstance().getUser().getGateways()
                .indexOf(MainApplication.getInstance().getUser().getGateway(gatewayId));
    }

    private static Boiler boilerOf(BoilerActivity boiler) {
        // Reaches the Boiler through the screen's own gateway position; tests change this object
        // to set up states.
        return MainApplication.getInstance().getUser().getGateway(boiler.getGatewayPosition()).getBoiler();
    }

    private static WheelView wheel() {
        // Returns the wheel of the latest dialog, so it must be called right after the picker is
        // opened.
        return (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.passw_1);
    }

    /** The wheel wraps round, so the item before the first is the last. */
    private static void assertWheelRuns(WheelView wheel, String first, String last) {
        wheel.setCurrentItem(0);
        assertEquals(first, wheel.getCurrentItemValue());
        // Index -1 wraps round to the last item.
        wheel.setCurrentItem(-1);
        assertEquals(last, wheel.getCurrentItemValue());
    }

    private static void assertModeShown(Activity boiler, int mode) {
        // The index order fixes the mode numbers: 0 winter, 1 summer, 2 standby.
        int[] lines = {R.id.vWinterRedLine, R.id.vSummerRedLine, R.id.vStandbyRedLine};
        for (int i = 0; i < lines.length; i++) {
            // The lines not selected must be INVISIBLE, not GONE.
            assertEquals("mode line " + i, i == mode ? View.VISIBLE : View.INVISIBLE,
                    boiler.findViewById(lines[i]).getVisibility());
        }
    }

    static String string(int id) {
        // Strings are resolved from the test application, so assertions compare against the app's
        // own resources.
        return RuntimeEnvironment.getApplication().getString(id);
    }

}
