/*
 * Answers SASL callbacks with a user name and password, taken first from a delegation token, then
 * from the driver settings, and otherwise the literal anonymous. The constructor used decides the
 * source: the settings constructor leaves the token fields null, and the token constructor leaves
 * the settings null.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.hivecommon.HiveJDBCSettings;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.RealmCallback;

public class SaslCallbackHandler implements CallbackHandler {
    private HiveJDBCSettings m_settings;
    private String m_tokenUsername = null;
    private char[] m_tokenPassword = null;

    public SaslCallbackHandler(HiveJDBCSettings settings) {
        m_settings = settings;
    }

    public SaslCallbackHandler(DelegationToken token) {
        if (null != token) {
            m_tokenUsername = token.getIdentifier();
            m_tokenPassword = token.getPassword();
        }
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Callbacks are answered in order. The first unsupported one throws, so any callbacks
        // after it go unanswered.
        for (Callback callback : callbacks) {
            if (callback instanceof NameCallback) {
                if (m_tokenUsername != null) {
                    ((NameCallback) callback).setName(m_tokenUsername);
                } else if (m_settings.m_username != null) {
                    ((NameCallback) callback).setName(m_settings.m_username);
                } else {
                    ((NameCallback) callback).setName("anonymous"); //$NON-NLS-1$
                }
            } else if (callback instanceof PasswordCallback) {
                // The token password is already a char array, while the settings hold the password
                // as a String, so that one is converted with toCharArray.
                if (m_tokenPassword != null) {
                    ((PasswordCallback) callback).setPassword(m_tokenPassword);
                } else if (m_settings.m_password != null) {
                    ((PasswordCallback) callback).setPassword(m_settings.m_password.toCharArray());
                } else {
                    ((PasswordCallback) callback).setPassword("anonymous".toCharArray()); //$NON-NLS-1$
                }
            } else if (callback instanceof RealmCallback) {
                // Only a handler built from a token answers a realm callback, and it accepts the
                // server's default realm text. A handler built from settings rejects realm
                // callbacks.
                if (null != m_settings) {
                    throw new UnsupportedCallbackException(callback);
                }
                RealmCallback realmCallback = (RealmCallback) callback;
                realmCallback.setText(realmCallback.getDefaultText());
            } else {
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
