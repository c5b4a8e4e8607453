/*
 * The login reply: the logged-in user under data, plus counts, flags and an update record, on the
 * shared response base.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import com.google.gson.annotations.SerializedName;

public class DDLoginResponse extends DDBaseResponseBean {


    public DDLoggedUser       data;
    public String             newNewsCount;
    public int                offlineThreshold;
    public String             killSwitch;
    public String             killMsg;


    /**
     * Gson fills this field from the JSON key "update" instead of from the field name.
     */
    @SerializedName("update") public  DDUpdateBean        newVersionDetails;


    public String     pendingClockCnt;
    public int        fbillWarn;
    public int        safetyCardCnt;
    public int        isTosMissing;
    public String     tssFile;
 }
