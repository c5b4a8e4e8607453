/*
 * Shows a freight bill's summary in a layout and collects the driver's edits to duty times,
 * signed-out time and truck and trailer numbers so the host screen can read them back. After the
 * view exists, the host calls setSummaryData, which fills each section from the DDFreightBill and
 * writes "NA" where a value is missing. The app-wide profileBean decides whether sub-hauler rows
 * are hidden and supplies fallback vehicle numbers. Time pickers and text watchers save edits in
 * private fields, as 24-hour "HHmm" strings or raw text, and the get accessors return them.
 * disableClicks, setRegisterEditable and setOffDutyTimeViews switch parts of the screen between
 * editable and read-only.
 */
package com.solnofen.dddispatch.fragments

import android.app.TimePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.solnofen.dddispatch.R
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity
import com.solnofen.dddispatch.app.DDDispatchApp
import com.solnofen.dddispatch.dialogs.DDTimePickerDialog
import com.solnofen.dddispatch.dialogs.DDUserTimePickAlertDialog
import com.solnofen.dddispatch.utilities.DDUtility
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFreightBill
import java.util.Calendar
import java.util.Locale

class DDFBillSummaryFragment : Fragment() {

    /**
     * Bound in onViewCreated. The later !! dereferences on these views throw if a public method is
     * called before the view has been created.
     */
    private var mTruckTV: TextView? = null
    private var mTrailerTV: TextView? = null
    private var mTrailer2TV: TextView? = null
    /**
     * Off-duty time as a 24-hour "HHmm" string, set either from the bill in setDutyTime or from
     * the time picker; 5:07 PM is stored as "1707".
     */
    private var mOffDutyTime: String? = null
    private var mOnDutyTime: String? = null
    /**
     * Set only by the on-duty dialog callback; it stays null if the driver never confirms that
     * dialog.
     */
    private var onDutyNotes: String? = null
    /**
     * Set only when the picker is confirmed for the signed_at view.
     */
    private var mSignedAt: String? = null
    private var offDutyTimeTV: TextView? = null
    private var offDutyTitle: TextView? = null
    /**
     * Filled by the watchers added in setTruckNoChangeListener. Because those watchers are
     * attached after the text is written, a field stays null until its view's text changes again.
     */
    private var trailer2No : String? = null
    private var trailer1No : String? = null
    private var truckNo : String? = null



