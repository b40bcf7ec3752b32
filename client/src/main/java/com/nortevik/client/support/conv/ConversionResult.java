package com.nortevik.client.support.conv;

/**
 * The outcome of one value conversion: SUCCESS, or the truncation / overflow / invalid-value state met.
 */
public class ConversionResult
{
    /** States a conversion can end in. */
    public enum TypeConversionState
    {
        SUCCESS,
        STRING_RIGHT_TRUNCATION,
        FRAC_TRUNCATION_ROUNDED_UP,
        FRAC_TRUNCATION_ROUNDED_DOWN,
        NUMERIC_OUT_OF_RANGE_TOO_LARGE,
        NUMERIC_OUT_OF_RANGE_TOO_SMALL,
        DATETIME_OVERFLOW,
        INTERVAL_OVERFLOW_TOO_LARGE,
        INTERVAL_OVERFLOW_TOO_SMALL,
        RESTRICTED_DATA_TYPE_ATTR_VIOLATION,
        INVALID_CHAR_VAL_FOR_CAST,
        INVALID_DATA,
        INTEGRAL_PRECISION_LOSS
    }

    private TypeConversionState m_state = TypeConversionState.SUCCESS;

    public TypeConversionState getState()
    {
        return m_state;
    }

    public void setState(TypeConversionState state)
    {
        m_state = state;
    }
}
