/*
 * Response returning the created id, read from the JSON key hazardAnalId.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import com.google.gson.annotations.SerializedName;

public class DDCreateHazardResponseBean extends DDBaseResponseBean {

    @SerializedName("hazardAnalId")
    public String hazardID;
}
