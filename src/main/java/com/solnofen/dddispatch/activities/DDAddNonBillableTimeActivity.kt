/*
 * Screen for entering the start time, end time and notes of one non-billable period and posting it
 * to a server endpoint chosen by an integer intent extra. onCreate calls initViews, which picks
 * the endpoint and title, binds the views and pre-fills them when an existing record arrives in
 * the "DOWNTIME" extra. Dialogs opened by taps write into the text views and set isStartUpdate.
 * The submit button, or a back press with pending edits, runs validateData, then
 * createServiceRequest (time conversion, request building, long-span warning), then
 * invokeNonBillableTimeService, which posts the request and maps the server's return code to a
 * message.
 */
package com.solnofen.dddispatch.activities

import android.app.Activity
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
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDNonBillableTimeRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTrainingTimeBean
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod

class DDAddNonBillableTimeActivity : DDBaseActivity() {
    lateinit var mStart: TextView
    lateinit var mEnd: TextView
    lateinit var mNotes: TextView
    /**
     * Set to true whenever a dialog changes the notes or a time. onBackPressed reads it to decide
     * between submitting and leaving, and it is cleared when a request completes.
     */
    private var isStartUpdate = false
    private var isBackPressed = false
    /**
     * Endpoint name set by manageNonBillableType; stays null if the type matches none of its three
     * cases.
     */
    private var addURL: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_down_time)
        initViews()
    }

    /**
     * Sets both the endpoint and the toolbar title from the type; any other value leaves them
     * unchanged.
     */
    private fun manageNonBillableType(type: Int) {
        when (type) {
            DDNonBillableTimeActivity.TRAINING -> {
                addURL = "updateFBTrainingtime.pl"
                title = getString(R.string.add_training_time)
            }
            DDNonBillableTimeActivity.TRAILER_SWAP -> {
                addURL = "updateFBSwitchingtime.pl"
                title = getString(R.string.add_trailer_swap)
            }

            DDNonBillableTimeActivity.CLEANING -> {
                addURL = "updateFBCleaningtime.pl"
                title = getString(R.string.add_eqp_cleaning)
            }
        }
    }

    private fun initViews() {

        initToolbar()


        // A missing extra falls back to TRAINING.
        val type = intent.getIntExtra("NON_BILLABLE", DDNonBillableTimeActivity.TRAINING)
        manageNonBillableType(type)

        val editImage = findViewById<View>(R.id.edit)
        editImage.visibility = View.GONE
        val deleteImage = findViewById<View>(R.id.delete)
        deleteImage.visibility = View.GONE

        // setClickListener assigns the lateinit text views, so it must run before the pre-fill
        // below; reading them earlier throws UninitializedPropertyAccessException.
        setClickListener()

        // Edit mode: stored times in MMddyyHHmm are shown as "h:mm aa", e.g. "0312241430" becomes
        // "2:30 PM", and the submit button is relabelled.
        if (intent.hasExtra("DOWNTIME")) {
            val timeBean = intent.getParcelableExtra<DDTrainingTimeBean>("DOWNTIME")


            if (timeBean?.starttime != null) {
                mStart.text = DDUtility.changeDateFormat(timeBean.starttime, "MMddyyHHmm", "h:mm aa")
            }
            if (timeBean?.endtime != null) {
                mEnd.text = DDUtility.changeDateFormat(timeBean.endtime, "MMddyyHHmm", "h:mm aa")
            }
            if (timeBean?.note != null) {
                mNotes.text = timeBean.note
            }

            findViewById<Button>(R.id.submit_btn).setText(R.string.update)
        }

    }

    private fun setClickListener() {
        mStart = findViewById(R.id.start_tv)
        mEnd = findViewById(R.id.end_tv)
        mNotes = findViewById(R.id.notes)

        mNotes.setTextColor(Color.BLACK)

        // The dialog opens with the current notes, and its result replaces them and marks the
        // screen as edited.
        mNotes.setOnClickListener {
            object : DDUserInputAlertDialog() {
                override fun dialogDismissed(value: String?) {
                    mNotes.text = value
                    isStartUpdate = true
                }
            }.create(this, mNotes.text.toString())
                    .setTitle(getString(R.string.notes)).setInputType(InputType.TYPE_CLASS_TEXT).show()
        }

        mStart.setOnClickListener {
            showTimePicker(mStart, null, mNotes.text.toString())
        }

        // Both the row and its text view open the same picker; passing null as fromTime makes the
        // picker start from the view's own text, if any.
        findViewById<View>(R.id.start).setOnClickListener { showTimePicker(mStart, null, mNotes.text.toString()) }
        findViewById<View>(R.id.end).setOnClickListener {
            // Dashes are stripped before the length test, so an empty field or one holding only
            // dashes counts as no start time, while "2:30 PM" (7 characters) passes.
            if (mStart.text.toString().replace("-".toRegex(), "").length < 3) {
                showDialogOk(null, getString(R.string.enter_start_time))
                return@setOnClickListener
            }
            // The end picker starts from the chosen start time unless the end field already has
            // text.
            showTimePicker(mEnd, mStart.text.toString(), mNotes.text.toString())
        }
        mEnd.setOnClickListener {
            if (mStart.text.toString().replace("-".toRegex(), "").length < 3) {
                showDialogOk(null, getString(R.string.enter_start_time))
                return@setOnClickListener
            }
            showTimePicker(mEnd, mStart.text.toString(), mNotes.text.toString())
        }

        findViewById<Button>(R.id.submit_btn).setOnClickListener { validateData() }
    }

    /**
     * Fields are checked in the order start, end, notes; the first empty one shows its message and
     * stops the submission.
     */
    private fun validateData() {
        if (TextUtils.isEmpty(mStart
                        .text.toString())) {
            showDialogOk(null, getString(R.string.enter_start_time))
            return
        }
        if (TextUtils.isEmpty(mEnd
                        .text.toString())) {
            showDialogOk(null, getString(R.string.enter_end_time))
            return
        }
        if (TextUtils.isEmpty(mNotes
                        .text.toString())) {
            showDialogOk(null, getString(R.string.please_enter_notes))
            return
        }
        createServiceRequest()
    }


    private fun createServiceRequest() {
        // Displayed 12-hour text becomes 24-hour HHmm, e.g. "2:30 PM" becomes "1430".
        val startTime = DDUtility.changeDateFormat(mStart.text.toString(), "hh:mm aa", "HHmm")
        val endTime = DDUtility.changeDateFormat(mEnd.text.toString(), "hh:mm aa", "HHmm")

        val request = DDNonBillableTimeRequest(intent.getStringExtra("fbid"))
        request.id = intent.getStringExtra("traningid")
        request.notes =mNotes.text.toString()
        // The date prefix from getWorkDate, which takes the time and the work_date and start_time
        // extras, is joined to HHmm to form the MMddyyHHmm value that getTimeDifference parses.
        request.stval = (DDUtility.getWorkDate(startTime, intent.getStringExtra("work_date"), intent.getStringExtra("start_time")) + startTime)

        request.endval = (DDUtility.getWorkDate(endTime, intent.getStringExtra("work_date"), intent.getStringExtra("start_time")) + endTime)
        // Dividing by 3,600,000 turns the millisecond difference into hours.
        val diff = DDUtility.getTimeDifference(request.endval,
                request.stval, "MMddyyHHmm") / (1000 * 60 * 60)

        // Only a span longer than 8 hours asks for confirmation; exactly 8 is sent directly.
        if (diff > 8) {
            val msg = String.format(getString(R.string.traning_time_warning), diff)
            val alert = createAlertBuilder(null, msg, getString(R.string.no))
            // Only Yes sends the request; No just closes the alert.
            alert.setPositiveButton(R.string.yes) { dialog, which -> invokeNonBillableTimeService(request) }
            alert.create().show()
        } else {
            invokeNonBillableTimeService(request)
        }
    }

    private fun invokeNonBillableTimeService(request: DDNonBillableTimeRequest) {
        // The progress dialog is dismissed as the first step of the callback, whatever the
        // outcome.
        showProgressDialog()
        DDCommonApi(addURL)
                .method(RequestMethod.POST)
                .performRequest(request, object : APICallback {
                    override fun requestCompleted(bean: BaseAPIResponseBean?, error: APIError) {
                        dismissProgressDialog()
                        // Clearing the flag here, on success or failure, lets a later back press
                        // leave the screen normally.
                        isStartUpdate = false
                        if (error == APIError.NONE) {
                            // A null bean or one of another type is reported as an unreachable
                            // server.
                            val baseResponseBean = bean as? DDBaseResponseBean
                            if (baseResponseBean == null) {
                                showDialogOk(null, getString(R.string.server_not_reachable))
                            } else if (baseResponseBean.returnCode == 0) {
                                // The result is set before the dialog that finishes the activity,
                                // so the caller receives RESULT_OK.
                                setResult(Activity.RESULT_OK)
                                showDialogOkFinish(null,
                                        getString(R.string.training_time_added))
                            } else if (baseResponseBean.returnCode == -30) {
                                showDialogOk(null, getString(R.string.internal_server_error))
                            } else {
                                handleError(baseResponseBean.returnCode)

                            }
                        } else {
                            manageApiError(error)
                        }
                    }
                })

    }


    /**
     * Codes -9, -7, -6 and -5 close the screen after OK; the other listed codes keep it open for
     * correction. Code -2 is passed to the base handler as -1, and unlisted codes are passed
     * through unchanged.
     */
    override fun handleError(returnCode: Int) {
        when (returnCode) {
            -14 -> showDialogOk(null,
                    getString(R.string.existing_cleaning_time))

            -13 -> showDialogOk(null,
                    getString(R.string.existing_meal_break))

            -12 -> showDialogOk(null,
                    getString(R.string.existing_switching_time))

            -11 -> showDialogOk(null,
                    getString(R.string.already_have_record_same))

            -10 -> showDialogOk(null,
                    getString(R.string.existing_down_time))

            -9 -> showDialogOkFinish(null,
                    getString(R.string.please_enter_a_note))

            -8 -> showDialogOk(null,
                    getString(R.string.end_time_later))

            -7 -> showDialogOkFinish(null,
                    getString(R.string.choose_end_end_time))

            -6 -> showDialogOkFinish(null,
                    getString(R.string.choose_valid_start_time))

            -5 -> showDialogOkFinish(null,
                    getString(R.string.unable_add_record))

            -2 -> super.handleError(-1)

            else -> super.handleError(returnCode)
        }
    }


    /**
     * Text already in the target view takes precedence over the fromTime argument. A non-null
     * value gets today's MMddyy prefix and becomes MMddyyHHmm, e.g. "031224" + "2:30 PM" gives
     * "0312241430". It stays null when both are empty.
     */
    private fun showTimePicker(tvTime: TextView,
                               fromTime: String?, notes: String?) {
        var fromTime = fromTime

        if (!TextUtils.isEmpty(tvTime.text.toString()))
            fromTime = tvTime.text.toString()
        if (fromTime != null) {
            fromTime = DDUtility
                    .changeDateFormat(DDUtility.getCurrentDate("MMddyy") + fromTime, "MMddyyhh:mm aa",
                            "MMddyyHHmm")
        }
        object : DDUserTimePickAlertDialog(this) {
            /**
             * The picker also returns notes, which overwrite the notes field.
             */
            override fun dialogDismissed(time: String, notes: String) {
                isStartUpdate = true
                tvTime.text = DDUtility.changeDateFormat(time, "MMddyyHHmm", "h:mm aa")
                mNotes.text = notes
            }
        }.create(fromTime, notes).skipValidation().show()

    }

    /**
     * With pending edits, the first back press submits instead of leaving. The flag is cleared at
     * once, so a second press leaves even if validation stopped the submission or the request is
     * still running.
     */
    override fun onBackPressed() {
        if (isStartUpdate) {
            isBackPressed = true
            validateData()
            isStartUpdate = false
        } else {
            super.onBackPressed()
        }
    }


}
