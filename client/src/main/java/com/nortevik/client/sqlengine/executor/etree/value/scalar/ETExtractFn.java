package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETConstant;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.Pair;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Expression tree node for EXTRACT scalar function.
 */
public class ETExtractFn extends ETScalarFn {
    
    /**
     * Fields allowed for use as first argument to EXTRACT and the matching field
     * and field offset in GregorianCalendar. The offset is used as such:
     * 
     *      Calendar.get(field) + offset = field value as expected by EXTRACT
     *      
     * The field offset is required for MONTH because GregorianCalendar uses
     * 0 to 11 while DSM expects Integer values from 1 to 12 for the MONTH field.
     * DAY is included because the EXTRACT field of day is mapped into 
     * GregorianCalendar.DAY_OF_MONTH.
     */
    private static final Map<String, Pair<Integer,Integer>> s_fieldMap;
    static {
        // Keys compare case-insensitively, so "month", "Month" and "MONTH" all match in
        // createFieldGetter and IntegerFieldGetter.
        Map<String, Pair<Integer,Integer>> fieldMap = new TreeMap<String, Pair<Integer,Integer>>
            (String.CASE_INSENSITIVE_ORDER);
        // Calendar.MONTH runs 0 to 11, so March is 2 and the offset of 1 makes it 3.
        fieldMap.put("MONTH", new Pair<Integer,Integer>(Calendar.MONTH, 1)); 
        fieldMap.put("DAY", new Pair<Integer,Integer>(Calendar.DAY_OF_MONTH, 0)); 
        // HOUR_OF_DAY gives 0 to 23, unlike HOUR, which restarts at 12.
        fieldMap.put("HOUR", new Pair<Integer,Integer>(Calendar.HOUR_OF_DAY, 0)); 
        fieldMap.put("MINUTE", new Pair<Integer,Integer>(Calendar.MINUTE, 0)); 
        // WEEK_OF_YEAR depends on the calendar's first day of week and minimal days in the first
        // week, which come from the default locale.
        fieldMap.put("WEEK", new Pair<Integer,Integer>(Calendar.WEEK_OF_YEAR, 0));
        // Calendar.DAY_OF_WEEK is already 1 for Sunday through 7 for Saturday, so no offset is
        // needed.
        fieldMap.put("DAYOFWEEK", new Pair<Integer,Integer>(Calendar.DAY_OF_WEEK, 0));    
        s_fieldMap = Collections.unmodifiableMap(fieldMap);
    }
    
    /**
     * Field and offset to retrieve seconds from result as an integer.
     */
    private static final Pair<Integer,Integer> s_secondWithoutFractionFieldAndOffset =
        new Pair<Integer,Integer>(Calendar.SECOND, 0);

    /**
     * FieldGetter to use based on the field passed as the first argument.
     */
    private final FieldGetter m_fieldGetter;
    
    /**
     * Constructs a new ETExtractFn.
     * 
     * @param resultMetadata Metadata for expression returned by EXTRACTs.
     * @param argExprs Field to extract followed by the expression read from.
     * @param argMetadata Metadata for the field and the expression read from.
     * 
     * @throws ErrorException if any error occurs.
     */
    public ETExtractFn(IColumn resultMetadata, 
            List<ETValueExpr> argExprs,
            List<IColumn> argMetadata) throws ErrorException {

        // The field name is resolved once here, so each row reads only argument 1. Argument 0 must
        // be an ETConstant, or the cast below throws.
        super(resultMetadata, argExprs, argMetadata);

        /* pick a field getter object based on field passed in and column metadata */
        m_fieldGetter = createFieldGetter((ETConstant) argExprs.get(0), 
                                          argMetadata.get(0),
                                          argMetadata.get(1),
                                          getResultMetadata());
    }


    // ==== Methods overridden from ETScalarFn =================================

