/*
 * Builds the relational tree of one query in a scope of its own. The constructor creates that
 * scope with the same data engine, linked to the enclosing scope only for a subquery. visit sends
 * a SELECT to buildQuery, sends a table reference to buildTable, which opens the table for its
 * columns and registers it in the scope, and builds both sides of a join recursively. buildQuery
 * builds FROM first, so its tables are in scope when the later clauses resolve columns. It then
 * reads the aggregates recorded in the scope to decide whether to add an aggregation.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder.relation;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEBuilderBase;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.AEQueryScope;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool.AEBooleanExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool.AEWhereConditionBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AEValueExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEAggregate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEDistinct;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEJoin;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AENamedRelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProject;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AERelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESelect;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESort;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEColumnReference;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AELiteral;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.dsiext.dataengine.OpenTableType;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTFlagNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTFlagType;
import com.nortevik.client.sqlengine.parser.type.PTLiteralType;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the relational expression of a query specification in its own query scope: the FROM clause's tables and
 * joins, then WHERE (AESelect), grouping (AEAggregate), HAVING (AESelect), the select list (AEProject), DISTINCT
 * (AEDistinct) and ORDER BY (AESort), each over the one before.
 */
public class AERelationalExprBuilder extends AEBuilderBase<AERelationalExpr>
{
    /**
     * @param queryScope the scope of the statement or of the enclosing query
     * @param isSubQuery whether the query is a subquery, which sees the enclosing query's tables
     */
    public AERelationalExprBuilder(AEQueryScope queryScope, boolean isSubQuery)
    {
        // Every builder gets a new scope, so tables added here stay out of the caller's scope.
        // When isSubQuery is false the parent is null and no enclosing tables are linked.
        super(new AEQueryScope(queryScope.getDataEngine(), isSubQuery ? queryScope : null));
    }

    /**
     * @return whether the query refers to columns of an enclosing query
     */
    public boolean isQueryCorrelated()
    {
        return getQueryScope().isCorrelated();
    }

