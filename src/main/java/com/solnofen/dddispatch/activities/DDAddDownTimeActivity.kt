/*
 * Runs a screen where the user picks a start time, an end time and notes for a down-time record,
 * then sends them to a web service. initViews binds the views and listeners and, when a "DOWNTIME"
 * parcelable is passed in, pre-fills the fields and relabels the submit button. Both the submit
 * button and a back press with unsaved dialog edits go through validateData, then
 * createServiceRequest, then invokeDownTimeService. The server's return code then picks a message,
 * and some messages close the screen. The isStartUpdate flag is shared by the dialogs, the service
 * callback and onBackPressed.
 */
package com.solnofen.dddispatch.activities

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.dialogs.DDUserInputAlertDialog
import com.solnofen.dddispatch.dialogs.DDUserTimePickAlertDialog
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.apis.DDFBDownTimeApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDDownTimeRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDownTimeBean
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean

class DDAddDownTimeActivity : DDBaseActivity() {

    /**
     * Set true whenever the notes dialog or a time picker is dismissed. While it is true, a back
     * press tries to submit instead of leaving. It is cleared when a service call completes and on
     * that back press.
     */
    var isStartUpdate: Boolean = false
    private var isBackPressed: Boolean = false
    /**
     * These are assigned in setClickListener, so reading them before initViews has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mStart: TextView
    lateinit var mEnd: TextView
    lateinit var mNotes: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_down_time)
        initViews()
    }

    private fun initViews() {
        initToolbar()
        title = getString(R.string.add_down_time)
        findViewById<View>(R.id.edit).visibility = View.GONE
        findViewById<View>(R.id.delete).visibility = View.GONE
        // This must run before the extras block below, because it assigns the lateinit views that
        // block writes to.
        setClickListener()
        if (intent.hasExtra("DOWNTIME")) {
            val downTime: DDDownTimeBean? = intent.getParcelableExtra("DOWNTIME")
            downTime?.starttime?.let {
                // Stored times use the MMddyyHHmm pattern and are shown as h:mm aa, so only the
                // time of day appears and the date part is dropped.
                mStart.text = DDUtility.changeDateFormat(downTime.starttime, "MMddyyHHmm", "h:mm aa")
            }
            downTime?.endtime?.let {
                mEnd.text = DDUtility.changeDateFormat(downTime.endtime, "MMddyyHHmm", "h:mm aa")
            }
            downTime?.note?.let {
                mNotes.text = downTime.note
            }
            // Only the label changes; editing an existing record uses the same submit path as
            // adding one.
            findViewById<Button>(R.id.submit_btn).setText(R.string.update)
        }
    }

    private fun setClickListener() {
        mStart = findViewById(R.id.start_tv)
        mEnd = findViewById(R.id.end_tv)
        mNotes = findViewById(R.id.notes)
        mNotes.setTextColor(Color.BLACK)

        // The notes dialog opens pre-filled with the current notes, and on dismissal it writes the
        // result back and marks the form as changed.
        mNotes.setOnClickListener {
            object : DDUserInputAlertDialog() {
                override fun dialogDismissed(message: String?) {
                    mNotes.text = message
                    isStartUpdate = true
                }

            }.create(this@DDAddDownTimeActivity, mNotes.text.toString())
                    .setTitle(getString(R.string.notes))
                    .setInputType(InputType.TYPE_CLASS_TEXT).show()
        }

        mStart.setOnClickListener {
            showTimePicker(mStart, null, mNotes.text.toString())
        }

        // The row and the text view both open the start picker, which gets no fallback time,
        // unlike the end picker.
        findViewById<View>(R.id.start).setOnClickListener {
            showTimePicker(mStart, null, mNotes.text.toString())
        }

        findViewById<View>(R.id.end).setOnClickListener {
            // Dashes are stripped before the length check, so a start field holding only dashes,
            // or fewer than three other characters, counts as unset and the end picker stays
            // closed.
            if (mStart.text.toString().replace("-".toRegex(), "").length < 3) {
                showDialogOk(null, getString(R.string.enter_start_time))
                return@setOnClickListener
            }
            // The start text is passed as the fallback, so an empty end field opens the picker at
            // the start time.
            showTimePicker(mEnd, mStart.text.toString(), mNotes.text.toString())
        }

        mEnd.setOnClickListener {
            if (mStart.text.toString().replace("-".toRegex(), "").length < 3) {
                showDialogOk(null, getString(R.string.enter_start_time))
                return@setOnClickListener
            }
            showTimePicker(mEnd, mStart.text.toString(), mNotes.text.toString())
        }

        findViewById<Button>(R.id.submit_btn).setOnClickListener {
            validateData()
        }
    }

    private fun validateData() {
        // The fields are checked in the order start, end, notes; only the first empty one is
        // reported, and the request is built only when all three have text.
        if (TextUtils.isEmpty(mStart.text.toString()))
            showDialogOk(null, getString(R.string.enter_start_time))
        else if (TextUtils.isEmpty(mEnd.text.toString()))
            showDialogOk(null, getString(R.string.enter_end_time))
        else if (TextUtils.isEmpty(mNotes.text.toString()))
            showDialogOk(null, getString(R.string.please_enter_notes))
        else {
            createServiceRequest()
        }
    }

    private fun createServiceRequest() {
        // The displayed 12-hour times are turned into 24-hour HHmm, for example 2:30 PM becomes
        // 1430.
        val tempStart = DDUtility.changeDateFormat(mStart.text.toString(), "hh:mm aa", "HHmm")
        val tempEnd = DDUtility.changeDateFormat(mEnd.text.toString(), "hh:mm aa", "HHmm")
        val downTimeRequest = DDDownTimeRequest(intent.getStringExtra("fbid"))
        downTimeRequest.downtimeid = intent.getStringExtra("downid")
        downTimeRequest.notes = mNotes.text.toString()

        // A date prefix from getWorkDate is put in front of the HHmm value, so stval and endval
        // follow MMddyyHHmm, the pattern passed to getTimeDifference below.
        downTimeRequest.stval = DDUtility.getWorkDate(tempStart, intent.getStringExtra("work_date"),
                intent.getStringExtra("start_time")) + tempStart
        downTimeRequest.endval = DDUtility.getWorkDate(tempEnd, intent.getStringExtra("work_date"),
                intent.getStringExtra("start_time")) + tempEnd

        // The divisor 1000*60*60 is 3,600,000, the number of milliseconds in an hour, so the
        // difference is compared in hours.
        val difference = DDUtility.getTimeDifference(downTimeRequest.endval, downTimeRequest.stval, "MMddyyHHmm") / (1000 * 60 * 60)
        // A span over 8 hours, such as 9, needs confirmation: No only closes the dialog, and Yes
        // submits. Exactly 8 is sent straight away.
        if (difference > 8) {
            val warning: String = String.format(getString(R.string.down_time_warning), difference)
            val builder = createAlertBuilder(null, warning, getString(R.string.no))
            builder.setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ ->
                invokeDownTimeService(downTimeRequest)
            })
            builder.create().show()
        } else {
            invokeDownTimeService(downTimeRequest)
        }

    }

    private fun invokeDownTimeService(downTimeRequest: DDDownTimeRequest) {
        showProgressDialog()
        val api = DDFBDownTimeApi()

        api.performRequest(downTimeRequest, object : APICallback {
            override fun requestCompleted(res: BaseAPIResponseBean?, error: APIError) {
                dismissProgressDialog()
                // The flag is cleared on every response, success or error, so a later back press
                // leaves the screen without resubmitting.
                isStartUpdate = false
                if (error == APIError.NONE) {
                    // A null result, or one of another type, becomes null through the safe cast
                    // and is reported as server not reachable.
                    val responseBean: DDBaseResponseBean? = res as? DDBaseResponseBean
                    if (responseBean == null) {
                        showDialogOk(null, getString(R.string.server_not_reachable)
                        )
                    } else if (responseBean.returnCode == 0) {
                        // The result is set before the closing dialog, so the calling screen
                        // receives RESULT_OK once this activity finishes.
                        setResult(RESULT_OK)
                        showDialogOkFinish(null, getString(R.string.down_time_added))
                    } else if (responseBean.returnCode == -30) {//internal server error
                        showDialogOk(null, getString(R.string.internal_server_error))
                    } else {
                        handleError(responseBean.returnCode)
                    }
                } else {
                    manageApiError(error)
                }
            }
        })
    }

    /**
     * Server codes map to messages. -9, -7, -6 and -5 use showDialogOkFinish, while the other
     * listed codes keep the screen open for correction. -2 is passed to the base handler as -1,
     * and unlisted codes go through unchanged.
     */
    override fun handleError(returnCode:Int) {
        when(returnCode){
            -14 -> showDialogOk(null, getString(R.string.existing_cleaning_time))
            -13 -> showDialogOk(null, getString(R.string.existing_meal_break))
            -12 -> showDialogOk(null, getString(R.string.existing_switching_time))
            -10 -> showDialogOk(null, getString(R.string.existing_down_time))
            -9 -> showDialogOkFinish(null, getString(R.string.please_enter_a_note))
            -8 -> showDialogOk(null, getString(R.string.end_time_later))
            -7 -> showDialogOkFinish(null, getString(R.string.choose_end_end_time))
            -6 -> showDialogOkFinish(null, getString(R.string.choose_valid_start_time))
            -5 -> showDialogOkFinish(null, getString(R.string.unable_add_record))
            -11 -> {
                showDialogOk(null, getString(R.string.already_have_record_same)
                )
            }
            -2 -> {
                super.handleError(-1)
            }
            else ->super.handleError(returnCode)
        }
    }

