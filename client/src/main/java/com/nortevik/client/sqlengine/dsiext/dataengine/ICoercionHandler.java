package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.aeprocessor.metadatautil.AECoercionColumnInfo;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Works out the metadata of the result of an operation from those of its operands.
 */
public interface ICoercionHandler
{
    /**
     * @return the metadata of the result of an addition, subtraction or multiplication
     */
    IColumn coerceArithmeticColumns(AECoercionColumnInfo left, AECoercionColumnInfo right) throws ErrorException;

    /**
     * @return the metadata of the result of a division
     */
    IColumn coerceDivisionColumns(AECoercionColumnInfo left, AECoercionColumnInfo right) throws ErrorException;
}
