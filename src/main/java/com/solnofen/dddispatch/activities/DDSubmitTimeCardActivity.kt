/*
 * Lets the user clock out by sending an off-duty time to the freight-bill submit service. The time
 * is either the current time or one picked in a dialog, and both go through submitFBill.
 * submitFBill builds a timestamp from the intent's work date and start time and rejects times more
 * than 30 minutes ahead before any network call. The callback turns the server's return code into
 * a success dialog, a specific message or the base activity's error handling.
 */
package com.solnofen.dddispatch.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.dialogs.DDUserTimePickAlertDialog
import com.solnofen.dddispatch.webservice.app.apis.DDFBSubmitApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillNotesRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBSubmitResponse
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean

class DDSubmitTimeCardActivity : DDBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_time_card)
        initToolbar()
        initViews()
    }

    private fun initViews() {
        setTitle(getString(R.string.submit_time_card))
        val startedTime = findViewById<TextView>(R.id.started_time)
        // The start_time extra is inserted into an HTML-formatted resource string, so the label
        // renders that markup.
        startedTime.text = DDUtility.getFromHtml(getString(R.string.my_clock_out_time_starts_at_1s, intent.getStringExtra("start_time")))
        findViewById<View>(R.id.enter_diff_time).setOnClickListener {
            object : DDUserTimePickAlertDialog(this@DDSubmitTimeCardActivity) {
                override fun dialogDismissed(time: String, notes: String) {
                    submitFBill(time)
                }
            }.skipValidation().create(null, null).show()
        }

        // The current time is passed in MMddyyHHmm, the same pattern submitFBill parses, so both
        // buttons go through the same validation.
        findViewById<View>(R.id.confirm_btn).setOnClickListener { submitFBill(DDUtility.getCurrentDate("MMddyyHHmm")) }
    }

    fun submitFBill(time: String?) {
        val id = intent.getStringExtra("fbid")
        val request = DDFBillNotesRequest(id)

        if (time != null) {
            // Only the HHmm clock part is kept. The date part comes from getWorkDate, using the
            // work_date and start_time extras.
            val timeRemoved = DDUtility.changeDateFormat(time, "MMddyyHHmm", "HHmm")
            val workDate = DDUtility.getWorkDate(timeRemoved, intent.getStringExtra("work_date"), intent.getStringExtra("start_time"))
            // The next line parses this concatenation as MMddyyHHmm, so workDate must supply the
            // MMddyy part.
            request.offdutyTime = workDate + timeRemoved
            val cal = DDUtility.getCalendar(request.offdutyTime, "MMddyyHHmm")
            // Off-duty time may not be more than 30 minutes in the future
            if (cal.timeInMillis > System.currentTimeMillis() + (30 * 60000)) {
                showDialogOk(null, getString(R.string.unable_choose_30_ms_clockin))
                return
            }
            request.stype = "tc"
            showProgressDialog()
            DDFBSubmitApi().performRequest(request, object : APICallback {
                override fun requestCompleted(bean: BaseAPIResponseBean?, error: APIError) {
                    // Dismissing first closes the progress dialog on every outcome, including
                    // transport errors.
                    dismissProgressDialog()
                    if (error === APIError.NONE) {
                        val responseBean = bean as? DDBaseResponseBean
                        if (responseBean == null) {
                            showDialogOk(null, getString(R.string.server_not_reachable))
                            return
                        }
                        if (responseBean.returnCode == 0) {
                            // Cancelling the success dialog returns to the home screen. Every
                            // other outcome keeps the user here to retry.
                            showDialogOk(null, getString(R.string.time_card_submitted_successfully))
                                   .setOnCancelListener { navigateUpToHome() }
                        } else if (responseBean.returnCode == -1) {
                            handleError(responseBean.returnCode)
                        } else if (responseBean.returnCode == -3) {
                            // Code -3 carries per-field validation details, so the bean is read as
                            // a DDFBSubmitResponse to list them.
                            showDialogOk(getString(R.string.error), composeErrorMsg(bean as DDFBSubmitResponse))
                        } else if (responseBean.returnCode == -4) {
                            showDialogOk(null, getString(R.string.submit_time_card_before_fbill))
                        } else if (responseBean.returnCode == -5) {
                            showDialogOk(null, getString(R.string.off_duty_time_later_on_duty))
                        } else if (responseBean.returnCode == -6) {
                           showDialogOk(null, getString(R.string.unable_choose_30_ms))
                        } else {
                            handleError(responseBean.returnCode)
                        }
                    } else {
                        manageApiError(error)
                    }
                }
            })
        } else {
            showDialogOk(null, getString(R.string.enter_valid_off_duty))
        }
    }

    /**
     * Each validation message becomes a "* " bullet line, so messages A and B give "* A\n* B\n". A
     * null bean, a null list or an empty list falls back to the generic invalid off-duty text.
     */
    fun composeErrorMsg(bean: DDFBSubmitResponse?): String {
        val sb = StringBuilder()
        bean?.let {
            it.valarr?.let {
                for (validation in it) {
                    sb.append("* ")
                    sb.append(validation.msg)
                    sb.appendLine()
                }
            }
        }

        if (sb.isEmpty()) {
            return getString(R.string.enter_valid_off_duty)
        }
        return sb.toString()
    }
}
