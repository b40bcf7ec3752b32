package com.nortevik.client.sqlengine.executor;

import com.nortevik.client.support.IWarningListener;

/**
 * A part of the SQL engine's executor that posts warnings, to the listener registered with it.
 */
public interface IWarningSource
{
    /**
     * @param listener the listener the warnings are posted to
     */
    void registerWarningListener(IWarningListener listener);
}
