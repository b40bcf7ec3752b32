package com.nortevik.client.dsi.core.interfaces;

import com.nortevik.client.dsi.core.utilities.ClientInfoData;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.ConnSettingResponseMap;
import com.nortevik.client.dsi.core.utilities.DataAccessApiContext;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ClientInfoException;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The DSI connection: a session with the data source. The JDBC connection delegates to it; it creates the DSI
 * statements and holds the connection properties (for example 19 = autocommit, 136 = transaction support), the
 * client info properties and the connection log.
 */
public interface IConnection
{
    /**
     * @return the data access API this connection serves (JDBC).
     */
    DataAccessApiContext getDataAccessApiContext();

    /**
     * Creates a new statement on this connection.
     *
     * @return the new statement.
     * @throws ErrorException if the statement cannot be created.
     */
    IStatement createStatement() throws ErrorException;

    /**
     * Checks the connection settings before connecting.
     *
     * @param requestMap the settings asked for.
     * @return the settings that are still missing (required and optional).
     * @throws ErrorException if a setting is invalid.
     */
    ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap requestMap) throws ErrorException;

    /**
     * Connects to the data source with the given settings.
     *
     * @param requestMap the connection settings.
     * @throws ErrorException if the connection fails.
     */
    void connect(ConnSettingRequestMap requestMap) throws ErrorException;

    /**
     * Disconnects from the data source.
     *
     * @throws ErrorException if an error occurs.
     */
    void disconnect() throws ErrorException;

    /**
     * Frees the resources of the connection; called once it is disconnected.
     */
    void close();

    /**
     * @return true if the connection to the data source is alive.
     */
    boolean isAlive();

    /**
     * Restores the connection properties to their defaults, when a pooled connection is handed out again.
     *
     * @throws ErrorException if an error occurs.
     */
    void reset() throws ErrorException;

    /**
     * Creates an array value.
     *
     * @param typeName the SQL name of the element type.
     * @param elements the elements.
     * @return the array.
     * @throws ErrorException if arrays are not supported.
     */
    IArray createArrayOf(String typeName, Object[] elements) throws ErrorException;

    /**
     * @return the client info properties the connection supports, by name.
     */
    Map<String, ClientInfoData> getClientInfoProperties();

    /**
     * @return the current values of the client info properties.
     */
    Properties getClientInfo();

    /**
     * Sets the value of a client info property.
     *
     * @param name the property name.
     * @param value the value, or null to remove it.
     * @throws ClientInfoException if the property cannot be set.
     */
    void setClientInfoProperty(String name, String value) throws ClientInfoException;

    /**
     * Translates a SQL string into the native SQL of the data source.
     *
     * @param sql the SQL string.
     * @return the native SQL.
     * @throws ErrorException if the translation fails.
     */
    String toNativeSQL(String sql) throws ErrorException;

    /**
     * Begins a transaction.
     *
     * @throws ErrorException if transactions are not supported.
     */
    void beginTransaction() throws ErrorException;

    /**
     * Commits the current transaction.
     *
     * @throws ErrorException if transactions are not supported.
     */
    void commit() throws ErrorException;

    /**
     * Rolls the current transaction back.
     *
     * @throws ErrorException if transactions are not supported.
     */
    void rollback() throws ErrorException;

    /**
     * Rolls back to a savepoint.
     *
     * @param name the savepoint name.
     * @throws ErrorException if savepoints are not supported.
     */
    void rollback(String name) throws ErrorException;

    /**
     * Creates a savepoint.
     *
     * @param name the savepoint name.
     * @throws ErrorException if savepoints are not supported.
     */
    void createSavepoint(String name) throws ErrorException;

    /**
     * Releases a savepoint.
     *
     * @param name the savepoint name.
     * @throws ErrorException if savepoints are not supported.
     */
    void releaseSavepoint(String name) throws ErrorException;

    /**
     * Gets a connection property.
     *
     * @param key the property key.
     * @return the value, or null if the property has no value.
     */
    Variant getProperty(int key);

    /**
     * Sets a connection property.
     *
     * @param key the property key.
     * @param value the value.
     * @throws ErrorException if the value cannot be set.
     */
    void setProperty(int key, Variant value) throws ErrorException;

    /**
     * @return the listener that receives the warnings of this connection, or null.
     */
    IWarningListener getWarningListener();

    /**
     * Registers the listener that receives the warnings of this connection.
     *
     * @param listener the warning listener.
     */
    void registerWarningListener(IWarningListener listener);

    /**
     * @return the connection log.
     */
    ILogger getConnectionLog();

    /**
     * @return the locale of messages.
     */
    Locale getLocale();
}
