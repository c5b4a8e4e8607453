package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

/**
 * Instance Response for Training time Web Service
 */
public class DDTrainingTimeResponse extends DDBaseResponseBean {

    /**
     * Training time entries returned by the service.
     */
    public ArrayList<DDTrainingTimeBean> data;
}
