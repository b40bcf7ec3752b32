package com.nortevik.client.spark.api;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.ServiceDiscoveryMode;
import com.nortevik.client.hivecommon.api.ServiceDiscoveryFactory;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc.common.CommonUtils;
import com.nortevik.client.jdbc.internal.fasterxml.jackson.databind.JsonNode;
import com.nortevik.client.jdbc.internal.fasterxml.jackson.databind.ObjectMapper;
import com.nortevik.client.jdbc42.internal.apache.http.HttpEntity;
import com.nortevik.client.jdbc42.internal.apache.http.HttpResponse;
import com.nortevik.client.jdbc42.internal.apache.http.auth.AuthScope;
import com.nortevik.client.jdbc42.internal.apache.http.auth.UsernamePasswordCredentials;
import com.nortevik.client.jdbc42.internal.apache.http.client.CredentialsProvider;
import com.nortevik.client.jdbc42.internal.apache.http.client.HttpClient;
import com.nortevik.client.jdbc42.internal.apache.http.client.config.RequestConfig;
import com.nortevik.client.jdbc42.internal.apache.http.client.methods.HttpGet;
import com.nortevik.client.jdbc42.internal.apache.http.client.utils.URIBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.conn.ssl.SSLSocketFactory;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.BasicCredentialsProvider;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClientBuilder;
import com.nortevik.client.jdbc42.internal.apache.http.impl.client.HttpClients;
import com.nortevik.client.jdbc42.internal.apache.http.util.EntityUtils;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.net.URI;
import java.util.Iterator;

/**
 * AOSS is an extended version of HS2 that provides a URL that dynamically 
 * resolves to a multi-host URL.
 * 
 * The URL is of the form:
 * <schema>://<host : port>/<path>?<query>#<fragment>
 * 
 * <schema>: http/https based on SSL enabled/disabled
 * <host : port>: configured by the user in the service-discovery-endpoint property
 * <path>: /status/json
 * <query>: N/A
 * <fragment>: N/A
 * 
 * It returns an json object that contains a list of all available SQL endpoints
 * on AOSS, and each endpoint contains fields such as hostname, port, service state, etc
 *
 */
public class AOSSExtendedHS2Factory extends ServiceDiscoveryFactory
{

	// Path of the REST API call on AOSS
	private static final String REQUEST_PATH = "/status/json";
	private static final String HTTP_SCHEME = "http";
	private static final String HTTPS_SCHEME = "https";
	
	// Keys in the service status JSON 
	private static final String SERVICES_KEY = "services";
	private static final String STATUS_KEY = "status";
	private static final String CONNECTION_ADDRESS_KEY = "connection_address";
	private static final String PORT_KEY = "port";
	
	private static final int RUNNING_STATUS = 1;
	
	// Service endpoints iterator 
	private Iterator<JsonNode> m_servicesItr;
	private ILogger m_logger;
	// Index of the next configured discovery endpoint to query
	private int m_endpointIdx;
	
	public AOSSExtendedHS2Factory()
	{
		super();
		m_endpointIdx = 0;
	}
	
	@Override
	public boolean supportServiceDiscoveryMode(ServiceDiscoveryMode dynamicServicesMode, ILogger logger)
	{
	    LogUtilities.logFunctionEntrance(logger, dynamicServicesMode, logger);
		boolean toReturn;
		switch (dynamicServicesMode)
		{
			case AOSS:
				toReturn = true;
				break;
			default: 
				toReturn = false;
		}
			
		return toReturn;
	}
	
