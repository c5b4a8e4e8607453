/*
 * Configures a stateless GET call to the GET_GEOFENCES constant and tells DDBaseApi to map the
 * reply into DDGeofenceResponseBean; with no fields, every instance sends the same request.
 */
package com.solnofen.dddispatch.webservice.app.apis;

import com.solnofen.dddispatch.webservice.app.responsebeans.DDGeofenceResponseBean;
import com.solnofen.dddispatch.webservice.baseapi.RequestMethod;

public class DDGetEmpGeofenceApi extends DDBaseApi {
    @Override
    protected RequestMethod requestMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected Class responseClass() {
        return DDGeofenceResponseBean.class;
    }

    @Override
    protected String requestUrl() {
        return GET_GEOFENCES;
    }
}
