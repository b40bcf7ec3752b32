package com.nortevik.client.hivecommon.querytranslation.hql;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProject;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.IAEStatement;

/**
 * Class with a collection of query analyzers that determine whether a query is 'simple' or not.
 * Simple in this case means a query that projects directly from a single table.
 *
 */
public class SimpleQueryAnalyzer {
    /**
     * Given an AEStatements derived from parsing some sql query, determines whether it is 'simple' or not.
     */
    public static boolean isSimpleQuery(AEStatements statements) {
        // Only the first statement is examined, and at each level only the first child. An empty
        // list or a childless node makes next() throw NoSuchElementException instead of returning
        // false.
        IAEStatement statement = statements.getStatementItr().next();
        if (statement instanceof AEQuery) {
            AEQuery query = (AEQuery)statement;
            IAENode child = query.getChildItr().next();
            if (child instanceof AEProject) {
                AEProject project = (AEProject)child;
                child = project.getChildItr().next();
                if (child instanceof AETable) {
                    // True only for a projection whose first child is a table; any other node kind
                    // at either level gives false.
                    return true;
                }
            }
        }
        return false;
    }

}
