/*
 * Shows one dispatch's details, held in mDispatchData from the launch intent. onCreate opens the
 * freight bill first if the intent names one, then fills the cards and registers a receiver. That
 * receiver redraws the freight bill card and the ETA sheet once a minute while the screen is
 * resumed, and reloads or leaves when a round refresh arrives. The freight bill card is drawn in a
 * fixed order: warnings, then the summary or round progress, then standby allowances, each step
 * able to change the card's final visibility. Results from the freight bill screen come back
 * through FB_REQ and replace the stored bill before the card is redrawn.
 */
package com.solnofen.dddispatch.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.adapters.DDTrucksRecyclerAdapter;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.fragments.DDDispatchDetailsFragment;
import com.solnofen.dddispatch.fragments.DDDispatchDirectionsFragment;
import com.solnofen.dddispatch.fragments.DDFBillSummaryFragment;
import com.solnofen.dddispatch.services.DDFileUploadService;
import com.solnofen.dddispatch.utilities.DDConstants;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDConfrimJobApi;
import com.solnofen.dddispatch.webservice.app.apis.DDFetchFBillDataApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDConfirmJobRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBillResponse;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBillSummaryBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import java.util.OptionalInt;
import java.util.stream.IntStream;

public class DDDispatchDetailsActivity extends DDBaseActivity {

