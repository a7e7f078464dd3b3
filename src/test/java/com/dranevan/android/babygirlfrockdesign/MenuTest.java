/*
 * Drives the options menu through the viewer: for each entry it opens the first Home design, taps
 * the option button and then the entry, and reads the resulting intent or dialog through
 * Robolectric's shadows. Separate tests call AppActions.openStore and showEmailDialog directly to
 * cover the web-page fallback, the offline toast, the mail body and the case with no mail client.
 * Storage permission is granted before each start so the activity does not stop to ask for it.
 */
package com.dranevan.android.babygirlfrockdesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {
    /**
     * The store's web page for this app; the shared text must contain it, and openStore opens it
     * when no app can handle the market link.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.dranevan.android.babygirlfrockdesign";
    private ActivityMain activity;

    @Before
    public void start() {
        // Granting before the activity is built means onCreate skips its permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Opens the menu with the viewer's option button and taps the entry. */
    private void tapMenuEntry(int entry) throws Exception {
        // Position 0 is a built-in design, so the viewer opens without any server.
        page(tap(activity.findViewById(R.id.gridView), 0)).findViewById(R.id.optionButton).performClick();
        assertTrue(AppActions.menuDialog.isShowing());
        AppActions.menuDialog.findViewById(entry).performClick();
        // The entry tap itself must dismiss the menu, as onMenuEntry does before running the
        // entry's action.
        assertFalse(AppActions.menuDialog.isShowing());
    }

    /**
     * Each call pops the next started intent, so successive calls read them in order; null means
     * nothing was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachMenuEntryFiresItsJob() throws Exception {
        tapMenuEntry(R.id.menuShareApp);
        Intent chooser = started();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Baby Girl Frock Design", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE));

        // Back closes the viewer so that the next tapMenuEntry can reopen it from the Home grid.
        activity.onBackPressed();
        tapMenuEntry(R.id.menuRateApp);
        assertEquals("market://details?id=com.dranevan.android.babygirlfrockdesign", started().getDataString());

        activity.onBackPressed();
        tapMenuEntry(R.id.menuMoreApps);
        assertEquals("market://search?q=pub:dranevan", started().getDataString());

        activity.onBackPressed();
        tapMenuEntry(R.id.menuAppIdea);
        Dialog idea = ShadowDialog.getLatestDialog();
        assertEquals("Send App idea", shadowOf(idea).getTitle().toString());
        assertEquals("App Title", ((TextView) idea.findViewById(R.id.textViewSubject)).getText().toString());

        // The email dialog stays up over the viewer, so it is dismissed before going back.
        idea.dismiss();
        activity.onBackPressed();
        tapMenuEntry(R.id.menuEmail);
        Dialog email = ShadowDialog.getLatestDialog();
        assertEquals("Send Email", shadowOf(email).getTitle().toString());
        assertEquals("Subject", ((TextView) email.findViewById(R.id.textViewSubject)).getText().toString());
    }

    @Test
    public void openStoreFallsBackToTheWebPageWithoutAStoreAppAndNeedsAConnection() {
        // With activity checking on, only intents that resolve can start; only the browser is
        // registered, and only for the web page, so the market link cannot open and openStore must
        // fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        AppActions.openStore(activity, "rateApp", "", "");
        assertEquals(STORE_PAGE, started().getDataString());

        // Offline, openStore starts nothing and shows the connection toast instead.
        goOffline(activity);
        AppActions.openStore(activity, "rateApp", "", "");
        assertEquals(null, started());
        assertEquals("Internet connection Error!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMailsTheTypedFieldsSignedWithTheAppAndItsVersion() {
        AppActions.showEmailDialog(activity, activity, "email");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextTo)).setText("mum@example.com");
        ((EditText) dialog.findViewById(R.id.editTextSubject)).setText("Hello");
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Nice frocks");
        dialog.findViewById(R.id.buttonSend).performClick();
        Intent chooser = started();
        assertEquals("Choose an Email client :", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mum@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the typed message, a blank line, then a dash followed by the app name and
        // version.
        assertEquals("Nice frocks\n\n-Baby Girl Frock Design 1.0.2", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());

        // With checking on and no mail handler registered, sending fails; the app shows a toast
        // and still closes the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppActions.showEmailDialog(activity, activity, "email");
        Dialog noClient = ShadowDialog.getLatestDialog();
        noClient.findViewById(R.id.buttonSend).performClick();
        assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(noClient.isShowing());
    }
}
