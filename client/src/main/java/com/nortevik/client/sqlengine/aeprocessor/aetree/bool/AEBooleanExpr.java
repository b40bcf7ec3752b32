package com.nortevik.client.sqlengine.aeprocessor.aetree.bool;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;

/**
 * A boolean expression of the AE tree: a search condition or a part of one.
 */
public abstract class AEBooleanExpr extends AENode
{
}
