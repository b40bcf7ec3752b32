package com.nortevik.client.sqlengine.executor.etree.value;

/**
 * A dynamic parameter (?) of a statement as a value of its execution tree, whose value is bound at execution.
 */
public abstract class ETParameter extends ETValueExpr
{
}
