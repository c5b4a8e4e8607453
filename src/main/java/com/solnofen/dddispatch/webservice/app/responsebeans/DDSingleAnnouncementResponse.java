/*
 * Carries a single DDAnnouncementBean in its data field on top of the inherited
 * DDBaseResponseBean, with a plain getter and setter.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

/**
 * Instance Response for Single Announcement Web Service
 */
public class DDSingleAnnouncementResponse extends DDBaseResponseBean {

    public DDAnnouncementBean data;

    public DDAnnouncementBean getData() {
        return data;
    }

    public void setData(DDAnnouncementBean data) {
        this.data = data;
    }
}
