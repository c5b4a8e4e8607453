/*
 * Lets the driver enter, change or delete up to two meal breaks for the freight bill named by the
 * "fbid" extra, sending each change to the server at once. A tap on a meal time builds a fresh
 * DDMealRequest holding the meal number and opens a time picker. formatTime then checks the choice
 * against the paired time, stores it as the start or end value and calls invokeUpdateMealTimeApi.
 * mMealRequest is the state shared by these steps, so onClick and the delete handlers must set it
 * before the picker or the API call reads its meal number. The second meal row appears only once
 * meal 1 has an end time or meal 2 has a start time, and going back is blocked while a meal has a
 * start but no end.
 */
package com.solnofen.dddispatch.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.dialogs.DDTimePickerDialog;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDUpdateMealtimeApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDMealRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility;

import java.util.Calendar;

/**
 * The type Dd meal time activity.
 */
public class DDMealTimeActivity extends DDBaseActivity implements View.OnClickListener {

    /**
     * Displayed meal times in hh:mm aa form; their text is what validation, the picker's preset
     * time and the back check all read.
     */
    private TextView mMeal1Start;
    private TextView mMeal1End;
    private TextView mMeal2Start;
    private TextView mMeal2End;
    /**
     * Request for the single pending change; it is replaced on every tap, so it carries the meal
     * number plus either the one value just picked or nothing more for a delete.
     */
    private DDMealRequest mMealRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_time);
        initViews();
    }

    /**
     * Inits the views.
     */
    private void initViews() {
        mMeal1Start = findViewById(R.id.meal_1_start_tv);
        mMeal1End = findViewById(R.id.meal_1_end_tv);
        mMeal2Start = findViewById(R.id.meal_2_start_tv);
        mMeal2End = findViewById(R.id.meal_2_end_tv);
        // A default request, so the field is not null before the first tap.
        mMealRequest = new DDMealRequest(getIntent().getStringExtra("fbid"));

        initToolbar();
        setTitle(getString(R.string.meal_time));
        setClickListeners();
        if (!getIntent().hasExtra("meal_time")) {
            return;
        }
        // The array is read as meal 1 start, meal 1 end, meal 2 start, meal 2 end, so it needs at
        // least four entries; null entries show as empty text.
        String[] mealTimings = getIntent().getStringArrayExtra("meal_time");
        if (mealTimings == null) {
            return;
        }
        mMeal1Start.setText(mealTimings[0] != null ? mealTimings[0] : "");
        mMeal1End.setText(mealTimings[1] != null ? mealTimings[1] : "");
        mMeal2Start.setText(mealTimings[2] != null ? mealTimings[2] : "");
        mMeal2End.setText(mealTimings[3] != null ? mealTimings[3] : "");
        // A meal with neither time has its delete button hidden, since there is nothing to remove.
        if (TextUtils.isEmpty(mMeal1Start.getText().toString()) && TextUtils.isEmpty( mMeal1End.getText().toString())){
            findViewById(R.id.meal_1_delete).setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(mMeal2Start.getText().toString()) && TextUtils.isEmpty(mMeal2End.getText().toString())){
            findViewById(R.id.meal_2_delete).setVisibility(View.INVISIBLE);
        }
        showMeal2Parent();
    }

    /**
     * Meal 2's row is hidden while both meal 1's end and meal 2's start are empty, and shown
     * otherwise; it is re-checked after loading and after each successful update.
     */
    private void showMeal2Parent(){
        if (TextUtils.isEmpty(mMeal1End.getText().toString()) && TextUtils.isEmpty(mMeal2Start.getText().toString())){
            findViewById(R.id.meal_2_parent).setVisibility(View.GONE);
        }else {
            findViewById(R.id.meal_2_parent).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets click listeners.
     */
    private void setClickListeners() {
        setMeal1ClickListener();
        setMeal2ClickListener();
        findViewById(R.id.meal_1_delete).setOnClickListener(v -> {
            AlertDialog.Builder alertBuilder = createAlertBuilder(null,getString(R.string.delete_meal_record),getString(R.string.no));
            alertBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                // A confirmed delete sends a request with only the bill id and meal number;
                // passing true makes the response handler clear that meal's fields.
                mMealRequest = new DDMealRequest(getIntent().getStringExtra("fbid"));
                mMealRequest.mealno = 1;
                invokeUpdateMealTimeApi(true);
            });
            alertBuilder.create().show();
        });
        findViewById(R.id.meal_2_delete).setOnClickListener(v -> {
            AlertDialog.Builder alertBuilder = createAlertBuilder(null,getString(R.string.delete_meal_record),getString(R.string.no));
            alertBuilder.setPositiveButton(R.string.yes, (dialog, which) -> {
                mMealRequest = new DDMealRequest(getIntent().getStringExtra("fbid"));
                mMealRequest.mealno = 2;
                invokeUpdateMealTimeApi(true);
            });
            alertBuilder.create().show();
        });
    }

    /**
     * Sets 1 click listener.
     */
    private void setMeal1ClickListener() {
        findViewById(R.id.meal_1_start).setOnClickListener(this);
        mMeal1Start.setOnClickListener(this);
        findViewById(R.id.meal_1_end).setOnClickListener(this);
        mMeal1End.setOnClickListener(this);
    }

    /**
     * Sets 2 click listener.
     */
    private void setMeal2ClickListener() {
        mMeal2Start.setOnClickListener(this);
        findViewById(R.id.meal_2_end).setOnClickListener(this);
        findViewById(R.id.meal_2_start).setOnClickListener(this);
        mMeal2End.setOnClickListener(this);
    }

    /**
     * Show time picker.
     *
     * @param textView    the text view
     * @param isStartTime the is start time
     * @param ref         the ref
     */
    private void showTimePicker(TextView textView, boolean isStartTime, String ref) {
        // No picker opens without a network connection, because every picked time is sent to the
        // server right away.
        APIError apiError = WebServiceUtility.isProperNetworkAvailable(getApplicationContext());
        if (apiError != APIError.NONE) {
            manageApiError(apiError);
            return;
        }
        DDTimePickerDialog timePickerDialog;
        Calendar calendar;
        // The picker starts at the field's current time, or at ref when the field is empty; end
        // pickers pass the start time as ref so they open at it.
        calendar = DDUtility.getCalendar(!TextUtils.isEmpty(textView.getText().toString()) && !textView.getText().toString().equalsIgnoreCase("") ? textView.getText().toString() : ref,
                "hh:mm aa");
        timePickerDialog = new DDTimePickerDialog(this, R.style.timePicker,
                (view, hourOfDay, minute) -> formatTime(hourOfDay, minute, isStartTime, textView), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);
        timePickerDialog.setTitle(getString(isStartTime ? R.string.start_time : R.string.end_time));
        timePickerDialog.show();
        timePickerDialog.changeDividerColorTimePicker();
    }

    /**
     * Format time.
     *
     * @param hour        the hour
     * @param min         the min
     * @param isStartTime the is start time
     * @param textView    the text view
     */
    private void formatTime(int hour, int min, boolean isStartTime, TextView textView) {
        // Builds two forms of the chosen time: hhmm for display in hh:mm aa, and a 24-hour HHmm
        // value prefixed by the work date for the request. For 13:05 the display is 01:05 with the
        // pm string and the request time is 1305; for 00:30 the hour shows as 12 with the am
        // string while the request keeps 0030.
        String amPm = getApplicationContext().getString(R.string.am);
        // Captured before the hour is changed to 12-hour form, so the request keeps the 24-hour
        // value.
        String tempHour = String.valueOf(hour);
        if (hour >= 12) {
            amPm = getApplicationContext().getString(R.string.pm);
            hour -= 12;
        }
        if (hour == 0) {
            hour = 12;
        }
        String hhmm = String.format("%02d:%02d %s", hour, min, amPm);
        tempHour = String.format("%02d", Integer.valueOf(tempHour));
        tempHour += String.format("%02d", min);

        // getWorkDate is called with the HHmm time and the work_date and start_time extras, and
        // its result is put in front of the time.
        String workDate = DDUtility.getWorkDate(tempHour, getIntent().getStringExtra("work_date"),
                getIntent().getStringExtra("start_time"));
        tempHour = workDate + tempHour;
        if (isStartTime) {
            // A new start is rejected when an end already exists and getTimeDifference(start, end)
            // returns zero or more; an empty end skips the check.
            String endmealTime = mMealRequest.mealno == 1 ? mMeal1End.getText().toString() :
                    mMeal2End.getText().toString();
            if (!TextUtils.isEmpty(endmealTime.replaceAll("", ""))) {
                long difference =
                        DDUtility.getTimeDifference(hhmm, endmealTime, "hh:mm aa");
                if (difference > -1) {
                    showDialogOk(null, getString(R.string.meal_end_greater_start));
                    return;
                }
            }
            mMealRequest.stval = tempHour;
        } else {
            // A new end is rejected when getTimeDifference(end, start) is negative; equal times
            // pass.
            long difference = DDUtility.getTimeDifference(hhmm,
                    mMealRequest.mealno == 1 ? mMeal1Start.getText().toString() : mMeal2Start.getText()
                            .toString(), "hh:mm aa");
            if (difference < 0) {
                showDialogOk(null, getString(R.string.meal_end_greater_start));
                return;
            }
            mMealRequest.endval = tempHour;
        }

        // The view shows the new time before the request is sent, and the meal's delete button
        // becomes visible.
        textView.setText(hhmm);
        invokeUpdateMealTimeApi(false);
        if (mMealRequest.mealno == 1){
            findViewById(R.id.meal_1_delete).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.meal_2_delete).setVisibility(View.VISIBLE);
        }
    }

    @Override public void onBackPressed() {
        // Leaving is refused while meal 1, and after it meal 2, has a start but no end; the first
        // such meal is the one reported.
        if (!TextUtils.isEmpty(mMeal1Start.getText().toString()) && TextUtils.isEmpty(mMeal1End.getText().toString())) {
            showDialogOk(null, getString(R.string.enter_meal_1_end_time));
        } else if (!TextUtils.isEmpty(mMeal2Start.getText().toString()) && TextUtils.isEmpty(mMeal2End.getText().toString())) {
            showDialogOk(null, getString(R.string.enter_meal_2_end_time));
        }   else {
            super.onBackPressed();
        }
    }

    /**
     * Invoke update meal time api.
     */
    private void invokeUpdateMealTimeApi(boolean isDeleted) {
        // On return code 0 the caller gets RESULT_OK; for a delete, the meal's two fields are also
        // cleared and its delete button hidden. The meal 2 row is re-checked in both cases. Code
        // -30 shows an internal server error, and other codes go to manageApiError.
        showProgressDialog();
        new DDUpdateMealtimeApi().performRequest(mMealRequest, (response, error) -> {
            dismissProgressDialog();
            if (error.equals(APIError.NONE)) {
                DDBaseResponseBean ddBaseResponseBean = (DDBaseResponseBean) response;
                if (ddBaseResponseBean == null) {
                    showDialogOk(null, getString(R.string.server_not_reachable));
                } else {
                    if (ddBaseResponseBean.returnCode == 0) {
                        setResult(RESULT_OK);
                        if (isDeleted) {
                            showDialogOk(null, getString(R.string.meal_data_deleted));
                            if (mMealRequest.mealno == 1) {
                                mMeal1Start.setText("");
                                mMeal1End.setText("");
                                findViewById(R.id.meal_1_delete).setVisibility(View.INVISIBLE);
                            }else {
                                mMeal2Start.setText("");
                                mMeal2End.setText("");
                                findViewById(R.id.meal_2_delete).setVisibility(View.INVISIBLE);
                            }
                        }

                        showMeal2Parent();
                    } else if (ddBaseResponseBean.returnCode == -30) {
                        showDialogOk(null, getString(R.string.internal_server_error));
                    } else {
                        manageApiError(error);
                    }
                }
            } else {
                manageApiError(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each label and its text view share one case, and each case builds a fresh request for
        // its meal before the picker opens, so formatTime reads the right meal number.
        switch (v.getId()) {
            case R.id.meal_1_start:
            case R.id.meal_1_start_tv:
                mMealRequest = new DDMealRequest(getIntent().getStringExtra("fbid"));
                mMealRequest.mealno = 1;
                showTimePicker(mMeal1Start, true, null);
                break;
            case R.id.meal_1_end:
            case R.id.meal_1_end_tv:
                // An end time can only be picked once a start exists; start text shorter than
                // three characters counts as no start.
                if (mMeal1Start.getText().toString().replaceAll("", "").length() < 3) {
                    showDialogOk(null, getString(R.string.enter_meal_start_time));
                    return;
                }
                mMealRequest = new DDMealRequest(getIntent().getStringExtra("fbid"));
                mMealRequest.mealno = 1;
                showTimePicker(mMeal1End, false, mMeal1Start.getText().toString());
                break;
            case R.id.meal_2_start:
            case R.id.meal_2_start_tv:
                mMealRequest = new DDMealRequest(getIntent().getStringExtra("fbid"));
                mMealRequest.mealno = 2;
                showTimePicker(mMeal2Start, true, null);
                break;
            case R.id.meal_2_end:
            case R.id.meal_2_end_tv:
                if (mMeal2Start.getText().toString().replaceAll("", "").length() < 3) {
                    showDialogOk(null, getString(R.string.enter_meal_start_time));
                    return;
                }
                mMealRequest = new DDMealRequest(getIntent().getStringExtra("fbid"));
                mMealRequest.mealno = 2;
                showTimePicker(mMeal2End, false, mMeal2Start.getText().toString());
                break;
            default:
                break;
        }
    }
}
