/*
 * Answers JDBC parameter-metadata queries from a list of the data engine's parameter descriptions,
 * kept in the order the constructor received them. Each per-parameter method passes its 1-based
 * JDBC index through getParameter, which rejects any index outside 1..size, and then reads the
 * entry's type metadata, nullability or parameter type. The list is held by reference, so its size
 * at call time is what getParameterCount and the bounds check use.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.dataengine.utilities.ParameterMetadata;
import com.nortevik.client.dsi.dataengine.utilities.ParameterType;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.jdbc.common.utilities.WrapperUtilities;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.conversion.TypeConverter;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * ParameterMetaData over the data engine's parameter descriptions ({@link ParameterMetadata}).
 */
public class SParameterMetaData implements ParameterMetaData {
    /**
     * Entry i describes JDBC parameter i+1.
     */
    private final ArrayList<ParameterMetadata> m_parameters;
    private final ILogger m_logger;
    private final IWarningListener m_warningListener;

    /**
     * @param parameters      The parameters, in order.
     * @param logger          The logger.
     * @param warningListener Gives the message source of errors.
     */
    public SParameterMetaData(ArrayList<ParameterMetadata> parameters, ILogger logger,
        IWarningListener warningListener) {
        m_parameters = parameters;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    /**
     * With three parameters, indexes 1..3 map to entries 0..2, while 0 or 4 throw a non-transient
     * INVALID_PARAM_INDEX error that quotes the index and takes its message source from the
     * warning listener.
     */
    private ParameterMetadata getParameter(int param) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, param);
        if (1 > param || param > m_parameters.size()) {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_PARAM_INDEX,
                m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(param));
        }
        return m_parameters.get(param - 1);
    }

    @Override
    public int getParameterCount() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);
        return m_parameters.size();
    }

    @Override
    public int isNullable(int param) throws SQLException {
        // Returns the enum's declaration position rather than a looked-up constant, so it equals
        // parameterNoNulls (0), parameterNullable (1) and parameterNullableUnknown (2) only if the
        // enum is declared in that order.
        return getParameter(param).getNullable().ordinal();
    }

    @Override
    public boolean isSigned(int param) throws SQLException {
        return getParameter(param).getTypeMetadata().isSigned();
    }

    @Override
    public int getPrecision(int param) throws SQLException {
        // Clamps the column size to Integer.MAX_VALUE before narrowing, so a size beyond the int
        // range reports 2147483647 instead of wrapping to a negative number.
        return (int) Math.min(Integer.MAX_VALUE, TypeUtilities.getColumnSize(getParameter(param).getTypeMetadata()));
    }

    @Override
    public int getScale(int param) throws SQLException {
        TypeMetadata type = getParameter(param).getTypeMetadata();
        // Only exact numeric types report their scale; any other type, such as a floating-point or
        // character type, reports 0.
        return type.isExactNumericType() ? type.getScale() : 0;
    }

    @Override
    public int getParameterType(int param) throws SQLException {
        return getParameter(param).getTypeMetadata().getType();
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException {
        return getParameter(param).getTypeMetadata().getTypeName();
    }

    @Override
    public String getParameterClassName(int param) throws SQLException {
        // The Java class name is derived from the java.sql.Types code, not from the type name
        // string.
        return TypeConverter.getJavaClassName(getParameter(param).getTypeMetadata().getType());
    }

    @Override
    public int getParameterMode(int param) throws SQLException {
        ParameterType type = getParameter(param).getParameterType();
        // JDBC has no return-value mode, so OUTPUT and RETURN_VALUE both report parameterModeOut;
        // any other ParameterType value reports parameterModeUnknown.
        switch (type) {
            case INPUT:
                return parameterModeIn;
            case INPUT_OUTPUT:
                return parameterModeInOut;
            case OUTPUT:
            case RETURN_VALUE:
                return parameterModeOut;
            default:
                return parameterModeUnknown;
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Both wrapper methods delegate to WrapperUtilities, with this object as the candidate.
        return WrapperUtilities.unwrap(iface, this);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperUtilities.isWrapperFor(iface, this);
    }
}
