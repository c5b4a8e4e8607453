/*
 * Builds a fixed-layout, non-cancelable job offer dialog that subclasses complete by handling
 * accept and decline. The constructor inflates the layout, sizes it to 90% of the screen width,
 * wires both buttons and binds the text views, so setDataInUI can be called on a new instance and
 * its returned dialog shown directly.
 */
package com.solnofen.dddispatch.dialogs

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.utilities.DDUtility

abstract class DDAcceptDeclineDialog(ctx: Context) :Dialog(ctx){
     private lateinit var payRateTV: TextView
     private lateinit var loadAtTV: TextView
     private lateinit var dumpAtTV: TextView
     private lateinit var payRateTitleTV: TextView
     private lateinit var loadAtTitleTV: TextView
     private lateinit var dumpAtTitleTV: TextView
     private lateinit var dateTV: TextView
     init {
        setCancelable(false)

        val v = LayoutInflater.from(ctx).inflate(R.layout.dialog_accept_decline, null)
        setContentView(v)
        // Reading layoutParams works only after setContentView, because a view inflated with a
        // null parent has none until it is added to the window.
        val lp = v.layoutParams
        lp.width = (ctx.resources.displayMetrics.widthPixels * 0.90).toInt()
        v.layoutParams = lp

        // Listener setup looks up only the two buttons, so it does not depend on initViews having
        // run first.
        setOnClickListeners(v)
        initViews(v)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun initViews(v: View) {
        payRateTV = v.findViewById(R.id.pay_rate)
        loadAtTV = v.findViewById(R.id.load_at)
        dumpAtTV = v.findViewById(R.id.dumb_at)
        payRateTitleTV = v.findViewById(R.id.pay_rate_title)
        loadAtTitleTV = v.findViewById(R.id.load_at_title)
        dumpAtTitleTV = v.findViewById(R.id.dumb_at_title)
        dateTV = v.findViewById(R.id.job_time)
    }

    fun setDataInUI(payRate: String?, payRateType: String?,loadAt: String?,dumpAt: String?,workDate: String?,startTime: String?) : DDAcceptDeclineDialog {
        if (payRate!=null){
            // A rate of "25" with type "hour" shows as "25 /hour".
            payRateTV.text = ("$payRate /$payRateType").trim()
        }else{
            // A missing value hides its title too, so no empty labelled row is left; the same
            // holds for load and dump below.
            payRateTV.visibility = View.GONE
            payRateTitleTV.visibility = View.GONE
        }
        if (loadAt!=null){
            loadAtTV.text = loadAt
        }else{
            loadAtTV.visibility = View.GONE
            loadAtTitleTV.visibility = View.GONE
        }
        if (dumpAt!=null){
            dumpAtTV.text = dumpAt
        }else{
            dumpAtTV.visibility = View.GONE
            dumpAtTitleTV.visibility = View.GONE
        }
        var dateStr=""
        // The work date is converted from dd-MMM-yy to weekday, month and day; a failed conversion
        // adds nothing, leaving the text starting with the separating space.
        dateStr += DDUtility.changeDateFormat(workDate,"dd-MMM-yy","EEEE MMM dd")?:""
        dateStr+=" "
        // A start time equal to the asap string, ignoring case, shows the localized asap text;
        // otherwise HHmm becomes 12-hour time, so "1430" shows as "02:30 PM".
        dateStr+=if(startTime.equals(context.getString(R.string.asap),true)) context.getString(R.string.asap)
        else DDUtility.changeDateFormat(startTime,"HHmm","hh:mm aa")

        dateTV.text = dateStr
        return this
    }
    private fun setOnClickListeners(v: View) {
        v.findViewById<View>(R.id.accept).setOnClickListener { acceptClicked() }
        v.findViewById<View>(R.id.decline).setOnClickListener { declineClicked() }
    }

    abstract fun declineClicked()
    abstract fun acceptClicked()

}
