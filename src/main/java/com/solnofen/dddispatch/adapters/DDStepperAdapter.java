/*
 * Drives one round's time entry as a five-row list: positions 0 to 3 are the steps in TITLES order
 * and position 4 is the actions row. Each step row shows getTime, which prefers a time picked on
 * this screen over the round's stored one. A tap checks that the previous step has a time, opens a
 * time picker and stores the result through setTime into mFRoundRequest, which is created on the
 * first pick. The actions row hands saving and adding a round to the
 * DDFBPendingDataChangeListener.
 */
package com.solnofen.dddispatch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.dialogs.DDTimePickerDialog;
import com.solnofen.dddispatch.utilities.DDFBPendingDataChangeListener;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBRoundRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDRound;

import java.util.Calendar;

/**
 * The four time steps of one round (load arrival, load depart, dump arrival, dump depart), each
 * picked in order, then a row with save and add-round. Picked times go into mFRoundRequest as
 * MMddyyHHmm on the work date.
 */
public class DDStepperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_STEP = 0;
    private static final int TYPE_ACTIONS = 1;
    /**
     * Indexed by step, which equals the position of step rows; its length also sets the item count
     * and where step rows end and the actions row begins.
     */
    private static final int[] TITLES = {R.string.load_arrival_time, R.string.load_depart_time, R.string.dump_arrival_time, R.string.dump_depart_time};
    /**
     * The message shown when a step is tapped before the one it follows.
     */
    private static final int[] BEFORE = {0, R.string.enter_arrival_time, R.string.enter_load_depart_time, R.string.arrival_dump_location};

    /**
     * Null until the first pick; each pick then sets only its own step's field, and the round id
     * is copied in on creation.
     */
    public DDFBRoundRequest mFRoundRequest;
    private Context mContext;
    private DDFBPendingDataChangeListener mListener;
    private DDRound mRound;
    /**
     * Passed with the picked time and mStartTime to DDUtility.getWorkDate, which yields the date
     * part of each stored time.
     */
    private String mWorkDate;
    private String mStartTime;

    public DDStepperAdapter(Context context, DDFBPendingDataChangeListener listener, DDRound round, String workDate, String startTime) {
        this.mContext = context;
        this.mListener = listener;
        this.mRound = round;
        this.mWorkDate = workDate;
        this.mStartTime = startTime;
    }

    /**
     * The step's time: the one picked here, else the round's.
     */
    private String getTime(int step) {
        String picked = null;
        if (mFRoundRequest != null) {
            picked = (step == 0) ? mFRoundRequest.srcarrival : (step == 1) ? mFRoundRequest.srcdepart
                    : (step == 2) ? mFRoundRequest.dstarrival : mFRoundRequest.dstdepart;
        }
        // A step falls back to the round's value only when nothing was picked for it, so one pick
        // never hides the round's other times; null means neither has one.
        if (picked != null) return picked;
        return (step == 0) ? mRound.getSrcarrival() : (step == 1) ? mRound.getSrcdepart()
                : (step == 2) ? mRound.getDstarrival() : mRound.getDstdepart();
    }

    private void setTime(int step, String time) {
        if (mFRoundRequest == null) {
            mFRoundRequest = new DDFBRoundRequest();
            mFRoundRequest.fbrid = mRound.fbroundid;
        }
        if (step == 0) mFRoundRequest.srcarrival = time;
        else if (step == 1) mFRoundRequest.srcdepart = time;
        else if (step == 2) mFRoundRequest.dstarrival = time;
        else mFRoundRequest.dstdepart = time;
    }

    private void pickTime(int step) {
        // Order rule: step 2 (dump arrival) opens only once step 1 has a time from either source,
        // otherwise BEFORE[2] is shown; step 0 is always allowed.
        if (step > 0 && getTime(step - 1) == null) {
            mListener.showDialog(mContext.getString(BEFORE[step]));
            return;
        }
        // The picker starts at the current hour and minute, not at the step's stored time.
        Calendar cal = Calendar.getInstance();
        DDTimePickerDialog picker = new DDTimePickerDialog(mContext, R.style.timePicker, (view, hourOfDay, minute) -> {
            // Example: 2:05 PM gives hourOfDay 14 and minute 5, so "1405"; the stored value is
            // getWorkDate's date part followed by "1405".
            String time = String.format("%02d%02d", hourOfDay, minute);
            setTime(step, DDUtility.getWorkDate(time, mWorkDate, mStartTime) + time);
            // Only the tapped row is rebound, which is enough because a pick changes no other
            // step's text.
            notifyItemChanged(step);
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
        picker.setTitle(mContext.getString(TITLES[step]));
        picker.show();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 are steps; position 4, the last, is the actions row.
        return position < TITLES.length ? TYPE_STEP : TYPE_ACTIONS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_STEP) {
            return new StepViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stepper_row, parent, false));
        }
        // The actions row needs no holder fields, but RecyclerView.ViewHolder is abstract, so an
        // empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.stepper_actions, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StepViewHolder) {
            StepViewHolder step = (StepViewHolder) holder;
            step.mNumber.setText(String.valueOf(position + 1));
            step.mTitle.setText(TITLES[position]);
            // The stored value is MMddyyHHmm and only the time of day is shown, e.g. a value
            // ending in 1405 shows 2:05 PM; "--" appears when the conversion yields null.
            String time = DDUtility.changeDateFormat(getTime(position), "MMddyyHHmm", "h:mm aa");
            step.mTime.setText(time != null ? time : "--");
            step.itemView.setOnClickListener(v -> pickTime(position));
        } else {
            holder.itemView.findViewById(R.id.stepper_save).setOnClickListener(v -> mListener.updateDataToServer(true));
            holder.itemView.findViewById(R.id.stepper_add_round).setOnClickListener(v ->
                    mListener.addNewRound((mFRoundRequest != null && !mFRoundRequest.isEmpty()) ? "1" : "0"));
        }
    }

    @Override
    public int getItemCount() {
        return TITLES.length + 1;
    }

    static class StepViewHolder extends RecyclerView.ViewHolder {
        TextView mNumber;
        TextView mTitle;
        TextView mTime;

        StepViewHolder(View itemView) {
            super(itemView);
            mNumber = itemView.findViewById(R.id.step_no);
            mTitle = itemView.findViewById(R.id.step_title);
            mTime = itemView.findViewById(R.id.step_time);
        }
    }
}
