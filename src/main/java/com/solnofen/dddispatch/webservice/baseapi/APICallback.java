/*
 * Single callback through which a finished request returns its parsed response bean, which may be
 * null, and its error.
 */
package com.solnofen.dddispatch.webservice.baseapi;

public interface APICallback
{
    void requestCompleted(BaseAPIResponseBean baseAPIResponseBean, APIError error);
}
