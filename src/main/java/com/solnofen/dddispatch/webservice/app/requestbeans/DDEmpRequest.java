/*
 * Holds an empid set by the constructor, plus the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDEmpRequest extends DDSessionRequest {
    public String empid;

    public DDEmpRequest(String empid) {
        this.empid = empid;
    }
}
