/*
 * Drives the contacts screen, opened from a signed-in driver's navigation drawer, under
 * Robolectric and checks what each touch starts. A dialer activity is registered so that a call
 * intent can resolve. CALL_PHONE is then refused, which must bring up a dialog, and later granted,
 * after which a touch must dial straight away. Touches on the mail label and the address field
 * must each start exactly one chooser that wraps a mail intent.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solnofen.dddispatch.activities.DDContactsActivity;
import com.solnofen.dddispatch.activities.DDDispatchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J30: the contacts screen from the drawer: calls need CALL_PHONE, mail goes through a chooser. */
@RunWith(RobolectricTestRunner.class)
public class DDDrawerContactsTest {

    @Before
    public void setUp() {
        DDTestHost.server();
    }

    @After
    public void settle() {
        DDTestHost.settle();
    }

    /**
     * Sends only an ACTION_DOWN at (1,1), with the same down and event time; the assertions after
     * each call expect the view to act on this down event alone, with no up or click following.
     */
    private static void touch(DDContactsActivity contacts, int id) {
        long now = SystemClock.uptimeMillis();
        contacts.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void driverCallsDispatchOnlyWithThePhonePermissionAndMailsSupport() {
        // The drawer's contacts item must start DDContactsActivity, and the started intent is then
        // built into a real activity so its views can be touched.
        DDDispatchActivity dispatch = DDTestHost.signIn("driver@example.com");
        ((NavigationView) dispatch.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_contacts, 0);
        Intent intent = DDTestHost.nextStarted(dispatch);
        assertEquals(DDContactsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the create, start and resume steps; the loop after it drains anything
        // started during setup, so later getNextStartedActivity calls see only what the touches
        // start.
        DDContactsActivity contacts = Robolectric.buildActivity(DDContactsActivity.class, intent).setup().get();
        while (shadowOf(contacts).getNextStartedActivity() != null) ;

        // The phone has a dialer; the driver first refuses the permission.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
        // A component with a filter for ACTION_CALL, DEFAULT category and the tel scheme makes the
        // package manager resolve the call intent the screen builds.
        shadowOf(contacts.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CALL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(contacts.getPackageManager()).addIntentFilterForActivity(dialer, filter);
        // CALL_PHONE is not granted yet, so the touch must request exactly that permission instead
        // of starting a call.
        touch(contacts, R.id.dispatchTV);
        ShadowActivity.PermissionsRequest request = shadowOf(contacts).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Answering the request with its own request code and PERMISSION_DENIED must show a dialog
        // whose message is failed_make_call.
        contacts.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(contacts.getString(R.string.failed_make_call),
                ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the dialog and draining the started intents leaves nothing behind before the
        // granted case.
        denied.dismiss();
        while (shadowOf(contacts).getNextStartedActivity() != null) ;

        // With the permission granted the touch dials the department at once.
        shadowOf(contacts.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the same touch starts ACTION_CALL with a tel: URI built
        // from the dispatch_no string.
        touch(contacts, R.id.dispatchTV);
        Intent call = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + contacts.getString(R.string.dispatch_no), call.getDataString());

        // The mail label wraps an ACTION_SEND in a chooser with one recipient and the mail_sub
        // subject; the null check after it proves that one touch starts only one activity.
        touch(contacts, R.id.mailTV);
        Intent chooser = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"appsupport@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(contacts.getString(R.string.mail_sub), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(shadowOf(contacts).getNextStartedActivity());

        // A whole touch on the address, down, move and up, opens one chooser.
        long now = SystemClock.uptimeMillis();
        // Down, move and up all reach the address field with identical timestamps; the two checks
        // after the loop require exactly one chooser for the whole gesture, not one per event.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            contacts.findViewById(R.id.mailET).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(contacts).getNextStartedActivity().getAction());
        assertNull(shadowOf(contacts).getNextStartedActivity());
    }
}
