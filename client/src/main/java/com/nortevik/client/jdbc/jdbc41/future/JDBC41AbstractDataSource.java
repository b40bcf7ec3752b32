/*
 * Data source base whose only addition is handing the JDBC 4.1 object factory to the inherited
 * data source logic.
 */
package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.jdbc.common.AbstractDataSource;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;

/**
 * Base implementation of DataSource.
 */
public abstract class JDBC41AbstractDataSource extends AbstractDataSource {

	@Override
	protected IJDBCObjectFactory createIJDBCObjectFactory() {
		return new JDBC41ObjectFactory();
	}

}
