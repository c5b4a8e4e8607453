package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDDownTimeResponse extends DDBaseResponseBean {

    /**
     * Downtime entries, each a parcelable DDDownTimeBean.
     */
    public ArrayList<DDDownTimeBean> data;
}
