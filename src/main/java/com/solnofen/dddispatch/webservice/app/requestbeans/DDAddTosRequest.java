/*
 * Holds an empid set by the constructor, along with the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDAddTosRequest extends DDSessionRequest {
    public String empid;
    public DDAddTosRequest(String empid){
        this.empid = empid;
    }
}
