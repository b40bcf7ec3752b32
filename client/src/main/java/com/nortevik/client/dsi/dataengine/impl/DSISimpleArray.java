package com.nortevik.client.dsi.dataengine.impl;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An array value held in memory: its elements (Java values as DataWrapper holds them) and the column
 * describing their type.
 */
public class DSISimpleArray implements IArray {
    private Object[] m_elements;
    private final IColumn m_baseColumn;

    /**
     * @param elements   The elements, as DataWrapper holds values (an IArray for a nested array).
     * @param baseColumn Describes the elements' type.
     */
    public DSISimpleArray(Object[] elements, IColumn baseColumn) {
        m_elements = elements;
        m_baseColumn = baseColumn;
    }

    /**
     * @param index 0-based index of the first element.
     * @param count How many elements; negative for all up to the end.
     * @return The elements asked for, as an Object[].
     */
    @Override
    public Object createArray(long index, int count) {
        int from = (int) Math.min(index, m_elements.length);
        int to = (0 > count) ? m_elements.length : (int) Math.min(m_elements.length, from + (long) count);
        return Arrays.copyOfRange(m_elements, from, to);
    }

    /** @return The elements as [e1,e2,...], nested arrays likewise, NULL as null. */
    @Override
    public String getStringRepresentation() {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < m_elements.length; ++i) {
            Object element = m_elements[i];
            text.append(0 == i ? "" : ",")
                .append(element instanceof IArray ? ((IArray) element).getStringRepresentation() : element);
        }
        return text.append(']').toString();
    }

    /**
     * @return A result set of the elements asked for, one row each: column 1 the element's 1-based
     *         index in the array, column 2 its value (Array.getResultSet).
     */
    @Override
    public IResultSet createResultSet(long index, int count) {
        final Object[] elements = (Object[]) createArray(index, count);
        final long first = Math.min(index, m_elements.length) + 1;
        ColumnMetadata indexColumn = new ColumnMetadata(TypeMetadata.createTypeMetadata(Types.BIGINT));
        indexColumn.setName("INDEX");
        indexColumn.setNullable(Nullable.NO_NULLS);
        final ArrayList<IColumn> columns = new ArrayList<IColumn>(Arrays.asList(indexColumn, m_baseColumn));
        return new DSISimpleResultSet() {
            private int m_row = -1;

            @Override
            public ArrayList<? extends IColumn> getSelectColumns() {
                return columns;
            }

            @Override
            public boolean getData(int column, long offset, long maxSize, DataWrapper data) {
                if (0 == column) {
                    data.setBigInt(first + m_row);
                } else {
                    data.setData((int) m_baseColumn.getTypeMetadata().getType(), elements[m_row]);
                }
                return false;
            }

            @Override
            public boolean hasMoreRows() {
                return m_row + 1 < elements.length;
            }

            @Override
            public boolean supportsHasMoreRows() {
                return true;
            }

            @Override
            public long getRowCount() {
                return elements.length;
            }

            @Override
            public boolean hasRowCount() {
                return true;
            }

            @Override
            protected void doCloseCursor() {
            }

            @Override
            protected boolean doMoveToNextRow() {
                return ++m_row < elements.length;
            }
        };
    }

    @Override
    public IColumn getBaseColumn() {
        return m_baseColumn;
    }

    @Override
    public void free() {
        m_elements = new Object[0];
    }
}
