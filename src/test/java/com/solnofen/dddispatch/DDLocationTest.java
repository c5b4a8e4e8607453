/*
 * Tests the app's background location jobs against an in-process backend server, checking the JSON
 * state that the server records. Each test signs in and sends pushes straight into the messaging
 * service. It then runs whichever service the app asked the system to start, feeds GPS fixes
 * through the shadow LocationManager and polls the server with DDTestHost.waitUntil. Every read of
 * server state is made while holding the lock on the shared server object. The helper methods find
 * location points, status rows and geofence events by employee and latitude.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.DDContinuePendingFBRoundActivity;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.fcm.DDFirebaseMessagingService;
import com.solnofen.dddispatch.location.DDGeofenceEventReceiver;
import com.solnofen.dddispatch.location.DDLocationIntentService;
import com.solnofen.dddispatch.location.DDLocationManagerService;
import com.solnofen.dddispatch.services.DDFileUploadService;
import com.solnofen.dddispatch.utilities.DDConstants;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ddbackend.DDBackendServer;

/**
 * The background jobs B1-B9: location tracking, cached fixes, status reports, geofences, log upload,
 * boot, GPS changes and the notification cancel broadcast, each from its real start to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DDLocationTest {

    /**
     * Shared backend whose state() arrays the helpers search; reads synchronize on this object.
     */
    private DDBackendServer server;
    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        server = DDTestHost.server();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Granted before each test so tracking can start; the first test denies it again to reach
        // the policy dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void settle() {
        DDTestHost.settle();
    }

    /**
     * B1 from a fresh install: the list asks for location through the policy dialog; once it is
     * granted, the shift push starts the foreground service and each GPS fix reaches
     * addEmpLocation.pl with the battery state.
     */
    @Test
    public void shiftPushTracksTheDriverAndEachFixReachesTheServer() {
        // With the permission denied, signing in shows the location policy dialog instead of
        // tracking.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DDDispatchActivity home = DDTestHost.signIn("driver@example.com");
        // Agreeing must ask the system for fine location with the app's own request code and close
        // the dialog.
        locationDialog().findViewById(R.id.btn_agree).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(DDConstants.ACCESS_FINE_LOCATION, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertNull(locationDialog());
        // Grants the permission afterwards, as the user would in the system prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Sticky battery state of level 40 on scale 100 while charging, so the sent point should
        // carry batteryLevel 40 and isCharging 1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // The shift-on push makes the app ask for DDLocationIntentService, which start() then
        // creates and runs.
        push("is_shift_on", "Y", "extradata", "0.3");
        DDLocationIntentService service = start(DDLocationIntentService.class);
        // The foreground notification's text shows the service went to the foreground with
        // tracking on.
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.location_tracking_on),
                ongoing.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        fix(37.1001, -121.9001, 1);
        // Employee 1001 is the driver account; oldImp 0 selects the point sent by the new
        // implementation.
        JsonObject point = waitForPoint("1001", 37.1001, 0);
        assertEquals(-121.9001, point.get("lng").getAsDouble(), 1e-9);
        assertEquals(40, point.get("batteryLevel").getAsInt());
        assertEquals(1, point.get("isCharging").getAsInt());
        // A point sent straight from a fix is not marked as coming from the cache.
        assertFalse(point.get("isFromCache").getAsBoolean());
    }

    /** B1 with a push's enableoldimp, and B3 from its heartbeat: while the device dozes the old service reports the status. */
    @Test
    public void oldImplementationRunsBesideAndReportsStatusWhileTheDeviceDozes() {
        DDTestHost.signIn("driver@example.com");
        // status() returns the server's own row object, so each != below holds once that row has
        // been replaced by another object.
        JsonObject before = status("1001");
        push("is_shift_on", "Y", "enableoldimp", "Y");
        DDTestHost.waitUntil(() -> status("1001") != before);
        JsonObject afterPush = status("1001");
        assertEquals("0", afterPush.get("deviceisidle").getAsString());

        start(DDLocationIntentService.class);
        // Idle mode is set before the old service starts, so its report must say deviceisidle 1.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsDeviceIdleMode(true);
        start(DDLocationManagerService.class);
        DDTestHost.waitUntil(() -> status("1001") != afterPush);
        assertEquals("1", status("1001").get("deviceisidle").getAsString());
        assertEquals(1, status("1001").get("userstatus").getAsInt());

        fix(37.2001, -121.8001, 1);
        // One fix is expected twice: oldImp 1 from the old service and oldImp 0 from the new one.
        waitForPoint("1001", 37.2001, 1);
        waitForPoint("1001", 37.2001, 0);
    }

    /** B1: a session the server ended (-2) stops both services and the shift; the fix is not kept. */
    @Test
    public void endedSessionStopsTracking() {
        DDTestHost.signIn("driver@example.com");
        push("is_shift_on", "Y");
        start(DDLocationIntentService.class);
        String session = DDDispatchApp.getAppInstance().getSession();
        // Marks this session inactive directly in server state, under the lock, so the next
        // request made with it is refused.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("sessions")) {
                if (session.equals(e.getAsJsonObject().get("sessid").getAsString())) {
                    e.getAsJsonObject().addProperty("active", "N");
                }
            }
        }
        // Empties the stopped-service queue so the loop below sees only stops caused by the fix.
        while (shadowOf(app).getNextStoppedService() != null) {
            // stops before the fix are not the ones looked for
        }

        // This fix's request meets the ended session, which clears the shift flag and the session
        // id.
        fix(37.2501, -121.7501, 1);
        DDTestHost.waitUntil(() -> !DDUtility.readFromBooleanSharedPreferences(app, "is_shift_on"));
        assertEquals("", DDDispatchApp.getAppInstance().sessionID);
        List<String> stopped = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(DDLocationIntentService.class.getName()));
        assertTrue(stopped.contains(DDLocationManagerService.class.getName()));
        // The refused fix is neither stored by the server nor queued in Room.
        assertNull(point("1001", 37.2501, 0));
        assertTrue(cachedRows().isEmpty());
    }

    /** B1/B2: a fix that cannot be sent is queued in Room, then sent with addCachedEmpLocation.pl before the next fix. */
    @Test
    public void fixWithoutNetworkIsQueuedAndSentBeforeTheNextFix() {
        DDTestHost.signIn("driver@example.com");
        push("is_shift_on", "Y");
        start(DDLocationIntentService.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline fix.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        // With no active network the app treats itself as offline and queues the fix.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fix(37.3001, -121.6001, 1);
        DDTestHost.waitUntil(() -> cachedRows().size() == 1);
        assertEquals("37.3001", cachedRows().get(0).lat);
        assertNull(point("1001", 37.3001, 0));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The next online fix first sends the queued one, flagged isFromCache, then its own, and
        // the queue is emptied.
        fix(37.3002, -121.6002, 2);
        assertTrue(waitForPoint("1001", 37.3001, 0).get("isFromCache").getAsBoolean());
        assertFalse(waitForPoint("1001", 37.3002, 0).get("isFromCache").getAsBoolean());
        DDTestHost.waitUntil(() -> cachedRows().isEmpty());
    }

    /** B4 (+B3): the shift push sets the employee's geofences; an entry is reported with the last fix, then the status. */
    @Test
    public void shiftPushSetsTheGeofencesAndAnEntryIsReported() throws Exception {
        DDTestHost.signIn("driver@example.com");
        JsonObject before = status("1001");
        push("is_shift_on", "Y");
        DDTestHost.waitUntil(() -> status("1001") != before);
        // The push stores the employee's geofence ids as one comma-separated string.
        assertEquals("9201,9202,9203", DDUtility.readFromSharedPreferences(app, "geo_fence"));
        JsonObject afterFences = status("1001");
        assertEquals("9201,9202,9203", afterFences.get("geofences").getAsString());

        // The entry event reports the last known GPS location, so its lat is 37.4001.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(37.4001, -121.5001, 1));
        // FLAG_NO_CREATE returns null unless the app registered this alert, with request code
        // "9202".hashCode(); a non-null result proves fence 9202 was set.
        PendingIntent alert = PendingIntent.getBroadcast(app, "9202".hashCode(),
                new Intent(app, DDGeofenceEventReceiver.class), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(alert);
        // KEY_PROXIMITY_ENTERING true makes the broadcast an entry rather than an exit.
        alert.send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));

        DDTestHost.waitUntil(() -> event("1001", 37.4001) != null);
        JsonObject event = event("1001", 37.4001);
        assertEquals("9202", event.get("gfid").getAsString());
        assertEquals("ENTER", event.get("eventtype").getAsString());
        DDTestHost.waitUntil(() -> status("1001") != afterFences);
    }

    /** B5: a file_enable push makes the next list screen zip the log folder to uploadTraceFiles.pl; success clears the flag. */
    @Test
    public void pushedLogRequestUploadsTheZippedLogs() throws IOException {
        DDTestHost.signIn("subhauler@example.com");
        File logs = new File(DDUtility.getLogDirectory());
        // Waits for at least one log file so the zip has something in it.
        DDTestHost.waitUntil(() -> logs.listFiles() != null && logs.listFiles().length > 0);
        // Upload count before the push; the new upload must be the one at this index.
        int uploads = count("traceFiles");

        push("file_enable", "Y");
        // Building the list screen is what acts on the file_enable flag.
        Robolectric.buildActivity(DDDispatchActivity.class).setup();
        start(DDFileUploadService.class);
        // The flag is cleared only after a successful upload.
        DDTestHost.waitUntil(() -> !DDUtility.readFromBooleanSharedPreferences(app, "file_enable"));

        JsonObject upload;
        synchronized (server) {
            assertEquals(uploads + 1, count("traceFiles"));
            upload = server.state().getAsJsonArray("traceFiles").get(uploads).getAsJsonObject();
        }
        assertEquals("1002", upload.get("empid").getAsString());
        assertTrue(upload.get("file").getAsString().endsWith(".zip"));
        List<String> names = new ArrayList<>();
        // Downloads the stored zip from the server's images path and lists its entries.
        URL stored = new URL(server.webUrl() + "images/" + upload.get("file").getAsString());
        try (ZipInputStream in = new ZipInputStream(stored.openStream())) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertTrue(names.contains("web_service_log.txt"));
        // success removes the zip from the app folder (the folder the list screen passes)
        assertFalse(new File(DDUtility.getDirectory(), upload.get("file").getAsString()).exists());
    }

    /** B6: after a reboot on shift, BOOT_COMPLETED starts tracking again and the next fix reaches the server. */
    @Test
    public void bootOnShiftRestartsTracking() {
        DDTestHost.signIn("driver@example.com");
        push("is_shift_on", "Y");
        // Drains the started-service queue so start() below finds the service requested by the
        // boot receiver.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services of the shift before the reboot
        }

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        start(DDLocationIntentService.class);
        fix(37.6001, -121.3001, 1);
        waitForPoint("1001", 37.6001, 0);
    }

    /** B7 (+B3): GPS turned off shows the location dialog on the top screen, stops tracking and reports the status. */
    @Test
    public void gpsTurnedOffShowsTheDialogAndIsReported() {
        DDDispatchActivity home = DDTestHost.signIn("driver@example.com");
        push("is_shift_on", "Y");
        start(DDLocationIntentService.class);
        JsonObject before = status("1001");
        DDTestHost.waitUntil(() -> status("1001") != before);
        JsonObject onShift = status("1001");
        assertEquals(1, onShift.get("appstatus").getAsInt());

        // GPS is switched off and the providers-changed broadcast tells the app, as the system
        // would.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        DDTestHost.waitUntil(() -> status("1001") != onShift);
        // Runs main-looper work posted within the next 100 ms so the dialog is shown before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        TextView message = locationDialog().findViewById(R.id.txt_location_policy);
        // The dialog shows the trimmed location-off message.
        assertEquals(home.getString(R.string.location_off_message).trim(), message.getText().toString());
        assertFalse(DDUtility.readFromBooleanSharedPreferences(app, "is_shift_on"));
        assertEquals(0, status("1001").get("appstatus").getAsInt());
        assertEquals(0, status("1001").get("userstatus").getAsInt());
    }

    /** B8: opening the continue-round screen cancels the accept/decline notification 55 through its broadcast. */
    @Test
    public void continueRoundScreenCancelsTheAcceptDeclineNotification() {
        DDTestHost.signIn("driver@example.com");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A type 7 push posts the accept/decline notification under id 55.
        push("type", "7", "message", "New dispatch", "ddpddispatchid", "2004");
        assertNotNull(shadowOf(notifications).getNotification(55));

        Robolectric.buildActivity(DDContinuePendingFBRoundActivity.class,
                new Intent(app, DDContinuePendingFBRoundActivity.class).putExtra("fbid", "3001")).setup();
        assertNull(shadowOf(notifications).getNotification(55));
    }

    // ------------------------------------------------------------------ host

    private void push(String... keyValues) {
        // Pairs arguments as key then value, so push("a", "1", "b", "2") gives {a=1, b=2}; an odd
        // count throws ArrayIndexOutOfBoundsException.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // Each push goes to a fresh service instance and calls onMessageReceived directly.
        Robolectric.buildService(DDFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(data).build());
    }

    /** Runs the service the app asked the system to start last, as the system does. */
    private <T extends Service> T start(Class<T> type) {
        // Idles the main looper first so start requests posted there have been made.
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the started-service queue in order; other services met on the way are dropped
        // from it.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                // Creates the service with the app's own intent and runs onStartCommand with flags
                // 0 and start id 1.
                return Robolectric.buildService(type, i).create().startCommand(0, 1).get();
            }
        }
        fail(type.getSimpleName() + " was not started");
        return null;
    }

    /**
     * Builds a GPS fix with accuracy 5 and the current wall time, as the app receives from the
     * location manager.
     */
    private static Location location(double lat, double lng, int hour) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Elapsed time is hour hours, so hour 1 gives 3,600,000,000,000 ns and successive fixes
        // are an hour apart.
        l.setElapsedRealtimeNanos(TimeUnit.HOURS.toNanos(hour));
        return l;
    }

    /** A GPS fix; fixes of one test are an hour apart, beyond any tracking frequency. */
    private void fix(double lat, double lng, int hour) {
        shadowOf(locationManager).simulateLocation(location(lat, lng, hour));
    }

    /**
     * Returns the first showing dialog that contains the policy text, or null when none is
     * showing.
     */
    private static Dialog locationDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.txt_location_policy) != null) return d;
        }
        return null;
    }

    /** Rows of the app's location queue (Room refuses the main thread). */
    private static List<DDAddLocRequest> cachedRows() {
        // The list wrapper carries the result out of the lambda, which can only capture
        // effectively final variables.
        List<List<DDAddLocRequest>> rows = new ArrayList<>();
        Thread t = new Thread(() -> rows.add(DDDispatchApp.getAppInstance().getDatabase().locDaoAccess().fetchLocationData(0)));
        t.start();
        try {
            // Joining makes the query finish before the rows are read; an interrupt turns into a
            // test failure.
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return rows.get(0);
    }

    // ------------------------------------------------------------------ server state

    private JsonObject point(String empid, double lat, int oldImp) {
        // Matches exact double equality on lat; rows without an oldImp field never match.
        synchronized (server) {
            for (JsonElement e : array("locations")) {
                JsonObject p = e.getAsJsonObject();
                if (empid.equals(p.get("empid").getAsString()) && p.get("lat").getAsDouble() == lat
                        && p.has("oldImp") && p.get("oldImp").getAsInt() == oldImp) return p;
            }
        }
        return null;
    }

    private JsonObject waitForPoint(String empid, double lat, int oldImp) {
        // Polls until the point exists, then reads it once more to return it.
        DDTestHost.waitUntil(() -> point(empid, lat, oldImp) != null);
        return point(empid, lat, oldImp);
    }

    /**
     * Returns the live row, not a copy, which the reference comparisons in the tests rely on.
     */
    private JsonObject status(String empid) {
        synchronized (server) {
            for (JsonElement e : array("locstatus")) {
                if (empid.equals(e.getAsJsonObject().get("empid").getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject event(String empid, double lat) {
        synchronized (server) {
            for (JsonElement e : array("geofenceEvents")) {
                JsonObject o = e.getAsJsonObject();
                if (empid.equals(o.get("empid").getAsString()) && o.get("lat").getAsDouble() == lat) return o;
            }
        }
        return null;
    }

    /**
     * Size of a server array under the lock, 0 when the array does not exist yet.
     */
    private int count(String array) {
        synchronized (server) {
            return array(array).size();
        }
    }

    /**
     * A missing array reads as a new empty one so the searches find nothing instead of throwing;
     * callers hold the lock.
     */
    private JsonArray array(String name) {
        JsonArray a = server.state().getAsJsonArray(name);
        return a == null ? new JsonArray() : a;
    }
}
