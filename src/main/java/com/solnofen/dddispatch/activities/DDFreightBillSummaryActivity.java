/*
 * Shows the summary of one freight bill, or of a time card when the "time_card" extra is set, and
 * submits it to the server. initViews reads the parcelled bill from the "fbill" extra and hands it
 * to the embedded DDFBillSummaryFragment. It also shows any sign-out warnings and scale tags. The
 * submit button, enabled only while the agreement box is checked, calls submitFBill, which builds
 * its request in getRequest from the times and vehicle numbers entered in the fragment. When the
 * server answers with code -3, the returned warnings are listed and their hash is kept in
 * lastWarningHash, so the next submission carries it back. A successful upload from the scale tag
 * screen ends this screen with RESULT_OK.
 */
package com.solnofen.dddispatch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.adapters.DDRoundValidateWarningAdapter;
import com.solnofen.dddispatch.adapters.DDScaleTagRecyclerAdapter;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.fragments.DDFBillSummaryFragment;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.apis.DDFBSubmitApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillNotesRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBRoundValidateBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFBSubmitResponse;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDFreightBill;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDScaleTagBean;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import java.util.ArrayList;

/**
 * The type Dd freight bill summary activity.
 */
public class DDFreightBillSummaryActivity extends DDBaseActivity {

   /**
    * The Constant W_STR.
    */
   private static final String W_STR = "W";
   /**
    * Embedded summary fragment that supplies every entered time, note and vehicle number read by
    * getRequest; it is set to null in onDestroy.
    */
   private DDFBillSummaryFragment mBillSummaryFragment;
   /**
    * True when the bill's summary data has isddemp equal to "Y", ignoring case; such users must
    * enter an off-duty time before submitting, and their on-duty time is sent with the request.
    */
   private boolean isDDEmployee;
   /**
    * Hash of the warnings from the last -3 response; it is null until then, and once set it is
    * added as warninghashes to every later request.
    */
   private String lastWarningHash;
   /**
    * Set when the bill's truckchangealert is non-zero outside the time card flow; the first submit
    * press only shows the verify-truck dialog and clears the flag, so the second press submits.
    */
   private boolean isTruckChange;

