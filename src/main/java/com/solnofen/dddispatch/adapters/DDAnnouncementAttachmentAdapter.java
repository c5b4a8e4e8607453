/*
 * Shows an announcement's attachments as rows with the file name and a type icon, and reports row
 * taps to the supplied listener with the bean and its position at bind time. The icon is chosen by
 * an exact, case-sensitive match on attachtype. Only "pdf" gets the PDF icon; "png", "jpg", null
 * and every other value end on the image icon. The context is used only to load those drawables.
 */
package com.solnofen.dddispatch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementAttachmentBean;

import java.util.ArrayList;

/*****************************************************************
 * DDAnnouncementAttachmentAdapter
 *****************************************************************/

public class DDAnnouncementAttachmentAdapter extends RecyclerView.Adapter<DDAnnouncementAttachmentAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference; binding and getItemCount read the caller's list directly.
     */
    private ArrayList<DDAnnouncementAttachmentBean> mList;
    /**
     * Called without a null check when a row is tapped, so it must be set by then.
     */
    private AttachmentClickListener itemClickListener;

    public interface AttachmentClickListener {
             void onAttachmentClicked(DDAnnouncementAttachmentBean selectedBean, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAttachmentName;
        public ImageView imgAttachmentType;

        public ViewHolder(View v) {
            super(v);
            txtAttachmentName = v.findViewById(R.id.txt_attachment_name);
            imgAttachmentType = v.findViewById(R.id.img_attachment_type);
        }
    }
    /**
     * Context comes first here, while DDAnnouncementAdapter's constructor takes it last.
     */
    public DDAnnouncementAttachmentAdapter(Context context, ArrayList<DDAnnouncementAttachmentBean> list, AttachmentClickListener clickListener) {
        this.mList = list;
        this.itemClickListener=clickListener;
        this.mContext =context;
    }

    @Override
    public DDAnnouncementAttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_announcement_attachments, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DDAnnouncementAttachmentBean selectedBean = mList.get(position);
        // Skipping a null entry leaves a recycled holder showing whatever it displayed before.
        if (selectedBean == null) {
            return;
        }
        setAttachmentDetails(selectedBean, holder);
        // The position is fixed at bind time and is not refreshed if the list shifts without a
        // rebind.
        holder.itemView.setOnClickListener(view -> itemClickListener.onAttachmentClicked(selectedBean,position));
    }
    /** Method to set details of attachment bean */
    private void setAttachmentDetails(DDAnnouncementAttachmentBean selectedBean, DDAnnouncementAttachmentAdapter.ViewHolder holder) {
        // A null file name shows as empty text rather than the literal "null".
        holder.txtAttachmentName.setText(selectedBean.filename != null ? selectedBean.filename : "");
        // A null attachtype counts as an unknown type. Matching is exact and case-sensitive, so
        // any other value gets the layout's default icon.
        switch (selectedBean.attachtype != null ? selectedBean.attachtype : ""){
            // Both "png" and "jpg" load the same drawable as the default branch, so a value such
            // as "PNG" still gets the image icon.
            case "png":
                holder.imgAttachmentType.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_image_file));
                break;
            // This is the only case that changes the icon.
            case "pdf":
                holder.imgAttachmentType.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_pdf_file));
                break;
            case "jpg":
            default:
                holder.imgAttachmentType.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_image_file));
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Reads the size on each call, so the list must not be null.
        return mList.size();
    }
}
