package com.nortevik.client.dsi.utilities;

/**
 * Message keys of the DSI component (2); texts in the DSI bundle (see support.DefaultMessageSource).
 */
public enum DSIMessageKey
{
    NOT_IMPLEMENTED,
    INVALID_METADATA_COLUMN_TAG,
    INVALID_PUSHED_DEFAULT_PARAM,
    VARIANT_NUMERIC_OVERFLOW
}
