/*
 * Runs the app's start-up login: pick or recall the user's email, call the login API, register the
 * Firebase messaging token, store the profile and session, check for app updates, then route to
 * the next screen. Control starts in onResume through chooseAccount and goes to loginApiRequest,
 * then through checkPlayServices and invokeFCMApi into manageLogin, checkForNewAppUpdates and
 * finally checkForNotificationData, which picks the destination. isLoginCalled stops onResume from
 * starting a second login while one is under way. Results from the account picker, the sign-up
 * screen and the Play Services dialog come back through onActivityResult, keyed by the
 * request-code constants. Debug and impersonate builds skip the automatic path and wait for the
 * email typed into the debug frame.
 */
package com.solnofen.dddispatch.activities;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solnofen.dddispatch.BuildConfig;
import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.fcm.DDAcceptDeclineNotification;
import com.solnofen.dddispatch.utilities.DDAppUpdateManager;
import com.solnofen.dddispatch.utilities.DDConstants;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDAddUserFCMTokenApi;
import com.solnofen.dddispatch.webservice.app.apis.DDLoginApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddFCMTokenRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDLoginRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDLoginResponse;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDUpdateBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.solnofen.dddispatch.webservice.baseapi.BaseAPIResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.WebServiceUtility;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

public class DDSplashActivity extends DDBaseActivity{

    private static final int ACCOUNT_REQUEST_CODE = 5;
    private static final String TAG = "DDSplashActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int SIGN_UP_REQUEST = 122;
    private static final int SETTINGS = 9002;
    private Handler mHandler = new Handler() ;
    private ProgressBar mProgressBar;
    /**
     * Value that the profile flags issubhauler, hasagrmt and islocserenabled are matched against.
     */
    private String Y = "Y";
    /**
     * Set true once a login request is actually sent, and back to false only on an API error, so
     * onResume does not start chooseAccount again after the account picker or a dialog returns.
     */
    private boolean isLoginCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        isLoginCalled = false;

