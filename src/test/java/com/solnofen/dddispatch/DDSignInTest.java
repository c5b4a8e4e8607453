/*
 * Robolectric tests that drive the app's sign-in paths from the splash screen against an
 * in-process backend, whose JSON state the tests read and edit directly. Each test builds
 * activities from intents, clicks dialog or screen buttons, idles the main looper so posted work
 * runs, then checks which activity was started next and what the backend recorded. Every read or
 * edit of server.state() is done inside synchronized (server). Tests that change release, carrier
 * or employee data restore release and carrier fields in finally blocks so the values are put back
 * even when an assertion fails.
 */
package com.solnofen.dddispatch;

import static com.solnofen.dddispatch.DDTestHost.nextStarted;
import static com.solnofen.dddispatch.DDTestHost.server;
import static com.solnofen.dddispatch.DDTestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solnofen.dddispatch.activities.DDAgreementActivity;
import com.solnofen.dddispatch.activities.DDCarrierActivity;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity;
import com.solnofen.dddispatch.activities.DDFreightBillActivity;
import com.solnofen.dddispatch.activities.DDSignUpActivity;
import com.solnofen.dddispatch.activities.DDSplashActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ddbackend.DDBackendServer;

/** Signing in (J1–J6): splash, update prompt, sign-up, terms, carrier and push routing. */
@RunWith(RobolectricTestRunner.class)
public class DDSignInTest {

    /**
     * Set in setUp before every test; all helpers that inspect backend state read it through this
     * field and lock on it.
     */
    private DDBackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() {
        // JUnit runs this after every test, including failed ones.
        DDTestHost.settle();
    }

