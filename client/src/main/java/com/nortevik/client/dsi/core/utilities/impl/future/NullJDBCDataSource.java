package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;

/**
 * The source of a NULL value (a metadata result without rows has only these): it reads as NULL in every type.
 */
public final class NullJDBCDataSource extends ConvertingJDBCDataSource {
    public static final NullJDBCDataSource INSTANCE = new NullJDBCDataSource();

    private NullJDBCDataSource() {
        super(null);
    }

    @Override
    public Object get() {
        return null;
    }

    @Override
    public boolean wasNull() {
        return true;
    }

    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration registration) {
        return true;
    }
}
