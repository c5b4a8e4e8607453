/*
 * Sets empid at construction; imagefile, filename and imagetype are assigned later, and mimetype
 * starts with the same default as DDFileUploadRequest.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDImageUploadRequest extends DDSessionRequest {
    public String imagefile;
    public String mimetype = "driverimg/jpeg";
    public String filename;
    public String imagetype;
    public String empid;

    public DDImageUploadRequest(String empid) {
        this.empid = empid;
    }
}
