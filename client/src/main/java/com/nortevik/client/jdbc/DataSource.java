/*
 * Spark data source: when the class loads, its static block passes the Spark driver class name to
 * the shared base. The overrides give the subprotocol, turn the URL sub-name into connection
 * properties and supply the factory for the Spark JDBC objects.
 */
package com.nortevik.client.jdbc;

import com.nortevik.client.hivecommon.core.CoreUtils;
import com.nortevik.client.jdbc.common.AbstractDataSource;
import com.nortevik.client.jdbc.common.JDBCObjectFactory;
import com.nortevik.client.jdbc.jdbc42.JDBC42AbstractDataSource;
import com.nortevik.client.spark.core.SparkJDBCDriver;
import com.nortevik.client.spark.jdbc.SparkJDBCObjectFactory;
import com.nortevik.support.InvariantName;

import java.util.Properties;

/**
 * The Spark JDBC data source implementation.
 */
@InvariantName
public class DataSource extends JDBC42AbstractDataSource 
{
	static
	{
		// Initialize with the underlying Spark driver class.
		AbstractDataSource.initialize(SparkJDBCDriver.class.getName());
	}

	@Override
	protected String getSubProtocol() 
	{
		return "spark";
	}

	@Override
	protected boolean parseSubName(String sSubName, Properties props) 
	{
		boolean ret = CoreUtils.parseSubName(sSubName, props);

		// These are set after the parse, so the two keys always end up with these values whatever
		// the sub-name held, while the parse result is returned unchanged.
		props.put(
			"HiveServerType", 
			"2");

		props.put(
			"DatabaseType", 
			"Spark");

		return ret;
	}

	@Override
	protected JDBCObjectFactory createJDBCObjectFactory() 
	{
		return new SparkJDBCObjectFactory();
	}
}
