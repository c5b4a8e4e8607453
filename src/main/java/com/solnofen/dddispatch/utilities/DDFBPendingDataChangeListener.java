/*
 * Declares callbacks with a server-update flag, a round view type and a dialog message.
 */
package com.solnofen.dddispatch.utilities;

public interface DDFBPendingDataChangeListener {
    void updateDataToServer(boolean isCallNeeded);

    void addNewRound(String viewType);

    void showDialog(String message);
}
