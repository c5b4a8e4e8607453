package com.solnofen.dddispatch.webservice.app.responsebeans;

/**
 * Sign out response bean to get sign out status
 */
public class DGCSignoutStatusResponseBean {
    /**
     * Sign-out status values, all kept as strings.
     */
    public String message;
    public String ddusernotifyid;
    public String freightbillId;
    public String empId;
    public String ddpddispatchid;
}
