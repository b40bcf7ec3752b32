/*
 * Turns any exception into a JDBC SQLException in two steps: toSQLException settles the SQLSTATE,
 * message, native code and exception kind, then createSQLException picks the java.sql subclass and
 * moves the original stack trace onto it. In both converting paths the original exception is
 * attached as the cause, so callers can still reach it. An ErrorException has its message loaded
 * before its text is read, so the SQLException carries the resolved message rather than an
 * unloaded one.
 */
package com.nortevik.client.exceptions;

import com.nortevik.client.support.IMessageSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ClientInfoException;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.support.exceptions.FailedPropertiesReason;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLNonTransientException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The driver's ExceptionConverter, installed with {@code ExceptionConverter.setInstance(new JDBCExceptionConverter())}.
 * It builds the SQLException subclass of each {@link ExceptionType}, keeping SQLSTATE and native error code, and
 * converts an {@link ErrorException} after loading its message through the warning listener's message source and
 * locale. Other exceptions become a general SQLException (HY000) with their message.
 */
public class JDBCExceptionConverter extends ExceptionConverter
{
    @Override
    public SQLException toSQLException(Exception e, IWarningListener warningListener)
    {
        // An exception that is already a SQLException is returned as it is, with no new wrapper or
        // stack.
        if (e instanceof SQLException)
        {
            return (SQLException)e;
        }
        // Captured before wrapping so the new exception reports where the original was thrown, not
        // where this converter ran.
        StackTraceElement[] stack = e.getStackTrace();
        if (!(e instanceof ErrorException))
        {
            // When the message is null, toString is used, which still names the class; for
            // example, a bare NullPointerException yields "java.lang.NullPointerException".
            SQLException ex = createSQLException("HY000", (null == e.getMessage()) ? e.toString() : e.getMessage(), 0, stack, ExceptionType.DEFAULT, null);
            ex.initCause(e);
            return ex;
        }
        ErrorException ee = (ErrorException)e;
        // With no warning listener, both source and locale stay null and are passed on as null.
        IMessageSource source = (null == warningListener) ? null : warningListener.getMessageSource();
        Locale locale = (null == warningListener) ? null : warningListener.getLocale();
        // Runs before getMessage below, so the text read there is the one loaded from the
        // listener's source and locale.
        ee.loadMessage(source, locale);
        // Only client-info errors carry per-property failures; every other kind passes null.
        Map<String, FailedPropertiesReason> failed =
            (ee instanceof ClientInfoException) ? ((ClientInfoException)ee).getFailedProperties() : null;
        SQLException ex = createSQLException(
            ee.getSQLState(),
            ee.getMessage(),
            ee.getNativeErrorCode(source, locale),
            stack,
            ee.getExceptionType(),
            failed);
        ex.initCause(ee);
        return ex;
    }

    @Override
    protected SQLException createSQLException(
        String sqlState,
        String msg,
        int errorCode,
        StackTraceElement[] callingMethod,
        ExceptionType exType,
        Map<String, FailedPropertiesReason> failedProperties)
    {
        SQLException ex;
        // A null type is treated as DEFAULT, which gives a plain SQLException.
        switch ((null == exType) ? ExceptionType.DEFAULT : exType)
        {
            case DATA:
                ex = new SQLDataException(msg, sqlState, errorCode);
                break;
            case NON_TRANSIENT:
                ex = new SQLNonTransientException(msg, sqlState, errorCode);
                break;
            case NON_TRANSIENT_CONNECTION:
                ex = new SQLNonTransientConnectionException(msg, sqlState, errorCode);
                break;
            case FEATURE_NOT_IMPLEMENTED:
                ex = new SQLFeatureNotSupportedException(msg, sqlState, errorCode);
                break;
            case CLIENT_INFO:
                // Each failed property's reason becomes its ClientInfoStatus; with no failure map
                // the exception gets an empty map, not null.
                Map<String, ClientInfoStatus> statuses = new HashMap<String, ClientInfoStatus>();
                if (null != failedProperties)
                {
                    for (Map.Entry<String, FailedPropertiesReason> entry : failedProperties.entrySet())
                    {
                        statuses.put(entry.getKey(), entry.getValue().getClientInfoStatus());
                    }
                }
                ex = new SQLClientInfoException(msg, sqlState, errorCode, statuses);
                break;
            default:
                ex = new SQLException(msg, sqlState, errorCode);
                break;
        }
        // When no stack is given, the new exception keeps the trace of its creation inside this
        // method.
        if (null != callingMethod)
        {
            ex.setStackTrace(callingMethod);
        }
        return ex;
    }
}
