/*
 * Robolectric tests cover the time-off screens reached from the drawer's calendar item: the list
 * of requests, the request form's checks, and creating, updating and deleting a request against
 * the test server. row() finds a list row by binding every adapter position into a fresh holder
 * and matching its text, and pickDate sets a date through the form's DatePickerDialog.
 * submitAndReturn presses a form button, waits for the form to finish with RESULT_OK, hands that
 * result back to the list and waits for the list's new adapter. stored() reads the server's
 * time-off entries under the server's lock and returns a copy. The seeded data has an approved,
 * non-editable vacation 10 to 12 days from today.
 */
package com.solnofen.dddispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnofen.dddispatch.activities.DDDispatchActivity;
import com.solnofen.dddispatch.activities.DDTimeOffActivity;
import com.solnofen.dddispatch.activities.DDTimeOffRequestActivity;
import com.solnofen.dddispatch.utilities.DDTimeOffDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import ddbackend.DDBackendServer;

/** J29: time off from the drawer's calendar item; requesting, changing and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class DDDrawerTimeOffTest {

    /**
     * The list shows dates as zero-padded month/day/year; the US locale fixes the formatting
     * whatever the default locale is.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    /**
     * Set in setUp and read by stored() to check what the form saved.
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

    private DDTimeOffActivity openTimeOff() {
        // Signs in, taps the calendar item and builds the screen from the started intent after
        // checking its target; the list has an adapter only once loading is done, so the method
        // waits for it.
        DDDispatchActivity dispatch = DDTestHost.signIn("driver@example.com");
        NavigationView nav = dispatch.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.action_calendar, 0);
        Intent intent = DDTestHost.nextStarted(dispatch);
        assertEquals(DDTimeOffActivity.class.getName(), intent.getComponent().getClassName());
        DDTimeOffActivity timeOff = Robolectric.buildActivity(DDTimeOffActivity.class, intent).setup().get();
        DDTestHost.waitUntil(() -> list(timeOff).getAdapter() != null);
        return timeOff;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.vacationDetails);
    }

    /** The row the list shows for the given text (bound by the list's own adapter), or null. */
    @SuppressWarnings("unchecked")
    private static View row(Activity a, String text) {
        RecyclerView rv = list(a);
        // The raw adapter is cast so that createViewHolder and bindViewHolder can be called with a
        // concrete holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a new holder, not read from laid-out children, so rows
            // that are not on screen are found too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView tv = holder.itemView.findViewById(R.id.text);
            // The match is exact and the first match wins; null is returned when no row has the
            // text.
            if (tv.getText().toString().equals(text)) return holder.itemView;
        }
        return null;
    }

    private static void pickDate(Activity a, int viewId, LocalDate date) {
        // Clicking the field opens the picker; updateDate takes a 0-based month, so for March
        // getMonthValue() is 3 and 2 is passed.
        a.findViewById(viewId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button writes the date into the field, and idling runs any work it posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog is dismissed once its message has been read, before the next check.
        dialog.dismiss();
        return message;
    }

    private JsonObject stored(String reason) {
        // The state array is walked under the server's monitor, and the first entry whose
        // reasoncode matches is deep-copied so later server changes cannot alter what the test
        // asserts on.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("timeoff")) {
                JsonObject o = e.getAsJsonObject();
                if (reason.equals(o.get("reasoncode").getAsString())) return o.deepCopy();
            }
        }
        // Null means no stored request has that reason, which is how the tests check updates and
        // deletes.
        return null;
    }

    /** Submits the form and hands the screen's result back to the list, which reloads. */
    private static void submitAndReturn(DDTimeOffActivity timeOff, Intent started, DDTimeOffRequestActivity request, int button) {
        int before = list(timeOff).getAdapter().getItemCount();
        request.findViewById(button).performClick();
        // Delete asks for confirmation first, so its positive button must be pressed before the
        // form can finish.
        if (button == R.id.delete_btn) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        DDTestHost.waitUntil(request::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        // The old adapter is kept so the wait can tell when the list has reloaded, which the list
        // shows by setting a new adapter.
        RecyclerView.Adapter<?> old = list(timeOff).getAdapter();
        // Delivers RESULT_OK to the list's onActivityResult with the same intent it started the
        // form with.
        shadowOf(timeOff).receiveResult(started, Activity.RESULT_OK, null);
        DDTestHost.waitUntil(() -> list(timeOff).getAdapter() != old);
    }

    @Test
    public void driverRequestsTimeOffFromTheDrawerAndSeesItListed() {
        DDTimeOffActivity timeOff = openTimeOff();
        // The new request runs from 40 to 42 days ahead, clear of the seeded vacation; a multi-day
        // row reads "<reason> from <start> to <end>".
        LocalDate start = LocalDate.now().plusDays(40), end = start.plusDays(2);
        assertTrue(row(timeOff, "Vacation from " + LocalDate.now().plusDays(10).format(SHOWN)
                + " to " + LocalDate.now().plusDays(12).format(SHOWN)) != null);

        timeOff.findViewById(R.id.add).performClick();
        Intent started = DDTestHost.nextStarted(timeOff);
        DDTimeOffRequestActivity request = Robolectric.buildActivity(DDTimeOffRequestActivity.class, started).setup().get();
        // A new request's form hides Delete.
        assertEquals(View.GONE, request.findViewById(R.id.delete_btn).getVisibility());
        pickDate(request, R.id.start_date, start);
        pickDate(request, R.id.end_date, end);
        ((EditText) request.findViewById(R.id.reason)).setText("Jury duty");
        ((EditText) request.findViewById(R.id.description)).setText("County court");
        submitAndReturn(timeOff, started, request, R.id.submit_btn);

        assertTrue(row(timeOff, "Jury duty from " + start.format(SHOWN) + " to " + end.format(SHOWN)) != null);
        JsonObject saved = stored("Jury duty");
        // The saved record belongs to the signed-in driver's employee id and is marked editable,
        // which lets its row open the form again.
        assertEquals("1001", saved.get("empid").getAsString());
        assertEquals("County court", saved.get("description").getAsString());
        assertEquals(1, saved.get("editable").getAsInt());
        // The server keeps the start date as two-digit day, month abbreviation and two-digit year.
        assertEquals(start, LocalDate.parse(saved.get("startdate").getAsString(),
                DateTimeFormatter.ofPattern("dd-MMM-yy", Locale.US)));
    }

    /** Where the clocks change, each day of a request across the change is marked, the last one too. */
    @Test
    public void requestAcrossADaylightSavingChangeMarksEachDay() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with daylight saving is needed for a clock change to exist; the old default is
        // restored in finally so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            DDTimeOffActivity timeOff = openTimeOff();
            ZoneId here = ZoneId.systemDefault();
            // The next transition after now in that zone, as a local date; the request covers the
            // day before, the day itself and the day after.
            LocalDate change = LocalDate.ofInstant(here.getRules().nextTransition(Instant.now()).getInstant(), here);
            timeOff.findViewById(R.id.add).performClick();
            Intent started = DDTestHost.nextStarted(timeOff);
            DDTimeOffRequestActivity request = Robolectric.buildActivity(DDTimeOffRequestActivity.class, started).setup().get();
            pickDate(request, R.id.start_date, change.minusDays(1));
            pickDate(request, R.id.end_date, change.plusDays(1));
            ((EditText) request.findViewById(R.id.reason)).setText("Clock change");
            ((EditText) request.findViewById(R.id.description)).setText("Three days");
            submitAndReturn(timeOff, started, request, R.id.submit_btn);

            // Each day's local midnight, as epoch milliseconds, must be in the vacation set;
            // across the change one day is 23 or 25 hours long, so midnights are not a fixed 24
            // hours apart.
            for (LocalDate day = change.minusDays(1); !day.isAfter(change.plusDays(1)); day = day.plusDays(1)) {
                assertTrue(day.toString(), DDTimeOffDataManager.getVacationManagerInstance().vacations
                        .contains(day.atStartOfDay(here).toInstant().toEpochMilli()));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void requestChecksItsFieldsAndOnlyEditableRowsChangeOrDelete() {
        DDTimeOffActivity timeOff = openTimeOff();
        LocalDate today = LocalDate.now();
        // The approved, non-editable entry opens nothing.
        while (shadowOf(timeOff).getNextStartedActivity() != null) ;
        row(timeOff, "Vacation from " + today.plusDays(10).format(SHOWN) + " to " + today.plusDays(12).format(SHOWN)).performClick();
        assertNull(shadowOf(timeOff).getNextStartedActivity());

        timeOff.findViewById(R.id.add).performClick();
        Intent started = DDTestHost.nextStarted(timeOff);
        DDTimeOffRequestActivity request = Robolectric.buildActivity(DDTimeOffRequestActivity.class, started).setup().get();
        // The checks come in order: no start date, end date tapped before a start date, start in
        // the past, no end date, end before start, and no reason; each shows its message and keeps
        // the form open.
        request.findViewById(R.id.submit_btn).performClick();
        assertEquals(request.getString(R.string.enter_start_date), latestMessage());
        request.findViewById(R.id.end_date).performClick();
        assertEquals(request.getString(R.string.enter_start_date), latestMessage());
        pickDate(request, R.id.start_date, today.minusDays(1));
        request.findViewById(R.id.submit_btn).performClick();
        assertEquals(request.getString(R.string.start_date_past), latestMessage());
        pickDate(request, R.id.start_date, today.plusDays(50));
        request.findViewById(R.id.submit_btn).performClick();
        assertEquals(request.getString(R.string.enter_end_date), latestMessage());
        // An end date of day 49 is one day before the day-50 start and is refused; the same day-50
        // date for both is accepted.
        pickDate(request, R.id.end_date, today.plusDays(49));
        request.findViewById(R.id.submit_btn).performClick();
        assertEquals(request.getString(R.string.end_date_before_start), latestMessage());
        pickDate(request, R.id.end_date, today.plusDays(50));
        request.findViewById(R.id.submit_btn).performClick();
        assertEquals(request.getString(R.string.enter_reason), latestMessage());
        // The description is left empty here and the request is still accepted once a reason is
        // entered.
        assertFalse(request.isFinishing());
        ((EditText) request.findViewById(R.id.reason)).setText("Training");
        submitAndReturn(timeOff, started, request, R.id.submit_btn);
        // The server's id is kept to prove that Update changes this record instead of adding
        // another.
        String id = stored("Training").get("timeoffid").getAsString();

        // The new, editable row opens the form filled in; Update changes it on the server.
        String day = " " + today.plusDays(50).format(DateTimeFormatter.ofPattern("MM/dd/yyyy - EEEE", Locale.US));
        row(timeOff, "Training" + day).performClick();
        started = DDTestHost.nextStarted(timeOff);
        request = Robolectric.buildActivity(DDTimeOffRequestActivity.class, started).setup().get();
        assertEquals(today.plusDays(50).format(SHOWN), ((TextView) request.findViewById(R.id.start_date)).getText().toString());
        assertEquals("Training", ((EditText) request.findViewById(R.id.reason)).getText().toString());
        // An existing record's form shows Update on the submit button and is filled with the
        // stored date and reason.
        assertEquals(request.getString(R.string.update), ((TextView) request.findViewById(R.id.submit_btn)).getText().toString());
        ((EditText) request.findViewById(R.id.reason)).setText("Safety training");
        submitAndReturn(timeOff, started, request, R.id.submit_btn);
        assertEquals(id, stored("Safety training").get("timeoffid").getAsString());
        // The old reason is gone, so the record was changed in place.
        assertNull(stored("Training"));

        // Delete, after the confirmation, removes it from the server and the list.
        row(timeOff, "Safety training" + day).performClick();
        started = DDTestHost.nextStarted(timeOff);
        request = Robolectric.buildActivity(DDTimeOffRequestActivity.class, started).setup().get();
        // The helper presses Delete and then the confirmation's positive button.
        submitAndReturn(timeOff, started, request, R.id.delete_btn);
        assertNull(stored("Safety training"));
        assertNull(row(timeOff, "Safety training" + day));
    }
}
