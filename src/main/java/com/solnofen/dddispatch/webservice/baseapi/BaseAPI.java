/*
 * Runs one configurable web service call on the shared WebServiceThreadPool and delivers the
 * result to an APICallback on the main thread. Subclasses supply the URL parts, method, timeout,
 * response class, multipart flag and context. performRequest or uploadFile store the callback,
 * request bean and optional file and then queue this object, whose run method executes a
 * WebServiceRequest. run maps the HTTP status to an APIError, parses the body with Gson into
 * responseClass(), and lets an error reported inside the bean take part. It then posts the bean
 * and error to the main looper. The stored fields are written on the caller's thread and read on
 * the worker thread, so they must be set before the task is queued.
 */
package com.solnofen.dddispatch.webservice.baseapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnofen.dddispatch.utilities.DDConstants;
import com.solnofen.dddispatch.utilities.DDUtility;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

//This class parses the returned JSON into the response bean
public abstract class BaseAPI implements Runnable, BaseAPIConstants
{
    private APICallback mAPICallback;
    private BaseAPIRequestBean mRequestBean;
    private File uploadFile;
    private Future mFuture;

    //Override methods to Configure
    protected abstract RequestMethod requestMethod();

    protected abstract String baseUrl();

    /**
     * When shouldPrependBaseUrl() is true, the result is baseUrl() followed by requestUrl(). When
     * it is false, only requestUrl() is used. A null requestUrl() yields baseUrl() alone in either
     * case.
     */
    protected String buildUrl()
    {

        if ((requestUrl() != null))
        {
            return (shouldPrependBaseUrl() == true ? baseUrl() + requestUrl() : requestUrl());
        }
        else
        {
            return baseUrl();
        }
    }

    protected abstract String requestUrl();

    protected abstract int requestTimeOutInMilliSeconds();

    protected abstract Class responseClass();

    /**
     * These three turn the stored request bean into a query string, a JSON body or a key/value
     * map, and each gives an empty result when no bean was set.
     */
    protected String GETParams() { return mRequestBean != null ? mRequestBean.toParamString() : ""; }
    protected String POSTParams() { return mRequestBean != null ? mRequestBean.toJsonString() : ""; }
    protected HashMap<String, String> POSTParamsHashMap() { return mRequestBean != null ? mRequestBean.toHashMap() : new HashMap<String, String>(); }

    protected boolean shouldPrependBaseUrl() { return true; } //default = yes

    protected String authenticationHeader() { return null; }        //default = nil
    protected Map<String, String> requestHeaders() { return null; } //default = nil

    protected File multiPartFile() { return  uploadFile != null ? uploadFile : null;}
    protected abstract boolean isMultiPart();

    protected abstract Context getApplicationContext();

    protected boolean logsEnabled() { return false; }


    /**
     * The callback and bean are assigned before the task is queued because run reads them on the
     * worker thread. The returned future is kept so that cancel can interrupt the task.
     */
    public void performRequest(BaseAPIRequestBean requestBean, APICallback requestCallback)
    {
        mAPICallback = requestCallback;
        mRequestBean = requestBean;

        mFuture = WebServiceThreadPool.getSharedInstance().addTask(this);
    }

    /**
     * Same flow as performRequest, but it also stores the file that multiPartFile() returns.
     * performRequest does not reset this file.
     */
    public void uploadFile(File file, BaseAPIRequestBean requestBean, APICallback requestCallback)
    {
        mAPICallback = requestCallback;
        mRequestBean = requestBean;
        uploadFile = file;

        mFuture = WebServiceThreadPool.getSharedInstance().addTask(this);
    }

