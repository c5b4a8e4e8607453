/*
 * Robolectric tests drive the screens that open from a freight bill: the hazard list and editor,
 * scale-tag photos from the camera and from the gallery, the foreman PDF, sign-out, the final
 * submit with its warnings, and time cards. setUp points the dd.s3.dir property at a folder under
 * test resources, clears FileProvider's static root cache by reflection, and adds a fresh employee
 * copied from empid 1001. copy() then clones a seeded dispatch and its bill for that employee,
 * with the static counter sSeq giving every copy new ids. Each started intent is built into its
 * screen with Robolectric, results go back through receiveResult, and server state is polled with
 * waitUntil. Server state is read and written under the server's monitor, and bills are returned
 * as deep copies.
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
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.AddHazardActivity;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity;
import com.solnofen.dddispatch.activities.DDFreightBillActivity;
import com.solnofen.dddispatch.activities.DDFreightBillSummaryActivity;
import com.solnofen.dddispatch.activities.DDHazardListActivity;
import com.solnofen.dddispatch.activities.DDPendingClockoutListActivity;
import com.solnofen.dddispatch.activities.DDScanAndUploadFBillActivity;
import com.solnofen.dddispatch.activities.DDSignoutConfirmActivity;
import com.solnofen.dddispatch.activities.DDSplashActivity;
import com.solnofen.dddispatch.activities.DDSubmitTimeCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import ddbackend.DDBackendServer;

/**
 * J21-J26: hazard analysis, photos, foreman PDF, sign-out, submit and time card, each from the
 * freight-bill screen (or the details / clock-out row for the time card) against the backend
 * replacement. Each test signs in a driver of its own, a copy of driver@example.com with copies of
 * seeded dispatches, so the shared server state of the other tests is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DDFreightBillSubmitTest {

    /**
     * Work-date form: two-digit day, month abbreviation, two-digit year, with a US locale so the
     * month is English.
     */
    private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("dd-MMM-yy", Locale.US);
    /**
     * Ten digits: two each for month, day, year, hour (24-hour) and minute; used for clock-in and
     * off-duty values.
     */
    private static final DateTimeFormatter T10 = DateTimeFormatter.ofPattern("MMddyyHHmm", Locale.US);
    /**
     * Static, so it keeps counting across the tests of this class in one JVM; both setUp and
     * copy() increment it, so no id built from it repeats within a run.
     */
    private static int sSeq;

    private DDBackendServer server;
    private String mail;
    private String empid;

    @Before
    public void setUp() {
        server = DDTestHost.server();
        // Sets the system property dd.s3.dir to the absolute path of the test-resources s3 folder
        // before any screen runs.
        System.setProperty("dd.s3.dir", new File("src/test/resources/s3").getAbsolutePath());
        // FileProvider keeps its roots in a static cache; each test here has other app folders.
        try {
            // FileProvider keeps its parsed roots in the private static map sCache; clearing it
            // makes the roots be read again for this test's app folders, and a missing field fails
            // the test with an AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // n yields the employee's ids: with n = 3, empid is 193, empnum 593 and pduserid P193, and
        // the mail is built from the same number.
        int n = ++sSeq;
        empid = "19" + n;
        mail = "submit" + n + "@example.com";
        synchronized (server) {
            // The seeded employee is deep-copied so the seed itself is untouched, and each
            // identifying field is replaced so that sign-in with the new mail finds this record.
            JsonObject emp = find("employees", "empid", "1001").deepCopy();
            emp.addProperty("empid", empid);
            emp.addProperty("empnum", "59" + n);
            emp.addProperty("pduserid", "P19" + n);
            emp.addProperty("email", mail);
            emp.addProperty("googleaccount", mail);
            emp.addProperty("emailaccount", mail);
            server.state().getAsJsonArray("employees").add(emp);
        }
    }

    @After
    public void settle() {
        DDTestHost.settle();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject find(String list, String key, String id) {
        // Linear search that returns the live element, not a copy, so callers hold the server's
        // lock and copy what they keep; null when nothing matches.
        for (JsonElement e : server.state().getAsJsonArray(list)) {
            if (id.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject bill(String fbid) {
        synchronized (server) {
            return find("freightbills", "freightbillid", fbid).deepCopy();
        }
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a null object, a missing key or a JSON null, and the value as a string
        // otherwise.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /**
     * Copies a seeded dispatch and its bill to this test's driver, dated today + days with a
     * 0000 start (so every picked time falls on the work date); returns the new {dispatch, bill}.
     */
    private String[] copy(String dispatchId, int days, Consumer<JsonObject> billChange) {
        int n = ++sSeq;
        // Ids come from the shared counter: if sSeq reaches 5, the dispatch is 700005 and the bill
        // 800005.
        String dispId = String.valueOf(700000 + n), fbid = String.valueOf(800000 + n);
        LocalDate day = LocalDate.now().plusDays(days);
        synchronized (server) {
            JsonObject d = find("dispatches", "ddpddispatchid", dispatchId).deepCopy();
            // The seeded bill is found through the dispatch's freightbillid, and both copies are
            // then linked to each other and to this test's employee.
            JsonObject fb = find("freightbills", "freightbillid", str(d, "freightbillid")).deepCopy();
            d.addProperty("ddpddispatchid", dispId);
            d.addProperty("empid", empid);
            d.addProperty("freightbillid", fbid);
            d.addProperty("workdt", day.format(D));
            // The work date is set on the dispatch and on its makeup object alike.
            d.getAsJsonObject("makeup").addProperty("workdt", day.format(D));
            d.addProperty("starttime", "0000");
            // One day is 86,400,000 ms, so this value lies a day before now.
            d.addProperty("startshowfbillepoch", System.currentTimeMillis() - 86400000L);
            fb.addProperty("freightbillid", fbid);
            fb.addProperty("ddpddispatchid", dispId);
            fb.addProperty("empid", empid);
            fb.addProperty("workdt", day.format(D));
            // Clock-in is the start of the work date in T10 form, so its hour and minute are 0000.
            fb.addProperty("clockinsys", day.atStartOfDay().format(T10));
            // The caller's change runs on the copied bill before it is added and while the lock is
            // held, so callers need no locking of their own.
            billChange.accept(fb);
            server.state().getAsJsonArray("dispatches").add(d);
            server.state().getAsJsonArray("freightbills").add(fb);
        }
        return new String[]{dispId, fbid};
    }

    private static void signedOut(JsonObject fb) {
        fb.addProperty("issignedout", "Y");
        fb.addProperty("isverbalsignout", "Y");
        fb.addProperty("signedoutby", "John Carter");
        // Signed out at midnight today, in the bill's timestamp form, upper-cased so the month and
        // AM/PM read in capitals.
        fb.addProperty("signedoutat", LocalDate.now().atStartOfDay().format(
                DateTimeFormatter.ofPattern("dd-MMM-yy hh.mm.ss.SSSSSS a", Locale.US)).toUpperCase(Locale.US));
    }

    private static void withHazard(JsonObject fb) {
        JsonObject h = new JsonObject();
        // The id is "8" followed by the bill id, so every copied bill gets its own hazard id.
        h.addProperty("hazardanalid", "8" + fb.get("freightbillid").getAsString());
        h.addProperty("hazard", "Soft shoulder on haul road");
        h.addProperty("plan", "Stay on the center line");
        h.addProperty("addedat", "01-JAN-24 06.00.00.000000 AM");
        JsonArray hazards = new JsonArray();
        hazards.add(h);
        fb.add("hazards", hazards);
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock and runs the tasks that are due by then, so
        // delayed posts also fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert dialog exists, so it can be polled inside waitUntil.
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles 10 ms after the click so the button's handler and what it posts have run.
        idle(10);
    }

    /** Does what the driver does with no network, and sees the network message. */
    private static void offline(Activity a, Runnable action) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved and restored in finally, even when the assertion fails, so
        // the steps after this run online again.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            action.run();
            idle(100);
            assertEquals(com.solnofen.dddispatch.webservice.baseapi.APIError.getMessageForError(
                    com.solnofen.dddispatch.webservice.baseapi.APIError.NO_NETWORK), latestMessage());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Checking the target first makes a wrong screen fail as a name mismatch rather than as an
        // odd error during the build.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The intent the activity last started for a result, and its request code checked. */
    private static ShadowActivity.IntentForResult startedForResult(Activity from) {
        // The one-element array lets the lambda keep the intent it found; the method polls until
        // the activity has started something for a result and returns that whole entry.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        DDTestHost.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /** Signs in, opens the dispatch from the list and taps the details' freight-bill card. */
    private DDFreightBillActivity openFromDetails(String dispatchId) {
        DDFreightBillActivity fb = DDTestHost.openFreightBill(mail, dispatchId);
        // Earlier steps' starts are dropped so later reads see only what this screen starts.
        drain(fb);
        return fb;
    }

    /** Drops the screens earlier steps started (Robolectric keeps one list for the whole app). */
    private static void drain(Activity a) {
        // Both queues are emptied, plain starts and starts for a result.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // dropped
        }
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // dropped
        }
    }

    private static void layout(View v) {
        // Measures at exactly 1080 by 20000 px and lays the view out; the tests call it before
        // reading a list's rows with getChildAt.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** The freight-bill card of the given layout (e.g. the scale-tag or foreman card). */
    private static View card(DDFreightBillActivity fb, int childId) {
        RecyclerView rv = fb.findViewById(R.id.fb_rounds_rv);
        // The tall layout params, 300 ms of idling and a layout pass come before the search; the
        // first child holding childId is returned, or the test fails.
        rv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(1080, 30000));
        idle(300);
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(childId) != null) return rv.getChildAt(i);
        }
        throw new AssertionError("no card");
    }

    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime and then onClick with the positive button do what a tap on the picker's OK
        // does.
        picker.updateTime(hour, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        idle(10);
    }

    /** The host's camera / gallery: an installed activity answering the given intent filter. */
    private static void install(Activity a, String pkg, IntentFilter filter) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(cn);
        // An implicit startActivity only resolves to activities whose filter has CATEGORY_DEFAULT,
        // so it is added before the filter is registered for the fake component.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    private static void writeJpeg(File f) throws IOException {
        f.getParentFile().mkdirs();
        // Writes a 64 by 48 RGB JPEG, making the parent folders first.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    private int scaleTags(String fbid) {
        // Number of scale tags on the stored bill; the tests compare it before and after an
        // upload.
        return bill(fbid).getAsJsonArray("scaletags").size();
    }

    // ---------------------------------------------------------------- J21

    @Test
    public void hazardAnalysisIsAddedEditedAndDeletedFromTheFreightBill() {
        String[] ids = copy("2001", 0, fb -> { });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        // The hazard menu item starts the hazard list for a result.
        fb.onOptionsItemSelected(new RoboMenuItem(R.id.action_hazard));
        DDHazardListActivity list = start(DDHazardListActivity.class, startedForResult(fb).intent);

        // No hazard yet: the add screen opens by itself and creates an empty record.
        Intent addIntent = startedForResult(list).intent;
        AddHazardActivity add = start(AddHazardActivity.class, addIntent);
        // The add screen creates an empty hazard record on the server before anything is typed, so
        // the bill has one entry at once.
        DDTestHost.waitUntil(() -> bill(ids[1]).getAsJsonArray("hazards").size() == 1);
        add.findViewById(R.id.submit_hazard_button).performClick();
        // An empty hazard is refused; once the hazard is saved, the plan section becomes visible.
        assertEquals(add.getString(R.string.enter_hazard), latestMessage());
        ((EditText) add.findViewById(R.id.add_hazard_edit_text)).setText("Power lines over the dump");
        add.findViewById(R.id.submit_hazard_button).performClick();
        DDTestHost.waitUntil(() -> add.findViewById(R.id.plan_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("Power lines over the dump", str(bill(ids[1]).getAsJsonArray("hazards").get(0).getAsJsonObject(), "hazard"));
        add.findViewById(R.id.submit_plan_button).performClick();
        // An empty plan is refused the same way; saving a plan finishes the add screen.
        assertEquals(add.getString(R.string.enter_plan), latestMessage());
        ((EditText) add.findViewById(R.id.add_plan_edit_text)).setText("Keep the bed down");
        add.findViewById(R.id.submit_plan_button).performClick();
        DDTestHost.waitUntil(add::isFinishing);
        assertEquals("Keep the bed down", str(bill(ids[1]).getAsJsonArray("hazards").get(0).getAsJsonObject(), "plan"));

        // Back on the list: the row shows it; a tap edits it.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        RecyclerView rv = list.findViewById(R.id.hazard_rv);
        // The list is read only after the result handed back has made it reload to one row.
        DDTestHost.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        layout(rv);
        View row = rv.getChildAt(0);
        assertEquals("Power lines over the dump", ((TextView) row.findViewById(R.id.hazard_tv)).getText().toString());
        row.performClick();
        // A row tap starts the editor for a result, filled in from the stored record.
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddHazardActivity edit = start(AddHazardActivity.class, editIntent);
        assertEquals("Keep the bed down", ((EditText) edit.findViewById(R.id.add_plan_edit_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.add_plan_edit_text)).setText("Keep the bed down, use a spotter");
        edit.findViewById(R.id.submit_plan_button).performClick();
        DDTestHost.waitUntil(edit::isFinishing);
        // Editing changes the existing record and adds none.
        assertEquals(1, bill(ids[1]).getAsJsonArray("hazards").size());
        assertEquals("Keep the bed down, use a spotter", str(bill(ids[1]).getAsJsonArray("hazards").get(0).getAsJsonObject(), "plan"));

        // Delete asks first; the emptied list stays on screen.
        shadowOf(list).receiveResult(editIntent, Activity.RESULT_OK, null);
        DDTestHost.waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        layout(rv);
        rv.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        // The row's delete button asks first; the positive button deletes the record on the server
        // and the list's adapter ends up empty.
        assertEquals(list.getString(R.string.delete_record), latestMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> bill(ids[1]).getAsJsonArray("hazards").size() == 0);
        DDTestHost.waitUntil(() -> rv.getAdapter().getItemCount() == 0);

        // Offline, the list opens with the network message.
        offline(fb, () -> {
            fb.onOptionsItemSelected(new RoboMenuItem(R.id.action_hazard));
            start(DDHazardListActivity.class, startedForResult(fb).intent);
        });
    }

    @Test
    public void hazardsOfASubmittedBillAreReadOnly() {
        // In these tests the bill copied from seeded dispatch 2002 is read-only: no add button, no
        // row delete, a disabled hazard field and no submit buttons.
        String[] ids = copy("2002", 0, fb -> { });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        fb.onOptionsItemSelected(new RoboMenuItem(R.id.action_hazard));
        DDHazardListActivity list = start(DDHazardListActivity.class, startedForResult(fb).intent);
        assertEquals(View.GONE, list.findViewById(R.id.add_hazard_fab).getVisibility());
        RecyclerView rv = list.findViewById(R.id.hazard_rv);
        DDTestHost.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        layout(rv);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.delete_btn).getVisibility());
        rv.getChildAt(0).performClick();
        AddHazardActivity view = start(AddHazardActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        assertEquals("Loose gravel at dump", ((EditText) view.findViewById(R.id.add_hazard_edit_text)).getText().toString());
        assertFalse(view.findViewById(R.id.add_hazard_edit_text).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.submit_hazard_button).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.submit_plan_button).getVisibility());
    }

    // ---------------------------------------------------------------- J22

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scaleTagPhotoIsTakenAndUploadedFromTheScaleTagCard() throws IOException {
        String[] ids = copy("2001", 0, fb -> { });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        // The scale-tag card's button starts the scan-and-upload screen for a result.
        card(fb, R.id.upload_scale_tag).findViewById(R.id.upload_scale_tag).performClick();
        DDScanAndUploadFBillActivity scan = start(DDScanAndUploadFBillActivity.class, startedForResult(fb).intent);
        shadowOf(scan.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permission is granted and a camera is installed so that the capture intent
        // resolves.
        install(scan, "com.example.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));

        ((Spinner) scan.findViewById(R.id.category_spinner)).setSelection(1); // Freight Bill
        scan.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into a file shared through the app's FileProvider authority.
        assertEquals("com.solnofen.dddispatch.fileprovider", out.getAuthority());
        // A camera that saved nothing: the failure message, and the driver takes it again.
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The result arrives while the file is still empty, so the app shows the camera failure
        // message.
        DDTestHost.waitUntil(() -> scan.getString(R.string.img_failed_from_camera).equals(latestMessage()));
        scan.findViewById(R.id.camera).performClick();
        camera = shadowOf(scan).getNextStartedActivityForResult();
        // Before the second result the picture is written into the file the app prepared in its
        // DDImages folder, as a camera would.
        File[] taken = new File(scan.getExternalFilesDir(null), "DDImages").listFiles();
        writeJpeg(taken[0]);
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // With a picture taken, the camera button reads Upload, and the next tap sends it.
        DDTestHost.waitUntil(() -> scan.getString(R.string.upload).contentEquals(((TextView) scan.findViewById(R.id.camera)).getText()));

        int before = scaleTags(ids[1]);
        scan.findViewById(R.id.camera).performClick();
        DDTestHost.waitUntil(() -> scan.getString(R.string.upload_another_img).equals(latestMessage()));
        // The new tag is the first one after the earlier count, its type is the spinner's entry,
        // and its URL lies under the server's images path.
        JsonObject tag = bill(ids[1]).getAsJsonArray("scaletags").get(before).getAsJsonObject();
        assertEquals("Freight Bill", str(tag, "imagetype"));
        assertTrue(str(tag, "imgurl").startsWith(server.webUrl() + "images/"));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }

    @Test
    public void galleryBatchUploadEmptyUploadRefusedAndLostSession() throws IOException {
        String[] ids = copy("2001", 0, fb -> { });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        // Calls the bill screen's method that starts the scan screen directly instead of tapping a
        // card.
        fb.gotoScanScreen();
        DDScanAndUploadFBillActivity scan = start(DDScanAndUploadFBillActivity.class, startedForResult(fb).intent);
        shadowOf(scan.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataScheme("content");
        // The gallery is installed for ACTION_PICK with a content scheme so that the pick intent
        // resolves.
        install(scan, "com.google.android.apps.photos", pick);

        // The gallery answers two pictures; the app reads their paths through the media store.
        File a = new File(scan.getCacheDir(), "a.jpg"), b = new File(scan.getCacheDir(), "b.jpg"), c = new File(scan.getCacheDir(), "c.jpg");
        writeJpeg(a);
        writeJpeg(b);
        writeJpeg(c);
        Uri ua = Uri.parse("content://com.google.android.apps.photos.contentprovider/1"), ub = Uri.parse("content://com.google.android.apps.photos.contentprovider/2");
        Uri uc = Uri.parse("content://com.google.android.apps.photos.contentprovider/3");
        // Each picked Uri maps to a DataCursor that answers its file path from the DATA column,
        // which is where the app reads the path.
        shadowOf(scan.getContentResolver()).setCursor(ua, new DataCursor(a.getPath()));
        shadowOf(scan.getContentResolver()).setCursor(ub, new DataCursor(b.getPath()));
        shadowOf(scan.getContentResolver()).setCursor(uc, new DataCursor(c.getPath()));
        scan.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(scan).getNextStartedActivityForResult();
        // The gallery is asked for several pictures from external images.
        assertTrue(gallery.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.getData());
        // Several picks come back as ClipData, one item per Uri, with no data Uri on the intent.
        ClipData clip = ClipData.newRawUri("photos", ua);
        clip.addItem(new ClipData.Item(ub));
        clip.addItem(new ClipData.Item(uc));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(scan).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        RecyclerView previews = scan.findViewById(R.id.scale_tag_rv);
        assertEquals(3, previews.getAdapter().getItemCount());
        // A quick double tap on the third picture's close button drops that picture once.
        layout(previews);
        // The second click on the same close view, after the first removed position 2, must not
        // remove another picture; 3 becomes 2.
        View close = previews.getChildAt(2).findViewById(R.id.close);
        close.performClick();
        close.performClick();
        assertEquals(2, previews.getAdapter().getItemCount());

        int before = scaleTags(ids[1]);
        scan.findViewById(R.id.camera).performClick();
        // With pictures chosen, Upload asks for confirmation first; the positive button sends
        // both, adding two tags of type Scale Tag.
        assertEquals(scan.getString(R.string.r_u_sure_upload_scale_tags), latestMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> scan.getString(R.string.upload_another_img).equals(latestMessage()));
        assertEquals(before + 2, scaleTags(ids[1]));
        assertEquals("Scale Tag", str(bill(ids[1]).getAsJsonArray("scaletags").get(before).getAsJsonObject(), "imagetype"));

        // Closing that question leaves Upload with nothing chosen: refused.
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the offer of another upload leaves nothing chosen, so Upload is refused and
        // the button reads camera again.
        scan.findViewById(R.id.camera).performClick();
        assertEquals(scan.getString(R.string.img_file_empty), latestMessage());
        assertEquals(scan.getString(R.string.camera), ((TextView) scan.findViewById(R.id.camera)).getText().toString());

        // A picture the media store has no row for is not taken.
        Uri unknown = Uri.parse("content://com.google.android.apps.photos.contentprovider/4");
        // NoRowCursor gives no row, so no path is found and the failure message shows.
        shadowOf(scan.getContentResolver()).setCursor(unknown, new NoRowCursor());
        scan.findViewById(R.id.gallery).performClick();
        gallery = shadowOf(scan).getNextStartedActivityForResult();
        picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photos", unknown));
        shadowOf(scan).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        assertEquals(scan.getString(R.string.img_failed_from_camera), latestMessage());

        // One picture picked comes back as the data alone, and is uploaded by itself.
        scan.findViewById(R.id.gallery).performClick();
        gallery = shadowOf(scan).getNextStartedActivityForResult();
        // A single pick comes back as the intent's data alone, without ClipData.
        shadowOf(scan).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(ua));
        DDTestHost.waitUntil(() -> scan.getString(R.string.upload).contentEquals(((TextView) scan.findViewById(R.id.camera)).getText()));
        scan.findViewById(R.id.camera).performClick();
        DDTestHost.waitUntil(() -> scaleTags(ids[1]) == before + 3);
        DDTestHost.waitUntil(() -> scan.getString(R.string.upload_another_img).equals(latestMessage()));
        press(DialogInterface.BUTTON_POSITIVE);

        // The server no longer knows the session (-3): back to the splash screen.
        install(scan, "com.example.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        scan.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
        // The newest file in DDImages, by name, is the one the app just prepared for this capture.
        writeJpeg(newestImage(scan));
        shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, null);
        DDTestHost.waitUntil(() -> scan.getString(R.string.upload).contentEquals(((TextView) scan.findViewById(R.id.camera)).getText()));
        synchronized (server) {
            JsonArray sessions = server.state().getAsJsonArray("sessions");
            // Sessions are removed from the end backwards, so removing an index does not shift
            // entries that have not been checked yet.
            for (int i = sessions.size() - 1; i >= 0; i--) {
                if (empid.equals(str(sessions.get(i).getAsJsonObject(), "empid"))) sessions.remove(i);
            }
        }
        scan.findViewById(R.id.camera).performClick();
        // The server no longer finds a session, so the app shows session_expired, its positive
        // button starts the splash screen, and the tag count stays at its earlier total.
        DDTestHost.waitUntil(() -> scan.getString(R.string.session_expired).equals(latestMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DDSplashActivity.class.getName(), DDTestHost.nextStarted(scan).getComponent().getClassName());
        assertEquals(before + 3, scaleTags(ids[1]));
    }

    private static File newestImage(Activity a) {
        File newest = null;
        for (File f : new File(a.getExternalFilesDir(null), "DDImages").listFiles()) {
            // Names are compared as strings and the greatest wins; the result is null if the
            // folder has no files.
            if (newest == null || f.getName().compareTo(newest.getName()) > 0) newest = f;
        }
        return newest;
    }

    /** The media store's answer for one picked picture: its DATA path. */
    private static class DataCursor extends BaseCursor {
        /**
         * Returned for every column index, since only the DATA column is asked for.
         */
        private final String path;

        DataCursor(String path) {
            this.path = path;
        }

        @Override
        public boolean moveToFirst() {
            // Always reports a row, so the app goes on to read the path.
            return true;
        }

        @Override
        public int getColumnIndex(String columnName) {
            // Index 0 for the DATA column and -1 for any other name.
            return MediaStore.Images.Media.DATA.equals(columnName) ? 0 : -1;
        }

        @Override
        public String getString(int columnIndex) {
            return path;
        }

        @Override
        public void close() {
        }
    }

    /** The media store's answer for a picture it has no row for, as a real empty cursor answers. */
    private static class NoRowCursor extends BaseCursor {
        /**
         * An empty MatrixCursor with only the DATA column: moveToFirst returns false, and reading
         * a string from it would throw for lack of a row.
         */
        private final MatrixCursor empty = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});

        @Override
        public boolean moveToFirst() {
            return empty.moveToFirst();
        }

        @Override
        public int getColumnIndex(String columnName) {
            return empty.getColumnIndex(columnName);
        }

        @Override
        public String getString(int columnIndex) {
            return empty.getString(columnIndex);
        }

        @Override
        public void close() {
        }
    }

    // ---------------------------------------------------------------- J23

    @Test
    @SuppressWarnings("unchecked")
    public void foremanBillOpensAsPdfFromTheLocalBucketAndNeedsTheNetwork() {
        String[] ids = copy("2002", 0, fb -> {
            // A bill document with a file name but no document type is added, to test the title
            // its row shows.
            JsonObject untyped = new JsonObject();
            untyped.addProperty("filename", "FB-3002-final.pdf");
            fb.getAsJsonArray("fbills").add(untyped);
        });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Main");
        shadowOf(fb.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares the checked MalformedMimeTypeException, which is turned into an
            // AssertionError here.
            pdf.addDataType("application/pdf");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(fb.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        RecyclerView bills = card(fb, R.id.fbill_rv).findViewById(R.id.fbill_rv);
        layout(bills);
        TextView title = bills.getChildAt(0).findViewById(R.id.title);
        assertEquals(fb.getString(R.string.foremen_copy), title.getText().toString());
        // The draft's row reused for the bill without a document type shows the final copy title.
        RecyclerView.Adapter<RecyclerView.ViewHolder> billsAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) bills.getAdapter();
        // Rebinding the first row's holder to position 1, the untyped document, must overwrite the
        // title with final_copy; it is then bound back to 0 so the tap opens the foreman copy.
        billsAdapter.bindViewHolder(bills.getChildViewHolder(bills.getChildAt(0)), 1);
        assertEquals(fb.getString(R.string.final_copy), title.getText().toString());
        billsAdapter.bindViewHolder(bills.getChildViewHolder(bills.getChildAt(0)), 0);
        bills.getChildAt(0).performClick();
        Intent[] view = new Intent[1];
        // Opening the copy can take a moment, so the test polls until the view intent is started.
        DDTestHost.waitUntil(() -> (view[0] = shadowOf(fb).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        assertEquals("com.solnofen.dddispatch.fileprovider", view[0].getData().getAuthority());
        File local = new File(new File(fb.getFilesDir(), "DDImages"), "FB-3002-foreman.pdf");
        // The file shown is first stored under files/DDImages, and it must not be empty.
        assertTrue(local.length() > 0);

        // Offline: the error, and nothing is opened.
        offline(fb, () -> bills.getChildAt(0).performClick());
        // Offline, no view intent is started.
        assertNull(shadowOf(fb).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- J24

    @Test
    public void driverSignsOutFromTheFreightBill() {
        String[] ids = copy("2001", 0, fb -> { });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        TextView next = fb.findViewById(R.id.fb_next_btn);
        // A bill that is not signed out offers sign-out on its next button.
        assertEquals(fb.getString(R.string.signout), next.getText().toString());
        next.performClick();
        Intent signIntent = startedForResult(fb).intent;
        DDSignoutConfirmActivity sign = start(DDSignoutConfirmActivity.class, signIntent);
        LocalDateTime now = LocalDateTime.now();
        TimePicker picker = sign.findViewById(R.id.time_picker);
        // The picker is set to the current hour and minute; the sign-out button asks to confirm
        // and the positive button sends it.
        picker.setHour(now.getHour());
        picker.setMinute(now.getMinute());
        sign.findViewById(R.id.sign_out).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        JsonObject saved = bill(ids[1]);
        assertEquals("Y", str(saved, "issignedout"));
        assertEquals("John Carter", str(saved, "signedoutby"));
        // Parsing ignores case because the stored month and AM/PM are upper-case; the stored time
        // must equal now cut to the minute.
        assertEquals(now.withSecond(0).withNano(0), LocalDateTime.parse(str(saved, "signedoutat"),
                new java.time.format.DateTimeFormatterBuilder().parseCaseInsensitive()
                        .appendPattern("dd-MMM-yy hh.mm.ss.SSSSSS a").toFormatter(Locale.US)));

        shadowOf(fb).receiveResult(signIntent, Activity.RESULT_OK, null);
        // After the sign-out result is handed back, the next button changes to submit.
        DDTestHost.waitUntil(() -> fb.getString(R.string.fb_submit).contentEquals(next.getText()));
    }

    @Test
    public void signOutLaterThanNowIsRefusedOnThePhoneAndByTheServer() {
        // Tomorrow's bill: any time is later than now, and nothing is sent.
        String[] tomorrow = copy("2001", 1, fb -> { });
        // The bill is dated tomorrow, so any picked time is later than now and the phone refuses
        // it without sending; the bill stays unsigned.
        DDFreightBillActivity fb = openFromDetails(tomorrow[0]);
        fb.findViewById(R.id.fb_next_btn).performClick();
        DDSignoutConfirmActivity sign = start(DDSignoutConfirmActivity.class, startedForResult(fb).intent);
        sign.findViewById(R.id.sign_out).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(sign.getString(R.string.signed_time_not_later), latestMessage());
        assertEquals("N", str(bill(tomorrow[1]), "issignedout"));

        // A phone 14 hours ahead of the server: its "now" is later than the server's (-8).
        TimeZone zone = TimeZone.getDefault();
        // The day in GMT+14 may already be tomorrow in the JVM's zone; the difference in epoch
        // days dates the bill on that day, e.g. 0 or 1.
        LocalDate phoneDay = LocalDate.now(ZoneId.of("GMT+14:00"));
        String[] today = copy("2001", (int) (phoneDay.toEpochDay() - LocalDate.now().toEpochDay()), f -> { });
        DDFreightBillActivity fb2 = openFromDetails(today[0]);
        fb2.findViewById(R.id.fb_next_btn).performClick();
        DDSignoutConfirmActivity sign2 = start(DDSignoutConfirmActivity.class, startedForResult(fb2).intent);
        try {
            // The zone is switched only while the time is picked and sent, and restored in
            // finally; the phone accepts that time and the test waits for the server's refusal.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            LocalDateTime phoneNow = LocalDateTime.now();
            TimePicker picker = sign2.findViewById(R.id.time_picker);
            picker.setHour(phoneNow.getHour());
            picker.setMinute(phoneNow.getMinute());
            sign2.findViewById(R.id.sign_out).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            DDTestHost.waitUntil(() -> sign2.getString(R.string.signed_time_not_later).equals(latestMessage()));
        } finally {
            TimeZone.setDefault(zone);
        }
        // After the refusal the screen stays open and the stored bill is still not signed out.
        assertFalse(sign2.isFinishing());
        assertEquals("N", str(bill(today[1]), "issignedout"));
    }

    // ---------------------------------------------------------------- J25

    @Test
    public void freightBillIsSubmittedAfterTheWarnings() {
        String[] ids = copy("2001", 0, f -> {
            signedOut(f);
            withHazard(f);
        });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        TextView next = fb.findViewById(R.id.fb_next_btn);
        // A bill signed out and with a hazard shows submit on its next button.
        assertEquals(fb.getString(R.string.fb_submit), next.getText().toString());
        next.performClick();
        Intent summaryIntent = startedForResult(fb).intent;
        DDFreightBillSummaryActivity summary = start(DDFreightBillSummaryActivity.class, summaryIntent);
        RecyclerView warnings = summary.findViewById(R.id.warning_rv);
        assertEquals(View.VISIBLE, warnings.getVisibility());
        int shown = warnings.getAdapter().getItemCount();
        // The summary lists warnings for this bill before anything is submitted.
        assertTrue(shown > 0);

        // A DD employee must give the off-duty time first.
        summary.findViewById(R.id.i_agree).performClick();
        summary.findViewById(R.id.submit).performClick();
        // The off-duty time is required; without it submitting is refused and the status stays O.
        assertEquals(summary.getString(R.string.enter_your_off_duty_time), latestMessage());
        assertEquals("O", str(bill(ids[1]), "status"));

        // Cut to the minute, as the picker keeps it, so it can be compared with the stored T10
        // value.
        LocalDateTime off = LocalDateTime.now().withSecond(0).withNano(0);
        summary.findViewById(R.id.off_duty_time).performClick();
        pickTime(off.getHour(), off.getMinute());
        ((TextView) summary.findViewById(R.id.truck_num)).setText("T-555");
        RecyclerView.Adapter<?> passedIn = warnings.getAdapter();
        summary.findViewById(R.id.submit).performClick();
        // The first submit brings the warnings back from the server, which rebuilds the list and
        // keeps a warning hash while the status stays O; the second submit goes through.
        DDTestHost.waitUntil(() -> warnings.getAdapter() != passedIn);
        assertEquals("O", str(bill(ids[1]), "status"));
        assertNotNull(str(bill(ids[1]), "warninghash"));
        assertTrue(warnings.getAdapter().getItemCount() > 0);

        summary.findViewById(R.id.submit).performClick();
        DDTestHost.waitUntil(() -> summary.getString(R.string.fbill_submitted_successfully).equals(latestMessage()));
        JsonObject saved = bill(ids[1]);
        // Status S, the entered truck and the picked off-duty time are stored on the bill.
        assertEquals("S", str(saved, "status"));
        assertEquals("T-555", str(saved, "usertractor"));
        assertEquals(off.format(T10), str(saved, "offdutyat"));
        assertEquals(Activity.RESULT_OK, shadowOf(summary).getResultCode());
    }

    /** A bill with no on-duty time shows NA, and tapping it still opens its time-and-notes picker. */
    @Test
    public void onDutyTimeNotRecordedYetIsPickedOnTheSummary() {
        String[] ids = copy("2001", 0, f -> {
            signedOut(f);
            withHazard(f);
            // With the clock-in and on-duty fields removed, the summary shows NA.
            f.remove("clockinsys");
            f.remove("clockinuser");
            f.remove("ondutyat");
        });
        DDFreightBillActivity fb = openFromDetails(ids[0]);
        fb.findViewById(R.id.fb_next_btn).performClick();
        DDFreightBillSummaryActivity summary = start(DDFreightBillSummaryActivity.class, startedForResult(fb).intent);
        TextView onDuty = summary.findViewById(R.id.on_duty_time);
        assertEquals("NA", onDuty.getText().toString());
        onDuty.performClick();
        // The tap opens a dialog with a time picker and notes, and its submit writes the time in
        // 12-hour form.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(5);
        picker.setMinute(30);
        ((TextView) dialog.findViewById(R.id.notes)).setText("Started at the yard");
        dialog.findViewById(R.id.submit).performClick();
        assertEquals("5:30 AM", onDuty.getText().toString());
    }

    // ---------------------------------------------------------------- J26

    @Test
    public void timeCardIsSubmittedFromTheDetailsWarningThenHome() {
        String[] ids = copy("2001", 0, f -> {
            signedOut(f);
            withHazard(f);
            f.addProperty("status", "S");
        });
        DDDispatchDetailsActivity details = DDTestHost.openDetails(mail, ids[0]);
        // For a bill already submitted, the details screen offers to submit the time card now.
        assertEquals(View.VISIBLE, details.findViewById(R.id.submit_time_now).getVisibility());
        details.findViewById(R.id.submit_time_now).performClick();
        DDSubmitTimeCardActivity card = start(DDSubmitTimeCardActivity.class, DDTestHost.nextStarted(details));
        String start = card.getIntent().getStringExtra("start_time");
        assertNotNull(start);
        // The card's start line is the format string filled with the start_time extra.
        assertEquals(card.getString(R.string.my_clock_out_time_starts_at_1s, start),
                ((TextView) card.findViewById(R.id.started_time)).getText().toString());
        // Captured before confirming; the stored off-duty value must be the same or a later
        // ten-digit string.
        String now = LocalDateTime.now().format(T10);
        card.findViewById(R.id.confirm_btn).performClick();
        DDTestHost.waitUntil(() -> card.getString(R.string.time_card_submitted_successfully).equals(latestMessage()));
        String stored = str(bill(ids[1]), "offdutyat");
        assertTrue(stored.equals(now) || stored.compareTo(now) > 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Closing the success message starts the dispatch list and finishes the card.
        assertEquals(DDDispatchActivity.class.getName(), DDTestHost.nextStarted(card).getComponent().getClassName());
        assertTrue(card.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void timeCardMoreThanHalfAnHourAheadIsRefused() {
        // Both copies are dated tomorrow and already submitted, so each shows as a pending time
        // card.
        String[] ids = copy("2001", 1, f -> {
            signedOut(f);
            withHazard(f);
            f.addProperty("status", "S");
        });
        // A second pending time card whose job has no company code, number, crew or name.
        String[] untitled = copy("2001", 1, f -> {
            signedOut(f);
            f.addProperty("status", "S");
        });
        synchronized (server) {
            // The live dispatch is changed under the lock, so the server serves the job without
            // these four fields.
            JsonObject makeup = find("dispatches", "ddpddispatchid", untitled[0]).getAsJsonObject("makeup");
            for (String k : new String[]{"compcode", "jobnumber", "crewletter", "jobname"}) makeup.remove(k);
        }
        DDTestHost.signIn(mail);
        // The pending list is built directly after sign-in and is read once it has more than one
        // row.
        DDPendingClockoutListActivity pending = Robolectric.buildActivity(DDPendingClockoutListActivity.class).setup().get();
        RecyclerView rv = pending.findViewById(R.id.clock_rv);
        DDTestHost.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        layout(rv);
        // The titled row's holder reused for the untitled one hides the title.
        View jobName = rv.getChildAt(0).findViewById(R.id.job_name);
        assertEquals(View.VISIBLE, jobName.getVisibility());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(rv.getChildViewHolder(rv.getChildAt(0)), 1);
        assertEquals(View.GONE, jobName.getVisibility());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(rv.getChildViewHolder(rv.getChildAt(0)), 0);
        Intent cardIntent = null;
        // Rows are tapped until one starts a card whose fbid extra is the first bill's; starts are
        // read from the application's queue.
        for (int i = 0; i < rv.getChildCount() && cardIntent == null; i++) {
            rv.getChildAt(i).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && ids[1].equals(next.getStringExtra("fbid"))) cardIntent = next;
        }
        assertNotNull(cardIntent);
        DDSubmitTimeCardActivity card = start(DDSubmitTimeCardActivity.class, cardIntent);
        // The dialog's picker is set to 23:59 and its submit is pressed.
        card.findViewById(R.id.enter_diff_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(23);
        picker.setMinute(59);
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(card.getString(R.string.unable_choose_30_ms_clockin), latestMessage());
        idle(100);
        // The refused time is not sent: after 100 ms of idling the bill still has no off-duty
        // time.
        assertNull(str(bill(ids[1]), "offdutyat"));
    }
}
