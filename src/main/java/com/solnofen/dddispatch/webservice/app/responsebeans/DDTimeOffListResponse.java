package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

/**
 * Response bean instance for time off web service
 */
public class DDTimeOffListResponse extends DDBaseResponseBean {

    /**
     * Time off entries from the list service response.
     */
    public ArrayList<DDTimeOff> data;

}
