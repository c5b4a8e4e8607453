/*
 * Fills a dispatch details card from a DDDispatchBean and the app-wide profile held by
 * DDDispatchApp. onCreateView inflates the card, and the host then calls setDispatchDetails, which
 * needs getView() to be non-null, so it must run after the view exists. setDispatchDetails builds
 * the job, time and truck lines itself, then passes the same bean to helpers for yard change,
 * makeup, curfew and arrival points. Each helper looks up its own views and shows only the rows it
 * has data for. Rows with no data keep whatever text and visibility the layout gives them.
 */
package com.solnofen.dddispatch.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.activities.DDDispatchDetailsActivity;
import com.solnofen.dddispatch.app.DDDispatchApp;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDDispatchBean;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDMakeup;

/**
 * The fragment holds no fields, so every call reads fresh state from getView(), the bean passed in
 * and the profile bean held by DDDispatchApp.
 */
public class DDDispatchDetailsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dispatch_details_card, container, false);
    }


    /**
     * The click listener is attached first, even when the bean is null, and it replaces any
     * listener set by an earlier call.
     */
    public void setDispatchDetails(DDDispatchBean thisDispatchBean) {
        setClickListener();
        View view = getView();
        if (thisDispatchBean != null && thisDispatchBean.makeup != null) {
            TextView jobTimeTextView = view.findViewById(R.id.job_time);
            TextView jobNameTextView = view.findViewById(R.id.job_name);
            TextView truckNoTextView = view.findViewById(R.id.truck_details);
            TextView truckHeadingTxtView = view.findViewById(R.id.truck_title);
            TextView txtYardChange = view.findViewById(R.id.txt_yard_change);
            TextView notes = view.findViewById(R.id.notes);

            // Each part is added only when its field is non-null, with its own separator. For
            // example compcode A, jobnumber 123, crewletter B, jobname Main and jobcity Town give
            // "A:123-B Main Town". If all five are null the text is empty and the view keeps its
            // layout text.
            String text = "";
            text += thisDispatchBean.makeup.compcode != null ? thisDispatchBean.makeup.compcode + ":" : "";
            text += thisDispatchBean.makeup.jobnumber != null ? thisDispatchBean.makeup.jobnumber : "";
            text += thisDispatchBean.makeup.crewletter != null ? "-" + thisDispatchBean.makeup.crewletter : "";
            text += thisDispatchBean.makeup.jobname != null ? " " + thisDispatchBean.makeup.jobname : "";
            text += thisDispatchBean.makeup.jobcity != null ? " " + thisDispatchBean.makeup.jobcity : "";


            if (!TextUtils.isEmpty(text)) {
                jobNameTextView.setText(text);
            }

            text = "";
            // When workdtstr is null but a time follows, the line starts with ", ".
            text += thisDispatchBean.workdtstr != null ? thisDispatchBean.workdtstr : "";


            // Only a bean with isddemp "Y" (any case) and a non-null starttime uses starttime.
            // Every other bean falls to loadtime. Either value may be the ASAP string, which is
            // shown as is. Any other value is passed to changeDateFormat from the HHmm pattern to
            // hh:mm aa.
            if (thisDispatchBean.isddemp != null && thisDispatchBean.isddemp.equalsIgnoreCase("Y") && thisDispatchBean.starttime != null) {
                if (thisDispatchBean.starttime.equalsIgnoreCase(getString(R.string.asap))) {
                    text += ", " + getString(R.string.asap);
                } else {
                    text += ", " + DDUtility.changeDateFormat(thisDispatchBean.starttime, "HHmm", "hh:mm aa");
                }
            } else {
                if (thisDispatchBean.loadtime != null && thisDispatchBean.loadtime.equalsIgnoreCase(getString(R.string.asap))) {
                    text += ", " + getString(R.string.asap);
                } else {
                    text += thisDispatchBean.loadtime != null ? ", " + DDUtility.changeDateFormat(thisDispatchBean.loadtime, "HHmm", "hh:mm aa") : "";
                }
            }
            if (!TextUtils.isEmpty(text)) {
                jobTimeTextView.setText(text);
            }

            String truckHeaderBasedOnType = null;
            // The new-truck label is only prepared here. It is appended in the subhauler branch
            // and in the tractor branch below. The tmptruck branch appends it whether or not
            // isnewtruck is set.
            if (thisDispatchBean.isnewtruck != null && thisDispatchBean.isnewtruck.equalsIgnoreCase("Y")) {
                truckHeaderBasedOnType = getString(R.string.new_truck);
            }
            truckHeadingTxtView.setVisibility(View.VISIBLE);

            String truckStr;
            // Subhaulers see a Trailer heading and their own trailers. For example trailer1 " T1 "
            // and trailer2 "T2" give "T1, T2". When both are null the string is empty, so "NA" is
            // shown.
            if (DDDispatchApp.getAppInstance().profileBean != null && DDDispatchApp.getAppInstance().profileBean.issubhauler != null && DDDispatchApp.getAppInstance().profileBean.issubhauler.equalsIgnoreCase("Y")) {
                truckHeadingTxtView.setText(R.string.trailer);
                truckStr = "";

                String trailers = "";
                trailers += DDDispatchApp.getAppInstance().profileBean.trailer1 != null ? DDDispatchApp.getAppInstance().profileBean.trailer1.trim() + ", " : "";
                trailers += DDDispatchApp.getAppInstance().profileBean.trailer2 != null ? DDDispatchApp.getAppInstance().profileBean.trailer2.trim() : "";

                if (TextUtils.isEmpty(trailers.trim()))
                    truckStr = "NA";
                else {
                    truckStr += TextUtils.isEmpty(trailers) ? "" : trailers;
                    truckStr += truckHeaderBasedOnType != null ? " - " + truckHeaderBasedOnType : "";
                }
            } else {
                truckHeadingTxtView.setText(R.string.truck);


                if (thisDispatchBean.tmptruck != null) {
                    // The truck line is tmptruck followed by the profile trailers, e.g. tmptruck
                    // 77 with trailers T1 and T2 gives "77 - T1/ T2 - " plus the new-truck label.
                    truckStr = !thisDispatchBean.tmptruck.isEmpty() ? thisDispatchBean.tmptruck : "";

                    if (DDDispatchApp.getAppInstance().profileBean != null) {
                        truckStr += DDDispatchApp.getAppInstance().profileBean.trailer1 != null ? " - " + DDDispatchApp.getAppInstance().profileBean.trailer1.trim() + "/ " : "";
                        truckStr += DDDispatchApp.getAppInstance().profileBean.trailer2 != null ? DDDispatchApp.getAppInstance().profileBean.trailer2.trim() : "";
                    }

                    truckStr += " - " + getString(R.string.new_truck);

                } else {
                    if (DDDispatchApp.getAppInstance().profileBean != null) {
                        // With no tmptruck the profile tractor is used, e.g. tractor 12 with
                        // trailers T1 and T2 gives "12 - T1/ T2". The new-truck label is added
                        // only when isnewtruck is "Y".
                        String trTractor = DDDispatchApp.getAppInstance().profileBean.tractor != null ? DDDispatchApp.getAppInstance().profileBean.tractor : "";
                        String trTrailers = "";
                        trTrailers += DDDispatchApp.getAppInstance().profileBean.trailer1 != null ? " - " + DDDispatchApp.getAppInstance().profileBean.trailer1.trim() + "/ " : "";
                        trTrailers += DDDispatchApp.getAppInstance().profileBean.trailer2 != null ? DDDispatchApp.getAppInstance().profileBean.trailer2.trim() : "";

                        truckStr = trTractor + trTrailers + (truckHeaderBasedOnType != null ? " - " + truckHeaderBasedOnType : "");
                    } else {
                        truckStr = "";
                    }
                }
            }
            truckNoTextView.setText(truckStr);

            setYardChangeText(thisDispatchBean, txtYardChange);

            // The notes row and its title are shown only for non-null notes. Otherwise they keep
            // their layout visibility.
            if (thisDispatchBean.dispnotes != null) {
                notes.setVisibility(View.VISIBLE);
                view.findViewById(R.id.notes_title).setVisibility(View.VISIBLE);
                notes.setText(thisDispatchBean.dispnotes);
            }

            truckNoTextView.setVisibility(View.VISIBLE);
        } else {
            // A null bean or makeup hides the whole card. The return then skips the helpers below,
            // which read makeup fields without checking makeup itself.
            view.findViewById(R.id.dispatch_details_card).setVisibility(View.GONE);
            return;
        }

        setMakeupDetails(thisDispatchBean, view);
        setCurfewDetails(thisDispatchBean, view);
        setArrivalDestPointDetails(thisDispatchBean, view);
    }

    private void setCurfewDetails(DDDispatchBean thisDispatchBean, View view) {
        TextView curfew_title_txt_view = view.findViewById(R.id.curfew);
        TextView curfew_details_txt_view = view.findViewById(R.id.curfew_details);

        if (thisDispatchBean.makeup.curfew == null) {
            curfew_title_txt_view.setVisibility(View.GONE);
        } else {
            curfew_title_txt_view.setVisibility(View.VISIBLE);
            curfew_details_txt_view.setVisibility(View.VISIBLE);
            curfew_details_txt_view.setTypeface(Typeface.MONOSPACE);
            // Each "</br>" in the curfew text becomes a line break, and the text is set in a
            // monospace typeface.
            curfew_details_txt_view.setText(thisDispatchBean.makeup.curfew.replaceAll("</br>", "\n"));
        }
    }

    private void setMakeupDetails(DDDispatchBean thisDispatchBean, View view) {
        TextView stageTextView = view.findViewById(R.id.stage_details);
        TextView payInfoTxtView = view.findViewById(R.id.pay_details);
        TextView startDetailsTxtView = view.findViewById(R.id.start_details);
        TextView destDetailsTxtView = view.findViewById(R.id.dest_details);
        TextView matDetailsTxtView = view.findViewById(R.id.mat_details);
        TextView standByAllowanceTextView = view.findViewById(R.id.stand_by_allowance);
        TextView txtUnionJobInfo = view.findViewById(R.id.txt_union_job_info);

        // The unit is only shown together with a quantity
        String matQtyUmStr = thisDispatchBean.makeup.materialqty != null
                ? thisDispatchBean.makeup.materialqty + " " + (thisDispatchBean.makeup.materialum != null ? thisDispatchBean.makeup.materialum : "")
                : "";

        // The toll rows are filled before the pay check, so they are set even when payperum is
        // null.
        setTollInfo(thisDispatchBean.makeup, view);

        // The HTML is parsed and then flattened with String.valueOf, so only plain text reaches
        // setUnionJobText.
        if (thisDispatchBean.makeup.payperum != null) {
            view.findViewById(R.id.pay_title).setVisibility(View.VISIBLE);
            payInfoTxtView.setVisibility(View.VISIBLE);
            // For example payperum 5.00 with unitofmeasure TON becomes "5.00  TON" (two spaces). A
            // null unit leaves the value and the trailing spaces.
            setUnionJobText(payInfoTxtView, String.valueOf(DDUtility.getFromHtml(thisDispatchBean.makeup.payperum + "  " + (thisDispatchBean.makeup.unitofmeasure != null ? thisDispatchBean.makeup.unitofmeasure : ""))), thisDispatchBean);
            // The union job info label is set only when a pay rate exists.
            txtUnionJobInfo.setText(DDUtility.getFromHtml(getString(R.string.label_union_job_info)));
        }

        // Staging is shown only as a fixed "yes" label, for hasstaging "Y" in any case.
        if (thisDispatchBean.makeup.hasstaging != null && thisDispatchBean.makeup.hasstaging.equalsIgnoreCase("Y")) {
            stageTextView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.stage_title).setVisibility(View.VISIBLE);
            stageTextView.setText(getString(R.string.yes));
        }

        if (thisDispatchBean.start != null) {
            startDetailsTxtView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.start_title).setVisibility(View.VISIBLE);
            String start = thisDispatchBean.start;
            // A start of "Jobsite" in any case becomes the job site label plus makeup.jobcity. Any
            // other start text is kept.
            start = start.equalsIgnoreCase("Jobsite") ? getString(R.string.job_site) + " " + thisDispatchBean.makeup.jobcity : start;
            // With a loadtime the text reads "<time>, at <start>". The replace works on the whole
            // string, so every "null" substring in it becomes the ASAP label.
            startDetailsTxtView.setText(((thisDispatchBean.loadtime != null ? DDUtility.changeDateFormat(thisDispatchBean.loadtime, "HHmm", "hh:mm aa") + ", at " : "") + start).replace("null", getString(R.string.asap)));
        }

        if (thisDispatchBean.destination != null) {
            destDetailsTxtView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dest_title).setVisibility(View.VISIBLE);
            String destStr = thisDispatchBean.destination;
            // Destination gets the same Jobsite substitution as start, but without a time and
            // without the null replacement.
            destStr = destStr.equalsIgnoreCase("Jobsite") ? getString(R.string.job_site) + " " + thisDispatchBean.makeup.jobcity : destStr;
            destDetailsTxtView.setText(destStr);
        }

        if (thisDispatchBean.makeup.materialname != null) {
            matDetailsTxtView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.mat_title).setVisibility(View.VISIBLE);
            // A space separates the quantity from the name only when a quantity exists. So 10 TON
            // Sand gives "10 TON Sand", and a null quantity gives just "Sand".
            matQtyUmStr += !TextUtils.isEmpty(matQtyUmStr) ? " " : "";
            matDetailsTxtView.setText(matQtyUmStr + thisDispatchBean.makeup.materialname);
        }

        String standByAllowance = "";
        // The load and dump allowances are each formatted into their own string resource. A
        // newline is added only after a non-empty load part, so a lone dump value starts on the
        // first line.
        standByAllowance += thisDispatchBean.makeup.srcstandbyallow != null ? String.format(getString(R.string.load_1_s_mins), thisDispatchBean.makeup.srcstandbyallow) : "";

        if (!TextUtils.isEmpty(standByAllowance))
            standByAllowance += "\n";

        standByAllowance += thisDispatchBean.makeup.dststandbyallow != null ? String.format(getString(R.string.dump), thisDispatchBean.makeup.dststandbyallow) : "";
        if (standByAllowance != null) {
            view.findViewById(R.id.stand_by_allowance_title).setVisibility(View.VISIBLE);
            standByAllowanceTextView.setVisibility(View.VISIBLE);
            standByAllowanceTextView.setTypeface(Typeface.MONOSPACE);
            standByAllowanceTextView.setText(standByAllowance);
        } else {
            view.findViewById(R.id.stand_by_allowance_title).setVisibility(View.GONE);
            standByAllowanceTextView.setVisibility(View.GONE);
        }
    }

    private void setTollInfo(DDMakeup makeup, View view) {
        TextView txtTollInfo = view.findViewById(R.id.txt_toll_info);
        TextView txtTollNotes = view.findViewById(R.id.txt_toll_notes);

        // The toll flag is compared with case-sensitive equals, unlike the equalsIgnoreCase checks
        // elsewhere, so only an exact "Y" shows the paid label.
        if (makeup.cbtoll != null && makeup.cbtoll.equals("Y")) {
            txtTollInfo.setText(getString(R.string.label_toll_is_paid));
        } else {
            txtTollInfo.setText(getString(R.string.label_no_toll_paid));
        }
        txtTollNotes.setTypeface(Typeface.MONOSPACE);
        // Toll notes are set only when they are non-null and non-empty. Otherwise the view keeps
        // its layout text, but its typeface is still switched to monospace.
        if (makeup.tollnotes != null && !makeup.tollnotes.isEmpty()) {
            txtTollNotes.setText(makeup.tollnotes);
        }
    }

    private void setArrivalDestPointDetails(DDDispatchBean dispatchBean, View view) {
        TextView arrivePointTextView = view.findViewById(R.id.arrive_point);
        TextView dumpPointTextView = view.findViewById(R.id.dump_point);

        // TextUtils.isEmpty treats null and "" alike, so either one leaves the arrive point row as
        // laid out.
        if (!TextUtils.isEmpty(dispatchBean.makeup.lpointofarr)) {
            arrivePointTextView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.arrive_point_title).setVisibility(View.VISIBLE);
            arrivePointTextView.setText(dispatchBean.makeup.lpointofarr);
        }
        if (!TextUtils.isEmpty(dispatchBean.makeup.dpointofarr)) {
            dumpPointTextView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dump_point_title).setVisibility(View.VISIBLE);
            dumpPointTextView.setText(dispatchBean.makeup.dpointofarr);
        }
    }

    private void setClickListener() {
        // The cast means a click only works while the fragment is hosted by a
        // DDDispatchDetailsActivity. Any other host makes the cast throw.
        getView().findViewById(R.id.call_btn).setOnClickListener(view -> ((DDDispatchDetailsActivity) getActivity()).makeCall());
    }

    /**
     * Sets the text only and never changes visibility. When stickycbuniond is "Y", the text is
     * wrapped in the asterisk label and parsed as HTML again.
     */
    private void setUnionJobText(TextView view, String text, DDDispatchBean thisDispatchBean) {
        // The flag check is case-insensitive. The text passed in is plain already, and only the
        // asterisk path turns it back into styled HTML.
        if (thisDispatchBean.makeup.stickycbuniond != null && thisDispatchBean.makeup.stickycbuniond.equalsIgnoreCase("Y")) {
            view.setText(DDUtility.getFromHtml(String.format(getString(R.string.label_union_job_with_asterisk), text)));
        } else {
            view.setText(text);
        }
    }

    private void setYardChangeText(DDDispatchBean thisDispatchBean, TextView txtYardChange) {
        // A null bean, a null tmpyard or an empty tmpyard each hide the yard change row.
        if (thisDispatchBean == null || thisDispatchBean.tmpyard == null || thisDispatchBean.tmpyard.isEmpty()) {
            txtYardChange.setVisibility(View.GONE);
            return;
        }

        txtYardChange.setVisibility(View.VISIBLE);
        // The yard name is put into the label's format string, and the result is parsed as HTML so
        // that the label's markup is rendered.
        txtYardChange.setText(DDUtility.getFromHtml(String.format(getString(R.string.label_yard_changed_to), thisDispatchBean.tmpyard)));
    }

}
