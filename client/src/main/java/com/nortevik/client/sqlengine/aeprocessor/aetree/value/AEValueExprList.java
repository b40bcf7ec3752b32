package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.sqlengine.aeprocessor.aetree.AENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of value expressions, e.g. a select list, the arguments of a function, an IN list.
 */
public class AEValueExprList extends AENode
{
    private final List<AEValueExpr> m_nodes = new ArrayList<AEValueExpr>();

    public AEValueExprList()
    {
    }

    /**
     * Adds a value at the end of the list, which becomes its parent.
     */
    public void addNode(AEValueExpr node)
    {
        m_nodes.add(adopt(node));
    }

    /**
     * @return the 0-based index of the node in the list, or -1 if it is not in it
     */
    public int findNode(IAENode node)
    {
        for (int i = 0; i < m_nodes.size(); i++)
        {
            if (m_nodes.get(i) == node)
            {
                return i;
            }
        }
        return -1;
    }

    public AEValueExpr getChild(int index)
    {
        return m_nodes.get(index);
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public Iterator<AEValueExpr> getChildItr()
    {
        return m_nodes.iterator();
    }

    /**
     * @return a list of copies of the values
     */
    public AEValueExprList copy()
    {
        AEValueExprList copy = new AEValueExprList();
        for (AEValueExpr node : m_nodes)
        {
            copy.addNode(node.copy());
        }
        return copy;
    }
}
