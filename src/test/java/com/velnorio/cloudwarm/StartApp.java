package com.velnorio.cloudwarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the portal stand-in, then the app in its host (Robolectric),
 * MainApplication with the activity that the manifest names as launcher, and prints what the
 * first screen shows. With -Dportal.serve=SECONDS the stand-in goes on serving that long after.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startPortal() throws Exception {
        portal.PortalServer.startOnce();
    }

    /** The launch intent of the app, as the manifest declares it. */
    public static Intent launcher() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(classOf(launcher()), launcher()).setup().get();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        long serve = Long.getLong("portal.serve", 0);
        if (serve > 0) {
            System.out.println("The portal stand-in serves for " + serve + " s more.");
            Thread.sleep(serve * 1000);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
