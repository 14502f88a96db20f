/*
 * Opens the feedback, FAQ and app info screens from the gateway list's drawer after sign-in and
 * checks what each shows and sends to the portal server. The drawer helper here also settles,
 * waiting until the AsyncTask pool is idle and the replies have reached the screen, so prefilled
 * fields are read only after their requests finish. Feedback length limits are also tested
 * straight through FeedbackPresenter with a recording callback, and the FAQ and policy pages are
 * fetched over HTTPS or read from assets to check their content.
 */
package com.velnorio.cloudwarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.activity.FAQActivity;
import com.velnorio.cloudwarm.activity.FeedbackActivity;
import com.velnorio.cloudwarm.presenter.FeedbackPresenter;
import com.velnorio.cloudwarm.view.FeedbackCallback;
import com.velnorio.cloudwarm.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, the FAQ page and the app info screen, each opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    @Before
    public void setUp() {
        // The server's data is put back and earlier screens are forgotten, so every test starts
        // from the same account.
        Ui.startPortal();
    }

    @Test
    public void feedbackIsSubmittedAndTheScreenCloses() throws Exception {
        FeedbackActivity feedback = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_send);
        // Phone and email are filled in from the signed-in user, and the type picker starts on the
        // suggestion entry.
        assertEquals("0700000000", Ui.text(feedback, R.id.etPhone));
        assertEquals("demo@example.org", Ui.text(feedback, R.id.etEmail));
        assertEquals(feedback.getString(R.string.feedback_function_suggestion), Ui.text(feedback, R.id.nsFeedbackType));

        feedback.findViewById(R.id.nsFeedbackType).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView();
        // The types sit in a PopupWindow's ListView; clicking position 2 selects the bug-feedback
        // entry.
        types.performItemClick(null, 2, 2);
        assertEquals(feedback.getString(R.string.feedback_bug_feedback), Ui.text(feedback, R.id.nsFeedbackType));

        Ui.type(feedback, R.id.etFeedback, "The list does not refresh.");
        submit(feedback);
        // The reply arrives from another thread, so the toast is polled for; a successful submit
        // finishes the screen.
        Ui.waitFor("the confirmation", () -> feedback.getString(R.string.public_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackOf5To500CharactersIsSentOtherLengthsAreRefused() throws Exception {
        FeedbackActivity feedback = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_send);
        Ui.type(feedback, R.id.etFeedback, "abcd");
        submit(feedback);
        // Four characters are refused with app_error entry 33 as a Snackbar, and the screen stays
        // open.
        Ui.waitForSnackbar(feedback, Ui.error(33));
        assertFalse(feedback.isFinishing());

        final List<String> results = new ArrayList<>();
        // Drives the presenter without any screen; each answer is appended in the order its
        // callback runs.
        FeedbackPresenter presenter = new FeedbackPresenter(new FeedbackCallback() {
            @Override
            public void onSubmitFeedbackFailed(int errorCode, boolean direct) {
                results.add(errorCode + " " + direct);
            }

            @Override
            public void onFeedbackSubmitted() {
                results.add("sent");
            }
        });
        for (int length : new int[]{4, 5, 500, 501}) {
            // Each call sends a text of that many x characters, with fixed strings for the other
            // fields.
            presenter.submitFeedback(0, new String(new char[length]).replace('\0', 'x'), "", "", "1.0.0", "model", "Android", "15");
        }
        Ui.waitFor("the four answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() == 4;
            }
        });
        // 4 and 501 come back as entry 33 with direct true, and 5 and 500 as sent, so both ends of
        // 5 to 500 are accepted. The expected list puts both refusals ahead of both sends, so the
        // refusals must arrive before either server reply.
        assertEquals("[33 true, 33 true, sent, sent]", results.toString());
    }

    @Test
    public void faqShowsThePortalPageForTheAppLanguage() throws Exception {
        FAQActivity faq = drawer(Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD)), R.id.nav_help);
        WebView page = (WebView) faq.findViewById(R.id.wvFAQ);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(ApiConfig.baseUrl + "/FAQ_Cloudwarm/index.php?language=en", url);
        // fetch reads the same URL over HTTPS, proving that the portal really serves the page.
        assertTrue(fetch(url).contains("Frequently asked questions"));
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // The chrome client is called directly with progress values: below 100 the LoadingDialog
        // shows, and at 100 it is dismissed.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String link = ApiConfig.baseUrl + "/FAQ_Cloudwarm/index.php?language=zh";
        // A portal link returns true from shouldOverrideUrlLoading and is loaded in the same
        // WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void appInfoShowsPolicyAndCreditsAndChecksForUpdates() throws Exception {
        Activity list = Ui.open(Ui.signIn(Ui.USER, Ui.PASSWORD));
        Activity info = drawer(list, R.id.nav_info);

        // Each pair is the link to tap and the WebView inside the dialog it opens.
        for (int[] page : new int[][]{{R.id.tvPrivacyPolicy, R.id.wvPrivacyPolicy}, {R.id.tvCredits, R.id.wvCredits}}) {
            info.findViewById(page[0]).performClick();
            WebView view = (WebView) ShadowDialog.getLatestDialog().findViewById(page[1]);
            String url = shadowOf(view).getLastLoadedUrl();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The dialog's URL points into the app's assets; the asset is read whole and must
            // contain an h3 heading.
            InputStream asset = info.getAssets().open(url.replace("file:///android_asset/", ""));
            assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("<h3>"));
        }

        info.findViewById(R.id.btCheckUpdate).performClick();
        Ui.waitForSnackbar(info, info.getString(R.string.dialog_this_version_is_already_latest));
        // With no newer version known, the button only shows the Snackbar and starts nothing.
        assertNull(shadowOf(info).getNextStartedActivity());

        MainApplication.getInstance().getApp().setExistNewVersion(true);
        MainApplication.getInstance().getApp().setDownloadURL("https://www.server.example/download/app.apk");
        // The flags are set on the application's shared App object, then a new info screen is
        // opened to pick them up; its button then reads as a download.
        Activity newer = drawer(list, R.id.nav_info);
        assertEquals(newer.getString(R.string.update_download_newversion), Ui.text(newer, R.id.btCheckUpdate));
        newer.findViewById(R.id.btCheckUpdate).performClick();
        Intent download = shadowOf(newer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The click now opens the download URL with ACTION_VIEW.
        assertEquals("https://www.server.example/download/app.apk", download.getDataString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T drawer(Activity from, int item) throws Exception {
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        T screen = (T) Ui.open(shadowOf(from).getNextStartedActivity());
        // Settling waits for the screen's startup requests to answer, so callers can read
        // prefilled fields at once.
        Ui.settle();
        return screen;
    }

    /** Taps the toolbar's submit item. */
    private static void submit(Activity feedback) {
        // Pending main-thread work runs first, so the toolbar menu is ready before the submit item
        // is fired.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) feedback.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.muSubmit, 0);
    }

    private static String fetch(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // The \A delimiter matches only at the start of input, so next returns the whole response
        // body as one string.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
