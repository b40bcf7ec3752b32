package com.nortevik.client.sqlengine.executor.etree.statement;

import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngineContext;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.sqlengine.executor.etree.value.ETParameter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.Map;

/**
 * Executable tree node for dropping a table
 */
public class ETDropTable extends RowCountStatement {
  private final String m_tableName;

    private final String m_schemaName;

    private final String m_catalogName;

    private final SqlDataEngineContext m_dataEngineContext;

    /**
   * Create a new data definition representing the dropping of a table
   *
   * @param dataEngineContext data engine context
   * @param catalogName catalog name
   * @param schemaName schema name
   * @param tableName table name
   * @param parameters parameters that are bound to the ETStatement
   */
  public ETDropTable(SqlDataEngineContext dataEngineContext,
                     String catalogName,
                     String schemaName,
                     String tableName,
                     Map <Integer, ETParameter> parameters) throws ErrorException {
    super(parameters);
      m_dataEngineContext = dataEngineContext;
      m_catalogName = catalogName;
      m_schemaName = schemaName;
      // The names are stored as given; no check for null or empty values is made here.
      m_tableName = tableName;
  }

    @Override
    public boolean isResultSet() {
        // Dropping a table never produces a result set.
        return false;
    }

    @Override
    public <T> T acceptVisitor(IETNodeVisitor<T> visitor) throws ErrorException {
        return visitor.visit(this);
    }

    @Override
    public void close() {
    }

    @Override
    public String getLogString() {
        return getClass().getSimpleName();
    }

    @Override
    public int getNumChildren() {
        return 0;
    }

    @Override
    public long getRowCount() throws ErrorException {
        // Dropping a table reports no affected-row count, so -1 is returned in place of a count.
        return -1L;
    }

    @Override
    public void startBatch() throws ErrorException {
    }

    @Override
    public void endBatch() throws ErrorException {
    }

    @Override
    public void execute() throws ErrorException {
        // No specific drop option is requested; the catalog, schema and table names are passed
        // exactly as given at construction.
        m_dataEngineContext.getDataEngine().dropTable(m_catalogName, m_schemaName, m_tableName, SqlDataEngine.DropTableOption.DROP_TABLE_UNSPECIFIED);
    }


    public Iterator<? extends IETNode> getChildItr() {
        // The list's size comes from getNumChildren, which is 0, so this iterator yields nothing
        // and getChild is never called through it.
        return new AbstractList<IETNode>() {
            @Override
            public IETNode get(int i) {
                return ETDropTable.this.getChild(i);
            }

            public int size() {
                return ETDropTable.this.getNumChildren();
            }
        }.iterator();
    }


    /**
     * Always throws, since this node has no children.
     *
     * @param i the index of the requested child
     */
    private IETNode getChild(int i) {
        throw new IndexOutOfBoundsException("index: " + i);
    }
}
