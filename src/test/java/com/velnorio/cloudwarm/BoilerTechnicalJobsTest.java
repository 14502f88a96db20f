/*
 * Robolectric tests of the boiler technical screen, which is reached through the boiler screen's
 * toolbar menu. Setup and teardown are taken from a BoilerJobsTest instance, so the portal and the
 * signed-in user are prepared the same way, and openBoiler and string come from that class too.
 * Each value on the screen loads separately and is awaited with Ui.waitForText. Settings are
 * entered through dialogs opened by tapping rows, and their effects are checked through snackbars,
 * labels and reopened screens.
 */
package com.velnorio.cloudwarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnorio.cloudwarm.activity.BoilerActivity;
import com.velnorio.cloudwarm.activity.BoilerTechnicalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.velnorio.cloudwarm.BoilerJobsTest.openBoiler;
import static com.velnorio.cloudwarm.BoilerJobsTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The boiler technical screen's jobs: technical data, alarm records, setting option, advanced parameters. */
@RunWith(RobolectricTestRunner.class)
public class BoilerTechnicalJobsTest {

    /**
     * Held only for its setUp and tearDown; its tests do not run from this class.
     */
    private final BoilerJobsTest screens = new BoilerJobsTest();

    @Before
    public void setUp() throws Exception {
        screens.setUp();
    }

    @After
    public void tearDown() {
        screens.tearDown();
    }

    @Test
    public void technicalDataShowsEveryValue() throws Exception {
        BoilerTechnicalActivity tech = openTechnical(openBoiler("HOME000001"));

        // the values arrive one by one, in any order
        Ui.waitForText(tech, R.id.tvTechPressure, "1.5");
        Ui.waitForText(tech, R.id.tvTechHeatingTarget, "60.0");
        // The maximum shown comes from the portal, the same 80 that the boiler screen's wheel ends
        // at.
        Ui.waitForText(tech, R.id.tvTechMaxHeatingTarget, "80");
        Ui.waitForText(tech, R.id.tvTechSettingOption, string(R.string.boiler_target_manual));
        Ui.waitForText(tech, R.id.tvTechDhwTarget, "50");
        Ui.waitForText(tech, R.id.tvTechFlowTemp, "52.5");
        Ui.waitForText(tech, R.id.tvTechDhwTemp, "47.0");
        Ui.waitForText(tech, R.id.tvTechFlame, string(R.string.boiler_tech_have_flame));
        Ui.waitForText(tech, R.id.tvTechModulationRatio, "35.5");
        Ui.waitForText(tech, R.id.tvTechDhwFlowRate, "0.0");
        // 008P3 counts heating hours only
        Ui.waitForText(tech, R.id.tvTechHeatingHours, "1234");
        assertEquals(View.GONE, tech.findViewById(R.id.llTechDhwHours).getVisibility());
    }

    @Test
    public void noritzBoilerCountsHeatingAndHotWaterHours() throws Exception {
        BoilerTechnicalActivity tech = openTechnical(openBoiler("CTGE000002"));

        Ui.waitForText(tech, R.id.tvTechDhwHours, "870");
        // This boiler shows both counters, and the heating-hours row is visible as well.
        Ui.waitForText(tech, R.id.tvTechHeatingHours, "5120");
        assertEquals(View.VISIBLE, tech.findViewById(R.id.llTechHeatingHours).getVisibility());
    }

    @Test
    public void eachValueThatFailsToLoadSaysSo() throws Exception {
        // the Workshop boiler is offline, so the hub opens no boiler screen; the same extras as the menu gives
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoilerTechnicalActivity.class)
                .putExtra("gatewayPosition", BoilerJobsTest.position("SHOP000003"));
        // Opened directly with the same gatewayPosition extra that the menu would pass.
        BoilerTechnicalActivity tech = Ui.open(intent);

