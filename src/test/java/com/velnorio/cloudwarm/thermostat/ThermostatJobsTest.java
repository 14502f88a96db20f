/*
 * Drives the thermostat screens under Robolectric against the portal. It covers the room's
 * thermostat list, the monitor screen's status, notice, weather and program bars, mode and
 * temperature setting, the heating history, and the Thermostat186Activity screen with its comfort,
 * economy and frost choices. Screens are reached as a user reaches them: tapGateway signs in and
 * taps a gateway row, tapRoom goes on to the room, and loaded opens the resulting intent and waits
 * for the first status. Most changes are checked twice, on the open screen and again on a newly
 * opened one. Outside changes go through the app's API classes, so the next poll or resume is what
 * shows them.
 */
package com.velnorio.cloudwarm.thermostat;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorio.api.ApiConfig;
import com.velnorio.api.ThermostatApiImpl;
import com.velnorio.api.WifiBoxApiImpl;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.Ui;
import com.velnorio.cloudwarm.activity.HeatingHistoryActivity;
import com.velnorio.cloudwarm.activity.Thermostat186Activity;
import com.velnorio.cloudwarm.activity.ThermostatActivity;
import com.velnorio.cloudwarm.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The thermostat screens against the stand-in's data: gateway rows 0 Home (a boiler, thermostats
 * TH01 model "0" and TH02 model "1"), 1 Cottage (a boiler with an error, the radio receiver
 * offline, one thermostat in standby), 2 Workshop (the boiler off and offline, one thermostat in
 * manual mode at 18.0).
 */
@RunWith(RobolectricTestRunner.class)
public class ThermostatJobsTest {

    @Before
    public void setUp() {
        Ui.startPortal();
    }

    @After
    public void leaveScreens() {
        // Runs after each test, once its screens are no longer used.
        Ui.leaveScreens();
    }

