/*
 * Drivers built on this base return a new JDBC42ObjectFactory from the factory hook, so they
 * produce JDBC 4.2 objects.
 */
package com.nortevik.client.jdbc.jdbc42.future;

import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.jdbc41.future.JDBC41AbstractDriver;

/**
 * AbstractDriver implementation for the JDBC 4.2 objects
 */
abstract public class JDBC42AbstractDriver extends JDBC41AbstractDriver {
    @Override
    protected IJDBCObjectFactory createIJDBCObjectFactory() {
        return new JDBC42ObjectFactory();
    }
}
