/*
 * Exercises the truck photo in the dispatch drawer header under Robolectric, against the backend
 * server returned by DDTestHost. One test opens the photo sheet, previews the current image, then
 * changes it with the camera. It writes a small JPEG into the file the app offered, returns
 * RESULT_OK and uploads, then checks the server record, the cached profile, the served bytes and
 * the reloaded header. The other test picks a file from the gallery that holds only a GIF
 * signature and expects a refusal with no upload. Helpers open the change screen, register stub
 * apps and read employee 1001 from the server state.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDProfileImageUploadActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.dialogs.DDImagePreviewDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import ddbackend.DDBackendServer;

/** J32: viewing and changing the truck photo from the drawer header. */
@RunWith(RobolectricTestRunner.class)
public class DDDrawerPhotoTest {

    /**
     * Kept so tests can read the server's stored employee state and its web URL after an upload.
     */
    private DDBackendServer server;

    @Before
    public void setUp() {
        server = DDTestHost.server();
    }

    @After
    public void settle() {
        DDTestHost.settle();
    }

    /**
     * Looks the view up inside the first header view of the drawer's NavigationView.
     */
    private static View header(DDDispatchActivity dispatch, int id) {
        return ((NavigationView) dispatch.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    /**
     * Reads the message of the most recent AlertDialog; getLatestDialog returns null before any
     * AlertDialog is shown, so callers must check for one first.
     */
    private static String message() {
        return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks the header photo and then the sheet's change item, and builds the upload activity
     * from the intent the dispatch screen started; the intent must carry img_type "T". The intent
     * is also handed back through started[0] so a caller can return it later as a result.
     * WRITE_EXTERNAL_STORAGE is granted and pending starts are drained, so each test sees only the
     * starts its own clicks cause.
     */
    private static DDProfileImageUploadActivity openChange(DDDispatchActivity dispatch, Intent[] started) {
        header(dispatch, R.id.truck_img).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.change_pic).performClick();
        started[0] = DDTestHost.nextStarted(dispatch);
        assertEquals("T", started[0].getStringExtra("img_type"));
        DDProfileImageUploadActivity upload = Robolectric.buildActivity(DDProfileImageUploadActivity.class, started[0]).setup().get();
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        while (shadowOf(upload).getNextStartedActivity() != null) ;
        return upload;
    }

    /**
     * Registers an activity named pkg + ".Main" with a DEFAULT-category filter for the action,
     * plus the scheme when one is given, so the upload screen's intent resolves.
     */
    private static void installApp(Activity a, String pkg, String action, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Synchronizes on the server while it scans the employees array for empid "1001", and returns
     * a deep copy so assertions read a snapshot rather than the live JSON; returns null if no
     * employee has that id.
     */
    private JsonObject driver() {
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("employees")) {
                if ("1001".equals(e.getAsJsonObject().get("empid").getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    @Test
    public void driverViewsThenChangesTheTruckPhotoWithTheCamera() throws Exception {
        DDDispatchActivity dispatch = DDTestHost.signIn("driver@example.com");
        // The sheet's view item is labelled view_teuck_img; clicking it must show a
        // DDImagePreviewDialog, whose progress view turns GONE once loading ends, after which the
        // ImageView must hold a drawable.
        header(dispatch, R.id.truck_img).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(dispatch.getString(R.string.view_teuck_img), ((TextView) sheet.findViewById(R.id.view_pic)).getText().toString());
        sheet.findViewById(R.id.view_pic).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview instanceof DDImagePreviewDialog && preview.isShowing());
        DDTestHost.waitUntil(() -> preview.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertNotNull(((ImageView) preview.findViewById(R.id.profile_img)).getDrawable());
        preview.dismiss();

        // A one-slot array lets openChange return the started intent alongside the activity.
        Intent[] started = new Intent[1];
        DDProfileImageUploadActivity upload = openChange(dispatch, started);
        // The stub camera makes the ACTION_IMAGE_CAPTURE intent from the camera button resolve.
        installApp(upload, "com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        upload.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes its photo to the file the app offered.
        BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // A blank 64 by 48 RGB image is encoded as JPEG in memory, to be the photo the camera
        // returns.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpg", jpeg);
        // The offered URI must come from the app's file provider; the test writes the JPEG under
        // its last path segment in DDImages of the external files dir, where the upload screen
        // then finds it.
        Uri offered = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.solnofen.dddispatch.fileprovider", offered.getAuthority());
        try (OutputStream out = new FileOutputStream(new File(new File(upload.getExternalFilesDir(null), "DDImages"),
                offered.getLastPathSegment()))) {
            out.write(jpeg.toByteArray());
        }
        // A RESULT_OK with no data intent must show the preview card and relabel the camera button
        // to the upload text.
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.card_view).getVisibility());
        assertEquals(upload.getString(R.string.upload), ((TextView) upload.findViewById(R.id.camera)).getText().toString());

        // The second click on the same button uploads. The wait polls until the latest AlertDialog
        // is showing img_uploaded_successfully, and its null check comes first because message()
        // would fail on null.
        upload.findViewById(R.id.camera).performClick();
        DDTestHost.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && upload.getString(R.string.img_uploaded_successfully).equals(message()));
        // Dismissing the dialog and idling the main looper lets the screen finish with RESULT_OK.
        ShadowAlertDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // The server must now store a truck image name other than truck1001.jpg, and the app's
        // cached profileBean must hold that same name.
        String stored = driver().get("truckimg").getAsString();
        assertNotEquals("truck1001.jpg", stored);
        assertEquals(stored, DDDispatchApp.getAppInstance().profileBean.truckimg);
        // Fetches the stored file from the server's images/trucks path; its first two bytes must
        // be the JPEG start-of-image marker, showing the uploaded JPEG was stored.
        try (java.io.InputStream in = new java.net.URL(server.webUrl() + "images/trucks/" + stored).openStream()) {
            byte[] served = in.readAllBytes();
            assertEquals((byte) 0xFF, served[0]);
            assertEquals((byte) 0xD8, served[1]);
        }
        // Back on the dispatch screen the header loads the new photo.
        ImageView truck = (ImageView) header(dispatch, R.id.truck_img);
        // Keeps the current drawable so the wait below can spot a reload by identity once the
        // change screen's RESULT_OK is handed back to the dispatch screen.
        Object shown = truck.getDrawable();
        shadowOf(dispatch).receiveResult(started[0], Activity.RESULT_OK, null);
        DDTestHost.waitUntil(() -> truck.getDrawable() != shown);
    }

    @Test
    public void aGalleryPickThatIsNoPhotoIsRefusedWithoutAnUpload() throws Exception {
        DDDispatchActivity dispatch = DDTestHost.signIn("driver@example.com");
        // The stored name before the attempt; it is compared at the end to prove nothing was
        // uploaded.
        String before = driver().get("truckimg").getAsString();
        DDProfileImageUploadActivity upload = openChange(dispatch, new Intent[1]);
        // A stub gallery that handles ACTION_PICK on content URIs lets the gallery button's intent
        // resolve.
        installApp(upload, "com.google.android.apps.photos", Intent.ACTION_PICK, "content");
        upload.findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The file holds only the GIF signature, so its contents are not a JPEG.
        File gif = new File(upload.getCacheDir(), "clip.gif");
        try (OutputStream out = new FileOutputStream(gif)) {
            out.write("GIF89a".getBytes());
        }
        // The picked file comes back only through ClipData, with no data URI set on the intent.
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photo", Uri.fromFile(gif)));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, picked);
        // The screen must answer with the img_failed_from_camera message, keep the preview card
        // hidden, stay open and leave the server's truckimg unchanged.
        assertEquals(upload.getString(R.string.img_failed_from_camera), message());
        assertEquals(View.GONE, upload.findViewById(R.id.card_view).getVisibility());
        assertFalse(upload.isFinishing());
        assertEquals(before, driver().get("truckimg").getAsString());
    }
}