    public void run()
    {
        // Starts as NONE, so a run that throws nothing past the status mapping keeps the
        // status-derived value.
        APIError error = APIError.NONE;

        InputStream responseStream = null;

        WebServiceRequest request = null;
        BaseAPIResponseBean responseBean = null;

        try
        {
            request = new WebServiceRequest(this);

            int statusCode;

            DDUtility.writeDataInLogFile("API URL", requestUrl(), DDConstants.WEB_SERVICE_LOG_FILE);
            DDUtility.writeDataInLogFile("API Params", mRequestBean != null ? mRequestBean.toJsonString() : "", DDConstants.WEB_SERVICE_LOG_FILE);

            request.execute();

            statusCode = request.getResponseCode();
            responseStream = request.getResponseStream();

            // The constant and its message are set together here. The branches below may then
            // replace the message or the constant.
            error = APIError.getErrorForHttpStatus(statusCode);
            error.message = APIError.getMessageForError(error);

            if (logsEnabled())
            {
                Log.e(LOG_TAG, "Response HTTP Status Code: " + statusCode);
                Log.e(LOG_TAG, "Response Message: " + error.message);
            }

            DDUtility.writeDataInLogFile("Response HTTP Status Code:", Integer.toString(statusCode), DDConstants.WEB_SERVICE_LOG_FILE);

            // For a non-success status, the body is parsed only as a best effort. JSON failures
            // are swallowed here so that the status-derived error survives.
            if (error != APIError.NONE)
            {
                try
                {
                    responseBean = new Gson().fromJson(new JsonReader(new InputStreamReader(responseStream)), responseClass());
                }
                catch (JsonIOException e)
                {
                    e.printStackTrace();
                }
                catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                }

                //Use the server's message unless the body itself is a response error
                if (responseBean != null)
                {
                    try
                    {
                        APIError serverError;
                        // Keeps the status message when the body reports RESPONSE or no error.
                        // Otherwise the server's own message replaces it.
                        if ((serverError = responseBean.getAPIError()) != null && serverError != APIError.RESPONSE)
                        {
                            error.message = serverError.message;
                        }
                    }
                    catch (Throwable th)
                    {
                        throw th;
                    }
                }
            }
            else
            {
                // Parse failures here are not caught locally. They reach the outer catches and
                // turn into RESPONSE, as does an empty body.
                responseBean = new Gson().fromJson(new JsonReader(new InputStreamReader(responseStream)), responseClass());

                APIError serverError;
                if (responseBean == null)
                {
                    // A success status with no bean is still reported as RESPONSE, so callers
                    // never get NONE with a null bean.
                    error = APIError.RESPONSE;
                }
                else if ((serverError = responseBean.getAPIError()) != null)
                {
                    // A success status whose body carries its own error reports that error instead
                    // of NONE, together with whatever message that constant holds.
                    error = serverError;
                }
            }

        }
        catch (ProtocolException e)
        {
            // These IOException subclasses must be caught ahead of the general IOException handler
            // below, as Java requires. A protocol or malformed URL failure counts as a bad
            // request.
            error = APIError.REQUEST;
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            error = APIError.REQUEST;
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            error = APIError.RESPONSE;
            e.printStackTrace();
        }
        catch (JsonIOException e)
        {
            error = APIError.RESPONSE;
            e.printStackTrace();
        }
        catch (JsonSyntaxException e)
        {
            error = APIError.RESPONSE;
            e.printStackTrace();
        }
        catch (NoNetworkException e)
        {
            // The network failure kind comes from the exception itself rather than from a fixed
            // constant.
            error = e.mNetError;
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // Any other I/O failure during execute or reading is reported as SERVER.
            error = APIError.SERVER;
            e.printStackTrace();
        }
        catch (Throwable th)
        {
            // Anything else propagates out of run after the finally block, so no result is posted
            // and the callback is never called.
            throw  th;
        }
        finally
        {
            if (responseStream != null)
            {
                try
                {
                    responseStream.close();
                }
                catch (IOException e)
                {
                    // A failure to close the stream overrides any earlier outcome, including NONE,
                    // with RESPONSE.
                    error = APIError.RESPONSE;
                    e.printStackTrace();
                }
            }

            if (request != null) { request.close(); }


        }

        if ( logsEnabled() ) {
            if ( responseBean != null ) {
                Log.e(LOG_TAG, "Response>>bean: " + responseBean.toJsonString());
            }
        }

        // This fills a blank message for errors set by the catch blocks or by the bean. For
        // example, a ProtocolException gives REQUEST, and if that constant has no message yet it
        // gets the request error text.
        if (error.message == null || error.message.length() == 0)
        {
            error.message = APIError.getMessageForError(error);
        }

        // Posting to the main looper makes requestCompleted run on the UI thread, not on the pool
        // thread that ran the request.
        new Handler(Looper.getMainLooper()).post(new APIResponseRunnable(responseBean, error));
    }

    //Request Cancel
    public void cancel()
    {
        // cancel(true) interrupts the task if it is running. Clearing the callback also drops a
        // result that has already been posted but not yet delivered.
        if (mFuture != null)
        {
            mFuture.cancel(true);
        }

        mAPICallback = null;
    }

    //Threading Controls
    public void pause()
    {
        // This pauses the shared pool, so it holds back every queued request, not only this one.
        // resume likewise restarts all of them.
        WebServiceThreadPool.getSharedInstance().pause();
    }

    public void resume()
    {
        WebServiceThreadPool.getSharedInstance().resume();
    }


    //[START] Internal Runnable class to post result on the UI Thread
    private class APIResponseRunnable implements Runnable
    {
        /**
         * Carries one finished result from the worker thread to the main thread.
         */
        private BaseAPIResponseBean mResponseBean;
        private APIError mAPIError;

        private APIResponseRunnable(BaseAPIResponseBean responseBean, APIError error)
        {
            mResponseBean = responseBean;
            mAPIError = error;
        }

        @Override
        public void run()
        {
            // The callback is read at delivery time rather than captured at post time, which is
            // what lets an earlier cancel suppress delivery.
            if (mAPICallback != null)
            {
                mAPICallback.requestCompleted(mResponseBean,mAPIError);
            }
        }
    }
    //[END] Internal Runnable class to post result on the UI Thread
}
