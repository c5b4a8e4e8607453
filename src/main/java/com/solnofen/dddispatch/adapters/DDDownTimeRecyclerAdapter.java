/*
 * Shows downtime records as rows with start time, end time, note, and delete and edit actions, and
 * it works through the DDDownTimeActivity that owns it. Delete asks for confirmation and then
 * posts the record id to "deleteFBDownTime.pl". On returnCode 0 it asks the activity to reload the
 * list and sets RESULT_OK. Edit starts DDAddDownTimeActivity for a result and passes it the record
 * along with extras copied from the activity's own intent. Subclasses supply itemClicked for taps
 * on the row itself.
 */
package com.solnofen.dddispatch.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDAddDownTimeActivity;
import com.solnofen.dddispatch.activities.DDDownTimeActivity;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDDownTimeRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDownTimeBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

import java.util.ArrayList;

public abstract class DDDownTimeRecyclerAdapter extends RecyclerView.Adapter<DDDownTimeRecyclerAdapter.ViewHolder> {

	/**
	 * Held by reference and indexed by bind position, so the row listeners read entries from this
	 * list.
	 */
	private ArrayList<DDDownTimeBean> downTimes;
	/**
	 * Fixed for the adapter's life, so the hidden buttons never need their visibility restored on
	 * a recycled row.
	 */
	private boolean hideEdit;
	private DDDownTimeActivity activity;

	public DDDownTimeRecyclerAdapter(ArrayList<DDDownTimeBean> downTimes,
									 DDDownTimeActivity downTimeActivity, boolean hideEdit) {
		this.activity = downTimeActivity;
		this.downTimes = downTimes;
		this.hideEdit = hideEdit;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.down_time_row, parent ,false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		// Times arrive as "MMddyyHHmm" and show as "h:mm aa", so "0315241430" becomes "2:30 PM".
		// An empty time shows blank.
		if ( !TextUtils.isEmpty(downTimes.get(position).starttime) ) {
			holder.mStart.setText(DDUtility.changeDateFormat(downTimes.get(position).starttime,
					"MMddyyHHmm", "h:mm aa"));
		} else {
			holder.mStart.setText("");
		}

		if ( !TextUtils.isEmpty(downTimes.get(position).endtime) ) {
			holder.mEnd.setText(DDUtility.changeDateFormat(downTimes.get(position).endtime,
					"MMddyyHHmm", "h:mm aa"));
		} else {
			holder.mEnd.setText("");
		}

		holder.mNotes.setText(downTimes.get(position).note);

		if (hideEdit) {
			holder.mDelete.setVisibility(View.GONE);
			holder.mEdit.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind, so the position they capture always matches the
		// row now bound.
		setTimeClickListener(holder, position);
	}

	private void setTimeClickListener(ViewHolder holder, int position) {
		holder.mDelete.setOnClickListener(view -> {
			AlertDialog.Builder builder = activity.createAlertBuilder(null,
					activity.getString(R.string.delete_record),
					activity.getString(R.string.no));
			builder.setPositiveButton(activity.getString(R.string.yes),
					(dialog, which) -> invokeDeleteDownTime(downTimes.get(position).downtimeid, position));

			builder.create().show();
		});

		holder.mEdit.setOnClickListener(view -> {
			Intent intent = new Intent(activity, DDAddDownTimeActivity.class);
			// The fbid, work date and start time extras come from the activity's own intent, so
			// the edit screen sees the same field bill and day.
			intent.putExtra("fbid", activity.getIntent().getStringExtra("fbid"));
			intent.putExtra("downid", downTimes.get(position).downtimeid);
			intent.putExtra("DOWNTIME", downTimes.get(position));
			intent.putExtra("work_date", activity.getIntent().getStringExtra("work_date"));
			intent.putExtra("start_time", activity.getIntent().getStringExtra("start_time"));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The ADD_DOWN request code lets the activity recognise the result when the edit
			// screen returns.
			activity.startActivityForResult(intent, activity.ADD_DOWN);
		});

		holder.itemView.setOnClickListener(v -> itemClicked());

	}

	/**
	 * Called for a tap anywhere on the row apart from the delete and edit buttons.
	 */
	public abstract void itemClicked();

	private void invokeDeleteDownTime(String downtimeid, int position) {

		// The request is built with null and then given only the downtime id to delete.
		DDDownTimeRequest request = new DDDownTimeRequest(null);
		request.downtimeid = downtimeid;

		activity.showProgressDialog();
		new DDCommonApi("deleteFBDownTime.pl").method(RequestMethod.POST).performRequest(request,
				(baseAPIResponseBean, apiError) -> {
					activity.dismissProgressDialog();
					// On an error the progress dialog is closed and the list is left unchanged.
					if (apiError != APIError.NONE) {
						return;
					}

					DDBaseResponseBean baseResponseBean = (DDBaseResponseBean) baseAPIResponseBean;
					// The activity reloads the list and RESULT_OK tells the activity's caller that
					// the downtimes changed.
					if (baseResponseBean.returnCode == 0) {
						activity.invokeDownTimeApi();
						activity.setResult(Activity.RESULT_OK);

					}
				});

	}

	@Override
	public int getItemCount() {
		return downTimes.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		
		public TextView mStart, mEnd, mDelete, mEdit, mNotes;

		public ViewHolder(View itemView) {
			super(itemView);

			mStart = itemView.findViewById(R.id.start_tv);
			mEnd = itemView.findViewById(R.id.end_tv);
			mDelete = itemView.findViewById(R.id.delete);
			mEdit = itemView.findViewById(R.id.edit);
			mNotes = itemView.findViewById(R.id.notes);
		}
	}


}
