/*
 * Turns the non-terminal node of a statement into AEStatements holding exactly one statement,
 * choosing the kind by the node's non-terminal type. Each branch reads children by positional type
 * and builds the target table with AERelationalExprBuilder.buildTable. Column names are resolved
 * against that table through column(). Values, rows, WHERE conditions and queries go to the value,
 * row, condition and relational builders, all working in this builder's query scope except the
 * INSERT table. Node kinds other than non-terminals are rejected by the base visits.
 */
package com.nortevik.client.sqlengine.aeprocessor.aebuilder;

import com.nortevik.client.sqlengine.aeprocessor.aebuilder.bool.AEWhereConditionBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.relation.AERelationalExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AERowValueListBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aebuilder.value.AEValueExprBuilder;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProcedure;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AERelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEDelete;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEInsert;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEProcedureCall;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEUpdate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.IAEStatement;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEColumnReference;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEDefaultParameter;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTListType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the AE tree of a statement: a query, INSERT, UPDATE, DELETE or a procedure call.
 */
public class AEStatementBuilder extends AEBuilderBase<AEStatements>
{
    public AEStatementBuilder(AEQueryScope queryScope)
    {
        super(queryScope);
    }

    @Override
    public AEStatements visit(PTNonterminalNode node) throws ErrorException
    {
        AEStatements statements = new AEStatements();
        // A statement node always yields a list of one statement here.
        statements.addStatement(buildStatement(node));
        return statements;
    }

    private IAEStatement buildStatement(PTNonterminalNode node) throws ErrorException
    {
        AEQueryScope scope = getQueryScope();
        // The table child is read before the switch, but only INSERT, UPDATE and DELETE use it.
        PTNonterminalNode tableNode = (PTNonterminalNode) node.getChild(PTPositionalType.SINGLE_CHILD);
        switch (node.getNonterminalType())
        {
            case SELECT:
                // A SELECT passes its whole node to the relational builder.
                return new AEQuery(new AERelationalExprBuilder(scope, false).build(node));
            case INSERT:
            {
                // The inserted values do not see the table's columns.
                AETable table = AERelationalExprBuilder.buildTable(
                    new AEQueryScope(scope.getDataEngine(), null), tableNode);
                // Null means the statement named no columns; otherwise the columns keep the order
                // they were written in.
                AEValueExprList columns = null;
                if (null != node.getChild(PTPositionalType.COLUMN_LIST))
                {
                    columns = new AEValueExprList();
                    for (String name : getIdentifiers(node.getChild(PTPositionalType.COLUMN_LIST)))
                    {
                        // A name the table lacks stops the build with a column-not-found error.
                        columns.addNode(column(table, name));
                    }
                }
                IPTNode source = node.getChild(PTPositionalType.SOURCE);
                // A ROW_LIST source holds literal rows, each built in the statement scope. Any
                // other source is built as a query, and AEInsert gets either rows or a query, with
                // the other one null.
                if (source instanceof PTListNode && PTListType.ROW_LIST == ((PTListNode) source).getListType())
                {
                    List<AEValueExprList> rows = new ArrayList<AEValueExprList>();
                    for (Iterator<IPTNode> row = ((PTListNode) source).getChildItr(); row.hasNext();)
                    {
                        rows.add(new AERowValueListBuilder(scope).build(row.next()));
                    }
                    return new AEInsert(table, columns, rows, null);
                }
                AERelationalExpr query = new AERelationalExprBuilder(scope, false).build(source);
                return new AEInsert(table, columns, null, query);
            }
            case UPDATE:
            {
                // Unlike the INSERT table, this table is built in the statement scope itself.
                AETable table = AERelationalExprBuilder.buildTable(scope, tableNode);
                AEValueExprList columns = new AEValueExprList();
                AEValueExprList values = new AEValueExprList();
                AEValueExprBuilder valueBuilder = new AEValueExprBuilder(scope);
                // Columns and values are filled in step, so the i-th value belongs to the i-th
                // column: SET a = 1, b = c + 1 gives columns [a, b] and values [1, c + 1].
                for (Iterator<IPTNode> sets = ((PTListNode) node.getChild(PTPositionalType.SET_LIST)).getChildItr();
                    sets.hasNext();)
                {
                    PTNonterminalNode set = (PTNonterminalNode) sets.next();
                    // Only the first identifier of the SET target's name is looked up as the
                    // column.
                    columns.addNode(column(table, getIdentifiers(set.getChild(PTPositionalType.NAME)).get(0)));
                    values.addNode(valueBuilder.build(set.getChild(PTPositionalType.SINGLE_CHILD)));
                }
                return new AEUpdate(table, columns, values, where(node));
            }
            case DELETE:
                // A DELETE without a WHERE clause gets a null condition.
                return new AEDelete(AERelationalExprBuilder.buildTable(scope, tableNode), where(node));
            case PROCEDURE_CALL:
            {
                List<String> name = getIdentifiers(node.getChild(PTPositionalType.NAME));
                int size = name.size();
                AEValueExprList arguments =
                    new AERowValueListBuilder(scope).build(node.getChild(PTPositionalType.ARGUMENTS));
                // The name parts map to the three openProcedure arguments from the right: [a, b,
                // c] gives (a, b, c), [b, c] gives (null, b, c) and [c] gives (null, null, c).
                // With four or more parts no procedure is opened and null is passed instead.
                AEProcedure procedure = new AEProcedure(name, (3 < size) ? null : scope.getDataEngine().openProcedure(
                    (3 == size) ? name.get(0) : null, (2 <= size) ? name.get(size - 2) : null, name.get(size - 1)),
                    arguments);
                // A DEFAULT argument takes the metadata of the procedure's parameter, when the engine knows it.
                for (int i = 0; i < arguments.getNumChildren(); i++)
                {
                    AEValueExpr argument = arguments.getChild(i);
                    // A DEFAULT argument whose position lies past the known parameter metadata is
                    // left as it is.
                    if (argument instanceof AEDefaultParameter && i < procedure.getAllExpectedProcParamMeta().size())
                    {
                        argument.updateColumn();
                    }
                }
                // The flag tells whether the call has a return value part.
                return new AEProcedureCall(procedure, null != node.getChild(PTPositionalType.RETURN_VALUE));
            }
            default:
                // Any other non-terminal type is an invalid parse tree.
                throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
    }

    /**
     * @return the condition of the statement's WHERE clause, or null if it has none
     */
    private AEBooleanExpr where(PTNonterminalNode node) throws ErrorException
    {
        IPTNode where = node.getChild(PTPositionalType.WHERE);
        // The WHERE clause is optional, and when present it is built in this builder's scope.
        return (null == where) ? null : new AEWhereConditionBuilder(getQueryScope()).build(where);
    }

    /**
     * @return the reference to the table's column of the name
     * @throws ErrorException if the table has no such column
     */
    private static AEColumnReference column(AETable table, String name) throws ErrorException
    {
        int index = table.findColumn(name);
        // findColumn gives a negative index for an unknown name; 0 is a valid first column.
        if (0 > index)
        {
            throw SQLEngineExceptionFactory.columnNotFoundException(name);
        }
        return new AEColumnReference(table, index);
    }
}
