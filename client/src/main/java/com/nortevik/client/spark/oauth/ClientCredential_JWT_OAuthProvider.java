/*
 * Gets an OAuth access token through the client-credentials flow, optionally authenticating the
 * client with a signed JWT assertion. obtainAccessToken first points the authorization URL at the
 * token endpoint. When assertions are enabled, it then reads a private key from a PEM file, signs
 * a short-lived JWT with it and stores the compact form in the shared OAuth settings before the
 * superclass runs the request. Key loading and signing communicate only through those settings:
 * parsing a key records whether it is EC or RSA, and the signing step reads that type to pick a
 * signer and header algorithm, so the key must be loaded first.
 */
package com.nortevik.client.spark.oauth;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.jdbc.common.OAuthSettings;
import com.nortevik.client.jdbc.core.DSDriver;
import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.jdbc.oauth.ClientCredentialOAuthProvider;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.nimbusjose.JOSEException;
import com.nortevik.client.jdbc42.internal.nimbusjose.JWSAlgorithm;
import com.nortevik.client.jdbc42.internal.nimbusjose.JWSHeader;
import com.nortevik.client.jdbc42.internal.nimbusjose.JWSSigner;
import com.nortevik.client.jdbc42.internal.nimbusjose.crypto.ECDSASigner;
import com.nortevik.client.jdbc42.internal.nimbusjose.crypto.RSASSASigner;
import com.nortevik.client.jdbc42.internal.nimbusjwt.JWTClaimsSet;
import com.nortevik.client.jdbc42.internal.nimbusjwt.SignedJWT;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.FileReader;
import java.security.PrivateKey;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.UUID;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

public class ClientCredential_JWT_OAuthProvider extends ClientCredentialOAuthProvider {
    /**
     * Names accepted in the assertion algorithm setting; matching uses equals, so it is
     * case-sensitive and a value such as rs256 is rejected.
     */
    private final String RS256_KEY = "RS256";
    private final String RS384_KEY = "RS384";
    private final String RS512_KEY = "RS512";
    private final String PS256_KEY = "PS256";
    private final String PS384_KEY = "PS384";
    private final String PS512_KEY = "PS512";
    private final String ES256_KEY = "ES256";
    private final String ES384_KEY = "ES384";
    private final String ES512_KEY = "ES512";
    /**
     * Key type labels written into the settings by parseSegment and read by createSignedAssertion
     * to choose a signer.
     */
    private final String RSA_KEY = "RSA";
    private final String ECDSA_KEY = "ECDSA";
    /**
     * JCA providers handed to the PEM key converter; parseSegment relies on the EC provider
     * throwing PEMException for a key it cannot convert.
     */
    private final String RSA_PROVIDER_NAME = "SunRsaSign";
    private final String EC_PROVIDER_NAME = "SunEC";

    public ClientCredential_JWT_OAuthProvider(HiveJDBCSettings in_settings, ILogger in_logger) throws ErrorException {
        super(in_settings, in_logger);
        LogUtilities.logFunctionEntrance(m_logger);
    }

    /** {@inheritDoc} */
    @Override
    public void obtainAccessToken() throws TException {
        LogUtilities.logFunctionEntrance(m_logger);
        try {
            // A token that is still valid is reused, so no key file is read and no new assertion
            // is signed.
            if (hasValidDatabricksToken()) {
                return;
            }
            // The assertion's audience claim is read from the authorization URL, so this
            // reassignment must come before signing; with the test flag set, the URL configured
            // elsewhere is kept.
            if (!m_settings.m_enableTestOverrideAuthorizationUrl) {
                m_settings.m_oAuthSettings.m_authorizationUrl = m_settings.m_oAuthSettings.m_Oauth2TokenEndpoint;
            }
            if (m_settings.m_oAuthSettings.m_OAuthUseJWTAssertion) {
                // getPrivateKey is evaluated first and sets the key type that
                // createSignedAssertion reads.
                SignedJWT signedJWT = createSignedAssertion(getPrivateKey(m_oAuthSettings), m_oAuthSettings);
                m_oAuthSettings.m_OAuthClientAssertion = signedJWT.serialize();
            }
            // The superclass makes the token request with the settings prepared above.
            super.obtainAccessToken();
        } catch (ErrorException e) {
            // Failures surface as TException carrying the detailed message and the
            // ErrorException's own cause.
            String message = getDetailedErrorExceptionMessage(e);
            throw new TException(message, e.getCause());
        }
    }