        String failed = string(R.string.boiler_tech_load_failed);
        int[] values = {R.id.tvTechPressure, R.id.tvTechHeatingTarget, R.id.tvTechMaxHeatingTarget,
                R.id.tvTechSettingOption, R.id.tvTechDhwTarget, R.id.tvTechFlowTemp, R.id.tvTechDhwTemp,
                R.id.tvTechFlame, R.id.tvTechHeatingHours, R.id.tvTechModulationRatio, R.id.tvTechDhwFlowRate};
        // Each value, heating hours included, must change to the load-failed text; each one is
        // awaited separately.
        for (int id : values) {
            Ui.waitForText(tech, id, failed);
        }
    }

    @Test
    public void alarmRecordsAreListed() throws Exception {
        BoilerTechnicalActivity tech = openTechnical(openBoiler("HOME000001"));

        tech.findViewById(R.id.llTechAlarmRecords).performClick();
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvAlarmRecord);
        // The dialog gets its adapter only once the records have arrived, so the test waits for a
        // non-null adapter.
        Ui.waitFor("the alarm records", () -> list.getAdapter() != null);

        // There are two records; the first row shows the record's date, time and code in separate
        // views.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2024-01-31", ((TextView) row.findViewById(R.id.tvAlarmRecordDate)).getText().toString());
        assertEquals("13:05", ((TextView) row.findViewById(R.id.tvAlarmRecordTime)).getText().toString());
        assertEquals("E12", ((TextView) row.findViewById(R.id.tvAlarmRecordCode)).getText().toString());
    }

    @Test
    public void settingOptionChosenOnTheTechnicalScreenRulesTheHeatingTargetEdit() throws Exception {
        BoilerTechnicalActivity tech = openTechnical(openBoiler("HOME000001"));
        Ui.waitForText(tech, R.id.tvTechSettingOption, string(R.string.boiler_target_manual));

        tech.findViewById(R.id.llTechSettingOption).performClick();
        // Runs the pending fragment transaction so the dialog fragment can be found by its tag
        // right away.
        tech.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) tech.getFragmentManager()
                .findFragmentByTag("targetTempSettingOptionFragment")).getDialog();
        dialog.findViewById(R.id.rbAuto).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Ui.waitForSnackbar(tech, string(R.string.public_set_successfully));
        assertEquals(string(R.string.boiler_target_auto), Ui.text(tech, R.id.tvTechSettingOption));
        BoilerActivity boiler = openBoiler("HOME000001");
        // In auto mode the edit icon on the boiler screen is hidden, and tapping the target opens
        // no dialog, so the latest dialog stays the same object.
        assertEquals(View.INVISIBLE, boiler.findViewById(R.id.ivHeatingTargetTempSet).getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        boiler.findViewById(R.id.llSetTemperature).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void advancedParametersAreSetThroughTheirDialogs() throws Exception {
        BoilerTechnicalActivity tech = openTechnical(openBoiler("HOME000001"));
        Ui.waitForText(tech, R.id.tvTechMaxHeatingTarget, "80");

        // 95 is refused with Ui.error(2), while 70 is accepted and then shown.
        enter(tech, R.id.llTechMaxHeatingTarget, "95", null);
        Ui.waitForSnackbar(tech, Ui.error(2));
        enter(tech, R.id.llTechMaxHeatingTarget, "70", null);
        Ui.waitForSnackbar(tech, string(R.string.public_set_successfully));
        assertEquals("70", Ui.text(tech, R.id.tvTechMaxHeatingTarget));

        // In the timer dialog, 300 in the first field is refused and 5 is accepted, each with 7 in
        // the second field.
        enter(tech, R.id.llTechTimer, "300", "7");
        Ui.waitForSnackbar(tech, string(R.string.public_failed_to_set));
        enter(tech, R.id.llTechTimer, "5", "7");
        Ui.waitForSnackbar(tech, string(R.string.public_set_successfully));
        // the heating curve entered is set and read back; one out of range is refused
        enter(tech, R.id.llTechHeatingCurve, "41", null);
        Ui.waitForSnackbar(tech, string(R.string.public_failed_to_set));
        enter(tech, R.id.llTechHeatingCurve, "7", null);
        Ui.waitForSnackbar(tech, string(R.string.public_set_successfully));
        assertEquals("7", Ui.text(tech, R.id.tvTechHeatingCurve));

        // A new technical screen reads the changed maximum back from the portal.
        Ui.waitForText(openTechnical(openBoiler("HOME000001")), R.id.tvTechMaxHeatingTarget, "70");
    }

    /** Picks the technical item of the boiler screen's menu. */
    private static BoilerTechnicalActivity openTechnical(BoilerActivity boiler) throws Exception {
        ((Toolbar) boiler.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.muTechnical, 0);
        Intent next = shadowOf(boiler).getNextStartedActivity();
        // The menu passes the boiler screen's gateway position on; using -1 as the default makes a
        // missing extra fail the check.
        assertEquals(boiler.getGatewayPosition(), next.getIntExtra("gatewayPosition", -1));
        return Ui.open(next);
    }

    /** Taps the row, fills its dialog's fields and confirms. */
    private static void enter(BoilerTechnicalActivity tech, int row, String first, String second) {
        tech.findViewById(row).performClick();
        // These parameter dialogs are support-library AlertDialogs, unlike the framework dialog
        // used for the setting option.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etParameter)).setText(first);
        // Dialogs with a single field are called with null as the second value.
        if (second != null) {
            ((EditText) dialog.findViewById(R.id.etParameterValue)).setText(second);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
