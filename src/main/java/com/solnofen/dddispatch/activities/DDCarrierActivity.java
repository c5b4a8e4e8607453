/*
 * Asks the user to choose a carrier from a spinner and saves it to the server. Save with the first
 * spinner position selected does not send anything; instead the selected text turns red and the
 * spinner shakes. Any other choice is sent as the item's text through DDAddUserCarrierApi. Return
 * code 0 opens the dispatch screen and finishes this one, and -121 shows the incorrect-carrier
 * message. The up button opens the app exit dialog instead of going back.
 */
package com.solnofen.dddispatch.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.webservice.app.apis.DDAddUserCarrierApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDCarrierRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

/**
 * Carrier selection screen
 */
public class DDCarrierActivity extends DDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_carrier);
        initLargeToolBar();
        setOnClickListener();
    }

    /**
     * Method to initialise the actionbar
     */
    @Override
    public void initLargeToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.carrier));
    }

    private void setOnClickListener() {
        findViewById(R.id.save).setOnClickListener(v -> invokeAddCarrierApi());
    }

    /**
     * Method to invoke add carrier details to the server.
     */
    private void invokeAddCarrierApi() {
        Spinner spinner = findViewById(R.id.carriers);
        // Position 0 is treated as no choice.
        if (spinner.getSelectedItemPosition() == 0) {
            ((TextView) spinner.getSelectedView()).setTextColor(Color.RED);
            spinner.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        } else {
            showProgressDialog();
            DDCarrierRequest request = new DDCarrierRequest();
            // Sends the selected item's string form, not its position.
            request.carr = String.valueOf(spinner.getSelectedItem());
            new DDAddUserCarrierApi().performRequest(request, (response, error) -> {
                dismissProgressDialog();
                if (error == APIError.NONE) {
                    DDBaseResponseBean bean = (DDBaseResponseBean) response;
                    if (bean.returnCode == 0) {
                        // Finishing this screen means back from the dispatch screen does not
                        // return to carrier selection.
                        startActivity(new Intent(this, DDDispatchActivity.class));
                        finish();
                    } else handleError(bean.returnCode);
                } else manageApiError(error);

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            showAppExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleError(int returnCode) {
        switch (returnCode) {

            // -121 gets its own message; every other code uses the base handling.
            case -121:
                showDialogOk(null, getString(R.string.carrier_incorrect));
                break;
            default:
                super.handleError(returnCode);
        }
    }

}
