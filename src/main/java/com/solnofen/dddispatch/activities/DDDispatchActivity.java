/*
 * Shows the driver's dispatch list, switched between recent and past, and fills the navigation
 * drawer with the profile name, email, driver photo and truck photo. Each resume reloads the list
 * through invokeDispatchApi, whose reply goes to setDataInList. That method fills the adapter,
 * saves any sign-out warning to shared preferences, and can open a dispatch's details or an
 * accept/decline dialog chosen from the launch intent's extras. The text of mDispatchBtn is the
 * shared state: it names the list the button will load next, so the list on screen is the other
 * one. Resume registers the ETA receiver and pause unregisters it, and the clock-out button
 * carries a red count badge.
 */
package com.solnofen.dddispatch.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.adapters.DDDispatchRecyclerAdapter;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.dialogs.DDBottomAlertDialog;
import com.solnofen.dddispatch.services.DDFileUploadService;
import com.solnofen.dddispatch.utilities.DDConstants;
import com.solnofen.dddispatch.utilities.DDImageDownloader;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.views.CountDrawable;
import com.solnofen.dddispatch.webservice.app.DDWebServiceConstants;
import com.solnofen.dddispatch.webservice.app.apis.DDDispatchApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDDispatchRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchResponse;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.google.android.material.navigation.NavigationView;

import java.io.File;

public class DDDispatchActivity extends DDAcceptDeclineDispatchActivity {

