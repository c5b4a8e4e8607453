/*
 * Holds email, empnum, fname, lname and ssn, all set after construction, without a session ID
 * field.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

import com.solnofen.dddispatch.webservice.baseapi.BaseAPIRequestBean;

public class DDSignUpRequest extends BaseAPIRequestBean {
    public String email;
    public String empnum;
    public String lname;
    public String fname;
    public String ssn;
}
