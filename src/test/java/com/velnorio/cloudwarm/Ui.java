package com.velnorio.cloudwarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorio.cloudwarm.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the portal stand-in, waiting for replies, signing in, reading screens. */
public final class Ui {

    public static final String USER = "demo_user";
    public static final String PASSWORD = "demo1234";

    private Ui() {
    }

    /** The screens that open started since the test began, each polling while in the foreground. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /**
     * Starts the portal stand-in once per JVM and puts its data back to the data file's; the
     * screens of the test before are forgotten.
     */
    public static void startPortal() {
        SCREENS.clear();
        portal.PortalServer.startOnce();
        portal.PortalServer.reset();
    }

    /** Runs the main looper until the condition holds; replies come from the network on other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until no request is on its way and every reply has reached the screens. */
    public static void settle() throws Exception {
        final ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the sign-in screen and returns the screen that it starts next. */
    public static Intent signIn(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextUsername, user);
        type(login, R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        return next(login);
    }

    /** The next screen or page the activity starts, past the permission request. */
    public static Intent next(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("the next started activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                        next[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        return next[0];
    }

    /** Starts the screen that the intent names, as the system would. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        return Ui.<T>screen(intent).get();
    }

    /** Starts the screen that the intent names and keeps it for leaveScreens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> screen(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen;
    }

    /** Pauses the screens that the test started, so that their polling stops before the next test. */
    public static void leaveScreens() {
        for (ActivityController<?> screen : SCREENS) {
            screen.pause();
        }
        SCREENS.clear();
    }

    /** The newest AlertDialog still showing. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** Presses the positive button of the newest AlertDialog still showing. */
    public static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor("\"" + text + "\" on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** The text of the Snackbar that the screen shows, or null. */
    public static String snackbar(Activity activity) {
        View view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Waits for the screen's Snackbar to show the text, then for it to go. The clock moves 100 ms a
     * check, so that a Snackbar already showing gives way to the next, as it does on a device. None
     * is left showing: the next one would wait behind it, held only weakly by the SnackbarManager
     * (which outlives the test), and a garbage collection would lose it.
     */
    public static void waitForSnackbar(final Activity activity, final String text) throws Exception {
        waitFor("Snackbar \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                return text.equals(snackbar(activity));
            }
        });
        waitFor("Snackbar \"" + text + "\" to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
                return snackbar(activity) == null;
            }
        });
    }

    /** The app_error text at the index. */
    public static String error(int index) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.app_error)[index];
    }
}
