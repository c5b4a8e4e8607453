/*
 * Robolectric tests drive the settings screen, opened from the navigation drawer after sign-in and
 * also from an intent carrying the splash extra, and check its rows, the privacy link, the
 * data-usage switch and language changes. setUp starts the shared server through DDTestHost.
 * restoreLocale settles the host and then puts back the JVM default locale, because picking a
 * language changes it. The helpers find the preference fragment hosted in R.id.frame, tap a row by
 * its adapter position, and choose an entry in the language dialog before returning the dialog
 * shown next.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDSettingsActivity;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

/** J31: the settings screen from the drawer: version, mail, privacy, language and data usage. */
@RunWith(RobolectricTestRunner.class)
public class DDDrawerSettingsTest {

    /**
     * Read when JUnit builds the test instance, before the test body can change the default
     * locale.
     */
    private final Locale before = Locale.getDefault();

    @Before
    public void setUp() {
        DDTestHost.server();
    }

    @After
    public void restoreLocale() {
        DDTestHost.settle();
        // JUnit runs @After even when the test fails, so the chosen language cannot carry over
        // into later tests in the same JVM.
        Locale.setDefault(before);
    }

    private static PreferenceFragment fragment(Activity settings) {
        // The preferences live in a platform PreferenceFragment placed in R.id.frame; the cast
        // fails if another fragment type is there.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frame);
    }

    /** Taps the row of the given key, as the driver does in the list. */
    private static void tap(PreferenceFragment f, int key) {
        // Each adapter item is compared by identity with the Preference for the key, and
        // onItemClick at that position is how a list tap reaches it; if no item matches, nothing
        // is clicked.
        for (int i = 0; i < f.getPreferenceScreen().getRootAdapter().getCount(); i++) {
            if (f.getPreferenceScreen().getRootAdapter().getItem(i) == f.findPreference(f.getString(key))) {
                f.getPreferenceScreen().onItemClick(null, null, i, i);
            }
        }
        // Idling the main looper runs the posted work, such as showing a dialog, before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry of the language list's dialog. */
    private static AlertDialog chooseLanguage(PreferenceFragment f, int index) {
        tap(f, R.string.lan_settings);
        // Right after the tap, the latest alert dialog is the language list; the index is 0-based,
        // and these tests pick entries 1 and 2.
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        choices.getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the latest dialog is the message shown for the change, not the list.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // Reads the standard message view of an AlertDialog as plain text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void driverChangesLanguageAndDataUsageAndSeesVersionMailAndPrivacy() {
        DDDispatchActivity dispatch = DDTestHost.signIn("subhauler@example.com");
        ((NavigationView) dispatch.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The started intent is checked before the screen is built from it, so any extras it
        // carries reach DDSettingsActivity.
        Intent intent = DDTestHost.nextStarted(dispatch);
        assertEquals(DDSettingsActivity.class.getName(), intent.getComponent().getClassName());
        DDSettingsActivity settings = Robolectric.buildActivity(DDSettingsActivity.class, intent).setup().get();
        PreferenceFragment f = fragment(settings);

        // The summary is build_version formatted with the version code first and the version name
        // second, as DDUtility reports them.
        assertEquals(String.format(settings.getString(R.string.build_version), DDUtility.getVersionCode(settings),
                DDUtility.getVersion(settings)), f.findPreference(settings.getString(R.string.version)).getSummary());
        assertEquals("subhauler@example.com", f.findPreference(settings.getString(R.string.email_id)).getTitle());
        // Reached after sign-in, unsubscribe is enabled; the splash route in the other test
        // disables it.
        assertTrue(f.findPreference(settings.getString(R.string.un_subscribe)).isEnabled());
        while (shadowOf(settings).getNextStartedActivity() != null) ;
        // The queue of started activities was emptied just before this, so the next read returns
        // only the intent from the privacy tap.
        tap(f, R.string.privacy_key);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", Uri.parse(privacy.getDataString()).getScheme());

        // Turning data usage off warns, and calls on mobile data are then refused.
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // With a connected mobile network and data usage still on, the check reports no error.
        assertEquals(APIError.NONE, WebServiceUtility.isProperNetworkAvailable(settings));
        tap(f, R.string.data_usage);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.no_notification), message(warning));
        // The positive button confirms turning data usage off; after that the same mobile network
        // gives NO_CELLULAR.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(APIError.NO_CELLULAR, WebServiceUtility.isProperNetworkAvailable(settings));

        // Spanish: the locale changes, and closing the message restarts the dispatch list, whose
        // offer then reads in Spanish.
        AlertDialog changed = chooseLanguage(f, 1);
        assertEquals("Se cambió el idioma.", message(changed));
        // The default locale is already Spanish while the message is still on screen.
        assertEquals("es", Locale.getDefault().getLanguage());
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(DDDispatchActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with the flag checks that FLAG_ACTIVITY_CLEAR_TOP is set, whatever other flags
        // the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(settings.isFinishing());
        // Back on Wi-Fi, the restarted list loads the sub-hauler's offer.
        shadowOf(settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Wi-Fi is set back before the list is built so that its loading passes the data-usage
        // check; waitUntil polls until the accept dialog shows.
        DDDispatchActivity restarted = Robolectric.buildActivity(DDDispatchActivity.class, restart).setup().get();
        DDTestHost.waitUntil(() -> restarted.getAcceptDialog() != null && restarted.getAcceptDialog().isShowing());
        assertEquals("Aceptar", ((TextView) restarted.getAcceptDialog().findViewById(R.id.accept)).getText().toString());
    }

    @Test
    public void fromTheSplashUnsubscribeIsOffAndALanguageChangeOnlyReturns() {
        // The splash extra set to true is what turns unsubscribe off on this route.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DDSettingsActivity.class)
                .putExtra("splash", true);
        DDSettingsActivity settings = Robolectric.buildActivity(DDSettingsActivity.class, intent).setup().get();
        PreferenceFragment f = fragment(settings);
        assertFalse(f.findPreference(settings.getString(R.string.un_subscribe)).isEnabled());
        while (shadowOf(settings).getNextStartedActivity() != null) ;

        AlertDialog changed = chooseLanguage(f, 2);
        assertEquals("ਭਾਸ਼ਾ ਬਦਲ ਦਿੱਤੀ ਗਈ ਹੈ।", message(changed));
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pa", Locale.getDefault().getLanguage());
        // On this route the change starts no activity: the screen finishes with RESULT_OK and
        // hands control back to its caller.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