    private RecyclerView mDispatchRecyclerView;
    private DrawerLayout mDrawerLayout;
    private Button mDispatchBtn;
    /**
     * Request code matched in onActivityResult; a RESULT_OK reply with it reloads the header
     * images and reopens the drawer. Being static, it is shared by every instance of this
     * activity.
     */
    public static int IMAGE_UPDATE;
    private NavigationView mNavigationView;
    private DDDispatchRecyclerAdapter mDispatchRecyclerAdapter;
    private ImageButton mPendingClockOutButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch);
        initViews();
    }

    /**
     * Order matters: the fields are looked up before loadImages and setClickListener run, and both
     * use mNavigationView, mDispatchBtn and the other views set here.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_black_24px);
        mDispatchRecyclerView = findViewById(R.id.dispatch_rv);
        mDrawerLayout = findViewById(R.id.drawer);


        mDispatchBtn = findViewById(R.id.dispatch_btn);
        mNavigationView = findViewById(R.id.nav_view);
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        mDispatchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadImages();
        setClickListener();

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS};

        checkPermissions(permissions, DDConstants.WRITE_EXTERNAL_STORAGE_REQUEST);
        // Without the location permission the driver is told why it is needed; Agree asks for it.
        if (DDUtility.isLocPermissionProvided(this) == 0)
            showLocEnableDialog();

        // Runs on every creation of the activity and hands the directory to the upload service
        // with the application context, which outlives this activity.
        String dir = DDUtility.getDirectory();

        DDFileUploadService.uploadFile(getApplicationContext(),dir);

    }

    /**
     * Fills the drawer header from the profile held by the app instance; with no profile the
     * header is left as laid out. Both photos are fetched from TRUCK_IMAGE_URL plus the stored
     * file name, and each is skipped when its name is null.
     */
    private void loadImages() {
        if (DDDispatchApp.getAppInstance().profileBean != null) {
            View headerView = mNavigationView.getHeaderView(0);
            TextView userNameTV = headerView.findViewById(R.id.user_name);
            TextView emailTV = headerView.findViewById(R.id.email);
            userNameTV.setText(DDDispatchApp.getAppInstance().profileBean.getName());
            emailTV.setText(DDDispatchApp.getAppInstance().profileBean.googleaccount);
            final ImageView truckImg = headerView.findViewById(R.id.truck_img);
            if (DDDispatchApp.getAppInstance().profileBean.driverimg != null) {
                ImageView personImg = headerView.findViewById(R.id.person_img);
                new DDImageDownloader().inTo(personImg, DDWebServiceConstants.TRUCK_IMAGE_URL + DDDispatchApp.getAppInstance().profileBean.driverimg, true);
            }
            if (DDDispatchApp.getAppInstance().profileBean.truckimg != null) {
                new DDImageDownloader().inTo(truckImg, DDWebServiceConstants.TRUCK_IMAGE_URL + DDDispatchApp.getAppInstance().profileBean.truckimg, new DDImageDownloader.ImageCallback() {
                    @Override
                    public void success() {
                        // The truck photo switches to centre crop only once it has loaded, so a
                        // failed download keeps the view's own scale type.
                        truckImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void failed() {

                    }
                });
            }
        }
    }

    /**
     * Reloads the list on every return to the screen, passing true so the list type is kept rather
     * than toggled. The clock-out badge is also redrawn from the app-wide notification count each
     * time, which plays the sound again whenever that count is above zero.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initLargeToolBar();
        showProgressDialog();
        invokeDispatchApi(true);
        setETABottomSheet();
        registerEtaReceiver();
        setClockoutCount(DDDispatchApp.getAppInstance().totalNotificationCount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerEtaReceiver in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterETAReceiver();
    }

    private void setClickListener() {
        // A tap switches between recent and past, but the label changes only once the call
        // succeeds.
        mDispatchBtn.setOnClickListener(view -> {
                showProgressDialog();
                invokeDispatchApi(false);
        });
        mNavigationView.setNavigationItemSelectedListener(menuItem -> {
            mDrawerLayout.closeDrawers();
            switch (menuItem.getItemId()) {
                case R.id.action_contacts:
                    Intent intent = new Intent(DDDispatchActivity.this, DDContactsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case R.id.action_calendar:
                    Intent timeOffIntent = new Intent(DDDispatchActivity.this, DDTimeOffActivity.class);
                    timeOffIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(timeOffIntent);
                    break;
                case R.id.action_settings:
                    Intent settingsIntent = new Intent(this, DDSettingsActivity.class);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(settingsIntent);
                    break;
            }

            // Returning false leaves the tapped item unhighlighted in the drawer.
            return false;
        });
        // A pull-to-refresh reloads the list on screen without a progress dialog; the spinner is
        // stopped in the response handler on success.
        mSwipeRefreshLayout.setOnRefreshListener(() -> invokeDispatchApi(true));


        // The truck photo and cover edit open the dialog for the truck image, and the person photo
        // and profile edit open it for the driver image.
        View headerView = mNavigationView.getHeaderView(0);
        headerView.findViewById(R.id.truck_img).setOnClickListener(view -> showBottomDialog(true));
        headerView.findViewById(R.id.person_img).setOnClickListener(view -> showBottomDialog(false));
        headerView.findViewById(R.id.cover_edit).setOnClickListener(view -> showBottomDialog(true));
        headerView.findViewById(R.id.profile_edit).setOnClickListener(view -> showBottomDialog(false));
        mPendingClockOutButton = findViewById(R.id.clock_warn);
        mPendingClockOutButton.setOnClickListener(view -> {
            Intent intent = new Intent(DDDispatchActivity.this, DDPendingClockoutListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    private void showBottomDialog(boolean isForTruck) {
        DDBottomAlertDialog dialog = new DDBottomAlertDialog(this, isForTruck);
        dialog.show();
    }

    // INVOKE getDispatch api

    public void invokeDispatchApi(boolean isRefreshing) {
        // The label names the list a tap will load. Example: the label reads past, so the recent
        // list is on screen; a tap sends isPast 1, while a refresh inverts the test, sends 0 and
        // reloads recent.
        int isPast = mDispatchBtn.getText().toString().equals(getString(R.string.past)) ? 1 : 0;
        if (isRefreshing) {
            // A refresh keeps the list currently shown instead of toggling it
            isPast = !mDispatchBtn.getText().toString().equals(getString(R.string.past))?1:0;
        }
        // Copied into a final local because isPast is reassigned above and the lambda below needs
        // it.
        int finalIsPast = isPast;
        new DDDispatchApi().performRequest(new DDDispatchRequest(isPast), (responseBean, apiError) -> {
            dismissProgressDialog();
            if (apiError == APIError.NONE) {
                if (responseBean == null) {
                    showDialogOk(null, getString(R.string.server_not_reachable));
                } else if (((DDBaseResponseBean) responseBean).returnCode == 0) {
                    // On success a refresh only stops the spinner, while a tap swaps the label to
                    // name the other list: after the past list loads, past becomes recent.
                    if (isRefreshing) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else
                        mDispatchBtn.setText(mDispatchBtn.getText().toString().equals(getString(R.string.past)) ? getString(R.string.recent) : getString(R.string.past));
                    setDataInList((DDDispatchResponse) responseBean, finalIsPast);
                } else if (((DDBaseResponseBean) responseBean).returnCode == -2) {
                    handleError(-1);
                    return;
                } else {
                    handleError(((DDBaseResponseBean) responseBean).returnCode);
                }
            } else {
                manageApiError(apiError);
            }
            // Cleared after setDataInList has read them, so a deep-linked dispatch is acted on
            // only by this reply and later resumes or refreshes just show the list.
            getIntent().removeExtra("ddpddispatchid");
            getIntent().removeExtra("fbillid");
        });
    }


    /**
     * An empty or missing list shows the no-dispatch text and returns before the sign-out warning
     * is touched, so a previously stored warning stays in preferences.
     */
    private void setDataInList(DDDispatchResponse dispatchResponses, int isPast) {
        if (dispatchResponses == null || dispatchResponses.data == null || dispatchResponses.data.size() < 1) {
            findViewById(R.id.no_dispatch_tv).setVisibility(View.VISIBLE);
            mDispatchRecyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        {
            // A confirm alert stores its notify id and message. Without one, only the warning is
            // cleared and the old notify id is left in place.
            if (dispatchResponses.soConfirmAlerts != null) {
                DDUtility.writeToSharedPreferences(getApplicationContext(), "ddusernotifyid", dispatchResponses.soConfirmAlerts.ddusernotifyid);
                DDUtility.writeToSharedPreferences(getApplicationContext(), "SIGNOUT_WARNING", dispatchResponses.soConfirmAlerts.message);

            } else {
                DDUtility.writeToSharedPreferences(getApplicationContext(), "SIGNOUT_WARNING", null);

            }
            showWarningMsg();
            findViewById(R.id.no_dispatch_tv).setVisibility(View.INVISIBLE);
            mDispatchRecyclerView.setVisibility(View.VISIBLE);
            // The adapter flag is read from the label after the toggle: true when the label reads
            // recent, which means the past list is on screen.
            mDispatchRecyclerAdapter = new DDDispatchRecyclerAdapter(DDDispatchActivity.this, dispatchResponses.data, mDispatchBtn.getText().toString().equals(getString(R.string.past)) ? false : true);
            mDispatchRecyclerView.setAdapter(mDispatchRecyclerAdapter);

            // Past dispatches never open details or the accept/decline dialog.
            if (isPast == 1) {
                return;
            }
            DDDispatchBean dispatchBean = null;
            // A freight bill id takes priority over a dispatch id. For a sub-hauler with neither,
            // the search runs only to show the accept/decline dialog, and its return value is
            // dropped.
            if (getIntent().getStringExtra("fbillid") != null) {
                dispatchBean = getDispatchData(getIntent().getStringExtra("fbillid"), dispatchResponses, true);
            } else if (getIntent().getStringExtra("ddpddispatchid") != null) {
                dispatchBean = getDispatchData(getIntent().getStringExtra("ddpddispatchid"), dispatchResponses, false);
            } else if (DDDispatchApp.getAppInstance().profileBean != null && DDDispatchApp.getAppInstance().profileBean.isSubHauler()) {
                getDispatchData("", dispatchResponses, false);
            }
            // Details open only for a dispatch that was found and whose status is other than J,
            // compared without case.
            if (dispatchBean == null || dispatchBean.status == null || dispatchBean.status.equalsIgnoreCase("J"))
                return;
            {
                Intent intent = new Intent(DDDispatchActivity.this, DDDispatchDetailsActivity.class);
                intent.putExtra("disapct_details", dispatchBean);
                // The extras are read here before the response handler clears them, so the details
                // screen receives the deep-link ids.
                intent.putExtra("fbillid", getIntent().getStringExtra("fbillid"));
                intent.putExtra("fbillroundid", getIntent().getStringExtra("fbillroundid"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Scans the list in order and stops at the first match, case-insensitively: by freight bill id
     * when isFromFBillId is true, otherwise by dispatch id. A null billId returns null without
     * scanning. For a sub-hauler, a dispatch in status R or N is never returned. The first one
     * with a makeup shows the accept/decline dialog and ends the scan with null, and those without
     * one are skipped. Example: entries [R without makeup, N with makeup, matching id] show the
     * dialog for the second and return null.
     */
    private DDDispatchBean getDispatchData(String billId, DDDispatchResponse dispatchResponses, boolean isFromFBillId) {

        DDDispatchBean dispatchBean = null;
        if (billId != null) {
            for (DDDispatchBean dispatchDetailBean : dispatchResponses.data) {
                if (DDDispatchApp.getAppInstance().profileBean != null &&
                        DDDispatchApp.getAppInstance().profileBean.isSubHauler()
                        && dispatchDetailBean.status != null && (dispatchDetailBean.status.equalsIgnoreCase("R") || dispatchDetailBean.status.equalsIgnoreCase("N"))) {
                    if (dispatchDetailBean.makeup != null) {
                        showAcceptDeclineDialog(dispatchDetailBean);
                        dispatchBean=null;
                        break;
                    }
                    continue;
                }
                if (isFromFBillId) {
                    if (dispatchDetailBean.fbill != null && billId.equalsIgnoreCase(dispatchDetailBean.fbill.freightbillid)) {
                        dispatchBean = dispatchDetailBean;
                        break;
                    }
                } else if (billId.equalsIgnoreCase(dispatchDetailBean.ddpddispatchid)) {
                    dispatchBean = dispatchDetailBean;
                    break;
                }
            }
        }
        return dispatchBean;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's navigation icon, set to the menu icon in initViews, arrives as home
            // and opens the drawer.
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_UPDATE && resultCode == Activity.RESULT_OK) {
            loadImages();
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }
    /**
     * The button's drawable must be a LayerDrawable with an ic_count layer, or the cast throws.
     * The button is shown even for a count of zero, and the badge then reads 0.
     */
    private void setClockoutCount(int count) {
        mPendingClockOutButton.setVisibility(View.VISIBLE);

        if (count > 0) {
            playNotifySound();
        }
        LayerDrawable icon = (LayerDrawable) mPendingClockOutButton.getDrawable();

        Drawable countLayer = icon.findDrawableByLayerId(R.id.ic_count);
        CountDrawable badge;

        // Reuse the badge if it exists
        if (countLayer instanceof CountDrawable) {
            badge = (CountDrawable) countLayer;
        } else {
            // The first time, a new CountDrawable replaces whatever drawable sits in that layer.
            badge = new CountDrawable(this);
        }
        badge.setBackGroundColor(Color.RED);

        // Set the badge count
        badge.setCount(count + "");

        // Update the drawable with new value
        icon.mutate();
        // The mutate call above gives this icon its own drawable state, so swapping the layer does
        // not change other views that share the same resource.
        icon.setDrawableByLayerId(R.id.ic_count, badge);

    }

    private void playNotifySound() {
        // Any exception is printed and swallowed, so a sound problem never stops setClockoutCount
        // from finishing.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
