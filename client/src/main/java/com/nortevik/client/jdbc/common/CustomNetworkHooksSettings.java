package com.nortevik.client.jdbc.common;

/**
 * Custom network hooks: a socket factory and a DNS resolver class, each with a string argument (keys
 * "SocketFactory", "SocketFactoryArg", "DnsResolver", "DnsResolverArg").
 */
public class CustomNetworkHooksSettings {
    public String m_socketFactory;
    public String m_socketFactoryArg;
    public String m_dnsResolver;
    public String m_dnsResolverArg;
}
