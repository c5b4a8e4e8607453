/*
 * Holds the bill's image list by reference, binding each DDScaleTagBean's caption into a row and
 * loading its picture through DDImageDownloader. Delete goes through a yes/no dialog to
 * deleteScaleTag, which calls the common API with the image's fbimageid and, on return code 0,
 * removes the bean from that same list and refreshes. setDisableDelete hides the delete control on
 * rows bound after it is called.
 */
package com.solnofen.dddispatch.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDBaseActivity;
import com.solnofen.dddispatch.dialogs.DDImageViewDialog;
import com.solnofen.dddispatch.utilities.DDImageDownloader;
import com.solnofen.dddispatch.webservice.app.DDWebServiceConstants;
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDScaleTagDeleteRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDScaleTagBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import java.util.ArrayList;

/**
 * The freight bill's uploaded images. A tap shows the image; delete asks first and removes it on
 * the server (deleteScaleTag.pl), then from the list.
 */
public class DDScaleTagRecyclerAdapter extends RecyclerView.Adapter<DDScaleTagRecyclerAdapter.ViewHolder> {

    private ArrayList<DDScaleTagBean> mScaleTags;
    private DDBaseActivity mActivity;
    private String mFreightBillId;
    /**
     * Read at bind time only; rows already on screen keep their state until they are rebound or
     * the adapter is notified.
     */
    private boolean isDisableDelete;

    public DDScaleTagRecyclerAdapter(ArrayList<DDScaleTagBean> scaleTags, DDBaseActivity activity, String freightBillId) {
        this.mScaleTags = scaleTags;
        this.mActivity = activity;
        this.mFreightBillId = freightBillId;
    }

    public void setDisableDelete(boolean disableDelete) {
        this.isDisableDelete = disableDelete;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scale_tag_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DDScaleTagBean bean = mScaleTags.get(position);
        holder.mCaption.setText(bean.caption);
        // A download is started on every bind, for the URL of the bean now at this position.
        new DDImageDownloader().inTo(holder.mImage, bean.imgurl, false);
        holder.mImage.setOnClickListener(v -> new DDImageViewDialog(mActivity, bean.imgurl, null, null).show());
        holder.mDelete.setVisibility(isDisableDelete ? View.GONE : View.VISIBLE);
        // The listener is set even when delete is hidden, because a view that is GONE takes no
        // taps.
        holder.mDelete.setOnClickListener(v -> {
            AlertDialog.Builder builder = mActivity.createAlertBuilder(null, mActivity.getString(R.string.delete_record), mActivity.getString(R.string.no));
            builder.setPositiveButton(mActivity.getString(R.string.yes), (dialog, which) -> deleteScaleTag(bean));
            builder.create().show();
        });
    }

    /**
     * The progress dialog covers the whole call and is dismissed first in the callback, whatever
     * the outcome.
     */
    private void deleteScaleTag(DDScaleTagBean bean) {
        mActivity.showProgressDialog();
        new DDCommonApi(DDWebServiceConstants.DELETE_SCALE_TAG).performRequest(new DDScaleTagDeleteRequest(bean.fbimageid), (response, error) -> {
            mActivity.dismissProgressDialog();
            if (error == APIError.NONE) {
                DDBaseResponseBean responseBean = (DDBaseResponseBean) response;
                if (responseBean.returnCode == 0) {
                    // Removes by object, the first element equal to the bean, rather than by
                    // position, so the right row goes even if others moved; notifyDataSetChanged
                    // then rebinds every row.
                    mScaleTags.remove(bean);
                    notifyDataSetChanged();
                } else if (responseBean.returnCode == -1) {
                    mActivity.handleError(responseBean.returnCode);
                } else {
                    mActivity.showDialogOk(null, mActivity.getString(R.string.unable_delete));
                }
            } else {
                mActivity.manageApiError(error);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mScaleTags == null ? 0 : mScaleTags.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;
        TextView mCaption;
        View mDelete;

        ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.scale_tag_img);
            mCaption = itemView.findViewById(R.id.scale_tag_caption);
            mDelete = itemView.findViewById(R.id.scale_tag_delete);
        }
    }
}
