package com.nortevik.client.hivecommon.core;

import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Properties;

/**
 * Static helpers of the Hive driver core: parsing the sub-name of a connection URL and posting warnings.
 */
public final class CoreUtils
{
    private CoreUtils()
    {
    }

    /**
     * Parses the sub-name of a connection URL, {@code //host[:port][/schema][;Key=Value]*}, into the settings
     * Host, Port, ConnSchema and each Key (verbatim). The host may be empty (service discovery names the
     * servers); a key given after the path overrides the path's schema.
     *
     * @param subName the URL after {@code jdbc:<subprotocol>:}.
     * @param props receives the settings.
     * @return false if the sub-name is malformed.
     */
    public static boolean parseSubName(String subName, Properties props)
    {
        if (null == subName || !subName.startsWith("//"))
        {
            return false;
        }
        String[] parts = subName.substring(2).split(";");
        String address = parts[0].trim();
        int slash = address.indexOf('/');
        if (-1 != slash)
        {
            String schema = address.substring(slash + 1).trim();
            if (!schema.isEmpty())
            {
                props.put("ConnSchema", schema);
            }
            address = address.substring(0, slash);
        }
        int colon = address.lastIndexOf(':');
        if (-1 != colon)
        {
            String port = address.substring(colon + 1).trim();
            if (!port.matches("\\d+"))
            {
                return false;
            }
            props.put("Port", port);
            address = address.substring(0, colon);
        }
        if (!address.trim().isEmpty())
        {
            props.put("Host", address.trim());
        }
        for (int i = 1; i < parts.length; i++)
        {
            if (parts[i].trim().isEmpty())
            {
                continue;
            }
            int equals = parts[i].indexOf('=');
            if (equals <= 0)
            {
                return false;
            }
            props.put(parts[i].substring(0, equals).trim(), parts[i].substring(equals + 1));
        }
        return true;
    }

    /**
     * Posts a warning for an error that did not stop the work.
     *
     * @param e the error.
     * @param warningListener the listener, may be null (nothing is posted).
     * @param code the warning code.
     * @param componentId the component of the message.
     * @param message the message key or text; the error's parameters are its parameters.
     */
    public static void postWarning(
        ErrorException e,
        IWarningListener warningListener,
        WarningCode code,
        int componentId,
        String message)
    {
        if (null != warningListener)
        {
            warningListener.postWarning(new Warning(code, componentId, message, e.getMessageParams()));
        }
    }
}
