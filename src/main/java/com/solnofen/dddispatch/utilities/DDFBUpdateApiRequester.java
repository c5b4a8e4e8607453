/*
 * Declares nine callbacks that an implementer provides: clock-in confirmation and creation, round
 * deletion, server updates, and round-note updates with a sync flag. It also covers snackbar,
 * dialog, scroll and next-screen actions.
 */
package com.solnofen.dddispatch.utilities;

import com.solnofen.dddispatch.webservice.app.requestbeans.DDFBillNotesRequest;

public interface DDFBUpdateApiRequester {
    void invokeConfirmClockIn();

    void showSnackBar(String message);

    void deleteFBRound(String roundId);

    void updateDataToServer(boolean isSync, boolean isCallNeeded);

    void invokeAddClockInApi(String notes, String updatedCreateTime);

    void updateFBRoundNotes(DDFBillNotesRequest fbRoundUpdateRequest, boolean isSync);

    void scrollTo(int yCoOrdinate, int position);


    void showDialog(String message);

    void gotoNextScreen(boolean isShowWarning);
}
