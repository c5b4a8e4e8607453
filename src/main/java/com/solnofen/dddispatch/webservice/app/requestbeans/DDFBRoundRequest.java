/*
 * Public fields for one round, with no constructor; isEmpty reports whether the entered round data
 * is still unset.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDFBRoundRequest extends DDSessionRequest {
    public String empid;
    public String carr;
    public String dstarrival;
    public String dstdepart;
    public String dststandby;
    public String fbrid;
    public String hastoll;
    public String loadnum;
    public String scaletagno;
    public String srcarrival;
    public String srcdepart;
    public String srcload;
    public String srcstandby;
    public String tons;

    /**
     * True only when all nine checked fields are null; empid, carr, fbrid, srcstandby and
     * dststandby are ignored, so a request with just fbrid set still counts as empty, while an
     * empty string counts as set.
     */
    public boolean isEmpty(){
        return srcarrival ==null && srcload==null && srcdepart==null && dstarrival==null && dstdepart==null && scaletagno==null && tons==null && hastoll==null && loadnum==null;
    }
}