	@Override
	protected String getNextServer(HiveJDBCSettings settings, ILogger logger) 
	{
	    LogUtilities.logFunctionEntrance(logger, settings, logger);
	    m_logger = logger;
		JsonNode curService = null;
		String host = null;
		String port = null;
		StringBuilder connectionStr = new StringBuilder();
		while(0 == connectionStr.length())
		{
			curService = getService(settings);
			if (null != curService)
			{
				try 
				{
					if (IsServiceRunning(curService))
					{
						host = curService.get(CONNECTION_ADDRESS_KEY).asText();
						port = curService.get(PORT_KEY).asText();
						
						// If all information was obtained successfully, build the connection string
						if ((null != host) && (null != port))
						{				
							connectionStr.append(host).append(":").append(port);
						}
					}
				}
				catch(Exception ex)
				{
					m_cacheExp = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
							(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_ERROR.name(),
							new String[] { ServiceDiscoveryMode.AOSS.toString(), ex.getMessage()});

					//Set the locale and localized message source if we threw an ErrorException
					if (ex instanceof ErrorException)
					{
						((ErrorException)ex).loadMessage(DSIDriverSingleton.getInstance().getMessageSource(),
								DSIDriverSingleton.getInstance().getLocale());
					}
					LogUtilities.logDebug(ex.getMessage(), m_logger);
				}
			}
			else
			{
				return null;
			}
	    }
		
		return connectionStr.toString();
	}
		
	/**
	 * Extracts the list of services from the response REST call.
	 * 
	 * @param response The response of the REST call, in a form of a json string
	 * @throws ErrorException 
	 */
	private void getServices(String response) throws ErrorException
	{
		JsonNode rootNode = null;
		JsonNode services = null;
		try 
		{
			rootNode = new ObjectMapper().readTree(response);
			services = rootNode.get(SERVICES_KEY);
		}
		catch (Exception e) 
		{
			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
					(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(), 
					new String[] {ServiceDiscoveryMode.AOSS.toString(), "Parsing response for Spark servers",
					e.getMessage()});
			ex.initCause(e);
			throw ex;
		}
		
		if (null != services)
		{
			m_servicesItr = services.elements();
		}
		else
		{
			throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
				(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(), 
				new String[] {ServiceDiscoveryMode.AOSS.toString(), "Parsing response for Spark servers",
				"Services element not found"});
		}
	}

	/**
	 * Sends an HTTP/HTTPs GET request with the AOSS URL to get
	 * a list of available endpoints.
	 * 
	 * @param settings Connection properties
	 * @param combinedPath The full URI
	 * @return A JSON string in a form of a service list
	 * @throws ErrorException 
	 */
	private String sendAOSSRequest(HiveJDBCSettings settings, URI combinedPath) 
			throws ErrorException
	{
		HttpGet request = null;
		HttpResponse response = null;
		HttpEntity resEntity = null;
		CredentialsProvider credsProvider = null;
		SSLSocketFactory socketFactory = null;
		HttpClient httpClient = null;
		
		// Configure HTTP request
		request = new HttpGet(combinedPath);
		request.setConfig(RequestConfig.custom().setSocketTimeout(settings.m_AOSSSocketTimeout)
				.setConnectTimeout(settings.m_timeout).build());
		
		if (settings.m_AOSS_SSLSettings.m_enableSSL)
		{
			socketFactory = CommonUtils.getSocketFactory(combinedPath.getHost(), settings.m_AOSS_SSLSettings);
		}
		
		if(AuthMech.UIDPWD == settings.m_AOSS_authMech)
		{
			//Basic authentication
			credsProvider = new BasicCredentialsProvider();
			credsProvider.setCredentials(
					AuthScope.ANY,
					new UsernamePasswordCredentials(settings.m_AOSS_username,
					settings.m_AOSS_password));
		}
		
		if (null != socketFactory && null != credsProvider)
		{
			httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider)
			.setSSLSocketFactory(socketFactory).build();
		}
		else if (null != credsProvider)
		{
			httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();
		}
		else if (null != socketFactory)
		{
			httpClient = HttpClients.custom().setSSLSocketFactory(socketFactory).build();
		}
		else
		{
			httpClient = HttpClientBuilder.create().build(); 
		}
		
		try
		{
			response = httpClient.execute(request);
		}
		catch (Exception e) 
		{
			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
					(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(), 
					new String[] {ServiceDiscoveryMode.AOSS.toString(), 
					"Connecting to AlwaysOnSQL service endpoint", e.getMessage()});
			ex.initCause(e);
			throw ex;
		}
		
		resEntity = response.getEntity();
		
