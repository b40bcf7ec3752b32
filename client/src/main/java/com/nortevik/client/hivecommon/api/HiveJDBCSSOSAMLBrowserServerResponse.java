package com.nortevik.client.hivecommon.api;

import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.util.Map;

/**
 * HTTP response handler class for SSO SAML  flow
 */
public class HiveJDBCSSOSAMLBrowserServerResponse extends HiveJDBCBrowserServerResponse {
    /**
     * Keys read from the URL-encoded form data sent back to the local browser server.
     */
    public static final String TOKEN_KEY = "token";
    public static final String MESSAGE_KEY = "message";
    public static final String STATUS_KEY = "status";

    private final String m_msg;
    private final boolean m_isSsoAuthSucceeded;
    private final String m_token;

    /**
     * Constructor of {@link HiveJDBCSSOSAMLBrowserServerResponse}, it will receive the available token from the response,
     * which can be used for application.
     *
     * @param urlEncodedFormData               The whole response URL string from server.
     * @param log                               Logging interface.
     */

    public HiveJDBCSSOSAMLBrowserServerResponse(String urlEncodedFormData, ILogger log) {
        super(urlEncodedFormData, log);
        LogUtilities.logFunctionEntrance(m_logger);

        Map<String, String> parsedResponseParamsMap = parseUrlEncodedFormData(urlEncodedFormData);
        String statusString = parsedResponseParamsMap.get(STATUS_KEY);
        // Success only when the status value parses as "true", case ignored; a missing status or
        // any other text counts as failure.
        m_isSsoAuthSucceeded = statusString != null && Boolean.parseBoolean(statusString);
        // Null when the response carries no token.
        m_token = parsedResponseParamsMap.get(TOKEN_KEY);
        // An absent message becomes an empty string instead of null.
        m_msg = parsedResponseParamsMap.containsKey(MESSAGE_KEY) ? parsedResponseParamsMap.get(MESSAGE_KEY) : "";
    }

    /**
     * Get the message from the server response.
     */
    public String getMsg(){
        return m_msg;
    }

    /** Get the Token from server
     */
    public String getToken(){
        return m_token;
    }

    @Override
    public boolean isSuccessful() {
        return m_isSsoAuthSucceeded;
    }
}
