package com.nortevik.client.dsi.dataengine.utilities;

/**
 * The kind of cursor a result set is opened with.
 */
public enum CursorType {
    FORWARD_ONLY
}
