/*
 * Collects first name, last name, employee number and SSN, validates them and sends a sign-up
 * request. The email comes from the "user_mail" extra. invokeSignUp checks each field in turn and
 * stops at the first empty one, then callSignUpApi posts the request. On success it stores the
 * email in shared preferences, sets RESULT_OK and shows a closing message. Server error codes go
 * through handleError, where three codes have sign-up-specific messages and the rest fall back to
 * the base class.
 */
package com.solnofen.dddispatch.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDSignUpApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSignUpRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;
import com.google.android.material.textfield.TextInputLayout;

public class DDSignUpActivity extends DDBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initViews();
    }

    private void initViews() {
        initToolbar();
        getSupportActionBar().setTitle(getString(R.string.title_activity_dgcsign_up));
        findViewById(R.id.signUp).setOnClickListener(v -> invokeSignUp());
        // Cancelling marks the result as cancelled before offering to exit the app.
        findViewById(R.id.cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            showAppExitDialog();
        });
    }

    private void invokeSignUp() {
        EditText firstName = findViewById(R.id.firstname);
        EditText lastName = findViewById(R.id.lastname);
        EditText empNum = findViewById(R.id.employee);
        EditText ssn = findViewById(R.id.ssn);
        // Fields are trimmed, so input of only spaces counts as empty. Only the first empty field,
        // in form order, gets an error per attempt.
        if (firstName.getText().toString().trim().length() < 1) {
            TextInputLayout fname = findViewById(R.id.firstWrapper);
            fname.setError(String.format(getString(R.string.please_enter)
                    , getString(R.string.first_name)));
            return;
        }
        if (lastName.getText().toString().trim().length() < 1) {
            TextInputLayout lname = findViewById(R.id.lastWrapper);
            lname.setError(String.format(getString(R.string.please_enter)
                    , getString(R.string.last_name)));
            return;
        }
        if (empNum.getText().toString().trim().length() < 1) {
            TextInputLayout emplNo = findViewById(R.id.employeeWrapper);
            emplNo.setError(String.format(getString(R.string.please_enter)
                    , getString(R.string.employee)));
            return;
        }
        if (ssn.getText().toString().trim().length() < 1) {
            TextInputLayout ssnText = findViewById(R.id.ssnWrapper);
            ssnText.setError(String.format(getString(R.string.please_enter)
                    , getString(R.string.last_ssn)));
            return;
        }

        DDSignUpRequest request = new DDSignUpRequest();
        // The email is not typed on this screen; it comes from whoever started the activity.
        request.email = getIntent().getStringExtra("user_mail");
        request.lname = lastName.getText().toString().trim();
        request.fname = firstName.getText().toString().trim();
        request.empnum = empNum.getText().toString().trim();
        request.ssn = ssn.getText().toString().trim();
        callSignUpApi(request);
    }

    private void callSignUpApi(DDSignUpRequest request) {
        showProgressDialog();
        DDSignUpApi signUpApi = new DDSignUpApi();
        signUpApi.performRequest(request, (baseAPIResponseBean, error) -> {
            dismissProgressDialog();
            if (error == APIError.NONE) {
                DDBaseResponseBean responseBean
                        = (DDBaseResponseBean) baseAPIResponseBean;
                // A successful call with no response body is reported as the server being
                // unreachable.
                if (responseBean == null) {
                    showDialogOk(null, getString(R.string.server_not_reachable));
                    return;
                }
                if (responseBean.returnCode == 0) {
                    // The email is saved only after the server accepts the sign-up.
                    DDUtility.writeToSharedPreferences(getApplicationContext()
                            , "user_mail"
                            , request.email);
                    setResult(RESULT_OK);
                    // The success message is formatted with the trimmed first name.
                    showDialogOkFinish(null
                            , String.format(getString(R.string.sign_up_success), request.fname));
                } else {
                    handleError(responseBean.returnCode);
                }
            } else {
                // Transport-level failures go to manageApiError, kept apart from server return
                // codes.
                manageApiError(error);
            }
        });
    }

    @Override
    public void handleError(int errorCode) {
        // For example, returnCode -32 shows the "already enrolled" message. Codes other than -31,
        // -32 and -33 are handled by the base class.
        switch (errorCode) {
            case -31:
                showDialogOk(null, getString(R.string.unable_locate_user));
                break;
            case -32:
                showDialogOk(null, getString(R.string.already_enrolled));
                break;
            case -33:
                showDialogOk(null, getString(R.string.user_already_there));
                break;
            default:
                super.handleError(errorCode);
                break;
        }
    }
}
