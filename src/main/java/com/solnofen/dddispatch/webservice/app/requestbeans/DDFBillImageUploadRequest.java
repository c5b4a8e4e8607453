/*
 * Fields for one image upload, with no constructor; mimetype starts at a fixed default and
 * isUploded starts false.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDFBillImageUploadRequest extends DDSessionRequest {
    public String fbid;
    public String imagefile;
    public String mimetype = "img/jpeg";
    public String filename;
    public String imagetype;
    public String caption;

    public String empid;

    public boolean isUploded;
}
