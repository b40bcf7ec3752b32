/*
 * Serves a result set that carries column metadata but no rows: the row count is a fixed zero,
 * cursor moves report no row, and every column's data source is one shared null source. Only the
 * column list given at construction differs between instances.
 */
package com.nortevik.client.dsi.dataengine.impl.future;

import com.nortevik.client.dsi.core.utilities.impl.future.NullJDBCDataSource;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSource;
import com.nortevik.client.dsi.dataengine.interfaces.future.ISqlDataSourceVector;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * <p> ResultSet implementation for metadata-only results (Zero rows)
 */
public class DSIMetadataOnlyResultSet extends DSISimpleResultSet implements ISqlDataSourceVector {
	private final List<? extends IColumn> m_columns;
	
	public DSIMetadataOnlyResultSet(List<? extends IColumn> cols) {
		// A null list is refused at once, so getSelectColumns and the size check in
		// getSqlDataSource never see null.
		if(cols == null) {
			throw new NullPointerException();
		}
		m_columns = cols;
	}
	
	@Override
	protected void doCloseCursor() throws ErrorException {
		// we don't do anything here
	}
	
	@Override
	public long getRowCount() throws ErrorException {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.nortevik.client.dsi.dataengine.impl.future.DSISimpleResultSet#getSelectColumns()
	 */
	@Override
	public List<? extends IColumn> getSelectColumns() throws ErrorException {
		return m_columns;
	}

	/* (non-Javadoc)
	 * @see com.nortevik.client.dsi.dataengine.impl.future.DSISimpleResultSet#hasRowCount()
	 */
	@Override
	public boolean hasRowCount() {
		// True because the zero count is always known, so callers may rely on getRowCount.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.nortevik.client.dsi.dataengine.impl.future.DSISimpleResultSet#hasMoreRows()
	 */
	@Override
	public boolean hasMoreRows() throws ErrorException {
		return false;
	}

	@Override
	protected boolean doMoveToNextRow() throws ErrorException {
		return false;
	}

	@Override
	public ISqlDataSource getSqlDataSource(int columnnumber) throws ErrorException {
		// Column numbers are zero-based: with three columns, -1 or 3 throws, while 0 to 2 return
		// the same null source.
		if(columnnumber < 0 || columnnumber >= m_columns.size()) {
			throw new ArrayIndexOutOfBoundsException(columnnumber);
		}
		return NullJDBCDataSource.INSTANCE;
	}		
}
