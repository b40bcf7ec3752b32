/*
 * Turns the SQL engine's analysed tree for one statement into a HiveQL string. The translate
 * method picks the first statement and builds a table-alias map only for queries that are not
 * simple. It then runs a fresh Generator visitor over the tree and can strip the catalog from the
 * text. Generator rebuilds each clause by recursion, one node at a time. Its query method peels a
 * SELECT apart into its clauses. Any node without a visit override is turned into a translation
 * error. The only state is the alias map, read by Generator, and the static escape-function table.
 */
package com.nortevik.client.hivecommon.querytranslation.hql;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonConnection;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.dataengine.IHiveCustomScalarFnFactory;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.hivecommon.querytranslation.IQueryTranslator;
import com.nortevik.client.hivecommon.utils.HiveCommonQueryTranslationUtils;
import com.nortevik.client.sqlengine.aeprocessor.aetree.AEComparisonType;
import com.nortevik.client.sqlengine.aeprocessor.aetree.AEDefaultVisitor;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEAnd;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEBooleanExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEComparison;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEInPredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AELikePredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENot;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AENullPredicate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEOr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.bool.AEQuantifiedComparison;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEAggregate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEDistinct;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEJoin;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AENamedRelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AEProject;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AERelationalExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESelect;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESort;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AESubQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.relation.AETable;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEDelete;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEInsert;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEProcedureCall;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEQuery;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEStatements;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.AEUpdate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.statement.IAEStatement;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEAdd;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEBinaryValueExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEColumnReference;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AECountStarAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEDefaultParameter;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEDivide;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEGeneralAggrFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AELiteral;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEMultiply;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AENegate;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEParameter;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEScalarFn;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AESubtract;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExpr;
import com.nortevik.client.sqlengine.aeprocessor.aetree.value.AEValueExprList;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The query translator of the Spark drivers: generates HiveQL (Spark SQL) from the SQL engine's AE tree.
 * <ul>
 * <li>Identifiers are quoted with backticks, string literals escaped with backslashes, the date and time escapes
 * become DATE and TIMESTAMP literals ({t ...} a string: Spark has no TIME type), {oj ...} a join.</li>
 * <li>A query that is not simple (SimpleQueryAnalyzer: a projection of one table) names each table by its
 * correlation name or the alias TableAliasGenerator gives it, and qualifies each column with it; with
 * RenameJoinColumn a join's select list columns keep their own names as aliases.</li>
 * <li>JDBC escape functions map to Spark functions; the connection's custom scalar functions
 * (IHiveCustomScalarFnFactory) come first.</li>
 * <li>A procedure call becomes a SELECT of the function, without its trailing DEFAULT arguments; with
 * {? = call ...} the return value's marker is left out (the executor reads it from the row).</li>
 * <li>With StripCatalogName the platform catalog is removed (HiveCommonQueryTranslationUtils).</li>
 * </ul>
 * The parameter markers stay in the statement's order.
 */
public class HiveQueryTranslator implements IQueryTranslator
{
    /**
     * JDBC escape functions whose Spark function has another name or form; {n} is the n-th argument. The others
     * keep their names.
     */
    private static final Map<String, String> s_scalarFunctions = new HashMap<String, String>();

    /**
     * Fills the map from a flat array of pairs, each escape name followed by its Spark form, so
     * the array length must be even; for example "LOG" maps to "LN".
     */
    static
    {
        // Entries without a parenthesis are plain renames that get the argument list appended;
        // entries with one are templates whose {n} markers are replaced by the translated
        // arguments.
        String[] functions = {
            "CHAR", "CHR", "CEILING", "CEIL", "CURDATE", "CURRENT_DATE", "CURTIME",
            "DATE_FORMAT(CURRENT_TIMESTAMP(), 'HH:mm:ss')", "DATABASE", "CURRENT_DATABASE", "DAYNAME",
            "DATE_FORMAT({0}, 'EEEE')", "IFNULL", "COALESCE", "INSERT", "OVERLAY({0} PLACING {3} FROM {1} FOR {2})",
            "LCASE", "LOWER", "LENGTH", "LENGTH(RTRIM({0}))", "LOG", "LN", "MONTHNAME", "DATE_FORMAT({0}, 'MMMM')",
            "NOW", "CURRENT_TIMESTAMP", "UCASE", "UPPER", "USER", "CURRENT_USER", "WEEK", "WEEKOFYEAR" };
        for (int i = 0; i < functions.length; i += 2)
        {
            s_scalarFunctions.put(functions[i], functions[i + 1]);
        }
    }

