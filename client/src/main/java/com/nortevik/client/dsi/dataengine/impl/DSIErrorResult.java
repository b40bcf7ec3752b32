/*
 * Wraps one ErrorException as an IErrorResult, either built from a type, code and message or taken
 * as given, and returns it from getError.
 */
package com.nortevik.client.dsi.dataengine.impl;

import com.nortevik.client.dsi.dataengine.interfaces.IErrorResult;
import com.nortevik.client.support.exceptions.ErrorException;

public class DSIErrorResult implements IErrorResult
{
   
   private ErrorException m_error = null;
   
   //--------------------------------------------------------------------------
   public DSIErrorResult(String errType, int errCode, String errMessage)
   {
      // ErrorException takes the message first and then the type and code, which is not the order
      // this constructor's parameters use.
      m_error = new ErrorException(errMessage, errType, errCode);
   }
   
   
   //--------------------------------------------------------------------------
   public DSIErrorResult(ErrorException error)
   {
      // Stored as is, so a null argument makes getError return null.
      m_error = error;
   }
   
   
   // IErrorResult impl -- BEGIN
   
   //--------------------------------------------------------------------------
   @Override
   public ErrorException getError()
   {
      return m_error;
   }
   
   // IErrorResult impl -- END
   
}
