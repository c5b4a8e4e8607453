/*
 * Pairs a list of location history points in locArr with a separate single point in jobLoc.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDLocHistoryDataBean extends DDBaseResponseBean {
	public ArrayList<DDLocHistoryBean> locArr;
	public DDLocHistoryBean            jobLoc;
}
