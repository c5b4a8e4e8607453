/*
 * A response whose data is a plain String array, which stays null if nothing fills it.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

public class DDReasonResponse extends DDBaseResponseBean {
	public String[]data;
}
