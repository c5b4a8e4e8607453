/*
 * Robolectric tests for a freight bill's time entries (meals, breaks, down time, training, trailer
 * swap, cleaning) and for its notes, each reached from the bill screen's menu or a card and
 * checked against the JSON of the shared server. A test opens the bill screen, builds each child
 * screen from the intent that opened() takes off Robolectric's queue, drives pickers and dialogs,
 * waits for a server field or row to change, and then hands the child's result back with returnTo
 * so the bill screen reloads. opened() overwrites lastStarted on every call, so a test copies it
 * into a local when it needs the start later. Network loss is acted out by swapping the active
 * network info, and lists replaced for a test are swapped back in a finally block.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.DDAddDownTimeActivity;
import com.solnofen.dddispatch.activities.DDAddFreightBillNotesActivity;
import com.solnofen.dddispatch.activities.DDAddNonBillableTimeActivity;
import com.solnofen.dddispatch.activities.DDBreakTimeActivity;
import com.solnofen.dddispatch.activities.DDDownTimeActivity;
import com.solnofen.dddispatch.activities.DDFreightBillActivity;
import com.solnofen.dddispatch.activities.DDMealTimeActivity;
import com.solnofen.dddispatch.activities.DDNonBillableTimeActivity;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.Predicate;

import ddbackend.DDBackendServer;

/**
 * J16-J20: meals, breaks, down time, non-billable time and notes of freight bill 3001, each from the
 * freight-bill screen against the backend replacement. Each test keeps to its own times of day.
 */
@RunWith(RobolectricTestRunner.class)
public class DDFreightBillTimesTest {

    /**
     * Taken from the test host before each test; in this class its state() is only touched inside
     * synchronized blocks.
     */
    private DDBackendServer server;
    /**
     * The start that the latest opened() call consumed, used by returnTo to deliver a child's
     * result.
     */
    private ShadowActivity.IntentForResult lastStarted;

    @Before
    public void setUp() {
        server = DDTestHost.server();
    }