    private fun showTimePicker(tv: TextView, start: String?, notes: String) {
        // The initial time is the field's own text when it has any; otherwise it is the start time
        // (end picker only), otherwise null.
        var initialTime: String? = start
        if (!TextUtils.isEmpty(tv.text.toString()))
            initialTime = tv.text.toString()

        initialTime?.let {
            // Today's date is put in front of the displayed time to form an MMddyyhh:mm aa string,
            // which is then converted to MMddyyHHmm for the dialog.
            initialTime = DDUtility.getCurrentDate("MMddyy") + initialTime
            initialTime = DDUtility.changeDateFormat(initialTime,
                    "MMddyyhh:mm aa", "MMddyyHHmm")
        }
        val timePicker: DDUserTimePickAlertDialog = object : DDUserTimePickAlertDialog(this) {
            override fun dialogDismissed(time: String, notes: String) {
                isStartUpdate = true
                // The picker returns MMddyyHHmm, and only the time is shown. The picker's notes
                // replace whatever the notes field held.
                tv.text = DDUtility.changeDateFormat(time, "MMddyyHHmm", "h:mm aa")
                mNotes.text = notes

            }

        }
        timePicker.create(initialTime, notes).skipValidation().show()
    }

    override fun onBackPressed() {
        // Unsaved edits turn the back press into a submit attempt. The flag is cleared at once, so
        // a second back press leaves even if validation failed or the request is still running.
        if (isStartUpdate) {
            isBackPressed = true
            validateData()
            isStartUpdate = false
        } else {
            super.onBackPressed()
        }
    }
}
