/*
 * Lets the user view, set and clear up to two break times for the record named by the "fbid"
 * extra. Initial values come from the "meal_time" string array extra. Tapping a break field or its
 * label opens a time picker, checks the chosen time against the other break, and sends a
 * DDBreakTimeRequest through DDFBBreakTimeApi. The take-break button records the current moment as
 * the next free break after confirmation. Every action replaces the shared mBreakTimeRqst before
 * its call, and the callback reads breakno from it. Fields change only after return code 0, which
 * also sets RESULT_OK for the caller.
 */
package com.solnofen.dddispatch.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.dialogs.DDTimePickerDialog;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDFBBreakTimeApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDBreakTimeRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class is responsible to show the progress dialog and call the AddBreakTime Api call
 */
public class DDBreakTimeActivity extends DDBaseActivity {

    /**
     * Formats the 12-hour display text, for example hours 9, minutes 5 and the pm string give
     * "09:05" followed by that string.
     */
    private static String DISP_FORMAT = "%02d:%02d %s";
    /**
     * Placeholder text for an empty break; it is stripped or compared to tell whether a field
     * holds a time.
     */
    private static String DASH = "-";
    /**
     * Rebuilt for each action with the fbid extra, so values from an earlier action are never
     * carried over.
     */
    private DDBreakTimeRequest mBreakTimeRqst;
    private TextView mFirstBreak;
    private TextView mSecondBreak;
    private Button mTakeBreak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_time);
        initViews();
    }

    /**
     * Method to initialise the views
     */
    private void initViews() {
        setTitle(getString(R.string.break_));
        initToolbar();
        mTakeBreak = findViewById(R.id.delete);
        mFirstBreak = findViewById(R.id.start_tv);
        mSecondBreak = findViewById(R.id.end_tv);
        setClickOnListener();

        // Without the extra, both fields keep the text from the layout.
        if (!getIntent().hasExtra("meal_time")) {
            return;
        }

        String[] mealArr = getIntent().getStringArrayExtra("meal_time");

        if (mealArr == null) {
            return;
        }

        // Index 0 is the first break and index 1 the second, so the array needs at least two
        // entries. Each delete icon appears only when its break has text.
        if (!TextUtils.isEmpty(mealArr[0])) {
            mFirstBreak.setText(mealArr[0]);
            findViewById(R.id.start_delete).setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(mealArr[1])) {
            mSecondBreak.setText(mealArr[1]);
            findViewById(R.id.end_delete).setVisibility(View.VISIBLE);
        }

        // When both entries are non-null, no further break can be started, so the take-break
        // button is hidden.
        if (mealArr[0] != null && mealArr[1] != null) {
            mTakeBreak.setVisibility(View.GONE);
        }
    }

    /**
     * Method to set on-click listener of views.
     */
    private void setClickOnListener() {

        mFirstBreak.setOnClickListener(view -> {
            mBreakTimeRqst = new DDBreakTimeRequest(getIntent().getStringExtra("fbid"));
            showTimePicker(mFirstBreak, true, null);
        });

        mSecondBreak.setOnClickListener(view -> {
            // Once the dashes are removed, a field with fewer than three characters holds no time.
            // For example "-" becomes "" of length 0, while "09:30 AM" has length 8. The second
            // break therefore cannot be picked before the first.
            if (mFirstBreak.getText().toString().replaceAll(DASH, "").length() < 3) {
                showDialogOk(null, getString(R.string.enter_first_break));
                return;
            }
            mBreakTimeRqst = new DDBreakTimeRequest(getIntent().getStringExtra("fbid"));
            showTimePicker(mSecondBreak, false, mFirstBreak.getText().toString());
        });

        findViewById(R.id.start).setOnClickListener(view -> {
            mBreakTimeRqst = new DDBreakTimeRequest(getIntent().getStringExtra("fbid"));
            showTimePicker(mFirstBreak, true, null);
        });

        findViewById(R.id.end).setOnClickListener(view -> {
            if (mFirstBreak.getText().toString().replaceAll(DASH, "").length() < 3) {
                showDialogOk(null, getString(R.string.enter_first_break));
                return;
            }
            mBreakTimeRqst = new DDBreakTimeRequest(getIntent().getStringExtra("fbid"));
            showTimePicker(mSecondBreak, false, mFirstBreak.getText().toString());
        });

        findViewById(R.id.delete).setOnClickListener(view -> showBreakTimeDialog());

        // A delete request carries only the break number and no stval. On success the callback
        // resets that field to the dash.
        findViewById(R.id.start_delete).setOnClickListener(view -> {
            mBreakTimeRqst = new DDBreakTimeRequest(getIntent().getStringExtra("fbid"));
            mBreakTimeRqst.breakno = 1;
            updateBreakTimeApi(true, null);
        });

        findViewById(R.id.end_delete).setOnClickListener(view -> {
            mBreakTimeRqst = new DDBreakTimeRequest(getIntent().getStringExtra("fbid"));
            mBreakTimeRqst.breakno = 2;
            updateBreakTimeApi(true, null);
        });

    }

    /**
     * Show dialog fragment to user to get the break-time.
     *
     * @param isStartBreak specify the start time option is selected or not.
     */
    private void showTimePicker(TextView breakTimeTV, boolean isStartBreak, String value) {
        // Without a usable network, the picker is not opened and the error is reported instead.
        APIError error = WebServiceUtility.isProperNetworkAvailable(getApplicationContext());
        if (error != APIError.NONE) {
            manageApiError(error);
        } else {

            String timeVal = breakTimeTV.getText().toString();
            // An empty or dash field seeds the picker from value. For the second break that is the
            // first break's text, so the picker opens at the first break's time.
            if (TextUtils.isEmpty(breakTimeTV.getText().toString())
                    || breakTimeTV.getText().toString().equalsIgnoreCase(DASH)) {
                timeVal = value;
            }
            Calendar calendar = DDUtility.getCalendar(timeVal, "hh:mm aa");
            DDTimePickerDialog timePickerDialog = new DDTimePickerDialog(this, R.style.timePicker, (timePicker, hrsOfDay, minOfDay) -> {

                String timeOfDayIndicator = getApplicationContext().getString(R.string.am);
                int hrs = hrsOfDay;
                // Converts the picker's 24-hour value to 12-hour display. Hour 13 with minute 5
                // gives "01:05" with pm. Hour 0 and hour 12 both become 12, with am and pm
                // respectively.
                if (hrsOfDay >= 12) {
                    timeOfDayIndicator = getApplicationContext().getString(R.string.pm);
                    hrs -= 12;
                }
                hrs = (hrs == 0) ? 12 : hrs;

                String dispVal = String.format(DISP_FORMAT, hrs, minOfDay, timeOfDayIndicator);
                // The server value keeps the 24-hour form, so 13:05 becomes "1305".
                String time = String.format("%02d%02d", hrsOfDay, minOfDay);

                // The date prefix is derived by DDUtility.getWorkDate from the picked time and the
                // work_date and start_time extras; the HHmm time is then appended.
                String dateTime = DDUtility.getWorkDate(time, getIntent().getStringExtra("work_date"), getIntent().getStringExtra("start_time")) + time;

                if (isStartBreak) {
                    String breakTime = mSecondBreak.getText().toString().replaceAll(DASH, "");
                    // A new first break is rejected when DDUtility.getTimeDifference against the
                    // existing second break returns -1 or more. An empty second break skips the
                    // check.
                    if (!TextUtils.isEmpty(breakTime) && DDUtility.getTimeDifference(dispVal, breakTime, "hh:mm aa") > -1) {
                        showDialogOk(null, getString(R.string.end_time_greater_start_time));
                        return;
                    }
                    mBreakTimeRqst.breakno = 1;
                } else {
                    String breakTime = mFirstBreak.getText().toString().replaceAll(DASH, "");
                    // A new second break is rejected when its difference against the first break
                    // is negative, so it may equal the first.
                    if (!TextUtils.isEmpty(breakTime) && DDUtility.getTimeDifference(dispVal, breakTime, "hh:mm aa") < 0) {
                        showDialogOk(null, getString(R.string.end_time_greater_start_time));
                        return;
                    }
                    mBreakTimeRqst.breakno = 2;
                }
                // The request is updated only after validation passes, and the field only once the
                // server saved it, so a rejected or failed pick leaves it unchanged.
                mBreakTimeRqst.stval = dateTime;
                updateBreakTimeApi(false, dispVal);

            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            timePickerDialog.setTitle(getString(R.string.start_time));
            timePickerDialog.show();
            timePickerDialog.changeDividerColorTimePicker();
        }
    }

    /**
     * Method to invoke break time API call
     */
    private void updateBreakTimeApi(boolean isDeleteAction, String shownTime) {

        // The progress dialog is dismissed at the start of the callback, before any branch runs.
        showProgressDialog();
        DDFBBreakTimeApi api = new DDFBBreakTimeApi();
        api.performRequest(mBreakTimeRqst, (response, error) -> {
            dismissProgressDialog();
            if (error.equals(APIError.NONE)) {
                DDBaseResponseBean bean = (DDBaseResponseBean) response;
                // A null body without a transport error is reported as the server being
                // unreachable.
                if (bean == null) {
                    showDialogOk(null, getString(R.string.server_not_reachable));
                    return;
                }
                if (bean.returnCode == 0) {
                    // A delete clears the field for the break number in the request, hides its
                    // delete icon and makes a break possible again.
                    if (isDeleteAction) {
                        setResult(Activity.RESULT_OK);
                        if (mBreakTimeRqst.breakno == 1) {
                            mFirstBreak.setText(DASH);
                            findViewById(R.id.start_delete).setVisibility(View.GONE);
                        } else {
                            mSecondBreak.setText(DASH);
                            findViewById(R.id.end_delete).setVisibility(View.GONE);
                        }
                        mTakeBreak.setVisibility(View.VISIBLE);
                    } else if (mBreakTimeRqst.breakno == 1) {
                        mFirstBreak.setText(shownTime);
                        findViewById(R.id.start_delete).setVisibility(View.VISIBLE);
                    } else {
                        mSecondBreak.setText(shownTime);
                        findViewById(R.id.end_delete).setVisibility(View.VISIBLE);
                    }
                    // The take-break button is hidden once both fields hold something other than
                    // blank text or the dash.
                    if (mFirstBreak.getText().toString().trim().length() > 0
                            && mSecondBreak.getText().toString().trim().length() > 0
                            && !mSecondBreak.getText().toString().equalsIgnoreCase(DASH)
                            && !mFirstBreak.getText().toString().equalsIgnoreCase(DASH)) {
                        mTakeBreak.setVisibility(View.GONE);
                    }
                    setResult(Activity.RESULT_OK);
                    return;
                } else if (bean.returnCode == -30) {
                    showDialogOk(null, getString(R.string.internal_server_error));
                    return;
                }
            }
            manageApiError(error);
        });
    }

    /**
     * Method to display break-time dialog
     */
    private void showBreakTimeDialog() {

        // One Date supplies the confirmation message, the server value and the displayed text, so
        // all three show the same minute.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);

        AlertDialog.Builder alertDialogBuilder = createAlertBuilder(null, String.format(getString(R.string.break_time_starts_now), sdf.format(date)), getString(R.string.cancel));
        alertDialogBuilder.setPositiveButton(getString(R.string.save), (dialog, which) -> {
            dialog.dismiss();
            mBreakTimeRqst = new DDBreakTimeRequest(getIntent().getStringExtra("fbid"));
            // The same formatter is switched to the server pattern, so a 14:07 break ends in
            // "1407". The display text therefore needs a fresh "h:mm aa" formatter.
            sdf.applyPattern("MMddyyHHmm");
            mBreakTimeRqst.stval = sdf.format(date);
            // The new break is the first one while the first field shows the dash, and the second
            // one otherwise.
            if (mFirstBreak.getText().toString().equalsIgnoreCase(DASH)) {
                mBreakTimeRqst.breakno = 1;
            } else {
                mBreakTimeRqst.breakno = 2;
            }
            updateBreakTimeApi(false, new SimpleDateFormat("h:mm aa", Locale.US).format(date));
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