    @Override
    public AERelationalExpr visit(PTNonterminalNode node) throws ErrorException
    {
        AEQueryScope scope = getQueryScope();
        switch (node.getNonterminalType())
        {
            case SELECT:
                return buildQuery(node);
            case TABLE_REFERENCE:
                return buildTable(scope, node);
            // A cross join has no search condition, hence the null.
            case CROSS_JOIN:
                return new AEJoin(build(node.getChild(PTPositionalType.BINARY_LEFT)),
                    build(node.getChild(PTPositionalType.BINARY_RIGHT)), AEJoin.AEJoinType.CROSS_JOIN, null);
            case INNER_JOIN:
            case LEFT_OUTER_JOIN:
            case RIGHT_OUTER_JOIN:
            case FULL_OUTER_JOIN:
                // The left side is built before the right, so its tables enter the scope first.
                // The search condition is built only after both sides, so it can resolve columns
                // of either side.
                AERelationalExpr left = build(node.getChild(PTPositionalType.BINARY_LEFT));
                AERelationalExpr right = build(node.getChild(PTPositionalType.BINARY_RIGHT));
                // The join type is looked up by the nonterminal's name, so AEJoinType needs a
                // constant for each of the four names; valueOf throws IllegalArgumentException
                // otherwise.
                return new AEJoin(left, right, AEJoin.AEJoinType.valueOf(node.getNonterminalType().name()),
                    new AEBooleanExprBuilder(scope).build(node.getChild(PTPositionalType.SEARCH_COND)));
            default:
                throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
    }

    /**
     * Opens a table named in a statement and makes it visible in the scope.
     *
     * @param node a TABLE_REFERENCE: [[catalog.]schema.]table with an optional correlation name
     * @throws ErrorException if the data engine has no such table
     */
    public static AETable buildTable(AEQueryScope scope, PTNonterminalNode node) throws ErrorException
    {
        // The dotted name has one to three parts: [t] is a table, [s, t] adds a schema and [c, s,
        // t] adds a catalog. Four or more parts, such as a.b.c.d, skip the lookup and leave table
        // null, so they end in the not-found error.
        List<String> name = getIdentifiers(node.getChild(PTPositionalType.NAME));
        int size = name.size();
        String schema = (2 <= size) ? name.get(size - 2) : null;
        String catalog = (3 == size) ? name.get(0) : null;
        IResultSet table = (3 < size) ? null : scope.getDataEngine().openTable(
            catalog, schema, name.get(size - 1), OpenTableType.READ_ONLY);
        if (null == table)
        {
            throw SQLEngineExceptionFactory.tableNotFoundException(String.join(".", name));
        }
        // The columns are read before close, since the table is opened read-only just for them.
        List<? extends IColumn> columns = table.getSelectColumns();
        table.close();
        IPTNode correlationName = node.getChild(PTPositionalType.CORRELATION_NAME);
        // The schema and table name are taken from the first column as the engine reports them, so
        // the table must have at least one column. The correlation name is the first identifier of
        // that child, or null when there is none.
        AETable result = new AETable(catalog, schema, columns.get(0).getSchemaName(), columns.get(0).getTableName(),
            columns, (null == correlationName) ? null : getIdentifiers(correlationName).get(0));
        // Registering the table is what lets later column references and * in this scope find it.
        scope.addRelation(result);
        return result;
    }

    private AERelationalExpr buildQuery(PTNonterminalNode node) throws ErrorException
    {
        AEQueryScope scope = getQueryScope();
        AEValueExprBuilder valueBuilder = new AEValueExprBuilder(scope);
        // FROM is built first because its tables must be in the scope before any other clause
        // resolves a column.
        AERelationalExpr relation = build(node.getChild(PTPositionalType.FROM));
        IPTNode where = node.getChild(PTPositionalType.WHERE);
        if (null != where)
        {
            // WHERE becomes a selection directly over the FROM relation, below any grouping.
            relation = new AESelect(relation, new AEWhereConditionBuilder(scope).build(where));
        }

        AEValueExprList projection = new AEValueExprList();
        List<String> aliases = new ArrayList<String>();
        for (Iterator<IPTNode> items = list(node, PTPositionalType.SELECT_LIST); items.hasNext();)
        {
            PTNonterminalNode item = (PTNonterminalNode) items.next();
            IPTNode name = item.getChild(PTPositionalType.NAME);
            IPTNode alias = item.getChild(PTPositionalType.CORRELATION_NAME);
            // A * or qualifier.* item expands into one column reference per column of each
            // matching relation, each with a null alias. This keeps projection and aliases the
            // same length; a bare * passes an empty qualifier to the scope.
            if (PTNonterminalType.ALL_COLUMNS == item.getNonterminalType())
            {
                List<String> qualifier = (null == name) ? Collections.<String>emptyList() : getIdentifiers(name);
                List<AENamedRelationalExpr> tables = scope.getRelations(qualifier);
                // When no relation matches the qualifier, it is reported as a missing table under
                // the dotted qualifier.
                if (tables.isEmpty())
                {
                    throw SQLEngineExceptionFactory.tableNotFoundException(String.join(".", qualifier));
                }
                for (AENamedRelationalExpr table : tables)
                {
                    for (int i = 0; i < table.getColumnCount(); i++)
                    {
                        projection.addNode(new AEColumnReference(table, i));
                        aliases.add(null);
                    }
                }
            }
            else
            {
                // Any other item is one value expression, and the aggregates in it are recorded in
                // the scope as it is built. Its alias, or null, keeps the two lists in step.
                projection.addNode(valueBuilder.build(item.getChild(PTPositionalType.SINGLE_CHILD)));
                aliases.add((null == alias) ? null : getIdentifiers(alias).get(0));
            }
        }

        AEValueExprList grouping = new AEValueExprList();
        for (Iterator<IPTNode> keys = list(node, PTPositionalType.GROUP_BY); keys.hasNext();)
        {
            grouping.addNode(valueBuilder.build(keys.next()));
        }
        IPTNode having = node.getChild(PTPositionalType.HAVING);
        // HAVING is built after the select list, and its aggregates go into the same scope list.
        AEBooleanExpr havingCondition = (null == having) ? null : new AEBooleanExprBuilder(scope)
            .build(((PTNonterminalNode) having).getChild(PTPositionalType.SEARCH_COND));
        // An aggregation is added when there are grouping keys, any aggregate recorded in the
        // scope, or a HAVING clause. For example, SELECT COUNT(*) FROM t has no GROUP BY, yet it
        // gets an AEAggregate with empty grouping.
        if (0 < grouping.getNumChildren() || !scope.getAggregates().isEmpty() || null != havingCondition)
        {
            // The aggregation list holds copies of the grouping keys followed by a copy of each
            // recorded aggregate. For example, GROUP BY a with SUM(b) in the select list gives [a,
            // SUM(b)].
            AEValueExprList aggregation = grouping.copy();
            for (AEAggrFn function : scope.getAggregates())
            {
                aggregation.addNode(function.copy());
            }
            relation = new AEAggregate(relation, grouping, aggregation);
        }
        if (null != havingCondition)
        {
            // HAVING filters the aggregated rows, so it sits above AEAggregate and below the
            // projection.
            relation = new AESelect(relation, havingCondition);
        }
        relation = new AEProject(relation, projection, aliases);
        // DISTINCT is applied to the projected rows, over AEProject.
        if (null != node.getChild(PTPositionalType.SET_QUANTIFIER))
        {
            relation = new AEDistinct(relation);
        }

        IPTNode orderBy = node.getChild(PTPositionalType.ORDER_BY);
        if (null == orderBy)
        {
            return relation;
        }
        AEValueExprList sortKeys = new AEValueExprList();
        List<Boolean> ascending = new ArrayList<Boolean>();
        for (Iterator<IPTNode> specs = list(node, PTPositionalType.ORDER_BY); specs.hasNext();)
        {
            PTNonterminalNode spec = (PTNonterminalNode) specs.next();
            IPTNode key = spec.getChild(PTPositionalType.SORT_KEY);
            // A sort key that names a select list alias is replaced by that item's 1-based
            // ordinal, as an unsigned integer literal. For example, SELECT a + b AS total FROM t
            // ORDER BY total gives aliases [total], ordinal 1 and the literal 1. Other keys are
            // built as value expressions against the scope.
            int ordinal = findAlias(key, aliases);
            sortKeys.addNode((0 < ordinal)
                ? new AELiteral(PTLiteralType.UNSIGNED_INT, String.valueOf(ordinal)) : valueBuilder.build(key));
            IPTNode ordering = spec.getChild(PTPositionalType.ORDERING);
            // null records that neither ASC nor DESC was written; otherwise the value is true only
            // for ASC.
            ascending.add((null == ordering) ? null : (PTFlagType.ASC == ((PTFlagNode) ordering).getFlagType()));
        }
        return new AESort(relation, sortKeys, ascending);
    }

    /**
     * @return the 1-based ordinal of the select list item whose alias the sort key is, or 0 if it is none
     */
    private static int findAlias(IPTNode key, List<String> aliases) throws ErrorException
    {
        // Only a column reference can name an alias; any other key returns 0.
        if (key instanceof PTNonterminalNode
            && PTNonterminalType.COLUMN_REFERENCE == ((PTNonterminalNode) key).getNonterminalType())
        {
            List<String> name = getIdentifiers(((PTNonterminalNode) key).getChild(PTPositionalType.NAME));
            // The size test in the loop condition stops the loop at once for a qualified name such
            // as t.total. Null aliases never match, because equalsIgnoreCase returns false for
            // null, and the first of duplicate aliases wins.
            for (int i = 0; 1 == name.size() && i < aliases.size(); i++)
            {
                if (name.get(0).equalsIgnoreCase(aliases.get(i)))
                {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    private static Iterator<IPTNode> list(PTNonterminalNode node, PTPositionalType position)
    {
        // An absent optional clause yields an empty iterator, so the callers' loops run zero
        // times. A child that is present must be a PTListNode.
        IPTNode list = node.getChild(position);
        return (null == list) ? Collections.<IPTNode>emptyIterator() : ((PTListNode) list).getChildItr();
    }
}
