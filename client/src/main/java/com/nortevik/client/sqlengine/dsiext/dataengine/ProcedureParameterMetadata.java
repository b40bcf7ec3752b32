/*
 * Read-only view of one stored procedure parameter: its name, parameter type, SQL type metadata,
 * column length and nullability, as the procedure metadata sources report them.
 */
package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.ParameterType;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;

/**
 * The metadata of one parameter of a {@link StoredProcedure}.
 */
public interface ProcedureParameterMetadata
{
    String getName();

    ParameterType getParameterType();

    TypeMetadata getTypeMetadata();

    long getColumnLength();

    Nullable getNullable();
}
