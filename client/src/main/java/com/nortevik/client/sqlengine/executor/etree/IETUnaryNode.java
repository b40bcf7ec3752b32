package com.nortevik.client.sqlengine.executor.etree;

/**
 * An execution tree node with one operand.
 */
public interface IETUnaryNode<T extends IETNode> extends IETNode
{
    T getOperand();
}
