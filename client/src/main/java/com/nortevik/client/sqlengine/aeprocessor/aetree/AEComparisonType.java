package com.nortevik.client.sqlengine.aeprocessor.aetree;

import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.parser.type.PTNonterminalType;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * The comparison operators, with their SQL symbols.
 */
public enum AEComparisonType
{
    EQUAL("="),
    NOT_EQUAL("<>"),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_THAN_OR_EQUAL("<="),
    GREATER_THAN_OR_EQUAL(">=");

    private final String m_symbol;

    AEComparisonType(String symbol)
    {
        m_symbol = symbol;
    }

    public String getSymbol()
    {
        return m_symbol;
    }

    /**
     * @return the operator of the parse tree's comparison rule
     * @throws ErrorException if the rule is not a comparison
     */
    public static AEComparisonType getComparisonType(PTNonterminalType type) throws ErrorException
    {
        for (AEComparisonType comparison : values())
        {
            if (comparison.name().equals(type.name()))
            {
                return comparison;
            }
        }
        throw SQLEngineExceptionFactory.invalidParseTreeException();
    }
}