		try 
		{
			return EntityUtils.toString(resEntity);
		}
		catch (Exception e)
		{
			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
					(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(), 
					new String[] {ServiceDiscoveryMode.AOSS.toString(), 
					"Connecting to AlwaysOnSQL service endpoint", e.getMessage()});
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Returns the next service from the resolved service list, querying the
	 * next configured endpoint whenever the current list is exhausted.
	 * 
	 * @param settings The connection configuration settings
	 * @return The JSON node of the next service, or null if no endpoint is left
	 */
	private JsonNode getService(HiveJDBCSettings settings)
	{
		while(null == m_servicesItr || !m_servicesItr.hasNext())
		{
			String serviceEndpoint = getServiceEndpoint(settings);
			if (null == serviceEndpoint)
			{
				return null;
			}
			
			try{
				getServices(sendAOSSRequest(settings, buildURIForHostPortPair(serviceEndpoint,
						settings.m_AOSS_SSLSettings.m_enableSSL)));
			}
			catch(Exception ex)
			{
				//Set the locale and localized message source if we threw an ErrorException
				if (ex instanceof ErrorException)
				{
					((ErrorException)ex).loadMessage(DSIDriverSingleton.getInstance().getMessageSource(),
							DSIDriverSingleton.getInstance().getLocale());
				}
				LogUtilities.logDebug(ex.getMessage(), m_logger);
				m_cacheExp = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
						(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_ERROR.name(),
						 new String[] { String.valueOf(settings.m_serviceDiscoveryMode), "Failed to retrieve service"});
			}
		}
		
		return m_servicesItr.next(); 
	}
	
	/**
	 * Attempt to resolve the next host-port pair from the endpoints list
	 * 
	 * @param settings: The connection configuration settings
	 * @return A combination of a host-port pair, in a form of "[host]:[port]"
	 */
	private String getServiceEndpoint(HiveJDBCSettings settings)
	{
		String connectionStr = null;
		if (m_endpointIdx < settings.m_serviceDiscoveryEndpoints.length)
		{
			connectionStr = settings.m_serviceDiscoveryEndpoints[m_endpointIdx];
			m_endpointIdx++;
		}
		return connectionStr;
	}
	
	/**
	 *  Build an HTTP/HTTPS URI for a given host-port pair
	 * 
	 * @param hostPort The host-port pair, in a form of "[host]:[port]"
	 * @param enableSSL Whether to use the https scheme
	 * @return The full Request URI
	 * @throws ErrorException 
	 */
	private URI buildURIForHostPortPair(String hostPort, boolean enableSSL) 
			throws ErrorException
	{
		String[] endpointArr = hostPort.split(":");
		if (2 != endpointArr.length)
		{
			throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(), 
				new String[] {ServiceDiscoveryMode.AOSS.toString(), "Building AlwaysOnSQL URI",
				"AlwaysOnSQL host and port are of an invalid format: " + hostPort});
		}
		
		URI combinedPath = null;
		try
		{
			int port = Integer.parseInt(endpointArr[1]);
			String schmea = (enableSSL ? HTTPS_SCHEME : HTTP_SCHEME);
			URIBuilder uriBuilder = new URIBuilder().setScheme(schmea)
					.setHost(endpointArr[0]).setPort(port).setPath(REQUEST_PATH);
			combinedPath = uriBuilder.build();
		}
		catch (Exception e) 
		{
			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
					(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(), 
					new String[] {ServiceDiscoveryMode.AOSS.toString(), "Building AlwaysOnSQL URI", 
					e.getMessage()});
			ex.initCause(e);
			throw ex;
		}
		
		return combinedPath;
	}
	
	/**
	 * Returns true if the service is in RUNNING status, other wise false.
	 * 
	 * @param service - JSON object that represents the service
	 * @return if the service is in RUNNING status
	 * @throws ErrorException - if service is in an invalid format
	 */
	private boolean IsServiceRunning(JsonNode service) throws ErrorException
	{
		try
		{
			return (((RUNNING_STATUS == service.get(STATUS_KEY).asInt()) ? true : false));	
		}
		catch (Exception e) 
		{
			ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException
					(HiveJDBCMessageKey.CONN_DYNAMIC_DISCOVERY_GENERAL_ERROR.name(), 
					new String[] {ServiceDiscoveryMode.AOSS.toString(), "Parsing response for Spark servers",
					"Status element is of an unknown format"});
			ex.initCause(e);
			throw ex;
		}
	}
}
