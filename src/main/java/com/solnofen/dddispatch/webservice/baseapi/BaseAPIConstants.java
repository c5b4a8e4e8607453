/*
 * Holds shared constants for the web service layer: a 20-second request timeout, a log tag, a
 * keystore name, and the user-facing error and success messages.
 */
package com.solnofen.dddispatch.webservice.baseapi;

import com.solnofen.dddispatch.R;
import com.solnofen.dddispatch.app.DDDispatchApp;

public interface BaseAPIConstants {

	int TIME_OUT_IN_MILLI_SECONDS = 20000;

	String LOG_TAG = "API";

	String SSL_KEYSTORE_NAME = "mysecret";

	/**
	 * These messages are read from string resources through the application instance when the
	 * interface is first initialized, so that instance must already exist before any constant here
	 * is touched.
	 */
	String MESSAGE_NETWORK_ERROR = DDDispatchApp.getAppInstance().getString(R.string.no_network);

	String MESSAGE_SERVER_ERROR = DDDispatchApp.getAppInstance().getString(R.string.internal_server_error);

	String MESSAGE_REQUEST_ERROR = DDDispatchApp.getAppInstance().getString(R.string.server_not_reachable);

	String MESSAGE_RESPONSE_ERROR = DDDispatchApp.getAppInstance().getString(R.string.failed_load_data);

	String MESSAGE_AUTHENTICATION_ERROR = DDDispatchApp.getAppInstance().getString(R.string.auth_error);

	String MESSAGE_CELLULAR_ERROR = DDDispatchApp.getAppInstance().getString(R.string.mobile_data_turned_off);

	String MESSAGE_SUCCESS = DDDispatchApp.getAppInstance().getString(R.string.success);
}
