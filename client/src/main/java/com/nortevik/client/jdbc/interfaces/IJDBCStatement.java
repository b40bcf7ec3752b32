package com.nortevik.client.jdbc.interfaces;

import com.nortevik.client.support.IWarningListener;

import java.sql.Statement;

/**
 * A driver Statement (what connection handles and pooled connections wrap).
 */
public interface IJDBCStatement extends Statement {
    /** @return The listener collecting this statement's warnings (and giving its message source). */
    IWarningListener getWarningListener();
}
