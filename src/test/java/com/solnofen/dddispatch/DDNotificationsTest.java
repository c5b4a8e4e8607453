/*
 * Tests the notifications list screen, which shows both pending clock-outs and announcements,
 * along with the announcement details screen and the app's handling of incoming pushes. Checks are
 * made on the screens and on the backend server's JSON state. Pushes run through new instances of
 * DDFirebaseMessagingService, and deliver() then fetches the notification posted under a given id.
 * row() lays out a RecyclerView so that a row can be clicked. find() and the helpers built on it
 * read server arrays under the server's lock and return deep copies. Tests that change server rows
 * or the app's profile put them back in finally blocks, so later tests see the seeded data.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.DDAnnouncementDetailsActivity;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDPendingClockoutListActivity;
import com.solnofen.dddispatch.activities.DDSplashActivity;
import com.solnofen.dddispatch.activities.DDSubmitTimeCardActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.dialogs.DDImageViewDialog;
import com.solnofen.dddispatch.fcm.DDFirebaseMessagingService;
import com.solnofen.dddispatch.location.DDLocationIntentService;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDClockoutPendingBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDLoggedUser;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ddbackend.DDBackendServer;

/** J27 notifications list, J28 announcements, B10 receiving pushes. */
@RunWith(RobolectricTestRunner.class)
public class DDNotificationsTest {

    private Application app;

