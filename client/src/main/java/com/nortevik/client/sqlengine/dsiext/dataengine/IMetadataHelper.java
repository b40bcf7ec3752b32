package com.nortevik.client.sqlengine.dsiext.dataengine;

/**
 * Enumerates the tables and procedures of a data source for the DSIExt metadata sources, which filter the
 * identifiers and open each table or procedure through the {@link SqlDataEngine}.
 */
public interface IMetadataHelper
{
    /**
     * Fills the identifier with the next table.
     *
     * @param table the identifier to fill
     * @return true if a table was found, false when there are no more tables
     */
    boolean getNextTable(Identifier table);

    /**
     * Fills the identifier with the next procedure.
     *
     * @param procedure the identifier to fill
     * @return true if a procedure was found, false when there are no more procedures
     */
    boolean getNextProcedure(Identifier procedure);
}
