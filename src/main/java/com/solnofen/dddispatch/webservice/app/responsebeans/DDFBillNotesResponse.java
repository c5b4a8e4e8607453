/*
 * Response whose data is the list of note beans.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDFBillNotesResponse extends DDBaseResponseBean {

    public ArrayList<DDFBNotesBean> data;
}
