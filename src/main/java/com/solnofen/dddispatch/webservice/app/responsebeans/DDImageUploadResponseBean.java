/*
 * A response with a String data value and an int decline that stays 0 unless set.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

public class DDImageUploadResponseBean extends DDBaseResponseBean{

    public String  data;
    public int     decline;
}
