/*
 * Robolectric tests that drive the freight bill screen and its round cards, the arrival and depart
 * map chooser, the pending-round stepper and the clock-in card, then check both the views and the
 * JSON state of the shared in-process server. A test opens a screen, acts through clicks, menu
 * items and dialogs, waits for the server state to change, and asserts on deep copies read under
 * the server's lock. The helpers find bills and rounds by id, make the round list tall enough that
 * every card is bound, find a card by its round title, and drive the latest dialog. A test that
 * rewrites server state keeps the old rounds and puts them back in a finally block.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.DDArrivalDepartChooseMapActivity;
import com.solnofen.dddispatch.activities.DDContinuePendingFBRoundActivity;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDFreightBillActivity;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFreightBill;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import ddbackend.DDBackendServer;

/**
 * J11-J15: the freight bill screen, its rounds, the round time map, the pending-round steps and
 * the clock-in card, each from its start against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DDFreightBillTest {

    /**
     * Taken from the test host before each test; in this class its state() JSON is only read or
     * written inside synchronized (server) blocks.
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

    // ---------------------------------------------------------------- helpers

    private JsonObject stateObj(String list, String key, String id) {
        // Scans under the server's lock and returns a deep copy, so the caller holds a snapshot
        // that later server writes do not change. Every element must carry key, since get(key) is
        // read without a has check; the result is null when no element matches id.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray(list)) {
                if (id.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * Snapshot of the bill whose freightbillid is fbid, or null when there is none.
     */
    private JsonObject bill(String fbid) {
        return stateObj("freightbills", "freightbillid", fbid);
    }

    /**
     * Takes a new bill snapshot on each call, so repeated calls see the server's latest rounds. A
     * missing bill makes getAsJsonArray fail with a NullPointerException, while a missing round
     * gives null.
     */
    private JsonObject round(String fbid, String fbrid) {
        for (JsonElement e : bill(fbid).getAsJsonArray("rounds")) {
            if (fbrid.equals(e.getAsJsonObject().get("fbroundid").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        // Gives null both for a missing key and for an explicit JSON null, so callers can test for
        // absence with one comparison.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String t10(int daysAgo, String hhmm) {
        // Builds the server's ten-character time stamp: six date characters (MMddyy, counted
        // daysAgo days back from today) followed by the four given time digits, e.g. t10(0,
        // "0625") is today at 06:25.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MMddyy", Locale.US)) + hhmm;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due in
        // that span, which is how posted and delayed UI work runs here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Makes the list tall enough for every card to be bound, and runs the delayed binds. */
    private static RecyclerView cards(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.fb_rounds_rv);
        // A height of 30000 px lets the RecyclerView lay out every item rather than one screenful;
        // the check leaves a list that is already enlarged alone.
        if (rv.getLayoutParams().height != 30000) {
            rv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(1080, 30000));
        }
        // 300 ms of looper time lets the layout pass and the delayed binds run before callers read
        // the children.
        idle(300);
        return rv;
    }

    /** The round card titled "Round n" for the round's current number on the server. */
    private View roundCard(Activity activity, String fbid, String fbrid) {
        // The title is rebuilt from the round's current roundno on the server, so the card is
        // matched by its visible title and not by adapter position.
        String title = activity.getString(R.string.round_1_s, str(round(fbid, fbrid), "roundno"));
        RecyclerView rv = cards(activity);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.round_title);
            if (t != null && title.contentEquals(t.getText())) return rv.getChildAt(i);
        }
        // Throwing rather than returning null lets waitUntil lambdas catch the AssertionError and
        // try again until the card is bound.
        throw new AssertionError("no card " + title);
    }

    private View openRoundCard(Activity activity, String fbid, String fbrid) {
        View card = roundCard(activity, fbid, fbrid);
        // Clicking the title toggles the card, so it is clicked only while the load section is
        // hidden. The card is then looked up again so the caller gets the child that shows this
        // round after the click.
        if (card.findViewById(R.id.load_parent).getVisibility() != View.VISIBLE) {
            card.findViewById(R.id.round_title).performClick();
        }
        return roundCard(activity, fbid, fbrid);
    }

    private static String latestMessage() {
        // Text of the most recent AlertDialog, or null if none has been shown. It is not cleared
        // between steps, so an unchanged message can come from an earlier dialog.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types into the open DDUserInputAlertDialog and presses Done. */
    private static void enter(String value) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.input_et)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 10 ms of looper time lets the Done handler and any follow-up dialog run before the
        // caller asserts.
        idle(10);
    }

    private static void pickTime(int hour, int minute) {
        // Calls the picker's own onClick with the positive button instead of clicking a view; this
        // hands the time set by updateTime to the screen's listener.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static DDFreightBillActivity waitLoaded(DDFreightBillActivity fb) {
        // The adapter has items only once the bill has loaded, so this waits until at least one
        // card exists.
        DDTestHost.waitUntil(() -> ((RecyclerView) fb.findViewById(R.id.fb_rounds_rv)).getAdapter().getItemCount() > 0);
        return fb;
    }

    /** The intent a pending clock-out row sends for a bill that is not signed yet. */
    private DDFreightBillActivity openFromClockOutRow(String dispatchId, String fbid) {
        // Drains Robolectric's queue of started activities so that later lookups of started
        // screens see only what this screen starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drops the screens earlier steps started.
        }
        // The dispatch is read from the server and converted to the bean with Gson, because the
        // screen takes it as the extra "disapct_details".
        DDDispatchBean dispatch = new Gson().fromJson(stateObj("dispatches", "ddpddispatchid", dispatchId), DDDispatchBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDFreightBillActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("disapct_details", dispatch);
        intent.putExtra("fbillid", fbid);
        intent.putExtra("IS_SUBMITTED", false);
        intent.putExtra("IS_FROM_CLOCK_OUT", true);
        // setup() runs create, start and resume; the screen is then waited on until its cards
        // arrive.
        return waitLoaded(Robolectric.buildActivity(DDFreightBillActivity.class, intent).setup().get());
    }

    // ---------------------------------------------------------------- J11

    @Test
    public void j11_detailsCardOpensTheBillWithItsCardsAndRounds_addRoundAndResultToDetails() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        // The title shows the bill number and not its id: bill 3001 is shown as FB-3001.
        assertEquals(fb.getString(R.string.fbill_no, "FB-3001"), fb.getTitle().toString());
        RecyclerView rv = cards(fb);
        // Notes, clock-in and scale-tag cards, then the rounds.
        assertNotNull(rv.findViewById(R.id.notes_rv));
        // Markup tags in the resource string are removed so that only the visible text is compared
        // with the view.
        assertEquals(fb.getString(R.string.fb_clocked_in_at, "5:45 AM").replaceAll("<[^>]*>", ""),
                ((TextView) rv.findViewById(R.id.started_time)).getText().toString());
        assertNotNull(rv.findViewById(R.id.upload_scale_tag));
        roundCard(fb, "3001", "4001");
        roundCard(fb, "3001", "4002");
        assertEquals(fb.getString(R.string.signout), ((TextView) fb.findViewById(R.id.fb_next_btn)).getText().toString());

        // Counts are taken before the add: the new round is expected at index before in the server
        // list and as one more adapter item.
        int before = bill("3001").getAsJsonArray("rounds").size();
        int shown = rv.getAdapter().getItemCount();
        // Adding a round asks for confirmation first; only the positive button sends it.
        shadowOf(fb).clickMenuItem(R.id.action_add_round);
        assertEquals(fb.getString(R.string.add_new_round_warning), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DDTestHost.waitUntil(() -> bill("3001").getAsJsonArray("rounds").size() == before + 1);
        JsonObject added = bill("3001").getAsJsonArray("rounds").get(before).getAsJsonObject();
        // The added round becomes the current one.
        assertEquals("Y", str(added, "iscurrent"));
        DDTestHost.waitUntil(() -> ((RecyclerView) fb.findViewById(R.id.fb_rounds_rv)).getAdapter().getItemCount() == shown + 1);
        roundCard(fb, "3001", str(added, "fbroundid"));

        // Back hands the reloaded bill to the details screen under "fbid".
        fb.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(fb).getResultCode());
        DDFreightBill returned = shadowOf(fb).getResultIntent().getParcelableExtra("fbid");
        // noofrounds is a string on the bean, so the count is compared as text; e.g. 2 rounds
        // before gives "3".
        assertEquals(String.valueOf(before + 1), returned.noofrounds);
    }

    // ---------------------------------------------------------------- J12

    @Test
    public void j12_roundTonsScaleTagLoadAndTollAreSaved_andARoundIsDeleted() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        // Round 4001 is opened so that its tons, scale tag, load and toll fields are visible.
        View card = openRoundCard(fb, "3001", "4001");
        card.findViewById(R.id.enter_tones).performClick();
        enter("24.5");
        card.findViewById(R.id.enter_scale_tag).performClick();
        enter("ST-2024");
        card.findViewById(R.id.enter_load).performClick();
        // Typed as 007, the load is expected on the server as 7.
        enter("007");
        ((Switch) card.findViewById(R.id.toll)).setChecked(true);
        // 1.6 s of looper time runs before the wait on hastoll, which lets any delayed toll save
        // run.
        idle(1600);
        DDTestHost.waitUntil(() -> "Y".equals(str(round("3001", "4001"), "hastoll")));
        JsonObject saved = round("3001", "4001");
        assertEquals("24.5", str(saved, "tons"));
        assertEquals("ST-2024", str(saved, "scaletagno"));
        assertEquals("7", str(saved, "loadnum"));
        idle(300);
        // The card shows tons followed by the tn unit string, e.g. "24.5 " plus that unit.
        assertEquals("24.5 " + fb.getString(R.string.tn), ((TextView) roundCard(fb, "3001", "4001").findViewById(R.id.enter_tones)).getText().toString());

        // A round made for this test is deleted after the confirmation.
        shadowOf(fb).clickMenuItem(R.id.action_add_round);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        int count = bill("3001").getAsJsonArray("rounds").size();
        DDTestHost.waitUntil(() -> bill("3001").getAsJsonArray("rounds").size() > count);
        idle(10);
        String newId = str(bill("3001").getAsJsonArray("rounds").get(count).getAsJsonObject(), "fbroundid");
        // The new card can show up later than the server count changes, so the lookup is retried
        // and roundCard's AssertionError counts as not yet.
        DDTestHost.waitUntil(() -> {
            try {
                roundCard(fb, "3001", newId);
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
        openRoundCard(fb, "3001", newId).findViewById(R.id.delete).performClick();
        // Deleting a round asks for confirmation first; the round leaves the server only after the
        // positive press.
        assertEquals(fb.getString(R.string.delete_record), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DDTestHost.waitUntil(() -> round("3001", newId) == null);
    }

    /**
     * A round card reused for other rounds: the current round's site minutes show at once, and a
     * card rebound to a finished round or to one long at the load site keeps neither the old
     * round's minute refresh, stand time nor warnings.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void j12_reusedRoundCardShowsOnlyItsOwnRoundsSiteTimeStandTimeAndWarnings() {
        // The same MMddyyHHmm stamp as the server uses, built here from full date-times so that
        // arrivals can be set hours or minutes in the past.
        DateTimeFormatter t10 = DateTimeFormatter.ofPattern("MMddyyHHmm", Locale.US);
        JsonArray saved;
        JsonObject bill = null;
        // Rewrites bill 3001's rounds in place under the lock: round 1 finished with 15 stand
        // minutes; round 2 not current, with no departs, tons or scale tag and three hours at the
        // load site; round 3 current and 45 minutes at the load site.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("freightbills")) {
                if ("3001".equals(str(e.getAsJsonObject(), "freightbillid"))) bill = e.getAsJsonObject();
            }
            // The original array is kept so that the finally block can put it back for the other
            // tests.
            saved = bill.getAsJsonArray("rounds");
            JsonObject finished = saved.get(0).getAsJsonObject().deepCopy();
            finished.addProperty("iscurrent", "N");
            finished.addProperty("srcstandby", "15");
            JsonObject late = finished.deepCopy();
            for (String k : new String[]{"srcdepart", "srcdepartsys", "dstarrival", "dstarrivalsys", "dstdepart", "dstdepartsys", "tons", "scaletagno"}) late.remove(k);
            late.addProperty("fbroundid", "4002");
            late.addProperty("roundno", "2");
            late.addProperty("srcstandby", "0");
            late.addProperty("srcarrival", LocalDateTime.now().minusHours(3).format(t10));
            JsonObject current = late.deepCopy();
            current.addProperty("fbroundid", "4003");
            current.addProperty("roundno", "3");
            current.addProperty("iscurrent", "Y");
            current.addProperty("srcarrival", LocalDateTime.now().minusMinutes(45).format(t10));
            JsonArray rounds = new JsonArray();
            rounds.add(finished);
            rounds.add(late);
            rounds.add(current);
            bill.add("rounds", rounds);
        }
        try {
            DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
            View card = roundCard(fb, "3001", "4003");
            TextView site = card.findViewById(R.id.site_time);
            assertEquals(View.VISIBLE, site.getVisibility());
            // 45 minutes back is expected to show at least 44, which leaves room for the minute
            // the site time is counted in.
            assertTrue(Integer.parseInt(site.getText().toString()) >= 44);

            RecyclerView rv = cards(fb);
            // The unchecked cast allows bindViewHolder to be called with a chosen position on an
            // existing holder, which acts out the list reusing the card.
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(card);
            int finished = rv.getChildAdapterPosition(roundCard(fb, "3001", "4001"));
            int late = rv.getChildAdapterPosition(roundCard(fb, "3001", "4002"));
            // Rebinding round 3's holder to round 2 reuses the card for a round that has been at
            // the load site for hours.
            adapter.bindViewHolder(holder, late);
            idle(300);
            // Three hours at the load site with no depart shows the warnings and colours the
            // depart title red.
            assertEquals(View.VISIBLE, card.findViewById(R.id.warning_rv).getVisibility());
            assertEquals(android.graphics.Color.RED, ((TextView) card.findViewById(R.id.depart_title)).getCurrentTextColor());
            // Rebinding the same holder to the finished round must clear round 2's warnings and
            // colour, and show its stand time instead.
            adapter.bindViewHolder(holder, finished);
            idle(300);
            assertEquals(View.GONE, card.findViewById(R.id.warning_rv).getVisibility());
            assertFalse(android.graphics.Color.RED == ((TextView) card.findViewById(R.id.depart_title)).getCurrentTextColor());
            assertEquals(View.VISIBLE, card.findViewById(R.id.stand_time).getVisibility());
            // After 61 s, which spans more than a one-minute refresh, the site time is hidden, so
            // no refresh for round 3 writes to this card.
            idle(61000);
            assertEquals(View.GONE, site.getVisibility());
            adapter.bindViewHolder(holder, late);
            idle(300);
            // Round 2 has 0 stand minutes, so the stand time shown for the finished round must go
            // when the card is rebound.
            assertEquals(View.GONE, card.findViewById(R.id.stand_time).getVisibility());
        } finally {
            synchronized (server) {
                bill.add("rounds", saved);
            }
        }
    }

    @Test
    public void j12_checks_tonsOver90_loadOver999_noNetwork_submittedBill() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        String tonsBefore = str(round("3001", "4002"), "tons");
        View card = openRoundCard(fb, "3001", "4002");
        card.findViewById(R.id.enter_tones).performClick();
        // 91 tons is over the limit of 90, so a message is shown instead of a save.
        enter("91");
        assertEquals(fb.getString(R.string.enter_valid_tonnage), latestMessage());
        card.findViewById(R.id.enter_load).performClick();
        // 1000 is over the 999 load limit.
        enter("1000");
        assertEquals(fb.getString(R.string.enter_valid_load_no), latestMessage());

        ConnectivityManager cm = (ConnectivityManager) fb.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo active = cm.getActiveNetworkInfo();
        // A null active network makes the screen treat the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Switch toll = card.findViewById(R.id.toll);
        toll.setChecked(!toll.isChecked());
        assertEquals(fb.getString(R.string.no_network), latestMessage());
        // After the refusal the switch matches the value on the server again.
        assertEquals("Y".equals(str(round("3001", "4002"), "hastoll")), toll.isChecked());
        shadowOf(cm).setActiveNetworkInfo(active);
        // After the network is back and the delayed work has run, the refused 91 tons still has
        // not reached the server.
        idle(1600);
        assertEquals(tonsBefore, str(round("3001", "4002"), "tons"));

        // A submitted bill (3002) cannot be edited or have rounds deleted.
        DDFreightBillActivity submitted = openFromClockOutRow("2002", "3002");
        View done = openRoundCard(submitted, "3002", "4011");
        done.findViewById(R.id.enter_tones).performClick();
        assertEquals(fb.getString(R.string.you_cant_update_submitted), latestMessage());
        done.findViewById(R.id.delete).performClick();
        assertEquals(fb.getString(R.string.you_cant_delete_round), latestMessage());
        // A submitted bill hides the next button.
        assertEquals(View.GONE, submitted.findViewById(R.id.fb_next_btn).getVisibility());
    }

    // ---------------------------------------------------------------- J13

    @Test
    public void j13_loadArrivalChosenOnTheHistoryMapIsSaved_andDumpArrivalNeedsLoadDepart() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        View card = openRoundCard(fb, "3001", "4001");
        // Tapping the arrival time opens the map chooser for a result instead of a time picker.
        card.findViewById(R.id.arrival_time).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals(27, chooser.requestCode);
        assertEquals(DDArrivalDepartChooseMapActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertTrue(chooser.intent.getBooleanExtra("HAS_SYS_VALUE", false));

        // The chooser is built from the same intent the bill screen sent, so it gets the same
        // extras.
        DDArrivalDepartChooseMapActivity map = Robolectric.buildActivity(DDArrivalDepartChooseMapActivity.class, chooser.intent).setup().get();
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
        DDTestHost.waitUntil(() -> googleMap.getMarkers().size() > 3);
        Marker at0625 = null;
        for (Marker m : googleMap.getMarkers()) {
            // History points are the untagged markers titled with their time; the 6:25 AM one is
            // chosen.
            if (m.getTag() == null && "6:25 AM".equalsIgnoreCase(m.getTitle())) at0625 = m;
        }
        assertNotNull(at0625);
        googleMap.clickMarker(at0625);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DDTestHost.waitUntil(map::isFinishing);
        // The chooser saves the time to the server itself, so it is there before any result goes
        // back to the bill.
        assertEquals(t10(0, "0625"), str(round("3001", "4001"), "srcarrival"));
        // Robolectric does not pass results between activities built one by one, so the result is
        // handed to the bill screen here.
        shadowOf(fb).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // The card shows the time without AM or PM; the text is trimmed before comparing.
        DDTestHost.waitUntil(() -> "6:25".contentEquals(((TextView) roundCard(fb, "3001", "4001").findViewById(R.id.arrival_time)).getText().toString().trim()));

        // Ordering: a round without a load depart cannot take a dump arrival.
        View open = openRoundCard(fb, "3001", "4002");
        assertNull(str(round("3001", "4002"), "srcdepart"));
        open.findViewById(R.id.dump_arrival_time).performClick();
        assertEquals(fb.getString(R.string.enter_load_depart_time), latestMessage());
        // A dump depart before any dump arrival asks for the arrival.
        open.findViewById(R.id.dump_depart_time).performClick();
        assertEquals(fb.getString(R.string.arrival_dump_location), latestMessage());
    }

    // ---------------------------------------------------------------- J14

    @Test
    public void j14_pendingRoundStepIsSavedAndTheDriverMarkedInRange() {
        DDTestHost.signIn("driver@example.com");
        JsonObject dispatch = stateObj("dispatches", "ddpddispatchid", "2001");
        // isempoor is set to 1 on bill 3001 under the lock; saving the step is expected to bring
        // it back to 0.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("freightbills")) {
                if ("3001".equals(e.getAsJsonObject().get("freightbillid").getAsString())) e.getAsJsonObject().addProperty("isempoor", 1);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDContinuePendingFBRoundActivity.class);
        intent.putExtra("fbid", "3001");
        intent.putExtra("work_date", str(dispatch, "workdt"));
        intent.putExtra("start_time", str(dispatch, "starttime"));
        DDContinuePendingFBRoundActivity pending = Robolectric.buildActivity(DDContinuePendingFBRoundActivity.class, intent).setup().get();
        RecyclerView rv = pending.findViewById(R.id.rv_stepper);
        DDTestHost.waitUntil(() -> rv.getAdapter() != null);
        // The stepper is measured and laid out by hand at 1080 by 5000 so its rows exist as
        // children before they are clicked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        // The round in progress is the one marked iscurrent Y; its number appears in the screen
        // title.
        JsonObject current = null;
        for (JsonElement e : bill("3001").getAsJsonArray("rounds")) {
            if ("Y".equals(str(e.getAsJsonObject(), "iscurrent"))) current = e.getAsJsonObject();
        }
        String fbrid = str(current, "fbroundid");
        assertEquals(pending.getString(R.string.complete_round, str(current, "roundno")), pending.getTitle().toString());

        // Saving with nothing picked asks for a time.
        rv.findViewById(R.id.stepper_save).performClick();
        assertEquals(pending.getString(R.string.select_time_again), latestMessage());

        // Position 0 opens the time picker for the first step, whose value is saved as the round's
        // srcarrival.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        pickTime(8, 15);
        rv.findViewById(R.id.stepper_save).performClick();
        DDTestHost.waitUntil(() -> bill("3001").get("isempoor").getAsInt() == 0);
        assertEquals(t10(0, "0815"), str(round("3001", fbrid), "srcarrival"));
        // After the save the screen starts the dispatch screen.
        assertEquals(DDDispatchActivity.class.getName(), DDTestHost.nextStarted(pending).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- J15

    @Test
    public void j15_clockInDifferentValueWithNotesChecks_andConfirm() {
        DDTestHost.signIn("driver@example.com");
        // Bill 3003 of dispatch 2003 is dated three days back, as the expected clockinuser stamp
        // shows.
        DDFreightBillActivity fb = openFromClockOutRow("2003", "3003");
        RecyclerView rv = cards(fb);
        rv.findViewById(R.id.enter_diff_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.time_picker);
        picker.setHour(6);
        picker.setMinute(50);
        dialog.findViewById(R.id.submit).performClick();
        // Submitting without notes shows a toast, not a dialog.
        assertEquals(fb.getString(R.string.enter_notes), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.notes)).setText("late");
        dialog.findViewById(R.id.submit).performClick();
        // "late" is refused as a note, while the longer sentence below is accepted.
        assertEquals(fb.getString(R.string.enter_valid_note), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.notes)).setText("Waited at the yard gate");
        dialog.findViewById(R.id.submit).performClick();
        DDTestHost.waitUntil(() -> "Y".equals(str(bill("3003"), "diduserclockin")));
        assertEquals(t10(3, "0650"), str(bill("3003"), "clockinuser"));
        assertEquals("Waited at the yard gate", str(bill("3003"), "clockinnote"));
        // Once the user time is saved the confirm button is hidden and the card shows 6:50 AM.
        DDTestHost.waitUntil(() -> cards(fb).findViewById(R.id.confirm_btn).getVisibility() == View.GONE);
        assertTrue(((TextView) cards(fb).findViewById(R.id.started_time)).getText().toString().contains("6:50 AM"));

        // Confirm takes the system clock-in time (bill 3001).
        assertNull(str(bill("3001"), "clockinuser"));
        DDFreightBillActivity today = openFromClockOutRow("2001", "3001");
        View confirm = cards(today).findViewById(R.id.confirm_btn);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();
        DDTestHost.waitUntil(() -> str(bill("3001"), "clockinuser") != null);
        // Confirm copies the system clock-in into the user clock-in.
        assertEquals(str(bill("3001"), "clockinsys"), str(bill("3001"), "clockinuser"));
        // Confirming keeps the freight bill screen open.
        assertFalse(today.isFinishing());
    }
}
