package com.nortevik.client.sqlengine.executor.etree;

/**
 * A part of the executor that holds rows in memory, granted by the executor's memory manager.
 */
public interface IMemoryConsumer
{
    /**
     * @param managerAgent the handle through which the consumer is granted memory
     */
    void registerManagerAgent(IMemManagerAgent managerAgent);

    /**
     * @param memGrant the number of bytes granted
     * @return the number of bytes the consumer takes of the grant
     */
    long assign(long memGrant);

    /**
     * @return the number of bytes the consumer needs to work
     */
    long getRequiredMemory();
}
