package com.solnofen.dddispatch.webservice.app.responsebeans;

import com.google.gson.annotations.SerializedName;

/**
 * Bean class for DDUpdate
 */
public class DDUpdateBean {
    /**
     * Maps the JSON key "appurl" onto url.
     */
    @SerializedName("appurl")
    public String url;
    public String forceupdate;
    public String versioncode; //Latest Version of the App
    public String promptupdate; //Indicates user needs to prompted to update or not
    public String isplaystorerelease; //Indicates app was released on play store
}