    /**
     * Request code passed to startActivityForResult in navigateToFBillActivity and matched in
     * onActivityResult; the two must stay equal.
     */
    private static int FB_REQ = 88;
    /**
     * Almost every method reads this without a null check, so the launch intent is expected to
     * carry it.
     */
    private DDDispatchBean mDispatchData;
    private BroadcastReceiver mTimeBroadcastReceiver;
    /**
     * Kept in a field because the permission callback, which may run after makeCall returns, needs
     * the same intent to start the call.
     */
    private Intent mCallIntent;
    /**
     * Set in onPause and cleared in onResume; only the minute tick checks it, so round refreshes
     * and ETA refreshes still run while paused.
     */
    private boolean isPaused;
    private DDDispatchDetailsFragment mDispatchDetailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch_details);

        // The same key is used when the dispatch is passed on to the freight bill screen.
        mDispatchData = getIntent().getParcelableExtra("disapct_details");

        /*
        *  If freight bill ready to open, Opne it
        * */
        if(getIntent().getStringExtra("fbillid")!=null){
            // Runs before the toolbar and cards are set up, so a launch that names a freight bill
            // goes straight to it; navigateToFBillActivity reads fbillid from this intent before
            // it is removed.
            navigateToFBillActivity(false);
            getIntent().removeExtra("fbillid");
        }

        initLargeToolBar();

        setDataInUI();

        findViewById(R.id.fbill_card).setOnClickListener(view -> {
            navigateToFBillActivity(false);
        });

        registerTimeBroadCastReceiver();

        setFBCardDetails();

        setETABottomSheet();

        // Starts an upload for the app's working directory each time the screen is created,
        // independent of the dispatch shown.
        DDFileUploadService.uploadFile(getApplicationContext(), DDUtility.getDirectory());
    }


    private void registerTimeBroadCastReceiver() {
        // One receiver serves three actions: the system minute tick, a freight bill round refresh,
        // and an ETA refresh.
        mTimeBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The tick is matched exactly; the two custom actions are matched ignoring case.
                if(intent.getAction().compareTo(Intent.ACTION_TIME_TICK)==0){
                    if (isPaused) return;
                    setFBCardDetails();
                    setETABottomSheet();
                }else if(intent.getAction().equalsIgnoreCase("REFRESH_FB_ROUNDS")){
                    // A refresh for another bill id is ignored, but a missing id or a dispatch
                    // without a bill sends the user to the dispatch list instead.
                    String fbid = intent.getExtras().getString("fbid");
                    if (fbid != null && mDispatchData.fbill != null) {
                        if (fbid.equalsIgnoreCase(mDispatchData.fbill.freightbillid)) {
                            reloadFBData(fbid);
                        }
                    }else{
                        navigateToHome();
                    }
                }else if(intent.getAction().equalsIgnoreCase("refresh_eta")){
                    setETABottomSheet();
                }
            }
        };

        // Registered in onCreate and removed in onDestroy, so it stays registered through pause
        // and resume; isPaused alone keeps ticks from redrawing a hidden screen.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("REFRESH_FB_ROUNDS");
        intentFilter.addAction("refresh_eta");
        registerReceiver(mTimeBroadcastReceiver, intentFilter);
    }

    /**
     * Reopens the dispatch list for this dispatch id and finishes this screen so Back does not
     * return to it.
     */
    private void navigateToHome() {
        Intent intent = new Intent(this, DDDispatchActivity.class);
        intent.putExtra("ddpddispatchid", mDispatchData.ddpddispatchid);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the latest bill data for fbid and, on success, replaces mDispatchData.fbill and
     * redraws the card.
     */
    private void reloadFBData(String fbid) {
        if(fbid==null) return;
        // Clears the stored "fbid" preference to an empty string before the request starts.
        DDUtility.writeToSharedPreferences(this, "fbid", "");
        showProgressDialog();
        new DDFetchFBillDataApi().performRequest(new DDFBillRequest(fbid), (responseBean, apiError) -> {
            // The dialog is dismissed before any branch so it closes on success, server error and
            // network error alike.
            dismissProgressDialog();

            if (apiError == APIError.NONE) {
                DDBaseResponseBean response = (DDBaseResponseBean) responseBean;
                // A return code of 0 is success; any other code goes to handleError, and a
                // transport failure goes to manageApiError.
                if (response.returnCode == 0) {
                    DDFBillResponse dataResult = (DDFBillResponse) responseBean;
                    if (dataResult != null && dataResult.data != null) {
                        mDispatchData.fbill = dataResult.data;
                        setFBCardDetails();
                    }
                } else {
                    handleError(response.returnCode);
                }
            } else {
                manageApiError(apiError);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        showWarningMsg();
    }

    /**
     * Builds the freight bill card from mDispatchData.fbill; it is called at creation, on each
     * minute tick, after a reload and after the freight bill screen returns, so every step sets
     * visibility both ways rather than assuming a fresh layout.
     */
    private void setFBCardDetails() {
        // The card is hidden when there is no bill or when the "fb_test" boolean preference is
        // true.
        if (mDispatchData.fbill == null || DDUtility.readFromBooleanSharedPreferences(getApplicationContext(), "fb_test")) {
            findViewById(R.id.fbill_card).setVisibility(View.GONE);
            return;
        }

        // Default click on the warning opens the bill as not submitted; the signed-out and time
        // card branches below replace this listener, so it must be set first.
        findViewById(R.id.fb_submit_warning).setOnClickListener(view -> {
            navigateToFBillActivity(false);
        });
        findViewById(R.id.fbill_card).setVisibility(View.VISIBLE);
        // A bill that is signed out ("Y") and still has status N or O shows a submit warning whose
        // click opens the bill with isSubmitted true.
        if (mDispatchData.fbill.issignedout != null && mDispatchData.fbill.issignedout.equalsIgnoreCase("Y")
                && mDispatchData.fbill.status != null && (mDispatchData.fbill.status.equalsIgnoreCase("N") ||
                    mDispatchData.fbill.status.equalsIgnoreCase("O"))) {
            findViewById(R.id.fb_submit_warning).setVisibility(View.VISIBLE);
            TextView txtSignedWarning = findViewById(R.id.signed_warning);
            // A verbal sign-out uses a message with only the time; otherwise the message also
            // names signedoutby. Both convert signedoutat from the server pattern to a short
            // weekday form.
            if (mDispatchData.fbill.isverbalsignout != null && mDispatchData.fbill.isverbalsignout.equalsIgnoreCase("Y")) {
                txtSignedWarning.setText(DDUtility.getFromHtml(String.format(getString(R.string.self_signed_out_submit_your_freight_bill),
                        DDUtility.changeDateFormat(mDispatchData.fbill.signedoutat,"dd-MMM-yy hh.mm.ss.SSSSSS aa", "EEE MMM dd, h:mm aa"))));
            } else {
                txtSignedWarning.setText(DDUtility.getFromHtml(String.format(getString(R.string.signed_out_submit_your_freight_bill),
                        mDispatchData.fbill.signedoutby, DDUtility.changeDateFormat(mDispatchData.fbill.signedoutat, "dd-MMM-yy hh.mm.ss.SSSSSS aa", "EEE MMM dd, h:mm aa"))));
            }
            findViewById(R.id.fb_submit_warning).setOnClickListener(view -> {
                navigateToFBillActivity(true);
            });
        }else if(mDispatchData.fbill.status!=null && mDispatchData.fbill.status.equalsIgnoreCase("S")){
            // A bill with status S may still show a pending time card warning.
            setFBTimeCardWarning(mDispatchData.fbill.summaryData,mDispatchData.fbill.freightbillid);
        }

        if (mDispatchData.fbill.isonhold != null && mDispatchData.fbill.isonhold.equalsIgnoreCase("Y")) {
            findViewById(R.id.hold_status).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.hold_status).setVisibility(View.GONE);
        }

        if (mDispatchData.fbill.fbillnum != null)
            ((TextView) findViewById(R.id.fb_title)).setText(getString(R.string.title_activity_ddfrieght_bill) + "#  " + mDispatchData.fbill.fbillnum);

        /*
        * If there is summary for fbill to show or not
        * */
        int visibility = setFBSummary();

        // For an hourly rate the method stops here, so the card keeps the VISIBLE set above no
        // matter what setFBSummary returned, and standby allowances are not shown.
        if(mDispatchData.fbill.rateunit!=null && mDispatchData.fbill.rateunit.equalsIgnoreCase("HR")) return;

        /*
        * If stand by allowance to show or not
        * */
        visibility = setFBillStandBy(visibility);

        /*
        * Show or hide cardview for fb summary
        * */
        findViewById(R.id.fbill_card).setVisibility(visibility);
    }

    /**
     * Shows the time card warning only for a summary marked isddemp "Y" with an empty offdutytime;
     * both the warning and the "submit now" view then open the time card screen for fbid.
     */
    private void setFBTimeCardWarning(DDFBillSummaryBean summaryData, String fbid) {
        if(summaryData==null) return;
        TextView txtSignedWarning = findViewById(R.id.signed_warning);
        if(summaryData!=null && summaryData.isddemp!=null && summaryData.isddemp.equalsIgnoreCase("Y")
                && TextUtils.isEmpty(summaryData.offdutytime)){
            findViewById(R.id.fb_submit_warning).setVisibility(View.VISIBLE);
            txtSignedWarning.setText(DDUtility.getFromHtml(String.format(getString(R.string.you_timecard_pending))));

            findViewById(R.id.submit_time_now).setOnClickListener(view -> {
                gotoTimeCardScreen(fbid);
            });
            findViewById(R.id.submit_time_now).setVisibility(View.VISIBLE);

            findViewById(R.id.fb_submit_warning).setOnClickListener(view -> {
                gotoTimeCardScreen(fbid);
            });
        }
    }

    /**
     * Passes the bill id, work date and start time so the time card screen can be filled for this
     * dispatch.
     */
    private void gotoTimeCardScreen(String fbid) {
        Intent intent = new Intent(this, DDSubmitTimeCardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fbid", fbid);
        intent.putExtra("work_date", mDispatchData.workdt);
        intent.putExtra("start_time", mDispatchData.starttime);
        startActivity(intent);
    }

    /**
     * Takes the visibility worked out from the summary and returns VISIBLE if either standby
     * allowance is set. The card is shown when the summary is visible or any allowance exists, and
     * hidden only when both fail.
     */
    private int setFBillStandBy(int visibility) {
        if (mDispatchData.fbill.srcstandbyallow != null) {
            findViewById(R.id.stand_by_allowance).setVisibility(View.VISIBLE);
            TextView txtSource = findViewById(R.id.load_stand);
            txtSource.setVisibility(View.VISIBLE);
            txtSource.setText(DDUtility.getFromHtml(String.format(getString(R.string.load_1_s), mDispatchData.fbill.srcstandbyallow)));
            visibility = View.VISIBLE;
        }
        if (mDispatchData.fbill.dststandbyallow != null) {
            TextView txtDest = findViewById(R.id.dump_stand);
            txtDest.setVisibility(View.VISIBLE);
            findViewById(R.id.stand_by_allowance).setVisibility(View.VISIBLE);
            txtDest.setText(DDUtility.getFromHtml(String.format(getString(R.string.dump_1_s), mDispatchData.fbill.dststandbyallow)));
            visibility = View.VISIBLE;
        }

        return visibility;
    }

    /**
     * Returns VISIBLE or GONE for the card and fills either the summary fragment or the progress
     * text, based on bill status and the current time.
     */
    private int setFBSummary() {
        DDFBillSummaryFragment fragment;
        int visibility;
        TextView txtDetails = findViewById(R.id.fb_details);
        TextView txtOnsiteTracking = findViewById(R.id.onsite_haul_status);
        long currentEpoch = System.currentTimeMillis();
        // Status S or P shows the summary fragment in place of the progress details. Clicks in the
        // fragment are limited using the same pending time card test as setFBTimeCardWarning.
        if (mDispatchData.fbill.status != null && (mDispatchData.fbill.status.equalsIgnoreCase("S") || mDispatchData.fbill.status.equalsIgnoreCase("P"))) {
            fragment = (DDFBillSummaryFragment) getSupportFragmentManager().
                    findFragmentById(R.id.fb_summary);
            if (fragment != null) {
                fragment.setSummaryData(mDispatchData.fbill);
                fragment.changeDateTextSize();
                fragment.disableClicks(mDispatchData.fbill.status, mDispatchData.fbill.workdt,(mDispatchData.fbill.summaryData!=null && mDispatchData.fbill.summaryData.isddemp!=null && mDispatchData.fbill.summaryData.isddemp.equalsIgnoreCase("Y")
                                && TextUtils.isEmpty(mDispatchData.fbill.summaryData.offdutytime)));
            }
            visibility = View.VISIBLE;
            findViewById(R.id.details_parent).setVisibility(View.GONE);
            txtOnsiteTracking.setText(getString(R.string.onsite_haul_tracking_off));
        } else {
            // Before startshowfbillepoch nothing is shown.
            if (currentEpoch < mDispatchData.startshowfbillepoch) {
                visibility = View.GONE;
            } else {
                // Between the show time and the dispatch start, minutes left use integer division.
                // For example, 90,500 ms left gives 1 minute. A time exactly equal to
                // startshowfbillepoch fails both tests and falls to the round count branch.
                if(currentEpoch>mDispatchData.startshowfbillepoch && currentEpoch<mDispatchData.dispatchstartepoch){
                    long minutesLeft = (mDispatchData.dispatchstartepoch-currentEpoch)/(1000 * 60);
                    txtDetails.setText(String.format(getString(R.string.your_shift_starts_in),minutesLeft));
                    txtOnsiteTracking.setText(getString(R.string.short_distance_haul_add_rounds_manually));

                }else {
                    // The current round text is left out when currround is null or "0", and a null
                    // noofrounds is shown as "0".
                    String currentRoundText = (mDispatchData.fbill.currround != null && !mDispatchData.fbill.currround.equalsIgnoreCase("0")) ? String.format(getString(R.string.your_round_trips), mDispatchData.fbill.currround) : "";
                    txtDetails.setText(DDUtility.getFromHtml(currentRoundText + String.format(getString(R.string.your_made_trips), mDispatchData.fbill.noofrounds != null ? mDispatchData.fbill.noofrounds : "0")));
                    txtOnsiteTracking.setText(getString(R.string.short_distance_haul_add_rounds_manually));
                }
                visibility = View.VISIBLE;
            }
        }

        // Onsite tracking visibility changes only when the card will be visible; when it is GONE
        // the view is left as it was.
        if(visibility==View.VISIBLE){
            if(mDispatchData.makeup!=null && mDispatchData.makeup.isonsitehaul==1){
                //Show onsite tracking
                txtOnsiteTracking.setVisibility(View.VISIBLE);
            }else{
                //Hide onsite tracking
                txtOnsiteTracking.setVisibility(View.GONE);
            }
        }

        return visibility;
    }

    /**
     * Forwards the round and bill ids from this screen's intent, then removes them so later card
     * clicks open the bill without them. CLEAR_TOP reuses an existing freight bill screen on the
     * stack.
     */
    private void navigateToFBillActivity(boolean isSubmitted) {
        Intent intent = new Intent(this, DDFreightBillActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fbillroundid", getIntent().getStringExtra("fbillroundid"));
        intent.putExtra("disapct_details", mDispatchData);
        intent.putExtra("fbillid", getIntent().getStringExtra("fbillid"));
        intent.putExtra("IS_SUBMITTED",isSubmitted);

        getIntent().removeExtra("fbillid");
        getIntent().removeExtra("fbillroundid");

        startActivityForResult(intent, FB_REQ);
    }

    /**
     * "Nowork" and "Workcancel" dispatches show only the no-work card and skip every other card.
     * Otherwise the two fragments are found by id in the layout, and the other cards are filled
     * from the same dispatch.
     */
    private void setDataInUI() {
        if (mDispatchData != null && mDispatchData.disptype != null) {
            if(mDispatchData.disptype.equalsIgnoreCase("Nowork")){
                showNoworkCard(getString(R.string.no_work_for_you_on_1s));
                return;
            }else if(mDispatchData.disptype.equalsIgnoreCase("Workcancel")){
                showNoworkCard(getString(R.string.job_cancelled_on));
                return;
            }
        }

        mDispatchDetailsFragment = (DDDispatchDetailsFragment) getSupportFragmentManager().
                findFragmentById(R.id.dispatch_details_card);
        mDispatchDetailsFragment.setDispatchDetails(mDispatchData);

        DDDispatchDirectionsFragment dispatchDirectionsFragment = (DDDispatchDirectionsFragment)
                getSupportFragmentManager().
                        findFragmentById(R.id.dispatch_directions_card);
        dispatchDirectionsFragment.setDirectionDetails(mDispatchData);

        setInstructionDetails();

        setTrucksDetails();

        setJobConfirmView();

        setSafetyNotes();
    }

    /**
     * The no-work card replaces the scrolling content; the message is formatted with workdtstr and
     * hidden when there is no date, and the notes view is hidden when there are no notes.
     */
    private void showNoworkCard(String noworkmessage) {
        findViewById(R.id.nowork_card).setVisibility(View.VISIBLE);
        findViewById(R.id.nested_scroll).setVisibility(View.GONE);
        TextView txtNowork = findViewById(R.id.nowork_message);
        TextView txtDispatchNotes = findViewById(R.id.disp_notes_nowork);
        if (mDispatchData.workdtstr != null) {
            txtNowork.setText(String.format(noworkmessage, mDispatchData.workdtstr));
        } else {
            txtNowork.setVisibility(View.GONE);
        }

        if (mDispatchData.dispnotes != null)
            txtDispatchNotes.setText(mDispatchData.dispnotes);
        else
            txtDispatchNotes.setVisibility(View.GONE);
    }

    /**
     * Calls the contact phone from the profile. When the permission is already granted, the
     * permission callback is invoked directly with a granted result, so both paths start the call
     * in one place.
     */
    public void makeCall() {
        mCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DDDispatchApp.getAppInstance().profileBean.contactph));
        // With no app to handle the call intent, a dialog is shown and no permission is requested.
        if (mCallIntent.resolveActivity(getPackageManager()) != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                checkPermissions(Manifest.permission.CALL_PHONE, DDConstants.CALL_REQUEST);
            } else {
                onRequestPermissionsResult(DDConstants.CALL_REQUEST, null, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } else {
            showDialogOk(null, getString(R.string.corresponding_app_not_found));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Must match the request code used in makeCall.
        if (requestCode == DDConstants.CALL_REQUEST) {
            // An empty grantResults array is treated as a refusal and shows the failure dialog.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mCallIntent != null) {
                    startActivity(mCallIntent);
                }
            } else {
                showDialogOk(null, getString(R.string.failed_make_call));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Shows the truck list horizontally and starts at the driver's own truck. With no items the
     * list and both arrows are hidden, but the arrow listeners are still attached.
     */
    private void setTrucksDetails() {

        RecyclerView trucksView = findViewById(R.id.trucks_rv);
        Button rightArrow = findViewById(R.id.right_arrow);
        Button leftArrow = findViewById(R.id.left_arrow);
        TextView txtTrucksCardTitle = findViewById(R.id.truck_card_details);

        if (mDispatchData.makeup != null && mDispatchData.makeup.truckdetailsstr != null)
            txtTrucksCardTitle.setText(mDispatchData.makeup.truckdetailsstr);

        if (mDispatchData.makeup != null && mDispatchData.makeup.items != null && mDispatchData.makeup.items.size() > 0) {
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            trucksView.setLayoutManager(layoutManager);
            DDTrucksRecyclerAdapter trucksAdapter = new DDTrucksRecyclerAdapter(mDispatchData.makeup.items);
            trucksView.setAdapter(trucksAdapter);
            trucksView.scrollToPosition(scrollPos());
        } else {
            trucksView.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
        }

        setClickListeners(trucksView, rightArrow, leftArrow);
    }

    /**
     * Returns the index of the first item whose trucknumber matches the profile tractor, ignoring
     * case, or 0 when there is no match or no tractor. For example, tractor "t12" over items T5,
     * T12 gives 1.
     */
    private int scrollPos() {
        if (mDispatchData.makeup != null && mDispatchData.makeup.items != null) {
            if (DDDispatchApp.getAppInstance().profileBean != null && DDDispatchApp.getAppInstance().profileBean.tractor != null) {
                // Both branches return the same index; the stream form needs API level 24 and the
                // loop covers older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    OptionalInt indexOpt = IntStream.range(0, mDispatchData.makeup.items.size())
                            .filter(i -> DDDispatchApp.getAppInstance().profileBean.tractor.equalsIgnoreCase(mDispatchData.makeup.items.get(i).trucknumber))
                            .findFirst();

                    return indexOpt.isPresent() ? indexOpt.getAsInt() : 0;
                } else {
                    for (int i = 0; i < mDispatchData.makeup.items.size(); i++) {
                        if (DDDispatchApp.getAppInstance().profileBean.tractor.equalsIgnoreCase(mDispatchData.makeup.items.get(i).trucknumber)) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    private void setClickListeners(RecyclerView trucksView, View rightArrow, View leftArrow) {
        LinearLayoutManager manager = (LinearLayoutManager) trucksView.getLayoutManager();
        trucksView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the right arrow once the last item is visible and shows the left arrow
                // once the first item has scrolled off. For example, with 6 items and the last
                // visible position 5, 5+1 >= 6 hides the right arrow.
                int totalItemCount = manager.getItemCount();
                int lastVisibleItem = manager.findLastVisibleItemPosition();
                int firstVisibleItem = manager.findFirstVisibleItemPosition();

                if (totalItemCount > 0 && (lastVisibleItem+1) >= totalItemCount) {
                    rightArrow.setVisibility(View.GONE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }

                if (firstVisibleItem > 0) {
                    leftArrow.setVisibility(View.VISIBLE);
                } else {
                    leftArrow.setVisibility(View.GONE);
                }
            }
        });

        rightArrow.setOnClickListener(view -> {
            int lastIndex = manager.findLastVisibleItemPosition();
            int scrollMargin = manager.getChildAt(lastIndex - 1) != null ? view.getWidth() : manager.getChildAt(0).getWidth();
            // When the last visible position is two short of the item count, only one item is left
            // off screen, so the list smooth scrolls to the end instead of scrolling by a width.
            // For example, 10 items with last visible 8 gives 10.
            lastIndex += 2;
            if (lastIndex == manager.getItemCount()) {
                trucksView.smoothScrollToPosition(manager.getItemCount());
            } else {
                trucksView.scrollBy(scrollMargin, 0);
            }
        });

        leftArrow.setOnClickListener(view -> {
            // previousIndex is the first visible position minus one, so it is 0 when position 1 is
            // first; then the list smooth scrolls to the start, and otherwise scrolls back by one
            // item's width.
            int currentIndex = manager.findFirstVisibleItemPosition() + 1;
            View v = manager.getChildAt(currentIndex);
            int scrollMargin = v != null ? v.getWidth() : manager.getChildAt(0).getWidth();
            int previousIndex = currentIndex - 2;
            if (previousIndex == 0) {
                trucksView.smoothScrollToPosition(0);
            } else {
                trucksView.scrollBy(scrollMargin * -1, 0);
            }
        });
    }

    /**
     * Counts each instruction that is shown and hides the whole instructions card when the count
     * is 0 or there is no makeup data.
     */
    private void setInstructionDetails() {
        int jobDetailsCount = 0;
        TextView txtPo = findViewById(R.id.material_po_details);
        TextView txtQuarry = findViewById(R.id.query_po_details);

        if(mDispatchData.makeup ==null){
            findViewById(R.id.dispatch_instructions_card).setVisibility(View.GONE);
            return;
        }

        jobDetailsCount += showMakeupData(mDispatchData.makeup.cbtarpload, findViewById(R.id.tarp_load));

        jobDetailsCount += showMakeupData(mDispatchData.makeup.cbhalftxok, findViewById(R.id.half_trans));

        jobDetailsCount += showMakeupData(mDispatchData.makeup.cbroughtw, findViewById(R.id.hard_body));

        jobDetailsCount += showMakeupData(mDispatchData.makeup.cbditchgate, findViewById(R.id.ditch_gate));

        jobDetailsCount += showMakeupData(mDispatchData.makeup.stickycbdumpfee, findViewById(R.id.dump_fee));

        jobDetailsCount += showMakeupData(mDispatchData.makeup.stickycbcertifiedpr,findViewById(R.id.certified_pr));

        // Both the union flag view and the union job info view are driven by stickycbuniond, so
        // each adds to the count.
        jobDetailsCount += showMakeupData(mDispatchData.makeup.stickycbuniond,findViewById(R.id.union));

        jobDetailsCount += showMakeupData(mDispatchData.makeup.stickycbuniond,findViewById(R.id.txt_union_job_info));

        // Any non-null PO value counts and is shown, including an empty string.
        if (mDispatchData.makeup.matpo != null) {
            jobDetailsCount += 1;
            findViewById(R.id.material_po_title).setVisibility(View.VISIBLE);
            txtPo.setText(mDispatchData.makeup.matpo);
            txtPo.setVisibility(View.VISIBLE);
        }

        if (mDispatchData.makeup.quarrypo != null) {
            jobDetailsCount += 1;
            txtQuarry.setVisibility(View.VISIBLE);
            findViewById(R.id.quarry_po_title).setVisibility(View.VISIBLE);
            txtQuarry.setText(mDispatchData.makeup.quarrypo);
        }

        if (jobDetailsCount > 0) {
            findViewById(R.id.dispatch_instructions_card).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.dispatch_instructions_card).setVisibility(View.GONE);
        }
    }

    /**
     * Returns 1 and shows the view when val is "Y" ignoring case, else returns 0; it never hides
     * the view.
     */
    private int showMakeupData(String val, View view) {
        int count = 0;
        if (val != null && val.equalsIgnoreCase("Y")) {
            count++;
            view.setVisibility(View.VISIBLE);
        }
        return count;
    }

    /**
     * Only dispatches whose work date is after today get the confirm button. It is shown for
     * status N or R, though the click listener is attached whatever the status.
     */
    private void setJobConfirmView() {
        /*
        ** Job confirm view set or not
        */
        if (mDispatchData.workdt != null && DDUtility.isDateAfterToday(mDispatchData.workdt)) {

            if (mDispatchData.status.equalsIgnoreCase("N") || mDispatchData.status.equalsIgnoreCase("R")) {
                findViewById(R.id.confirm_fab).setVisibility(View.VISIBLE);
            }

            findViewById(R.id.confirm_fab).setOnClickListener(view -> invokeConfirmApi());
        }
    }

    /**
     * Notes start truncated to the view's max lines with a "read more" suffix. A tap toggles
     * between full text and the 5-line truncated form.
     */
    private void setSafetyNotes() {
        /*
        * Set safety notes
         */
        if (mDispatchData.makeup != null && mDispatchData.makeup.safetynotes != null) {
            findViewById(R.id.safety_notes_card).setVisibility(View.VISIBLE);
            TextView safetyNotes = findViewById(R.id.safety_notes);
            safetyNotes.setText(mDispatchData.makeup.safetynotes);
            makeTextViewResizable(safetyNotes, safetyNotes.getMaxLines(), DDUtility.getFromHtml(getString(R.string.read_more)));

            safetyNotes.setOnClickListener(view -> {
                // Integer.MAX_VALUE marks the expanded state, so a tap there collapses and
                // truncates again.
                if (safetyNotes.getMaxLines() == Integer.MAX_VALUE) {
                    safetyNotes.setMaxLines(5);
                    makeTextViewResizable(safetyNotes, safetyNotes.getMaxLines(), DDUtility.getFromHtml(getString(R.string.read_more)));
                } else {
                    String text = safetyNotes.getLayout().getText().toString();
                    // Shown text that differs from the full notes means it was truncated, so it is
                    // expanded; notes that already fit stay as they are.
                    if (!text.equalsIgnoreCase(mDispatchData.makeup.safetynotes)) {
                        safetyNotes.setMaxLines(Integer.MAX_VALUE);
                        safetyNotes.setText(mDispatchData.makeup.safetynotes);
                    }
                }
            });
        }else{
            findViewById(R.id.safety_notes_card).setVisibility(View.GONE);
        }
    }

    /**
     * Truncates tv to maxLine lines with expandText appended, once, after the next layout pass.
     */
    public void makeTextViewResizable(final TextView tv,
                                      final int maxLine, final CharSequence expandText) {

        // The tag keeps the first text set, so later calls do not overwrite it with truncated
        // text.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself at once so the truncation runs only for this layout
                // pass.
                obs.removeOnGlobalLayoutListener(this);
                int lineEndIndex;
                // A maxLine of 0 or less truncates after the first line; text with fewer lines
                // than maxLine is left unchanged.
                if (maxLine <= 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                } else {
                    if (tv.getLineCount() < maxLine)
                        return;
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                }
                // This keeps the text up to the end of line maxLine, minus room for expandText
                // plus three characters, then appends expandText. For example, a line end of 200
                // and a 9-character expandText keep the first 188 characters; lines shorter than
                // that room keep nothing. The trailing space is trimmed again before the append.
                String text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - (expandText.length() + 3))) + " ";
                SpannableStringBuilder ssb = new SpannableStringBuilder(text.trim());
                ssb.append(expandText);
                tv.setText(ssb);

            }
        });

    }

    /**
     * Confirms the dispatch with the server. On success it marks the local copy "C" and hides the
     * button, so the screen matches without a reload.
     */
    private void invokeConfirmApi() {
        showProgressDialog();
        new DDConfrimJobApi().performRequest(new DDConfirmJobRequest(mDispatchData.ddpddispatchid),
                (responseBean, apiError) -> {
                    dismissProgressDialog();
                    if (apiError == APIError.NONE) {
                        DDBaseResponseBean baseResponseBean = (DDBaseResponseBean) responseBean;
                        // A null response with no API error is shown as the server being
                        // unreachable.
                        if(baseResponseBean == null){
                            showDialogOk(null,getString(R.string.server_not_reachable));
                        }else if (baseResponseBean.returnCode == 0) {
                            showSnackBar(findViewById(R.id.coordnate), getString(R.string.dispatch_confirmed));
                            mDispatchData.status = "C";
                            findViewById(R.id.confirm_fab).setVisibility(View.GONE);
                        }
                    } else {
                        manageApiError(apiError);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the null check covers a destroy before the
        // receiver was created.
        if (mTimeBroadcastReceiver != null)
            unregisterReceiver(mTimeBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FB_REQ) {
            // The freight bill screen returns the updated bill under "fbid"; the card is redrawn
            // only for RESULT_OK with that extra.
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("fbid")) {
                    mDispatchData.fbill = data.getParcelableExtra("fbid");
                    setFBCardDetails();
                }
            }
        }
    }

    @Override
    public void bottomSheetShowing(int height) {
        // Pads the bottom of the scrolling content by the sheet's height so the last cards can
        // scroll clear of the sheet.
        findViewById(R.id.nested_scroll).setPadding(0,0,0,height);
    }
}
