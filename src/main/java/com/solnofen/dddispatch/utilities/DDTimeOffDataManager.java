/*
 * Fetches the time-off list once per call to invokeVacationListApi and, when the call succeeds
 * with return code 0, rebuilds two public views of it on one shared instance: vacations, a set of
 * one epoch-millisecond key per covered day, and vacationData, the response entries with parsed
 * times and a display description filled in. Dates arrive as dd-MMM-yy strings and are parsed in
 * the device time zone. Each outcome reaches the listener passed to that call through dataFetched:
 * (NONE, 0) after the data is stored, (NONE, code) for a non-zero return code, and (error, 0) for
 * a failed request.
 */
package com.solnofen.dddispatch.utilities;

import com.solnofen.dddispatch.webservice.app.apis.DDTimeOffListApi;
import com.solnofen.dddispatch.webservice.app.requestbeans.DDSessionRequest;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTimeOff;
import com.solnofen.dddispatch.webservice.app.responsebeans.DDTimeOffListResponse;
import com.solnofen.dddispatch.webservice.baseapi.APIError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

public class DDTimeOffDataManager {

    /**
     * Created lazily on the first call to getVacationManagerInstance; the synchronized getter
     * keeps concurrent first calls from creating two instances.
     */
    private static DDTimeOffDataManager sVacationManager;
    /**
     * Holds the local-midnight millis of each day inside any entry's range; duplicates across
     * overlapping entries collapse into one key.
     */
    public HashSet<Long> vacations               = new HashSet<>();
    /**
     * Set to null at the start of setData and assigned the new list only after every entry is
     * processed.
     */
    public ArrayList<DDTimeOff> vacationData;
    private DDVacationRequestListener mListener;

    public interface DDVacationRequestListener {
        void dataFetched(APIError error, int retCode);
    }

    public static synchronized DDTimeOffDataManager getVacationManagerInstance() {
        if (sVacationManager == null) {
            sVacationManager = new DDTimeOffDataManager();
        }
        return sVacationManager;
    }

    public void invokeVacationListApi(DDVacationRequestListener listener) {
        mListener = listener;
        DDTimeOffListApi api = new DDTimeOffListApi();
        // The reply lambda captures this call's listener and sets mListener from it before use.
        api.performRequest(new DDSessionRequest(), (bean, error) -> {
            // Each reply answers the listener of its own request, also when requests overlap.
            mListener = listener;
            if (error == APIError.NONE && bean != null) {
                DDTimeOffListResponse response = (DDTimeOffListResponse) bean;
                if (response.returnCode == 0) {
                    setData(response);
                    mListener = null;
                } else {
                    mListener.dataFetched(APIError.NONE, response.returnCode);
                    mListener = null;
                }
            } else {
                mListener.dataFetched(error, 0);
                mListener = null;
            }
        });
    }

    /**
     * For each entry the start and end strings are parsed, stored on the entry, then used both for
     * the day keys and for the description.
     */
    private void setData(DDTimeOffListResponse response) {
        vacations.clear();
        vacationData = null;
        for (DDTimeOff vac : response.data) {
            long sTime = getTimeInMilliFromString(vac.startdate);
            long eTime = getTimeInMilliFromString(vac.enddate);
            vac.startTimeInMillis = sTime;
            vac.endTimeInMillis = eTime;
            // A missing or unparsable end date parses to 0, so it is clamped to the start and the
            // entry counts as a single day.
            eTime = eTime < sTime ? sTime : eTime;
            // A start of 0 means the start date was null or failed to parse, so no day keys are
            // added for that entry.
            if (sTime > 0) {
                addVacationsToList(sTime, eTime);
            }
            String reason = vac.reasoncode != null ? vac.reasoncode : "";
            // Multi-day entries read "reason from start to end" in MM/dd/yyyy; single-day ones
            // show the date plus the weekday name.
            if (sTime < eTime) {
                vac.formattedDescription = reason + " from " +
                                           DDUtility.changeDateFormat(vac.startdate,
                                                                      "dd-MMM-yy",
                                                                      "MM/dd/yyyy") + " to " +
                                           DDUtility.changeDateFormat(vac.enddate, "dd-MMM-yy",
                                                                      "MM/dd/yyyy");
            } else {
                vac.formattedDescription = reason +
                                           " " +
                                           DDUtility.changeDateFormat(vac.startdate, "dd-MMM-yy",
                                                                      "MM/dd/yyyy - EEEE");
            }
        }
        // The listener is told of success only after vacationData points at the finished list.
        vacationData = response.data;
        if (mListener != null)
            mListener.dataFetched(APIError.NONE, 0);
    }

    /**
     * The do-while adds the start key before any check, so a single-day range (start equal to end)
     * still adds exactly one key; a range whose end is two days after its start adds three.
     */
    private void addVacationsToList(long startTime, long endTime) {
        do {
            vacations.add(startTime);
            // One calendar day on, so the set holds one local-midnight key per day from start to
            // end, also across a daylight-saving change.
            Calendar nextDay = Calendar.getInstance();
            nextDay.setTimeInMillis(startTime);
            nextDay.add(Calendar.DATE, 1);
            startTime = nextDay.getTimeInMillis();
        } while (endTime >= startTime);
    }

    /**
     * Returns 0 for null input or a parse failure. Locale.US makes the month abbreviation parse in
     * English on any device locale.
     */
    private long getTimeInMilliFromString(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            return date == null ? 0 : simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
