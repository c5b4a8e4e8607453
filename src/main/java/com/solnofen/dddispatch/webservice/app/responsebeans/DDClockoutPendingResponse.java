/*
 * Response whose data is the list of pending clock-out beans.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import java.util.ArrayList;

public class DDClockoutPendingResponse extends DDBaseResponseBean{

   public ArrayList<DDClockoutPendingBean> data;
}
