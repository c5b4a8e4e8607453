/*
 * Shows the user's time-off entries as a list and on a calendar, both filled from the shared
 * DDTimeOffDataManager after its list API returns. The add button opens DDTimeOffRequestActivity,
 * and an OK result from it reloads the data and marks this screen's own result OK for its caller.
 */
package com.solnofen.dddispatch.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.adapters.DDTimeOffAdapter;
import com.solnofen.dddispatch.utilities.DDTimeOffDataManager;
import com.solnofen.dddispatch.views.DDCalendar;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

public class DDTimeOffActivity extends DDBaseActivity {

    /**
     * Request code matched in onActivityResult for the time-off request screen.
     */
    public static int VACATION_REQUEST = 3;
    private DDTimeOffDataManager mVacationManager;
    private RecyclerView mVacationDetailsLV;
    private DDCalendar mCalendarView;

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation);
        initViews();
    }

    private void initViews(){
        initToolbar();
        mCalendarView = findViewById(R.id.calendar_view);
        mVacationDetailsLV = findViewById(R.id.vacationDetails);
        mVacationDetailsLV.setLayoutManager(new LinearLayoutManager(this));
        readVacationDetails();
        setOnClickListeners();
    }

    private void setOnClickListeners(){
        findViewById(R.id.add).setOnClickListener(v -> {
           Intent intent = new Intent(DDTimeOffActivity.this, DDTimeOffRequestActivity.class);
           startActivityForResult(intent, VACATION_REQUEST);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == VACATION_REQUEST){
                if(mVacationManager == null)
                    mVacationManager = DDTimeOffDataManager.getVacationManagerInstance();
                // Tells this screen's caller that the time-off data changed.
                setResult(RESULT_OK);
                readVacationDetails();
            }
        }
    }

    private void readVacationDetails(){
        // The manager is fetched again on each load; the list and calendar read vacationData and
        // vacations from it once the callback reports success.
        mVacationManager = DDTimeOffDataManager.getVacationManagerInstance();
        // The callback dismisses the progress dialog whatever the outcome.
        showProgressDialog();
        mVacationManager.invokeVacationListApi((error, returnCode) -> {
            dismissProgressDialog();
            if(error == APIError.NONE){
                // Only returnCode 0 refreshes the views; other codes go to handleError.
                if(returnCode == 0){
                    setDetailsToUI();
                }else{
                    handleError(returnCode);
                }
            }else{
                manageApiError(error);
            }
        });
    }

    private void setDetailsToUI(){
        // A new adapter is set on every reload rather than the old one being updated.
        mVacationDetailsLV.setAdapter(new DDTimeOffAdapter(this, mVacationManager.vacationData));
        mCalendarView.updateCalendar(mVacationManager.vacations);
    }
}
