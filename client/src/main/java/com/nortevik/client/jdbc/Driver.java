/*
 * Spark JDBC driver: loading the class registers a new instance with the shared base, together
 * with the Spark JDBC 4.2 driver class name. The overrides give the subprotocol, the property
 * parsing and the object factory.
 */
package com.nortevik.client.jdbc;

import com.nortevik.client.hivecommon.BrandingPreferences;
import com.nortevik.client.hivecommon.core.CoreUtils;
import com.nortevik.client.jdbc.common.AbstractDriver;
import com.nortevik.client.jdbc.common.JDBCObjectFactory;
import com.nortevik.client.jdbc.jdbc42.JDBC42AbstractDriver;
import com.nortevik.client.spark.jdbc.SparkJDBC42Driver;
import com.nortevik.client.spark.jdbc.SparkJDBCObjectFactory;
import com.nortevik.support.InvariantName;

import java.util.Properties;

/**
 * The JDBC driver implementation.
 */
@InvariantName
public class Driver extends JDBC42AbstractDriver
{
	static
	{ 
		try
		{
			// Initialize with this driver and the underlying driver class.
			AbstractDriver.initialize(new Driver(), SparkJDBC42Driver.class.getName());
		}
		catch (Exception e)
		{
			// A failed registration is only printed, so class loading still completes without
			// throwing.
			System.err.println(e.getLocalizedMessage());
		}
	}

	@Override
	protected String getSubProtocol() 
	{
		// A non-null branding name takes precedence, and only when it is null does the driver use
		// the spark subprotocol.
		if (null != BrandingPreferences.defaultSubprotocolName)
		{
			return BrandingPreferences.defaultSubprotocolName;
		}
		else
		{
			return "spark";
		}	
	}

	@Override
	protected boolean parseSubName(String subName, Properties props) 
	{
		boolean ret = CoreUtils.parseSubName(subName, props);
		// As in the data source, these keys are written after parsing, so they replace whatever
		// the sub-name set for them.
		props.put("HiveServerType", "2");
		props.put("DatabaseType", "Spark");
		return ret;
	}

	@Override
	protected JDBCObjectFactory createJDBCObjectFactory() 
	{
		return new SparkJDBCObjectFactory();
	}
}
