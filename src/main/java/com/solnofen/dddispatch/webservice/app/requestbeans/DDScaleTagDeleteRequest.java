/*
 * Holds the id passed to the constructor, plus the inherited session ID.
 */
package com.solnofen.dddispatch.webservice.app.requestbeans;

public class DDScaleTagDeleteRequest extends DDSessionRequest {
    public String id;

    public DDScaleTagDeleteRequest(String id) {
        this.id = id;
    }
}
