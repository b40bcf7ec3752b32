/*
 * Returns the calendar year of a DATE argument as an INTEGER, or SQL null when the argument is
 * null. The date's instant is loaded into a fresh Gregorian calendar in the default time zone and
 * its YEAR field is read, so the whole result is produced in one call.
 */
package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This scalar function extracts the year number from the given date
 * 
 */
public class ETYearFn extends ETScalarFn
{

	/*
	 * @param[in] resultColumn The column metadata
	 * @param[in] children As described by the parent class
	 */
    public ETYearFn (
            IColumn resultColumn,
            List<ETValueExpr> children,
            List<IColumn> childColumns) throws ErrorException
    {
        super(resultColumn, children, childColumns);
        
        // Exactly one DATE argument and an INTEGER result are expected; these checks run only when
        // assertions are enabled.
        assert (1 == this.getNumChildren());
        assert ((java.sql.Types.DATE) == childColumns.get(0).getTypeMetadata().getType());
        assert (java.sql.Types.INTEGER == resultColumn.getTypeMetadata().getType());        
    }

    /*
     * @see ETScalarFn#retrieveData
     */
    @Override
    public boolean retrieveData (ETDataRequest dataRequest) throws ErrorException
    {
        ISqlDataWrapper leftData = this.getArgumentData(0);

        if (leftData.isNull())
        {
            dataRequest.getData().setNull();
        }
        else
        {
        	Date date = leftData.getDate();
        	
        	Calendar calendar = new GregorianCalendar();
        	
        	calendar.clear();
        	// The calendar interprets the date's milliseconds in the default time zone, so the
        	// year follows that zone's view of the instant.
        	calendar.setTime(date);
            dataRequest.getData().
                               setInteger(calendar.get(Calendar.YEAR));
        }
        
        // Always false: the year is a single integer returned whole, so no further piece is ever
        // requested.
        return false;
    }
}
