package com.nortevik.client.sqlengine.aeprocessor.metadatautil;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;

/**
 * What the coercion handler knows of an operand: the metadata of its value.
 */
public class AECoercionColumnInfo
{
    private final IColumn m_column;

    public AECoercionColumnInfo(AEValueExpr operand)
    {
        m_column = operand.getColumn();
    }

    public IColumn getColumn()
    {
        return m_column;
    }
}
