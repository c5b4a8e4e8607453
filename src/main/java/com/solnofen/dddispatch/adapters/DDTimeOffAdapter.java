/*
 * Binds each DDTimeOff's formattedDescription into a row and sets its colour and tap by the
 * editable flag. An editable row's tap copies its id, start and end dates, reason code and
 * description into the extras that DDTimeOffRequestActivity reads. It starts that screen for
 * result with DDTimeOffActivity's request code, so the list screen gets the result. The context
 * must be an Activity for that call.
 */
package com.solnofen.dddispatch.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDTimeOffActivity;
import com.solnofen.dddispatch.activities.DDTimeOffRequestActivity;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTimeOff;

import java.util.ArrayList;

/**
 * Rows of DDTimeOffActivity. A row of an editable time off (editable == 1) opens
 * DDTimeOffRequestActivity to change or delete it; the others are shown greyed.
 */
public class DDTimeOffAdapter extends RecyclerView.Adapter<TimeOffViewHolder> {

    private Context context;
    private ArrayList<DDTimeOff> timeOffs;

    public DDTimeOffAdapter(Context context, ArrayList<DDTimeOff> timeOffs) {
        this.context = context;
        this.timeOffs = timeOffs;
    }

    @Override
    public TimeOffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_off_row, parent, false);
        return new TimeOffViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeOffViewHolder holder, int position) {
        final DDTimeOff timeOff = timeOffs.get(position);
        holder.vacText.setText(timeOff.formattedDescription);
        // Only the value 1 counts as editable; any other value is shown read-only.
        if (timeOff.editable == 1) {
            holder.vacText.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, DDTimeOffRequestActivity.class);
                intent.putExtra(DDTimeOffRequestActivity.TIME_OFF_ID, timeOff.timeoffid);
                intent.putExtra(DDTimeOffRequestActivity.START_DATE, timeOff.startdate);
                intent.putExtra(DDTimeOffRequestActivity.END_DATE, timeOff.enddate);
                // The reason code travels under REASON, which the request screen puts straight
                // into its reason field.
                intent.putExtra(DDTimeOffRequestActivity.REASON, timeOff.reasoncode);
                intent.putExtra(DDTimeOffRequestActivity.DESCRIPTION, timeOff.description);
                ((Activity) context).startActivityForResult(intent, DDTimeOffActivity.VACATION_REQUEST);
            });
        } else {
            holder.vacText.setTextColor(ContextCompat.getColor(context, R.color.grey_828282));
            // Clearing matters because holders are recycled: a holder that last showed an editable
            // row would otherwise still open the editor.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return timeOffs.size();
    }
}
