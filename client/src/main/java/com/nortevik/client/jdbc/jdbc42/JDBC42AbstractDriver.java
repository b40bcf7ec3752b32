package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.jdbc.common.AbstractDriver;
import com.nortevik.client.jdbc.common.JDBCObjectFactory;

/**
 * Driver base that creates its objects through the JDBC 4.2 object factory.
 */
public abstract class JDBC42AbstractDriver extends AbstractDriver {

    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        return new JDBC42ObjectFactory();
    }
}
