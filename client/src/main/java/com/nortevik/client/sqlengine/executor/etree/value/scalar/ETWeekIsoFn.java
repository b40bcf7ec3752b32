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
 * This scalar function extracts the ISO week number from the given date,
 * assuming ISO standard of the week beginning on Monday and the first week
 * of a year having at least 4 days in that year.
 * 
 */
public class ETWeekIsoFn extends ETScalarFn
{

	/*
	 * @param[in] resultColumn The column metadata
	 * @param[in] children As described by the parent class
	 */
    public ETWeekIsoFn (
            IColumn resultColumn,
            List<ETValueExpr> children,
            List<IColumn> childColumns) throws ErrorException
    {
        super(resultColumn, children, childColumns);
        
        assert (1 == this.getNumChildren());
        assert (java.sql.Types.DATE == childColumns.get(0).getTypeMetadata().getType());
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
        	
        	// The calendar uses the JVM default time zone and locale, so the date is read in that
        	// zone.
        	GregorianCalendar cal = new GregorianCalendar();
        	cal.clear();
			// Both week rules must be set before the fields are computed. With Monday starts and
			// at least 4 days, a Friday 1 January sits in a week with only 3 days of the new year.
			// It therefore counts as the last week (52 or 53) of the previous year, and a late
			// December date can yield week 1.
			cal.setMinimalDaysInFirstWeek(4);
			cal.setFirstDayOfWeek(Calendar.MONDAY);
			cal.setTime(date);

            dataRequest.getData().
                               setInteger(cal.get(Calendar.WEEK_OF_YEAR));
        }

        // The whole value is produced in one call, so there is never more data.
        return false;
    }
}
