/*
 * Response whose data is a single freight bill bean.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

public class DDFBillResponse extends DDBaseResponseBean {

    public DDFreightBill data;
}
