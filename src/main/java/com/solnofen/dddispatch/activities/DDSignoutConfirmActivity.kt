/*
 * Asks the driver for a sign-out time, confirms it, and sends it for the bill id passed in the
 * intent. The time is read from a TimePicker as HHmm, shown as h:mm aa, and converted back to HHmm
 * on confirm. A date part from DDUtility.getWorkDate is then put in front of it. Times later than
 * now are rejected locally; server code 0 finishes with RESULT_OK and -8 repeats that rejection.
 */
package com.solnofen.dddispatch.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TimePicker

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.apis.DDFBSignoutApi
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillRequest
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean
import com.solnofen.dddispatch.webservice.baseapi.APICallback
import com.solnofen.dddispatch.webservice.baseapi.APIError
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean

class DDSignoutConfirmActivity : DDBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signout_confirm)
        initViews()
    }

    private fun initViews() {
        initToolbar()
        title = getString(R.string.signout)
        setClickListener()
    }

    private fun setClickListener() {
        findViewById<View>(R.id.cancel).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.sign_out).setOnClickListener {
            showSignoutMessage()
        }
    }

    private fun showSignoutMessage() {
        val timePicker = findViewById<TimePicker>(R.id.time_picker)
        val time: String
        // Before API 23 the picker exposes currentHour/currentMinute, and from API 23 hour/minute.
        // For example, 14:05 becomes "1405" and then "2:05 PM".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val hhmm = String.format("%02d" + "%02d",
                timePicker.currentHour, timePicker.currentMinute)
            time = DDUtility.changeDateFormat(hhmm, "HHmm", "h:mm aa")
        } else {
            val hhmm = String.format("%02d" + "%02d", timePicker.hour,
                timePicker.minute)
            time = DDUtility.changeDateFormat(hhmm, "HHmm", "h:mm aa")
        }

        val message = String.format(getString(R.string.signout_time), time)
        val alertBuilder: AlertDialog.Builder = createAlertBuilder(null, message, getString(R.string.cancel))
        alertBuilder.setPositiveButton(getString(R.string.confirm),
            DialogInterface.OnClickListener { _, _ ->
                val to24Hour = DDUtility.changeDateFormat(time, "h:mm aa", "HHmm")
                invokeFBSignedApi(to24Hour)
            })
        alertBuilder.create().show()
    }

    private fun invokeFBSignedApi(time: String) {
        val request = DDFBillRequest(intent.getStringExtra("fbid"))
        // The date part is chosen from the work_date and start_time extras; the result is parsed
        // as MMddyyHHmm below, so the prefix is read as MMddyy.
        request.signedat = DDUtility.getWorkDate(time, intent.getStringExtra("work_date"),
            intent.getStringExtra("start_time")) + time

        val signedDate = DDUtility.getCalendar(request.signedat, "MMddyyHHmm")
        // A sign-out later than the device's current time is refused before any request is sent.
        if (signedDate.getTimeInMillis() > System.currentTimeMillis()) {
            showDialogOk(null, getString(R.string.signed_time_not_later))
            return
        }
        showProgressDialog()
        val api = DDFBSignoutApi("driverSignout.pl")
        api.performRequest(request, object: APICallback {
            override fun requestCompleted(bean: BaseAPIResponseBean?, responseError: APIError) {
                dismissProgressDialog()
                if (APIError.NONE == responseError) {
                    // With a safe cast, a null bean or a different bean type falls through to the
                    // unable_sign_out message.
                    val response = bean as? DDBaseResponseBean
                    if (response != null && response.returnCode == 0) {
                        setResult(RESULT_OK)
                        finish()
                    } else if (response?.returnCode == -8) {
                        showDialogOk(null, getString(R.string.signed_time_not_later))
                    } else showDialogOk(null, getString(R.string.unable_sign_out))
                } else manageApiError(responseError)
            }

        })
    }
}
