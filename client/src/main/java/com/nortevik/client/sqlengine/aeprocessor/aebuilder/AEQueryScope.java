package com.nortevik.client.sqlengine.aeprocessor.aebuilder;

import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AENamedRelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEColumnReference;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * The names a query's expressions can see: the tables of its FROM clause and, for a subquery, those of the
 * enclosing queries. It resolves column references as SQL does, the innermost query first, and keeps the aggregate
 * functions the query uses and whether it refers to an enclosing query's columns (is correlated).
 */
public class AEQueryScope
{
    private final SqlDataEngine m_dataEngine;

    /**
     * Null for the outermost query; resolveColumn walks this chain outward from the innermost
     * scope.
     */
    private final AEQueryScope m_parent;

    /**
     * Kept in the order added, which is also the order getRelations returns them in.
     */
    private final List<AENamedRelationalExpr> m_relations = new ArrayList<AENamedRelationalExpr>();

    private final List<AEAggrFn> m_aggregates = new ArrayList<AEAggrFn>();

    private boolean m_isCorrelated = false;

    /**
     * @param dataEngine the data engine that opens the tables
     * @param parent the scope of the enclosing query, or null
     */
    public AEQueryScope(SqlDataEngine dataEngine, AEQueryScope parent)
    {
        m_dataEngine = dataEngine;
        m_parent = parent;
    }

    public SqlDataEngine getDataEngine()
    {
        return m_dataEngine;
    }

    /**
     * Makes a table of the FROM clause visible to the query's expressions.
     */
    public void addRelation(AENamedRelationalExpr relation)
    {
        m_relations.add(relation);
    }

    /**
     * @return the tables of the FROM clause that the qualifier (empty: all) names
     */
    public List<AENamedRelationalExpr> getRelations(List<String> qualifier)
    {
        List<AENamedRelationalExpr> relations = new ArrayList<AENamedRelationalExpr>();
        for (AENamedRelationalExpr relation : m_relations)
        {
            if (isNamedBy(relation, qualifier))
            {
                relations.add(relation);
            }
        }
        return relations;
    }

    public void addAggregate(AEAggrFn aggregate)
    {
        m_aggregates.add(aggregate);
    }

    /**
     * @return the aggregate functions the query's expressions use
     */
    public List<AEAggrFn> getAggregates()
    {
        // Returns the live list, not a copy, so callers see later additions and their changes show
        // up here.
        return m_aggregates;
    }

    /**
     * @return whether the query refers to columns of an enclosing query
     */
    public boolean isCorrelated()
    {
        return m_isCorrelated;
    }

    /**
     * Resolves a column reference.
     *
     * @param name the parts of the name as written: [[[catalog.]schema.]table.]column
     * @return the reference to the column of the innermost query's table that has it
     * @throws ErrorException if no table or more than one of the same query has the column
     */
    public AEColumnReference resolveColumn(List<String> name) throws ErrorException
    {
        // The name must hold at least the column part. All parts before it form the qualifier,
        // which is empty for a bare column name.
        List<String> qualifier = name.subList(0, name.size() - 1);
        String column = name.get(name.size() - 1);
        for (AEQueryScope scope = this; null != scope; scope = scope.m_parent)
        {
            // Ambiguity is checked within one scope only. A match in an inner query hides any
            // match in an enclosing one.
            AEColumnReference found = null;
            for (AENamedRelationalExpr relation : scope.getRelations(qualifier))
            {
                int index = relation.findColumn(column);
                if (0 <= index)
                {
                    if (null != found)
                    {
                        throw SQLEngineExceptionFactory.ambiguousColumnException(String.join(".", name));
                    }
                    found = new AEColumnReference(relation, index);
                }
            }
            if (null != found)
            {
                // Marks every scope from this one up to, but not including, the scope that had the
                // column. For example, a column found two levels up marks this scope and its
                // parent as correlated.
                for (AEQueryScope inner = this; inner != scope; inner = inner.m_parent)
                {
                    inner.m_isCorrelated = true;
                }
                return found;
            }
        }
        throw SQLEngineExceptionFactory.columnNotFoundException(String.join(".", name));
    }

    /**
     * @return whether the qualifier names the table: by its correlation name if it has one, else by its name,
     *         optionally with its schema (and its catalog)
     */
    private static boolean isNamedBy(AENamedRelationalExpr relation, List<String> qualifier)
    {
        int size = qualifier.size();
        if (0 == size)
        {
            return true;
        }
        // A correlation name hides the table's own name, so only that single name can qualify the
        // table.
        if (relation.hasCorrelationName())
        {
            return 1 == size && relation.getCorrelationName().equalsIgnoreCase(qualifier.get(0));
        }
        // A relation without a correlation name is expected to be an AETable; anything else fails
        // this cast.
        AETable table = (AETable) relation;
        // Matching is case-insensitive and runs from the right: ["S","T"] means schema S, table T.
        // The catalog is taken from the first column, so a three-part qualifier needs the table to
        // have at least one column. More than three parts never match.
        return size <= 3 && table.getTableName().equalsIgnoreCase(qualifier.get(size - 1))
            && (1 == size || table.getSchemaName().equalsIgnoreCase(qualifier.get(size - 2)))
            && (3 != size || qualifier.get(0).equalsIgnoreCase(table.getColumn(0).getCatalogName()));
    }
}