    /**
     * Inflates without attaching; the container only supplies layout parameters.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.freightbill_summary, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTruckTV = view.findViewById(R.id.truck_num)
        mTrailerTV = view.findViewById(R.id.trailer_1_no)
        mTrailer2TV = view.findViewById(R.id.trailer_2_no)
        offDutyTitle = view.findViewById(R.id.off_duty_title)
        offDutyTimeTV = view.findViewById(R.id.off_duty_time)
        // Comes after the lookups because setOffDutyTimeViews reads offDutyTitle and
        // offDutyTimeTV.
        hideViewsForSubHaulers()
    }

    /**
     * For a sub-hauler profile, hides the on-duty, yard-back, second-meal and down-time rows, then
     * the off-duty row and both edit icons. A null profile leaves everything visible.
     */
    private fun hideViewsForSubHaulers() {
        if(DDDispatchApp.getAppInstance().profileBean != null && DDDispatchApp.getAppInstance().profileBean!!.isSubHauler()) {
            view?.findViewById<TextView>(R.id.on_duty_title)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.on_duty_time)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.on_duty_time_notes)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.on_duty_note_title)?.visibility = View.GONE

            view?.findViewById<TextView>(R.id.yard_back_time)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.yard_back_title)?.visibility = View.GONE

            view?.findViewById<TextView>(R.id.scnd_meal)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.down_time)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.scnd_meal_title)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.down_time_title)?.visibility = View.GONE

            setOffDutyTimeViews(View.GONE)
        }
    }

    /**
     * Main entry from the host. It does nothing while the view is absent or the bill is null, so a
     * call made before onViewCreated is dropped rather than queued.
     */
    fun setSummaryData(fBill: DDFreightBill?) {
        if (view != null && fBill != null) {

            // Makes the root visible, so the layout can sit hidden until data arrives.
            view?.visibility = View.VISIBLE
            setTitlePart(fBill)
            setTruckDetails(fBill)
            setMealAndStandBy(fBill)
            showWorkingTimes(fBill)
            setRoundsTonsDispatchDetails(fBill)
            // Passes the tag count; a null list gives null and the icon stays hidden.
            setScaleTagIcons(fBill.scaletags?.size)
            setPayChangeDetails(fBill.haspaychanges, fBill.paychanges)
            setDutyTime(fBill)

        }
    }

    /**
     * Acts only when the flag is "Y" in any case and the message is non-null. The contact string
     * is appended to the server text. Nothing here hides the row again on a later call.
     */
    private fun setPayChangeDetails(haspaychanges: String?, paychanges: String?) {
        if(haspaychanges != null && haspaychanges.equals("Y", true) && paychanges != null) {
            val payChangeMsg = view?.findViewById<TextView>(R.id.paychange_msg)
            payChangeMsg?.text = paychanges + getString(R.string.conatct_double_d)
            view?.findViewById<View>(R.id.fbill_splitter)?.visibility = View.VISIBLE
            payChangeMsg?.visibility = View.VISIBLE
        }
    }

    /**
     * Needs at least one tag and a DDDispatchDetailsActivity host; on any other screen the icons
     * stay hidden.
     */
    private fun setScaleTagIcons(scaletags: Int?) {
        if (scaletags != null && scaletags > 0) {
            if(activity is DDDispatchDetailsActivity) {
                view?.findViewById<View>(R.id.has_scale_tag)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.has_scale_divider)?.visibility = View.VISIBLE
            }
        }
    }

    private fun setTitlePart(fBill: DDFreightBill) {
        val dateTV = view?.findViewById<TextView>(R.id.fb_date)
        val statusTV = view?.findViewById<TextView>(R.id.fb_status)

        // Converts the "dd-MMM-yy" work date into a weekday, month and day layout.
        dateTV?.text = DDUtility.changeDateFormat(fBill.workdt, "dd-MMM-yy", "EEEE MMM dd")
        // Compared in upper case, so "s" and "S" match. Statuses other than "S" and "O" leave the
        // status text as the layout set it.
        when(fBill.status?.uppercase(Locale.getDefault())) {
            "S" -> {
                // A submitted bill from an employee ("Y") with no off-duty time yet is shown in
                // red as a pending time card; every other submitted bill reads as submitted.
                if(fBill.summaryData.isddemp.equals("Y", true)
                    && TextUtils.isEmpty(fBill.summaryData.offdutytime)
                    && fBill.status.equals("S", true)){
                        statusTV?.text = getString(R.string.pending_time_card)
                        statusTV?.setTextColor(Color.RED)
                    }else{
                    statusTV?.text = getString(R.string.submitted)
                }
            }
            "O" -> statusTV?.text = getString(R.string.open)
        }
    }

    /**
     * Shows the signed-at row with the time reformatted for display. Tapping it opens the same
     * picker as off-duty, which saves the choice in mSignedAt.
     */
    fun setSignedOutAt(time: String){
        val tvSignedAt: TextView? =view?.findViewById(R.id.signed_at)
        val tvSignedTitle: TextView? =view?.findViewById(R.id.signed_at_title)
        tvSignedAt?.visibility = View.VISIBLE
        tvSignedTitle?.visibility = View.VISIBLE
        // Keeps only the clock part, so a time portion "02.30.15.000000 PM" is shown as "02:30
        // PM".
        tvSignedAt?.text = DDUtility.changeDateFormat(time, "dd-MMM-yy hh.mm.ss.SSSSSS aa", "hh:mm aa")
        tvSignedAt?.let {
            tvSignedAt.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    showDateDialog(tvSignedAt)
                }
            })
        }
    }

    /**
     * Each number is chosen in this order: the bill's user value, then the profile value, then
     * "NA". Only null falls through, so an empty string from the bill is shown blank.
     */
    private fun setTruckDetails(fBill: DDFreightBill) {
        if(fBill.summaryData.usertractor != null){
            mTruckTV?.text = fBill.summaryData.usertractor
        }else if(DDDispatchApp.getAppInstance().profileBean != null
            && DDDispatchApp.getAppInstance().profileBean.tractor != null) {
            mTruckTV?.text = DDDispatchApp.getAppInstance().profileBean.tractor
        }else{
            mTruckTV?.text = "NA"
        }

        if(fBill.summaryData.usertrailer1 != null){
            mTrailerTV?.text = fBill.summaryData.usertrailer1
        }else if(DDDispatchApp.getAppInstance().profileBean != null
            && DDDispatchApp.getAppInstance().profileBean.trailer1 != null) {
            mTrailerTV?.text = DDDispatchApp.getAppInstance().profileBean.trailer1
        }else{
            mTrailerTV?.text = "NA"
        }

        if(fBill.summaryData.usertrailer2 != null){
            mTrailer2TV?.text = fBill.summaryData.usertrailer2
        }else if(DDDispatchApp.getAppInstance().profileBean != null
            && DDDispatchApp.getAppInstance().profileBean.trailer2 != null) {
            mTrailer2TV?.text = DDDispatchApp.getAppInstance().profileBean.trailer2
        }else{
            mTrailer2TV?.text = "NA"
        }
        // Runs after all three texts are set, so these initial values don't fire the new watchers.
        setTruckNoChangeListener()
    }

    /**
     * Each watcher copies the view's full text into its field after every change. The !! needs
     * onViewCreated to have bound the views.
     */
    private fun setTruckNoChangeListener() {
        mTrailer2TV!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                trailer2No = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        mTrailerTV!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                trailer1No = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        mTruckTV!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                truckNo = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Shows the on-duty time as given and stores it as "HHmm"; "07:15 PM" becomes "1915". An empty
     * value shows "NA" and leaves mOnDutyTime as it was.
     */
    private fun setDutyTime(fBill: DDFreightBill) {
        val onDutyTime = view?.findViewById<TextView>(R.id.on_duty_time)

        if (!TextUtils.isEmpty(fBill.summaryData.ondutytime)) {
            onDutyTime?.text = fBill.summaryData.ondutytime
            mOnDutyTime = DDUtility.changeDateFormat(fBill.summaryData.ondutytime, "hh:mm aa", "HHmm")
        } else {
            onDutyTime?.text = "NA"
        }

        val onDutyTimeNotes = view?.findViewById<TextView>(R.id.on_duty_time_notes)
        // Clears old notes when the bill has none.
        onDutyTimeNotes?.text = if(fBill.clockinnote != null) fBill.clockinnote else ""

        // Outside DDDispatchDetailsActivity, employees ("Y") see the off-duty row even before a
        // time exists, so they can enter one.
        if (activity !is DDDispatchDetailsActivity) {
            if(fBill.summaryData.isddemp != null
                && fBill.summaryData.isddemp.equals("Y", true)) {
                offDutyTimeTV?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.off_duty_title)?.visibility = View.VISIBLE
            }
        }

        // A recorded off-duty time is shown on any host and converted like the on-duty time.
        if (!TextUtils.isEmpty(fBill.summaryData.offdutytime)) {
            offDutyTimeTV?.visibility = View.VISIBLE
            offDutyTimeTV?.text = fBill.summaryData.offdutytime
            mOffDutyTime = DDUtility.changeDateFormat(fBill.summaryData.offdutytime, "hh:mm aa", "HHmm")
        }

        // The boxed background and the three click targets below (time, title, edit icon) all open
        // the same picker; disableClicks later clears them.
        offDutyTimeTV?.setBackgroundResource(R.drawable.et_bg_box)
        offDutyTimeTV?.setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                showDateDialog(offDutyTimeTV!!)
            }
        })
        view?.findViewById<View>(R.id.off_duty_title)?.setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                offDutyTimeTV?.let { showDateDialog(it) }
            }
        })

        view?.findViewById<View>(R.id.offduty_edit_img)?.setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                // edit button click
                offDutyTimeTV?.let { showDateDialog(it) }
            }
        })
        // Shown on every call, which overrides a GONE set earlier by setOffDutyTimeViews; a caller
        // that wants the icon hidden must hide it after setSummaryData.
        view?.findViewById<View>(R.id.offduty_edit_img)?.visibility = View.VISIBLE
    }

    /**
     * Each of dispatch time, total tons and rounds falls back to "NA" when empty.
     */
    private fun setRoundsTonsDispatchDetails(fBill: DDFreightBill) {
        val dispatchView = view?.findViewById<TextView>(R.id.dispatch_time)
        val tonsView = view?.findViewById<TextView>(R.id.total_tons)
        val roundView = view?.findViewById<TextView>(R.id.no_rounds)

        if (!TextUtils.isEmpty(fBill.summaryData.dispatchtime)) {
            dispatchView?.text = fBill.summaryData.dispatchtime
        } else {
            dispatchView?.text = "NA"
        }

        if (!TextUtils.isEmpty(fBill.summaryData.tottons)) {
            tonsView?.text = fBill.summaryData.tottons
        } else {
            tonsView?.text = "NA"
        }

        if (!TextUtils.isEmpty(fBill.summaryData.norounds)) {
            roundView?.text = fBill.summaryData.norounds
        } else {
            roundView?.text = "NA"
        }
    }

    private fun setMealAndStandBy(fBill: DDFreightBill) {
        val firstMeal = view?.findViewById<TextView>(R.id.first_meal)
        val secondMeal = view?.findViewById<TextView>(R.id.scnd_meal)
        val standTime = view?.findViewById<TextView>(R.id.stand_time)
        val downTime = view?.findViewById<TextView>(R.id.down_time)

        // Stand Time
        if(!TextUtils.isEmpty(fBill.summaryData.totstandbytime)
            && !fBill.summaryData.totstandbytime.equals("0", true)) {
            standTime?.text = fBill.summaryData.totstandbytime
        }

        // Sub-haulers reuse the first-meal slot for non-billable hours and retitle it. Others keep
        // both meals and down time and retitle the down-time row. In both branches, empty or "0"
        // shows "NA".
        if(DDDispatchApp.getAppInstance().profileBean != null
            && DDDispatchApp.getAppInstance().profileBean!!.isSubHauler()){
            view?.findViewById<TextView>(R.id.first_meal_title)?.text = getString(R.string.non_billable_time)

            if(!TextUtils.isEmpty(fBill.summaryData.nonbillablehrs)
                && !fBill.summaryData.nonbillablehrs.equals("0", true)) {
                firstMeal?.text = fBill.summaryData.nonbillablehrs
            }else{
                firstMeal?.text = "NA"
            }
        }else{
            view?.findViewById<TextView>(R.id.down_time_title)?.setText(R.string.time_exclusions)
            if(!TextUtils.isEmpty(fBill.summaryData.mealtime)
                && !fBill.summaryData.mealtime.equals("0", true)) {
                firstMeal?.text = fBill.summaryData.mealtime
            }else {
                firstMeal?.text = "NA"
            }

            if(!TextUtils.isEmpty(fBill.summaryData.meal2time)
                && !fBill.summaryData.meal2time.equals("0", true)) {
                secondMeal?.text = fBill.summaryData.meal2time
            } else {
                secondMeal?.text = "NA"
            }

            if(!TextUtils.isEmpty(fBill.summaryData.downtime)
                && !fBill.summaryData.downtime.equals("0", true)){
                downTime?.text = fBill.summaryData.downtime
            } else{
                downTime?.text = "NA"
            }
        }
    }

    /**
     * Total hours come from tothrs for employees ("Y") and from totbillhrs otherwise. If the
     * chosen value is empty, the row and its title are hidden rather than showing "NA".
     */
    private fun showWorkingTimes(fBill: DDFreightBill) {
        val yardBack = view?.findViewById<TextView>(R.id.yard_back_time)
        val jobFinish = view?.findViewById<TextView>(R.id.job_finish_time)
        val totalHours = view?.findViewById<TextView>(R.id.total_hours)

        var tothrs: CharSequence?

        if (fBill.summaryData.isddemp != null
            && fBill.summaryData.isddemp.equals("Y", true)) {
            tothrs = fBill.summaryData.tothrs
        } else {
            tothrs = fBill.summaryData.totbillhrs
        }

        if (!TextUtils.isEmpty(tothrs)) {
            totalHours?.text = tothrs
        } else {
            totalHours?.visibility = View.GONE
            view?.findViewById<View>(R.id.total_hours_title)?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(fBill.summaryData.yardLastArrival)) {
            yardBack?.text = fBill.summaryData.yardLastArrival
        } else {
            yardBack?.text = "NA"
        }

        if (!TextUtils.isEmpty(fBill.summaryData.jobfinishtime)) {
            jobFinish?.text = fBill.summaryData.jobfinishtime
        } else {
            jobFinish?.text = "NA"
        }
    }

    /**
     * Opens the on-duty dialog prefilled from the current text. The displayed "h:mm aa" time is
     * turned into "HHmm", and a fixed six-digit prefix fills the MMddyy part so the value matches
     * the dialog's "MMddyyHHmm" format. If the conversion returns null, null is passed. Notes
     * reading "NA" are sent as empty.
     */
    private fun onDutyTimeInputDialog(onDutyTimeTV: TextView, dutyTimeNotes: TextView) {

        object : DDUserTimePickAlertDialog(context!!) {
            /**
             * Shows the chosen time as "h:mm aa" and keeps "HHmm" plus the notes for getOnDutyTime
             * and getOnDutyNotes.
             */
            override fun dialogDismissed(time: String, notes: String) {
                onDutyTimeTV.text = DDUtility.changeDateFormat(time, "MMddyyHHmm", "h:mm aa")
                dutyTimeNotes.text = notes

                mOnDutyTime = DDUtility.changeDateFormat(time, "MMddyyHHmm", "HHmm")

                onDutyNotes = notes
            }
        }.create(DDUtility.changeDateFormat(onDutyTimeTV.text.toString(), "h:mm aa", "HHmm")?.let { "010119$it" },
            if (dutyTimeNotes.text.toString().equals("NA", true)) "" else dutyTimeNotes.text.toString()).show()
    }

    /**
     * Starts the picker at the time currently shown in the view, read with "hh:mm aa", in 12-hour
     * mode. The view id decides which field receives the result.
     */
    private fun showDateDialog(textView: TextView) {
        val cal = DDUtility.getCalendar(textView.text.toString(), "hh:mm aa")

        val timePicker = DDTimePickerDialog(context, R.style.timePicker, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {

                if(textView.id == R.id.off_duty_time) {
                    // Zero-padded 24-hour value; 9:05 PM gives "2105".
                    mOffDutyTime = String.format("%02d%02d", hourOfDay, minute)

                    // Restores normal colours after animateOffDuty turned them red.
                    offDutyTitle!!.setTextColor(ContextCompat.getColor(context!!, R.color.grey_828282))
                    offDutyTimeTV!!.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                } else if(textView.id == R.id.signed_at){
                    mSignedAt = String.format("%02d%02d", hourOfDay, minute)
                }

                // The input is built without padding (9:05 becomes "9:5") before reformatting to
                // "h:mm aa".
                textView.text = DDUtility.changeDateFormat("$hourOfDay:$minute", "HH:mm", "h:mm aa")
            }
        },
            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false
        )
        // The title is the off-duty string for both off-duty and signed-at uses.
        timePicker.setTitle(R.string.off_duty_time)
        timePicker.show()
        timePicker.changeDividerColorTimePicker()
    }

    /**
     * Switches to read-only mode: hides the keyboard using the trailer 2 view, stops the duty
     * times reacting to taps, hides both edit icons and locks the vehicle fields. Needs the views
     * bound, because of the !! below.
     */
    fun disableClicks(status: String?, pickupDate: String?, timeCardPending: Boolean) {
        DDUtility.hideKeyboard(mTrailer2TV!!)

        offDutyTimeTV?.isClickable = false
        view?.findViewById<TextView>(R.id.off_duty_title)?.isClickable = false
        view?.findViewById<TextView>(R.id.on_duty_time)?.isClickable = false
        view?.findViewById<View>(R.id.offduty_edit_img)?.visibility = View.GONE
        view?.findViewById<View>(R.id.onduty_edit_img)?.visibility = View.GONE

        disableTruckNoViews()
        offDutyTimeTV?.setBackgroundResource(0)

    }

    /**
     * Toggles the off-duty row and both edit icons as one group; hideViewsForSubHaulers passes
     * GONE.
     */
    fun setOffDutyTimeViews(visibility: Int) {
        offDutyTitle?.visibility = visibility
        offDutyTimeTV?.visibility = visibility
        view?.findViewById<View>(R.id.offduty_edit_img)?.visibility = visibility
        view?.findViewById<View>(R.id.onduty_edit_img)?.visibility = visibility
    }

    /**
     * Makes the on-duty time tappable to open the time-and-notes dialog and shows it boxed. The
     * dialog opens only if the notes view exists.
     */
    fun setRegisterEditable(){
                val onDutyTime = view?.findViewById<TextView>(R.id.on_duty_time)
                val onDutyTimeNotes = view?.findViewById<TextView>(R.id.on_duty_time_notes)

                onDutyTime?.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        onDutyTimeNotes?.let { onDutyTimeInputDialog(onDutyTime!!, it) }
                    }

                })

        onDutyTime?.requestFocus()
        onDutyTime?.setBackgroundResource(R.drawable.et_bg_box)
    }

    /**
     * Removes the icons, backgrounds and enabled state from all three vehicle fields; only the
     * truck field also gets TYPE_NULL input.
     */
    private fun disableTruckNoViews() {

        mTruckTV!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        mTrailerTV!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        mTrailer2TV!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        mTrailer2TV!!.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        mTrailerTV!!.setBackgroundColor(Color.TRANSPARENT)
        mTrailer2TV!!.setBackgroundColor(Color.TRANSPARENT)
        mTruckTV!!.setBackgroundColor(Color.TRANSPARENT)
        mTruckTV!!.isEnabled = false
        mTrailerTV!!.isEnabled = false
        mTrailer2TV!!.isEnabled = false
        mTruckTV!!.setInputType(InputType.TYPE_NULL)

        // Also turns off taps on the three titles.
        view?.findViewById<TextView>(R.id.trailer_1_no_title)?.isClickable = false
        view?.findViewById<TextView>(R.id.truck_title)?.isClickable = false
        view?.findViewById<TextView>(R.id.trailer_2_no_title)?.isClickable = false

    }

    fun changeDateTextSize() {
        // A float size with no unit is taken as scaled pixels.
        view?.findViewById<TextView>(R.id.fb_date)?.setTextSize(14.0F)
    }

    fun getOffDutyTime(): String? = mOffDutyTime

    fun getOnDutyTime(): String? = mOnDutyTime

    fun getSignedAtTime(): String? = mSignedAt

    /**
     * Maps null and the "NA" placeholder, in any case, to null, so the display fallback is never
     * reported as a real truck number.
     */
    fun getTruckNo(): String? = if(truckNo == null || truckNo!!.equals("NA", true)) null else truckNo

    /**
     * Same "NA"-to-null rule as getTruckNo, for the first trailer.
     */
    fun getTrailerNo(): String? = if(trailer1No == null || trailer1No!!.equals("NA", true)) null else trailer1No

    fun getOnDutyNotes(): String? = onDutyNotes

    /**
     * Same "NA"-to-null rule, for the second trailer.
     */
    fun getTrailer2No(): String? = if(trailer2No == null || trailer2No!!.equals("NA", true)) null else trailer2No

    /**
     * Fades the off-duty title and time and turns them red to draw attention; choosing a time in
     * showDateDialog sets the colours back.
     */
    fun animateOffDuty(){
        offDutyTitle!!.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_long))
        offDutyTimeTV!!.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_long))

        offDutyTitle!!.setTextColor(Color.RED)
        offDutyTimeTV!!.setTextColor(Color.RED)
    }


}
