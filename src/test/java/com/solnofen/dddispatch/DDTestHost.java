package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.AccountPicker;

import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity;
import com.solnofen.dddispatch.activities.DDFreightBillActivity;
import com.solnofen.dddispatch.activities.DDSplashActivity;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceThreadPool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import ddbackend.DDBackendServer;

/**
 * The host's part in the tests: the backend replacement started once in this process (the app
 * reads its address from dd.web.url), waiting for the app's calls, and a silent sign-in.
 */
public final class DDTestHost {

    private static DDBackendServer sServer;

    public static synchronized DDBackendServer server() {
        if (sServer == null) {
            sServer = DDBackendServer.start(0);
            System.setProperty("dd.web.url", sServer.webUrl());
        }
        return sServer;
    }

    /**
     * Runs the main looper until the condition holds; the app's calls run on their own threads.
     * Then the calls still under way finish and their callbacks run, so that a condition on the
     * server's state is followed by what the app does with the same answer.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            pause(end);
        }
        settle(end);
    }

    /**
     * Lets the calls under way, and the calls their callbacks start, finish with their callbacks
     * run, until the pool and the main looper are both quiet twice in a row. The tests end with it,
     * so that no reply crosses into the next test.
     */
    public static void settle() {
        settle(System.currentTimeMillis() + 15000);
    }

    private static void settle(long end) {
        WebServiceThreadPool pool = WebServiceThreadPool.getSharedInstance();
        for (int quiet = 0; quiet < 2; ) {
            pause(end);
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private static void pause(long end) {
        if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the next activity the given one starts, and returns its intent. Permission
     * requests, which the framework starts as activities too, are passed over.
     */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    /**
     * Starts the app from its launcher with a stored mail, as a returning driver does: the splash
     * signs in silently and opens the dispatch list, which is returned created and resumed.
     */
    public static DDDispatchActivity signIn(String mail) {
        server();
        DDUtility.writeToSharedPreferences(RuntimeEnvironment.getApplication(), "user_mail", mail);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(DDSplashActivity.class, launch).setup().get();
        Intent next = nextStarted(splash);
        assertNotNull(next.getComponent());
        assertEquals(DDDispatchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DDDispatchActivity.class, next).setup().get();
    }

    /**
     * The host's part after the driver allowed the consent dialog: GET_ACCOUNTS is granted, and the
     * account picker (registered as an installed activity) answers with the mail.
     */
    public static void grantAndPickAccount(Activity splash, String mail) {
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ComponentName picker = new ComponentName("com.google.android.gms", "com.google.android.gms.common.account.AccountPickerActivity");
        shadowOf(splash.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(AccountPicker.ACTION_CHOOSE_ACCOUNT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(splash.getPackageManager()).addIntentFilterForActivity(picker, filter);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(splash).getNextStartedActivity();
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, pick.getAction());
        shadowOf(splash).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, mail));
    }

    /**
     * Signs in and taps the dispatch's row in the list, as the driver opens its details; a
     * dispatch not among the recent ones is looked for in the past list.
     */
    public static DDDispatchDetailsActivity openDetails(String mail, String dispatchId) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drops the screens earlier steps started: Robolectric keeps one list for the app.
        }
        DDDispatchActivity list = signIn(mail);
        RecyclerView rv = list.findViewById(R.id.dispatch_rv);
        TextView toggle = list.findViewById(R.id.dispatch_btn);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        for (boolean past = false; ; past = true) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 20000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                while (shadowOf(list).getNextStartedActivity() != null) {
                    // Permission requests and the like; a declined dispatch's row opens nothing.
                }
                rv.getChildAt(i).performClick();
                Intent next = shadowOf(list).getNextStartedActivity();
                DDDispatchBean bean = next == null ? null : next.getParcelableExtra("disapct_details");
                if (bean != null && dispatchId.equals(bean.ddpddispatchid)) {
                    return Robolectric.buildActivity(DDDispatchDetailsActivity.class, next).setup().get();
                }
            }
            if (past) throw new AssertionError("no dispatch " + dispatchId);
            toggle.performClick();
            waitUntil(() -> list.getString(R.string.recent).contentEquals(toggle.getText()));
        }
    }

    /** Opens the details, taps their freight-bill card (request 88) and returns the bill once loaded. */
    public static DDFreightBillActivity openFreightBill(String mail, String dispatchId) {
        DDDispatchDetailsActivity details = openDetails(mail, dispatchId);
        details.findViewById(R.id.fbill_card).performClick();
        ShadowActivity.IntentForResult fbIntent = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(88, fbIntent.requestCode);
        assertEquals(DDFreightBillActivity.class.getName(), fbIntent.intent.getComponent().getClassName());
        DDFreightBillActivity fb = Robolectric.buildActivity(DDFreightBillActivity.class, fbIntent.intent).setup().get();
        waitUntil(() -> ((RecyclerView) fb.findViewById(R.id.fb_rounds_rv)).getAdapter().getItemCount() > 0);
        return fb;
    }

    private DDTestHost() {
    }
}
