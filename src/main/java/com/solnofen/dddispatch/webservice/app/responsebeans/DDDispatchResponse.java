/*
 * Response holding a linked list of dispatch beans and a sign-out status bean.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.LinkedList;

public class DDDispatchResponse extends DDBaseResponseBean {

       public LinkedList<DDDispatchBean> data;

    public DGCSignoutStatusResponseBean soConfirmAlerts;
}
