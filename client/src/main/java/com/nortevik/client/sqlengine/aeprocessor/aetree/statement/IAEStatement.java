package com.nortevik.client.sqlengine.aeprocessor.aetree.statement;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;

/**
 * The root of the AE tree of one statement.
 */
public interface IAEStatement extends IAENode
{
}
