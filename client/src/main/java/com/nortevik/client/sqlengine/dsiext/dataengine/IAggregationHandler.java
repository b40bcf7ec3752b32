package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEAggregate;

/**
 * Takes over an aggregation of a table from the SQL engine, for a data engine that can aggregate itself.
 */
public interface IAggregationHandler
{
    /**
     * @param aggregate the aggregation, over a table
     * @return the aggregated rows, or null if the data engine leaves the aggregation to the SQL engine
     */
    DSIExtJResultSet passdown(AEAggregate aggregate);
}
