package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * An aggregate function of a value: AVG, COUNT, MAX, MIN or SUM, of all values or of the distinct ones. COUNT
 * yields a BIGINT, AVG a DOUBLE, the others the operand's type.
 */
public class AEGeneralAggrFn extends AEAggrFn
{
    private final AEValueExpr m_operand;

    public AEGeneralAggrFn(AggrFnId aggrFnId, AggrFnQuantifier setQuantifier, AEValueExpr operand)
    {
        super(aggrFnId, setQuantifier);
        m_operand = adopt(operand);
        m_colMetadata = (AggrFnId.COUNT == aggrFnId) ? createColumnMetadata(Types.BIGINT, 8)
            : ((AggrFnId.AVG == aggrFnId) ? createColumnMetadata(Types.DOUBLE, 8)
                : createColumnMetadata(operand.getColumn()));
    }

    public AEValueExpr getOperand()
    {
        return m_operand;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public boolean isEquivalent(IAENode node)
    {
        return node instanceof AEGeneralAggrFn && getAggrFnId() == ((AEGeneralAggrFn) node).getAggrFnId()
            && getSetQuantifier() == ((AEGeneralAggrFn) node).getSetQuantifier()
            && m_operand.isEquivalent(((AEGeneralAggrFn) node).m_operand);
    }

    @Override
    public AEGeneralAggrFn copy()
    {
        return new AEGeneralAggrFn(getAggrFnId(), getSetQuantifier(), m_operand.copy());
    }
}
