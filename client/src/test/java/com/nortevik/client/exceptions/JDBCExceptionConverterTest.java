/*
 * Checks that JDBCExceptionConverter turns the client's own errors into java.sql exceptions. It
 * covers three inputs: a message key with an ExceptionType, an ErrorException whose message is
 * still an unloaded key, and either a ClientInfoException or an unrelated Throwable. Every
 * conversion goes through the shared LISTENER, whose message source and locale the converter uses
 * to load the text. The expected strings show the result: a bracketed component tag, then the
 * native code in parentheses, then the text. Each test compares the exact SQLException subclass,
 * message, error code and SQLSTATE, plus the cause or failed properties where they apply.
 */
package com.nortevik.client.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.support.DefaultMessageSource;
import com.nortevik.client.support.IMessageSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.exceptions.ClientInfoException;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionBuilder;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.support.exceptions.FailedPropertiesReason;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLNonTransientException;
import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The converter maps each ExceptionType to its SQLException subclass and carries the loaded message, its native
 * error code and the SQLSTATE.
 */
class JDBCExceptionConverterTest
{
    /**
     * Shared by every test. Its DefaultMessageSource and Locale.ROOT decide the loaded message
     * text, and postWarning drops any warning because no test here inspects warnings.
     */
    private static final IWarningListener LISTENER = new IWarningListener()
    {
        private final IMessageSource m_source = new DefaultMessageSource();

        @Override
        public IMessageSource getMessageSource()
        {
            return m_source;
        }

        @Override
        public Locale getLocale()
        {
            return Locale.ROOT;
        }

        @Override
        public void postWarning(Warning warning)
        {
        }
    };

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own converter.
     */
    private final JDBCExceptionConverter m_converter = new JDBCExceptionConverter();

    /**
     * Runs once for each ExceptionType constant. A constant added later falls to the default
     * branch and is expected to map to plain SQLException unless a case is added for it.
     */
    @ParameterizedTest
    @EnumSource(ExceptionType.class)
    void mapsEachExceptionTypeAndKeepsCodeAndState(ExceptionType type)
    {
        // Every type receives the same failed-properties map, but only CLIENT_INFO is checked for
        // it. The message, code 10060 and SQLSTATE 08003 come from the key, whatever the type.
        SQLException e = m_converter.toSQLException(JDBCMessageKey.CONNECTION_CLOSED, LISTENER, type,
            Collections.singletonMap("ApplicationName", FailedPropertiesReason.REASON_VALUE_INVALID));
        Class<?> expected;
        switch (type)
        {
            case DATA: expected = SQLDataException.class; break;
            case NON_TRANSIENT: expected = SQLNonTransientException.class; break;
            case NON_TRANSIENT_CONNECTION: expected = SQLNonTransientConnectionException.class; break;
            case FEATURE_NOT_IMPLEMENTED: expected = SQLFeatureNotSupportedException.class; break;
            case CLIENT_INFO: expected = SQLClientInfoException.class; break;
            default: expected = SQLException.class; break;
        }
        // assertSame on the class demands the exact subclass, so returning a subtype of the
        // expected class would fail.
        assertSame(expected, e.getClass());
        assertEquals("[Databricks][JDBC](10060) Connection has been closed.", e.getMessage());
        assertEquals(10060, e.getErrorCode());
        assertEquals("08003", e.getSQLState());
        if (ExceptionType.CLIENT_INFO == type)
        {
            // FailedPropertiesReason.REASON_VALUE_INVALID must arrive as the ClientInfoStatus
            // constant of the same name, keyed by the same property name.
            assertEquals(ClientInfoStatus.REASON_VALUE_INVALID,
                ((SQLClientInfoException)e).getFailedProperties().get("ApplicationName"));
        }
    }

    @Test
    void convertsErrorExceptionWithLazyMessage()
    {
        // The builder stores the key's name as the message, so before conversion getMessage
        // returns that very string object; loading the text is left to the converter.
        ErrorException ee = new ExceptionBuilder(2).createGeneralException(
            DSIMessageKey.NOT_IMPLEMENTED.name(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
        assertSame(DSIMessageKey.NOT_IMPLEMENTED.name(), ee.getMessage());

        SQLException e = m_converter.toSQLException(ee, LISTENER);
        assertTrue(e instanceof SQLFeatureNotSupportedException);
        // Conversion resolves the key through LISTENER: this key gives code 20010 and the general
        // SQLSTATE HY000, and the original ErrorException becomes the cause.
        assertEquals("[Databricks][DSI](20010) Not implemented.", e.getMessage());
        assertEquals(20010, e.getErrorCode());
        assertEquals("HY000", e.getSQLState());
        assertSame(ee, e.getCause());
    }

    @Test
    void convertsClientInfoAndOtherExceptions()
    {
        // The String[] fills the message parameter, so "UID" ends the sentence. The map becomes
        // the SQLClientInfoException's failed properties, with UNKNOWN_PROPERTY translated to its
        // ClientInfoStatus counterpart.
        SQLException e = m_converter.toSQLException(new ClientInfoException(1, "REQUIRED_KEYS_MSG", new String[] { "UID" },
            Collections.singletonMap("UID", FailedPropertiesReason.REASON_UNKNOWN_PROPERTY)), LISTENER);
        assertEquals("[Databricks][JDBC](10910) Required connection property missing: UID.", e.getMessage());
        assertEquals(ClientInfoStatus.REASON_UNKNOWN_PROPERTY, ((SQLClientInfoException)e).getFailedProperties().get("UID"));

        // A Throwable outside the client's exception types keeps its own message unchanged and
        // gets the general SQLSTATE HY000.
        SQLException other = m_converter.toSQLException(new IllegalStateException("boom"), LISTENER);
        assertEquals("boom", other.getMessage());
        assertEquals("HY000", other.getSQLState());
    }
}
