/*
 * Drives the profile screen and the navigation drawer header through Robolectric against the local
 * portal server, which is reset before each test, and checks that account data, password changes,
 * address changes and portraits reach both the screens and the server. Each test signs in through
 * Ui, opens the gateway list, then reaches the profile through the drawer helper, which fires a
 * menu item and starts whatever activity it launched. Portrait checks rely on showsPicture, which
 * tells a loaded image from the layout's placeholder drawable, and on GatewayImageStore, where
 * portrait files are looked up by user id. The password and location dialogs are found by their
 * fragment tags after the main looper has been idled.
 */
package com.velnorio.cloudwarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.velnorio.api.ApiConfig;
import com.velnorio.api.ApiResponse;
import com.velnorio.api.UserApiImpl;
import com.velnorio.cloudwarm.activity.GatewayListActivity;
import com.velnorio.cloudwarm.activity.LoginActivity;
import com.velnorio.cloudwarm.activity.UserInfoActivity;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen and the drawer header, password, address and portrait. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        // Ui.startPortal forgets the screens kept from the previous test and puts the server's
        // data back, so a password or address changed in one test does not carry into the next.
        Ui.startPortal();
    }

    @Test
    public void profileAndDrawerHeaderShowTheUser() throws Exception {
        // Right after sign-in the header shows no picture, so the later check proves that the
        // profile screen reads the file saved below.
        Activity list = Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD));
        assertFalse(showsPicture(header(list)));
        // The image is saved before the profile opens, so the profile screen and its header must
        // load it from the store by user id. The empty 8x8 bitmap only has to give a drawable that
        // is not the placeholder.
        GatewayImageStore.saveImage(list, userId(), "1700000000.jpg", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        UserInfoActivity profile = drawer(list, R.id.nav_account);

        assertEquals(Ui.USER, Ui.text(profile, R.id.tvUsername));
        assertEquals("demo@example.org", Ui.text(profile, R.id.tvEmail));
        assertEquals("0700000000", Ui.text(profile, R.id.tvPhone));
        // The address joins city, province and country with spaces, in the order User.getLocation
        // uses for en (see locationJoinsItsPartsByLanguage).
        assertEquals("Bucuresti Bucuresti Romania", Ui.text(profile, R.id.tvAddress));
        assertTrue(showsPicture((ImageView) profile.findViewById(R.id.civPortrait)) && showsPicture(header(profile)));
        // The list and the profile both carry the drawer header, so each must show the signed-in
        // user's name and email.
        for (Activity screen : new Activity[]{list, profile}) {
            assertEquals(Ui.USER, Ui.text(screen, R.id.tvNavUsername));
            assertEquals("demo@example.org", Ui.text(screen, R.id.tvNavEmail));
        }
    }

    @Test
    public void changedPasswordTakesEffectAtTheNextSignIn() throws Exception {
        // signed in with "Keep me signed in" ticked, once the sign-in screen's own automatic sign-in has passed
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // idleFor moves the main-looper clock two seconds and runs the work the sign-in screen
        // posted in that time, so the typing and the click below act on a screen with nothing
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Ui.type(login, R.id.editTextUsername, Ui.USER);
        Ui.type(login, R.id.editTextPassword, Ui.PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkBoxSignedIn)).setChecked(true);
        // The box is ticked before the click; the automatic sign-in checked at the end of this
        // test depends on it.
        login.findViewById(R.id.buttonLogin).performClick();
        // Ui.next skips the permission-request intent and returns the gateway list intent, from
        // which the drawer opens the profile.
        UserInfoActivity profile = drawer(Ui.open(Ui.next(login)), R.id.nav_account);

        AlertDialog dialog = passwordDialog(profile);
        // All three values pass the dialog's checks, so the request reaches the server and success
        // comes back as a Snackbar, after which the dialog has closed.
        confirmPassword(dialog, Ui.PASSWORD, "newpass99", "newpass99");
        Ui.waitForSnackbar(profile, profile.getString(R.string.public_set_successfully));
        assertFalse(dialog.isShowing());

        // the next start signs in by itself with the new password
        Activity start = Ui.open(StartApp.launcher());
        // The two seconds let the launcher's sign-in screen run its automatic sign-in; landing on
        // the gateway list shows that it succeeded after the password change.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(GatewayListActivity.class.getName(), Ui.next(start).getComponent().getClassName());
    }

    @Test
    public void passwordDialogRejectsBadInputAndTheServerAWrongCurrentPassword() throws Exception {
        UserInfoActivity profile = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_account);
        AlertDialog dialog = passwordDialog(profile);

        // Each row holds the current password, the new one, the confirmation, and the app_error
        // text expected as a toast. The rows leave the current password empty, mismatch the
        // confirmation, put an underscore in the new password, and reuse the current password.
        String[][] cases = {
                {"", "newpass99", "newpass99", Ui.error(4)},
                {Ui.PASSWORD, "newpass99", "newpass98", Ui.error(6)},
                {Ui.PASSWORD, "new_pass", "new_pass", Ui.error(15)},
                {Ui.PASSWORD, Ui.PASSWORD, Ui.PASSWORD, Ui.error(34)},
        };
        for (String[] c : cases) {
            confirmPassword(dialog, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // One dialog serves every case, which works only because each refused input leaves it
            // showing.
            assertTrue(dialog.isShowing());
        }

        // A well-formed but wrong current password passes the dialog's own checks, so the refusal
        // comes from the server as a Snackbar with app_error entry 14 instead of a toast.
        confirmPassword(dialog, "wrong1234", "newpass99", "newpass99");
        Ui.waitForSnackbar(profile, Ui.error(14));
    }

    @Test
    public void changedAddressShowsAndComesBackAtTheNextSignIn() throws Exception {
        UserInfoActivity profile = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_account);

        profile.findViewById(R.id.llLocation).performClick();
        // Idling commits the DialogFragment that the click showed, so findFragmentByTag can find
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog wizard = (AlertDialog) ((DialogFragment) profile.getFragmentManager()
                .findFragmentByTag("chooseLocationFragment")).getDialog();
        // the device's country (United States) has no province list: province and city are typed
        wizard.findViewById(R.id.ivConfirm).performClick();
        ((EditText) wizard.findViewById(R.id.etEnter)).setText("Texas");
        // The first confirm accepts the country already chosen; this confirm and the next take the
        // typed province and then the city, and the last one sends the address.
        wizard.findViewById(R.id.ivConfirm).performClick();
        ((EditText) wizard.findViewById(R.id.etEnter)).setText("Austin");
        wizard.findViewById(R.id.ivConfirm).performClick();

        Ui.waitForSnackbar(profile, profile.getString(R.string.public_set_successfully));
        // Shown in English order: city, province, country.
        assertEquals("Austin Texas United States", Ui.text(profile, R.id.tvAddress));

        // A fresh sign-in builds a new profile screen, so the address has to come from the user
        // data that sign-in loads, not from the earlier screen.
        UserInfoActivity again = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_account);
        assertEquals("Austin Texas United States", Ui.text(again, R.id.tvAddress));
    }

    @Test
    public void portraitFromTheAlbumIsSavedUploadedAndShown() throws Exception {
        UserInfoActivity profile = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_account);
        // Storage permission is granted up front, so the album path below takes no permission
        // step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView portrait = (ImageView) profile.findViewById(R.id.civPortrait);
        assertFalse(showsPicture(portrait) || showsPicture(header(profile)));

        portrait.performClick();
        // The latest dialog is the chooser that the portrait click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btFromAlbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        // The content resolver shadow serves the JPEG bytes for the picked URI, and receiveResult
        // hands that URI back as the gallery would; the idle then runs the result handling.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(showsPicture(portrait) && showsPicture(header(profile)));
        final File saved = GatewayImageStore.findImageFile(userId());
        assertNotNull(saved);
        // The saved file's name without .jpg is the portrait name that the server must report
        // back.
        final String name = saved.getName().replace(".jpg", "");
        // The upload runs on another thread, so the server is polled through waitFor until its
        // portrait_name matches or twenty seconds pass.
        Ui.waitFor("the portrait on the portal", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ApiResponse reply = new UserApiImpl().getPortrait(userId(), ApiConfig.getToken());
                return reply.isSuccess() && name.equals(((JSONObject) reply.getMessage()).getString("portrait_name"));
            }
        });
    }

    @Test
    public void cameraNeedsItsPermissionsThenShowsThePhoto() throws Exception {
        UserInfoActivity profile = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_account);
        ImageView portrait = (ImageView) profile.findViewById(R.id.civPortrait);

        portrait.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btFromCamera).performClick();
        // Without the camera and storage permissions, the camera button asks for both under
        // request code 1.
        assertEquals(1, shadowOf(profile).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(profile).getLastRequestedPermission().requestedPermissions);
        // Whatever was started for a result at this point is not the capture intent, so no photo
        // is taken before the permissions are granted.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, the second tap goes straight to ACTION_IMAGE_CAPTURE.
        portrait.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btFromCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera's reply carries the bitmap under the data extra, which the app shows and
        // saves for the user.
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        assertTrue(showsPicture(portrait));
        assertNotNull(GatewayImageStore.findImageFile(userId()));
    }

    @Test
    public void drawerScreenDownloadsAServerPortraitWhoseNameDiffers() throws Exception {
        Ui.signIn(Ui.USER, Ui.PASSWORD);
        File upload = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.jpg");
        java.nio.file.Files.write(upload.toPath(), jpeg());
        // Sign-in has set the token and the user id; the portrait is then uploaded straight
        // through the API under the name 1700000000, while the local store still has no file for
        // the user.
        assertTrue(new UserApiImpl().uploadPortrait(userId(), ApiConfig.getToken(), upload.getPath(), "1700000000").isSuccess());
        assertNull(GatewayImageStore.findImageFile(userId()));

        // Opening the list has to fetch the server's portrait, because the local store holds none
        // under that name.
        Activity list = Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD));
        Ui.waitFor("the downloaded portrait", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GatewayImageStore.findImageFile(userId()) != null;
            }
        });
        // The downloaded file takes the server's portrait name plus .jpg.
        assertEquals("1700000000.jpg", GatewayImageStore.findImageFile(userId()).getName());
        assertTrue(showsPicture(header(list)));
    }

    @Test
    public void locationJoinsItsPartsByLanguage() {
        User user = new User();
        user.setCountry("Romania");
        user.setProvince("Cluj");
        user.setCity("Cluj-Napoca");
        // With zh the parts are joined as country, province, city with no separator; with en the
        // order is reversed and spaced.
        assertEquals("RomaniaClujCluj-Napoca", user.getLocation("zh"));
        assertEquals("Cluj-Napoca Cluj Romania", user.getLocation("en"));
        // A province stored as the string "null" makes the whole location empty.
        user.setProvince("null");
        assertEquals("", user.getLocation("en"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T drawer(Activity from, int item) throws Exception {
        NavigationView navigation = (NavigationView) from.findViewById(R.id.nav_view);
        // Fires the menu item as a tap would, then opens whatever activity the drawer started. The
        // unchecked cast relies on the caller asking for the class that this item leads to.
        navigation.getMenu().performIdentifierAction(item, 0);
        return (T) Ui.open(shadowOf(from).getNextStartedActivity());
    }

    private static String userId() {
        // Read from the application's signed-in user, so it holds only after a sign-in.
        return MainApplication.getInstance().getUser().getId();
    }

    /** Whether the view shows a picture rather than the layout's placeholder. */
    private static boolean showsPicture(ImageView view) {
        // getCreatedFromResId tells a drawable inflated from the placeholder resource apart from
        // one built from a bitmap.
        return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.portrait;
    }

    private static ImageView header(Activity screen) {
        return (ImageView) screen.findViewById(R.id.civNavPortrait);
    }

    private static AlertDialog passwordDialog(Activity profile) {
        profile.findViewById(R.id.tvChangePassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first commits the DialogFragment; its AlertDialog is then fetched by the
        // changePasswordFragment tag.
        return (AlertDialog) ((DialogFragment) profile.getFragmentManager()
                .findFragmentByTag("changePasswordFragment")).getDialog();
    }

    private static void confirmPassword(AlertDialog dialog, String current, String password, String confirm) {
        ((EditText) dialog.findViewById(R.id.etCurrentPassword)).setText(current);
        ((EditText) dialog.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.etConfirmNewPassword)).setText(confirm);
        // The outcome is left to the caller, because a refusal shows as a toast and a server reply
        // as a Snackbar.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an empty 8x8 bitmap as a JPEG at quality 90, giving real image bytes for the
        // picker and the upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
