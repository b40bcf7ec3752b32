/*
 * Checks that built-in component ids 1 and 2 resolve keys, that a registered bundle takes the
 * vendor name set later, and that unknown keys or components fall back to the key text.
 */
package com.nortevik.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Messages are looked up by component id and key, prefixed and formatted with their parameters.
 */
class DefaultMessageSourceTest
{
    @Test
    void looksUpBuiltInComponentsByKeyAndFormatsParameters()
    {
        DefaultMessageSource src = new DefaultMessageSource();
        assertEquals("[Databricks][JDBC](10060) Connection has been closed.",
            src.loadMessage(Locale.ROOT, 1, "CONNECTION_CLOSED"));
        assertEquals("[Databricks][DSI](20020) Invalid metadata column tag: TABLE_NAME.",
            src.loadMessage(Locale.ROOT, 2, "INVALID_METADATA_COLUMN_TAG", "TABLE_NAME"));
    }

    @Test
    void registeredBundleUsesVendorAndComponentName()
    {
        DefaultMessageSource src = new DefaultMessageSource();
        src.registerMessages("com.nortevik.client.support.testmessages", 101, "Test");
        src.setVendorName("Vendor");
        assertEquals("[Vendor][Test](777) Value x is not valid for Key.",
            src.loadMessage(Locale.ROOT, 101, "PLAIN_KEY", "x", "Key"));
        // A stored message that already carries its own bracketed prefix is returned as is, not
        // prefixed again.
        assertEquals("[Acme][Other](778) Already prefixed.", src.loadMessage(Locale.ROOT, 101, "PREFIXED_KEY"));
        // With both boolean flags false, only the formatted text comes back, with no vendor,
        // component or number prefix.
        assertEquals("Value x is not valid for Key.",
            src.loadMessage(Locale.ROOT, 101, "PLAIN_KEY", false, false, new Object[] { "x", "Key" }));
    }

    @Test
    void unknownKeyOrComponentFallsBackToTheKey()
    {
        DefaultMessageSource src = new DefaultMessageSource();
        // No bundle is registered for 101 in this fresh source, so the key itself is returned.
        assertEquals("Can't strip catalog name.", src.loadMessage(Locale.ROOT, 101, "Can't strip catalog name."));
        // For an unknown key, the parameters are appended in brackets after the key.
        assertEquals("NO_SUCH_KEY [a]", src.loadMessage(Locale.ROOT, 1, "NO_SUCH_KEY", "a"));
    }
}
