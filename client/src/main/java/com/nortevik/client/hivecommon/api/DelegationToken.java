package com.nortevik.client.hivecommon.api;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * A HiveServer2 delegation token (the URL-safe Base64 string GetDelegationToken returns), decoded into the
 * identifier and password that the DIGEST-MD5 SASL exchange sends as user name and password.
 */
public class DelegationToken
{
    private final String m_identifier;

    private final char[] m_password;

    /**
     * @param encodedToken the token string: a serialized Hadoop token (identifier, password, kind, service),
     *        Base64 encoded.
     * @throws IOException if the string is not a valid token.
     */
    public DelegationToken(String encodedToken) throws IOException
    {
        byte[] bytes;
        try
        {
            bytes = Base64.getUrlDecoder().decode(encodedToken.trim().replace('+', '-').replace('/', '_'));
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException("Invalid delegation token: " + e.getMessage(), e);
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        m_identifier = Base64.getEncoder().encodeToString(readField(in));
        m_password = Base64.getEncoder().encodeToString(readField(in)).toCharArray();
    }

    public String getIdentifier()
    {
        return m_identifier;
    }

    public char[] getPassword()
    {
        return m_password;
    }

    /**
     * Reads one field written as a Hadoop variable-length length followed by that many bytes.
     */
    private static byte[] readField(DataInputStream in) throws IOException
    {
        int first = in.readByte();
        int length = first;
        if (first < -112 && first >= -120)
        {
            // positive value stored in the next -(first + 112) bytes, big-endian
            length = 0;
            for (int i = 0; i < -(first + 112); i++)
            {
                length = (length << 8) | (in.readByte() & 0xFF);
            }
        }
        if (length < 0 || length > in.available())
        {
            throw new IOException("Invalid delegation token: bad field length " + length);
        }
        byte[] field = new byte[length];
        in.readFully(field);
        return field;
    }
}
