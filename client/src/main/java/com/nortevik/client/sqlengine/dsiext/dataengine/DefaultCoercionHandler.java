package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.sqlengine.aeprocessor.metadatautil.AECoercionColumnInfo;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * The SQL engine's coercion of arithmetic operands. Two exact numbers give an exact number: integers the wider
 * integer type, a DECIMAL otherwise (for a division DECIMAL(p1 - s1 + s2 + s, s) with s = max(6, s1 + p2 + 1),
 * at most 38 digits). An approximate number gives a DOUBLE. A date or time plus or minus a number keeps the date or
 * time type. Other operands, e.g. parameters, whose type the server decides, give a DOUBLE.
 */
public class DefaultCoercionHandler implements ICoercionHandler
{
    /**
     * The integer types, narrowest first.
     */
    private static final List<Integer> s_integerTypes =
        Arrays.asList(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT);

    private static final int MAX_PRECISION = 38;

    @Override
    public IColumn coerceArithmeticColumns(AECoercionColumnInfo left, AECoercionColumnInfo right)
    {
        TypeMetadata l = left.getColumn().getTypeMetadata();
        TypeMetadata r = right.getColumn().getTypeMetadata();
        if (isExact(l) && isExact(r))
        {
            if (s_integerTypes.contains((int) l.getType()) && s_integerTypes.contains((int) r.getType()))
            {
                return column(Math.max(s_integerTypes.indexOf((int) l.getType()), s_integerTypes.indexOf((int) r.getType())));
            }
            int scale = Math.max(scale(l), scale(r));
            return decimal(Math.max(precision(l) - scale(l), precision(r) - scale(r)) + scale + 1, scale);
        }
        for (TypeMetadata type : new TypeMetadata[] { l, r })
        {
            if (Types.DATE == type.getType() || Types.TIMESTAMP == type.getType() || Types.TIME == type.getType())
            {
                return new ColumnMetadata(TypeMetadata.createTypeMetadata(type.getType()));
            }
        }
        return new ColumnMetadata(TypeMetadata.createTypeMetadata(Types.DOUBLE));
    }

    @Override
    public IColumn coerceDivisionColumns(AECoercionColumnInfo left, AECoercionColumnInfo right)
    {
        TypeMetadata l = left.getColumn().getTypeMetadata();
        TypeMetadata r = right.getColumn().getTypeMetadata();
        if (isExact(l) && isExact(r))
        {
            int scale = Math.max(6, scale(l) + precision(r) + 1);
            return decimal(precision(l) - scale(l) + scale(r) + scale, scale);
        }
        return new ColumnMetadata(TypeMetadata.createTypeMetadata(Types.DOUBLE));
    }

    private static boolean isExact(TypeMetadata type)
    {
        return type.isExactNumericType() || type.isIntegerType();
    }

    private static int precision(TypeMetadata type)
    {
        return type.getPrecision();
    }

    private static int scale(TypeMetadata type)
    {
        return type.isIntegerType() ? 0 : type.getScale();
    }

    private static IColumn column(int integerType)
    {
        return new ColumnMetadata(TypeMetadata.createTypeMetadata(s_integerTypes.get(integerType)));
    }

    /**
     * @return a DECIMAL of the precision and scale, cut to 38 digits by lowering the scale
     */
    private static IColumn decimal(int precision, int scale)
    {
        TypeMetadata type = TypeMetadata.createTypeMetadata(Types.DECIMAL);
        type.setScale((short) Math.max(0, scale - Math.max(0, precision - MAX_PRECISION)));
        type.setPrecision((short) Math.min(precision, MAX_PRECISION));
        return new ColumnMetadata(type);
    }
}
