/*
 * Binds value setters to the updatable forward-only result set through a data sink. Updater.update
 * checks that the result set is open and the column is valid. It then hands doUpdate a sink whose
 * set call stores the value through setUpdateValue, converted to the column's type, so the getters
 * see it for the current row. Conversion and type failures become a DATA SQLException naming the
 * column and the value's class. Engine errors are converted generically.
 */
package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.core.utilities.impl.future.ConvertingJDBCDataSink;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCDataSink;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.future.UnsupportedException;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.sql.SQLException;

/**
 * The plain updatable forward-only result set under any parent; {@link Updater} updates a column through a data
 * sink.
 */
public abstract class SUpdatableForwardResultSet extends com.nortevik.client.jdbc.common.SUpdatableForwardResultSet {
    public SUpdatableForwardResultSet(IResultSetParent parent, IResultSet resultSet, ILogger logger)
        throws SQLException {
        // The superclass initializes the columns and sizes the per-column update list, so column
        // checks work from the first update.
        super(parent, resultSet, logger);
    }

    /**
     * Updates a column of the current row with a value set on a data sink, which keeps it converted to the
     * column's type.
     */
    public abstract static class Updater<T> {
        /**
         * Implementations put x on the data sink in whatever form it takes. Each value they set on
         * the sink is stored for the column being updated.
         */
        protected abstract void doUpdate(IJDBCDataSink dataSink, SUpdatableForwardResultSet resultSet, T x)
            throws ErrorException, IncorrectTypeException, SQLException, UnsupportedException, ConversionFailed;

        public void update(final SUpdatableForwardResultSet resultSet, final int column, T x) throws SQLException {
            // Both checks run before any conversion, so a closed result set or bad column fails
            // without touching the update list.
            resultSet.checkIfOpen();
            resultSet.checkIfValidColumnNumber(column);
            try {
                doUpdate(new ConvertingJDBCDataSink(resultSet.getWarningListener()) {
                    @Override
                    public void set(Object value) throws IncorrectTypeException {
                        // Routes the sink's value into the result set's update list for this
                        // column, replacing any earlier update of it.
                        resultSet.setUpdateValue(column, value);
                    }
                }, resultSet, x);
            } catch (IncorrectTypeException | ConversionFailed | UnsupportedException e) {
                // Type, conversion and unsupported-operation failures are reported alike, naming
                // the column and the value's class (or "null" when x is null).
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_COLUMN_SET_TYPE,
                    resultSet.getWarningListener(), ExceptionType.DATA, String.valueOf(column),
                    (null == x) ? "null" : x.getClass().getName());
            } catch (ErrorException e) {
                throw ExceptionConverter.getInstance().toSQLException(e, resultSet.getWarningListener(),
                    resultSet.getLogger());
            }
        }
    }
}
