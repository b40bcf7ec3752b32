package com.nortevik.client.sqlengine.executor.etree.statement;

import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngineContext;
import com.nortevik.client.sqlengine.dsiext.dataengine.ddl.TableSpecification;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.sqlengine.executor.etree.value.ETParameter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.Map;

/**
 * Executable tree node for creating a table
 */
public class ETCreateTable extends RowCountStatement {
    private final SqlDataEngineContext m_dataEngineContext;
    private final TableSpecification m_tableSpecification;

    /**
     * Create a new data definition representing the creation of a table
     *
     * @param dataEngineContext data engine context
     * @param tableSpecification specification of the table to create
     * @param parameters     parameters that are bound to the ETStatement
     */
    public ETCreateTable(SqlDataEngineContext dataEngineContext,
                         TableSpecification tableSpecification,
                         Map <Integer, ETParameter> parameters) throws ErrorException {
        super(parameters);
        m_dataEngineContext = dataEngineContext;
        m_tableSpecification = tableSpecification;
    }

    /**
     * Creating a table never produces a result set.
     */
    @Override
    public boolean isResultSet() {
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
        // Creating a table reports no affected-row count, so -1 is returned in place of a count.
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
        // The data engine is fetched from the context when the statement executes, not when it is
        // constructed.
        m_dataEngineContext.getDataEngine().createTable(m_tableSpecification);
    }

    @Override
    public Iterator<? extends IETNode> getChildItr() {
        // The list's size comes from getNumChildren, which is 0, so this iterator is empty and get
        // is never reached through it.
        return new AbstractList<IETNode>() {
            @Override
            public IETNode get(int i) {
                return ETCreateTable.this.getChild(i);
            }

            public int size() {
                return ETCreateTable.this.getNumChildren();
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