    @After
    public void settle() {
        DDTestHost.settle();
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject bill() {
        // Most tests here work on bill 3001.
        return bill("3001");
    }

    private JsonObject bill(String id) {
        // Deep copy read under the server's lock. Throwing instead of returning null fails the
        // test at once when the bill is missing.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("freightbills")) {
                if (id.equals(e.getAsJsonObject().get("freightbillid").getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        throw new AssertionError("no bill " + id);
    }

    private String field(String key) {
        return field("3001", key);
    }

    private String field(String id, String key) {
        JsonObject fb = bill(id);
        // Null only when the key is absent, which is how a deleted time shows, e.g. meal2st after
        // meal 2 is deleted.
        return fb.has(key) ? fb.get(key).getAsString() : null;
    }

    /** The row of the bill's list whose key equals value, or null. */
    private JsonObject row(String list, String key, String value) {
        // Reads a new snapshot of bill 3001 on each call; rows without the key are skipped and the
        // first match wins.
        for (JsonElement e : bill().getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        }
        return null;
    }

    private static String t10(int days, String hhmm) {
        // Counts days forward from today: t10(1, "0200") is tomorrow at 02:00 and t10(-1, "1100")
        // yesterday at 11:00.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("MMddyy", Locale.US)) + hhmm;
    }

    private static void idle() {
        // The dialog and list helpers below end with this, so posted work and follow-up dialogs
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null both when no alert has been shown and when the latest alert has no standard message
        // view.
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for the app's answer to a call: the dialog with this message. */
    private static void waitMessage(String expected) {
        // Used after server calls, whose answering dialog appears only after the call returns,
        // unlike local checks that show their message at once.
        DDTestHost.waitUntil(() -> expected.equals(latestMessage()));
    }

    /** Sets the phone's network (null: none) and returns the one it had. */
    private static NetworkInfo network(Activity a, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = cm.getActiveNetworkInfo();
        // The shadow treats null as no network; the returned info lets the caller restore it
        // afterwards.
        shadowOf(cm).setActiveNetworkInfo(info);
        return had;
    }

    private static void press(int button) {
        // Clicks a button on the latest alert, then runs the looper so the click's server call or
        // next dialog gets going.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sets the time on the open DDTimePickerDialog and presses its set button. */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The dialog's own positive button is clicked, so the screen's listener gets the time set
        // above.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the time (and notes) on the open time-and-notes dialog and presses submit. */
    private static void pickTimeAndNotes(int hour, int minute, String notes) {
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker picker = d.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        // Null notes leaves the notes field as it is, e.g. for an end pick after a start pick has
        // already set the notes.
        if (notes != null) ((EditText) d.findViewById(R.id.notes)).setText(notes);
        d.findViewById(R.id.submit).performClick();
        idle();
    }

    /** The first visible TextView under root with this id whose text passes the test, or null. */
    private static TextView find(View root, int id, Predicate<String> text) {
        // Depth-first in child order, so the first match in layout order is returned. A hidden
        // view does not match, but the children of a hidden group are still searched by their own
        // visibility.
        if (root.getId() == id && root instanceof TextView && root.getVisibility() == View.VISIBLE
                && text.test(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The freight-bill list, made tall enough for every card to be bound. */
    private static RecyclerView cards(Activity fb) {
        RecyclerView rv = fb.findViewById(R.id.fb_rounds_rv);
        // 30000 px tall so the RecyclerView binds every card; the params are reset only when the
        // list is not already that height.
        if (rv.getLayoutParams().height != 30000) rv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(1080, 30000));
        idle();
        return rv;
    }

    /** Builds the screen the given one has just started for a result. */
    private <T extends Activity> T opened(Activity from, Class<T> cls) {
        // Takes the next start off Robolectric's queue, so a given start can be opened only once.
        // The assertions fail the test if nothing was started or if a different screen was
        // started.
        lastStarted = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(lastStarted);
        assertEquals(cls.getName(), lastStarted.intent.getComponent().getClassName());
        // setup() runs create, start and resume on a new instance built from that intent.
        return Robolectric.buildActivity(cls, lastStarted.intent).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void returnTo(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // The child must already be finishing, so this also checks that it closed itself.
        assertTrue(child.isFinishing());
        // The child's result code and data are delivered with the original intent, which lets
        // Robolectric find the request it answers.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static RecyclerView rows(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Runs the looper first so data bound since the last call is in the child views.
        idle();
        return rv;
    }

    /** The list row showing these notes, or null. */
    private static View rowWith(RecyclerView rv, int notesId, String notes) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The notes must match exactly anywhere inside a child; only children that are bound
            // at the moment are searched.
            if (find(rv.getChildAt(i), notesId, notes::equals) != null) return rv.getChildAt(i);
        }
        return null;
    }

    private static View notesCard(Activity fb) {
        // The notes card is the child that holds notes_rv; the result is null if that card is not
        // bound.
        RecyclerView rv = cards(fb);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (rv.getChildAt(i).findViewById(R.id.notes_rv) != null) return rv.getChildAt(i);
        }
        return null;
    }

    // ---------------------------------------------------------------- J16 meals

    @Test
    public void j16_mealsStartAndEndFromTheMenu_showOnTheRound_andAreDeletedFromTheMealRow() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_meals);
        DDMealTimeActivity meals = opened(fb, DDMealTimeActivity.class);
        ShadowActivity.IntentForResult mealsStarted = lastStarted;
        // Meal 2 stays hidden until meal 1 has an end.
        assertEquals(View.GONE, meals.findViewById(R.id.meal_2_parent).getVisibility());

        meals.findViewById(R.id.meal_1_start).performClick();
        pickTime(11, 0);
        // The pick is saved to the server at once; field() reads the server, not the screen.
        DDTestHost.waitUntil(() -> t10(0, "1100").equals(field("meal1st")));
        assertEquals("11:00 AM", text(meals, R.id.meal_1_start_tv));
        assertEquals(View.GONE, meals.findViewById(R.id.meal_2_parent).getVisibility());
        meals.findViewById(R.id.meal_1_end).performClick();
        pickTime(11, 30);
        DDTestHost.waitUntil(() -> t10(0, "1130").equals(field("meal1end")));
        // Ending meal 1 reveals meal 2.
        assertEquals(View.VISIBLE, meals.findViewById(R.id.meal_2_parent).getVisibility());
        meals.findViewById(R.id.meal_2_start).performClick();
        pickTime(12, 0);
        DDTestHost.waitUntil(() -> t10(0, "1200").equals(field("meal2st")));
        meals.findViewById(R.id.meal_2_end).performClick();
        pickTime(12, 20);
        DDTestHost.waitUntil(() -> t10(0, "1220").equals(field("meal2end")));
        assertEquals("12:20 PM", text(meals, R.id.meal_2_end_tv));

        // Back finishes the meal screen, and its result is then handed to the bill so the card
        // reloads.
        meals.onBackPressed();
        returnTo(fb, mealsStarted, meals);
        // The bill card shows meal times without AM or PM.
        DDTestHost.waitUntil(() -> find(cards(fb), R.id.meal_1_start_time, "11:00"::equals) != null);
        assertNotNull(find(cards(fb), R.id.meal_2_end_time, "12:20"::equals));

        // The meal row opens the screen again, filled in; both meals are deleted after a confirm.
        find(cards(fb), R.id.meal_1_start_time, "11:00"::equals).performClick();
        meals = opened(fb, DDMealTimeActivity.class);
        // When the meal screen opens again it shows the saved meal 1 end.
        assertEquals("11:30 AM", text(meals, R.id.meal_1_end_tv));
        meals.findViewById(R.id.meal_2_delete).performClick();
        // Deleting a meal asks for confirmation first, and both its start and end go from the
        // server.
        assertEquals(meals.getString(R.string.delete_meal_record), latestMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> field("meal2st") == null && field("meal2end") == null);
        waitMessage(meals.getString(R.string.meal_data_deleted));
        assertEquals("", text(meals, R.id.meal_2_start_tv));
        meals.findViewById(R.id.meal_1_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> field("meal1st") == null && field("meal1end") == null);
        // With no meals left, meal 1's delete is INVISIBLE and meal 2's section GONE again.
        assertEquals(View.INVISIBLE, meals.findViewById(R.id.meal_1_delete).getVisibility());
        assertEquals(View.GONE, meals.findViewById(R.id.meal_2_parent).getVisibility());

        // A sub-hauler's dispatch has a load time, no start time: yesterday's meal is dated yesterday.
        DDFreightBillActivity sub = DDTestHost.openFreightBill("subhauler@example.com", "2012");
        shadowOf(sub).clickMenuItem(R.id.action_meals);
        DDMealTimeActivity subMeals = opened(sub, DDMealTimeActivity.class);
        subMeals.findViewById(R.id.meal_1_start).performClick();
        pickTime(11, 0);
        DDTestHost.waitUntil(() -> field("3012", "meal1st") != null);
        assertEquals(t10(-1, "1100"), field("3012", "meal1st"));
    }

    @Test
    public void j16_mealChecks_endWithoutStart_endBeforeStart_startAfterEnd_leavingWithAnOpenMeal() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_meals);
        DDMealTimeActivity meals = opened(fb, DDMealTimeActivity.class);

        meals.findViewById(R.id.meal_1_end).performClick();
        // An end before any start is refused with a message shown at once.
        assertEquals(meals.getString(R.string.enter_meal_start_time), latestMessage());

        meals.findViewById(R.id.meal_1_start).performClick();
        pickTime(10, 0);
        DDTestHost.waitUntil(() -> t10(0, "1000").equals(field("meal1st")));
        // Back with meal 1 open is blocked: the screen stays and asks for the end.
        meals.onBackPressed();
        assertEquals(meals.getString(R.string.enter_meal_1_end_time), latestMessage());
        assertFalse(meals.isFinishing());

        meals.findViewById(R.id.meal_1_end).performClick();
        // 9:30 is before the 10:00 start, so it is refused and the end stays empty.
        pickTime(9, 30);
        assertEquals(meals.getString(R.string.meal_end_greater_start), latestMessage());
        assertEquals("", text(meals, R.id.meal_1_end_tv));
        meals.findViewById(R.id.meal_1_end).performClick();
        pickTime(10, 20);
        DDTestHost.waitUntil(() -> t10(0, "1020").equals(field("meal1end")));
        // A start of 10:30, after the 10:20 end, is refused; 10:00 stays on screen and on the
        // server.
        meals.findViewById(R.id.meal_1_start).performClick();
        pickTime(10, 30);
        assertEquals(meals.getString(R.string.meal_end_greater_start), latestMessage());
        assertEquals("10:00 AM", text(meals, R.id.meal_1_start_tv));
        assertEquals(t10(0, "1000"), field("meal1st"));

        meals.findViewById(R.id.meal_1_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> field("meal1st") == null);
        // With meal 1 deleted no meal is open, so back now closes the screen.
        meals.onBackPressed();
        assertTrue(meals.isFinishing());
    }

    // ---------------------------------------------------------------- J17 breaks

    @Test
    public void j17_breakTakenNow_showsOnTheRound_andIsDeletedFromTheBreakRow() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_breaks);
        DDBreakTimeActivity breaks = opened(fb, DDBreakTimeActivity.class);
        ShadowActivity.IntentForResult breaksStarted = lastStarted;
        // With no break yet, the delete button is shown; as the steps below show, it starts a
        // break at the current time after a confirm.
        assertEquals(View.VISIBLE, breaks.findViewById(R.id.delete).getVisibility());

