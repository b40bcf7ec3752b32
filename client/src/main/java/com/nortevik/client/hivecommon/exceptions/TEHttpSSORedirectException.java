package com.nortevik.client.hivecommon.exceptions;

import com.nortevik.client.jdbc42.internal.apache.http.Header;
import com.nortevik.client.jdbc42.internal.apache.http.HttpResponse;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;

/**
 * The redirect (302) a server answers with when SAML 2.0 SSO authentication must run first: it carries the
 * identity provider URL to open and the client identifier the server assigned.
 */
public class TEHttpSSORedirectException extends TTransportException
{
    private static final long serialVersionUID = 1L;

    /** The URL to authenticate at (the Location header). */
    public final String m_redirectUrl;

    /** The client identifier of the server's client identifier header, or null. */
    public final String m_clientIdentifier;

    public TEHttpSSORedirectException(HttpResponse response, String headerErr, String clientIdHeaderKey)
    {
        super("HTTP Response code: " + response.getStatusLine().getStatusCode() + ", SSO authentication required"
            + ((null == headerErr) ? "" : ": " + headerErr));
        m_redirectUrl = headerValue(response, "Location");
        m_clientIdentifier = headerValue(response, clientIdHeaderKey);
    }

    private static String headerValue(HttpResponse response, String name)
    {
        Header header = response.getFirstHeader(name);
        return (null == header) ? null : header.getValue();
    }
}
