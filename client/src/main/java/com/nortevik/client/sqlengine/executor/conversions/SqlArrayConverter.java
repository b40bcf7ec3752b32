/*
 * Converts array values between array columns of equal nesting depth, converting each leaf element
 * when the leaf SQL types differ. The constructor descends both metadata trees through the first
 * nested column to find depth and leaf type. It rejects unequal depths and builds a leaf converter
 * only when the leaf types differ. convert either hands the source array through or copies it
 * level by level in convertArrayHelper, then wraps the copy in a DSISimpleArray with the target
 * column metadata. Every element shares one ConversionResult, which keeps the first non-success
 * state.
 */
package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.dsi.dataengine.impl.DSISimpleArray;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.NumericOverflowException;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.DefaultSqlDataWrapper;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.exceptions.ErrorException;

import java.lang.reflect.Array;
import java.sql.Types;

/**
 * This class handles all conversions to and from arrays
 */
public class SqlArrayConverter implements ISqlConverter {

    private final IColumn m_sourceColumnMetadata;
    /**
     * The leaf element metadata, built in the constructor from the innermost type, with the array
     * column's length copied in.
     */
    private ColumnMetadata m_sourceBaseColumnMetadata = null;
    private final IColumn m_targetColumnMetadata;
    private ColumnMetadata m_targetBaseColumnMetadata = null;
    private final short m_targetType;
    /**
     * Left null when the source and target leaf types are equal, and convert then hands the array
     * through without copying.
     */
    private ISqlConverter m_baseTypeConverter = null;

    public SqlArrayConverter(IColumn sourceColumnMetadata,
                             IColumn targetColumnMetadata)
            throws ErrorException {
        // Both columns must be ARRAY at the top level; any other pairing is reported as not
        // implemented.
        if(sourceColumnMetadata.getTypeMetadata().getType() != Types.ARRAY ||
                targetColumnMetadata.getTypeMetadata().getType() != Types.ARRAY){
            throw SQLEngineExceptionFactory.featureNotImplementedException(
                    "SqlArrayConverter only support conversion between one dimensional arrays.");
        }

        m_sourceColumnMetadata = sourceColumnMetadata;
        m_targetColumnMetadata = targetColumnMetadata;

        // Only index 0 of each nested column list is read, so the element type comes from the
        // first nested column.
        TypeMetadata sourceBaseTypeMetadata = m_sourceColumnMetadata.getTypeMetadata().getNestedColumnList().get(0).getTypeMetadata();
        TypeMetadata targetBaseTypeMetadata = m_targetColumnMetadata.getTypeMetadata().getNestedColumnList().get(0).getTypeMetadata();

        // Validate that the nested array dimension is the same for source and target
        int sourceDimension = 1;
        int targetDimension = 1;
        // Each step goes down one level; for example, ARRAY of ARRAY of INTEGER gives dimension 2
        // and leaf type INTEGER.
        while(sourceBaseTypeMetadata.getType() == Types.ARRAY) {
            sourceDimension++;
            sourceBaseTypeMetadata = sourceBaseTypeMetadata.getNestedColumnList().get(0).getTypeMetadata();
        }
        while(targetBaseTypeMetadata.getType() == Types.ARRAY) {
            targetDimension++;
            targetBaseTypeMetadata = targetBaseTypeMetadata.getNestedColumnList().get(0).getTypeMetadata();
        }

        if(sourceDimension != targetDimension) {
            // For example, a 2-D source with a 1-D target is rejected as "2-D array" to "1-D
            // array".
            throw SQLEngineExceptionFactory.conversionNotSupported(
                    sourceDimension + "-D array", targetDimension + "-D array");
        }

        m_sourceBaseColumnMetadata = new ColumnMetadata(sourceBaseTypeMetadata);

        try {
            // Copying the array's length onto the leaf lets a length-bound leaf converter use the
            // array column's declared length; if this fails, it is caught only by an assertion.
            m_sourceBaseColumnMetadata.setColumnLength(m_sourceColumnMetadata.getColumnLength());
        } catch (NumericOverflowException e) {
            assert false : "Fail to copy the column length to base source column of an array";
        }

        m_targetBaseColumnMetadata = new ColumnMetadata(targetBaseTypeMetadata);

        try {
            m_targetBaseColumnMetadata.setColumnLength(m_targetColumnMetadata.getColumnLength());
        } catch (NumericOverflowException e) {
            assert false : "Fail to copy the column length to base target column of an array";
        }

        // The leaf target type, used only to name the target in the element error message.
        m_targetType = m_targetBaseColumnMetadata.getTypeMetadata().getType();

        // The comparison uses the SQL type code alone, so leaves with the same type but a
        // different length, precision or scale get no converter and pass through.
        if(m_sourceBaseColumnMetadata.getTypeMetadata().getType()
                != m_targetBaseColumnMetadata.getTypeMetadata().getType()) {
            m_baseTypeConverter =
                    new SqlConverterGenerator().createConverter(m_sourceBaseColumnMetadata,
                                                                m_targetBaseColumnMetadata);
        }
    }

