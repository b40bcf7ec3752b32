package com.nortevik.client.exceptions;

import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.support.exceptions.FailedPropertiesReason;

import java.sql.SQLException;
import java.util.Map;

/**
 * Abstract class that defines the required functionality for converting 
 * exceptions into SQLExceptions. <br>
 * <br>
 * Subclasses build the actual SQLException from the SQL state, message text, 
 * error code, calling stack and failed connection properties.
 */
public abstract class ExceptionConverter {
	
    

    private static ExceptionConverter s_converter = null;

    // Only allow subclass to be instantiated
    protected ExceptionConverter() {
        
    }

    
    /**
     * Returns the singleton instance of ExceptionConverter. 
     * @return   an instance of ExceptionConverter
     */
    public static ExceptionConverter getInstance() {
        // Returns null until setInstance has been called with a non-null converter.
        return s_converter; 
    }
    
    
    /**
     * Sets the singleton instance of this class. 
     * @param   converter   the instance to set
     */
    public static void setInstance(ExceptionConverter converter) {
        // A null argument is ignored, so once set the instance can be replaced but never cleared.
        if (null != converter)
        {
            s_converter = converter;
        }
    }
    
    
    /**
     * Convert the given exception into a SQLException. 
     * @param   e          the exception to convert.
     * @return  The Object SQLException that was built.
     */
    public abstract SQLException toSQLException(Exception e, IWarningListener warningListener); 

    
    /**
     * Convert the given exception into a SQLException, and log it. 
     * @param   e                   the exception to convert
     * @param   warningListener     the warningListener. This is needed to 
     *                              get the locale and message source for getting
     *                              the localized message
     * @param   logger              the logger to use for logging the exception
     * @return  The Object SQLException that was built.
     */
    public SQLException toSQLException(Exception e, IWarningListener warningListener, ILogger logger)
    {
        // Logging happens after conversion, so the logged exception is the SQLException that is
        // returned.
        SQLException ex = toSQLException(e, warningListener);

        // log the error
        LogUtilities.logError(ex, logger);

        return ex;
    }


    public SQLException toSQLException(JDBCMessageKey key, IWarningListener warningListener, ExceptionType exType, Object ... params) {
        // Passes null failed properties to createSQLException.
        return toSQLException(key, warningListener, exType, null, params);
    }

    public SQLException toSQLException(JDBCMessageKey key, IWarningListener warningListener, ExceptionType exType, Map<String, FailedPropertiesReason> failedProperties, Object ... params) {
        // warningListener must be non-null: it supplies both the message source and the locale.
        String msg = warningListener.getMessageSource().loadMessage(warningListener.getLocale(), 1, key.name(), params);

        // Take the error code from between the first '(' and ')' of the message, if present
        int errorCode = 0;
        int begin = msg.indexOf('(');
        int end = msg.indexOf(')');
        // The code must be the text between the first '(' and the first ')', with '(' coming
        // first. "Login failed (1045)" gives 1045. If either bracket is missing, or ')' comes
        // before '(', the error code stays 0.
        if (begin < end && -1 != begin) {
            String errorCodeString = msg.substring(begin+1, end);
            try {
                // Surrounding spaces or a non-numeric text such as "(see log)" throw
                // NumberFormatException and leave 0.
                errorCode = Integer.valueOf(errorCodeString);
            } catch (NumberFormatException e) {
                // Not a number; keep error code 0
            }
        }

        // Skip 2 elements (getStackTrace and thisMethod) to get the calling method
        StackTraceElement[] allElts = Thread.currentThread().getStackTrace();

        // Elements 0 and 1 are getStackTrace and this method, so the copy starts at the caller.
        // Called through the overload without failedProperties, that overload is the first element
        // left.
        StackTraceElement[] elts = new StackTraceElement[allElts.length - 2];
        System.arraycopy(allElts, 2, elts, 0, elts.length);

        return createSQLException(key.getSQLState(), msg, errorCode, elts, exType, failedProperties);
    }

    public SQLException toSQLException(String sqlState, String msg, int errorCode, ExceptionType exType) {
        return toSQLException(sqlState, msg, errorCode, exType, null);
    }

    public SQLException toSQLException(String sqlState, String msg, int errorCode, ExceptionType exType, Map<String, FailedPropertiesReason> failedProperties) {
        // Skip 2 elements (getStackTrace and thisMethod) to get the calling method
        StackTraceElement[] allElts = Thread.currentThread().getStackTrace();

        StackTraceElement[] elts = new StackTraceElement[allElts.length - 2];
        System.arraycopy(allElts, 2, elts, 0, elts.length);

        return createSQLException(sqlState, msg, errorCode, elts, exType, failedProperties);
    }

    protected abstract SQLException createSQLException(String sqlState, String msg, int errorCode,
                                             StackTraceElement[] callingMethod, ExceptionType exType,
                                             Map<String, FailedPropertiesReason> failedProperties);
}
