package com.nortevik.client.sqlengine.executor.etree;

/**
 * The handle through which the executor's memory manager grants memory to one {@link IMemoryConsumer}.
 */
public interface IMemManagerAgent
{
}
