/*
 * Declares three storage operations on saved location requests: insert one, delete all, and fetch
 * those newer than a time.
 */
package com.solnofen.dddispatch.db;

import com.solnofen.dddispatch.webservice.app.requestbeans.DDAddLocRequest;

import java.util.List;

public interface DDLocationDaoAccess {

    void insertLocation(DDAddLocRequest location);


    void deleteLocationData();

    List<DDAddLocRequest> fetchLocationData(long time);
}
