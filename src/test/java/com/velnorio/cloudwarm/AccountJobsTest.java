/*
 * Robolectric tests that drive the sign-in, registration, app-info and account screens through
 * their views. They check the Intents those screens start, the snackbars and dialogs they show,
 * and the state left in MainApplication and in the "user" shared preferences. Each test gets a
 * portal from Ui.startPortal in setUp and then sets it up through portal.PortalServer (error code,
 * omitted field, versions) before opening its first screen. The helpers start the sign-in screen
 * as the launcher does, fill in and press its fields, and use Ui.waitFor to poll for dialogs found
 * by fragment tag, because those results appear only after later looper work.
 */
package com.velnorio.cloudwarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.activity.AppInfoActivity;
import com.velnorio.cloudwarm.activity.BindGatewayActivity;
import com.velnorio.cloudwarm.activity.GatewayListActivity;
import com.velnorio.cloudwarm.activity.LoginActivity;
import com.velnorio.cloudwarm.activity.RegisterActivity;
import com.velnorio.cloudwarm.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, stay signed in, update check, forgotten password, register, sign out, leave, session restart. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test's PortalServer settings are made after the portal
        // has started.
        Ui.startPortal();
    }

    @Test
    public void signInChecksTheVersionAndOpensTheGatewayList() throws Exception {
        LoginActivity login = start();
        // Keep-signed-in is left unticked; the Intent returned is the one the sign-in screen
        // started next.
        Intent next = signIn(login, Ui.USER, Ui.PASSWORD, false);

        // A successful sign-in must both start the gateway list and finish the sign-in screen.
        assertEquals(GatewayListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The update text is stored on the application object even though no update is forced,
        // which shows that the version check ran as part of sign-in.
        assertEquals("Bug fixes and smaller improvements.", MainApplication.getInstance().getApp().getUpdateContent());
        GatewayListActivity list = Ui.open(next);
        NavigationView nav = (NavigationView) list.findViewById(R.id.nav_view);
        // The drawer's first header view shows the name that was signed in.
        assertEquals(Ui.USER, ((TextView) nav.getHeaderView(0).findViewById(R.id.tvNavUsername)).getText().toString());
    }

    @Test
    public void signInErrorsShowInASnackbarAndHideTheWelcome() throws Exception {
        // Built without idle(2), so the welcome panel is still visible when the first error
        // arrives.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, StartApp.launcher()).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llWelcome).getVisibility());

        // With both fields empty the snackbar must carry Ui.error(3); each later press fills in
        // one more field, so the next check in order is the one that fails.
        login.findViewById(R.id.buttonLogin).performClick();
        Ui.waitForSnackbar(login, Ui.error(3));
        // The error hides the welcome panel even though its 2 s have not passed.
        assertEquals(View.GONE, login.findViewById(R.id.llWelcome).getVisibility());
        Ui.type(login, R.id.editTextUsername, Ui.USER);
        login.findViewById(R.id.buttonLogin).performClick();
        Ui.waitForSnackbar(login, Ui.error(4));
        Ui.type(login, R.id.editTextPassword, "wrong99");
        login.findViewById(R.id.buttonLogin).performClick();
        Ui.waitForSnackbar(login, Ui.error(5));
        // None of the refused attempts may close the screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverCodeWithoutItsOwnTextShowsTheGeneralError() throws Exception {
        // A server code set before sign-in that has no text of its own must fall back to the
        // message Ui.error(2) gives.
        portal.PortalServer.setErrorCode(30);
        LoginActivity login = start();
        press(login, Ui.USER, "wrong99", false);
        Ui.waitForSnackbar(login, Ui.error(2));
    }

    @Test
    public void keepSignedInSignsInByItselfOnTheNextStart() throws Exception {
        // The first sign-in leaves keep-signed-in unticked, so the next start must neither fill in
        // nor submit anything.
        signIn(start(), Ui.USER, Ui.PASSWORD, false);
        LoginActivity unticked = start();
        // start() has already idled past the welcome, yet the username is empty and no snackbar
        // appeared, so no sign-in was tried by itself.
        assertEquals(View.GONE, unticked.findViewById(R.id.llWelcome).getVisibility());
        assertEquals("", Ui.text(unticked, R.id.editTextUsername));
        assertNull(Ui.snackbar(unticked));

        // Ticking the box this time is what the following start relies on.
        signIn(unticked, Ui.USER, Ui.PASSWORD, true);
        // Built without idling so that the welcome can be seen before the automatic sign-in.
        LoginActivity ticked = Robolectric.buildActivity(LoginActivity.class, StartApp.launcher()).setup().get();
        assertEquals(View.VISIBLE, ticked.findViewById(R.id.llWelcome).getVisibility());
        // Once the 2 s welcome is over, the stored username is filled in, the box is ticked and
        // the gateway list is started without any tap.
        idle(2);
        assertEquals(Ui.USER, Ui.text(ticked, R.id.editTextUsername));
        assertTrue(((CheckBox) ticked.findViewById(R.id.checkBoxSignedIn)).isChecked());
        assertEquals(GatewayListActivity.class.getName(), Ui.next(ticked).getComponent().getClassName());
    }

    @Test
    public void signInWithoutStayingSignedInStoresNoPassword() throws Exception {
        signIn(start(), Ui.USER, Ui.PASSWORD, false);
        // With keep-signed-in unticked, the password key must be absent from the "user"
        // preferences, not merely empty.
        assertFalse(MainApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void signInReplyLackingAFieldShowsTheFailure() throws Exception {
        // The sign-in reply lacks the wifi_boxes field; this must show Ui.error(2) and leave the
        // user on the sign-in screen.
        portal.PortalServer.omit("wifi_boxes");
        LoginActivity login = start();
        press(login, Ui.USER, Ui.PASSWORD, false);
        Ui.waitForSnackbar(login, Ui.error(2));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forcedUpdateBlocksSignIn() throws Exception {
        // With these versions the update is forced: the dialog appears and no user is stored.
        portal.PortalServer.setVersions(2, 2);
        LoginActivity login = start();
        press(login, Ui.USER, Ui.PASSWORD, false);
        // Passing null as the dialog to skip accepts the first UpdateFragment dialog that shows.
        AlertDialog update = dialog(login, "UpdateFragment", null);
        assertEquals("Bug fixes and smaller improvements.",
                ((TextView) update.findViewById(R.id.tvNotification)).getText().toString());
        assertNull(MainApplication.getInstance().getUser());

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store page for the app's package.
        assertEquals("market://details?id=com.velnorio.cloudwarm", Ui.next(login).getDataString());
        login.findViewById(R.id.buttonLogin).performClick();
        // Pressing sign-in again shows a new update dialog, and passing the first one makes the
        // helper wait for a different instance; its negative button closes the sign-in screen, and
        // still no user is signed in.
        dialog(login, "UpdateFragment", update).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.waitFor("the sign-in screen to close", login::isFinishing);
        assertNull(MainApplication.getInstance().getUser());
    }

    @Test
    public void newVersionShowsTheBadgeAndTheDownloadButton() throws Exception {
        // With the default versions the drawer badge is hidden and the update check reports that
        // the version is the latest.
        AppInfoActivity info = appInfo(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), View.GONE);
        info.findViewById(R.id.btCheckUpdate).performClick();
        Ui.waitForSnackbar(info, info.getString(R.string.dialog_this_version_is_already_latest));

        // After these versions are set, a fresh sign-in shows the badge, and the button becomes a
        // download button that opens the APK address.
        portal.PortalServer.setVersions(2, 1);
        info = appInfo(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), View.VISIBLE);
        assertEquals(info.getString(R.string.update_download_newversion), Ui.text(info, R.id.btCheckUpdate));
        info.findViewById(R.id.btCheckUpdate).performClick();
        Intent download = Ui.next(info);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://www.server.example/download/app.apk", download.getDataString());
    }

    @Test
    public void forgottenPasswordOpensThePortalPage() throws Exception {
        LoginActivity login = start();
        // Forgot-password leaves the app and opens the portal page, with the language as a query
        // parameter.
        login.findViewById(R.id.textViewForget).performClick();

        Intent page = Ui.next(login);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.portal.example/app/jump2forget.php?language=en", page.getDataString());
    }

    @Test
    public void registeredAccountSignsIn() throws Exception {
        LoginActivity login = start();
        login.findViewById(R.id.buttonRegister).performClick();
        RegisterActivity register = Ui.open(Ui.next(login));
        // fill sets the four fields that registration checks; the phone is typed in separately.
        fill(register, "new_user1", "secret12", "secret12", "new@example.org");
        Ui.type(register, R.id.etPhone, "0711111111");
        register.findViewById(R.id.llLocation).performClick();
        AlertDialog location = dialog(register, "chooseLocationFragment", null);
        // The first confirm is pressed with nothing typed; the next two confirm typed text, and
        // the label then lists city, state and country, city first.
        location.findViewById(R.id.ivConfirm).performClick();
        ((EditText) location.findViewById(R.id.etEnter)).setText("Texas");
        location.findViewById(R.id.ivConfirm).performClick();
        ((EditText) location.findViewById(R.id.etEnter)).setText("Austin");
        location.findViewById(R.id.ivConfirm).performClick();
        assertEquals("Austin Texas United States", Ui.text(register, R.id.tvLocation));

        register.findViewById(R.id.btRegister).performClick();
        // Registration finishes the register screen and shows a toast; signing in as the new user
        // then leads to gateway binding rather than to the list, and the stored city is the one
        // chosen.
        Ui.waitFor("the sign-up to finish", register::isFinishing);
        assertEquals(register.getString(R.string.register_successfully), ShadowToast.getTextOfLatestToast());
        Intent next = signIn(login, "new_user1", "secret12", false);
        assertEquals(BindGatewayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Austin", MainApplication.getInstance().getUser().getCity());
    }

    @Test
    public void registerChecksTheFieldsBeforeSending() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each row holds username, password, repeat, e-mail and the number passed to Ui.error;
        // every row is filled in again on the same screen.
        String[][] cases = {
                {"", "secret12", "secret12", "a@example.org", "3"},
                {"new_user1", "", "secret12", "a@example.org", "4"},
                {"new_user1", "secret12", "", "a@example.org", "4"},
                {"new_user1", "secret12", "secret12", "", "7"},
                {"new_user1", "secret12", "secret13", "a@example.org", "6"},
                {"new", "secret12", "secret12", "a@example.org", "9"},
                {"new_user1", "secret!2", "secret!2", "a@example.org", "15"},
                {"new_user1", "secret12", "secret12", "example.org", "8"},
        };
        for (String[] c : cases) {
            fill(register, c[0], c[1], c[2], c[3]);
            register.findViewById(R.id.btRegister).performClick();
            Ui.waitForSnackbar(register, Ui.error(Integer.parseInt(c[4])));
        }
        // No row may get past the checks and close the screen.
        assertFalse(register.isFinishing());
    }

    @Test
    public void signOutForgetsTheSignInAndReturnsToIt() throws Exception {
        // Signs in with keep-signed-in ticked, so that a password is stored before signing out.
        GatewayListActivity list = Ui.open(signIn(start(), Ui.USER, Ui.PASSWORD, true));
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        UserInfoActivity user = Ui.open(Ui.next(list));
        user.findViewById(R.id.tvLogout).performClick();

        Intent back = Ui.next(user);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The restart clears the task, so no earlier screen stays beneath the sign-in screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        // Signing out removes the stored password.
        assertFalse(user.getSharedPreferences("user", Context.MODE_PRIVATE).contains("password"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        // Even after the welcome has passed, nothing is filled in or ticked, so no automatic
        // sign-in follows.
        idle(2);
        assertEquals(View.GONE, login.findViewById(R.id.llWelcome).getVisibility());
        assertEquals("", Ui.text(login, R.id.editTextPassword));
        assertFalse(((CheckBox) login.findViewById(R.id.checkBoxSignedIn)).isChecked());
    }

    @Test
    public void firstBackAsksForASecond() throws Exception {
        LoginActivity login = start();
        // A down and an up of Back make one press; a single press only asks for a second one and
        // keeps the screen open.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        Ui.waitForSnackbar(login, login.getString(R.string.room_click_again_to_quit));
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverCode4AsksToSignInAgain() throws Exception {
        Intent next = Ui.signIn(Ui.USER, Ui.PASSWORD);
        // Replaces the token after sign-in, so the gateway list's requests carry a token the
        // portal does not accept.
        ApiConfig.setToken("not-a-token");
        GatewayListActivity list = Ui.open(next);

        // The alarm notification dialog appears; confirming it restarts the sign-in screen with
        // both CLEAR_TASK and CLEAR_TOP set.
        AlertDialog alarm = dialog(list, "alarmNotificationFragment", null);
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent restart = Ui.next(list);
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Starts the sign-in screen as the launcher does and lets its 2 s welcome pass. */
    private static LoginActivity start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, StartApp.launcher()).setup().get();
        idle(2);
        return login;
    }

    /**
     * Combines press with Ui.next and returns the Intent the sign-in screen started.
     */
    private static Intent signIn(LoginActivity login, String user, String password, boolean keep) throws Exception {
        press(login, user, password, keep);
        return Ui.next(login);
    }

    /**
     * Sets the box on every call, so a box ticked by an earlier start does not carry over into
     * this sign-in.
     */
    private static void press(LoginActivity login, String user, String password, boolean keep) {
        Ui.type(login, R.id.editTextUsername, user);
        Ui.type(login, R.id.editTextPassword, password);
        ((CheckBox) login.findViewById(R.id.checkBoxSignedIn)).setChecked(keep);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    /**
     * Overwrites all four fields on every call, so each validation row starts from its own values.
     */
    private static void fill(RegisterActivity register, String user, String password, String repeat, String email) {
        Ui.type(register, R.id.etUsername, user);
        Ui.type(register, R.id.etPassword, password);
        Ui.type(register, R.id.etRepeatPassword, repeat);
        Ui.type(register, R.id.etEmail, email);
    }

    /** Checks the drawer's badge on the info item, then opens the info item. */
    private static AppInfoActivity appInfo(GatewayListActivity list, int badge) throws Exception {
        NavigationView nav = (NavigationView) list.findViewById(R.id.nav_view);
        assertEquals(badge, nav.getMenu().findItem(R.id.nav_info).getActionView().findViewById(R.id.tvMsg).getVisibility());
        nav.getMenu().performIdentifierAction(R.id.nav_info, 0);
        return Ui.open(Ui.next(list));
    }

    /** Waits for the dialog fragment with the tag to show a dialog other than the one given. */
    private static AlertDialog dialog(Activity activity, String tag, AlertDialog other) throws Exception {
        // A one-element array, because the lambda cannot assign a local; it carries the last
        // dialog found out of the wait.
        final AlertDialog[] dialog = new AlertDialog[1];
        Ui.waitFor("dialog " + tag, () -> {
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            dialog[0] = fragment == null ? null : (AlertDialog) fragment.getDialog();
            // A dialog that is the same as other, or that exists but is not yet showing, keeps the
            // wait going; this is how a second UpdateFragment dialog is told apart from the first.
            return dialog[0] != null && dialog[0] != other && dialog[0].isShowing();
        });
        return dialog[0];
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs the delayed tasks that
        // fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