    /**
     * Matches one digit in braces, so a template can refer only to arguments 0 through 9.
     */
    private static final Pattern s_argument = Pattern.compile("\\{(\\d)\\}");

    @Override
    public String translate(AEStatements statements, HiveJDBCCommonConnection connection) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(connection.getConnectionLog(), statements);
        HiveJDBCSettings settings = connection.getSettings();
        // Only the first statement of the list is translated; any further statements are ignored.
        IAEStatement statement = statements.getStatementItr().next();
        // Generated aliases are made only for non-simple queries; INSERT, UPDATE, DELETE, calls
        // and simple queries get an empty map, so their columns are qualified only by correlation
        // names written in the statement.
        Map<AENamedRelationalExpr, String> aliases = (statement instanceof AEQuery
            && !SimpleQueryAnalyzer.isSimpleQuery(statements))
            ? new TableAliasGenerator(statement).getGeneratedTableAlias()
            : Collections.<AENamedRelationalExpr, String>emptyMap();
        // A new Generator is built on each call, so no alias or setting carries over from one
        // translation to the next.
        String query =
            statement.acceptVisitor(new Generator(aliases, settings.m_renameJoinColumn, connection.getScalarFnHelper()));
        // Catalog stripping works on the finished text, after the whole tree has been generated.
        return settings.m_stripCatalogName ? HiveCommonQueryTranslationUtils.stripCatalogName(
            query, connection.getConnectionLog(), settings, connection.getWarningListener()) : query;
    }

    /**
     * @return the identifier in backticks
     */
    private static String quote(String identifier)
    {
        // Embedded backticks are doubled so the name stays one identifier: a`b becomes `a``b`.
        return '`' + identifier.replace("`", "``") + '`';
    }

    /**
     * Generates the HiveQL of each node; a node it has no HiveQL for is a translation error.
     */
    private static final class Generator extends AEDefaultVisitor<String>
    {
        /**
         * Maps relation nodes of the tree to their generated aliases; it is empty when translate
         * built none.
         */
        private final Map<AENamedRelationalExpr, String> m_aliases;

        private final boolean m_renameJoinColumn;

        private final IHiveCustomScalarFnFactory m_scalarFnFactory;

        Generator(
            Map<AENamedRelationalExpr, String> aliases,
            boolean renameJoinColumn,
            IHiveCustomScalarFnFactory scalarFnFactory)
        {
            m_aliases = aliases;
            m_renameJoinColumn = renameJoinColumn;
            m_scalarFnFactory = scalarFnFactory;
        }

        @Override
        protected String defaultVisit(IAENode node) throws ErrorException
        {
            // Throws a general exception that carries the node's class name; query also lands here
            // when no projection sits under its sort and distinct.
            throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                HiveJDBCMessageKey.HIVE_TRANSLATION_ERR.name(), node.getClass().getSimpleName());
        }

        // ------------------------------------------------------------ statements

        @Override
        public String visit(AEQuery node) throws ErrorException
        {
            return query(node.getOperand());
        }

        @Override
        public String visit(AEInsert node) throws ErrorException
        {
            // Uses tableName rather than visiting the table, so the target table is written
            // without any alias.
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName(node.getTable()));
            if (null != node.getColumns())
            {
                sql.append(" (").append(columnNames(node.getColumns())).append(')');
            }
            // The INSERT ... SELECT form; otherwise each value row goes in its own parentheses,
            // for example VALUES (1, 'a'), (2, 'b').
            if (null != node.getQuery())
            {
                return sql.append(' ').append(query(node.getQuery())).toString();
            }
            List<String> rows = new ArrayList<String>();
            for (AEValueExprList row : node.getRows())
            {
                rows.add('(' + list(row) + ')');
            }
            return sql.append(" VALUES ").append(String.join(", ", rows)).toString();
        }

        @Override
        public String visit(AEUpdate node) throws ErrorException
        {
            List<String> sets = new ArrayList<String>();
            // Columns and values are paired by index, so the values list is read for each column
            // position.
            for (int i = 0; i < node.getColumns().getNumChildren(); i++)
            {
                sets.add(quote(node.getColumns().getChild(i).getColumn().getName()) + " = "
                    + node.getValues().getChild(i).acceptVisitor(this));
            }
            // The table is visited here, unlike INSERT, so a correlation name or generated alias
            // is appended after the name.
            return "UPDATE " + node.getTable().acceptVisitor(this) + " SET " + String.join(", ", sets)
                + where(node.getCondition());
        }

        @Override
        public String visit(AEDelete node) throws ErrorException
        {
            return "DELETE FROM " + node.getTable().acceptVisitor(this) + where(node.getCondition());
        }

        /**
         * A call is a SELECT of the function; trailing DEFAULT arguments are left out, so the function takes its
         * own defaults.
         */
        @Override
        public String visit(AEProcedureCall node) throws ErrorException
        {
            AEValueExprList arguments = node.getProcedure().getArguments();
            int count = arguments.getNumChildren();
            // Only trailing DEFAULT markers are dropped; for example f(1, 2, DEFAULT, DEFAULT)
            // becomes SELECT f(1, 2).
            while (0 < count && arguments.getChild(count - 1) instanceof AEDefaultParameter)
            {
                count--;
            }
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < count; i++)
            {
                values.add(arguments.getChild(i).acceptVisitor(this));
            }
            // Name parts are joined with dots and are not quoted, so ["db", "f"] gives db.f.
            return "SELECT " + String.join(".", node.getProcedure().getName()) + '(' + String.join(", ", values) + ')';
        }

        // ------------------------------------------------------------ relational expressions

        /**
         * @return the SELECT of a query: SELECT [DISTINCT] ... FROM ... [WHERE] [GROUP BY] [HAVING] [ORDER BY]
         */
        private String query(AERelationalExpr relation) throws ErrorException
        {
            // Peels the nodes in this fixed order: an optional sort, an optional distinct, the
            // required projection, an optional HAVING select over an aggregate, the aggregate, and
            // an optional WHERE select; whatever is left becomes the FROM source.
            AERelationalExpr operand = relation;
            AESort sort = (operand instanceof AESort) ? (AESort) operand : null;
            operand = (null == sort) ? operand : sort.getOperand();
            boolean isDistinct = operand instanceof AEDistinct;
            operand = isDistinct ? ((AEDistinct) operand).getOperand() : operand;
            if (!(operand instanceof AEProject))
            {
                return defaultVisit(operand);
            }
            AEProject project = (AEProject) operand;
            operand = project.getOperand();
            AEBooleanExpr having = null;
            // A select directly under the projection counts as HAVING only when it wraps an
            // aggregate; otherwise it is handled below as the WHERE condition.
            if (operand instanceof AESelect && ((AESelect) operand).getOperand() instanceof AEAggregate)
            {
                having = ((AESelect) operand).getSelectCondition();
                operand = ((AESelect) operand).getOperand();
            }
            AEAggregate aggregate = (operand instanceof AEAggregate) ? (AEAggregate) operand : null;
            operand = (null == aggregate) ? operand : aggregate.getOperand();
            AEBooleanExpr where = null;
            if (operand instanceof AESelect)
            {
                where = ((AESelect) operand).getSelectCondition();
                operand = ((AESelect) operand).getOperand();
            }

            // Renaming applies only when the FROM source itself is a join, not a join nested
            // inside a subquery.
            boolean rename = m_renameJoinColumn && operand instanceof AEJoin;
            List<String> items = new ArrayList<String>();
            AEValueExprList projection = project.getProjectionList();
            for (int i = 0; i < projection.getNumChildren(); i++)
            {
                AEValueExpr item = projection.getChild(i);
                String alias = project.getAlias(i);
                // An explicit alias wins; only plain column references get their own name, so with
                // a join t1.id is written as `t1`.`id` AS `id`.
                if (null == alias && rename && item instanceof AEColumnReference)
                {
                    alias = item.getColumn().getName();
                }
                items.add(item.acceptVisitor(this) + ((null == alias) ? "" : " AS " + quote(alias)));
            }
            StringBuilder sql = new StringBuilder("SELECT ").append(isDistinct ? "DISTINCT " : "")
                .append(String.join(", ", items)).append(" FROM ").append(operand.acceptVisitor(this))
                .append(where(where));
            // An aggregate without a grouping list, as in SELECT COUNT(*) FROM t, writes no GROUP
            // BY.
            if (null != aggregate && aggregate.hasGroupingList())
            {
                sql.append(" GROUP BY ").append(list(aggregate.getGroupingList()));
            }
            if (null != having)
            {
                sql.append(" HAVING ").append(having.acceptVisitor(this));
            }
            if (null != sort)
            {
                List<String> keys = new ArrayList<String>();
                for (int i = 0; i < sort.getSortKeys().getNumChildren(); i++)
                {
                    // A null direction writes neither ASC nor DESC, which leaves the server's
                    // default order.
                    Boolean ascending = sort.isAscending(i);
                    keys.add(sort.getSortKeys().getChild(i).acceptVisitor(this)
                        + ((null == ascending) ? "" : (ascending ? " ASC" : " DESC")));
                }
                sql.append(" ORDER BY ").append(String.join(", ", keys));
            }
            return sql.toString();
        }

        /**
         * A table of a FROM clause, with its correlation name or generated alias.
         */
        @Override
        public String visit(AETable node)
        {
            String alias = qualifier(node);
            // Without a correlation name or a generated alias, only the qualified table name is
            // written.
            return tableName(node) + ((null == alias) ? "" : ' ' + quote(alias));
        }

        @Override
        public String visit(AEJoin node) throws ErrorException
        {
            String right = node.getRightOperand().acceptVisitor(this);
            // A join on the right side is put in parentheses to keep its grouping, as in a JOIN (b
            // JOIN c ON ...) ON ...; a join on the left needs none because joins group from left
            // to right.
            return node.getLeftOperand().acceptVisitor(this) + ' ' + node.getJoinType().getKeywords() + ' '
                + ((node.getRightOperand() instanceof AEJoin) ? '(' + right + ')' : right)
                + ((null == node.getJoinCondition()) ? "" : " ON " + node.getJoinCondition().acceptVisitor(this));
        }

        @Override
        public String visit(AESubQuery node) throws ErrorException
        {
            // Used for derived tables in FROM and for the right side of IN and quantified
            // comparisons, which therefore add no parentheses of their own.
            return '(' + query(node.getOperand()) + ')';
        }

        // ------------------------------------------------------------ conditions

        @Override
        public String visit(AEAnd node) throws ErrorException
        {
            // AND binds tighter than OR, so an OR operand is wrapped: (a OR b) AND c.
            return operand(node.getLeftOperand()) + " AND " + operand(node.getRightOperand());
        }

        @Override
        public String visit(AEOr node) throws ErrorException
        {
            // Operands are not wrapped, because an AND inside an OR already binds tighter.
            return node.getLeftOperand().acceptVisitor(this) + " OR " + node.getRightOperand().acceptVisitor(this);
        }

        /**
         * NOT of a predicate with its own NOT form (IS NOT NULL, NOT LIKE, NOT IN) takes that form.
         */
        @Override
        public String visit(AENot node) throws ErrorException
        {
            AEBooleanExpr operand = node.getOperand();
            if (operand instanceof AENullPredicate)
            {
                return list(((AENullPredicate) operand).getOperand()) + " IS NOT NULL";
            }
            if (operand instanceof AELikePredicate)
            {
                return like((AELikePredicate) operand, " NOT LIKE ");
            }
            if (operand instanceof AEInPredicate)
            {
                return in((AEInPredicate) operand, " NOT IN ");
            }
            // Any other operand is wrapped so that NOT covers the whole condition.
            return "NOT (" + operand.acceptVisitor(this) + ')';
        }

        @Override
        public String visit(AEComparison node) throws ErrorException
        {
            return node.getLeftOperand().acceptVisitor(this) + ' ' + node.getComparisonType().getSymbol() + ' '
                + node.getRightOperand().acceptVisitor(this);
        }

        @Override
        public String visit(AENullPredicate node) throws ErrorException
        {
            return list(node.getOperand()) + " IS NULL";
        }

        @Override
        public String visit(AELikePredicate node) throws ErrorException
        {
            return like(node, " LIKE ");
        }

        @Override
        public String visit(AEInPredicate node) throws ErrorException
        {
            return in(node, " IN ");
        }

        @Override
        public String visit(AEQuantifiedComparison node) throws ErrorException
        {
            AEComparisonType comparison = node.getComparisonType();
            // The quantifier is written in its string form between the comparison symbol and the
            // subquery.
            return list(node.getLeftOperand()) + ' ' + comparison.getSymbol() + ' ' + node.getQuantifierType() + ' '
                + node.getSubQuery().acceptVisitor(this);
        }

        private String like(AELikePredicate node, String operator) throws ErrorException
        {
            // The ESCAPE clause is added only when the predicate has an escape character.
            return node.getLeftOperand().acceptVisitor(this) + operator + node.getRightOperand().acceptVisitor(this)
                + ((null == node.getEscapeChar()) ? "" : " ESCAPE " + node.getEscapeChar().acceptVisitor(this));
        }

        private String in(AEInPredicate node, String operator) throws ErrorException
        {
            IAENode values = node.getRightOperand();
            // The right side is either a subquery, which is already in parentheses, or a value
            // list, which is wrapped here.
            return list(node.getLeftOperand()) + operator + ((values instanceof AESubQuery)
                ? values.acceptVisitor(this) : '(' + list((AEValueExprList) values) + ')');
        }

        /**
         * @return an operand of AND, in parentheses if it is an OR
         */
        private String operand(AEBooleanExpr node) throws ErrorException
        {
            String sql = node.acceptVisitor(this);
            return (node instanceof AEOr) ? '(' + sql + ')' : sql;
        }

        private String where(AEBooleanExpr condition) throws ErrorException
        {
            return (null == condition) ? "" : " WHERE " + condition.acceptVisitor(this);
        }

        // ------------------------------------------------------------ values

        @Override
        public String visit(AEColumnReference node)
        {
            // Simple queries have no generated aliases, so their columns are bare unless the
            // statement gave a correlation name.
            String qualifier = qualifier(node.getNamedRelationalExpr());
            return ((null == qualifier) ? "" : quote(qualifier) + '.') + quote(node.getColumn().getName());
        }

        @Override
        public String visit(AELiteral node)
        {
            String value = node.getLiteralValue();
            switch (node.getLiteralType())
            {
                case CHARSTR:
                case TIME:
                    // Backslashes are escaped before quotes; in the other order the backslash
                    // added before a quote would itself be doubled. For example it's becomes
                    // 'it\'s' and a\b becomes 'a\\b'.
                    return '\'' + value.replace("\\", "\\\\").replace("'", "\\'") + '\'';
                case DATE:
                case TIMESTAMP:
                    // Writes the type's name as the keyword in front of the quoted value; only
                    // quotes are escaped here.
                    return node.getLiteralType() + " '" + value.replace("'", "\\'") + '\'';
                default:
                    // Other literals, such as numbers, are written as they are.
                    return value;
            }
        }

        @Override
        public String visit(AEParameter node)
        {
            // Each marker is written as ? in visit order, which keeps the parameters in the order
            // of the statement.
            return "?";
        }

        @Override
        public String visit(AEAdd node) throws ErrorException
        {
            return arithmetic(node, " + ", 1);
        }

        @Override
        public String visit(AESubtract node) throws ErrorException
        {
            return arithmetic(node, " - ", 1);
        }

        @Override
        public String visit(AEMultiply node) throws ErrorException
        {
            return arithmetic(node, " * ", 2);
        }

        @Override
        public String visit(AEDivide node) throws ErrorException
        {
            return arithmetic(node, " / ", 2);
        }

        @Override
        public String visit(AENegate node) throws ErrorException
        {
            // In parentheses when it is an operation or starts with a minus (-- would start a comment).
            String operand = node.getOperand().acceptVisitor(this);
            // For example, a negated a - b gives -(a - b), and a double negation gives -(-x)
            // rather than --x.
            return '-' + ((node.getOperand() instanceof AEBinaryValueExpr || operand.startsWith("-"))
                ? '(' + operand + ')' : operand);
        }

        @Override
        public String visit(AEScalarFn node) throws ErrorException
        {
            List<String> arguments = new ArrayList<String>();
            for (Iterator<AEValueExpr> values = node.getArguments().getChildItr(); values.hasNext();)
            {
                // The arguments are translated first, so both the custom factory and the templates
                // receive HiveQL text.
                arguments.add(values.next().acceptVisitor(this));
            }
            String name = String.join(".", node.getName());
            // Escape names are upper-cased so that {fn ucase(x)} finds the UCASE entry; other
            // function names keep their case.
            name = node.isEscape() ? name.toUpperCase(Locale.ROOT) : name;
            String custom = (null == m_scalarFnFactory) ? null : m_scalarFnFactory.translateScalarFn(name, arguments);
            // A non-null result from the custom factory is used as it is, ahead of the built-in
            // table.
            if (null != custom)
            {
                return custom;
            }
            String function = node.isEscape() ? s_scalarFunctions.get(name) : null;
            if (null == function || !function.contains("("))
            {
                // For example {fn CURDATE()} becomes CURRENT_DATE(), and a function that is not in
                // the table keeps its own name.
                return ((null == function) ? name : function) + '(' + String.join(", ", arguments) + ')';
            }
            Matcher argument = s_argument.matcher(function);
            StringBuffer sql = new StringBuffer();
            while (argument.find())
            {
                int index = Integer.parseInt(argument.group(1));
                // quoteReplacement keeps $ and \ in an argument from being read as group
                // references; an index beyond the arguments becomes NULL. For example {fn
                // INSERT(s, 2, 3, 'x')} becomes OVERLAY(s PLACING 'x' FROM 2 FOR 3).
                argument.appendReplacement(sql, Matcher.quoteReplacement(
                    (index < arguments.size()) ? arguments.get(index) : "NULL"));
            }
            return argument.appendTail(sql).toString();
        }

        @Override
        public String visit(AEGeneralAggrFn node) throws ErrorException
        {
            // The function id is written in its string form, with DISTINCT added only for a
            // distinct set quantifier.
            return node.getAggrFnId() + "(" + ((AEGeneralAggrFn.AggrFnQuantifier.DISTINCT == node.getSetQuantifier())
                ? "DISTINCT " : "") + node.getOperand().acceptVisitor(this) + ')';
        }

        @Override
        public String visit(AECountStarAggrFn node)
        {
            return "COUNT(*)";
        }

        /**
         * @param precedence 1 for + and -, 2 for * and /
         */
        private String arithmetic(AEBinaryValueExpr node, String operator, int precedence) throws ErrorException
        {
            String left = node.getLeftOperand().acceptVisitor(this);
            String right = node.getRightOperand().acceptVisitor(this);
            // The left operand is wrapped only when it binds more loosely, so (a - b) - c prints
            // as a - b - c.
            if (precedence(node.getLeftOperand()) < precedence)
            {
                left = '(' + left + ')';
            }
            // The right operand is wrapped also at equal precedence, because - and / are not
            // associative: a - (b - c) keeps its parentheses.
            if (precedence(node.getRightOperand()) <= precedence)
            {
                right = '(' + right + ')';
            }
            return left + operator + right;
        }

        private static int precedence(AEValueExpr node)
        {
            // Columns, literals, functions and negations get 3, so they are never wrapped.
            return (node instanceof AEAdd || node instanceof AESubtract) ? 1
                : ((node instanceof AEMultiply || node instanceof AEDivide) ? 2 : 3);
        }

        private String list(AEValueExprList values) throws ErrorException
        {
            List<String> sql = new ArrayList<String>();
            for (Iterator<AEValueExpr> value = values.getChildItr(); value.hasNext();)
            {
                sql.add(value.next().acceptVisitor(this));
            }
            return String.join(", ", sql);
        }

        // ------------------------------------------------------------ names

        /**
         * @return the name a table's columns are qualified with: its correlation name or generated alias, or null
         */
        private String qualifier(AENamedRelationalExpr relation)
        {
            // A correlation name written in the statement takes precedence over a generated alias.
            return relation.hasCorrelationName() ? relation.getCorrelationName() : m_aliases.get(relation);
        }

        /**
         * @return the table's name, with the catalog and schema where the statement wrote them
         */
        private static String tableName(AETable table)
        {
            // The catalog is written whenever it is set, but the schema only when the statement
            // wrote one, for example `cat`.`db`.`t`.
            return ((null == table.getCatalogName()) ? "" : quote(table.getCatalogName()) + '.')
                + ((null == table.getWrittenSchemaName()) ? "" : quote(table.getSchemaName()) + '.')
                + quote(table.getTableName());
        }

        private static String columnNames(AEValueExprList columns)
        {
            List<String> names = new ArrayList<String>();
            for (Iterator<AEValueExpr> column = columns.getChildItr(); column.hasNext();)
            {
                // INSERT column lists take bare names, so no qualifier is added here.
                names.add(quote(column.next().getColumn().getName()));
            }
            return String.join(", ", names);
        }
    }
}