    public ConversionResult convert(ISqlDataWrapper srcData,
                                    ISqlDataWrapper tgtData)
                                        throws ErrorException {

        ConversionResult result = new ConversionResult();

        result.setState(ConversionResult.TypeConversionState.SUCCESS);

        if(null == m_baseTypeConverter || srcData.isNull()) {

            // Here the source IArray object itself becomes the target value.
            tgtData.setArray(srcData.getArray());

        } else {
            IArray sourceArray = srcData.getArray();
            // The cast requires that the materialized elements come back as an Object array.
            Object[] src = (Object[])(sourceArray.createArray(0, -1));

            short srcBaseType = m_sourceBaseColumnMetadata.getTypeMetadata().getType();
            short tgtBaseType = m_targetBaseColumnMetadata.getTypeMetadata().getType();

            // The helper treats a positive dimension as a nested level to unwrap and zero as the
            // leaf level to convert.
            Object[] tgt = convertArrayHelper(src,
                    TypeUtilities.getDimensionofArray(srcData.getArray()),
                    srcBaseType, tgtBaseType, result);

            tgtData.setArray(new DSISimpleArray(
                    tgt, m_targetColumnMetadata));
        }

        return result;
    }

    /**
     * Recursive: while dimension is above zero, each element of src must be an IArray, which is
     * materialized and handled with dimension minus one. At zero, each element is converted in
     * turn. The same result object is threaded through every call.
     */
    protected Object[] convertArrayHelper(Object[] src, int dimension,
            short srcBaseType, short tgtBaseType, ConversionResult result)
            throws ErrorException {

        Object[] tgt = null;

        // if this is not the base dimension of the array
        if(dimension > 0) {

            tgt = new Object[src.length];
            for(int i = 0; i < src.length; i ++) {
                tgt[i] = convertArrayHelper((Object[])
                        ((IArray)Array.get(src, i)).createArray(0, -1),
                        dimension - 1, srcBaseType, tgtBaseType, result);
            }
        } else {

            // One source and one target wrapper are reused for every element of this leaf array,
            // and their values are reset for each element.
            ISqlDataWrapper sourceElement =
                    DefaultSqlDataWrapper.initializeFromSqlType(srcBaseType);
            ISqlDataWrapper targetElement =
                    DefaultSqlDataWrapper.initializeFromSqlType(tgtBaseType);

            DataWrapper dataWrapper = new DataWrapper();
            tgt = new Object[src.length];
            for(int i = 0; i < src.length; i ++) {
                try {
                    dataWrapper.setData(srcBaseType, src[i]);
                } catch (IncorrectTypeException e) {
                    // An element that does not match the leaf source type is reported as an
                    // unsupported conversion from the leaf source type to the leaf target type.
                    throw SQLEngineExceptionFactory.conversionNotSupported(
                            TypeUtilities.sqlTypeToString(srcBaseType),
                            TypeUtilities.sqlTypeToString(m_targetType));
                }
                sourceElement.setValue(dataWrapper);
                DataWrapper tgtDataWrapper = new DataWrapper();
                // The target is reset to a typed null so each element starts without the previous
                // element's value.
                tgtDataWrapper.setNull(tgtBaseType);
                targetElement.setValue(tgtDataWrapper);

                // this may throw exception if the conversion is not valid.
                ConversionResult currentResult =
                        m_baseTypeConverter.convert(sourceElement, targetElement);

                // Keep the first non-success state
                if (result.getState() == ConversionResult.TypeConversionState.SUCCESS && currentResult.getState() != ConversionResult.TypeConversionState.SUCCESS) {
                    // For example, element states SUCCESS, STRING_RIGHT_TRUNCATION and
                    // NUMERIC_OUT_OF_RANGE_TOO_LARGE leave the overall state at
                    // STRING_RIGHT_TRUNCATION.
                    result.setState(currentResult.getState());
                }
                // A fresh wrapper per element gives each slot of tgt its own extracted object.
                DataWrapper d = new DataWrapper();
                d.setNull(tgtBaseType);
                targetElement.retrieveData(d);
                tgt[i] = d.getObject();
            }
        }
        return tgt;
    }
}
