/*
 * A response that wraps a list of hazard entries in data, which stays null until filled.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDHazardListAPIResponse extends DDBaseResponseBean {

	public ArrayList<DDHazardBean>   data;
}
