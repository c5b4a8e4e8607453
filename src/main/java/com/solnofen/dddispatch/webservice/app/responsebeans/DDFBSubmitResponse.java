/*
 * Response holding a list of validation entries and an errorHash string.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDFBSubmitResponse extends DDBaseResponseBean {

    public ArrayList<DDFBRoundValidateBean> valarr;

    public String errorHash;
}
