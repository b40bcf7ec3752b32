package com.nortevik.client.exceptions;

import com.nortevik.client.support.IWarningListener;

public class JDBCMessageBuilder {
    public static String getMessage(JDBCMessageKey key, IWarningListener warnings, boolean b1, boolean b2, Object... params) {
        return warnings.getMessageSource().loadMessage(warnings.getLocale(), 1, key.name(), b1, b2, params); 
    }

    public static String getMessage(JDBCMessageKey key, IWarningListener warnings, Object... params) {
        return warnings.getMessageSource().loadMessage(warnings.getLocale(), 1, key.name(), params);
    }
}