    @Test
    public void thermostatListOpensTheTappedThermostat() throws Exception {
        final Activity list = Ui.open(tapRoom(0));
        final ListView rows = (ListView) list.findViewById(R.id.listViewThermostat);
        // The rows fill asynchronously; Home has two thermostats.
        Ui.waitFor("the thermostat rows", () -> rows.getChildCount() == 2);

        assertEquals("Home", ((Toolbar) list.findViewById(R.id.my_toolbar)).getTitle().toString());
        View bedroom = rows.getChildAt(1);
        assertEquals("TH02", text(bedroom, R.id.textViewDeviceId));
        assertEquals("Bedroom", text(bedroom, R.id.textViewDeviceName));
        // The bedroom's row shows the online drawable.
        assertEquals(R.drawable.online, shadowOf(((ImageView) bedroom.findViewById(R.id.imageViewEnterDevice))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Living room", text(rows.getChildAt(0), R.id.textViewDeviceName));

        // Tapping TH02, model "1", starts Thermostat186Activity with the row's position as
        // thermostatPosition.
        rows.performItemClick(bedroom, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Thermostat186Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("thermostatPosition", -1));
    }

    @Test
    public void monitorShowsStatusNoticeWeatherAndTodaysProgramAndPolls() throws Exception {
        // Row 1 is the Cottage, whose boiler has an error and whose one thermostat is in standby.
        ThermostatActivity screen = loaded(tapRoom(1));

        assertEquals("16.0", Ui.text(screen, R.id.tvTempNow));
        assertEquals("20.0", Ui.text(screen, R.id.tvTempSet));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llOff).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llManual).getVisibility());
        assertEquals(screen.getString(R.string.room_heating_status_stop), Ui.text(screen, R.id.tvHeating));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlNotice).getVisibility());
        assertEquals(screen.getString(R.string.room_boiler_error), Ui.text(screen, R.id.tvNotice));
        // The weather comes in a reply of its own, so the screen is waited on until its city
        // appears.
        Ui.waitForText(screen, R.id.tvLocation, "Brasov");
        // the outdoor probe's reading, the Cottage's outdoor temperature source
        assertEquals("-2", Ui.text(screen, R.id.tvTempOut));

        // the boiler is reset elsewhere: the next poll, within 5 s, shows the radio problem
        boilerApi("CTGE000002", -1);
        Ui.waitForText(screen, R.id.tvNotice, screen.getString(R.string.room_radio_problem));

        // today's bars scrolled so that the current half hour sits mid-screen, drawn as the program
        // screen that they open draws today
        View bars = screen.findViewById(R.id.bvProgram);
        HorizontalScrollView scroll = (HorizontalScrollView) screen.findViewById(R.id.hsvProgram);
        Calendar now = Calendar.getInstance();
        // Half-hour slot for now: 14:45 gives 29, while exactly 14:30 gives 28 because the minute
        // must exceed 30.
        int slot = now.get(Calendar.HOUR_OF_DAY) * 2 + (now.get(Calendar.MINUTE) > 30 ? 1 : 0);
        // The scroll that puts the slot's start mid-screen; slot 29 on 1440-pixel bars with a
        // 720-pixel screen gives 870 - 360 = 510.
        int centred = slot * bars.getWidth() / 48 - screen.getResources().getDisplayMetrics().widthPixels / 2;
        // Clamped to the scroll range, which runs from 0 to the bars' width minus the scroll
        // view's width.
        int expected = Math.max(0, Math.min(bars.getWidth() - scroll.getWidth(), centred));
        // One slot's width of slack allows for rounding.
        assertTrue("scrolled to " + scroll.getScrollX() + ", not " + expected,
                Math.abs(scroll.getScrollX() - expected) <= bars.getWidth() / 48);
        // Drawn before the bars are tapped, so they can be compared with the program screen's bars
        // drawn at the same size.
        Bitmap drawn = draw(bars, bars);
        final int shown = ShadowDialog.getShownDialogs().size();
        bars.performClick();
        Activity program = Ui.open(shadowOf(screen).getNextStartedActivity());
        // The program screen's load is over once a dialog has been shown after the tap and the
        // newest one has closed.
        Ui.waitFor("today's program", () -> ShadowDialog.getShownDialogs().size() > shown
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(drawn.sameAs(draw(program.findViewById(R.id.bvProgram), bars)));
    }

    @Test
    public void failedProgramLoadIsReportedAndTheLoadingDialogGoes() throws Exception {
        Intent intent = tapGateway(2);
        // Set before the screen opens, so its first program request fails.
        portal.PortalServer.setFailing("GET thermostats/program");
        ThermostatActivity screen = loaded(intent);
        // Kept so the test can check that the failure closes it.
        Dialog loading = ShadowDialog.getLatestDialog();

        // The failure shows the app's message for error 2.
        Ui.waitForSnackbar(screen, Ui.error(2));
        assertFalse(loading.isShowing());
    }

    @Test
    public void noticeShowsTheFirstOfBoilerErrorSummerOffAndRadio() throws Exception {
        // Redirects the room's intent to ThermostatActivity and builds it through a controller, so
        // the test can pause and resume it.
        ActivityController<ThermostatActivity> controller = Ui.screen(
                tapRoom(1).setClass(RuntimeEnvironment.getApplication(), ThermostatActivity.class));
        ThermostatActivity screen = controller.get();
        Ui.waitForText(screen, R.id.tvNotice, screen.getString(R.string.room_boiler_error));

        // Traced through the calls below: while the boiler error stands, work mode 2 leaves the
        // notice alone. After the reset, mode 2 gives the off-mode notice and 1 the summer-mode
        // notice, while 0 lets the offline receiver's radio notice show.
        boilerApi("CTGE000002", 2);
        assertEquals(screen.getString(R.string.room_boiler_error), noticeAfterResume(controller));
        boilerApi("CTGE000002", -1);
        assertEquals(screen.getString(R.string.room_boiler_is_in_off_mode), noticeAfterResume(controller));
        boilerApi("CTGE000002", 1);
        assertEquals(screen.getString(R.string.room_boiler_is_in_summer_mode), noticeAfterResume(controller));
        boilerApi("CTGE000002", 0);
        assertEquals(screen.getString(R.string.room_radio_problem), noticeAfterResume(controller));
    }

    @Test
    public void modeButtonSwitchesTheModeAndItSticks() throws Exception {
        // Row 2 is the Workshop, whose thermostat is in manual mode.
        Intent intent = tapGateway(2);
        ThermostatActivity screen = loaded(intent);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llManual).getVisibility());

        // The standby button switches the thermostat from manual to off.
        screen.findViewById(R.id.rlStandbyButton).performClick();

        Ui.waitForSnackbar(screen, screen.getString(R.string.room_changed_off));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llOff).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llManual).getVisibility());
        // A newly opened screen loads the mode from the server, which shows that it stuck, now
        // with the standby line.
        ThermostatActivity again = loaded(intent);
        assertEquals(View.VISIBLE, again.findViewById(R.id.llOff).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.vStandbyRedLine).getVisibility());
    }

    @Test
    public void wheelsSetTheTemperatureAndItSticks() throws Exception {
        Intent intent = tapGateway(2);
        ThermostatActivity screen = loaded(intent);

        screen.findViewById(R.id.llTempSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels open on the current 18.0.
        assertEquals("18", wheel(dialog, R.id.passw_1).getCurrentItemValue());
        assertEquals("0", wheel(dialog, R.id.passw_2).getCurrentItemValue());
        // Item 17 of the whole wheel is 22 and item 2 of the tenths is 4, so the result is 22.4.
        wheel(dialog, R.id.passw_1).setCurrentItem(17, true);
        wheel(dialog, R.id.passw_2).setCurrentItem(2, true);
        dialog.findViewById(R.id.ivConfirm).performClick();

        // The screen shows the new value at once, and the reopened screen below must then load the
        // same value.
        assertEquals("22.4", Ui.text(screen, R.id.tvTempSet));
        Ui.waitForText(loaded(intent), R.id.tvTempSet, "22.4");
    }

    @Test
    public void tenthsAreForcedToZeroAt35() throws Exception {
        Intent intent = tapGateway(2);
        ThermostatActivity screen = loaded(intent);
        screen.findViewById(R.id.llTempSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView whole = wheel(dialog, R.id.passw_1);
        WheelView tenths = wheel(dialog, R.id.passw_2);

        // Tenths item 3 (6) is set, then whole item 30 (35); reaching 35 forces the tenths to 0,
        // and they stay 0 while at 35.
        tenths.setCurrentItem(3, true);
        whole.setCurrentItem(30, true);
        assertEquals("35", whole.getCurrentItemValue());
        assertEquals("0", tenths.getCurrentItemValue());
        tenths.setCurrentItem(4, true);
        assertEquals("0", tenths.getCurrentItemValue());
        // At 34 the tenths are free again, and item 4 is 8.
        whole.setCurrentItem(29, true);
        tenths.setCurrentItem(4, true);
        assertEquals("8", tenths.getCurrentItemValue());
        // Going back to 35 forces 0 again, so 35.0 is saved.
        whole.setCurrentItem(30, true);
        dialog.findViewById(R.id.ivConfirm).performClick();

        assertEquals("35.0", Ui.text(screen, R.id.tvTempSet));
        Ui.waitForText(loaded(intent), R.id.tvTempSet, "35.0");
    }

    @Test
    public void heatingHistoryListsTheChosenDaysRecordsInTheGatewaysTime() throws Exception {
        Intent intent = tapGateway(2);
        // the Workshop's clock goes an hour ahead of the records' time (UTC)
        assertTrue(new WifiBoxApiImpl().setTimeZone(MainApplication.getInstance().getUser().getId(), ApiConfig.getToken(),
                "SHOP000003", "3600", "0", "www.server.example", "443").isStatus());
        ThermostatActivity screen = loaded(intent);
        // Waits until the user's copy of gateway 2 holds the 3600-second offset, so the history
        // screen opens with it.
        Ui.waitFor("the gateway's time zone", () -> MainApplication.getInstance().getUser().getGateway(2).getTimeZone() == 3600);
        ((Toolbar) screen.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.muHeatingHistory, 0);
        final HeatingHistoryActivity history = Ui.open(shadowOf(screen).getNextStartedActivity());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // The date button starts on today, for which no records exist.
        assertEquals(day.format(calendar.getTime()), Ui.text(history, R.id.btDate));
        Ui.waitForText(history, R.id.tvEmpty, history.getString(R.string.heating_history_no_records));

        // the stand-in keeps hourly records of the last 48 hours, so yesterday has 24
        history.findViewById(R.id.btDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks yesterday and confirms with the positive button.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final ListAdapter records = ((ListView) history.findViewById(R.id.lvHistory)).getAdapter();
        // The records load asynchronously.
        Ui.waitFor("yesterday's records", () -> records.getCount() == 24);
        assertEquals(day.format(calendar.getTime()), Ui.text(history, R.id.btDate));
        View first = records.getView(0, null, null);
        // Times are shown in the gateway's time, so the first record is 00:00:00 and the last
        // 23:00:00.
        assertEquals(day.format(calendar.getTime()) + " 00:00:00", text(first, R.id.tvHistoryTime));
        // The first row shows current temperature, target, heating state and mode.
        assertEquals("14.8 °C", text(first, R.id.tvHistoryCurrent));
        assertEquals("18.0 °C", text(first, R.id.tvHistoryTarget));
        assertEquals(history.getString(R.string.room_heating_status_stop), text(first, R.id.tvHistoryHeating));
        assertEquals(history.getString(R.string.room_mode_manual), text(first, R.id.tvHistoryMode));
        assertEquals(day.format(calendar.getTime()) + " 23:00:00", text(records.getView(23, null, null), R.id.tvHistoryTime));
    }

    @Test
    public void heatingHistoryListsARecordWithoutReadingAndReportsAFailedRequest() throws Exception {
        Ui.signIn(Ui.USER, Ui.PASSWORD);
        // the Home's Living room, whose clock is UTC
        HeatingHistoryActivity history = Ui.open(new Intent(RuntimeEnvironment.getApplication(), HeatingHistoryActivity.class));
        // The screen opens on today, which has no records.
        Ui.waitForText(history, R.id.tvEmpty, history.getString(R.string.heating_history_no_records));
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.JANUARY, 31);
        // Shows the day's three records; the middle one, at 07:00, has no reading and shows "-"
        // for the current temperature.
        showDay(history, day);

        final ListAdapter records = ((ListView) history.findViewById(R.id.lvHistory)).getAdapter();
        Ui.waitFor("the day's records", () -> records.getCount() == 3);
        View unread = records.getView(1, null, null);
        assertEquals("2024-01-31 07:00:00", text(unread, R.id.tvHistoryTime));
        assertEquals("-", text(unread, R.id.tvHistoryCurrent));
        assertEquals("21.0 °C", text(records.getView(2, null, null), R.id.tvHistoryCurrent));

        // With history requests failing, reloading the same day reports error 2 and empties the
        // list back to the no-records text.
        portal.PortalServer.setFailing("GET thermostats/heating_history");
        showDay(history, day);
        Ui.waitForSnackbar(history, Ui.error(2));
        assertEquals(0, records.getCount());
        assertEquals(history.getString(R.string.heating_history_no_records), Ui.text(history, R.id.tvEmpty));
    }

    @Test
    public void model1ThermostatSetsTheChosenOfComfortEconomyAndFrost() throws Exception {
        // Home's room list, where row 1 is TH02, the model "1" thermostat.
        Activity list = Ui.open(tapRoom(0));
        ((ListView) list.findViewById(R.id.listViewThermostat)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Thermostat186Activity screen = loaded(intent);
        // The screen opens at 20.0 while heating, with no notice.
        assertEquals("20.0", Ui.text(screen, R.id.tvTempSet));
        assertEquals(screen.getString(R.string.room_heating_status_heating), Ui.text(screen, R.id.tvHeating));
        assertEquals(View.GONE, screen.findViewById(R.id.rlNotice).getVisibility());

        // Economy switches the set temperature to 17.0, which is where the wheels then start.
        screen.findViewById(R.id.rbEconomy).performClick();
        assertEquals("17.0", Ui.text(screen, R.id.tvTempSet));
        screen.findViewById(R.id.llTempSetting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("17", wheel(dialog, R.id.passw_1).getCurrentItemValue());
        // Item 11 is 16 and tenths item 2 is 4, so economy becomes 16.4.
        wheel(dialog, R.id.passw_1).setCurrentItem(11, true);
        wheel(dialog, R.id.passw_2).setCurrentItem(2, true);
        dialog.findViewById(R.id.ivConfirm).performClick();
        assertEquals("16.4", Ui.text(screen, R.id.tvTempSet));

        // A new screen opens at 20.0 again; economy loads the saved 16.4, and frost shows 6.0.
        Thermostat186Activity again = loaded(intent);
        assertEquals("20.0", Ui.text(again, R.id.tvTempSet));
        again.findViewById(R.id.rbEconomy).performClick();
        Ui.waitForText(again, R.id.tvTempSet, "16.4");
        again.findViewById(R.id.rbFrost).performClick();
        assertEquals("6.0", Ui.text(again, R.id.tvTempSet));
    }

    /** Signs in and taps the gateway's row in the gateway list; returns the screen that it starts. */
    private static Intent tapGateway(int row) throws Exception {
        Activity list = Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD));
        ((ListView) list.findViewById(R.id.listViewDevice)).performItemClick(null, row, row);
        // The intent of the gateway screen, which the caller still has to open.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Taps the room of a gateway with a boiler; returns the screen that it starts. */
    private static Intent tapRoom(int row) throws Exception {
        Activity gateway = Ui.open(tapGateway(row));
        // The room's row starts the room's screen, whose intent is returned.
        gateway.findViewById(R.id.llRoom).performClick();
        return shadowOf(gateway).getNextStartedActivity();
    }

    /** Opens the thermostat screen and waits for its first status. */
    private static <T extends ThermostatActivity> T loaded(Intent intent) throws Exception {
        // T is taken from the caller's variable, so the same helper serves ThermostatActivity and
        // Thermostat186Activity.
        final T screen = Ui.open(intent);
        // The current temperature stays empty until the first status arrives.
        Ui.waitFor("the thermostat's status", () -> !Ui.text(screen, R.id.tvTempNow).isEmpty());
        return screen;
    }

    /** Leaves the screen and comes back, which reloads the status; returns the notice then shown. */
    private static String noticeAfterResume(ActivityController<ThermostatActivity> controller) throws Exception {
        final TextView notice = (TextView) controller.get().findViewById(R.id.tvNotice);
        // Cleared so that the wait below ends only on the notice set by the reload.
        notice.setText("");
        // Pausing and resuming makes the screen reload its status.
        controller.pause().resume();
        Ui.waitFor("the notice", () -> notice.length() > 0);
        return notice.getText().toString();
    }

    /** Sets the gateway's boiler to a work mode through the app's boiler API, or resets it (-1). */
    private static void boilerApi(String gatewayId, int mode) {
        String user = MainApplication.getInstance().getUser().getId();
        ThermostatApiImpl api = new ThermostatApiImpl();
        // A negative mode sends the boiler command, which resets the boiler; any other value sets
        // the work mode. Either call must report success.
        assertTrue(mode < 0
                ? api.sendBoilerCommand(user, ApiConfig.getToken(), gatewayId, "www.server.example", "443").isStatus()
                : api.setWorkMode(user, ApiConfig.getToken(), gatewayId, mode, "www.server.example", "443").isStatus());
    }

    /** Picks the day in the history screen's date dialog. */
    private static void showDay(HeatingHistoryActivity history, Calendar day) {
        history.findViewById(R.id.btDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the date and presses the positive button, which makes the screen ask for that day.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Draws the view at the size of another. */
    private static Bitmap draw(View view, View size) {
        // Measured and laid out exactly at the other view's size, so two views draw into equal
        // bitmaps that sameAs can compare.
        view.measure(View.MeasureSpec.makeMeasureSpec(size.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size.getWidth(), size.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static WheelView wheel(Dialog dialog, int id) {
        // Finds a wheel of the dialog by id.
        return (WheelView) dialog.findViewById(id);
    }

    private static String text(View view, int id) {
        // The text of a TextView inside the given view or list row.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

}
