/*
 * Drives the thermostat program screen under Robolectric against the portal that setUp starts. It
 * reads a range by tapping one of the 48 half-hour bars and reading the edit dialog's wheels, and
 * it checks saved values through the app's API. Each test reaches the screen through
 * programScreen, then switches days with showDay and changes ranges with edit. Every step that
 * sends a request ends in waitForReply, which counts the dialogs shown before the step and waits
 * until this screen's newest dialog after that count has closed. Switching to another day and back
 * forces a reload, so a value read afterwards has come back from the server.
 */
package com.velnorio.cloudwarm.thermostat;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.velnorio.api.ApiConfig;
import com.velnorio.api.ApiResponse;
import com.velnorio.api.ThermostatControlApiImpl;
import com.velnorio.api.WifiBoxApiImpl;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.Ui;
import com.velnorio.cloudwarm.activity.ThermostatActivity;
import com.velnorio.cloudwarm.activity.ThermostatProgramActivity;
import com.velnorio.cloudwarm.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weekly program of the Workshop's thermostat (gateway row 2, TH01), which starts as the
 * stand-in's default program: Sunday 18.0 (65) with 21.0 (80) from 08:00 to 23:00; Monday to
 * Friday 18.0 with 21.0 from 06:00 to 08:00 and from 17:00 to 22:00.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so the app's requests in every test go to a running portal.
        Ui.startPortal();
    }

    @Test
    public void barTapEditsThatRangeAndTheBarsShowIt() throws Exception {
        ThermostatProgramActivity screen = programScreen();
        showDay(screen, 0);
        // Sunday's slot 20 is 10:00, which lies inside the 08:00-23:00 range.
        assertEquals("08:00-23:00 21.0", range(screen, 20));

        // Tapping slot 20 and setting start 20, end 24 and 21.6 covers slots 20 to 23, that is
        // 10:00-12:00, which splits Sunday's range in two.
        edit(screen, 20, 20, 24, 21, 6);

        assertEquals("10:00-12:00 21.6", range(screen, 21));
        // The part of the old range before the edit keeps its 21.0.
        assertEquals("08:00-10:00 21.0", range(screen, 19));
        // Going to Monday and back reloads Sunday, so the edit must have been saved.
        showDay(screen, 1);
        showDay(screen, 0);
        assertEquals("10:00-12:00 21.6", range(screen, 21));
    }

    @Test
    public void programTemperatureIsSentInFifthsOfADegreeAbove5AndDecodedOnTheBars() throws Exception {
        ThermostatProgramActivity screen = programScreen();
        showDay(screen, 0);

        // Three edits on Sunday's first six slots: 35.8 is asked for at 00:00-01:00, 5.0 at
        // 01:00-02:00 and 21.6 at 02:00-03:00.
        edit(screen, 0, 0, 2, 35, 8);
        edit(screen, 2, 2, 4, 5, 0);
        edit(screen, 4, 4, 6, 21, 6);

        JSONArray stored = serverProgram(0);
        // Each slot is stored as (temperature - 5) * 5: 35.0 gives 150, 5.0 gives 0, 21.6 gives 83
        // and the untouched 18.0 in slot 6 gives 65. The 35.8 asked for ends up as 35.0.
        int[] expected = {150, 150, 0, 0, 83, 83, 65};
        for (int slot = 0; slot < expected.length; slot++) {
            assertEquals(expected[slot], stored.getInt(slot));
        }
        showDay(screen, 1);
        showDay(screen, 0);
        // Read back, 150 shows as 35.0 with no tenths.
        assertEquals("00:00-01:00 35.0", range(screen, 1));
        assertEquals("01:00-02:00 5.0", range(screen, 2));
        assertEquals("02:00-03:00 21.6", range(screen, 5));
        assertEquals("03:00-08:00 18.0", range(screen, 6));
    }

    @Test
    public void applyCopiesTheShownDayToTheTickedDaysOnly() throws Exception {
        ThermostatProgramActivity screen = programScreen();
        showDay(screen, 0);

        ((Toolbar) screen.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.muApplyProgram, 0);
        // With Sunday shown, the toolbar's apply item opens this dialog, where Monday and
        // Wednesday are ticked and then confirmed.
        View dialog = dialogOf(screen, "applyProgramDialog");
        dialog.findViewById(R.id.rlMon).performClick();
        dialog.findViewById(R.id.rlWed).performClick();
        dialog.findViewById(R.id.ivConfirm).performClick();

        Ui.waitForSnackbar(screen, screen.getString(R.string.program_apply_successfully));
        // Monday and Wednesday now carry Sunday's 08:00-23:00 range at 21.0.
        showDay(screen, 1);
        assertEquals("08:00-23:00 21.0", range(screen, 20));
        showDay(screen, 3);
        assertEquals("08:00-23:00 21.0", range(screen, 20));
        // Tuesday was not ticked, so it keeps its weekday program: slot 20 lies in 08:00-17:00 at
        // 18.0, which is stored as 65.
        showDay(screen, 2);
        assertEquals("08:00-17:00 18.0", range(screen, 20));
        assertEquals(65, serverProgram(2).getInt(20));
    }

    @Test
    public void untickingADayAfterAllLeavesTheOtherDaysTicked() throws Exception {
        ThermostatProgramActivity screen = programScreen();
        ((Toolbar) screen.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.muApplyProgram, 0);
        View dialog = dialogOf(screen, "applyProgramDialog");
        // Tapping All ticks every day; tapping Monday afterwards unticks only Monday and All.
        dialog.findViewById(R.id.rlAll).performClick();
        dialog.findViewById(R.id.rlMon).performClick();

        assertFalse(((CheckBox) dialog.findViewById(R.id.cbAll)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.cbMonday)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.cbTuesday)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.cbSunday)).isChecked());
    }

    @Test
    public void aDayThatFailsToLoadClosesTheLoadingDialogAndSaysWhy() throws Exception {
        ThermostatProgramActivity screen = programScreen();
        // unbound elsewhere: the portal refuses the gateway (code 27)
        new WifiBoxApiImpl().unbindWifiBox(MainApplication.getInstance().getUser().getId(), ApiConfig.getToken(), "SHOP000003");

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so mod 7 taken as a spinner
        // position picks the day after today. For example, Wednesday's 4 gives position 4,
        // Thursday, and Saturday's 7 gives 0, Sunday. The position therefore differs from today's,
        // and showDay always has a new day to load.
        showDay(screen, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7);
        // The failed load ends in a snackbar with the app's message for error 30, after
        // waitForReply has seen the loading dialog close.
        Ui.waitForSnackbar(screen, Ui.error(30));
    }

    /** Opens the Workshop's thermostat and taps its program bars; waits for today's program. */
    private static ThermostatProgramActivity programScreen() throws Exception {
        // Row 2 of the gateway list is the Workshop; the item click starts its thermostat screen.
        Activity list = Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD));
        ((ListView) list.findViewById(R.id.listViewDevice)).performItemClick(null, 2, 2);
        ActivityController<ThermostatActivity> thermostat = Robolectric.buildActivity(ThermostatActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // Dialogs shown before the tap are counted so that waitForReply looks only at those shown
        // afterwards.
        int shown = ShadowDialog.getShownDialogs().size();
        thermostat.get().findViewById(R.id.bvProgram).performClick();
        // the program screen covers the thermostat's, which stops polling
        thermostat.pause();
        ThermostatProgramActivity screen = Ui.open(shadowOf(thermostat.get()).getNextStartedActivity());
        // Returns only after today's program has loaded and its loading dialog has closed.
        waitForReply(screen, shown);
        return screen;
    }

    /** Picks the day in the toolbar's spinner (0 is Sunday) and waits for its program. */
    private static void showDay(ThermostatProgramActivity screen, int day) throws Exception {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.my_toolbar);
        // Searches the toolbar's children for its spinner; nothing loads when the spinner already
        // shows the day.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner && ((Spinner) toolbar.getChildAt(i)).getSelectedItemPosition() != day) {
                int shown = ShadowDialog.getShownDialogs().size();
                // Under Robolectric setSelection(int) calls the listener at once and the spinner again
                // later, maybe once the next day is picked, loading the day before; this form calls it
                // once, as on a device
                ((Spinner) toolbar.getChildAt(i)).setSelection(day, false);
                waitForReply(screen, shown);
            }
        }
    }

    /** Taps the bar of the slot; returns the edit dialog's start, end and temperature. */
    private static String range(ThermostatProgramActivity screen, int slot) throws Exception {
        View dialog = tapBar(screen, slot);
        // For example, start 08:00, end 23:00, whole 21 and tenths 0 give "08:00-23:00 21.0".
        String range = wheel(dialog, R.id.wvProgramStart) + "-" + wheel(dialog, R.id.wvProgramEnd) + " "
                + wheel(dialog, R.id.wvProgramTemp) + "." + wheel(dialog, R.id.wvProgramTenths);
        // Cancelling closes the dialog without saving, so reading a range never changes the
        // program.
        dialog.findViewById(R.id.ivCancel).performClick();
        return range;
    }

    /** Taps the bar of the slot, sets the range's slots and temperature on the wheels and saves. */
    private static void edit(ThermostatProgramActivity screen, int slot, int start, int end, int whole, int tenth)
            throws Exception {
        View dialog = tapBar(screen, slot);
        // Counted before confirming, so the upload dialog comes after it. Wheel items are indices:
        // end - 1 because item 0 of the end wheel is the end of slot 0, whole - 5 because the
        // whole-degree wheel starts at 5, and tenth / 2 because tenths go in steps of 2. For
        // example, 21.6 selects items 16 and 3.
        int shown = ShadowDialog.getShownDialogs().size();
        ((WheelView) dialog.findViewById(R.id.wvProgramStart)).setCurrentItem(start, true);
        ((WheelView) dialog.findViewById(R.id.wvProgramEnd)).setCurrentItem(end - 1, true);
        ((WheelView) dialog.findViewById(R.id.wvProgramTemp)).setCurrentItem(whole - 5, true);
        ((WheelView) dialog.findViewById(R.id.wvProgramTenths)).setCurrentItem(tenth / 2, true);
        // Confirming saves the range and shows an upload dialog, which waitForReply waits out.
        dialog.findViewById(R.id.ivConfirm).performClick();
        waitForReply(screen, shown);
    }

    private static View tapBar(ThermostatProgramActivity screen, int slot) throws Exception {
        View bars = screen.findViewById(R.id.bvProgram);
        // Each bar is one 48th of the view's width, and the touch lands in the middle of the
        // slot's bar; on a 960-pixel view, slot 20 is at x 410.
        float x = (slot + 0.5f) * bars.getWidth() / 48;
        // A down followed by an up at the same point makes a tap; the dialog it opens is then
        // found by its fragment tag.
        bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        return dialogOf(screen, "editProgramDialog");
    }

    private static View dialogOf(final Activity screen, final String tag) throws Exception {
        // The fragment is added asynchronously, so the lookup is retried until it appears.
        Ui.waitFor(tag, () -> screen.getFragmentManager().findFragmentByTag(tag) != null);
        // The decor view holds the dialog's whole content, so the wheels' and buttons' ids can be
        // found in it.
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    private static String wheel(View dialog, int id) {
        // The selected item's text, such as "08:00" or "21".
        return ((WheelView) dialog.findViewById(id)).getCurrentItemValue();
    }

    /**
     * Waits until the screen's loading or uploading dialog, shown after the count of dialogs shown,
     * is gone; dialogs of other screens don't count.
     */
    private static void waitForReply(final Activity screen, final int shown) throws Exception {
        Ui.waitFor("the program's reply", () -> {
            // no request still on its way
            ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            if (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) {
                return false;
            }
            // Running the main looper's queued tasks delivers the replies, which show or close
            // dialogs, before the dialogs are read.
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            Dialog last = null;
            // Only dialogs shown after the count are checked.
            for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
                Context context = dialog.getContext();
                // A dialog's context may wrap its activity, so wrappers are peeled off until an
                // Activity or an unwrapped context is left.
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // Keeps the newest dialog whose activity is this screen, so dialogs of other
                // screens are skipped.
                last = context == screen ? dialog : last;
            }
            // Stays false while no dialog of this screen has been shown yet, so a call made before
            // the request starts waits for its dialog.
            return last != null && !last.isShowing();
        });
    }

    /** The day's 48 slot values as the stand-in keeps them, read through the app's API class. */
    private static JSONArray serverProgram(int day) throws Exception {
        // Asks for the day's program of gateway SHOP000003's thermostat TH01, using the signed-in
        // user's id and the current token; day 0 is Sunday, as on the spinner.
        ApiResponse response = new ThermostatControlApiImpl().getDayProgram(MainApplication.getInstance().getUser().getId(),
                ApiConfig.getToken(), "SHOP000003", "TH01", day, "www.server.example", "443");
        // The reply's message is a JSON object whose program array holds the day's slot values.
        return ((JSONObject) response.getMessage()).getJSONArray("program");
    }
}
