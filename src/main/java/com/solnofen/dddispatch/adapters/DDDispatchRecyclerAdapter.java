/*
 * Binds a list of dispatch beans to card rows, and each row takes one of two layouts. A "Nowork"
 * or "Workcancel" dispatch shows only its date and notes. Any other dispatch shows its time, job
 * name, sub-hauler accept or decline badge, field-bill status and a confirm button.
 * onBindViewHolder first calls resetViews, because recycled holders keep the state of the last
 * bean, and then runs the setter helpers in a fixed order. The confirm button posts a confirm
 * request and, on success, changes the bean's status to "C" in place. Tapping a row opens the
 * details screen with its bean. The context is cast to DDBaseActivity for the confirm flow's
 * dialogs, so it must be one.
 */
package com.solnofen.dddispatch.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDBaseActivity;
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDConfrimJobApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDConfirmJobRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import java.util.LinkedList;

public class DDDispatchRecyclerAdapter extends
		RecyclerView.Adapter<DDDispatchRecyclerAdapter.ViewHolder> {
	/**
	 * Held by reference and indexed directly by adapter position; getItemCount reads its size.
	 */
	private LinkedList<DDDispatchBean> mJobList;
	/**
	 * Status written into a bean after a successful confirm, and matched case-insensitively to
	 * show the accepted badge.
	 */
	private static final String confirmedStatusCode = "C";
	/**
	 * True for the past list: field-bill status is shown only then, and it picks the on-site haul
	 * text and the time colour (blue instead of red).
	 */
	private boolean isPast;
	/**
	 * Used for strings, colours and starting activities, and cast to DDBaseActivity for the
	 * progress and message dialogs.
	 */
	private Context mContext;

	public DDDispatchRecyclerAdapter(Context context, LinkedList<DDDispatchBean> jobList, boolean isPast) {
		mJobList = jobList;
		this.mContext = context;
		this.isPast = isPast;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.dispatch_row_item, parent, false);
		// The click listener is attached once per holder, so it asks for getAdapterPosition when
		// the click happens instead of capturing a position, and finds whichever bean the holder
		// shows now.
		final ViewHolder viewHolder = new ViewHolder(v);
		v.setOnClickListener(view -> {
			DDDispatchBean dddispatchBean = mJobList.get(viewHolder.getAdapterPosition());
			// A declined job (status "J", any case) does not open details; a null status does.
			if (dddispatchBean.status != null && dddispatchBean.status.equalsIgnoreCase("J"))
				return;
			Intent intent = new Intent(mContext, DDDispatchDetailsActivity.class);
			// Passing the bean as an extra needs DDDispatchBean to be Parcelable or Serializable.
			intent.putExtra( "disapct_details" , dddispatchBean);
			// If the details activity is already in the task, the activities above it are cleared
			// rather than stacking a second copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);

		});
		return viewHolder;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		final DDDispatchBean dddispatchBean = mJobList.get(position);
		if (dddispatchBean == null)
			return;

		// Each helper below only switches on the views it needs, so this reset to hidden, white
		// and enabled is what clears a recycled row.
		resetViews(holder);

		// The no-work and cancelled types return early, so the job name, badges and confirm button
		// stay hidden from the reset.
		if (dddispatchBean.disptype != null) {
			if (dddispatchBean.disptype.equalsIgnoreCase("Nowork")) {

				setNoWorkView( dddispatchBean, holder, mContext.getString(R.string.no_work));
				return;
			} else if (dddispatchBean.disptype.equalsIgnoreCase("Workcancel")) {
				setNoWorkView( dddispatchBean, holder, mContext.getString(R.string.job_cancelled));
				return;
			}
		}

		setJobTimeAndLocationDetails(dddispatchBean, holder);
		setSubHaulerAcptDeclineStatus(dddispatchBean, holder);

		// Field-bill status is rendered only while the boolean preference "fb_test" reads false.
		if (! DDUtility.readFromBooleanSharedPreferences(mContext, "fb_test"))
			setFbStatus(dddispatchBean, holder);

		// The confirm button is considered only for a work date that DDUtility.isDateAfterToday
		// accepts.
		if (dddispatchBean.workdt != null &&
				DDUtility.isDateAfterToday(dddispatchBean.workdt))
		{
			setJobStatus(dddispatchBean, holder);
		}
	}

	/**
	 * The badge applies only to a sub-hauler profile with a non-null status. "C" shows a green
	 * Accepted badge, and "J" shows a red Declined badge and greys and disables the card. Any
	 * other status leaves the badge hidden by resetViews.
	 */
	private void setSubHaulerAcptDeclineStatus(DDDispatchBean dddispatchBean, ViewHolder holder) {
		if (DDDispatchApp.getAppInstance().profileBean != null &&
				DDDispatchApp.getAppInstance().profileBean.isSubHauler() &&
				dddispatchBean.status != null) {
			if(dddispatchBean.status.equalsIgnoreCase(confirmedStatusCode)) {
				holder.acptDeclineStatus.setVisibility(View.VISIBLE);
				holder.acptDeclineStatus.setText(mContext.getString(R.string.accepted));
				holder.acptDeclineStatus.setTextColor(ContextCompat.getColor(mContext, R.color.green));
				holder.acptDeclineStatus.setBackgroundResource(R.drawable.green_border_round_rect);
			} else if (dddispatchBean.status.equalsIgnoreCase("J")) {
				holder.acptDeclineStatus.setVisibility(View.VISIBLE);
				holder.acptDeclineStatus.setText(mContext.getString(R.string.declined));
				holder.acptDeclineStatus.setTextColor(ContextCompat.getColor(mContext, R.color.red));
				holder.acptDeclineStatus.setBackgroundResource(R.drawable.red_border_grey_round_rect);
				holder.dispatchCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.color_D5D3D3));
				// resetViews re-enables the card, so this disabled state does not carry over to
				// the next bean bound here.
				holder.dispatchCard.setEnabled(false);

			}
		}
		else
			holder.acptDeclineStatus.setVisibility(View.GONE);
	}

	/**
	 * Title and status appear only for the past list, and only when the bill exists, has a status
	 * and is signed out ("Y"); in every other case both stay hidden.
	 */
	private void setFbStatus(DDDispatchBean dddispatchBean, ViewHolder holder) {

		if (!isPast ||
				dddispatchBean.fbill == null ||
				dddispatchBean.fbill.status == null ||
				dddispatchBean.fbill.issignedout == null ||
				!dddispatchBean.fbill.issignedout.equalsIgnoreCase("Y") )
		{
			holder.mFBTitle.setVisibility(View.GONE);
			holder.mFBStatus.setVisibility(View.GONE);
			return;
		}

		holder.mFBTitle.setVisibility(View.VISIBLE);
		holder.mFBStatus.setVisibility(View.VISIBLE);

		// The checks run in priority order. An employee bill ("isddemp" "Y") with no off-duty time
		// and status "S" shows pending time card. Status "N" or "O" shows pending. Anything else
		// is translated by DDUtility.getFbStatus, so "S" with isddemp "N" falls to that last
		// branch.
		if ( dddispatchBean.fbill.summaryData != null &&
				dddispatchBean.fbill.summaryData.isddemp != null &&
				dddispatchBean.fbill.summaryData.isddemp.equalsIgnoreCase("Y") &&
				TextUtils.isEmpty(dddispatchBean.fbill.summaryData.offdutytime) &&
				dddispatchBean.fbill.status.equalsIgnoreCase("S") )
		{
			holder.mFBStatus.setText(R.string.pending_time_card);
			holder.mFBStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext() ,  R.color.red_D50000));
			// getDimensionPixelSize already returns pixels, so the size is set in px units to
			// avoid scaling it a second time.
			holder.mFBStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_16sp));
		}
		else if ( dddispatchBean.fbill.status.equalsIgnoreCase("N") ||
				dddispatchBean.fbill.status.equalsIgnoreCase("O") ) {

			holder.mFBStatus.setText(R.string.pending);
			holder.mFBStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red_D50000));
			holder.mFBStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_16sp));

		}
		else {
			holder.mFBStatus.setText(DDUtility.getFbStatus(dddispatchBean.fbill.status));
			holder.mFBStatus.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
			holder.mFBStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_14sp));
		}

	}

	/**
	 * The message is upper-cased and wrapped in a red font tag after workdtstr, then parsed as
	 * HTML, so "Fri" with "No work" shows "Fri, NO WORK". A null workdtstr leaves the time line
	 * empty and the message is not shown.
	 */
	private void setNoWorkView(DDDispatchBean dddispatchBean, ViewHolder holder, String message) {

		String timeStr = "";

		if (dddispatchBean.workdtstr != null) {

			timeStr = dddispatchBean.workdtstr;
			timeStr = timeStr
					+ ", <font color = '#D50000' >"
					+ message.toUpperCase() + "</font>";

		}

		holder.time.setText(DDUtility.getFromHtml(timeStr));
		holder.time.setVisibility(View.VISIBLE);

		// Notes that are blank after trimming leave the job title hidden.
		if (dddispatchBean.dispnotes != null
				&& dddispatchBean.dispnotes.trim().length() > 0) {
			holder.jobTitle.setText(dddispatchBean.dispnotes);
			holder.jobTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the time line and the job title as HTML fragments; color is a hex string placed
	 * inside their font tags, and it turns grey for a zipline-deleted makeup.
	 */
	private void setJobTimeAndLocationDetails( final DDDispatchBean dddispatchBean,
					 ViewHolder holder) {

		String timeStr = dddispatchBean.workdtstr != null ?
				dddispatchBean.workdtstr : "";

		String locationStr = isPast? mContext.getString(R.string.onsite_haul_tracking_off): mContext.getString(R.string.short_distance_haul_add_rounds_manually);
		String color = isPast? "#3f51b5" : "#d50000";

		// A makeup flagged deleted greys and disables the card and puts the dispatch-cancelled
		// string before the date.
		if (dddispatchBean.makeup != null
				&& dddispatchBean.makeup.ziplinedeleteflag != null
				&& dddispatchBean.makeup.ziplinedeleteflag
				.equalsIgnoreCase("Y")) {

			color = "#828282";

			holder.dispatchCard.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.color_D5D3D3));
			holder.jobTitle.setTextColor(ContextCompat.getColor(mContext, R.color.grey_828282));
			holder.time.setTextColor(ContextCompat.getColor(mContext, R.color.grey_828282));
			timeStr = mContext.getString(R.string.dispatch_cancelled) + timeStr;
			holder.dispatchCard.setEnabled(false);
		} else {
			holder.jobTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
			holder.time.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
		}

		// starttime is used only for an employee ("isddemp" "Y") whose starttime is set; otherwise
		// loadtime is used. A value equal to the asap string is shown as it is. Other values go
		// from "HHmm" to "hh:mm aa", so "1430" becomes "02:30 PM". A null loadtime adds nothing.
		if (dddispatchBean.isddemp == null ||
				( !dddispatchBean.isddemp.equalsIgnoreCase("Y")) ||
				dddispatchBean.starttime == null) {

			if (dddispatchBean.loadtime != null &&
					dddispatchBean.loadtime.equalsIgnoreCase(mContext.getString(R.string.asap)))
				timeStr = timeStr
						+ ", <font color = '"+color+"' >"
						+ mContext.getString(R.string.asap) + "</font>";
			else
				timeStr = timeStr
						+ (dddispatchBean.loadtime != null ? (", <font color = '"+color+"' >"
						+ DDUtility.changeDateFormat(dddispatchBean.loadtime, "HHmm",
						"hh:mm aa") + "</font>") : "");
		}
		else
		{
			// starttime is non-null here, since the branch above takes every null starttime.
			if (dddispatchBean.starttime != null &&
					dddispatchBean.starttime.equalsIgnoreCase(mContext.getString(R.string.asap)))
				timeStr = timeStr
						+ ", <font color = '"+color+"' >"
						+ mContext.getString(R.string.asap) + "</font>";
			else
				timeStr = timeStr
						+ ", <font color = '"+color+"' >"
						+ DDUtility.changeDateFormat(dddispatchBean.starttime, "HHmm",
						"hh:mm aa") + "</font>";

		}

		// A blank string is set as plain empty text instead of being parsed as HTML.
		if (timeStr.trim().length() > 0)
			holder.time.setText(DDUtility.getFromHtml(timeStr));
		else
			holder.time.setText("");

		// Without a makeup, the job title, new-truck label and on-site haul status keep their
		// reset state.
		if (dddispatchBean.makeup == null)
			return;

		// Each part is skipped when null, so compcode "A", jobnumber "12", crewletter "B" and
		// jobname "Main" give "A: 12 -B Main", with 12 in the row colour.
		String jobNameStr = "";
		jobNameStr = dddispatchBean.makeup.compcode != null ? dddispatchBean.makeup.compcode+ ": " : "";

		jobNameStr = jobNameStr
				+ (dddispatchBean.makeup.jobnumber != null ? ("<font color = '"+color+"'. >"
				+ dddispatchBean.makeup.jobnumber
				+ "</font> ")	: "");
		jobNameStr = jobNameStr
				+ (dddispatchBean.makeup.crewletter != null ? ("-" + dddispatchBean.makeup.crewletter): "");
		jobNameStr = jobNameStr
				+ (dddispatchBean.makeup.jobname != null ? (" " + dddispatchBean.makeup.jobname): "");

		// The title stays hidden only when all four parts are null.
		if (!TextUtils.isEmpty(jobNameStr)) {
			holder.jobTitle.setVisibility(View.VISIBLE);
			holder.jobTitle.setText(DDUtility.getFromHtml(jobNameStr));
		}

		if (dddispatchBean.isnewtruck != null
				&& dddispatchBean.isnewtruck.equalsIgnoreCase("Y")) {
			holder.newTruck.setVisibility(View.VISIBLE);
		} else {
			holder.newTruck.setVisibility(View.GONE);
		}

		// Only the value 1 counts as on-site; the text was chosen by isPast above.
		if (dddispatchBean.makeup.isonsitehaul == 1) {
			holder.onSiteHaulStatus.setVisibility(View.VISIBLE);
			holder.onSiteHaulStatus.setText(locationStr);
		} else {
			holder.onSiteHaulStatus.setVisibility(View.GONE);
		}

	}

	/**
	 * The button shows only for status "N" or "R". The listener captures this bean and holder, and
	 * rebinding replaces it.
	 */
	private void setJobStatus(final DDDispatchBean dddispatchBean,
								  ViewHolder holder) {
		if (dddispatchBean.status == null)
			return;

		if (dddispatchBean.status.equalsIgnoreCase("N")
				|| dddispatchBean.status.equalsIgnoreCase("R")) {
			holder.confirmFab.setVisibility(View.VISIBLE);
			holder.confirmFab.setOnClickListener(view -> invokeConfirmApi(dddispatchBean, holder));
		}
	}

	/**
	 * The progress dialog is dismissed in the callback before the result is checked. A null body
	 * shows server not reachable; returnCode 0 confirms the job. Errors and other return codes
	 * only dismiss the dialog.
	 */
	private void invokeConfirmApi(final DDDispatchBean dddispatchBean, ViewHolder holder) {
		((DDBaseActivity) mContext).showProgressDialog();
		DDConfrimJobApi api = new DDConfrimJobApi();
		api.performRequest(new DDConfirmJobRequest(dddispatchBean.ddpddispatchid), (baseAPIResponseBean, apiError) -> {
			((DDBaseActivity)mContext).dismissProgressDialog();
			if (apiError == APIError.NONE) {
				DDBaseResponseBean baseResponseBean = ( DDBaseResponseBean) baseAPIResponseBean ;

				if (baseResponseBean == null) {
					((DDBaseActivity) mContext).showDialogOk(
							null,
							mContext.getString(
									R.string.server_not_reachable));
				} else if (baseResponseBean.returnCode == 0) {

					// With status "C" in place, a later bind shows the Accepted badge to
					// sub-haulers and setJobStatus no longer shows the button, since "C" is
					// neither "N" nor "R".
					dddispatchBean.status =  confirmedStatusCode;
					holder.confirmFab.setVisibility(View.GONE);
					((DDBaseActivity) mContext).showDialogOk(
							null,
							mContext.getString(R.string.job_confirmed_successfully));
				}
			}
		});
	}

	/**
	 * The time text is not cleared here because both display paths set it on every bind.
	 */
	private void resetViews(ViewHolder holder) {
		holder.jobTitle.setVisibility(View.GONE);
		holder.newTruck.setVisibility(View.GONE);
		holder.confirmFab.setVisibility(View.GONE);
		holder.dispatchCard.setCardBackgroundColor(Color.WHITE);
		holder.mFBStatus.setVisibility(View.GONE);
		holder.mFBTitle.setVisibility(View.GONE);
		holder.onSiteHaulStatus.setVisibility(View.GONE);
		holder.dispatchCard.setEnabled(true);
		holder.acptDeclineStatus.setVisibility(View.GONE);
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mJobList.size();
	}

	/**
	 * Looks up the row's views once at creation so binds reuse the references.
	 */
	class  ViewHolder extends RecyclerView.ViewHolder {
		public TextView time;
		public TextView jobTitle;
		public TextView newTruck;
		public ImageButton confirmFab;
		public TextView mFBStatus;
		public TextView mFBTitle;
		public CardView dispatchCard;
		public TextView onSiteHaulStatus;
		public TextView acptDeclineStatus;

		public ViewHolder(View view) {
			super(view);
			time = view.findViewById(R.id.job_time);
			jobTitle = view.findViewById(R.id.job_name);
			confirmFab = view.findViewById(R.id.confirm_fab);
			mFBStatus = view.findViewById(R.id.fb_status);
			mFBTitle = view.findViewById(R.id.fb_status_title);
			newTruck = view.findViewById(R.id.new_truck);
			dispatchCard = view.findViewById(R.id.dispatch_card);
			onSiteHaulStatus = view.findViewById(R.id.onsite_haul_status);
			acptDeclineStatus = view.findViewById(R.id.acpt_decline_status);
		}
	}
}
