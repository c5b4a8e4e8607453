/*
 * Lists trucks in a sorted order, each row showing its display order, a multi-line description and
 * an icon. The icon is colored only for the truck whose number matches the tractor in the
 * logged-in user's profile, read from the application singleton at bind time.
 */
package com.solnofen.dddispatch.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTruckBean;

import java.util.ArrayList;
import java.util.Collections;

public class DDTrucksRecyclerAdapter extends RecyclerView.Adapter<DDTrucksRecyclerAdapter.ViewHolder> {

    ArrayList<DDTruckBean> mTrucks=new ArrayList<DDTruckBean>();
    /**
     * Sorts the caller's list in place by the trucks' natural ordering, so the caller also sees it
     * sorted; a null list fails here.
     */
    public DDTrucksRecyclerAdapter(ArrayList<DDTruckBean> companyTrucks) {
        this.mTrucks=companyTrucks;
        Collections.sort(mTrucks);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trucks_row, parent, false);

        return new ViewHolder(v);
    }

    @Override

    public void onBindViewHolder(final ViewHolder holder,final int position)
    {

        // Forced visible on every bind.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.countTV.setText(mTrucks.get(position).displayorder);

        // Joins name, number and start time with newlines, skipping nulls; for example name "Unit
        // A", number "42" and no start time gives "Unit A\n42". With no name the text starts with
        // a newline.
        String textTruck = "";
        if(mTrucks.get(position).truckname!=null){
            textTruck = mTrucks.get(position).truckname;
        }

        if(mTrucks.get(position).trucknumber!=null){
            textTruck += "\n" + mTrucks.get(position).trucknumber;
        }

        if(mTrucks.get(position).starttime!=null){
            textTruck += "\n" + mTrucks.get(position).starttime;
        }

        holder.truckDetails.setText(textTruck);

        // Compared ignoring case, so a profile tractor "t42" marks truck number "T42" in color; a
        // missing profile, tractor or truck number gives the grey icon.
        if(mTrucks.get(position).trucknumber!=null
        && DDDispatchApp.getAppInstance().profileBean!=null
                && DDDispatchApp.getAppInstance().profileBean.tractor!=null
                && DDDispatchApp.getAppInstance().profileBean.tractor.equalsIgnoreCase(mTrucks.get(position).trucknumber)){
            holder.trucksImage.setImageResource(R.drawable.ic_truck_color_42px);
        }else {
            holder.trucksImage.setImageResource(R.drawable.ic_truck_grey);
        }


    }

    @Override
    public int getItemCount() {
        return mTrucks.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView countTV;
        public TextView truckDetails;
        public ImageView trucksImage;

        public ViewHolder(View v) {
            super(v);
            countTV = v.findViewById(R.id.count_tv);
            truckDetails = v.findViewById(R.id.truck_details_tv);
            trucksImage = v.findViewById(R.id.truck_iv);

        }
    }
}