   @Override protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_freight_bill_summary);
      initViews();
   }

   /**
    * Inits the views.
    */
   private void initViews() {
      initToolbar();
      // A missing bill closes the screen at once, still reporting RESULT_OK to the caller.
      DDFreightBill ddFreightBill = getIntent().getParcelableExtra("fbill");
      if (ddFreightBill == null) {
         setResult(RESULT_OK);
         finish();
         return;
      }
      setTitle(String.format(getString(R.string.fbill_no), ddFreightBill.fbillnum));

      // Warnings passed in from sign-out are shown up front; an absent or empty list leaves the
      // warning list as the layout defines it.
      if (getIntent().getParcelableArrayListExtra("SIGNOUT_WARNING") != null
              && getIntent().getParcelableArrayListExtra("SIGNOUT_WARNING").size() > 0) {
         setWarningMessages(getIntent().getParcelableArrayListExtra("SIGNOUT_WARNING"));
      }
      setClickListeners(ddFreightBill);
      mBillSummaryFragment =
              (DDFBillSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.fb_summary);
      // Sub-haulers get a different disclaimer next to the agree box and, further down, have the
      // off-duty time views hidden.
      if (DDDispatchApp.getAppInstance().profileBean != null
              && DDDispatchApp.getAppInstance().profileBean.isSubHauler()) {
         TextView agreementTxt = findViewById(R.id.agreement_txt);
         agreementTxt.setText(R.string.subhauler_disclaimer);
      }
      if (mBillSummaryFragment != null) {
         mBillSummaryFragment.setSummaryData(ddFreightBill);
         isDDEmployee = ddFreightBill.summaryData != null && ddFreightBill.summaryData.isddemp != null
                 && ddFreightBill.summaryData.isddemp.equalsIgnoreCase("Y");
      }
      if (DDDispatchApp.getAppInstance().profileBean != null
              && DDDispatchApp.getAppInstance().profileBean.isSubHauler()) {
         mBillSummaryFragment.setOffDutyTimeViews(View.GONE);
      }
      mBillSummaryFragment.setRegisterEditable();
      // In the time card flow the title changes and the off-duty field is highlighted; the truck
      // change check is only set up for freight bills.
      if (getIntent().getBooleanExtra("time_card", false)) {
         setTitle(getString(R.string.submit_time_card));
         mBillSummaryFragment.animateOffDuty();
      }else {
         isTruckChange=ddFreightBill.summaryData != null && ddFreightBill.summaryData.truckchangealert != 0;
      }
      // A sign-out time passed by the caller is preset in the fragment, and getRequest later sends
      // it as signedat.
      if (getIntent().getStringExtra("SIGNEDAT") != null) {
         mBillSummaryFragment.setSignedOutAt(getIntent().getStringExtra("SIGNEDAT"));
      }
      setScaleTags(ddFreightBill.scaletags, ddFreightBill.freightbillid);
   }

   /**
    * Shows the bill's scale tags and leaves the list hidden when the list is null or empty. With
    * four or more tags, the height is fixed at 1.3 times the size_128_dp dimension in pixels,
    * truncated by the int cast, so longer lists scroll inside that height.
    */
   private void setScaleTags(ArrayList<DDScaleTagBean> scaletags, String freightbillid) {
      if (scaletags != null && scaletags.size() > 0) {
         RecyclerView scaleTagsRv = findViewById(R.id.scale_tag_rv);
         if(scaletags.size()>3){//more than 3 records, so limit the recyclerview height
            ViewGroup.LayoutParams params = scaleTagsRv.getLayoutParams();
            params.height = (int) (getResources().getDimension(R.dimen.size_128_dp) * 1.3);
            scaleTagsRv.setLayoutParams(params);
         }
         scaleTagsRv.setVisibility(View.VISIBLE);
         scaleTagsRv.setAdapter(new DDScaleTagRecyclerAdapter(scaletags,this,freightbillid));
      }
   }

   /**
    * Sets warning messages.
    *
    * @param ddfbRoundValidateBeans the ddfb round validate beans
    */
   private void setWarningMessages(ArrayList<DDFBRoundValidateBean> ddfbRoundValidateBeans) {
      RecyclerView warningRecyclerView = findViewById(R.id.warning_rv);
      warningRecyclerView.setVisibility(View.VISIBLE);
      warningRecyclerView.setLayoutManager(new LinearLayoutManager(this));
      // Only lists longer than eight get a fixed height of half a margin_36 per item; for 10
      // warnings that is 10 × margin_36 / 2 = 5 × margin_36 pixels.
      if (ddfbRoundValidateBeans.size() > 8) {
         ViewGroup.LayoutParams params = warningRecyclerView.getLayoutParams();
         params.height =
                 (int) ((getResources().getDimension(R.dimen.margin_36) * ddfbRoundValidateBeans.size())
                         / 2.0F);
         warningRecyclerView.setLayoutParams(params);
      }
      // Item clicks are ignored, so the list is display only.
      warningRecyclerView.setAdapter(new DDRoundValidateWarningAdapter(ddfbRoundValidateBeans) {
         @Override
         protected void itemClicked(String errorno, int errorpos) {

         }
      });
   }

   /**
    * Sets click listeners.
    *
    * @param ddFreightBill the dd freight bill
    */
   private void setClickListeners(final DDFreightBill ddFreightBill) {
      Button btnSubmit = findViewById(R.id.submit);
      // Submission needs a freight bill id; without one the tap does nothing.
      btnSubmit.setOnClickListener(v -> {
         if (ddFreightBill != null && ddFreightBill.freightbillid != null) {
            submitFBill(ddFreightBill.freightbillid);
         }
      });
      findViewById(R.id.cancel).setOnClickListener(v -> {
         finish();
      });
      CheckBox checkBoxAgree = findViewById(R.id.i_agree);
      // The submit button is enabled at full opacity only while the agreement is checked;
      // unchecking disables it and dims it to half opacity.
      checkBoxAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
         if (isChecked) {
            btnSubmit.setEnabled(true);
            btnSubmit.setAlpha(1.0F);
         } else {
            btnSubmit.setEnabled(false);
            btnSubmit.setAlpha(0.5F);
         }
      });
      // Opens the scan-and-upload screen with request code 5; onActivityResult closes this screen
      // when that screen returns RESULT_OK.
      findViewById(R.id.scale_tag_upload).setOnClickListener(v -> {
         if (ddFreightBill != null && ddFreightBill.freightbillid != null) {
            Intent intent = new Intent(this, DDScanAndUploadFBillActivity.class);
            intent.putExtra("fbid", ddFreightBill.freightbillid);
            startActivityForResult(intent, 5);
         }
      });
   }

   /**
    * Submit f bill.
    *
    * @param fBillId the f bill id
    */
   private void submitFBill(String fBillId) {
      // Checks run in this order: a DD employee without an off-duty time is stopped first, then a
      // pending truck change prompt is shown, and only after both is the request sent.
      if (isDDEmployee && mBillSummaryFragment.getOffDutyTime() == null) {
         showDialogOk(null, getString(R.string.enter_your_off_duty_time));
         mBillSummaryFragment.animateOffDuty();
      }
      else if(isTruckChange){
         isTruckChange=false;
         showDialogOk(null,getString(R.string.verify_trailer_truck_number));
      } else {
         showProgressDialog();
         // Return codes 0 and -2 set RESULT_OK and show a dialog through showDialogOkFinish. Code
         // -3 lists the server's warnings for another attempt. Codes -1, -4, -6 and -8 show fixed
         // messages, and any other code goes to handleError. A null response is reported as an
         // unreachable server.
         new DDFBSubmitApi().performRequest(getRequest(fBillId), (response, error) -> {
            dismissProgressDialog();
            if (error == APIError.NONE) {
               DDBaseResponseBean ddBaseResponseBean = (DDBaseResponseBean) response;
               if (ddBaseResponseBean == null) {
                  showDialogOk(null, getString(R.string.server_not_reachable));
               } else {
                  switch (ddBaseResponseBean.returnCode) {
                     case -2:
                        setResult(RESULT_OK);
                        showDialogOkFinish(null, getString(R.string.freight_bill_submited_already));
                        break;
                     case -8:
                        showDialogOk(null, getString(R.string.signed_time_not_later));
                        break;
                     case 0:
                        setResult(RESULT_OK);
                        showDialogOkFinish(null, getString(R.string.fbill_submitted_successfully));
                        break;
                     case -1:
                        showDialogOk(null, getString(R.string.not_signed_out));
                        break;
                     case -6:
                        showDialogOk(null, getString(R.string.unable_choose_30_ms));
                        break;
                     case -3:
                        manageOffDutyWarnings((DDFBSubmitResponse) response);
                        break;
                     case -4:
                        showDialogOk( null,getString(R.string.submit_time_card_before_fbill));
                        break;
                     default:
                        handleError(ddBaseResponseBean.returnCode);

                  }
               }
            } else {
               manageApiError(error);
            }
         });
      }
   }

   /**
    * Manage off duty warnings.
    *
    * @param response the response
    */
   private void manageOffDutyWarnings(DDFBSubmitResponse response) {
      // Replaces the warning list with the server's valarr, stores errorHash for the next request,
      // and scrolls the page back to the top so the warnings are in view.
      setWarningMessages(response.valarr);
      lastWarningHash = response.errorHash;
      findViewById(R.id.fbill_nested_scroll).scrollTo(0, 0);
   }

   /**
    * Builds the submission. Each entered time is prefixed with the result of
    * DDUtility.getWorkDate, called with that time and the "work_date" and "start_time" extras, so
    * the value fits the MMddyyHHmm pattern used in the comparison below. Optional fields are set
    * only when the fragment returns a value; the truck number is always copied.
    */
   private DDFBillNotesRequest getRequest(String fBillId) {
      DDFBillNotesRequest ddfBillNotesRequest = new DDFBillNotesRequest(fBillId);

      if (isDDEmployee && mBillSummaryFragment.getOnDutyTime() != null) {
         ddfBillNotesRequest.ondutyTime =
                 DDUtility.getWorkDate(mBillSummaryFragment.getOnDutyTime(),
                         getIntent().getStringExtra("work_date"),
                         getIntent().getStringExtra("start_time"))
                         + mBillSummaryFragment.getOnDutyTime();
         // The work_date extra arrives as dd-MMM-yy and is converted to MMddyy so it can be joined
         // with start_time and compared; the limit of 54,000,000 ms is 15 × 60 × 60 × 1000.
         String startDate =
                 DDUtility.changeDateFormat(getIntent().getStringExtra("work_date"),
                         "dd-MMM-yy", "MMddyy");
         // more than 15 hours after the start time: use the work date instead
         if (DDUtility.getTimeDifference(ddfBillNotesRequest.ondutyTime,
                 startDate + getIntent().getStringExtra("start_time"),
                 "MMddyyHHmm") > 54000000L) {
            ddfBillNotesRequest.ondutyTime = startDate + mBillSummaryFragment.getOnDutyTime();
         }
      }
      if (mBillSummaryFragment.getOnDutyNotes() != null) {
         ddfBillNotesRequest.ondutynotes = mBillSummaryFragment.getOnDutyNotes();
      }
      if (mBillSummaryFragment.getOffDutyTime() != null) {
         ddfBillNotesRequest.offdutyTime =
                 DDUtility.getWorkDate(mBillSummaryFragment.getOffDutyTime(),
                         getIntent().getStringExtra("work_date"),
                         getIntent().getStringExtra("start_time"))
                         + mBillSummaryFragment.getOffDutyTime();
      }
      // The stype field follows the time_card extra: "tc" for a time card, "fbill" for a freight
      // bill.
      if (getIntent().getBooleanExtra("time_card", false)) {
         ddfBillNotesRequest.stype = "tc";
      } else {
         ddfBillNotesRequest.stype = "fbill";
      }
      if (lastWarningHash != null) {
         ddfBillNotesRequest.warninghashes = lastWarningHash;
      }

      ddfBillNotesRequest.usertractor=mBillSummaryFragment.getTruckNo();
      if(mBillSummaryFragment.getTrailerNo()!=null){
         ddfBillNotesRequest.usertrailer1=mBillSummaryFragment.getTrailerNo();
      }
      if(mBillSummaryFragment.getTrailer2No()!=null){
         ddfBillNotesRequest.usertrailer2=mBillSummaryFragment.getTrailer2No();
      }
      if(mBillSummaryFragment.getSignedAtTime()!=null){
         ddfBillNotesRequest.signedat=
                 DDUtility.getWorkDate(mBillSummaryFragment.getSignedAtTime(),
                         getIntent().getStringExtra("work_date"),
                         getIntent().getStringExtra("start_time"))
                         + mBillSummaryFragment.getSignedAtTime();
      }
      return ddfBillNotesRequest;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 5 is the scale tag upload; a successful upload ends this screen with
      // RESULT_OK for the caller.
      if (resultCode == RESULT_OK && requestCode == 5) {
         setResult(RESULT_OK);
         finish();
      }
   }

   @Override
   protected void onDestroy() {
      // The fragment reference is dropped and the views under the main_coord root are removed as
      // the screen is destroyed.
      mBillSummaryFragment = null;
      super.onDestroy();
      ConstraintLayout mainCoord = findViewById(R.id.main_coord);
      mainCoord.removeAllViews();
   }
}