        breaks.findViewById(R.id.delete).performClick();
        // The question is read before the positive press, so a dialog shown after the press cannot
        // replace it.
        String asked = latestMessage();
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> field("break1st") != null);
        // The time shown on the screen is used as the expected now, so a minute boundary between
        // the test and the screen does not matter.
        String now = text(breaks, R.id.start_tv);
        assertEquals(breaks.getString(R.string.break_time_starts_now, now), asked);
        // Only the date part of the server stamp is checked here; the time part is compared
        // through the formatted text below.
        assertTrue(field("break1st").startsWith(t10(0, "")));
        // DDUtility.changeDateFormat turns the MMddyyHHmm stamp into the screen's h:mm aa form.
        assertEquals(now, DDUtility.changeDateFormat(field("break1st"), "MMddyyHHmm", "h:mm aa"));
        assertEquals(View.VISIBLE, breaks.findViewById(R.id.start_delete).getVisibility());

        breaks.onBackPressed();
        returnTo(fb, breaksStarted, breaks);
        // The card shows the time without AM or PM, e.g. "9:05 AM" becomes "9:05".
        String shown = now.substring(0, now.indexOf(' '));
        DDTestHost.waitUntil(() -> find(cards(fb), R.id.break_1_time, shown::equals) != null);

        // Tapping the break on the card reopens the break screen.
        find(cards(fb), R.id.break_1_time, shown::equals).performClick();
        breaks = opened(fb, DDBreakTimeActivity.class);
        // Deleting the start needs no confirm press; the field shows "-" and the start-now button
        // comes back.
        breaks.findViewById(R.id.start_delete).performClick();
        DDTestHost.waitUntil(() -> field("break1st") == null);
        assertEquals("-", text(breaks, R.id.start_tv));
        assertEquals(View.VISIBLE, breaks.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void j17_breakChecks_secondWithoutFirst_andOrder() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_breaks);
        DDBreakTimeActivity breaks = opened(fb, DDBreakTimeActivity.class);

        breaks.findViewById(R.id.end).performClick();
        // A second break without a first is refused.
        assertEquals(breaks.getString(R.string.enter_first_break), latestMessage());

        // The network lost before the pick is sent: the field keeps no unsaved time.
        breaks.findViewById(R.id.start).performClick();
        // The network is dropped after the picker opens, so the failure comes from sending the
        // pick.
        NetworkInfo online = network(breaks, null);
        pickTime(9, 0);
        waitMessage(APIError.getMessageForError(APIError.NO_NETWORK));
        network(breaks, online);
        assertEquals("-", text(breaks, R.id.start_tv));
        assertEquals(View.GONE, breaks.findViewById(R.id.start_delete).getVisibility());

        breaks.findViewById(R.id.start).performClick();
        pickTime(9, 0);
        DDTestHost.waitUntil(() -> t10(0, "0900").equals(field("break1st")));
        breaks.findViewById(R.id.end).performClick();
        // 8:30 is before the 9:00 start, so it is refused; break2st stays absent and the end shows
        // "-".
        pickTime(8, 30);
        assertEquals(breaks.getString(R.string.end_time_greater_start_time), latestMessage());
        assertNull(field("break2st"));
        assertEquals("-", text(breaks, R.id.end_tv));
        breaks.findViewById(R.id.end).performClick();
        pickTime(9, 30);
        DDTestHost.waitUntil(() -> t10(0, "0930").equals(field("break2st")));
        assertEquals("09:30 AM", text(breaks, R.id.end_tv));
        // With both break times set, the start-now button is hidden.
        assertEquals(View.GONE, breaks.findViewById(R.id.delete).getVisibility());
        // A start of 10:00, after the 9:30 end, is refused and 9:00 is kept.
        breaks.findViewById(R.id.start).performClick();
        pickTime(10, 0);
        assertEquals(breaks.getString(R.string.end_time_greater_start_time), latestMessage());
        assertEquals(t10(0, "0900"), field("break1st"));

        // Each delete goes to the server without a confirm press.
        breaks.findViewById(R.id.end_delete).performClick();
        DDTestHost.waitUntil(() -> field("break2st") == null);
        breaks.findViewById(R.id.start_delete).performClick();
        DDTestHost.waitUntil(() -> field("break1st") == null);
    }

    // ---------------------------------------------------------------- J18 down time

    @Test
    public void j18_downTimeAddedFromTheMenu_editedFromTheCard_andDeletedAfterConfirm() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_down_time);
        DDDownTimeActivity list = opened(fb, DDDownTimeActivity.class);
        // Copied because opening the add screen overwrites lastStarted.
        ShadowActivity.IntentForResult listStarted = lastStarted;
        // Either the empty-list text or a bound adapter shows that the first load has finished.
        DDTestHost.waitUntil(() -> list.findViewById(R.id.no_records_tv).getVisibility() == View.VISIBLE
                || ((RecyclerView) list.findViewById(R.id.down_times)).getAdapter() != null);

        list.findViewById(R.id.add_down_time).performClick();
        DDAddDownTimeActivity add = opened(list, DDAddDownTimeActivity.class);
        ShadowActivity.IntentForResult addStarted = lastStarted;
        add.findViewById(R.id.start).performClick();
        // The start pick also sets the notes; the end pick leaves them as they are.
        pickTimeAndNotes(14, 0, "Flat tire");
        add.findViewById(R.id.end).performClick();
        pickTimeAndNotes(15, 0, null);
        assertEquals("2:00 PM", text(add, R.id.start_tv));
        assertEquals("Flat tire", text(add, R.id.notes));
        add.findViewById(R.id.submit_btn).performClick();
        DDTestHost.waitUntil(() -> row("downtimes", "note", "Flat tire") != null);
        JsonObject saved = row("downtimes", "note", "Flat tire");
        assertEquals(t10(0, "1400"), saved.get("starttime").getAsString());
        assertEquals(t10(0, "1500"), saved.get("endtime").getAsString());
        // The success alert is waited for and dismissed before the result goes back to the list.
        waitMessage(add.getString(R.string.down_time_added));
        press(DialogInterface.BUTTON_POSITIVE);
        returnTo(list, addStarted, add);
        DDTestHost.waitUntil(() -> rowWith(rows(list, R.id.down_times), R.id.notes, "Flat tire") != null);

        // Back from the list hands its result to the bill, so a down-time card appears there.
        list.onBackPressed();
        returnTo(fb, listStarted, list);
        String cardTitle = fb.getString(R.string.down_time);
        DDTestHost.waitUntil(() -> find(cards(fb), R.id.tv_title, cardTitle::equals) != null);

        // The down-time card opens to its rows; a row opens the list, and a row's edit there
        // changes the end time.
        find(cards(fb), R.id.tv_title, cardTitle::equals).performClick();
        ((View) find(cards(fb), R.id.notes, "Flat tire"::equals).getParent()).performClick();
        DDDownTimeActivity list2 = opened(fb, DDDownTimeActivity.class);
        DDTestHost.waitUntil(() -> rowWith(rows(list2, R.id.down_times), R.id.notes, "Flat tire") != null);
        rowWith(rows(list2, R.id.down_times), R.id.notes, "Flat tire").findViewById(R.id.edit).performClick();
        DDAddDownTimeActivity edit = opened(list2, DDAddDownTimeActivity.class);
        // lastStarted now holds the edit screen's start, which replaces the add screen's start for
        // returnTo.
        addStarted = lastStarted;
        // When editing, the submit button reads Update and the saved 3:00 PM end is shown.
        assertEquals(edit.getString(R.string.update), text(edit, R.id.submit_btn));
        assertEquals("3:00 PM", text(edit, R.id.end_tv));
        // On the edit screen the end text itself opens the picker.
        edit.findViewById(R.id.end_tv).performClick();
        pickTimeAndNotes(15, 30, null);
        edit.findViewById(R.id.submit_btn).performClick();
        DDTestHost.waitUntil(() -> t10(0, "1530").equals(row("downtimes", "note", "Flat tire").get("endtime").getAsString()));
        waitMessage(edit.getString(R.string.down_time_added));
        press(DialogInterface.BUTTON_POSITIVE);
        returnTo(list2, addStarted, edit);
        // Waits for both the row and its new end time, because the list reloads after the result.
        DDTestHost.waitUntil(() -> rowWith(rows(list2, R.id.down_times), R.id.notes, "Flat tire") != null
                && "3:30 PM".equals(((TextView) rowWith(rows(list2, R.id.down_times), R.id.notes, "Flat tire").findViewById(R.id.end_tv)).getText().toString()));

        rowWith(rows(list2, R.id.down_times), R.id.notes, "Flat tire").findViewById(R.id.delete).performClick();
        // Deleting a row asks for confirmation first.
        assertEquals(list2.getString(R.string.delete_record), latestMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> row("downtimes", "note", "Flat tire") == null);
    }

    /** A down-time and a training row reused for an entry without an end or start time show it blank. */
    @Test
    public void j18_j19_reusedRowsShowNoTimeForAnEntryWithoutOne() {
        // Each list gets two rows, the second missing one time: down time 8302 has no end and
        // training 8402 has no start.
        JsonArray downs = new JsonArray(), trainings = new JsonArray();
        downs.add(entry("downtimeid", "8301", t10(0, "1200"), t10(0, "1230"), "Waiting at scale"));
        downs.add(entry("downtimeid", "8302", t10(0, "1300"), null, "Still waiting"));
        trainings.add(entry("trainingtimeid", "8401", t10(0, "0500"), t10(0, "0600"), "Loader course"));
        trainings.add(entry("trainingtimeid", "8402", null, t10(0, "0700"), "Safety talk"));
        // The original lists are kept so the finally block can restore them.
        JsonArray savedDowns = swapList("downtimes", downs), savedTrainings = swapList("trainingtimes", trainings);
        try {
            DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
            shadowOf(fb).clickMenuItem(R.id.action_down_time);
            // The training list uses the same down_times list id, which the helper relies on.
            assertBlankWhenReused(opened(fb, DDDownTimeActivity.class), "Waiting at scale", R.id.end_tv);
            shadowOf(fb).clickMenuItem(R.id.action_training);
            assertBlankWhenReused(opened(fb, DDNonBillableTimeActivity.class), "Loader course", R.id.start_tv);
        } finally {
            swapList("downtimes", savedDowns);
            swapList("trainingtimes", savedTrainings);
        }
    }

    private static JsonObject entry(String idKey, String id, String start, String end, String note) {
        // A missing time is left out of the object entirely rather than set to JSON null.
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        if (start != null) o.addProperty("starttime", start);
        if (end != null) o.addProperty("endtime", end);
        o.addProperty("note", note);
        return o;
    }

    /** Puts the list into bill 3001 on the server and returns the one it had. */
    private JsonArray swapList(String list, JsonArray rows) {
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("freightbills")) {
                JsonObject fb = e.getAsJsonObject();
                if ("3001".equals(fb.get("freightbillid").getAsString())) {
                    // The old array itself is returned, not a copy, so restoring puts the same
                    // object back.
                    JsonArray old = fb.getAsJsonArray(list);
                    fb.add(list, rows);
                    return old;
                }
            }
        }
        throw new AssertionError("no bill 3001");
    }

    /** Binds the other entry into the row showing these notes; its missing time shows blank. */
    @SuppressWarnings("unchecked")
    private static void assertBlankWhenReused(Activity list, String notes, int timeId) {
        DDTestHost.waitUntil(() -> rowWith(rows(list, R.id.down_times), R.id.notes, notes) != null);
        RecyclerView rv = rows(list, R.id.down_times);
        View row = rowWith(rv, R.id.notes, notes);
        // The row first shows its own time, so an empty text afterwards can only come from the
        // rebind.
        assertFalse(((TextView) row.findViewById(timeId)).getText().toString().isEmpty());
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(holder, 1 - holder.getAdapterPosition());
        assertEquals("", ((TextView) row.findViewById(timeId)).getText().toString());
    }

    @Test
    public void j18_downTimeChecks_missingFields_endBeforeStart_over8Hours_andServerCodes() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_down_time);
        DDDownTimeActivity list = opened(fb, DDDownTimeActivity.class);
        list.findViewById(R.id.add_down_time).performClick();
        DDAddDownTimeActivity add = opened(list, DDAddDownTimeActivity.class);

        // Both submit and the end picker ask for the start first.
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals(add.getString(R.string.enter_start_time), latestMessage());
        add.findViewById(R.id.end).performClick();
        assertEquals(add.getString(R.string.enter_start_time), latestMessage());
        add.findViewById(R.id.start).performClick();
        pickTimeAndNotes(16, 0, null);
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals(add.getString(R.string.enter_end_time), latestMessage());
        add.findViewById(R.id.end).performClick();
        // 15:00 is before the 16:00 start, but the notes check comes first, so the time order is
        // not judged here.
        pickTimeAndNotes(15, 0, null);
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals(add.getString(R.string.please_enter_notes), latestMessage());

        // Done on the notes dialog with nothing changed hands back null, which the screen takes.
        add.findViewById(R.id.notes).performClick();
        // Done with nothing typed leaves the notes empty and raises no error.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(add, R.id.notes));
        add.findViewById(R.id.notes).performClick();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) notes.findViewById(R.id.input_et)).setText("Scale broke");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Scale broke", text(add, R.id.notes));
        // Counted before the refused and cancelled submits, to show that they add nothing.
        int before = bill().getAsJsonArray("downtimes").size();

        // End before start: the server's -8, and the screen stays.
        add.findViewById(R.id.submit_btn).performClick();
        waitMessage(add.getString(R.string.end_time_later));
        assertFalse(add.isFinishing());

        // 2:00 AM falls on the next day: 10 hours asks first; No sends nothing, Yes saves.
        add.findViewById(R.id.end).performClick();
        pickTimeAndNotes(2, 0, null);
        add.findViewById(R.id.submit_btn).performClick();
        // 16:00 to 02:00 the next day is 10 hours, the number shown in the warning.
        assertEquals(add.getString(R.string.down_time_warning, 10), latestMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        // No leaves the down-time list on the server at its earlier size.
        assertEquals(before, bill().getAsJsonArray("downtimes").size());
        add.findViewById(R.id.submit_btn).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> row("downtimes", "note", "Scale broke") != null);
        // The saved end is dated tomorrow.
        assertEquals(t10(1, "0200"), row("downtimes", "note", "Scale broke").get("endtime").getAsString());

        // Overlapping the saved down time: the server's -10, shown, and the screen stays.
        list.findViewById(R.id.add_down_time).performClick();
        DDAddDownTimeActivity second = opened(list, DDAddDownTimeActivity.class);
        second.findViewById(R.id.start).performClick();
        pickTimeAndNotes(17, 0, "Waiting");
        second.findViewById(R.id.end).performClick();
        pickTimeAndNotes(18, 0, null);
        second.findViewById(R.id.submit_btn).performClick();
        waitMessage(second.getString(R.string.existing_down_time));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.isFinishing());
        // The refused entry is not on the server.
        assertNull(row("downtimes", "note", "Waiting"));
    }

    // ---------------------------------------------------------------- J19 non-billable time

    @Test
    public void j19_trainingTimeAddedEditedAndDeleted_andEachKindUsesItsOwnList() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_training);
        DDNonBillableTimeActivity list = opened(fb, DDNonBillableTimeActivity.class);
        // The menu item chooses the kind, as the title shows.
        assertEquals(list.getString(R.string.training_time), list.getTitle().toString());
        list.findViewById(R.id.add_down_time).performClick();
        DDAddNonBillableTimeActivity add = opened(list, DDAddNonBillableTimeActivity.class);
        ShadowActivity.IntentForResult addStarted = lastStarted;
        assertEquals(add.getString(R.string.add_training_time), add.getTitle().toString());
        add.findViewById(R.id.start).performClick();
        pickTimeAndNotes(5, 0, "Loader course");
        add.findViewById(R.id.end).performClick();
        pickTimeAndNotes(6, 0, null);
        add.findViewById(R.id.submit_btn).performClick();
        DDTestHost.waitUntil(() -> row("trainingtimes", "note", "Loader course") != null);
        assertEquals(t10(0, "0500"), row("trainingtimes", "note", "Loader course").get("starttime").getAsString());
        waitMessage(add.getString(R.string.training_time_added));
        press(DialogInterface.BUTTON_POSITIVE);
        returnTo(list, addStarted, add);
        DDTestHost.waitUntil(() -> rowWith(rows(list, R.id.down_times), R.id.notes, "Loader course") != null);

        rowWith(rows(list, R.id.down_times), R.id.notes, "Loader course").findViewById(R.id.edit).performClick();
        DDAddNonBillableTimeActivity edit = opened(list, DDAddNonBillableTimeActivity.class);
        addStarted = lastStarted;
        // The edit start carries the row's id under the extra "traningid".
        assertEquals(row("trainingtimes", "note", "Loader course").get("trainingtimeid").getAsString(),
                lastStarted.intent.getStringExtra("traningid"));
        edit.findViewById(R.id.end_tv).performClick();
        pickTimeAndNotes(6, 30, null);
        edit.findViewById(R.id.submit_btn).performClick();
        DDTestHost.waitUntil(() -> t10(0, "0630").equals(row("trainingtimes", "note", "Loader course").get("endtime").getAsString()));
        waitMessage(edit.getString(R.string.training_time_added));
        press(DialogInterface.BUTTON_POSITIVE);
        returnTo(list, addStarted, edit);
        DDTestHost.waitUntil(() -> rowWith(rows(list, R.id.down_times), R.id.notes, "Loader course") != null
                && "6:30 AM".equals(((TextView) rowWith(rows(list, R.id.down_times), R.id.notes, "Loader course").findViewById(R.id.end_tv)).getText().toString()));

        rowWith(rows(list, R.id.down_times), R.id.notes, "Loader course").findViewById(R.id.delete).performClick();
        assertEquals(list.getString(R.string.delete_record), latestMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        DDTestHost.waitUntil(() -> row("trainingtimes", "note", "Loader course") == null);

        // Trailer swap and cleaning have their own titles, lists and id keys.
        shadowOf(fb).clickMenuItem(R.id.action_swap);
        DDNonBillableTimeActivity swaps = opened(fb, DDNonBillableTimeActivity.class);
        assertEquals(swaps.getString(R.string.trailer_swap), swaps.getTitle().toString());
        swaps.findViewById(R.id.add_down_time).performClick();
        DDAddNonBillableTimeActivity swap = opened(swaps, DDAddNonBillableTimeActivity.class);
        assertEquals(swap.getString(R.string.add_trailer_swap), swap.getTitle().toString());
        swap.findViewById(R.id.start).performClick();
        pickTimeAndNotes(7, 0, "Swap trailer");
        swap.findViewById(R.id.end).performClick();
        pickTimeAndNotes(7, 30, null);
        swap.findViewById(R.id.submit_btn).performClick();
        DDTestHost.waitUntil(() -> row("switchingtimes", "note", "Swap trailer") != null);
        // Swap rows are stored under switchingtimeid.
        assertTrue(row("switchingtimes", "note", "Swap trailer").has("switchingtimeid"));
        shadowOf(fb).clickMenuItem(R.id.action_cleaning);
        DDNonBillableTimeActivity cleanings = opened(fb, DDNonBillableTimeActivity.class);
        assertEquals(cleanings.getString(R.string.equipment_cleaning), cleanings.getTitle().toString());
        cleanings.findViewById(R.id.add_down_time).performClick();
        // The cleaning list passes NON_BILLABLE as 2 to its add screen; only that extra is checked
        // here and the add screen is not built.
        assertEquals(2, shadowOf(cleanings).getNextStartedActivityForResult().intent.getIntExtra("NON_BILLABLE", -1));
    }

    @Test
    public void j19_nonBillableChecks_missingFields_over8HoursWarning_andOverlapCode() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        shadowOf(fb).clickMenuItem(R.id.action_swap);
        DDNonBillableTimeActivity swaps = opened(fb, DDNonBillableTimeActivity.class);
        swaps.findViewById(R.id.add_down_time).performClick();
        DDAddNonBillableTimeActivity swap = opened(swaps, DDAddNonBillableTimeActivity.class);
        swap.findViewById(R.id.start).performClick();
        pickTimeAndNotes(8, 0, "Trailer change");
        swap.findViewById(R.id.end).performClick();
        pickTimeAndNotes(8, 30, null);
        swap.findViewById(R.id.submit_btn).performClick();
        // A trailer swap from 8:00 to 8:30 is saved first so the cleaning entry below can overlap
        // it.
        DDTestHost.waitUntil(() -> row("switchingtimes", "note", "Trailer change") != null);

        shadowOf(fb).clickMenuItem(R.id.action_cleaning);
        DDNonBillableTimeActivity list = opened(fb, DDNonBillableTimeActivity.class);
        list.findViewById(R.id.add_down_time).performClick();
        DDAddNonBillableTimeActivity add = opened(list, DDAddNonBillableTimeActivity.class);
        assertEquals(add.getString(R.string.add_eqp_cleaning), add.getTitle().toString());
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals(add.getString(R.string.enter_start_time), latestMessage());
        // Tapping end_tv before any start also asks for the start.
        add.findViewById(R.id.end_tv).performClick();
        assertEquals(add.getString(R.string.enter_start_time), latestMessage());
        add.findViewById(R.id.start).performClick();
        pickTimeAndNotes(7, 45, null);
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals(add.getString(R.string.enter_end_time), latestMessage());
        add.findViewById(R.id.end).performClick();
        // A 3:00 end with no notes stops at the notes check.
        pickTimeAndNotes(3, 0, null);
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals(add.getString(R.string.please_enter_notes), latestMessage());
        add.findViewById(R.id.end).performClick();
        // The notes are given with the end pick this time.
        pickTimeAndNotes(3, 0, "Wash down");
        int before = bill().getAsJsonArray("cleaningtimes").size();

        // 3:00 AM falls on the next day: 19 hours asks with the non-billable warning; No sends nothing.
        add.findViewById(R.id.submit_btn).performClick();
        // 7:45 to 3:00 the next day is 19 hours 15 minutes, shown in the warning as 19.
        assertEquals(add.getString(R.string.traning_time_warning, 19), latestMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(before, bill().getAsJsonArray("cleaningtimes").size());

        // 7:45 to 8:15 overlaps the trailer swap: the server's -12, and the screen stays.
        add.findViewById(R.id.end).performClick();
        pickTimeAndNotes(8, 15, null);
        add.findViewById(R.id.submit_btn).performClick();
        waitMessage(add.getString(R.string.existing_switching_time));
        assertFalse(add.isFinishing());
        // The refused cleaning entry is not on the server.
        assertNull(row("cleaningtimes", "note", "Wash down"));
    }

    // ---------------------------------------------------------------- J20 notes

    @Test
    public void j20_notesCardOpensTheList_emptyNoteRefused_ownNoteAddedEditedAndDeleted() {
        DDFreightBillActivity fb = DDTestHost.openFreightBill("driver@example.com", "2001");
        notesCard(fb).performClick();
        DDAddFreightBillNotesActivity notes = opened(fb, DDAddFreightBillNotesActivity.class);
        ShadowActivity.IntentForResult notesStarted = lastStarted;
        RecyclerView list = notes.findViewById(R.id.notes_rv);
        DDTestHost.waitUntil(() -> rowWith(rows(notes, R.id.notes_rv), R.id.notes_tv, "Load site gate 2 opens at 6:15") != null);
        // The dispatcher's note can't be changed by the driver.
        View dispatcherNote = rowWith(list, R.id.notes_tv, "Load site gate 2 opens at 6:15");
        // No edit button on the dispatcher's note.
        assertEquals(View.GONE, dispatcherNote.findViewById(R.id.edit_btn).getVisibility());

        notes.findViewById(R.id.add_notes_fab).performClick();
        // The add button shows the add card.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.add_notes_card).getVisibility());
        int before = bill().getAsJsonArray("noteList").size();
        // An empty save is refused and adds nothing on the server.
        notes.findViewById(R.id.save).performClick();
        assertEquals(notes.getString(R.string.please_enter, notes.getString(R.string.notes)), latestMessage());
        assertEquals(before, bill().getAsJsonArray("noteList").size());

        ((EditText) notes.findViewById(R.id.input_et)).setText("Gate code 4411");
        notes.findViewById(R.id.save).performClick();
        DDTestHost.waitUntil(() -> row("noteList", "notes", "Gate code 4411") != null);
        // The note is saved with contextname FBILL.
        assertEquals("FBILL", row("noteList", "notes", "Gate code 4411").get("contextname").getAsString());
        DDTestHost.waitUntil(() -> rowWith(rows(notes, R.id.notes_rv), R.id.notes_tv, "Gate code 4411") != null);
        // A successful save hides the add card again.
        assertEquals(View.GONE, notes.findViewById(R.id.add_notes_card).getVisibility());

        rowWith(list, R.id.notes_tv, "Gate code 4411").findViewById(R.id.edit_btn).performClick();
        // Edit loads the note's text into the same input field that adding uses.
        assertEquals("Gate code 4411", text(notes, R.id.input_et));
        ((EditText) notes.findViewById(R.id.input_et)).setText("Gate code 4412");
        // Saved without a network, then again: still the same note edited.
        NetworkInfo online = network(notes, null);
        notes.findViewById(R.id.save).performClick();
        waitMessage(APIError.getMessageForError(APIError.NO_NETWORK));
        network(notes, online);
        notes.findViewById(R.id.save).performClick();
        DDTestHost.waitUntil(() -> row("noteList", "notes", "Gate code 4412") != null);
        // Only one note more than at the start, so neither the failed save nor the retry added a
        // second note.
        assertEquals(before + 1, bill().getAsJsonArray("noteList").size());
        DDTestHost.waitUntil(() -> rowWith(rows(notes, R.id.notes_rv), R.id.notes_tv, "Gate code 4412") != null);

        // Back on the bill, the notes card shows the edited note.
        notes.onBackPressed();
        returnTo(fb, notesStarted, notes);
        // Back on the bill the notes card shows the edited text.
        DDTestHost.waitUntil(() -> find(cards(fb), R.id.notes_tv, "Gate code 4412"::equals) != null);
        notesCard(fb).performClick();
        DDAddFreightBillNotesActivity again = opened(fb, DDAddFreightBillNotesActivity.class);
        RecyclerView againList = again.findViewById(R.id.notes_rv);
        DDTestHost.waitUntil(() -> rowWith(rows(again, R.id.notes_rv), R.id.notes_tv, "Gate code 4412") != null);

        rowWith(againList, R.id.notes_tv, "Gate code 4412").findViewById(R.id.delete_btn).performClick();
        assertEquals(again.getString(R.string.delete_notes), latestMessage());
        // In this delete dialog it is the negative button that deletes, as the server change that
        // follows shows.
        press(DialogInterface.BUTTON_NEGATIVE);
        DDTestHost.waitUntil(() -> row("noteList", "notes", "Gate code 4412") == null);
        DDTestHost.waitUntil(() -> rowWith(rows(again, R.id.notes_rv), R.id.notes_tv, "Gate code 4412") == null);
        // After the delete the note count is back where it started.
        assertEquals(before, bill().getAsJsonArray("noteList").size());
    }
}
