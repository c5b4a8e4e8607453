/*
 * Lists the down times for the freight bill whose id comes in the fbid extra, and lets the driver
 * add one. The floating button starts DDAddDownTimeActivity for a result, passing on fbid,
 * work_date and start_time. A RESULT_OK reply reloads the list through invokeDownTimeApi and marks
 * this activity's own result OK for its caller. The button hides while the list scrolls and comes
 * back when scrolling stops.
 */
package com.solnofen.dddispatch.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.adapters.DDDownTimeRecyclerAdapter;
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDDownTimeRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDownTimeBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDownTimeResponse;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class DDDownTimeActivity extends DDBaseActivity {
    private DDDownTimeRecyclerAdapter downTimeRecyclerAdapter;
    /**
     * Request code for adding a down time, checked in onActivityResult.
     */
    public int ADD_DOWN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_time);
        initViews();
    }

    private void initViews() {
        initToolbar();
        setTitle(getString(R.string.down_time));
        invokeDownTimeApi();
        setOnClickListener();
    }

    private void setOnClickListener() {
        FloatingActionButton addDownTime = findViewById(R.id.add_down_time);
        addDownTime.setOnClickListener(v -> {
            Intent intent = new Intent(DDDownTimeActivity.this, DDAddDownTimeActivity.class);
            intent.putExtra("fbid", getIntent().getStringExtra("fbid"));
            intent.putExtra("work_date", getIntent().getStringExtra("work_date"));
            intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, ADD_DOWN);
        });
        RecyclerView recyclerView = findViewById(R.id.down_times);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // && binds tighter than ||, so any downward scroll hides the button, and an upward
                // scroll hides it only while it is shown.
                if (dy > 0 || dy < 0 && addDownTime.isShown())
                    addDownTime.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Each stop of scrolling brings the button back, whichever direction hid it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addDownTime.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    private void setAdapter(ArrayList<DDDownTimeBean> data) {
        RecyclerView recyclerView = findViewById(R.id.down_times);
        // Add the divider only once, the list is reloaded after each new down time
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL));
        }
        TextView noRecordsTv = findViewById(R.id.no_records_tv);
        // A null or empty list swaps the list for the no-records text.
        if (data == null || data.size() < 1) {
            noRecordsTv.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noRecordsTv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on every reload, with itemClicked overridden by an empty
            // body.
            downTimeRecyclerAdapter = new DDDownTimeRecyclerAdapter(data, this, false) {
                @Override
                public void itemClicked() {

                }
            };
            recyclerView.setAdapter(downTimeRecyclerAdapter);
        }
    }

    /**
     * Shows the progress dialog, then sends a GET to getDownTimes.pl with the fbid extra; every
     * reply dismisses the dialog. Only an error-free reply with return code 0 and non-null data
     * changes the list, so any other reply leaves the previous rows on screen.
     */
    public void invokeDownTimeApi() {
        showProgressDialog();
        new DDCommonApi("getDownTimes.pl")
                .method(RequestMethod.GET)
                .responseClass(DDDownTimeResponse.class)
                .performRequest(new DDDownTimeRequest(getIntent().getStringExtra("fbid")), (responseBean, apiError) -> {
                    dismissProgressDialog();
                    if (apiError == APIError.NONE) {
                        if (((DDBaseResponseBean) responseBean).returnCode == 0) {
                            DDDownTimeResponse downTimeResponse = ((DDDownTimeResponse) responseBean);
                            if (downTimeResponse == null || downTimeResponse.data == null) return;
                            setAdapter(downTimeResponse.data);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_DOWN && resultCode == Activity.RESULT_OK) {
            invokeDownTimeApi();
            // Setting RESULT_OK passes the news of the added down time on to whatever started this
            // activity.
            setResult(Activity.RESULT_OK);
        }
    }
}
