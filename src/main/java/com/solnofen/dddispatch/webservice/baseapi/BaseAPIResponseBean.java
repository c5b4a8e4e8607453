/*
 * Base for response beans, each of which must report its outcome as an APIError.
 */
package com.solnofen.dddispatch.webservice.baseapi;

public abstract class BaseAPIResponseBean extends BaseAPIBean {
	public abstract APIError getAPIError();
}
