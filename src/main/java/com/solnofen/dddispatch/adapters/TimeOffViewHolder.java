/*
 * Holds a time-off row's single text view, found once by id when the holder is built.
 */
package com.solnofen.dddispatch.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;

class TimeOffViewHolder extends RecyclerView.ViewHolder {

    public TextView vacText;

    public TimeOffViewHolder(View view) {
        super(view);
        this.vacText = view.findViewById(R.id.text);
    }
}
