/*
 * Lets the driver fill in a time-off request and send it, or pre-fills an existing record and
 * offers update and delete when one is passed in. Picked dates live in mStart and mEnd in the
 * service pattern, while the two text views show the display pattern; setStart and setEnd keep
 * both in step. validateData checks the fields in a fixed order, builds a DDTimeOffRequest and
 * calls the save API. Both save and delete report to onResponse, which closes the screen only on
 * return code 0.
 */
package com.solnofen.dddispatch.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDTimeOffDeleteApi;
import com.solnofen.dddispatch.webservice.app.apis.DDVacationRequestApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDTimeOffRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Requests a new time off, or changes or deletes an editable one when started with TIME_OFF_ID
 * (from DDTimeOffAdapter). Dates are kept and sent as dd-MMM-yy, the format of the list service,
 * and shown as MM/dd/yyyy. Returns RESULT_OK after a change so DDTimeOffActivity reloads.
 */
public class DDTimeOffRequestActivity extends DDBaseActivity {

    public static final String TIME_OFF_ID = "TIME_OFF_ID";
    public static final String START_DATE = "START_DATE";
    public static final String END_DATE = "END_DATE";
    public static final String REASON = "REASON";
    public static final String DESCRIPTION = "DESCRIPTION";

    /**
     * Pattern of mStart, mEnd and what the server receives; showDatePicker formats with Locale.US
     * so month abbreviations stay English, e.g. 5 March 2024 becomes 05-Mar-24.
     */
    private static final String DATE_FORMAT = "dd-MMM-yy";
    /**
     * Display pattern only; the same 05-Mar-24 shows as 03/05/2024.
     */
    private static final String SHOW_FORMAT = "MM/dd/yyyy";

    private TextView mStartDate;
    private TextView mEndDate;
    private EditText mReason;
    private EditText mDescription;
    /**
     * Null until a date is picked or passed in; validateData and the end-date listener take null
     * to mean not chosen.
     */
    private String mStart;
    private String mEnd;
    /**
     * Non-null only in edit mode; it decides the title, the button text, the delete button,
     * whether the request carries toffid, and the mode DDVacationRequestApi is built in.
     */
    private String mTimeOffId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_off_request);
        initViews();
    }

    private void initViews() {
        initToolbar();
        mStartDate = findViewById(R.id.start_date);
        mEndDate = findViewById(R.id.end_date);
        mReason = findViewById(R.id.reason);
        mDescription = findViewById(R.id.description);
        Button submit = findViewById(R.id.submit_btn);
        View delete = findViewById(R.id.delete_btn);

        mTimeOffId = getIntent().getStringExtra(TIME_OFF_ID);
        // Edit mode: the extras arrive in the service pattern, so they go through setStart and
        // setEnd to fill both the stored value and the shown text.
        if (mTimeOffId != null) {
            setTitle(R.string.edit_time_off);
            setStart(getIntent().getStringExtra(START_DATE));
            setEnd(getIntent().getStringExtra(END_DATE));
            mReason.setText(getIntent().getStringExtra(REASON));
            mDescription.setText(getIntent().getStringExtra(DESCRIPTION));
            submit.setText(R.string.update);
            delete.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.request_time_off);
            delete.setVisibility(View.GONE);
        }

        mStartDate.setOnClickListener(v -> showDatePicker(mStart, true));
        // The end can be picked only after the start; the picker opens on the current end, or on
        // the start when no end exists yet.
        mEndDate.setOnClickListener(v -> {
            if (mStart == null) {
                showDialogOk(null, getString(R.string.enter_start_date));
                return;
            }
            showDatePicker(mEnd != null ? mEnd : mStart, false);
        });
        submit.setOnClickListener(v -> validateData());
        // Deletion runs only from the yes button of the confirmation dialog.
        delete.setOnClickListener(v -> createAlertBuilder(null, getString(R.string.delete_record), getString(R.string.no))
                .setPositiveButton(R.string.yes, (dialog, which) -> invokeDeleteApi()).show());
    }

    private void setStart(String date) {
        mStart = date;
        mStartDate.setText(DDUtility.changeDateFormat(date, DATE_FORMAT, SHOW_FORMAT));
    }

    private void setEnd(String date) {
        mEnd = date;
        mEndDate.setText(DDUtility.changeDateFormat(date, DATE_FORMAT, SHOW_FORMAT));
    }

    /**
     * Opens the platform date picker on the given date, read from the service pattern by
     * DDUtility.getCalendar, and writes the picked date back in that pattern to the start or the
     * end.
     */
    private void showDatePicker(String date, boolean isStart) {
        Calendar cal = DDUtility.getCalendar(date, DATE_FORMAT);
        new DatePickerDialog(this, (view, year, month, day) -> {
            // Calendar.getInstance carries the current time of day, which the date-only pattern
            // drops; the month is zero-based both from the picker and in Calendar.set, so no
            // offset is needed.
            Calendar picked = Calendar.getInstance();
            picked.set(year, month, day);
            String value = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(picked.getTime());
            if (isStart) {
                setStart(value);
            } else {
                setEnd(value);
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The first failing check shows its message and returns, so one tap shows at most one dialog
     * and nothing is sent.
     */
    private void validateData() {
        if (mStart == null) {
            showDialogOk(null, getString(R.string.enter_start_date));
            return;
        }
        if (!DDUtility.isDateAfterToday(mStart)) {
            showDialogOk(null, getString(R.string.start_date_past));
            return;
        }
        if (mEnd == null) {
            showDialogOk(null, getString(R.string.enter_end_date));
            return;
        }
        // With these arguments a negative result is treated as an end before the start; a zero
        // result passes.
        if (DDUtility.getTimeDifference(mEnd, mStart, DATE_FORMAT) < 0) {
            showDialogOk(null, getString(R.string.end_date_before_start));
            return;
        }
        if (TextUtils.isEmpty(mReason.getText().toString().trim())) {
            showDialogOk(null, getString(R.string.enter_reason));
            return;
        }
        DDTimeOffRequest request = new DDTimeOffRequest();
        // Only edit mode sends the record id; a new request leaves toffid at its default.
        if (mTimeOffId != null) {
            request.toffid = Integer.parseInt(mTimeOffId);
        }
        request.stdt = mStart;
        request.enddt = mEnd;
        request.reason = mReason.getText().toString().trim();
        request.descr = mDescription.getText().toString().trim();
        showProgressDialog();
        // The flag tells DDVacationRequestApi whether this is an update; the progress dialog shown
        // just before is dismissed in onResponse.
        new DDVacationRequestApi(mTimeOffId != null).performRequest(request, this::onResponse);
    }

    private void invokeDeleteApi() {
        DDTimeOffRequest request = new DDTimeOffRequest();
        // Reached only from the delete button, which is visible only in edit mode, so mTimeOffId
        // is set here.
        request.toffid = Integer.parseInt(mTimeOffId);
        showProgressDialog();
        new DDTimeOffDeleteApi().performRequest(request, this::onResponse);
    }

    /**
     * Shared by save and delete. A transport error goes to manageApiError; a reply with a non-zero
     * returnCode goes to handleError and leaves the screen open for another try.
     */
    private void onResponse(BaseAPIResponseBean response, APIError error) {
        dismissProgressDialog();
        if (error == APIError.NONE && response != null) {
            DDBaseResponseBean bean = (DDBaseResponseBean) response;
            if (bean.returnCode == 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                handleError(bean.returnCode);
            }
        } else {
            manageApiError(error);
        }
    }
}
