/*
 * Static helpers that load a localized message for a message key, taking the locale and message
 * source from the given warning listener and using the key's name as lookup id.
 */
package com.nortevik.client.exceptions;

import com.nortevik.client.support.IWarningListener;

public class JDBCMessageBuilder {
    /**
     * Unlike the overload below, passes the prefix and native-code flags through to the message
     * source.
     */
    public static String getMessage(JDBCMessageKey key, IWarningListener warnings, boolean withPrefix, boolean withNativeCode, Object... params) {
        return warnings.getMessageSource().loadMessage(warnings.getLocale(), 1, key.name(), withPrefix, withNativeCode, params); 
    }

    public static String getMessage(JDBCMessageKey key, IWarningListener warnings, Object... params) {
        return warnings.getMessageSource().loadMessage(warnings.getLocale(), 1, key.name(), params);
    }
}
