/*
 * Lists one kind of non-billable time for a record and lets the user add, edit or delete entries.
 * The kind is chosen by the integer "NON_BILLABLE" intent extra, which defaults to training. In
 * onCreate the kind sets the fetch and delete script names and the title, then the list is fetched
 * and the listeners are wired. Adding or editing opens DDAddNonBillableTimeActivity for a result.
 * A successful result there, or a successful delete here, fetches the list again and sets
 * RESULT_OK so the caller can refresh too.
 */
package com.solnofen.dddispatch.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.adapters.DDTrainingTimeRecyclerAdapter;
import com.solnofen.dddispatch.webservice.app.common.DDCommonApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDDownTimeRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDNonBillableTimeRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTrainingTimeBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTrainingTimeResponse;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class DDNonBillableTimeActivity
        extends DDBaseActivity
        implements DDTrainingTimeRecyclerAdapter.DDTrainingItemClickListener {
    /**
     * Values of the "NON_BILLABLE" extra; the same extra is read again in navigateToAddTime and
     * getID, so all three switches must stay in step.
     */
    public static final int TRAINING = 0;
    public static final int TRAILER_SWAP = 1;
    public static final int CLEANING = 2;
    /**
     * Request code for both adding and editing; onActivityResult uses it to tell this screen's
     * result apart from others.
     */
    private static int ADD_TRAINING = 10;
    /**
     * Script names chosen by manageNonBillableType; they stay null if the extra holds a value
     * other than the three constants.
     */
    private String fetchURL = null;
    private String deleteURL = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_time);
        initViews();
    }

    private void initViews() {
        initToolbar();
        // The kind must be set before invokeTimesApi runs, because the fetch uses fetchURL.
        manageNonBillableType(getIntent().getIntExtra("NON_BILLABLE", TRAINING));
        invokeTimesApi();
        setOnClickListener();
    }

    private void manageNonBillableType(int type) {
        // An unknown type matches no case, so the URLs stay null and the title is left as
        // initToolbar set it.
        switch (type) {
            case TRAINING: {
                fetchURL = "getTrainingtimes.pl";
                deleteURL = "deleteFBTrainingTime.pl";
                setTitle(getString(R.string.training_time));
                break;
            }
            case TRAILER_SWAP: {
                fetchURL = "getSwitchingtimes.pl";
                deleteURL = "deleteFBSwitchingTime.pl";
                setTitle(getString(R.string.trailer_swap));
                break;
            }
            case CLEANING: {
                fetchURL = "getCleaningtimes.pl";
                deleteURL = "deleteFBCleaningTime.pl";
                setTitle(getString(R.string.equipment_cleaning));
                break;
            }
        }
    }

    private void setOnClickListener() {
        final FloatingActionButton fab = findViewById(R.id.add_down_time);
        // A null bean means a new entry, so no id or existing bean is passed on.
        fab.setOnClickListener(v -> {
            navigateToAddTime(null);
        });
        RecyclerView recyclerView = findViewById(R.id.down_times);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // By precedence this reads dy > 0 || (dy < 0 && fab.isShown()), so the button
                // hides on any vertical scroll while it is visible and comes back once scrolling
                // goes idle.
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    fab.show();
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void navigateToAddTime(DDTrainingTimeBean timeBean) {
        Intent intent = new Intent(this, DDAddNonBillableTimeActivity.class);
        // The record id, work date and start time received by this screen are passed through
        // unchanged to the add screen.
        intent.putExtra("fbid", getIntent().getStringExtra("fbid"));
        intent.putExtra("work_date", getIntent().getStringExtra("work_date"));
        intent.putExtra("start_time", getIntent().getStringExtra("start_time"));
        intent.putExtra("NON_BILLABLE", getIntent().getIntExtra("NON_BILLABLE", TRAINING));
        // Only edits carry "traningid" and the full bean under "DOWNTIME"; their absence is what
        // makes the add screen treat the entry as new.
        if (null != timeBean) {
            intent.putExtra("traningid", getID(timeBean));
            intent.putExtra("DOWNTIME", timeBean);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, ADD_TRAINING);
    }

    /**
     * Each kind keeps its id in a different bean field; for example with CLEANING this returns
     * timeBean.cleaningtimeid. An unknown kind returns null.
     */
    private String getID(DDTrainingTimeBean timeBean) {
        String id = null;
        switch (getIntent().getIntExtra("NON_BILLABLE", TRAINING)) {
            case TRAINING: {
                id = timeBean.trainingtimeid;
                break;
            }
            case TRAILER_SWAP: {
                id = timeBean.switchingtimeid;
                break;
            }
            case CLEANING: {
                id = timeBean.cleaningtimeid;
                break;
            }
        }
        return id;
    }

    private void setAdapter(ArrayList<DDTrainingTimeBean> timeBeans) {
        RecyclerView recyclerView = findViewById(R.id.down_times);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL));
        TextView noRecordsTV = findViewById(R.id.no_records_tv);
        // A null or empty list shows the "no records" text and hides the list instead of building
        // an adapter.
        if (null == timeBeans || timeBeans.size() < 1) {
            noRecordsTV.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noRecordsTV.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            DDTrainingTimeRecyclerAdapter adapter
                    = new DDTrainingTimeRecyclerAdapter(timeBeans, this, true);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * GETs the chosen script with the record id and fills the list. On a transport error, a
     * nonzero returnCode or null data the list is left as it was and nothing is shown.
     */
    public void invokeTimesApi() {
        showProgressDialog();
        DDCommonApi api = new DDCommonApi(fetchURL);
        api.method(RequestMethod.GET).responseClass(DDTrainingTimeResponse.class)
                .performRequest(new DDDownTimeRequest(getIntent().getStringExtra("fbid")),
                        (baseAPIResponseBean, error) -> {
                            dismissProgressDialog();
                            if (error == APIError.NONE) {
                                DDBaseResponseBean response =
                                        (DDBaseResponseBean) baseAPIResponseBean;
                                if (response.returnCode == 0) {
                                    DDTrainingTimeResponse timeResponse =
                                            (DDTrainingTimeResponse) baseAPIResponseBean;
                                    if (null != timeResponse && null != timeResponse.data) {
                                        setAdapter(timeResponse.data);
                                    }
                                }
                            }
                        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved add or edit refreshes the list, and RESULT_OK passes the change on to whoever
        // opened this screen.
        if (requestCode == ADD_TRAINING && resultCode == RESULT_OK) {
            invokeTimesApi();
            setResult(RESULT_OK);
        }
    }

    @Override
    public void itemClicked(DDTrainingTimeBean timeBean) {
        navigateToAddTime(timeBean);
    }

    @Override
    public void itemDelete(DDTrainingTimeBean trainingTimeBean) {
        // Asks for confirmation first; only the "yes" button sends the delete request.
        AlertDialog.Builder alertBuilder
                = createAlertBuilder(null,
                getString(R.string.delete_record),
                getString(R.string.no));
        alertBuilder.setPositiveButton(getString(R.string.yes),
                (dialog, which) -> invokeDeleteTime(getID(trainingTimeBean)));
        alertBuilder.create().show();
    }

    @Override
    public void itemEdit(DDTrainingTimeBean trainingTimeBean) {
        navigateToAddTime(trainingTimeBean);
    }

    private void invokeDeleteTime(String id) {
        // The request carries only the entry id, POSTed to the delete script for the current kind.
        DDNonBillableTimeRequest request = new DDNonBillableTimeRequest(null);
        request.id = id;
        showProgressDialog();
        new DDCommonApi(deleteURL).method(RequestMethod.POST)
                .performRequest(request, (baseAPIResponseBean, error) -> {
                    dismissProgressDialog();
                    if (error == APIError.NONE) {
                        DDBaseResponseBean response =
                                (DDBaseResponseBean) baseAPIResponseBean;
                        // Only a zero returnCode counts as success; any other outcome leaves the
                        // list unchanged and shows no message.
                        if (response.returnCode == 0) {
                            invokeTimesApi();
                            setResult(RESULT_OK);
                        }
                    }
                });
    }
}
