/*
 * Shows training time entries as rows with start time, end time and note, and forwards delete,
 * edit and row taps to the listener given at construction. Each bind fills the row from the list
 * item at its position and then reattaches all three click handlers, so a recycled row always
 * reports the item it currently shows.
 */
package com.solnofen.dddispatch.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTrainingTimeBean;

import java.util.ArrayList;

public class DDTrainingTimeRecyclerAdapter extends RecyclerView.Adapter<DDTrainingTimeRecyclerAdapter.ViewHolder> {

    private ArrayList<DDTrainingTimeBean> trainingTimes = new ArrayList<>();
    private DDTrainingItemClickListener trainingItemClickListener;
    /**
     * Fixed for the adapter's life; when false, binding hides both the delete and edit buttons of
     * every row, and nothing ever makes them visible again.
     */
    private boolean isDeleteVisible;

    public DDTrainingTimeRecyclerAdapter(ArrayList<DDTrainingTimeBean> trainings, DDTrainingItemClickListener trainingItemClickListener,boolean isDeleteVisible) {
        this.trainingItemClickListener = trainingItemClickListener;
        // The caller's list is kept by reference, so the field's initial empty list is replaced
        // and any later change to the caller's list shows through getItemCount and binding.
        this.trainingTimes = trainings;
        this.isDeleteVisible=isDeleteVisible;
    }

    /**
     * Three callbacks, each given the item of the row that was touched: the delete button, the
     * edit button, or the whole row.
     */
    public interface DDTrainingItemClickListener {
        void itemDelete(DDTrainingTimeBean ddTrainingTimeBean);
        void itemEdit(DDTrainingTimeBean ddTrainingTimeBean);
        void itemClicked(DDTrainingTimeBean ddTrainingTimeBean);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.down_time_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(!isDeleteVisible){
            holder.mDelete.setVisibility(View.GONE);
            holder.mEdit.setVisibility(View.GONE);
        }
        // Times arrive as MMddyyHHmm; for example "0315241430" displays as "2:30 PM". An empty
        // value shows blank.
        if(!TextUtils.isEmpty(trainingTimes.get(position).starttime)){
            holder.mStart.setText(DDUtility.changeDateFormat(trainingTimes.get(position).starttime,"MMddyyHHmm","h:mm aa"));
        }else {
            holder.mStart.setText("");
        }
        if(!TextUtils.isEmpty(trainingTimes.get(position).endtime)){
            holder.mEnd.setText(DDUtility.changeDateFormat(trainingTimes.get(position).endtime,"MMddyyHHmm","h:mm aa"));
        }else {
            holder.mEnd.setText("");
        }
        holder.mNotes.setText(trainingTimes.get(position).note);
        setTimeClickListener(holder, position);

    }

    /**
     * Each handler looks up the item by the position captured at bind time when the click happens,
     * and the handlers are set again on every bind.
     */
    private void setTimeClickListener(ViewHolder holder, int position) {
        holder.mDelete.setOnClickListener(view -> trainingItemClickListener.itemDelete(trainingTimes.get(position)));
        holder.mEdit.setOnClickListener(view -> trainingItemClickListener.itemEdit(trainingTimes.get(position)));
        holder.itemView.setOnClickListener(view -> trainingItemClickListener.itemClicked(trainingTimes.get(position)));
    }

    @Override
    public int getItemCount() {
        return trainingTimes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row, so binding does no view searches.
         */
        public TextView mStart, mEnd, mDelete, mEdit,mNotes;

        public ViewHolder(View v) {
            super(v);
            mStart = v.findViewById(R.id.start_tv);
            mEnd = v.findViewById(R.id.end_tv);
            mDelete = v.findViewById(R.id.delete);
            mEdit = v.findViewById(R.id.edit);
            mNotes = v.findViewById(R.id.notes);
        }

    }
}
