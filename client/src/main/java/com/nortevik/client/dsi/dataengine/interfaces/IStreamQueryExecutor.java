package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.ParameterInputValue;
import com.nortevik.client.dsi.exceptions.BadDefaultParamException;
import com.nortevik.client.dsi.exceptions.ExecutingException;
import com.nortevik.client.dsi.exceptions.OperationCanceledException;
import com.nortevik.client.dsi.exceptions.ParsingException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * An extended interface for streaming parameter input.
 * <p>
 * See {@link IQueryExecutor} for additional details.
 */

public interface IStreamQueryExecutor extends IQueryExecutor {
	/**
	 * Start a new set of parameter values.
	 * 
	 * @param inputParameters the parameter input values.
	 * @param warningListener the listener for warnings.
	 * @throws BadDefaultParamException thrown if a parameter has no default value
	 * @throws ParsingException thrown if statement parsing fails. 
	 * @throws OperationCanceledException thrown if the operation is canceled.
	 * @throws ErrorException thrown if an error occurs.
	 */
	void startParamSet (List<ParameterInputValue> inputParameters, IWarningListener warningListener) throws BadDefaultParamException, ParsingException, OperationCanceledException, ErrorException;

	/**
	 * Finish the current set of parameter values.
	 * 
	 * @param warningListener the listener for warnings.
	 * @throws BadDefaultParamException thrown if a parameter has no default value
	 * @throws ParsingException thrown if statement parsing fails. 
	 * @throws OperationCanceledException thrown if the operation is canceled.
	 * @throws ErrorException thrown if an error occurs.
	 */
	void finalizeParamSet (IWarningListener warningListener) throws BadDefaultParamException, ParsingException, OperationCanceledException, ErrorException;
	
	/**
	 * Execute the current statement with the current parameters.
	 *
	 * @param warningListener the listener for warnings.
	 * @throws BadDefaultParamException
	 * @throws ParsingException
	 * @throws ExecutingException
	 * @throws OperationCanceledException
	 * @throws ErrorException
	 */
	void execute(IWarningListener warningListener) throws BadDefaultParamException, ParsingException, ExecutingException, OperationCanceledException, ErrorException;
	
	/**
	 * Clear the current batch of parameter values.
	 */
	void clearBatch();
}