        new DDAcceptDeclineNotification(getApplicationContext()).show(null);
    }


    @Override
    protected void onResume(){
        super.onResume();
        if(!isLoginCalled)
            chooseAccount(false);
    }

    private void initViews(){
        mProgressBar = findViewById(R.id.progressBar);
        EditText mailId = findViewById(R.id.et);

        // In debug builds the field is prefilled with the last saved email, or with a fixed sample
        // address when none is stored.
        if(BuildConfig.debug)
        mailId.setText(DDUtility.readFromSharedPreferences(getApplicationContext(), "user_mail") != null ? 
                            DDUtility.readFromSharedPreferences(getApplicationContext(), "user_mail"): "driver@company.example");

        // The debug login button sends whatever text is typed, with no format check.
        findViewById(R.id.btn).setOnClickListener(v ->{
            loginApiRequest(mailId.getText().toString());
        });

        // Drop stale notification extras when relaunched from recents
        if((getIntent().getFlags() &  Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            getIntent().removeExtra("ddusernotifyid");
            getIntent().removeExtra("alertId");
        }
    }

    private void chooseAccount(boolean forcePicker){
        // Debug and impersonate builds never log in automatically; they only reveal the debug
        // views, and login starts from the button set in initViews. Impersonate builds keep the
        // impersonate view hidden.
        if(BuildConfig.impersonate || BuildConfig.debug){
            findViewById(R.id.production_indic).setVisibility(View.VISIBLE);
            if(!BuildConfig.impersonate){
                findViewById(R.id.impersonate).setVisibility(View.VISIBLE);
			}
            findViewById(R.id.debugFrame).setVisibility(View.VISIBLE);
        }else {
            String userMail = DDUtility.readFromSharedPreferences(this, "user_mail");
            // A stored email from an earlier login skips the picker; passing true always shows the
            // agreement dialog instead.
            if (userMail != null&& !forcePicker) {
                loginApiRequest(userMail);
            } else {
                showUserAgreeDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The GET_ACCOUNTS request code from showUserAgreeDialog. It is also called directly with
        // null permissions, so only grantResults may be read here.
        if (requestCode == DDConstants.GET_ACCOUNTS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Limits the picker to Google accounts; the chosen account name comes back in
                // onActivityResult under ACCOUNT_REQUEST_CODE.
                Intent intent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder()
                        .setAllowableAccountsTypes(Arrays.asList("com.google")).build());
                // If no activity can handle the picker intent, nothing further happens and the
                // splash stays open.
                if(intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, whether from the picker, sign-up, the Play Services dialog or
        // settings, closes the splash screen.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case ACCOUNT_REQUEST_CODE:
                    if(data != null){
                        String userMailId = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        if(userMailId != null){
                            loginApiRequest(userMailId);
                            return;
                        }
                    }
                    // Reached when the picker returns no data or no account name.
                    finish();
                    break;
                case SIGN_UP_REQUEST:
                    // After sign-up returns OK, login runs again with the email held in
                    // preferences.
                    loginApiRequest(DDUtility.readFromSharedPreferences(this, "user_mail"));
                    break;

                case PLAY_SERVICES_RESOLUTION_REQUEST:
                case SETTINGS:
                    // Retries the whole account step after Play Services were resolved or settings
                    // returned.
                    chooseAccount(false);
                    break;
            }


        }else{
            finish();
        }
    }

    private void showSnackBar(final String mailId){
        // The bar stays until Retry is tapped; Retry calls loginApiRequest again, which checks the
        // network afresh and shows a new bar if it is still down.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.mainLayout), R.string.no_network, Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        ((TextView)snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction(R.string.retry, view -> {
            snackbar.dismiss();
            loginApiRequest(mailId);
        });
        snackbar.show();
    }

    private void loginApiRequest(final String mailId){
        // Runs before the network check, so the first-run defaults get written even when offline.
        resetSharedPrefsData();
        if(WebServiceUtility.isNetworkAvailable(getApplicationContext())){
            // Set only when the request is really sent; the offline path leaves it false so a
            // later onResume can try again.
            isLoginCalled = true;
            mProgressBar.setVisibility(View.VISIBLE);
            final DDLoginRequest loginRequest = new DDLoginRequest();

            loginRequest.email = mailId;
            loginRequest.ver = DDUtility.getVersion(getApplicationContext());
            loginRequest.vercode = DDUtility.getVersionCode(getApplicationContext());

            new DDLoginApi().performRequest(loginRequest, (responseBean, error) -> {
                        mProgressBar.setVisibility(View.GONE);
                        // The old session is cleared before the response is checked, so any
                        // failure leaves no session ID in memory or in preferences.
                        DDDispatchApp.getAppInstance().sessionID = null;
                        DDUtility.writeToSharedPreferences(getApplicationContext(), "sess_id", "");
                        if(error == APIError.NONE && responseBean != null){
                            // returnCode 0 means success; other codes go to handleError together
                            // with the email, so that -23 can open sign-up.
                            if(((DDBaseResponseBean)responseBean).returnCode == 0) {
                                DDLoginResponse loginResponse = (DDLoginResponse)responseBean;
                                if(loginResponse != null) {
                                    DDDispatchApp.getAppInstance().sessionID = loginResponse.sessId;
                                    DDUtility.writeToSharedPreferences(getApplicationContext(), "sess_id", loginResponse.sessId);
                                    if(loginResponse.data != null){
                                        FirebaseCrashlytics.getInstance().setUserId(loginResponse.data.empid);
                                    }
                                }
                                // The token is registered only when Play Services are available.
                                // checkPlayServices handles the other cases.
                                if(checkPlayServices(responseBean, loginRequest.email)){
                                    invokeFCMApi(responseBean, loginRequest.email);
                                }
                            }else{
                                handleError(((DDBaseResponseBean)responseBean).returnCode, mailId);
                            }
                        }else{
                            // Reset so that the next onResume runs chooseAccount and retries the
                            // login.
                            isLoginCalled = false;
                            manageApiError(error);
                        }
                    }

            );
        }else {
            showSnackBar(mailId);
        }
    }



    private void invokeFCMApi(final BaseAPIResponseBean responseBean, final String mailId){
        // Impersonate builds never register a token and go straight to manageLogin.
        if(BuildConfig.impersonate){
            mProgressBar.setVisibility(View.GONE);
            manageLogin(responseBean, mailId);
            return;
        }
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // If the token fetch fails, registration is skipped and the login goes on.
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        manageLogin(responseBean, mailId);
                        return;
                    }
                    String fcmToken = task.getResult().getToken();
                    // A null or blank token skips registration; on every branch of this listener
                    // manageLogin runs once.
                    if(fcmToken != null && fcmToken.trim().length() >= 1) {
                        Log.d(TAG, "token: " + fcmToken);
                        mProgressBar.setVisibility(View.VISIBLE);
                        final DDAddFCMTokenRequest addFCMTokenRequest = new DDAddFCMTokenRequest(fcmToken);
                        new DDAddUserFCMTokenApi().performRequest(addFCMTokenRequest,
                                (tokenResponse, error) -> {
                                    mProgressBar.setVisibility(View.GONE);
                                    // The outcome of the token call is ignored; login continues
                                    // whether it succeeded or not.
                                    manageLogin(responseBean, mailId);
                                });
                        return;
                    }
                    manageLogin(responseBean, mailId);
                });
    }


    private void manageLogin(BaseAPIResponseBean responseBean, String mailId){
        DDLoginResponse loginResponse = (DDLoginResponse)responseBean;
        // The kill switch applies only when data is present and killSwitch is "1", in any letter
        // case; the message is shown and nothing is stored or navigated.
        if(loginResponse.data != null && loginResponse.killSwitch != null && loginResponse.killSwitch.equalsIgnoreCase("1")){
            showDialogOkFinish(null, loginResponse.killMsg);
            return;
        }
        DDDispatchApp.getAppInstance().profileBean = loginResponse.data;
        DDDispatchApp.getAppInstance().tssFile = loginResponse.tssFile;
        // A count that fails to parse is logged and skips the remaining count updates, but login
        // continues. Example: pendingClockCnt "2" and newNewsCount "3" give pendingClockOutCount 2
        // and totalNotificationCount 5; a null newNewsCount throws and leaves the total unchanged.
        try {
            if (loginResponse.pendingClockCnt != null) {
                DDDispatchApp.getAppInstance().pendingClockOutCount = Integer.parseInt(loginResponse.pendingClockCnt);
            }

            if (loginResponse.pendingClockCnt != loginResponse.newNewsCount) {
                DDDispatchApp.getAppInstance().totalNotificationCount = Integer.parseInt(loginResponse.newNewsCount) + DDDispatchApp.getAppInstance().pendingClockOutCount;
            }
        }catch(Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        // Preferences are written before the update check, so they hold the new session even if
        // the update path finishes the activity.
        saveDataToSharedPrefs(mailId, loginResponse);
        checkForNewAppUpdates(loginResponse.newVersionDetails);
    }

    private void checkForNewAppUpdates(DDUpdateBean upDetails){
        // The first callback closes the splash; the second continues to notification routing. Both
        // return null because the callback type expects a value.
        new DDAppUpdateManager(upDetails, this).checkForUpdates(() -> {
            finish();
            return null;
        }, () -> {
            checkForNotificationData();
            return null;
        });
    }

    private void resetSharedPrefsData(){
        // A missing "sound" key is taken to mean there are no saved settings: all stored data is
        // cleared and the defaults sound true, network false and lan_ "0" are written.
        if (!PreferenceManager.getDefaultSharedPreferences(DDSplashActivity.this).contains("sound"))  {
            DDUtility.clearData(DDSplashActivity.this);
            DDUtility.writeToSharedPreferences(getApplicationContext(), "sound", true);
            DDUtility.writeToSharedPreferences(getApplicationContext(), "network", false);
            DDUtility.writeToSharedPreferences(getApplicationContext(), "lan_", "0");
        }
        // data_usage defaults to true only when the key is absent, so a stored false value is
        // kept.
        if (!PreferenceManager.getDefaultSharedPreferences(DDSplashActivity.this).contains(getString(R.string.data_usage))) {
            DDUtility.writeToSharedPreferences(getApplicationContext(), getString(R.string.data_usage), true);
        }
    }


    private void saveDataToSharedPrefs(final String mailId, final DDLoginResponse loginResponse){
        // fb_test is stored as true only when fbillWarn equals exactly 1.
        DDUtility.writeToSharedPreferences(getApplicationContext(),"fb_test", loginResponse.fbillWarn == 1 );
        DDUtility.writeToSharedPreferences(getApplicationContext(),"THRESHOLD", loginResponse.offlineThreshold );
        // A null email stores nothing user-specific and shows the user-not-found dialog;
        // manageLogin still goes on to the update check.
        if(mailId != null) {
            DDUtility.writeToSharedPreferences(getApplicationContext(), "user_mail", mailId);
            DDUtility.writeToSharedPreferences(getApplicationContext(), "safety_card", ""+loginResponse.safetyCardCnt);
            // Writes the same session ID that the login callback already stored.
            DDUtility.writeToSharedPreferences(getApplicationContext(), "sess_id", loginResponse.sessId);

            if(DDDispatchApp.getAppInstance().profileBean != null){
				DDUtility.writeToSharedPreferences(getApplicationContext(), "extradata", DDDispatchApp.getAppInstance().profileBean.locationfreq);
				DDUtility.writeToSharedPreferences(getApplicationContext(), "emp_id", DDDispatchApp.getAppInstance().profileBean.empid);
				// Stored as true only for exactly "Y", compared case-sensitively.
				DDUtility.writeToSharedPreferences(getApplicationContext(), "islocserenabled", DDDispatchApp.getAppInstance().profileBean.islocserenabled != null &&
						DDDispatchApp.getAppInstance().profileBean.islocserenabled.equals(Y));
			}
        }else{
            showDialogOk(null, getString(R.string.user_not_found));
        }
    }

    private boolean checkPlayServices(BaseAPIResponseBean responseBean, String mailId) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any non-success returns false. A user-resolvable error shows the Play Services dialog,
        // whose OK result logs in again; any other error logs in without registering the token.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // PLAY_SERVICES_RESOLUTION_REQUEST routes the dialog's result back into
                // onActivityResult.
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                manageLogin(responseBean, mailId);
            }
            return false;
        }
        return true;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending callbacks before the handler reference is released.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }


    private void handleError(int returnCode, final String mailId){
        // For -23, cancelling the message dialog opens sign-up with the email passed as user_mail;
        // its OK result logs in again through SIGN_UP_REQUEST.
        if(returnCode == -23){
            showDialogOk(null, getString(R.string.user_not_dispatch)).setOnCancelListener(dialog -> {
                Intent intent = new Intent(DDSplashActivity.this, DDSignUpActivity.class);
                intent.putExtra("user_mail", mailId);
                startActivityForResult(intent, SIGN_UP_REQUEST);
            });
        }else{
            // Every other code goes to the single-argument overload below.
            handleError(returnCode);
        }
    }

    @Override
    public void handleError(int returnCode) {
        // Codes -21, -22 and -24 each show their own message through showDialogOkFinish; other
        // codes show nothing here.
        switch (returnCode){
            case -21:
                showDialogOkFinish(null, getString(R.string.no_email));
                return;
            case -22:
                showDialogOkFinish(null, getString(R.string.user_not_found));
                return;
            case -24:
                showDialogOkFinish(null, getString(R.string.failed_load_data));
                return;
        }

    }



    private void showUserAgreeDialog(){
        AlertDialog.Builder builder = createAlertBuilder(null,getString(R.string.email_pick_up), null);
        // Deny closes the splash screen.
        builder.setNegativeButton(getString(R.string.deny), (dialog, which) -> finish());
        builder.setPositiveButton(getString(R.string.allow), (dialog, which) -> {
            DDUtility.clearData(DDSplashActivity.this);
            if(ContextCompat.checkSelfPermission(DDSplashActivity.this, android.Manifest.permission.GET_ACCOUNTS)
                    !=  PackageManager.PERMISSION_GRANTED){

                ActivityCompat.requestPermissions(DDSplashActivity.this, new String[]{android.Manifest.permission.GET_ACCOUNTS}, DDConstants.GET_ACCOUNTS);
            }else{
                // When the permission is already held, the picker is reached through the same
                // result handler with a synthetic grant.
                onRequestPermissionsResult(DDConstants.GET_ACCOUNTS, null, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        });
        builder.create().show();
    }


    private void checkForNotificationData(){
        // Type routing happens only when a tracking ID is present; the IDs are reported once and
        // then removed, so a later pass does not report them again.
        if(getIntent().hasExtra("ddusernotifyid") || getIntent().hasExtra("alertId")) {
            DDDispatchApp.getAppInstance().invokeTrackNotificationApi(getIntent().getStringExtra("ddusernotifyid"), getIntent().getStringExtra("alertId"));
            getIntent().removeExtra("ddusernotifyid");
            getIntent().removeExtra("alertId");
            if(getIntent().hasExtra("type")){
			    // Type "7" with a dispatch ID opens that dispatch; "7" without one reaches the
			    // switch, matches no case and ends in manageDestinationActivity.
			    if(getIntent().getStringExtra("type").equalsIgnoreCase("7")
					    && getIntent().getStringExtra("ddpddispatchid")!= null){
				    navigateToNextActivity(getIntent().getStringExtra("ddpddispatchid"), DDDispatchActivity.class);
				    return;
			    }
                switch (getIntent().getStringExtra("type")) {
                    case "1":
                        // Type "1" opens the dispatch screen with whatever ID was sent, possibly
                        // none.
                        navigateToNextActivity(getIntent().getStringExtra("ddpddispatchid"), DDDispatchActivity.class);
                        return;
                    case "3":
                        if(getIntent().getStringExtra("message") != null){
                            // The dispatch screen opens only after the message dialog is
                            // cancelled.
                            showDialogOk(null, getIntent().getStringExtra("message")).setOnCancelListener(dialog -> {
                                navigateToNextActivity(null, DDDispatchActivity.class);
                            });
                        }
                        return;
                    case "5":
                    case "8":
                        // Types "5" and "8" open the dispatch screen with the fbill IDs when at
                        // least one of them is present.
                        if(getIntent().getStringExtra("fbillid")!= null || getIntent().getStringExtra("fbillroundid")!= null){
                            navigateToNextActivity(getIntent().getStringExtra("fbillid"), getIntent().getStringExtra("fbillroundid"));
                        }
                        return;
                    default:
                        break;
                }
            }
        }
        manageDestinationActivity();
    }

    private void manageDestinationActivity(){
        // Expects profileBean to have been set in manageLogin. Only sub-haulers (issubhauler
        // exactly "Y") can be sent to the agreement or carrier screens. Example: issubhauler "Y",
        // hasagrmt "y" and carrier null open DDCarrierActivity, because hasagrmt is compared
        // ignoring case.
        if(DDDispatchApp.getAppInstance().profileBean.issubhauler != null &&
                DDDispatchApp.getAppInstance().profileBean.issubhauler.equals(Y)){
            if (DDDispatchApp.getAppInstance().profileBean.hasagrmt == null ||
                    !DDDispatchApp.getAppInstance().profileBean.hasagrmt.equalsIgnoreCase(Y)) {
                navigateToNextActivity(null, DDAgreementActivity.class);
                return;
            }

            if (DDDispatchApp.getAppInstance().profileBean.carrier == null) {
                navigateToNextActivity(null, DDCarrierActivity.class);
                return;
            }
        }

        navigateToNextActivity(null, DDDispatchActivity.class);
    }

    /**
     * Both overloads set flags that clear the back stack and then finish the splash, so Back does
     * not return here.
     */
    private void navigateToNextActivity(final String dispatchId, Class clazz){
        Intent intent = new Intent(this, clazz);
        if(dispatchId != null) {
            intent.putExtra("ddpddispatchid", dispatchId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Adds fbillid and fbillroundid separately, each one only when it is non-null.
     */
    private void navigateToNextActivity(final String fbillId, final String roundId){
        Intent intent = new Intent(this, DDDispatchActivity.class);
        if(fbillId != null) {
            intent.putExtra("fbillid", fbillId);
        }
        if(roundId != null) {
            intent.putExtra("fbillroundid", roundId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
