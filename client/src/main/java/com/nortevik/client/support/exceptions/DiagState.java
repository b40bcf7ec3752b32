package com.nortevik.client.support.exceptions;

/**
 * Diagnostic states an {@link ErrorException} can be raised with; each carries its SQLSTATE.
 */
public enum DiagState
{
    DIAG_GENERAL_ERROR("HY000"),
    DIAG_CONN_TIMEOUT_EXPIRED("HYT01"),
    DIAG_INVALID_ATTR_VAL("HY024"),
    DIAG_INVALID_ATTR_OPT_IDENT("HY092"),
    DIAG_INVALID_AUTH_SPEC("28000"),
    DIAG_INVALID_DFLT_PARAM("07S01"),
    DIAG_DATETIME_OVERFLOW("22008"),
    DIAG_FRACTIONAL_TRUNC("01S07"),
    DIAG_INTERVAL_OVERFLOW("22015"),
    DIAG_INVALID_CHAR_VAL_FOR_CAST("22018"),
    DIAG_NUM_VAL_OUT_OF_RANGE("22003"),
    DIAG_RESTRICTED_DATA_TYPE_ATTR_VIOLATION("07006"),
    DIAG_STR_RIGHT_TRUNC_ERR("22001");

    private final String m_sqlState;

    private DiagState(String sqlState)
    {
        m_sqlState = sqlState;
    }

    /**
     * @return the SQLSTATE of this state.
     */
    public String getSQLState()
    {
        return m_sqlState;
    }
}
