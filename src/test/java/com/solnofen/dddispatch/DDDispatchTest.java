/*
 * Robolectric tests that drive the dispatch screens against the DDBackendServer that
 * DDTestHost.server() provides. Each test checks both the views and the server's stored JSON
 * afterwards. Tests sign in through DDTestHost, wait for asynchronous replies with waitUntil, and
 * follow navigation by reading the next started Intent and building that activity by hand. The
 * server's state is shared by every test and JUnit runs them in no fixed order. So tests that need
 * other data change the server's own objects under its lock and restore them in a finally block,
 * or reset them first.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.DDContactsActivity;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity;
import com.solnofen.dddispatch.activities.DDJobMapPlotActivity;
import com.solnofen.dddispatch.activities.DDSettingsActivity;
import com.solnofen.dddispatch.activities.DDSplashActivity;
import com.solnofen.dddispatch.activities.DDTimeOffActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDConstants;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.views.CountDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ddbackend.DDBackendServer;

/** Dispatch list, confirm, accept/decline, details and maps, sign-out alert and ETA sheet (J7–J10, J33, J34). */
@RunWith(RobolectricTestRunner.class)
public class DDDispatchTest {

    /**
     * A new Application is given to each test by Robolectric, so it is read again in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        // Makes sure the shared server is running before any test reads or changes its state.
        DDTestHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() {
        DDTestHost.settle();
    }

    // J7
    @Test
    public void dispatchListShowsRecentAndPastWithDrawerAndBadge() throws Exception {
        DDDispatchActivity list = DDTestHost.signIn("driver@example.com");
        RecyclerView rv = list.findViewById(R.id.dispatch_rv);
        Button toggle = list.findViewById(R.id.dispatch_btn);
        // The adapter is set only when the list reply has been handled, so row counts are read
        // after this.
        DDTestHost.waitUntil(() -> rv.getAdapter() != null);
        // The seeded recent list for this account has two rows, with the job of interest first.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(rowText(rv, 0, R.id.job_name).contains("Highway 84 Widening"));
        assertEquals(list.getString(R.string.past), toggle.getText().toString());

        // Header and the pending badge from the sign-in reply.
        View header = ((NavigationView) list.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("John Carter", ((TextView) header.findViewById(R.id.user_name)).getText().toString());
        assertEquals("driver@example.com", ((TextView) header.findViewById(R.id.email)).getText().toString());
        ImageView truck = header.findViewById(R.id.truck_img);
        // Waits until the header truck image's scale type has become CENTER_CROP.
        DDTestHost.waitUntil(() -> truck.getScaleType() == ImageView.ScaleType.CENTER_CROP);
        ImageButton clock = list.findViewById(R.id.clock_warn);
        assertEquals(View.VISIBLE, clock.getVisibility());
        CountDrawable badge = (CountDrawable) ((LayerDrawable) clock.getDrawable()).findDrawableByLayerId(R.id.ic_count);
        // mCount is private, so it is read by reflection and compared as a string with the app's
        // totalNotificationCount.
        Field count = CountDrawable.class.getDeclaredField("mCount");
        count.setAccessible(true);
        assertEquals(String.valueOf(DDDispatchApp.getAppInstance().totalNotificationCount), count.get(badge));

        // Past: newest first, the no-work row, the signed-out bill's status; then a swipe keeps it.
        toggle.performClick();
        // The toggle's label flips to "recent" once the past list has been shown.
        DDTestHost.waitUntil(() -> toggle.getText().toString().equals(list.getString(R.string.recent)));
        assertEquals(3, rv.getAdapter().getItemCount());
        // The first past row shows the freight bill's status, and the third carries the
        // upper-cased no-work text.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.fb_status).getVisibility());
        assertTrue(rowText(rv, 2, R.id.job_time).contains(list.getString(R.string.no_work).toUpperCase()));
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeToRefresh);
        // setRefreshing(true) does not call the listener, so the private mListener is fetched by
        // reflection and onRefresh is called as a swipe would.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing is cleared when the reload finishes; the toggle label and three rows show the
        // past list was kept.
        DDTestHost.waitUntil(() -> !swipe.isRefreshing());
        assertEquals(list.getString(R.string.recent), toggle.getText().toString());
        assertEquals(3, rv.getAdapter().getItemCount());

        // The drawer's items.
        NavigationView nav = list.findViewById(R.id.nav_view);
        // The targets and items arrays are matched by index, so each menu item must start the
        // activity at the same position.
        Class<?>[] targets = {DDContactsActivity.class, DDTimeOffActivity.class, DDSettingsActivity.class};
        int[] items = {R.id.action_contacts, R.id.action_calendar, R.id.action_settings};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Each item must start its screen; nextStarted takes the intent off the activity's
            // record so the next check sees only the following one.
            assertEquals(targets[i].getName(), DDTestHost.nextStarted(list).getComponent().getClassName());
        }
    }

    // J8
    @Test
    public void driverConfirmsADispatchFromItsRow() {
        DDDispatchActivity list = DDTestHost.signIn("driver@example.com");
        RecyclerView rv = list.findViewById(R.id.dispatch_rv);
        DDTestHost.waitUntil(() -> rv.getAdapter() != null);
        // Today's confirmed dispatch has no button; tomorrow's new one has.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.confirm_fab).getVisibility());
        View fab = row(rv, 1).findViewById(R.id.confirm_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        // The button hides only after the confirm round trip completes, and the success alert must
        // be the newest.
        DDTestHost.waitUntil(() -> fab.getVisibility() == View.GONE);
        assertEquals(list.getString(R.string.job_confirmed_successfully), latestMessage());
        // dispatch() returns a copy of the server's object, so status "C" and confirmedat show
        // what the server stored.
        JsonObject d = dispatch("2004");
        assertEquals("C", d.get("status").getAsString());
        assertTrue(d.has("confirmedat"));
    }

    // J9: accept the first new dispatch ("No" brings the dialog back), then decline the next with a reason.
    @Test
    public void subHaulerAcceptsOneDispatchAndDeclinesTheNextWithAReason() {
        DDDispatchActivity list = DDTestHost.signIn("subhauler@example.com");
        // For this account the accept dialog opens by itself after sign-in, with no tap on a row.
        DDTestHost.waitUntil(() -> list.getAcceptDialog() != null && list.getAcceptDialog().isShowing());
        Dialog offer = list.getAcceptDialog();
        // The pay rate is shown with two decimals and the unit after a slash.
        assertEquals("4.50 /TON", ((TextView) offer.findViewById(R.id.pay_rate)).getText().toString());

        offer.findViewById(R.id.accept).performClick();
        // The neutral button of the confirm alert is the "No"; the server keeps status "N" and a
        // new accept dialog instance is shown.
        buttonOf(list.getString(R.string.confirm_dispatch), AlertDialog.BUTTON_NEUTRAL).performClick();
        DDTestHost.waitUntil(() -> list.getAcceptDialog() != offer && list.getAcceptDialog().isShowing());
        assertEquals("N", dispatch("2011").get("status").getAsString());

        Dialog again = list.getAcceptDialog();
        again.findViewById(R.id.accept).performClick();
        // This time the positive button confirms, and the server changes dispatch 2011 to "C".
        buttonOf(list.getString(R.string.confirm_dispatch), AlertDialog.BUTTON_POSITIVE).performClick();
        DDTestHost.waitUntil(() -> list.getAcceptDialog() != again && list.getAcceptDialog().isShowing());
        assertEquals("C", dispatch("2011").get("status").getAsString());

        // The re-sent dispatch of tomorrow comes next: decline it.
        list.getAcceptDialog().findViewById(R.id.decline).performClick();
        // The decline dialog is built by the activity on tap, so it is waited for before use.
        DDTestHost.waitUntil(() -> list.getDeclineDialog() != null && list.getDeclineDialog().isShowing());
        Dialog decline = list.getDeclineDialog();
        RadioGroup reasons = decline.findViewById(R.id.decline_reasons_rg);
        // Four reasons are listed and "Other" is checked when the dialog opens.
        assertEquals(4, reasons.getChildCount());
        assertEquals("Other", ((RadioButton) decline.findViewById(reasons.getCheckedRadioButtonId())).getText().toString());
        ((RadioButton) reasons.getChildAt(2)).setChecked(true);
        ((EditText) decline.findViewById(R.id.comments_et)).setText("Yard is 80 miles away");
        // Submit closes the dialog once the decline has been sent.
        decline.findViewById(R.id.submit).performClick();
        DDTestHost.waitUntil(() -> !decline.isShowing());

        JsonObject declined = dispatch("2014");
        assertEquals("J", declined.get("status").getAsString());
        // Checking the third radio button stores its text, "Too far from yard", as deletereason,
        // and the comment as declinenote.
        assertEquals("Too far from yard", declined.get("deletereason").getAsString());
        assertEquals("Yard is 80 miles away", declined.get("declinenote").getAsString());
        RecyclerView rv = list.findViewById(R.id.dispatch_rv);
        // After the reload the list shows row 0 as accepted and row 1 as declined, and no further
        // offer is open.
        DDTestHost.waitUntil(() -> rowText(rv, 1, R.id.acpt_decline_status).equals(list.getString(R.string.declined)));
        assertEquals(list.getString(R.string.accepted), rowText(rv, 0, R.id.acpt_decline_status));
        assertFalse(list.getAcceptDialog().isShowing());
    }

    // J10
    @Test
    public void rowTapOpensDetailsWithTrucksCallAndMaps() {
        DDDispatchActivity list = DDTestHost.signIn("driver@example.com");
        RecyclerView rv = list.findViewById(R.id.dispatch_rv);
        DDTestHost.waitUntil(() -> rv.getAdapter() != null);
        // Tapping the row starts the details screen; Robolectric only records the intent, so it is
        // built by hand below.
        row(rv, 0).performClick();
        Intent open = DDTestHost.nextStarted(list);
        assertEquals(DDDispatchDetailsActivity.class.getName(), open.getComponent().getClassName());
        DDDispatchDetailsActivity details = Robolectric.buildActivity(DDDispatchDetailsActivity.class, open).setup().get();

        assertTrue(((TextView) details.findViewById(R.id.job_name)).getText().toString().contains("24-84-A Highway 84 Widening"));
        assertEquals("Hard hat and vest required", ((TextView) details.findViewById(R.id.safety_notes)).getText().toString());
        assertEquals(details.getString(R.string.job_site) + " Livermore", ((TextView) details.findViewById(R.id.dest_details)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.fbill_card).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.confirm_fab).getVisibility());
        RecyclerView trucks = details.findViewById(R.id.trucks_rv);
        assertEquals(1, trucks.getAdapter().getItemCount());
        // The truck row joins its three values with line breaks.
        assertEquals("T-101\n101\n0600", rowText(trucks, 0, R.id.truck_details_tv));

        // Call the dispatcher: the device has a dialer; the driver first denies the permission.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
        // A dialer activity with an ACTION_CALL filter for the tel scheme is registered, so the
        // call intent can resolve.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(dialer);
        IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
        call.addCategory(Intent.CATEGORY_DEFAULT);
        call.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, call);
        details.findViewById(R.id.call_btn).performClick();
        // 109 is the request code the details screen uses when it asks for CALL_PHONE.
        assertEquals(109, shadowOf(details).getLastRequestedPermission().requestCode);
        // The denial is fed in by calling the result callback directly, as the system dialog
        // would.
        details.onRequestPermissionsResult(109, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(details.getString(R.string.failed_make_call), latestMessage());
        // Once the grant is in place, the same tap starts ACTION_CALL at once with the
        // dispatcher's tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.call_btn).performClick();
        Intent dial = DDTestHost.nextStarted(details);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        // The map previews appear after 800 ms; a tap opens the job map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The load map is a SupportMapFragment nested inside the directions card fragment, so it
        // is found through the child manager.
        Fragment directions = details.getSupportFragmentManager().findFragmentById(R.id.dispatch_directions_card);
        GoogleMap load = ((SupportMapFragment) directions.getChildFragmentManager().findFragmentById(R.id.map_load)).getGoogleMap();
        assertEquals(1, load.getMarkers().size());
        // The load preview has a single marker, its camera is on the load site's latitude, and it
        // is shown as satellite.
        assertEquals(37.65, load.getCameraTarget().latitude, 1e-9);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, load.getMapType());
        details.findViewById(R.id.load_map_frame).performClick();
        Intent plot = DDTestHost.nextStarted(details);
        assertEquals(DDJobMapPlotActivity.class.getName(), plot.getComponent().getClassName());
        DDJobMapPlotActivity mapScreen = Robolectric.buildActivity(DDJobMapPlotActivity.class, plot).setup().get();
        // Idling lets the map screen's callbacks place the marker and move the camera before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap big = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
        Marker pin = big.getMarkers().get(0);
        assertEquals(mapScreen.getString(R.string.load), pin.getTitle());
        assertEquals(-121.85, pin.getPosition().longitude, 1e-9);
        assertEquals(-121.85, big.getCameraTarget().longitude, 1e-9);

        // Close folds the instructions down to a 5px peek; dragged up and closed again, it keeps it.
        View card = mapScreen.findViewById(R.id.instr_card);
        // The instructions card is a bottom sheet in a coordinator, so its behaviour is read from
        // the view.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(card);
        mapScreen.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Closing sets the peek height to 5 px once the one-second idle has let its delays run.
        assertEquals(5, sheet.getPeekHeight());
        View coordinator = (View) card.getParent();
        // A made-up drag: down 2 px below the card's top, ten moves of 10 px up at 20 ms steps,
        // then up 100 px above the start.
        long t = SystemClock.uptimeMillis();
        int y = card.getTop() + 2;
        coordinator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            coordinator.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y - 10 * i, 0));
        }
        coordinator.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y - 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drag must open the sheet fully, and closing again must collapse it with the same 5
        // px peek.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        mapScreen.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(5, sheet.getPeekHeight());
    }

    // The dispatcher withdraws the offered dispatch before the sub-hauler accepts it: the refusal is shown.
    @Test
    public void refusedAcceptIsReported() {
        DDBackendServer server = DDTestHost.server();
        // The server object is the lock its own state is guarded by, so each change to the stored
        // JSON is made inside it.
        synchronized (server) {
            // Reset to "N" because J9 may already have set this dispatch to "C".
            stored("dispatches", "ddpddispatchid", "2011").addProperty("status", "N"); // whichever J9 ran first
        }
        DDDispatchActivity list = DDTestHost.signIn("subhauler@example.com");
        DDTestHost.waitUntil(() -> list.getAcceptDialog() != null && list.getAcceptDialog().isShowing());
        synchronized (server) {
            // Renaming the stored id while the offer is on screen stands for the withdrawal, since
            // the app's accept names 2011.
            stored("dispatches", "ddpddispatchid", "2011").addProperty("ddpddispatchid", "2011-withdrawn");
        }
        try {
            list.getAcceptDialog().findViewById(R.id.accept).performClick();
            buttonOf(list.getString(R.string.confirm_dispatch), AlertDialog.BUTTON_POSITIVE).performClick();
            // The refusal surfaces as the generic error alert, which is waited for as the newest
            // message.
            DDTestHost.waitUntil(() -> list.getString(R.string.msg_something_went_wrong).equals(latestMessage()));
        } finally {
            synchronized (server) {
                // Done in finally so other tests find dispatch 2011 again even when the assertions
                // fail.
                stored("dispatches", "ddpddispatchid", "2011-withdrawn").addProperty("ddpddispatchid", "2011");
            }
        }
    }

    // Safety notes opening with blank lines, and a signed-out bill the server sends without a status.
    @Test
    public void detailsShowBlankLinedNotesAndABillWithoutStatus() {
        DDBackendServer server = DDTestHost.server();
        JsonObject d;
        JsonObject fb;
        synchronized (server) {
            // Both objects are the server's own, so the changes below are seen by the next request
            // the app makes.
            d = stored("dispatches", "ddpddispatchid", "2012");
            fb = stored("freightbills", "freightbillid", "3012");
            // Five blank lines come before the text, and the status key is removed outright rather
            // than set empty.
            d.getAsJsonObject("makeup").addProperty("safetynotes", "\n\n\n\n\nHard hat and vest required");
            fb.remove("status");
        }
        try {
            DDDispatchDetailsActivity details = DDTestHost.openDetails("subhauler@example.com", "2012");
            shadowOf(Looper.getMainLooper()).idle();
            // The shown notes must end in the read_more text, and the bill card must show even
            // with no status.
            assertTrue(((TextView) details.findViewById(R.id.safety_notes)).getText().toString().endsWith(details.getString(R.string.read_more)));
            assertEquals(View.VISIBLE, details.findViewById(R.id.fbill_card).getVisibility());
        } finally {
            synchronized (server) {
                // The seeded values are put back: the plain notes text and status "O".
                d.getAsJsonObject("makeup").addProperty("safetynotes", "Hard hat and vest required");
                fb.addProperty("status", "O");
            }
        }
    }

    // J7/J10 with other data: a new-truck row's holder reused for the no-work row, and a dispatch
    // whose destination is missing though its makeup has one.
    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowDropsTheNewTruckBadgeAndDetailsOpenWithoutADestination() {
        // Dispatch 2002 is flagged as a new truck, and 2001's destination is set to JSON null.
        setDispatch("2002", "isnewtruck", new com.google.gson.JsonPrimitive("Y"));
        setDispatch("2001", "destination", com.google.gson.JsonNull.INSTANCE);
        try {
            DDDispatchActivity list = DDTestHost.signIn("driver@example.com");
            RecyclerView rv = list.findViewById(R.id.dispatch_rv);
            Button toggle = list.findViewById(R.id.dispatch_btn);
            DDTestHost.waitUntil(() -> rv.getAdapter() != null);
            toggle.performClick();
            DDTestHost.waitUntil(() -> toggle.getText().toString().equals(list.getString(R.string.recent)));
            View newTruck = row(rv, 0).findViewById(R.id.new_truck);
            assertEquals(View.VISIBLE, newTruck.getVisibility());
            ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(rv.findViewHolderForAdapterPosition(0), 2);
            assertEquals(View.GONE, newTruck.getVisibility());

            DDDispatchDetailsActivity details = DDTestHost.openDetails("driver@example.com", "2001");
            // The details screen must open and hide the destination line when the destination is
            // null.
            assertEquals(View.GONE, details.findViewById(R.id.dest_details).getVisibility());
            assertTrue(((TextView) details.findViewById(R.id.job_name)).getText().toString().contains("Highway 84 Widening"));
        } finally {
            // Seeded values are restored in finally, whatever the assertions did.
            setDispatch("2002", "isnewtruck", new com.google.gson.JsonPrimitive("N"));
            setDispatch("2001", "destination", new com.google.gson.JsonPrimitive("Jobsite"));
        }
    }

    // J33: the first acknowledgement fails offline and keeps the retry prefs; the next one goes through.
    @Test
    public void signoutAlertIsShownAndAcknowledged() {
        // Whichever sign-out test ran first may have confirmed the alert, so it is reset to "N".
        unconfirmSignoutAlerts();
        DDDispatchActivity list = DDTestHost.signIn("subhauler@example.com");
        TextView warning = list.findViewById(R.id.warning_signout);
        DDTestHost.waitUntil(() -> warning.getVisibility() == View.VISIBLE);
        assertTrue(warning.getText().toString().contains("signed you out of freight bill"));
        // The pending alert's id is kept in the ddusernotifyid preference until the server has the
        // acknowledgement.
        assertEquals("6001", DDUtility.readFromSharedPreferences(app, "ddusernotifyid"));

        RecyclerView rv = list.findViewById(R.id.dispatch_rv);
        row(rv, 0).performClick();
        DDDispatchDetailsActivity details = Robolectric.buildActivity(DDDispatchDetailsActivity.class, DDTestHost.nextStarted(list)).setup().get();
        TextView detailsWarning = details.findViewById(R.id.warning_signout);
        assertEquals(View.VISIBLE, detailsWarning.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, isNetworkAvailable returns false, so the acknowledgement can't
        // go out.
        shadowOf(cm).setActiveNetworkInfo(null);
        detailsWarning.performClick();
        // The singout_confirm flag is set on the failed send, and the id is kept so it can be
        // retried.
        DDTestHost.waitUntil(() -> DDUtility.readFromBooleanSharedPreferences(app, "singout_confirm"));
        assertEquals("6001", DDUtility.readFromSharedPreferences(app, "ddusernotifyid"));
        // The server still holds "N", and the warning hides within 100 ms anyway.
        assertEquals("N", alert("6001").get("confirmed").getAsString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, detailsWarning.getVisibility());

        // Restoring the network and sending ACTION_SIGNOUT to this package retries the kept
        // acknowledgement.
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(DDConstants.ACTION_SIGNOUT).setPackage(app.getPackageName()));
        // Success clears the stored id and the retry flag, and the server records "Y".
        DDTestHost.waitUntil(() -> "".equals(DDUtility.readFromSharedPreferences(app, "ddusernotifyid")));
        assertFalse(DDUtility.readFromBooleanSharedPreferences(app, "singout_confirm"));
        assertEquals("Y", alert("6001").get("confirmed").getAsString());
    }

    // J33 on the list: the tapped card goes, and the reload keeps the recent list shown.
    @Test
    public void signoutAlertTappedOnTheListKeepsTheRecentList() {
        unconfirmSignoutAlerts();
        DDDispatchActivity list = DDTestHost.signIn("subhauler@example.com");
        TextView warning = list.findViewById(R.id.warning_signout);
        DDTestHost.waitUntil(() -> warning.getVisibility() == View.VISIBLE);
        warning.performClick();
        // The tap on the list's own warning sends the acknowledgement straight away.
        DDTestHost.waitUntil(() -> "Y".equals(alert("6001").get("confirmed").getAsString()));
        // The toggle still offers "past", so the reload after the acknowledgement left the recent
        // list on screen.
        assertEquals(list.getString(R.string.past), ((Button) list.findViewById(R.id.dispatch_btn)).getText().toString());
        assertEquals(View.GONE, warning.getVisibility());
    }

    // J34
    @Test
    public void etaSheetFollowsTheStoredEta() {
        DDDispatchActivity list = DDTestHost.signIn("driver@example.com");
        View sheet = list.findViewById(R.id.eta_sheet);
        // With no stored ETA values the sheet starts hidden.
        assertEquals(View.GONE, sheet.getVisibility());

        DDUtility.writeToSharedPreferences(app, DDConstants.ETA_DST, "Hwy 84 Jobsite");
        DDUtility.writeToSharedPreferences(app, DDConstants.ETA_ARRIVAL_TIME, "07:40 AM");
        DDUtility.writeToSharedPreferences(app, DDConstants.ETA_MILE, "12 mi");
        DDUtility.writeToSharedPreferences(app, DDConstants.ETA_STATUS, "On time");
        // The broadcast is delivered on the main looper, so the looper is idled before the views
        // are read.
        app.sendBroadcast(new Intent(DDConstants.ETA_REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("Hwy 84 Jobsite", ((TextView) list.findViewById(R.id.eta_dest)).getText().toString());
        assertEquals("07:40 AM", ((TextView) list.findViewById(R.id.eta_time)).getText().toString());

        // Only the arrival time changes, and the sheet must show the new value after the next
        // refresh.
        DDUtility.writeToSharedPreferences(app, DDConstants.ETA_ARRIVAL_TIME, "07:55 AM");
        app.sendBroadcast(new Intent(DDConstants.ETA_REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:55 AM", ((TextView) list.findViewById(R.id.eta_time)).getText().toString());

        // An empty destination alone is enough to hide the sheet again.
        DDUtility.writeToSharedPreferences(app, DDConstants.ETA_DST, "");
        app.sendBroadcast(new Intent(DDConstants.ETA_REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, sheet.getVisibility());
    }

    // Empty list, then the session taken over by a sign-in on another phone (-2) sends the driver to the splash.
    @Test
    public void emptyListAndExpiredSession() throws Exception {
        // This account has no dispatches, so the empty-list text shows.
        DDDispatchActivity list = DDTestHost.signIn("idle@example.com");
        DDTestHost.waitUntil(() -> list.findViewById(R.id.no_dispatch_tv).getVisibility() == View.VISIBLE);
        // The list view is INVISIBLE, not GONE, when the empty text shows.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.dispatch_rv).getVisibility());

        // After the second sign-in, the next call the app makes with its old session gets -2.
        signInOnAnotherPhone("idle@example.com");
        list.findViewById(R.id.dispatch_btn).performClick();
        DDTestHost.waitUntil(() -> list.getString(R.string.session_not_valid).equals(latestMessage()));
        // Confirming the session alert must start the splash with FLAG_ACTIVITY_CLEAR_TASK and
        // finish the list.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent splash = DDTestHost.nextStarted(list);
        assertEquals(DDSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(list.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** The next screen started, past the system permission dialogs (left unanswered). */
    private static View row(RecyclerView rv, int position) {
        // Idling the main looper lets pending layout bind the rows; a row that isn't laid out has
        // no holder and fails the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static String rowText(RecyclerView rv, int position, int id) {
        // The id must name a TextView inside the row, or the cast throws.
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    /** The newest message dialog on screen (progress dialogs left out). */
    private static AlertDialog latestAlert() {
        // Dialogs are scanned in the order they were shown, so the last match is the newest;
        // ProgressDialog is an AlertDialog subclass and is skipped.
        AlertDialog latest = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) latest = (AlertDialog) d;
        }
        return latest;
    }

    private static String latestMessage() {
        AlertDialog d = latestAlert();
        // Null with no alert on screen, or for one with no android.R.id.message view.
        if (d == null) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static Button buttonOf(String message, int which) {
        // The message is asserted first, so pressing a button on the wrong dialog fails here.
        assertEquals(message, latestMessage());
        return latestAlert().getButton(which);
    }

    private static JsonObject dispatch(String id) {
        return find("dispatches", "ddpddispatchid", id);
    }

    /** The seeded sign-out alert stands unconfirmed, whichever J33 test ran first. */
    private static void unconfirmSignoutAlerts() {
        DDBackendServer server = DDTestHost.server();
        synchronized (server) {
            // Every seeded sign-out alert is set to "N", not just the one with id 6001.
            for (JsonElement e : server.state().getAsJsonArray("signoutAlerts")) e.getAsJsonObject().addProperty("confirmed", "N");
        }
    }

    private static void setDispatch(String id, String key, JsonElement value) {
        DDBackendServer server = DDTestHost.server();
        synchronized (server) {
            // JsonObject.add replaces any existing value for the key, and JsonNull is stored as an
            // explicit null.
            stored("dispatches", "ddpddispatchid", id).add(key, value);
        }
    }

    private static JsonObject alert(String id) {
        return find("signoutAlerts", "ddusernotifyid", id);
    }

    /** The server's own object, to change for a test; the caller holds the server's lock. */
    private static JsonObject stored(String array, String key, String value) {
        // Linear scan that returns the first element whose key matches as a string; the object is
        // live, so changes reach the server.
        for (JsonElement e : DDTestHost.server().state().getAsJsonArray(array)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        // An AssertionError fails the test with the missing id and array named.
        throw new AssertionError(value + " not in " + array);
    }

    private static JsonObject find(String array, String key, String value) {
        DDBackendServer server = DDTestHost.server();
        synchronized (server) {
            // The copy is taken under the lock, so later assertions read a snapshot that server
            // changes can't alter.
            return stored(array, key, value).deepCopy();
        }
    }

    /** The same driver signing in on another phone, which supersedes this app's session. */
    private static void signInOnAnotherPhone(String mail) throws Exception {
        // Posts straight to the server's authDDUser.pl with only the email, outside the app.
        HttpURLConnection c = (HttpURLConnection) new URL(DDTestHost.server().webUrl() + "cgi/android/dd/authDDUser.pl").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            // The JSON body is built by string concatenation, so the mail must contain no quote
            // characters.
            out.write(("{\"email\":\"" + mail + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // A 200 reply is required, and the reply body is closed unread.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