    @Override
    public boolean retrieveData(ETDataRequest context) throws ErrorException {

        ISqlDataWrapper data = getArgumentData(1);
        if (data.isNull()) {
            context.getData().setNull();
        } else {
            m_fieldGetter.retrieveData(data.getJavaUtilDate(), context.getData());
        }
        return false;
    }
    
    // ==== Internal =================================

    /**
     * Pick a FieldGetter to use based on field name and column metadata.
     */
    private static FieldGetter createFieldGetter(
            ETConstant fieldExpr, IColumn fieldMetadata, IColumn argMetadata, 
                IColumn resultMetadata) throws ErrorException {
        
        // Converting ETConstant to ETDataRequest to data wrapper
        ETDataRequest fieldExprContext = new ETDataRequest(fieldMetadata);
        // The constant is evaluated into a fresh request built from its own metadata and then read
        // back as a string.
        fieldExpr.retrieveData(fieldExprContext);
        String fieldName = fieldExprContext.getData().getChar();

        // we pick a field getter object based on the field name
        if (s_fieldMap.containsKey(fieldName)) {
            // YEAR and SECOND are deliberately absent from s_fieldMap because they need their own
            // getters.
            return new IntegerFieldGetter(fieldName);
        }

        else if (fieldName.equalsIgnoreCase("YEAR")) {
            return new YearGetter();
        }

        else if (fieldName.equalsIgnoreCase("QUARTER")) {
            // QUARTER fails when the node is built, before any row is read.
            throw SQLEngineExceptionFactory.featureNotImplementedException(
                    "QUARTER field for EXTRACT scalar function");
        }

        else if (fieldName.equalsIgnoreCase("SECOND")) {
            
            // A non-exact result type gets whole seconds only; the fraction is dropped.
            if (!resultMetadata.getTypeMetadata().isExactNumericType()) {
                return new IntegerFieldGetter(s_secondWithoutFractionFieldAndOffset);

            } else { // result includes fractions of a second

                int argTypeId = argMetadata.getTypeMetadata().getType();
                
                // TIME values carry at most milliseconds, while TIMESTAMP values can carry
                // nanoseconds.
                if (Types.TIME == argTypeId) {
                    return new SecondsFromTimeGetter();

                } else {
                    // Only TIME or TIMESTAMP arguments are expected with a fractional SECOND
                    // result; this is checked only when assertions are enabled.
                    assert (Types.TIMESTAMP == argTypeId);
                    return new SecondsFromTimestampGetter();
                }
            }

        } else {
            // Parser already rejects invalid field names.
            throw new RuntimeException(String.format(
                "Invalid field type \"%s\", should be prevented by parser", fieldName));
        }

    }


    // ==== SecondsFromTimeGetter =================================

    /**
     * FieldGetter for EXTRACT with SECONDS from TIME.  This returns seconds
     * and milliseconds values from a time.
     */
    private static class SecondsFromTimeGetter extends FieldGetter {

        /**
         * Constructs a new SecondsFromTimeGetter.
         */
        private SecondsFromTimeGetter() {}

        @Override
        public void retrieveData(Date javaUtilDate, ISqlDataWrapper data) throws ErrorException {
            final Calendar calendar = getCalendar(javaUtilDate);
            final int seconds = calendar.get(Calendar.SECOND);
            final int millis = calendar.get(Calendar.MILLISECOND);
            // For 12 seconds and 345 ms the result is 12 + 0.345 = 12.345, with scale 3.
            data.setExactNumber(BigDecimal.valueOf(seconds).
                add(BigDecimal.valueOf(millis,3)));
        }
    }


    // ==== SecondsFromTimestampGetter =================================

    /**
     * FieldGetter for EXTRACT with SECONDS from TIMESTAMP.  This returns seconds
     * and nanoseconds values from a timestamp.
     */
    private static class SecondsFromTimestampGetter extends FieldGetter {

        /**
         * Constructs a new SecondsFromTimestampGetter.
         */
        private SecondsFromTimestampGetter() {}