    @Test
    public void firstSignInAsksConsentPicksTheAccountRegistersTheTokenAndOpensTheList() {
        // No mail is stored in this test, so the splash must open the consent dialog checked next
        // instead of logging in.
        Activity splash = Robolectric.buildActivity(DDSplashActivity.class, launcher()).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.email_pick_up), shadowOf(consent).getMessage().toString());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click posted to the main thread before the account is picked.
        shadowOf(Looper.getMainLooper()).idle();
        DDTestHost.grantAndPickAccount(splash, "driver@example.com");

        Intent next = nextStarted(splash);
        assertEquals(DDDispatchActivity.class.getName(), next.getComponent().getClassName());
        // Compared with equals, so any flag beyond these two fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(splash.isFinishing());
        DDDispatchApp dd = DDDispatchApp.getAppInstance();
        assertEquals("1001", dd.profileBean.empid);
        assertEquals("driver@example.com", DDUtility.readFromSharedPreferences(app, "user_mail"));
        assertEquals("1001", DDUtility.readFromSharedPreferences(app, "emp_id"));
        assertEquals(dd.sessionID, DDUtility.readFromSharedPreferences(app, "sess_id"));
        assertEquals("5", DDUtility.readFromSharedPreferences(app, "extradata"));
        assertTrue(DDUtility.readFromBooleanSharedPreferences(app, "islocserenabled"));
        assertTrue(DDUtility.readFromBooleanSharedPreferences(app, "sound"));
        String token = app.getSharedPreferences("firebase_iid", 0).getString("token", null);
        // Holds the server lock for the whole group of reads, so they see one consistent state.
        synchronized (server) {
            // The token the app kept under the firebase_iid preferences must equal the employee
            // record's fcm field, which shows the token reached the server.
            assertEquals(token, str(employee("1001"), "fcm"));
            JsonObject session = find("sessions", "sessid", dd.sessionID);
            assertEquals("1001", str(session, "empid"));
            assertEquals("Y", str(session, "active"));
        }

        // Building the list from the same intent checks that the stored session is enough to load
        // rows; the wait allows the row load to finish after setup.
        DDDispatchActivity list = Robolectric.buildActivity(DDDispatchActivity.class, next).setup().get();
        RecyclerView rows = list.findViewById(R.id.dispatch_rv);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
    }

    @Test
    public void theLoginReplyOpensTheListSilentlyOrShowsWhyAndCloses() {
        // launch stores the mail first, so the splash skips consent, as the assertion two lines
        // down confirms.
        Activity splash = launch("driver@example.com", launcher());
        assertEquals(DDDispatchActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull("no consent dialog for a stored mail", ShadowAlertDialog.getLatestAlertDialog());

        String[][] refusals = {{"", app.getString(R.string.no_email)},
                {"inactive@example.com", app.getString(R.string.user_not_found)},
                {"onhold@example.com", app.getString(R.string.failed_load_data)}};
        for (String[] refusal : refusals) {
            Activity refused = launch(refusal[0], launcher());
            // Dismissing the refusal dialog must close the splash without starting another screen.
            dialog(refusal[1]).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(refused.isFinishing());
            assertNull(shadowOf(refused).getNextStartedActivity());
        }

        // The release object is taken from the live state, so edits to it change what the server
        // answers.
        JsonObject release = server.state().getAsJsonObject("appRelease");
        synchronized (server) {
            release.addProperty("killSwitch", "1");
        }
        try {
            // Cleared first so the null check after the launch proves the killed launch loaded no
            // profile, rather than seeing one left by the earlier successful launch in this test.
            DDDispatchApp.getAppInstance().profileBean = null;
            Activity killed = launch("driver@example.com", launcher());
            dialog(str(release, "killMsg")).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(killed.isFinishing());
            assertNull(shadowOf(killed).getNextStartedActivity());
            assertNull(DDDispatchApp.getAppInstance().profileBean);
        } finally {
            synchronized (server) {
                release.addProperty("killSwitch", "0");
            }
        }
    }

    @Test
    public void offlineLoginOffersRetryWhichSignsInOnceTheNetworkIsBack() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Swaps in a disconnected Wi-Fi network; the original info is kept in online so it can be
        // restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Snapshot of the session count: an unchanged count while offline shows no login reached
        // the server, and exactly one more after retry shows one login.
        int sessions = count("sessions");
        Activity splash = launch("subhauler@example.com", launcher());
        // The snackbar's text view exists only once the snackbar is shown.
        waitUntil(() -> splash.findViewById(R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.no_network),
                ((TextView) splash.findViewById(R.id.snackbar_text)).getText().toString());
        Button retry = splash.findViewById(R.id.snackbar_action);
        assertEquals(app.getString(R.string.retry), retry.getText().toString());
        assertEquals(sessions, count("sessions"));

        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(DDDispatchActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(sessions + 1, count("sessions"));
    }

    @Test
    public void updatePromptGoesOnAfterNoThanksAndAForcedUpdateCloses() {
        JsonObject release = server.state().getAsJsonObject("appRelease");
        synchronized (server) {
            // Raising versioncode from 1 to 2 makes the server announce a newer release; the
            // finally block sets it back to 1.
            release.addProperty("versioncode", "2");
        }
        try {
            Activity splash = launch("driver@example.com", launcher());
            AlertDialog prompt = dialog(app.getString(R.string.update_app));
            assertEquals(app.getString(R.string.no_thanks), prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(DDDispatchActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

            synchronized (server) {
                // With minversioncode also at 2 the update becomes forced: the dialog is not
                // cancelable and its negative button closes the app.
                release.addProperty("minversioncode", "2");
            }
            Activity obsolete = launch("driver@example.com", launcher());
            AlertDialog force = dialog(app.getString(R.string.old_app));
            assertFalse(shadowOf(force).isCancelable());
            force.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(obsolete.isFinishing());
            assertNull(shadowOf(obsolete).getNextStartedActivity());

            // Outside the store the forced update downloads the app; when that fails, OK closes.
            synchronized (server) {
                release.addProperty("isplaystorerelease", "N");
            }
            Activity failed = launch("driver@example.com", launcher());
            dialog(app.getString(R.string.old_app)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            dialog(app.getString(R.string.app_update_failed)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(failed.isFinishing());
        } finally {
            synchronized (server) {
                release.addProperty("versioncode", "1");
                release.addProperty("minversioncode", "1");
                release.addProperty("isplaystorerelease", "Y");
            }
        }
    }

    @Test
    public void anUnknownMailSignsUpAfterFieldAndServerChecksAndThenSignsIn() {
        // An unknown mail gets the not-set-up dialog, whose positive button opens sign-up with the
        // mail passed as the user_mail extra.
        Activity splash = launch("new.driver@example.com", launcher());
        AlertDialog notSetUp = dialog(app.getString(R.string.user_not_dispatch));
        notSetUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent signUpStart = nextStarted(splash);
        assertEquals(DDSignUpActivity.class.getName(), signUpStart.getComponent().getClassName());
        assertEquals("new.driver@example.com", signUpStart.getStringExtra("user_mail"));
        DDSignUpActivity signUp = Robolectric.buildActivity(DDSignUpActivity.class, signUpStart).setup().get();

        // Arguments go first name, last name, employee number, then the last field; a blank first
        // name must put its error on the first-name wrapper.
        fill(signUp, " ", "Miller", "5007", "7890");
        assertEquals(String.format(app.getString(R.string.please_enter), app.getString(R.string.first_name)),
                ((TextInputLayout) signUp.findViewById(R.id.firstWrapper)).getError().toString());
        fill(signUp, "Sam", "Miller", "", "7890");
        assertEquals(String.format(app.getString(R.string.please_enter), app.getString(R.string.employee)),
                ((TextInputLayout) signUp.findViewById(R.id.employeeWrapper)).getError().toString());
        // The latest dialog is still the not-set-up one, so the two field errors stopped the form
        // before any server reply could open a dialog.
        assertSame("nothing was sent", notSetUp, ShadowAlertDialog.getLatestAlertDialog());

        // Server-side refusals follow: a wrong value in the last field, an already enrolled
        // employee, and a mail already taken by another employee each show their own dialog.
        fill(signUp, "Sam", "Miller", "5007", "0000");
        dialog(app.getString(R.string.unable_locate_user)).dismiss();
        fill(signUp, "John", "Carter", "5001", "1234");
        dialog(app.getString(R.string.already_enrolled)).dismiss();
        Intent taken = new Intent(signUpStart).putExtra("user_mail", "driver@example.com");
        DDSignUpActivity takenMail = Robolectric.buildActivity(DDSignUpActivity.class, taken).setup().get();
        fill(takenMail, "Sam", "Miller", "5007", "7890");
        dialog(app.getString(R.string.user_already_there)).dismiss();
        // After the refusals employee 1007 still has no mail stored.
        synchronized (server) {
            assertNull(str(employee("1007"), "email"));
        }

        // Padded and differently cased input still matches employee 1007, and the greeting is
        // formatted with the trimmed first name sam.
        fill(signUp, " sam ", "MILLER", " 5007", "7890 ");
        dialog(String.format(app.getString(R.string.sign_up_success), "sam")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signUp.isFinishing());
        synchronized (server) {
            assertEquals("new.driver@example.com", str(employee("1007"), "email"));
            assertEquals("E", str(employee("1007"), "enrollstatus"));
        }
        // Hands the sign-up screen's result back to the splash as if sign-up had returned, after
        // which the splash signs in as employee 1007.
        shadowOf(splash).receiveResult(signUpStart, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        assertEquals(DDDispatchActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("1007", DDDispatchApp.getAppInstance().profileBean.empid);
    }

    @Test
    public void aSubHaulerAcceptsTheTermsThenGoesToTheListOrToTheCarrierScreen() {
        // Adds a copy of employee 1003 with new ids, a new mail and a carrier, so the terms flow
        // can run for a sub-hauler who has a carrier without changing 1003 itself.
        synchronized (server) {
            JsonObject sub = employee("1003").deepCopy();
            sub.addProperty("empid", "1013");
            sub.addProperty("empnum", "5013");
            sub.addProperty("email", "tos.sub@example.com");
            sub.addProperty("carrier", "Bay Aggregates");
            server.state().getAsJsonArray("employees").add(sub);
        }
        DDAgreementActivity terms = openTerms("tos.sub@example.com");
        // A link in the terms is offered to the browser and does not replace the terms page.
        WebView page = terms.findViewById(R.id.webview_tos);
        // Returning true means the WebView does not load the link itself; the confirmation dialog
        // for the external browser appears instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/privacy"));
        dialog(app.getString(R.string.msg_are_you_sure_to_open_external_browser)).dismiss();
        Button submit = terms.findViewById(R.id.btn_submit);
        // The button starts disabled; a click on it still reaches the screen, which answers with
        // the snackbar asking to agree first.
        assertFalse(submit.isEnabled());
        submit.performClick();
        waitUntil(() -> terms.findViewById(R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.msg_please_agree_to_terms_of_service),
                ((TextView) terms.findViewById(R.id.snackbar_text)).getText().toString());
        terms.findViewById(R.id.cb_agree).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals(DDDispatchActivity.class.getName(), nextStarted(terms).getComponent().getClassName());
        synchronized (server) {
            assertEquals("Y", str(employee("1013"), "hasagrmt"));
        }

        // The agreement for this mail is recorded on employee 1003, whose record has no carrier,
        // so submitting leads to the carrier screen.
        DDAgreementActivity noCarrier = openTerms("newsub@example.com");
        noCarrier.findViewById(R.id.cb_agree).performClick();
        noCarrier.findViewById(R.id.btn_submit).performClick();
        assertEquals(DDCarrierActivity.class.getName(), nextStarted(noCarrier).getComponent().getClassName());
        synchronized (server) {
            assertEquals("Y", str(employee("1003"), "hasagrmt"));
        }

        // A profile without an employee id is told so, and the screen is not left behind a spinner.
        synchronized (server) {
            JsonObject sub = employee("1003").deepCopy();
            sub.addProperty("empid", "");
            sub.addProperty("email", "noid.sub@example.com");
            sub.addProperty("hasagrmt", "N");
            server.state().getAsJsonArray("employees").add(sub);
        }
        DDAgreementActivity noId = openTerms("noid.sub@example.com");
        noId.findViewById(R.id.cb_agree).performClick();
        noId.findViewById(R.id.btn_submit).performClick();
        dialog(app.getString(R.string.msg_failed_to_load_tos));
        // Checks every dialog shown in the test, so no progress dialog may still be showing after
        // the failure message.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void aSubHaulerWithoutACarrierMustPickOneTheServerKnows() {
        // This mail belongs to employee 1004, whose carrier the test later reads.
        Activity splash = launch("nocarrier@example.com", launcher());
        Intent next = nextStarted(splash);
        assertEquals(DDCarrierActivity.class.getName(), next.getComponent().getClassName());
        DDCarrierActivity carrier = Robolectric.buildActivity(DDCarrierActivity.class, next).setup().get();
        Spinner carriers = carrier.findViewById(R.id.carriers);
        // Saving with nothing picked marks the selected item red and animates the spinner instead
        // of sending anything.
        carrier.findViewById(R.id.save).performClick();
        assertEquals(Color.RED, ((TextView) carriers.getSelectedView()).getCurrentTextColor());
        assertNotNull(carriers.getAnimation());

        // The company no longer works with the last carrier of the app's list.
        JsonElement dropped;
        synchronized (server) {
            // Removes the third carrier from the server's list while the spinner still offers it.
            dropped = server.state().getAsJsonArray("carriers").remove(2);
        }
        try {
            carriers.setSelection(3);
            carrier.findViewById(R.id.save).performClick();
            dialog(app.getString(R.string.carrier_incorrect)).dismiss();
        } finally {
            synchronized (server) {
                // The removed element is appended, so after this test it sits at the end of the
                // array rather than at index 2.
                server.state().getAsJsonArray("carriers").add(dropped);
            }
        }
        synchronized (server) {
            // The refused save must leave employee 1004 without a carrier.
            assertNull(str(employee("1004"), "carrier"));
        }

        carriers.setSelection(1);
        carrier.findViewById(R.id.save).performClick();
        assertEquals(DDDispatchActivity.class.getName(), nextStarted(carrier).getComponent().getClassName());
        synchronized (server) {
            assertEquals("Acme Hauling", str(employee("1004"), "carrier"));
        }
    }

    @Test
    public void aTappedPushIsAcknowledgedAndOpensTheScreenItsTypeNames() {
        // A type 7 push carrying a dispatch id must open the list with that id, acknowledge
        // through ackDDNotify.pl keyed by unid, and make the list open that dispatch's details.
        Intent push = launcher().putExtra("ddusernotifyid", "88001").putExtra("type", "7")
                .putExtra("ddpddispatchid", "2001");
        Activity splash = launch("driver@example.com", push);
        Intent next = nextStarted(splash);
        assertEquals(DDDispatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("ddpddispatchid"));
        waitUntil(() -> acked("ackDDNotify.pl", "unid", "88001"));
        DDDispatchActivity list = Robolectric.buildActivity(DDDispatchActivity.class, next).setup().get();
        Intent details = nextStarted(list);
        assertEquals(DDDispatchDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("2001", ((DDDispatchBean) details.getParcelableExtra("disapct_details")).ddpddispatchid);

        // A type 3 push shows its message in a dialog; OK opens the list with no dispatch id and
        // the acknowledgement goes to ackDDAlert.pl keyed by alertId.
        Intent message = launcher().putExtra("alertId", "88002").putExtra("type", "3")
                .putExtra("message", "The yard closes at 4 pm today.");
        Activity messageSplash = launch("driver@example.com", message);
        dialog("The yard closes at 4 pm today.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent after = nextStarted(messageSplash);
        assertEquals(DDDispatchActivity.class.getName(), after.getComponent().getClassName());
        assertNull(after.getStringExtra("ddpddispatchid"));
        waitUntil(() -> acked("ackDDAlert.pl", "alertId", "88002"));

        // A type 5 push with freight bill ids goes list, then details for dispatch 2001, then the
        // freight bill screen started for a result with both ids.
        Intent bill = launcher().putExtra("ddusernotifyid", "88003").putExtra("type", "5")
                .putExtra("fbillid", "3001").putExtra("fbillroundid", "4002");
        Intent billList = nextStarted(launch("driver@example.com", bill));
        waitUntil(() -> acked("ackDDNotify.pl", "unid", "88003"));
        DDDispatchActivity fbList = Robolectric.buildActivity(DDDispatchActivity.class, billList).setup().get();
        Intent billDetails = nextStarted(fbList);
        assertEquals("2001", ((DDDispatchBean) billDetails.getParcelableExtra("disapct_details")).ddpddispatchid);
        DDDispatchDetailsActivity detailsScreen = Robolectric.buildActivity(DDDispatchDetailsActivity.class, billDetails).setup().get();
        ShadowActivity.IntentForResult fb = shadowOf(detailsScreen).getNextStartedActivityForResult();
        assertEquals(DDFreightBillActivity.class.getName(), fb.intent.getComponent().getClassName());
        assertEquals("3001", fb.intent.getStringExtra("fbillid"));
        assertEquals("4002", fb.intent.getStringExtra("fbillroundid"));
    }

    // ---------------------------------------------------------------- helpers

    /** The next screen started, past the system's permission screens the dispatch list asks for. */
    private Intent launcher() {
        // Returns the package's launch intent; the push test adds its extras to the intent
        // returned here.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the app from the given launcher intent with a stored mail. */
    private Activity launch(String mail, Intent intent) {
        // Written before the splash is built, because the splash reads the stored mail during
        // setup.
        DDUtility.writeToSharedPreferences(app, "user_mail", mail);
        return Robolectric.buildActivity(DDSplashActivity.class, intent).setup().get();
    }

    private DDAgreementActivity openTerms(String mail) {
        // Fails at once unless the splash sent this mail to the terms screen.
        Intent next = nextStarted(launch(mail, launcher()));
        assertEquals(DDAgreementActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DDAgreementActivity.class, next).setup().get();
    }

    /**
     * Fills the four sign-up fields, clicks sign up, then idles the main looper so the click's
     * handlers run before the caller checks errors or dialogs.
     */
    private static void fill(Activity signUp, String first, String last, String empNum, String ssn) {
        ((EditText) signUp.findViewById(R.id.firstname)).setText(first);
        ((EditText) signUp.findViewById(R.id.lastname)).setText(last);
        ((EditText) signUp.findViewById(R.id.employee)).setText(empNum);
        ((EditText) signUp.findViewById(R.id.ssn)).setText(ssn);
        signUp.findViewById(R.id.signUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the latest dialog shows the message, and returns it. */
    private static AlertDialog dialog(String message) {
        // The condition needs the latest alert dialog to be showing with exactly this message;
        // String.valueOf turns a missing message into the text null instead of throwing.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Scans the recorded acknowledgements for one from the given script whose key field holds the
     * id and whose empid is 1001; for example acked("ackDDNotify.pl", "unid", "88001") matches an
     * entry with script ackDDNotify.pl, unid 88001 and empid 1001.
     */
    private boolean acked(String script, String key, String id) {
        // Locked because waitUntil calls this repeatedly while the server may be adding
        // acknowledgements.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("acks")) {
                JsonObject ack = e.getAsJsonObject();
                if (script.equals(str(ack, "script")) && id.equals(str(ack, key)) && "1001".equals(str(ack, "empid"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Size of a named top-level array in the state, read under the server lock.
     */
    private int count(String array) {
        synchronized (server) {
            return server.state().getAsJsonArray(array).size();
        }
    }

    /**
     * Takes no lock of its own; callers in this class call it inside synchronized (server).
     */
    private JsonObject employee(String empid) {
        return find("employees", "empid", empid);
    }

    /**
     * Returns the first element whose field equals the value as a string JSON primitive, or null
     * when none does; a missing field gives null from get, which never equals the primitive.
     */
    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : server.state().getAsJsonArray(array)) {
            if (new JsonPrimitive(value).equals(e.getAsJsonObject().get(key))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * A missing key or JSON null gives null; any other element is returned through getAsString, so
     * a number comes back as its text.
     */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
