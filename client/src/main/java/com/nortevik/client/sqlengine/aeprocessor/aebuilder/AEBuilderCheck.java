package com.nortevik.client.sqlengine.aeprocessor.aebuilder;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.parsetree.IPTNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTListNode;
import com.nortevik.client.sqlengine.parser.parsetree.PTNonterminalNode;
import com.nortevik.client.sqlengine.parser.type.PTListType;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.sqlengine.parser.type.PTPositionalType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Arrays;

/**
 * Checks of the shape of parse tree nodes, for the builders' sanity checks.
 */
public final class AEBuilderCheck
{
    /**
     * A check of a node.
     */
    public interface Check
    {
        boolean accepts(IPTNode node);
    }

    /**
     * A check of a non-terminal node's type and, optionally, of its children.
     */
    public static final class NonterminalCheck implements Check
    {
        private final PTNonterminalType[] m_types;

        private Object[] m_children;

        private NonterminalCheck(PTNonterminalType[] types)
        {
            m_types = types;
        }

        /**
         * @param positionsAndChecks pairs of a PTPositionalType and the Check of the child there: the node has those
         *            children and no others
         * @return this check
         */
        public NonterminalCheck withExactChildren(Object... positionsAndChecks)
        {
            m_children = positionsAndChecks;
            return this;
        }

        @Override
        public boolean accepts(IPTNode node)
        {
            if (!(node instanceof PTNonterminalNode))
            {
                return false;
            }
            PTNonterminalNode nonterminal = (PTNonterminalNode) node;
            if (0 < m_types.length && !Arrays.asList(m_types).contains(nonterminal.getNonterminalType()))
            {
                return false;
            }
            if (null == m_children)
            {
                return true;
            }
            if (m_children.length / 2 != nonterminal.numChildren())
            {
                return false;
            }
            for (int i = 0; i < m_children.length; i += 2)
            {
                IPTNode child = nonterminal.getChild((PTPositionalType) m_children[i]);
                if (null == child || !((Check) m_children[i + 1]).accepts(child))
                {
                    return false;
                }
            }
            return true;
        }
    }

    private AEBuilderCheck()
    {
    }

    /**
     * @throws ErrorException an invalid parse tree error if the node fails the check
     */
    public static void checkThat(IPTNode node, Check check) throws ErrorException
    {
        if (!check.accepts(node))
        {
            throw SQLEngineExceptionFactory.invalidParseTreeException();
        }
    }

    /**
     * @param types the types the node may have; any type when none are given
     */
    public static NonterminalCheck nonTerminal(PTNonterminalType... types)
    {
        return new NonterminalCheck(types);
    }

    public static Check list(final PTListType type)
    {
        return node -> node instanceof PTListNode && type == ((PTListNode) node).getListType();
    }

    public static Check instanceOf(final Class<? extends IPTNode> nodeClass)
    {
        return node -> nodeClass.isInstance(node);
    }
}
