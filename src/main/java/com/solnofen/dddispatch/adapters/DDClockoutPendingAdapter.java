/*
 * Lists freight bills whose clock-out is pending, one row per DDClockoutPendingBean. Each row
 * shows the work date with its start time, a job title built from the company code, job number,
 * crew letter and job name, and a fixed pending-timecard message. A tap opens the timecard
 * submission screen when the bean's status is "S" in any case, passing the freight bill id, work
 * date and start time. Any other status reopens the freight bill screen with the dispatch and bill
 * id, flagged as not submitted and as coming from clock-out. The click listener is attached once
 * per holder and reads the current adapter position when tapped, so it follows the row after list
 * changes. Both launches use FLAG_ACTIVITY_CLEAR_TOP and start from the constructor's context.
 */
package com.solnofen.dddispatch.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDFreightBillActivity;
import com.solnofen.dddispatch.activities.DDSubmitTimeCardActivity;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDClockoutPendingBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;

import java.util.ArrayList;

/**
 * DDClockoutPendingAdapter lists jobs whose clock-out is still pending
 */

public class DDClockoutPendingAdapter extends RecyclerView.Adapter<DDClockoutPendingAdapter.ViewHolder> {

    /**
     * Held by reference; taps and binds index into the caller's list as it stands at that moment.
     */
    private ArrayList<DDClockoutPendingBean> mList;
    /**
     * Used both to read the status string and to start the two target activities.
     */
    private Context mContext;

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView jobTitle;
        public TextView mFBStatus;
        public ImageButton confirmFab;
        public TextView mFBTitle;
        public TextView newTruck;

        public ViewHolder(View v) {
            super(v);
            time = v.findViewById(R.id.job_time);
            jobTitle = v.findViewById(R.id.job_name);
            confirmFab = v.findViewById(R.id.confirm_fab);
            mFBStatus = v.findViewById(R.id.fb_status);
            mFBTitle = v.findViewById(R.id.fb_status_title);
            newTruck = v.findViewById(R.id.new_truck);
        }
    }

    public DDClockoutPendingAdapter(Context context,ArrayList<DDClockoutPendingBean> list){
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dispatch_row_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Set once per holder rather than on every bind, which is why the listener looks up the
        // current position instead of capturing one.
        vh.itemView.setOnClickListener(view -> {
            // A row being removed has no position, and a null entry has nothing to open.
            if (vh.getAdapterPosition() == RecyclerView.NO_POSITION || mList.get(vh.getAdapterPosition()) == null) return;
            String status = mList.get(vh.getAdapterPosition()).status;
            String freightbillid = mList.get(vh.getAdapterPosition()).freightbillid;
            DDDispatchBean dispatch = mList.get(vh.getAdapterPosition()).dispatch;
            // Signed freight bills go to timecard submission, others back to the freight bill
            boolean isSigned = status != null && status.equalsIgnoreCase("S");
            // A null status counts as unsigned and takes the freight bill branch.
            if(isSigned){
                Intent intent = new Intent(mContext, DDSubmitTimeCardActivity.class);
                // This branch sends the bill id under "fbid", while the other branch uses
                // "fbillid".
                intent.putExtra("fbid",freightbillid);
                intent.putExtra("work_date", mList.get(vh.getAdapterPosition()).workdt);
                intent.putExtra("start_time", mList.get(vh.getAdapterPosition()).starttime);
                // If the target activity already sits in the task, the activities above it are
                // finished and it receives this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }else {
                Intent intent = new Intent(mContext, DDFreightBillActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The dispatch bean travels as an intent extra, so it has to be Serializable or
                // Parcelable; the key is used exactly as spelled.
                intent.putExtra("disapct_details",dispatch);
                intent.putExtra("fbillid",freightbillid);
                intent.putExtra("IS_SUBMITTED",false);
                // Together with IS_SUBMITTED set to false, this marks the freight bill screen as
                // opened from the pending clock-out list.
                intent.putExtra("IS_FROM_CLOCK_OUT",true);
                mContext.startActivity(intent);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DDClockoutPendingBean selectedBean = mList.get(position);
        if (selectedBean == null) {
            // A null entry leaves a recycled holder's previous time and title in place.
            return;
        }
        setJobTimeAndLocationDetails(selectedBean, holder);
    }

    /** Method to set job time and location details*/
    private void setJobTimeAndLocationDetails(DDClockoutPendingBean selectedBean, ViewHolder holder) {
        String time = "";
        if(selectedBean.workdt != null){
            time = selectedBean.workdt;
        }
        if(selectedBean.starttime != null) {
            // starttime is reformatted from the "HHmm" pattern to the "hh:mm aa" pattern and
            // appended after a comma, so with workdt null the text starts with a comma, and with
            // starttime null no comma is added.
            time = time + "," + DDUtility.changeDateFormat(selectedBean.starttime,"HHmm","hh:mm aa");
        }

        // A workdt made only of spaces, with no start time, clears the field instead of showing
        // blanks.
        if(time.trim().length() >0){
            holder.time.setText(DDUtility.getFromHtml(time));
        }else {
            holder.time.setText("");
        }
        String jobTitle = selectedBean.compcode != null ? selectedBean.compcode + ": " : "";
        jobTitle = jobTitle + (selectedBean.jobnumber != null ? selectedBean.jobnumber: "") ;
        jobTitle = jobTitle + (selectedBean.crewletter != null ? "-"+selectedBean.crewletter: "") ;
        // For example, compcode "A", jobnumber "100", crewletter "B" and jobname "Main" give "A:
        // 100-B Main"; when all four are null the title is empty.
        jobTitle = jobTitle + (selectedBean.jobname != null ?  " " +selectedBean.jobname : "");

        // The title is empty only when no part added text, and the view is then hidden, not just
        // blanked.
        if (!TextUtils.isEmpty(jobTitle) ){
            holder.jobTitle.setVisibility(View.VISIBLE);
            holder.jobTitle.setText(DDUtility.getFromHtml(jobTitle));
        } else {
            holder.jobTitle.setVisibility(View.GONE);
        }
        // The same message is shown on every row, whatever the bean's status.
        holder.mFBStatus.setText(DDUtility.getFromHtml(mContext.getString(R.string.you_timecard_pending)));
        holder.mFBStatus.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read on each call.
        return mList.size();
    }
}