        @Override
        public void retrieveData(Date javaUtilDate, ISqlDataWrapper data) throws ErrorException {
            final Calendar calendar = getCalendar(javaUtilDate);
            final int seconds = calendar.get(Calendar.SECOND);
            // The argument must be a java.sql.Timestamp here. Calendar keeps only milliseconds, so
            // the fraction comes from getNanos.
            final int nanos = ((Timestamp)javaUtilDate).getNanos();
            // For 12 seconds and 345678901 ns the result is 12.345678901, with scale 9.
            data.setExactNumber(BigDecimal.valueOf(seconds).
                add(BigDecimal.valueOf(nanos,9)));
        }
    }


    // ==== YearGetter =================================

    /**
     * FieldGetter for EXTRACT with YEAR.  This has a special implementation because
     * SQL does not support era but GregorianCalendar does.  We use the era
     * field to provide positive/negative values for year.
     */
    private static class YearGetter extends FieldGetter {

        /**
         * Constructs a new YearGetter.
         */
        private YearGetter() {}

        @Override
        public void retrieveData(Date javaUtilDate, ISqlDataWrapper data) throws ErrorException {
            final Calendar calendar = getCalendar(javaUtilDate);
            // GregorianCalendar YEAR is never below 1; the era tells AD from BC.
            final int year = calendar.get(Calendar.YEAR);
            final boolean isCE = calendar.get(Calendar.ERA) == GregorianCalendar.AD;
            // There is no year 0, so 1 BC becomes -1 and 2 BC becomes -2.
            data.setInteger(isCE ? year : -year);
        }
    }


    // ==== IntegerFieldGetter =================================
    
    /**
     * FieldGetter for fields returned as non-fractional integers.
     */
    private static class IntegerFieldGetter extends FieldGetter {

        /**
         * Index of integer field in calendar.
         */
        private final int m_field;
        
        /**
         * Offset to add field value to get value expected by EXTRACT.
         */
        private final int m_offset;
        
        /**
         * Constructs a new IntegerFieldGetter based on a given field name.
         */
        public IntegerFieldGetter(String fieldName) {
            // The name must be a key of s_fieldMap; otherwise the lookup yields null and the
            // constructor below throws while unboxing.
            this(s_fieldMap.get(fieldName));
        }
        
        /**
         * Constructs a new IntegerFieldGetter.
         */
        public IntegerFieldGetter(Pair<Integer,Integer> fieldAndOffset) {
            m_field = fieldAndOffset.key();
            m_offset = fieldAndOffset.value();
        }

        @Override
        public void retrieveData(Date javaUtilDate, ISqlDataWrapper data) throws ErrorException {
            final Calendar calendar = getCalendar(javaUtilDate);
            // The calendar field plus its offset; for example Calendar.MONTH 11 (December) plus 1
            // gives 12.
            final long value = calendar.get(m_field) + m_offset;
            data.setInteger(value);
        }
    }


    // ==== FieldGetter interface =================================
    
    /**
     * Interface for custom getters for EXTRACT.
     */
    private static abstract class FieldGetter {
        
        /**
         * GregorianCalendar re-used to get fields (optimization).
         */
        private final Calendar m_calendar;
        
        /**
         * Constructs a new FieldGetter.
         */
        protected FieldGetter() {
            // One mutable calendar per getter, so one node must not be evaluated from two threads
            // at once. Its zone is the JVM default at construction, and fields are computed in
            // that zone.
            m_calendar = new GregorianCalendar();
        }

        /**
         * Writes the field value of the given date into the data wrapper.
         *
         * @param javaUtilDate
         * @param data
         */
        public abstract void retrieveData(Date javaUtilDate, ISqlDataWrapper data) 
            throws ErrorException;

        
        // ==== Internal =================================

        /**
         * Returns a calendar set to use given date.  Note that this method
         * returns the same object every time; do not keep references.
         */
        protected final Calendar getCalendar(Date date) {
            // Overwrites the previous date, so a caller must read every field it needs before the
            // next call.
            m_calendar.setTimeInMillis(date.getTime());
            return m_calendar;
        }
    }

}
