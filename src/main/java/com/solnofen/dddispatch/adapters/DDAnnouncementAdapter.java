/*
 * Binds announcement beans to RecyclerView rows, filling each row's title, its body with HTML
 * markup removed, and a relative creation time. Each row is tinted white or highlighted depending
 * on whether the announcement has been acknowledged. The adapter reads the list passed to its
 * constructor, so later changes to that list appear only after the owner notifies the adapter. Row
 * taps go to the supplied listener with the bean and the position captured when the row was bound.
 * The context is used only to resolve background colours.
 */
package com.solnofen.dddispatch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDAnnouncementBean;

import java.util.ArrayList;

/*****************************************************************
 * DDAnnouncementAdapter
 *****************************************************************/

public class DDAnnouncementAdapter extends RecyclerView.Adapter<DDAnnouncementAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied, so getItemCount and binding always see the caller's current
     * list.
     */
    private ArrayList<DDAnnouncementBean> mList;
    /**
     * Must be non-null by the time a bound row is tapped, because the click lambda calls it
     * without a check.
     */
    private AnnouncementClickListener itemClickListener;


    /**
     * Receives the tapped bean together with the index it had when its row was last bound.
     */
    public interface AnnouncementClickListener {
             void onAnnouncementItemClickListener(DDAnnouncementBean selectedBean, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAnnouncementTitle;
        public TextView txtAnnouncement;
        public TextView txtAnnouncedTime;
        public ConstraintLayout cardAnnouncementItem;

        /**
         * Looks up the four child views once per holder, so later binds do not search the view
         * tree again.
         */
        public ViewHolder(View v) {
            super(v);
            txtAnnouncementTitle = v.findViewById(R.id.txt_announcement_title);
            txtAnnouncement = v.findViewById(R.id.txt_announcement);
            txtAnnouncedTime = v.findViewById(R.id.txt_announced_time);
            cardAnnouncementItem = v.findViewById(R.id.layout_notification);
        }
    }
    public DDAnnouncementAdapter(ArrayList<DDAnnouncementBean> list , AnnouncementClickListener clickListener, Context context) {
        this.mList = list;
        this.itemClickListener=clickListener;
        this.mContext =context;
    }

    @Override
    public DDAnnouncementAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row layout's params are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_announcement, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final DDAnnouncementBean selectedBean = mList.get(position);
        // A null entry returns before any view is touched, so a recycled holder keeps its previous
        // text, colour and click listener.
        if (selectedBean == null) {
            return;
        }
        setAnnouncementDetails(selectedBean,holder);
        // The captured position goes stale if items are inserted or removed without this row being
        // rebound.
        holder.itemView.setOnClickListener(view -> itemClickListener.onAnnouncementItemClickListener(selectedBean,position));
    }
    /** Method to set details of announcement bean */
    private void setAnnouncementDetails(DDAnnouncementBean selectedBean, DDAnnouncementAdapter.ViewHolder holder) {
        if (selectedBean != null){
            holder.txtAnnouncementTitle.setText(selectedBean.title != null ? selectedBean.title : "");
            String announcement = "";
            if (selectedBean.announcement != null && !selectedBean.announcement.isEmpty()) {
                // fromHtml resolves tags and entities, and String.valueOf then drops the styling
                // spans; for example "<b>Hi</b> &amp; bye" is shown as plain "Hi & bye".
                announcement = String.valueOf(HtmlCompat.fromHtml(selectedBean.announcement, HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            holder.txtAnnouncement.setText(announcement != null ? announcement : "");
            // A null createdat is replaced by an empty string, so getRelativeTime never receives
            // null.
            holder.txtAnnouncedTime.setText(DDUtility.getRelativeTime(selectedBean.createdat != null ? selectedBean.createdat :""));
            // Acknowledged announcements get a white background, unread ones are highlighted
            if(selectedBean.ackat != null && !selectedBean.ackat.isEmpty()){
                holder.cardAnnouncementItem.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
            }else {
                holder.cardAnnouncementItem.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_notification_unread_status));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so the list must not be null.
        return mList.size();
    }
}