    @Before
    public void setUp() {
        // Each helper fetches the server again through DDTestHost.server() when it needs it.
        DDTestHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void settle() {
        DDTestHost.settle();
    }

    @Test
    public void badgeOpensPendingClockOutsAndAnnouncementsAndFollowsNewNewsCount() {
        DDDispatchActivity home = DDTestHost.signIn("driver@example.com");
        // Unread means a newsnotify row of employee 1001 whose ackat is missing or empty.
        int unread = unread("1001");
        int pending = DDDispatchApp.getAppInstance().pendingClockOutCount;
        // The badge shows pending clock-outs plus unread announcements, so 2 pending and 3 unread
        // read "5".
        assertEquals(String.valueOf(pending + unread), badge(home));

        home.findViewById(R.id.clock_warn).performClick();
        Intent next = DDTestHost.nextStarted(home);
        assertEquals(DDPendingClockoutListActivity.class.getName(), next.getComponent().getClassName());
        DDPendingClockoutListActivity list = Robolectric.buildActivity(DDPendingClockoutListActivity.class, next).setup().get();
        RecyclerView news = list.findViewById(R.id.rv_announcements);
        // The adapter is set only once the list has loaded from the server.
        DDTestHost.waitUntil(() -> news.getAdapter() != null);

        // Pending clock-outs: status S opens the time card, any other the freight bill.
        RecyclerView clock = list.findViewById(R.id.clock_rv);
        // The adapter's rows are read by reflection so each row's status and bill id can be
        // checked.
        ArrayList<DDClockoutPendingBean> rows = ReflectionHelpers.getField(clock.getAdapter(), "mList");
        assertEquals(pending, rows.size());
        // At least one row must exist, so the loop always checks something.
        assertTrue(pending > 0);
        // Each click must start exactly one activity, which is read from the list's queue of
        // started activities.
        for (int i = 0; i < rows.size(); i++) {
            row(clock, i).performClick();
            Intent opened = shadowOf(list).getNextStartedActivity();
            if ("S".equals(rows.get(i).status)) {
                assertEquals(DDSubmitTimeCardActivity.class.getName(), opened.getComponent().getClassName());
                assertEquals(rows.get(i).freightbillid, opened.getStringExtra("fbid"));
            } else {
                assertEquals("com.solnofen.dddispatch.activities.DDFreightBillActivity", opened.getComponent().getClassName());
                assertEquals(rows.get(i).freightbillid, opened.getStringExtra("fbillid"));
            }
        }

        // Announcements: the four seeded ones; the information-only one is acknowledged on opening.
        assertEquals(4, news.getAdapter().getItemCount());
        // The app's total matches the badge count before anything is read.
        assertEquals(pending + unread, DDDispatchApp.getAppInstance().totalNotificationCount);
        ArrayList<DDAnnouncementBean> items = ReflectionHelpers.getField(news.getAdapter(), "mList");
        int info = -1;
        // Keeps the last information-only item; if there is none, info stays -1 and row() fails on
        // the missing holder.
        for (int i = 0; i < items.size(); i++) if ("N".equals(items.get(i).newstype)) info = i;
        row(news, info).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(DDAnnouncementDetailsActivity.class.getName(), details.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DDAnnouncementDetailsActivity.class, details).setup().get();
        TextView title = detail.findViewById(R.id.txt_announcement_title);
        DDTestHost.waitUntil(() -> "Yard closed Saturday".equals(title.getText().toString()));
        // notify() returns a fresh copy on each call, so this reads the ackat written by opening
        // the announcement.
        assertFalse(notify("710011").get("ackat").getAsString().isEmpty());

        // A swipe reloads; the total follows the server's newNewsCount, and so does the badge.
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Acknowledging 710011 removes one unread item, so the server's newNewsCount leaves the
        // total one lower.
        DDTestHost.waitUntil(() -> DDDispatchApp.getAppInstance().totalNotificationCount == pending + unread - 1);
        // A rebuilt home screen with the same intent draws the badge from the new total.
        DDDispatchActivity back = Robolectric.buildActivity(DDDispatchActivity.class, home.getIntent()).setup().get();
        assertEquals(String.valueOf(pending + unread - 1), badge(back));
    }

    @Test
    public void announcementAnswersFromPushAndListReachTheServer() throws Exception {
        DDDispatchActivity home = DDTestHost.signIn("subhauler@example.com");

        // C from a push: the notification opens the announcement by its notify id; Confirm answers Y.
        Map<String, String> data = new HashMap<>();
        data.put("ddnewsnotifyid", "710022");
        data.put("title", "New safety rules");
        data.put("body", "Please confirm");
        // The notification id is the notify id, 710022.
        Notification n = deliver(data, 710022);
        assertEquals("New safety rules", n.extras.getString(Notification.EXTRA_TITLE));
        // The tap's saved intent shows which screen opens and with which extras.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DDAnnouncementDetailsActivity.class.getName(), tap.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(DDAnnouncementDetailsActivity.class, tap).setup().get();
        // The Confirm button appears only after the announcement has loaded.
        DDTestHost.waitUntil(() -> confirm.findViewById(R.id.layout_item_confirm_button).getVisibility() == View.VISIBLE);
        confirm.findViewById(R.id.btn_confirm).performClick();
        DDTestHost.waitUntil(() -> confirm.findViewById(R.id.layout_item_announcement_reply).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, confirm.findViewById(R.id.layout_item_confirm_button).getVisibility());
        // Confirm is recorded on the server as yesnoresponse Y.
        assertEquals("Y", notify("710022").get("yesnoresponse").getAsString());
        // The reply time is the server's own, whose six fraction digits are microseconds.
        LocalDateTime acked = LocalDateTime.parse(notify("710022").get("ackat").getAsString(), new DateTimeFormatterBuilder()
                .parseCaseInsensitive().appendPattern("dd-MMM-yy hh.mm.ss.SSSSSS a").toFormatter(Locale.US));
        // The reply label must show that server time in the form "EEE MMM dd, h:mm a".
        assertEquals(String.format(confirm.getString(R.string.label_you_have_responded_on),
                acked.format(DateTimeFormatter.ofPattern("EEE MMM dd, h:mm a", Locale.US))),
                ((TextView) confirm.findViewById(R.id.txt_label_reply_time)).getText().toString());

        // Y and R from the list.
        home.findViewById(R.id.clock_warn).performClick();
        DDPendingClockoutListActivity list = Robolectric.buildActivity(DDPendingClockoutListActivity.class,
                DDTestHost.nextStarted(home)).setup().get();
        RecyclerView news = list.findViewById(R.id.rv_announcements);
        DDTestHost.waitUntil(() -> news.getAdapter() != null);
        // Opens the first yes/no announcement in the list.
        Activity yesNo = open(list, news, "Y");
        DDTestHost.waitUntil(() -> yesNo.findViewById(R.id.layout_item_yes_no_buttons).getVisibility() == View.VISIBLE);
        yesNo.findViewById(R.id.btn_no).performClick();
        TextView answer = yesNo.findViewById(R.id.txt_reply);
        DDTestHost.waitUntil(() -> yesNo.getString(R.string.no).equals(answer.getText().toString()));
        assertEquals("N", notify("710023").get("yesnoresponse").getAsString());

        Activity reply = open(list, news, "R");
        DDTestHost.waitUntil(() -> reply.findViewById(R.id.layout_item_reply).getVisibility() == View.VISIBLE);
        ((TextView) reply.findViewById(R.id.edt_response)).setText("  Brakes squeal  ");
        reply.findViewById(R.id.btn_send_reply).performClick();
        TextView replied = reply.findViewById(R.id.txt_reply);
        DDTestHost.waitUntil(() -> "Brakes squeal".equals(replied.getText().toString()));
        assertEquals(View.GONE, reply.findViewById(R.id.layout_item_reply).getVisibility());
        assertEquals("Brakes squeal", notify("710024").get("textresponse").getAsString());

        // Attachments: the jpg in the image dialog, the pdf downloaded and handed to a viewer.
        RecyclerView files = reply.findViewById(R.id.rv_announcement_attachments);
        // The first attachment is a jpg and opens in the app's image dialog.
        row(files, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DDImageViewDialog);
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        // Registers an outside viewer for application/pdf content URIs so the VIEW intent has
        // somewhere to go.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataScheme("content");
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        while (shadowOf(reply).getNextStartedActivity() != null) ;
        row(files, 1).performClick();
        Intent view = DDTestHost.nextStarted(reply);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString().endsWith("news_notice.pdf"));
    }

