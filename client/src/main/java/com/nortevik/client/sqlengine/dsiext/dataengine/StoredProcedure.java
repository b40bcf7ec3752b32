package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;

import java.util.List;

/**
 * A stored procedure opened by {@link SqlDataEngine#openProcedure}: its name, parameters and the metadata of the
 * result it returns, as the procedure metadata sources report them.
 */
public interface StoredProcedure
{
    String getCatalogName();

    String getSchemaName();

    String getProcedureName();

    /**
     * @return the parameters in declaration order, a return value first if the procedure has one
     */
    List<ProcedureParameterMetadata> getParameters();

    /**
     * @return the columns of the current result set of the procedure, or null if it returns none
     */
    List<IColumn> getCurrentResultMetadata();

    boolean hasReturnValue();
}
