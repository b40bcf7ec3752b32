package com.nortevik.client.sqlengine.executor.etree.value.aggregatefn;

import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Produces aggregators; any failure during creation is reported as ErrorException.
 */
public interface IAggregatorFactory
{
    /**
     * Creates an aggregator.
     * 
     * @return The aggregator.
     * 
     * @throws ErrorException Thrown if the method fails.
     */
    public IAggregator createAggregator() throws ErrorException;
}
