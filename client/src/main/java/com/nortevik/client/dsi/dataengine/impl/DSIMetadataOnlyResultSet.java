/*
 * Reports the columns passed at construction, while every row query answers as empty: no data, a
 * row count of zero, no more rows, and cursor moves that always return false.
 */
package com.nortevik.client.dsi.dataengine.impl;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;

/*****
 * This is a simple SimpleResultSet implementation to be used for metadata queries
 * that should return zero rows.
 *****/
public final class DSIMetadataOnlyResultSet extends DSISimpleResultSet
{
   /**
    * Holds the caller's list by reference, so later changes to that list show through
    * getSelectColumns.
    */
   private final ArrayList<? extends IColumn> m_columns;

   public DSIMetadataOnlyResultSet(final ArrayList<? extends IColumn> columns)
   {
      m_columns = columns;
   }
   
   @Override
   public boolean getData(int colIndex, long offset, long maxSize,
                          DataWrapper data) throws ErrorException
   {
      // Returns false without writing into data, since no row is ever current.
      return false;
   }

   @Override
   public long getRowCount() throws ErrorException
   {
      return 0;
   }

   @Override
   public ArrayList<? extends IColumn> getSelectColumns() throws ErrorException
   {
      return m_columns;
   }

   @Override
   public boolean hasMoreRows() throws ErrorException
   {
      return false;
   }

   @Override
   public boolean hasRowCount()
   {
      return false;
   }

   @Override
   public final boolean supportsHasMoreRows()
   {
      return false;
   }

   /**
    * Left empty because no rows are ever fetched, so the cursor has nothing to release.
    */
   @Override
   protected void doCloseCursor() throws ErrorException
   {
   }

   @Override
   protected boolean doMoveToNextRow() throws ErrorException
   {
      // There are no rows to move to.
      return false;
   }

}
