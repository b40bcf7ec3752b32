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
 * This scalar function extracts the week number from the given date.
 * 
 * The week begins on Sunday.
 */
public class ETWeekFn extends ETScalarFn
{

	/*
	 * @param[in] resultColumn The column metadata
	 * @param[in] children As described by the parent class
	 */
    public ETWeekFn (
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
        	
        	// The calendar uses the JVM default time zone, so the day fields depend on it.
        	GregorianCalendar calendar = new GregorianCalendar();

        	// must clear the milliseconds!!
        	calendar.clear();
        	
        	// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so 7 minus it is 6 on a Sunday and
        	// 0 on a Saturday.
        	calendar.setTimeInMillis(date.getTime());
			        	
        	// number of days left until the end of the current week
        	int minWeekDay = 7 - calendar.get(calendar.DAY_OF_WEEK);
        	
        	// get the total number of days offset from start of the year we have
        	int daysSinceNewYear = calendar.get(calendar.DAY_OF_YEAR);

        	// we need to add the current week offset so that we count the first
        	// day of the week that started in last year(watch the next if)
        	int currentWeek = daysSinceNewYear + minWeekDay;
        	
        	// find out the day of the week that this year starts on
        	// if it's not sunday add 1 more week
        	calendar.set(Calendar.MONTH, Calendar.JANUARY);
        	// This overwrites the calendar's date. It is only needed to find the weekday of
        	// January 1 of the same year.
        	calendar.set(Calendar.DAY_OF_MONTH, 1);
        	if (Calendar.SUNDAY != calendar.get(calendar.DAY_OF_WEEK))
        	{
        		currentWeek += 7;
        	}
        	
            // Before the +7, the sum is the day of year of the Saturday closing this week. For
            // example, if January 1 is a Saturday: January 1 gives (1 + 0 + 7) / 7 = 1, and
            // January 2, a Sunday, gives (2 + 6 + 7) / 7 = 2.
            dataRequest.getData().setInteger(currentWeek /7);
        }
        
        // One integer is produced per call, so there is never more data.
        return false;
    }

}
