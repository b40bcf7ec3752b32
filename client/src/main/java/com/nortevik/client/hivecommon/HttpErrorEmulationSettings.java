/*
 * Builds fake HTTP error responses for chosen API call indices: callers register interval strings
 * each tied to a status code and message, set m_apiIndex, call shouldEmulateError, and only when
 * it returns true call populateEmulatedHttpResponse. When several registered entries contain the
 * current index, the one added first decides the response. The error list is created lazily by the
 * first addHttpErrors call and is shared by both checking methods.
 */
package com.nortevik.client.hivecommon;

import com.nortevik.client.jdbc42.internal.apache.http.HttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.HttpResponseFactory;
import com.nortevik.client.jdbc42.internal.apache.http.HttpStatus;
import com.nortevik.client.jdbc42.internal.apache.http.HttpVersion;
import com.nortevik.client.jdbc42.internal.apache.http.entity.BasicHttpEntity;
import com.nortevik.client.jdbc42.internal.apache.http.impl.DefaultHttpResponseFactory;
import com.nortevik.client.jdbc42.internal.apache.http.message.BasicHeader;
import com.nortevik.client.jdbc42.internal.apache.http.message.BasicStatusLine;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class HttpErrorEmulationSettings
{
    // list of wrapper classes used for storing interval and associated http error code
    public ArrayList<HttpErrors> m_httpErrorsList;
    private static final String DEFAULT_HTTP_ERROR_MESSAGE = "Sample Hadoop JDBC Drivers Emulated Error Message";
    // index of the api call that is checked against the error intervals
    public int m_apiIndex = 0;
    
    /**
     * Uses the default message; the list is created on first use, so entries simply accumulate in
     * insertion order.
     */
    public void addHttpErrors(String interval, int httpErrorCode)
    {
        if(null == m_httpErrorsList)
        {
            m_httpErrorsList = new ArrayList<HttpErrors>();
        }
        m_httpErrorsList.add(new HttpErrors(interval, httpErrorCode, DEFAULT_HTTP_ERROR_MESSAGE));
        
    }
    
    /**
     * Same lazy creation and append as the overload above, but with a caller-supplied message.
     */
    public boolean addHttpErrors(String interval, int httpErrorCode, String sMessage)
    {
        if(null == m_httpErrorsList)
        {
            m_httpErrorsList = new ArrayList<HttpErrors>();
        }
        m_httpErrorsList.add(new HttpErrors(interval, httpErrorCode, sMessage));
        return false;
    }
    
    /**
     * Requires at least one prior addHttpErrors call, because the list only exists after one;
     * returns true as soon as any entry's intervals contain m_apiIndex.
     */
    public boolean shouldEmulateError()
    {
        for(HttpErrors httpError : m_httpErrorsList)
        {
            if(httpError.IsNumberInIntervals(m_apiIndex))
            return true;
        }
        return false;
    }
    
    /**
     * Meant to follow a true shouldEmulateError; if no entry matched, the code stays -1 and the
     * message stays null, and converting that message to bytes below would throw.
     */
    public HttpResponse populateEmulatedHttpResponse()
    {
        HttpResponseFactory responseFactory= new DefaultHttpResponseFactory();
        int httpErrorCode = -1;
        String sMessage = null;
        for(HttpErrors httpError : m_httpErrorsList)
        {
            if(httpError.IsNumberInIntervals(m_apiIndex))
            {
                httpErrorCode = httpError.m_httpErrorCode;
                sMessage = httpError.m_httpErrorMessage;
                break;
            }
        }
        HttpResponse responseToSend = responseFactory.newHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, httpErrorCode, sMessage), null);
        // Status 429 gets a Retry-After of 1 second and status 503 one of 10 seconds; every other
        // code is sent without that header.
        if(HttpStatus.SC_TOO_MANY_REQUESTS == httpErrorCode)
        {
            responseToSend.addHeader(new BasicHeader("Retry-After","1"));
        }
        else if(HttpStatus.SC_SERVICE_UNAVAILABLE == httpErrorCode)
        {
            responseToSend.addHeader(new BasicHeader("Retry-After","10"));
        }
        // The response body is the message's bytes in the platform default charset, so the body
        // and status reason phrase carry the same text.
        BasicHttpEntity basicEntity = new BasicHttpEntity();
        basicEntity.setContent(new ByteArrayInputStream(sMessage.getBytes()));
        responseToSend.setEntity(basicEntity);
        return responseToSend;
    }

    /*
     * wrapper class for associating a list of API case ranges to an http error code and http error message
     */
    public static class HttpErrors extends WholeNumberIntervalList
    {
        public HttpErrors(String interval, int httpErrorCode, String sMessage)
        {
            m_httpErrorCode = httpErrorCode;
            m_httpErrorMessage = sMessage;
            // The inherited interval list is filled from the interval string, which decides the
            // API indices this entry matches.
            InitializeIntervalList(interval);
        }
        public int m_httpErrorCode;
        public String m_httpErrorMessage;
    }
}
