/*
 * Checked exception carrying the APIError that explains why no usable network was found before a
 * request.
 */
package com.solnofen.dddispatch.webservice.baseapi;

@SuppressWarnings("serial")
public class NoNetworkException extends Exception{
	public APIError mNetError;
	
	public NoNetworkException(APIError error){
		mNetError = error;
	}

}
