package com.nortevik.client.hivecommon;

/**
 * Enum defining the different authorization mechanisms supported.
 */
public enum AuthMech {
    NOAUTH(0),
    SASL_KERBEROS(1),
    SASL_PLAIN_UID(2),
    UIDPWD(3),
    SASL_PLAIN_UIDPWD_SSL(4),
    NOAUTH_SSL(5),
    DELEGATION_TOKEN(6),
    OAUTH_CLIENT_CREDENTIALS(7),
    /**
     * Values 8 to 10 are unused. Lookup goes by this stored value, not by ordinal, so gaps are
     * allowed but values must stay unique.
     */
    OAUTH_2(11),
    SAML_2_0(12);

    private int mechVal;

    AuthMech(int mechVal)
    {
        this.mechVal = mechVal;
    }

    /**
     * Returns the AuthMech enum constants based on its numeric value.
     * @param mechVal
     *         The enum constant value
     * @return The AuthMech enum, or null if no constant has that value.
     */
    public static AuthMech getAuthMech(int mechVal)
    {
        // Stays null when nothing matches, for example for 8.
        AuthMech result = null;

        for(AuthMech mech : AuthMech.values())
        {
            if(mech.getAuthMechValue() == mechVal)
            {
                result = mech;
                break;
            }
        }

        return result;
    }

    public int getAuthMechValue()
    {
        return mechVal;
    }

    public String getDisplayName()
    {
        // Looks up this constant by its own value. With unique values that yields this constant,
        // so the switch never sees null.
        switch(getAuthMech(this.mechVal)) {
            case SAML_2_0:
                return "SAML 2.0";
            default:
                return this.toString();
        }
    }
}
