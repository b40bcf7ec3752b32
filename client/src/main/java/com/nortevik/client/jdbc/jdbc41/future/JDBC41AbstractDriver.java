package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.jdbc.common.AbstractDriver;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;

/**
 * Base driver that creates its objects through the JDBC 4.1 object factory.
 */
public abstract class JDBC41AbstractDriver extends AbstractDriver {

	/**
	 * Supplies the JDBC 4.1 factory, so connections opened by this driver produce the S41
	 * variants.
	 */
	@Override
	protected IJDBCObjectFactory createIJDBCObjectFactory() {
		return new JDBC41ObjectFactory();
	}

}