    @Test
    public void eachPushTypePostsItsNotificationAndItsTapOpensTheSplashWithTheExtras() {
        Map<String, String> data = new HashMap<>();
        // Type 1 posts notification 1 titled from the push, and its tap carries the dispatch and
        // notify ids.
        data.put("type", "1");
        data.put("ddusernotifyid", "501");
        data.put("ddpddispatchid", "2001");
        data.put("title", "New dispatch");
        data.put("message", "You have a new dispatch");
        Intent tap = splashTap(deliver(data, 1), "New dispatch");
        assertEquals("2001", tap.getStringExtra("ddpddispatchid"));
        assertEquals("501", tap.getStringExtra("ddusernotifyid"));

        data.clear();
        // A type 3 push without a title key is shown under the app name.
        data.put("type", "3");
        data.put("alertId", "502");
        data.put("message", "Yard opens at 6");
        assertEquals("Yard opens at 6", splashTap(deliver(data, 3), app.getString(R.string.app_name)).getStringExtra("message"));

        data.clear();
        // Type 5 also sends a REFRESH_FB_ROUNDS broadcast carrying the bill id as fbid.
        data.put("type", "5");
        data.put("ddusernotifyid", "503");
        data.put("fbillid", "3001");
        data.put("fbillroundid", "77");
        data.put("message", "Round added");
        Intent fbill = splashTap(deliver(data, 5), app.getString(R.string.app_name));
        assertEquals("3001", fbill.getStringExtra("fbillid"));
        assertEquals("77", fbill.getStringExtra("fbillroundid"));
        assertEquals("3001", lastBroadcast("REFRESH_FB_ROUNDS").getStringExtra("fbid"));

        // The supervisor sign-out alert: notification 8, and the warning kept for the card.
        data.clear();
        data.put("type", "8");
        data.put("ddusernotifyid", "6001");
        data.put("fbillid", "3012");
        data.put("message", "Bob Foreman signed you out");
        assertEquals("3012", splashTap(deliver(data, 8), app.getString(R.string.app_name)).getStringExtra("fbillid"));
        // The notify id and message are stored in shared preferences, where the app reads them for
        // the warning card.
        assertEquals("6001", DDUtility.readFromSharedPreferences(app, "ddusernotifyid"));
        assertEquals("Bob Foreman signed you out", DDUtility.readFromSharedPreferences(app, "SIGNOUT_WARNING"));

        // Accept/decline: the full-screen alert 55.
        data.clear();
        data.put("type", "7");
        data.put("ddpddispatchid", "2011");
        data.put("title", "Load at Pit 3");
        data.put("message", "Accept or decline the new dispatch");
        Notification offer = deliver(data, 55);
        // The accept/decline alert has a full-screen intent, while a tap still opens the splash
        // screen.
        assertNotNull(offer.fullScreenIntent);
        assertEquals(DDSplashActivity.class.getName(),
                shadowOf(offer.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushKeysAreStoredWhereTheAppReadsThemAndDriveTrackingAndTheToken() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DDDispatchActivity home = DDTestHost.signIn("driver@example.com");
        // The same service instance handles every push in this test.
        DDFirebaseMessagingService service = Robolectric.buildService(DDFirebaseMessagingService.class).create().get();

        // ETA: stored and shown at once in the open screen's sheet.
        Map<String, String> data = new HashMap<>();
        data.put("etaid", "E9");
        data.put("etadest", "Pit 3");
        data.put("etatime", "10:40 AM");
        data.put("etamiles", "12");
        data.put("eta_status", "On time");
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        // Runs the UI update posted to the main looper before the sheet is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("E9", DDUtility.readFromSharedPreferences(app, "etaid"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.eta_sheet).getVisibility());
        assertEquals("Pit 3", ((TextView) home.findViewById(R.id.eta_dest)).getText().toString());

        // Shift on: tracking starts, the geofences are set and the status is reported.
        data.clear();
        data.put("is_shift_on", "Y");
        data.put("extradata", "2");
        data.put("file_enable", "Y");
        // Drains earlier service starts so the next call lists only those caused by this push.
        services(true);
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        assertTrue(DDUtility.readFromBooleanSharedPreferences(app, "is_shift_on"));
        assertTrue(DDUtility.readFromBooleanSharedPreferences(app, "file_enable"));
        assertEquals("2", DDUtility.readFromSharedPreferences(app, "extradata"));
        assertTrue(services(true).contains(DDLocationIntentService.class.getName()));
        // Setting the geofences and reporting them to the server both happen after the push
        // returns, so both are polled.
        DDTestHost.waitUntil(() -> "9201,9202,9203".equals(DDUtility.readFromSharedPreferences(app, "geo_fence")));
        DDTestHost.waitUntil(() -> locStatus("1001") != null && "9201,9202,9203".equals(locStatus("1001").get("geofences").getAsString()));

        // Shift off: tracking stops.
        data.clear();
        data.put("is_shift_on", "N");
        // Drains earlier stops so the next call lists only the one caused by the shift-off push.
        services(false);
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        assertFalse(DDUtility.readFromBooleanSharedPreferences(app, "is_shift_on"));
        assertTrue(services(false).contains(DDLocationIntentService.class.getName()));

        service.onNewToken("token-renewed");
        // A renewed token is sent to the server and stored on the employee row as fcm.
        DDTestHost.waitUntil(() -> "token-renewed".equals(string(employee("1001"), "fcm")));
    }

    @Test
    public void networkErrorOnTheListAndAnEmptyReplyAreRefused() throws Exception {
        DDDispatchActivity home = DDTestHost.signIn("driver@example.com");
        home.findViewById(R.id.clock_warn).performClick();
        Intent next = DDTestHost.nextStarted(home);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Going offline before the list is built makes its load fail with the network-error
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        DDPendingClockoutListActivity list = Robolectric.buildActivity(DDPendingClockoutListActivity.class, next).setup().get();
        DDTestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && BaseAPIConstants.MESSAGE_NETWORK_ERROR.equals(
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh)).isRefreshing());
        // On failure the refresh spinner stops and no adapter is set.
        assertNull(((RecyclerView) list.findViewById(R.id.rv_announcements)).getAdapter());

        shadowOf(cm).setActiveNetworkInfo(online);
        Intent push = new Intent(app, DDAnnouncementDetailsActivity.class).putExtra("ddnewsnotifyid", "710014");
        // Opening the details screen by its notify id alone, as a push tap does.
        Activity reply = Robolectric.buildActivity(DDAnnouncementDetailsActivity.class, push).setup().get();
        DDTestHost.waitUntil(() -> reply.findViewById(R.id.layout_item_reply).getVisibility() == View.VISIBLE);
        ((TextView) reply.findViewById(R.id.edt_response)).setText("   ");
        reply.findViewById(R.id.btn_send_reply).performClick();
        assertEquals(reply.getString(R.string.msg_warning_please_enter_your_reply), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, reply.findViewById(R.id.layout_item_reply).getVisibility());
        assertNull(notify("710014").get("textresponse"));

        // Confirmed, and the network drops before the announcement reloads: Confirm is gone.
        Intent confirmPush = new Intent(app, DDAnnouncementDetailsActivity.class).putExtra("ddnewsnotifyid", "710012");
        Activity confirm = Robolectric.buildActivity(DDAnnouncementDetailsActivity.class, confirmPush).setup().get();
        DDTestHost.waitUntil(() -> confirm.findViewById(R.id.layout_item_confirm_button).getVisibility() == View.VISIBLE);
        try {
            // The dialog shown before this step, so the wait below can tell when a new one
            // appears.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            confirm.findViewById(R.id.btn_confirm).performClick();
            // Polls up to 1500 times 10 ms, 15 s, until the server has stored the answer, so the
            // network drops only after it.
            for (int i = 0; notify("710012").get("yesnoresponse") == null; i++) {
                assertTrue(i < 1500);
                Thread.sleep(10);
            }
            // Without a network the reload that follows the answer fails.
            shadowOf(cm).setActiveNetworkInfo(null);
            DDTestHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && BaseAPIConstants.MESSAGE_NETWORK_ERROR.equals(
                    ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
            // Confirm stays hidden even though the reload failed.
            assertEquals(View.GONE, confirm.findViewById(R.id.layout_item_confirm_button).getVisibility());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            DDBackendServer s = DDTestHost.server();
            synchronized (s) {
                // notify() hands out copies, so the answer is cleared on the live row at index 1,
                // checked first to be 710012.
                JsonObject n = s.state().getAsJsonArray("newsnotify").get(1).getAsJsonObject();
                assertEquals("710012", n.get("ddnewsnotifyid").getAsString());
                n.remove("yesnoresponse");
                n.remove("ackat");
            }
        }
    }

    @Test
    public void clearedClockOutsLeaveTheListAndARefreshWithoutProfileEnds() {
        DDDispatchActivity home = DDTestHost.signIn("subhauler@example.com");
        home.findViewById(R.id.clock_warn).performClick();
        DDPendingClockoutListActivity list = Robolectric.buildActivity(DDPendingClockoutListActivity.class,
                DDTestHost.nextStarted(home)).setup().get();
        RecyclerView clock = list.findViewById(R.id.clock_rv);
        DDTestHost.waitUntil(() -> clock.getAdapter() != null);
        // The subhauler starts with one pending clock-out, bill 3012.
        assertEquals(1, clock.getAdapter().getItemCount());
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");

        // The bill is submitted elsewhere; the next refresh empties the list.
        DDBackendServer s = DDTestHost.server();
        JsonObject bill;
        synchronized (s) {
            bill = s.state().getAsJsonArray("freightbills").get(5).getAsJsonObject();
            assertEquals("3012", bill.get("freightbillid").getAsString());
            // Status P takes the bill out of the pending list; the finally block sets it back to
            // O.
            bill.addProperty("status", "P");
        }
        DDDispatchApp dd = DDDispatchApp.getAppInstance();
        DDLoggedUser profile = dd.profileBean;
        try {
            // Set on first, as a swipe would, so waiting for it to go off shows the refresh ended.
            swipe.setRefreshing(true);
            refresh.onRefresh();
            DDTestHost.waitUntil(() -> !swipe.isRefreshing());
            // An empty list may leave no adapter or an adapter with no rows; both count.
            assertTrue(clock.getAdapter() == null || clock.getAdapter().getItemCount() == 0);

            // Restored after the process was gone, without a profile: the refresh still ends.
            dd.profileBean = null;
            swipe.setRefreshing(true);
            refresh.onRefresh();
            DDTestHost.settle();
            assertFalse(swipe.isRefreshing());
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        } finally {
            // Puts the profile and the bill status back for the tests that follow.
            dd.profileBean = profile;
            synchronized (s) {
                bill.addProperty("status", "O");
            }
        }
    }

    // ---------------------------------------------------------------- host helpers

    private Notification deliver(Map<String, String> data, int id) {
        // Each push gets a new service; the notification is looked up by the id expected for it,
        // and a missing one fails the test.
        DDFirebaseMessagingService service = Robolectric.buildService(DDFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").setData(data).build());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull(n);
        return n;
    }

    private static Intent splashTap(Notification n, String title) {
        // Checks the title, then returns the tap's intent, which must open the splash screen.
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DDSplashActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Keeps the last broadcast with this action and requires it to be limited to the app's own
        // package.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        assertNotNull(found);
        assertEquals(app.getPackageName(), found.getPackage());
        return found;
    }

    /** The services started (or stopped) since the last call. */
    private List<String> services(boolean started) {
        List<String> names = new ArrayList<>();
        Intent i;
        while ((i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Clicks the first announcement of the given type and builds the details screen from the
     * intent the click started.
     */
    private static Activity open(Activity list, RecyclerView news, String type) {
        ArrayList<DDAnnouncementBean> items = ReflectionHelpers.getField(news.getAdapter(), "mList");
        for (int i = 0; i < items.size(); i++) {
            if (type.equals(items.get(i).newstype)) {
                row(news, i).performClick();
                return Robolectric.buildActivity(DDAnnouncementDetailsActivity.class,
                        shadowOf(list).getNextStartedActivity()).setup().get();
            }
        }
        throw new AssertionError("no announcement of type " + type);
    }

    private static View row(RecyclerView rv, int position) {
        // An exact 1080 by 8000 layout creates view holders for the rows that fit; a row outside
        // it has no holder and gives a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String badge(DDDispatchActivity home) {
        // The count drawn on the clock_warn icon is read from the layer ic_count by reflection.
        LayerDrawable icon = (LayerDrawable) ((ImageButton) home.findViewById(R.id.clock_warn)).getDrawable();
        return ReflectionHelpers.getField(icon.findDrawableByLayerId(R.id.ic_count), "mCount");
    }

    private static JsonObject notify(String nnid) {
        return find("newsnotify", "ddnewsnotifyid", nnid);
    }

    private static JsonObject employee(String empid) {
        return find("employees", "empid", empid);
    }

    private static JsonObject locStatus(String empid) {
        return find("locstatus", "empid", empid);
    }

    /**
     * Counts under the lock the rows that this employee has not yet acknowledged.
     */
    private static int unread(String empid) {
        DDBackendServer s = DDTestHost.server();
        synchronized (s) {
            int count = 0;
            for (JsonElement e : s.state().getAsJsonArray("newsnotify")) {
                JsonObject n = e.getAsJsonObject();
                if (empid.equals(string(n, "empid")) && (n.get("ackat") == null || n.get("ackat").getAsString().isEmpty())) count++;
            }
            return count;
        }
    }

    /**
     * Returns null when the array or the matching row is missing.
     */
    private static JsonObject find(String array, String key, String value) {
        DDBackendServer s = DDTestHost.server();
        synchronized (s) {
            if (!s.state().has(array)) return null;
            for (JsonElement e : s.state().getAsJsonArray(array)) {
                // Returns a deep copy, so callers read a snapshot outside the lock, and changes to
                // it never reach the server.
                if (value.equals(string(e.getAsJsonObject(), key))) return e.getAsJsonObject().deepCopy();
            }
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        // Null for a missing row, a missing key or a JSON null; otherwise the value as a string.
        return o == null || o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}
