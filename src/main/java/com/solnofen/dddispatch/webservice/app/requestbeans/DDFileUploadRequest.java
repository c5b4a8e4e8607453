/*
 * Sets empid at construction; filename is assigned later, while mimetype starts with a fixed
 * default.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDFileUploadRequest extends DDSessionRequest {
    public String empid;
    public String filename;
    public String mimetype = "driverimg/jpeg";

    public DDFileUploadRequest(String empid) {
        this.empid = empid;
    }
}
