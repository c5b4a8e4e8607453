/*
 * Sends to the GEOFENCE_EVENT constant with DDBaseResponseBean as the reply type, leaving the
 * request method to DDBaseApi's default.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDBaseResponseBean;

public class DDUserGeofenceEventApi extends DDBaseApi {
    @Override
    protected Class responseClass() {
        return DDBaseResponseBean.class;
    }

    @Override
    protected String requestUrl() {
        return GEOFENCE_EVENT;
    }
}
