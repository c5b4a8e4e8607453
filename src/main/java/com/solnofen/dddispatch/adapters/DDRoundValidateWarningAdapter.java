/*
 * Shows each DDFBRoundValidateBean's msg in one row; callers subclass it to supply itemClicked,
 * the only action. The list is held by reference, so changes made elsewhere show after a notify,
 * and a null list gives an empty view.
 */
package com.solnofen.dddispatch.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBRoundValidateBean;

import java.util.ArrayList;

/**
 * Lists validation warnings. A tap hands the warning's field name and the height of the tapped
 * row to itemClicked.
 */
public abstract class DDRoundValidateWarningAdapter extends RecyclerView.Adapter<DDRoundValidateWarningAdapter.ViewHolder> {

    private ArrayList<DDFBRoundValidateBean> mWarnings;

    public DDRoundValidateWarningAdapter(ArrayList<DDFBRoundValidateBean> warnings) {
        this.mWarnings = warnings;
    }

    /**
     * Called from the row's click listener on the main thread; the height is read from the view at
     * tap time, so it is the laid-out height in pixels.
     */
    protected abstract void itemClicked(String field, int viewHeight);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.round_warning_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DDFBRoundValidateBean bean = mWarnings.get(position);
        holder.mMessage.setText(bean.msg);
        holder.itemView.setOnClickListener(v -> itemClicked(bean.dbfield, v.getHeight()));
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the adapter can be built before the warnings arrive.
        return mWarnings == null ? 0 : mWarnings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mMessage;

        ViewHolder(View itemView) {
            super(itemView);
            mMessage = itemView.findViewById(R.id.warning_msg);
        }
    }
}
