/*
 * Keeps one process-wide registry of GSS credentials under numeric string IDs: put stores a
 * credential and returns its new ID, and get and remove take that ID. All three lock the map
 * itself, which also guards the counter.
 */
package com.nortevik.client.hivecommon.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ietf.jgss.GSSCredential;

/**
 * Stores GSS credentials under generated IDs so they can be looked up later.
 *
 */
public class HiveCommonGSSCredentialMap 
{
    private static Map<String, GSSCredential> s_userGSSCredentials = new HashMap<String, GSSCredential>();
    private static int s_userGSSCredentialID = 0;
    
    public static GSSCredential get(String clientNonce)
    {
        synchronized(s_userGSSCredentials)
        {
            // Returns null for an ID never issued or already removed.
            return s_userGSSCredentials.get(clientNonce.toUpperCase(Locale.ENGLISH));
        }
    }
    
    public static String put(GSSCredential jgssCredential)
    {
        synchronized(s_userGSSCredentials)
        {
            // Issued inside the lock, so concurrent puts never share an ID; the first is "1".
            String clientNonce = String.valueOf(++s_userGSSCredentialID);
            s_userGSSCredentials.put(clientNonce.toUpperCase(Locale.ENGLISH), jgssCredential);
            return clientNonce;
        }
    }
    
    public static void remove(String clientNonce)
    {
        synchronized(s_userGSSCredentials)
        {
            s_userGSSCredentials.remove(clientNonce.toUpperCase(Locale.ENGLISH));
        }
    }
}
