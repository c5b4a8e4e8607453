/*
 * Runs one HTTP call described by a BaseAPI object. execute checks the network, builds the URL
 * (GET parameters go into the query), opens an HttpURLConnection with default and custom headers,
 * writes a POST body as JSON or multipart form data, and connects. Callers then read
 * getResponseCode and getResponseString and finally call close. Those readers use the connection
 * field that execute sets, so execute must run first.
 */
package com.solnofen.dddispatch.webservice.baseapi;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class WebServiceRequest implements BaseAPIConstants {

	private static final String CONTENT_TYPE_JSON = "application/json";

	private static final String CONTENT_TYPE_JSON_UTF = "application/json;charset=utf-8";

	private static final String REQUEST_HEADER_AUTHORIZATION = "Authorization";

	private static final String REQUEST_HEADER_CONTENT_TYPE = "Content-Type";

	private static final String REQUEST_HEADER_USER_AGENT = "User-Agent";

	private static final String REQUEST_HEADER_ACCEPT = "Accept";

	private HttpURLConnection connection = null;

	private BaseAPI mBaseAPI;
	
	/**
	 * Multipart framing pieces; the boundary must match the one sent in the Content-Type header,
	 * and maxBufferSize caps each file read at 1*1024*1024 = 1,048,576 bytes.
	 */
	String crlf = "\r\n";
	String twoHyphens = "--";
	String boundary =  "*****";
	int maxBufferSize = 1*1024*1024;
	

	public WebServiceRequest(BaseAPI api) {
		mBaseAPI = api;
	}

	/**
	 * Reads the stream as UTF-8 line by line and puts "\n" after every line, so "a\r\nb" becomes
	 * "a\nb\n". It returns null for a null stream and closes the stream even when reading fails.
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	public void execute() throws IOException, NoNetworkException {
		APIError networkError = WebServiceUtility
				.isProperNetworkAvailable(mBaseAPI.getApplicationContext());
		// Fails before any URL work, with the reason carried in the exception.
		if (networkError != APIError.NONE) {
			throw new NoNetworkException(networkError);
		}
		
		String urlString = mBaseAPI.buildUrl();
		if (mBaseAPI.requestMethod() == RequestMethod.GET) {
			// The "?" is added even when GETParams returns an empty string.
			urlString = urlString + "?" + mBaseAPI.GETParams();
		}
		URL url = new URL(urlString);
		URI uri = null;
		// The multi-argument URI constructor percent-encodes characters that are illegal in each
		// component, such as spaces in the path or query.
		try {
			uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(),
					url.getPort(), url.getPath(), url.getQuery(), url.getRef());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setConnectTimeout(mBaseAPI.requestTimeOutInMilliSeconds());
		if (mBaseAPI.requestMethod() == RequestMethod.GET) {
			connection.setDoOutput(false);
		}
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod(mBaseAPI.requestMethod().toString());
		if(mBaseAPI.isMultiPart()) {
			connection.setRequestProperty(REQUEST_HEADER_CONTENT_TYPE,"multipart/form-data;boundary="+boundary);
		} else {
			connection.setRequestProperty(REQUEST_HEADER_CONTENT_TYPE,
					CONTENT_TYPE_JSON_UTF);
		}
		connection.setRequestProperty(REQUEST_HEADER_USER_AGENT, "Android");
		connection.setRequestProperty(REQUEST_HEADER_ACCEPT, CONTENT_TYPE_JSON);
		
		// Custom headers are set after the defaults, so a custom key like Accept replaces the
		// default value, and authenticationHeader, set afterwards, replaces any custom
		// Authorization header.
		if (mBaseAPI.requestHeaders() != null) {
			for (String key : mBaseAPI.requestHeaders().keySet()) {
				connection.setRequestProperty(key, mBaseAPI.requestHeaders()
						.get(key));
			}
		}
		if (mBaseAPI.authenticationHeader() != null) {
			connection.setRequestProperty(REQUEST_HEADER_AUTHORIZATION,
					mBaseAPI.authenticationHeader());
		}
		
		if (mBaseAPI.requestMethod() == RequestMethod.POST) {
			// HttpURLConnection needs doOutput set before getOutputStream; the body is fully
			// written and closed before connect.
			connection.setDoOutput(true);
			DataOutputStream os = new DataOutputStream(connection.getOutputStream());
			if(mBaseAPI.isMultiPart()) {
				writeMultipartContent(os);
			} else {
				os.write(mBaseAPI.POSTParams().getBytes());
			}
			os.flush();
			os.close();
		}
		// If getOutputStream already opened the connection, this call has no further effect.
		connection.connect();
	}
	
	/**
	 * Writes nothing when multiPartFile is null. Order: file part, one part per POST parameter,
	 * then the closing boundary "--*****--". A file that can't be read or a write error is thrown,
	 * so no partial body is taken as sent.
	 */
	private void writeMultipartContent(DataOutputStream os) throws IOException {
		if(mBaseAPI.multiPartFile() != null) {
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(mBaseAPI.multiPartFile());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				throw e1;
			}
			try {
				//Image part
				os.writeBytes(twoHyphens + boundary + crlf); 
				os.writeBytes("Content-Disposition: form-data; Content-Type: driverimg/png; name=\"imagefile\"; filename=\""+mBaseAPI.multiPartFile().getName()+"\"" + crlf);
				os.writeBytes(crlf);
				// Each chunk is as large as available() reports, up to 1 MiB; a 2.5 MiB file is
				// read as 1 MiB, 1 MiB and 0.5 MiB. The loop ends when a read yields no bytes.
				int buffsize = Math.min(fileInputStream.available(), maxBufferSize);
				final byte[] buffer = new byte[buffsize];
				int bytesRead = fileInputStream.read(buffer, 0, buffsize);
				while (bytesRead > 0) {
					os.write(buffer, 0, bytesRead); 
					buffsize = Math.min(fileInputStream.available(), maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, buffsize);
				}
				os.writeBytes(crlf);
				//Form parts
				Iterator iterator = mBaseAPI.POSTParamsHashMap().entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry mEntry = (Map.Entry) iterator.next();
					os.writeBytes(twoHyphens + boundary +crlf);
					os.writeBytes("Content-Disposition: form-data; name=\""+ mEntry.getKey()+"\"" + crlf);
					os.writeBytes(crlf);
					os.writeBytes(""+mEntry.getValue());
					os.writeBytes(crlf);
					// Each entry is removed from the map returned by POSTParamsHashMap once its
					// part is written.
					iterator.remove();
				}
				//Final boundary
				os.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if(fileInputStream != null)
				fileInputStream.close();
			}
		}
	}

	/**
	 * Requires execute to have run, because connection is null until then.
	 */
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public InputStream getResponseStream() throws IOException {
		return connection.getInputStream();
	}

	/**
	 * Does nothing when execute never opened a connection.
	 */
	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * The finally block closes the stream even when getResponseStream succeeds but the conversion
	 * throws.
	 */
	public String getResponseString() throws IOException {
		InputStream responseStream = null;
		try {
			responseStream = getResponseStream();
			return convertStreamToString(responseStream);
		} finally {
			if (responseStream != null) {
				responseStream.close();
			}
		}
	}
}
