/*
 * Shows the terms of service in a WebView and records the user's acceptance on the server, then
 * continues to the dispatch screen. When started with the "IS_FROM_SETTINGS" extra set, the page
 * is read-only: the bottom bar with the checkbox and submit button is hidden, the up button is
 * shown, and back behaves normally. Otherwise both back and up open the app exit dialog. A
 * progress dialog is shown before each page load and dismissed by the WebView client when the page
 * finishes. Submission is allowed only while the checkbox has set isAgreedTOS.
 */
package com.solnofen.dddispatch.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.webservice.app.apis.DDAddTosApi;
import com.solnofen.dddispatch.webservice.app.apis.DDAgreementApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddTosRequest;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSessionRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

/**
 * Terms of service screen.
 */
public class DDAgreementActivity extends DDBaseActivity {

    private WebView webViewTos;
    private Button btnSubmit;
    /**
     * Mirrors the agree checkbox; invokeSubmitTosAPI checks it again before sending anything.
     */
    private boolean isAgreedTOS = false;
    /**
     * Read from the intent in initViews before the back button and bottom bar are configured,
     * because both depend on it.
     */
    private boolean isFromSettings = false;

    /**
     * Lifecycle method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up the toolbar, WebView and button.
        setContentView(R.layout.activity_agreement);
        initViews();
        setOnclickListeners();
        // Runs after initViews so that webViewTos is assigned and its client installed; the
        // client's onPageFinished is what dismisses the progress dialog shown here.
        loadAgreementContent();
    }

    /**
     * Method to initialise the views.
     */
    private void initViews() {

        setSupportActionBar(findViewById(R.id.toolbar));
        if (getIntent() != null) {
            isFromSettings = getIntent().getBooleanExtra("IS_FROM_SETTINGS", false);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.label_terms_of_service));
            manageVisibilityOfBackButton();
        }

        webViewTos = findViewById(R.id.webview_tos);
        btnSubmit = findViewById(R.id.btn_submit);
        manageVisibilityOfBottombar();
        setWebviewSettings();

    }

    private void manageVisibilityOfBackButton() {
        if (isFromSettings) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void manageVisibilityOfBottombar() {

        if (isFromSettings) {
            findViewById(R.id.bottomBar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
        }
    }

    private void setWebviewSettings() {
        webViewTos.getSettings().setJavaScriptEnabled(true);
        webViewTos.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the exact terms page URL is loaded in place; the default WebViewClient
                // answer lets the WebView follow it.
                if (url != null && !url.isEmpty() && url.equals("https://app.example/doubled-client/tos/dd_exc_tos.html")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                // Any other link is offered to an external browser.
                dismissProgressDialog();
                // Restarts loading of the terms page, which shows the progress dialog again until
                // onPageFinished. Returning true keeps the WebView from following the tapped link.
                loadAgreementContent();
                showExternalBrowser(null, getString(R.string.msg_are_you_sure_to_open_external_browser), url);
                return true;
            }
        });
    }

    /**
     * Method to set on click listeners
     */
    private void setOnclickListeners() {

        // The button click does not submit by itself; invokeSubmitTosAPI checks the agreement flag
        // first.
        btnSubmit.setOnClickListener(view -> invokeSubmitTosAPI());

        findViewById(R.id.cb_agree).setOnClickListener(view -> {

            // A checked box enables the button at full opacity. Unchecking disables it and dims it
            // to half opacity.
            if (((CheckBox) view).isChecked()) {
                isAgreedTOS = true;
                btnSubmit.setEnabled(true);
                btnSubmit.setAlpha(1f);
            } else {
                isAgreedTOS = false;
                btnSubmit.setEnabled(false);
                btnSubmit.setAlpha(0.5f);
            }
        });

    }

    private void loadAgreementContent() {

        showProgressDialog();
        webViewTos.loadUrl("https://app.example/doubled-client/tos/dd_exc_tos.html");
    }

    /**
     * Method to navigate user to {@link DDCarrierActivity}
     */
    private void navigateToCarrierActivity() {

        Intent carrierIntent = new Intent(this, DDCarrierActivity.class);
        startActivity(carrierIntent);
        finish();
    }

    /**
     * Method to navigate user to {@link DDDispatchActivity}
     */
    private void navigateToDispatchScreen() {

        Intent dispatchIntent = new Intent(this, DDDispatchActivity.class);
        startActivity(dispatchIntent);
        finish();

    }

    /**
     * Method to invoke agreement API
     */
    private void invokeAgrmntApi() {

        showProgressDialog();
        DDAgreementApi api = new DDAgreementApi();
        api.performRequest(new DDSessionRequest(), (response, error) -> {
            dismissProgressDialog();
            if (error == APIError.NONE) {
                if (response != null) {
                    DDBaseResponseBean bean = (DDBaseResponseBean) response;
                    if (bean.returnCode == 0) {
                        navigateToCarrierActivity();
                    } else {
                        handleError(bean.returnCode);
                    }
                } else {
                    showDialogOk(null, getString(R.string.failed_agreement));
                }
            } else manageApiError(error);

        });
    }

    private void invokeSubmitTosAPI() {
        if (isAgreedTOS) {
            showProgressDialog();
            // The employee id comes from the app-wide profile. If it is null or empty, no request
            // is sent and the load-failure dialog is shown.
            String encryptedEmpId = DDDispatchApp.getAppInstance().profileBean.empid;
            if (encryptedEmpId != null && !encryptedEmpId.isEmpty()) {
                DDAddTosApi api = new DDAddTosApi();

                // Return code 0 opens the dispatch screen and finishes this one. A non-zero code
                // is passed to handleError. A null response with no transport error shows the
                // load-failure dialog.
                api.performRequest(new DDAddTosRequest(DDDispatchApp.getAppInstance().profileBean.empid), (response, error) -> {
                    dismissProgressDialog();
                    if (error == APIError.NONE) {
                        if (response != null) {
                            DDBaseResponseBean bean = (DDBaseResponseBean) response;
                            if (bean.returnCode == 0) {
                                navigateToDispatchScreen();
                            } else {
                                handleError(bean.returnCode);
                            }
                        } else {
                            showDialogOk(null, getString(R.string.msg_failed_to_load_tos));
                        }
                    } else manageApiError(error);

                });
            } else {
                // The dialog opened above has to be closed here, because no callback will run to
                // dismiss it.
                dismissProgressDialog();
                showDialogOk(null, getString(R.string.msg_failed_to_load_tos));
            }
        } else {
            showSnackBar(findViewById(R.id.layout_root), getString(R.string.msg_please_agree_to_terms_of_service));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Outside the settings flow, the up button asks whether to exit the app instead of
            // navigating back.
            if (!isFromSettings) {
                showAppExitDialog();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleError(int returnCode) {
        switch (returnCode) {

            // -102 leads to carrier selection, the same screen the agreement call reaches on
            // success. -101 shows user not found. Every other code uses the base handling.
            case -102:
                navigateToCarrierActivity();
                break;
            case -101:
                showDialogOk(null, getString(R.string.user_not_found));
                break;
            default:
                super.handleError(returnCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside the settings flow, back opens the exit dialog instead of leaving this screen.
        if (!isFromSettings) {
            showAppExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds a confirmation with cancel and yes buttons. Yes opens the URL with an ACTION_VIEW
     * intent and then closes the dialog.
     */
    private void showExternalBrowser(String title, String msg, String url) {
        AlertDialog.Builder alertDialogBuilder = createAlertBuilder(null, msg, null);
        // set negative button
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        // set positive button.
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            dialog.cancel();
        });

        // Creates alert dialog and show it.
        if (!isFinishing()) {
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
