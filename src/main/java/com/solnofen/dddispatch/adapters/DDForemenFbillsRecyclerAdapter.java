/*
 * Lists foremen field-bill documents as rows titled either foremen copy or final copy, depending
 * on doctype. Tapping a row passes that entry's filename and the tapped view's context to a new
 * DDAWSFileDownloadManager, which handles the file from there.
 */
package com.solnofen.dddispatch.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDBaseActivity;
import com.solnofen.dddispatch.utilities.DDAWSFileDownloadManager;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDForemenBillsBean;

import java.util.ArrayList;

public class DDForemenFbillsRecyclerAdapter extends RecyclerView.Adapter<DDForemenFbillsRecyclerAdapter.ViewHolder> {

	/**
	 * The constructor replaces this empty list with the caller's list; the adapter holds that list
	 * by reference.
	 */
	private ArrayList<DDForemenBillsBean> fbills = new ArrayList<DDForemenBillsBean>();
	private DDBaseActivity activity;
	private String fbid;

	public DDForemenFbillsRecyclerAdapter(ArrayList<DDForemenBillsBean> fbills) {
		this.fbills = fbills;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
										 int viewType) {

		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.foreman_fbill_row, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {

		// Set visible on every bind so a recycled row always shows.
		viewHolder.itemView.setVisibility(View.VISIBLE);

		if (fbills.get(position).doctype != null) {

			// doctype "draft" shows the foremen copy title and any other value shows the final
			// copy title. A null doctype shows the final copy title, as the layout does.
			if (fbills.get(position).doctype.equalsIgnoreCase("draft"))
				viewHolder.titleTV.setText(viewHolder.fbillImg.getContext().getString(R.string.foremen_copy));
			else
				viewHolder.titleTV.setText(viewHolder.fbillImg.getContext().getString(R.string.final_copy));
		} else {
			viewHolder.titleTV.setText(viewHolder.fbillImg.getContext().getString(R.string.final_copy));
		}

		// The listener captures the bound position and is replaced on each bind. Constructing the
		// download manager is the whole action, and the object is not kept.
		viewHolder.itemView.setOnClickListener(v -> {
			new DDAWSFileDownloadManager(v.getContext(), fbills.get(position).filename);
		});

	}

	@Override
	public int getItemCount() {
		return fbills.size();
	}

	public class ViewHolder extends
			RecyclerView.ViewHolder {
		public ImageView fbillImg;
		public TextView titleTV;


		public ViewHolder(View itemView) {
			super(itemView);

			// Besides being found here, the image view is used only as a source of a Context for
			// strings.
			fbillImg = itemView.findViewById(R.id.truck_iv);
			titleTV = itemView.findViewById(R.id.title);

		}
	}


}
