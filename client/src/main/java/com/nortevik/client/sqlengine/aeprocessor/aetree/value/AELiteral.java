/*
 * Turns a parsed literal into a value node: the constructor picks a SQL type and length from the
 * literal's kind and text, and equivalence and copy work from the kind and text alone, so a copy
 * rebuilds the same metadata.
 */
package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENode;
import com.nortevik.client.sqlengine.aeprocessor.aetree.IAENodeVisitor;
import com.nortevik.client.sqlengine.parser.type.PTLiteralType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A literal: its kind, its text as written (a string's value without quotes) and the metadata of its type.
 */
public class AELiteral extends AEValueExpr
{
    private final PTLiteralType m_literalType;

    private final String m_value;

    public AELiteral(PTLiteralType literalType, String value)
    {
        m_literalType = literalType;
        m_value = value;
        switch (literalType)
        {
            case CHARSTR:
                // The length is the character count of the text, e.g. 5 for hello.
                m_colMetadata = createColumnMetadata(Types.VARCHAR, value.length());
                break;
            case UNSIGNED_INT:
            case DECIMAL:
            {
                // BigDecimal throws NumberFormatException here on text it cannot parse.
                BigDecimal number = new BigDecimal(value);
                // A fraction or more than 18 digits gives DECIMAL, 10 to 18 digits BIGINT, at most
                // 9 INTEGER; e.g. 1234567890 has precision 10 and becomes BIGINT, while 12.5 has
                // scale 1 and becomes DECIMAL.
                int type = (0 < number.scale() || 18 < number.precision()) ? Types.DECIMAL
                    : ((9 < number.precision()) ? Types.BIGINT : Types.INTEGER);
                m_colMetadata = createColumnMetadata(type, number.precision());
                TypeMetadata metadata = m_colMetadata.getTypeMetadata();
                if (Types.DECIMAL == type)
                {
                    // A value below one such as 0.05 has precision 1 and scale 2, so the precision
                    // is raised to the scale, giving precision 2 and scale 2.
                    metadata.setPrecision((short) Math.max(number.precision(), number.scale()));
                    // A negative scale, which BigDecimal gives for an exponent, is clamped to 0.
                    metadata.setScale((short) Math.max(0, number.scale()));
                }
                break;
            }
            case APPROXNUM:
                m_colMetadata = createColumnMetadata(Types.DOUBLE, 8);
                break;
            case DATE:
                m_colMetadata = createColumnMetadata(Types.DATE, 10);
                break;
            case TIME:
                m_colMetadata = createColumnMetadata(Types.TIME, 8);
                break;
            case TIMESTAMP:
                m_colMetadata = createColumnMetadata(Types.TIMESTAMP, 29);
                break;
            case NULL:
                m_colMetadata = createColumnMetadata(Types.NULL, 0);
                break;
            default:
                // Kinds not matched above all fall here and are typed BOOLEAN.
                m_colMetadata = createColumnMetadata(Types.BOOLEAN, 1);
                break;
        }
    }

    public PTLiteralType getLiteralType()
    {
        return m_literalType;
    }

    /**
     * @return the literal as written, a string's or date's without quotes
     */
    public String getLiteralValue()
    {
        return m_value;
    }

    @Override
    public <T> T acceptVisitor(IAENodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    @Override
    public boolean isEquivalent(IAENode node)
    {
        // The text is compared exactly, so 1.0 and 1.00 are different literals.
        return node instanceof AELiteral && m_literalType == ((AELiteral) node).m_literalType
            && m_value.equals(((AELiteral) node).m_value);
    }

    @Override
    public AELiteral copy()
    {
        return new AELiteral(m_literalType, m_value);
    }
}