    /**
     * Returns the private key used to sign the request for the OAuth token.
     * The method first reads the PEM file from the path set in the connection properties.
     * It then tries every object in the PEM file in turn, passing it to
     * parseSegment, which checks whether the key is encrypted or plain.
     * The first object that yields a key is used.
     * @return Private key object
     */
    private PrivateKey getPrivateKey(OAuthSettings oAuthSettings) throws ErrorException {
        // The BouncyCastle provider must be registered for the "BC" decryptor lookup in
        // checkSegment; on later calls addProvider leaves the already-installed provider in place.
        Security.addProvider(new BouncyCastleProvider());
        try (PEMParser pemParser = new PEMParser(new FileReader(oAuthSettings.m_OAuth2KeyFilePath))) {
            Object pemSegment;
            // Segments that are not usable keys, such as certificates or a key that fails to
            // decrypt, are skipped; the first segment that converts is returned.
            while ((pemSegment = pemParser.readObject()) != null) {
                try {
                    return parseSegment(oAuthSettings, pemSegment);
                } catch (Exception e) {
                    // not a usable key, try the next segment
                }
            }
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.FAILURE_OAUTH_REQUEST.name());
        } catch (Exception e) {
            // Errors opening or reading the file, including a missing path, are reported with
            // their own message.
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.FAILURE_OAUTH_REQUEST.name(), new String[] {e.getMessage()});
        }
    }

    private PrivateKey parseSegment(OAuthSettings oAuthSettings, Object pemSegment) throws ErrorException {
        try {
            try {
                // The type is set before each attempt, so the value left in the settings matches
                // the converter that succeeded.
                oAuthSettings.m_OAuthJWTKeyType = ECDSA_KEY;
                // EC is tried first; a PEMException from that conversion switches to the RSA
                // attempt.
                return checkSegment(oAuthSettings, pemSegment, EC_PROVIDER_NAME);
            } catch (PEMException e) {
                oAuthSettings.m_OAuthJWTKeyType = RSA_KEY;
                return checkSegment(oAuthSettings, pemSegment, RSA_PROVIDER_NAME);
            }
        } catch (Exception e) {
            // Any other failure, such as a segment of the wrong class, becomes an ErrorException
            // that getPrivateKey treats as a cue to try the next segment.
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.FAILURE_OAUTH_REQUEST.name(), new String[] {e.getMessage()});
        }
    }

    private PrivateKey checkSegment(OAuthSettings oAuthSettings, Object pemSegment, String providerName) throws OperatorCreationException, PKCSException, PEMException {
        PrivateKeyInfo privateKeyInfo;

        // A passphrase means the segment must be an encrypted PKCS#8 key; any other segment fails
        // the cast with ClassCastException.
        if (oAuthSettings.m_OAuth2KeyPassphrase != null) {
            PKCS8EncryptedPrivateKeyInfo encInfo =
                    (PKCS8EncryptedPrivateKeyInfo) pemSegment;
            JceOpenSSLPKCS8DecryptorProviderBuilder pkcs8Prov =
                    new JceOpenSSLPKCS8DecryptorProviderBuilder();
            // Decryption uses the BouncyCastle provider registered in getPrivateKey, and a failed
            // decryption surfaces from decryptPrivateKeyInfo as PKCSException.
            pkcs8Prov.setProvider("BC");
            InputDecryptorProvider decProv = pkcs8Prov.build(oAuthSettings.m_OAuth2KeyPassphrase.toCharArray());
            privateKeyInfo = encInfo.decryptPrivateKeyInfo(decProv);
        } else {
            try {
                // Without a passphrase, a key-pair block is tried first and then a bare
                // PrivateKeyInfo; any other segment escapes as ClassCastException.
                PEMKeyPair pemKeyPair = (PEMKeyPair) pemSegment;
                privateKeyInfo = pemKeyPair.getPrivateKeyInfo();
            } catch (ClassCastException cce) {
                privateKeyInfo = (PrivateKeyInfo) pemSegment;
            }
        }
        // The provider fixes the key algorithm, so this conversion is what decides EC versus RSA
        // in parseSegment.
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(providerName);
        return converter.getPrivateKey(privateKeyInfo);
    }

    /**
     * Creates a Signed JWT with constructed headers and claim set.
     * @param  privateKey the key object used to sign the JWT.
     * @return SignedJWT
     * @throws ErrorException  the error exception
     */
    private SignedJWT createSignedAssertion(PrivateKey privateKey, OAuthSettings oAuthSettings) throws ErrorException {
        JWSSigner signer;
        JWSHeader jwsHeader;

        // Any value other than the two labels fails the request before any signing.
        if (oAuthSettings.m_OAuthJWTKeyType.equals(RSA_KEY)) {
            signer = new RSASSASigner(privateKey);
            jwsHeader = buildRSAHeader(oAuthSettings);
        } else if (oAuthSettings.m_OAuthJWTKeyType.equals(ECDSA_KEY)) {
            try {
                // A JOSEException from creating the signer is wrapped as FAILURE_OAUTH_REQUEST,
                // while an unknown algorithm from buildECHeader propagates as its own
                // ErrorException.
                signer = new ECDSASigner((ECPrivateKey) privateKey);
                jwsHeader = buildECHeader(oAuthSettings);
            } catch (JOSEException e) {
                throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.FAILURE_OAUTH_REQUEST.name(),
                        new String[] {e.getMessage()});
            }
        } else {
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.FAILURE_OAUTH_REQUEST.name());
        }
        String clientID = oAuthSettings.m_authClientID;
        // Expiry is 5 * 60 * 1000 = 300000 ms after issue, so an issue time of 1000000 ms gives an
        // expiry of 1300000 ms.
        Timestamp now = Timestamp.valueOf(LocalDateTime.now());
        UUID uuid = UUID.randomUUID();

        // Issuer and subject are both the client ID, and the audience is the URL set in
        // obtainAccessToken; a fresh random jwtID makes each assertion distinct.
        JWTClaimsSet jwtClaimsSet = new JWTClaimsSet.Builder()
                .issuer(clientID)
                .subject(clientID)
                .issueTime(now)
                .expirationTime(new Timestamp(now.getTime() + 5 * 60 * 1000))
                .audience(oAuthSettings.m_authorizationUrl)
                .jwtID(uuid.toString())
                .build();
        SignedJWT assertionToken = new SignedJWT(jwsHeader, jwtClaimsSet);
        try {
            // Signing fills in the signature, so serialize in obtainAccessToken can produce the
            // compact form.
            assertionToken.sign(signer);
        } catch (JOSEException e) {
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.FAILURE_OAUTH_REQUEST.name(),
                    new String[] {e.getMessage()});
        }
        return assertionToken;
    }

    /**
     * A missing algorithm defaults to ES256 and is written back into the shared settings, so later
     * calls see it as configured.
     */
    private JWSHeader buildECHeader(OAuthSettings oAuthSettings) throws ErrorException {
        JWSHeader header;
        if (oAuthSettings.m_OAuthJWTAssertionAlgorithm == null) {
            oAuthSettings.m_OAuthJWTAssertionAlgorithm = ES256_KEY;
        }
        // The configured key ID goes into the kid header alongside the chosen algorithm.
        if (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(ES256_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.ES256).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else if  (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(ES384_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.ES384).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else if  (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(ES512_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.ES512).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else {
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.INVALID_ASSERTION_ALGORITHM_ERROR.name());
        }
        return header;
    }

    private JWSHeader buildRSAHeader(OAuthSettings oAuthSettings) throws ErrorException {
        JWSHeader header;
        // As with EC, RS256 is the default and is written back into the settings.
        if (oAuthSettings.m_OAuthJWTAssertionAlgorithm == null) {
            oAuthSettings.m_OAuthJWTAssertionAlgorithm = RS256_KEY;
        }
        // RS names select RSASSA-PKCS1-v1_5 and PS names select RSASSA-PSS, each with the SHA-2
        // size given in the name.
        if (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(RS256_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else if (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(RS384_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.RS384).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else if (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(RS512_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.RS512).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else if (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(PS256_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.PS256).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else if (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(PS384_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.PS384).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else if (oAuthSettings.m_OAuthJWTAssertionAlgorithm.equals(PS512_KEY)) {
            header = new JWSHeader.Builder(JWSAlgorithm.PS512).keyID(oAuthSettings.m_OAuth2KeyID).build();
        } else {
            // Unlike the EC case, the unrecognised name is passed into the error.
            throw DSDriver.s_CommonMessages.createGeneralException(CommonJDBCMessageKey.INVALID_ASSERTION_ALGORITHM_ERROR.name(), oAuthSettings.m_OAuthJWTAssertionAlgorithm);
        }
        return header;
    }
}
