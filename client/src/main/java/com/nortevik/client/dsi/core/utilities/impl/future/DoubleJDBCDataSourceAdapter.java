/*
 * Implements getDouble over a wrapped source that holds a Double. A null becomes 0.0 with wasNull
 * set, which the null checks in DoubleJDBCDataSource depend on.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;

public class DoubleJDBCDataSourceAdapter extends DoubleJDBCDataSource {
    private final ISqlDataSource m_wrapped;

    public DoubleJDBCDataSourceAdapter(ISqlDataSource wrapped, IWarningListener listener) {
        super(listener);

        if (wrapped == null) {
            throw new NullPointerException();
        }
        m_wrapped = wrapped;
    }

    protected final ISqlDataSource getWrapped() {
        return m_wrapped;
    }

    @Override
    public double getDouble() throws ErrorException, SQLException {
        // A non-Double value fails the cast with ClassCastException.
        Double val = (Double) getWrapped().get();

        if (val == null) {
            // wasNull is set on both branches so it always matches the latest read.
            setWasNull(true);
            return 0.0;
        } else {
            setWasNull(false);
        }

        return val;
    }
}
