/*
 * Wraps an ETProcedure relation node as an executable statement for a stored procedure call. The
 * procedure node is the statement's single child, exposed through getOperand and the child
 * iterator, and it is also asked for the current result when deciding whether that result is a
 * result set. Bound parameters are handed to the base class, which keeps its own map of them.
 */
package com.nortevik.client.sqlengine.executor.etree.statement;

import com.nortevik.client.dsi.dataengine.utilities.ExecutionResultType;
import com.nortevik.client.sqlengine.dsiext.dataengine.StoredProcedure;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.sqlengine.executor.etree.IETUnaryNode;
import com.nortevik.client.sqlengine.executor.etree.relation.ETProcedure;
import com.nortevik.client.sqlengine.executor.etree.relation.ETRelationalExpr;
import com.nortevik.client.sqlengine.executor.etree.value.ETParameter;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.Map;

/**
 * Statement node for stored procedure calls
 *
 */
public class ETProcedureCall extends AbstractETStatement implements IETUnaryNode<ETRelationalExpr> {

	/**
	 * The one child of this node; it supplies both the current execution result and the underlying
	 * StoredProcedure.
	 */
	private ETProcedure m_procedure;

	/**
	 * Creates a ETProcedureCall object.
	 * 
	 * @param parameters
	 *            map of parameter index starting from 1 (int) to the parameter
	 *            value
	 */
	public ETProcedureCall(ETProcedure procedure,
			Map<Integer, ETParameter> parameters) {
		super(parameters);
		m_procedure = procedure;
	}

	/*
	 * (non-Javadoc) Returns if the current result of the call is a result set.
	 */
	@Override
	public boolean isResultSet() {

		// With no current result the call reports false, which also keeps getType from being
		// called on null.
		if (null == m_procedure.getCurrentResult())
			return false;

		return ExecutionResultType.RESULT_SET == m_procedure.getCurrentResult()
				.getType();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nortevik.client.sqlengine.executor.etree.IETNode#acceptVisitor(
	 * com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor)
	 */
	@Override
	public <T> T acceptVisitor(IETNodeVisitor<T> visitor) throws ErrorException {
		return visitor.visit(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nortevik.client.sqlengine.executor.etree.IETNode#getChildItr()
	 */
	@Override
	public Iterator<? extends IETNode> getChildItr() {
		// The list view maps index 0 to the operand and throws for any other index; since size
		// comes from getNumChildren, which is 1, iteration yields the procedure node exactly once.
		return new AbstractList<IETNode>() {
			@Override
			public IETNode get(int i) {
				if (0 == i) {
					return ETProcedureCall.this.getOperand();
				}
				throw new IndexOutOfBoundsException("Illegal index: " + i);
			}

			@Override
			public int size() {
				return ETProcedureCall.this.getNumChildren();
			}
		}.iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.nortevik.client.sqlengine.executor.etree.IETNode#getLogString()
	 */
	@Override
	public String getLogString() {
		return "ETProcedureCall";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.nortevik.client.sqlengine.executor.etree.IETNode#getNumChildren()
	 */
	@Override
	public int getNumChildren() {
		// Fixed at 1 so it matches the single index that getChildItr accepts.
		return 1;
	}

	@Override
	public ETRelationalExpr getOperand() {
		return m_procedure;
	}

	/**
	 * Delegates to the child node, so the result is whatever StoredProcedure that ETProcedure
	 * holds.
	 */
	public StoredProcedure getProcedure() {
		return m_procedure.getProcedure();
	}
}
