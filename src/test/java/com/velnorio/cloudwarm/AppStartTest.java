/*
 * Robolectric smoke tests of launch and sign-in against the portal started by Ui.startPortal. The
 * launcher Intent must resolve to the sign-in screen with its fields, button and version label
 * visible, and signing in must reach the gateway list with the user's gateways loaded.
 */
package com.velnorio.cloudwarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velnorio.cloudwarm.activity.GatewayListActivity;
import com.velnorio.cloudwarm.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Ui.startPortal();
    }

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        Intent launcher = StartApp.launcher();
        // The activity class is taken from the launcher Intent itself, so the test fails if the
        // launcher points to any other screen.
        Activity activity = Robolectric.buildActivity(StartApp.classOf(launcher), launcher).setup().get();

        assertTrue(activity instanceof LoginActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextUsername).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextPassword).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());
        assertEquals("V1.0.0", Ui.text(activity, R.id.tvVersionNumber));
    }

    @Test
    public void signInReachesTheGatewayList() throws Exception {
        Intent next = Ui.signIn(Ui.USER, Ui.PASSWORD);

        assertEquals(GatewayListActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in user holds the three gateways the portal reports.
        assertEquals(3, MainApplication.getInstance().getUser().getGateways().size());
    }
}
