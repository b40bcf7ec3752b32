package com.nortevik.client.jdbc.core;

import com.nortevik.client.dsi.core.impl.DSIConnection;
import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.core.interfaces.IEnvironment;
import com.nortevik.client.dsi.core.utilities.ConnSettingRequestMap;
import com.nortevik.client.dsi.core.utilities.Variant;
import com.nortevik.client.dsi.exceptions.BadAttrValException;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.dsi.exceptions.NumericOverflowException;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.jdbc.common.SWarningListener;
import com.nortevik.client.jdbc.exceptions.CommonJDBCMessageKey;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.FunctionID;

public abstract class DSCommonConnection extends DSIConnection {

    //--------------- Constructor-------------------------------------------------------------------------------------
    protected DSCommonConnection(IEnvironment env) throws ErrorException {
        super(env);
    }

    //--------------- Internal Properties-----------------------------------------------------------------------------
    /**
     * Whether to 'emulate' transaction support by ignoring all transaction calls.
     */
    protected boolean m_ignoreTransactions = false;

    /**
     * State whether the driver will claim full support of transactions if
     * m_ignoreTransactions is enabled.
     */
    protected boolean m_claimTransactionSupportWhenIgnoreTransactionsEnabled = false;

    //----------------Common Connection Methods----------------------------------------------------------------------
    //Currently overrides DSIConnection methods in order to fake transactions support
    //Eg. IgnoreTransactions=1;ClaimTransactionSupportWhenIgnoreTransactionsEnabled=1

    @Override
    public void beginTransaction() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public void commit() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public void createSavepoint(String i_name) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), i_name);
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Read and apply settings for ignoring transactions.
     */
    public void readAndApplyTransactionSettings(ConnSettingRequestMap io_connSettings) throws ErrorException {
        readIgnoreTransactionsSettings(io_connSettings);
        try {
            if (m_ignoreTransactions) {
                if (!m_claimTransactionSupportWhenIgnoreTransactionsEnabled) {
                    fakeTransactionSupport('\0');
                } else {
                    fakeTransactionSupport('\u0002');
                }
            }
        } catch (Exception ex) {
            ErrorException dex = DSDriver.s_CommonMessages
                    .createGeneralException(CommonJDBCMessageKey.FAKE_TRANSACTION_SUPPORT_ERROR.name(), ex.getMessage());
            dex.initCause(ex);

            throw dex;
        }
    }

    @Override
    public void releaseSavepoint(String i_name) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), i_name);
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public void rollback() throws ErrorException {
        if (!m_ignoreTransactions) {
            LogUtilities.logFunctionEntrance(getConnectionLog());
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public void rollback(String i_name) throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog(), i_name);
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Set autocommit mode. The caller passes in a SWarningListener and a
     * boolean that is true if there is a transaction in progress.
     *
     * @return <code>true</code> iff autocommit was turned off while
     * transactions are being ignored.
     */
    public boolean setAutoCommit(
            boolean i_autoCommit,
            boolean i_transactionInProgress,
            SWarningListener r_warningListener
    ) throws ErrorException {
        Variant propValue = new Variant("");

        try {
            if (i_autoCommit || !m_ignoreTransactions
                    || i_transactionInProgress) {
                return false;
            }

            propValue = new Variant(3, Long.valueOf(0L));

            r_warningListener.clearAndSetFunction(FunctionID.CONNECTION_SET_PROPERTY);

            // Property 19: autocommit off
            setProperty(AUTOCOMMIT_PROPERTY, propValue);

            return true;
        } catch (Exception ex) {
            ErrorException dex = DSDriver.s_CommonMessages
                    .createGeneralException(CommonJDBCMessageKey.SET_AUTO_COMMIT_ERROR.name(), ex.getMessage());

            dex.initCause(ex);

            throw dex;
        }
    }

    /**
     * <p>Fool the driver into thinking that it has real transaction support
     * when it doesn't really.
     * This makes this class pretend that it has transactions support, but it
     * really doesn't.</p>
     * <p>Transaction calls are ignored from then on.</p>
     */
    public void fakeTransactionSupport(char txnMode)
            throws BadAttrValException,
            IncorrectTypeException,
            NumericOverflowException,
            ErrorException {
        m_ignoreTransactions = true;
        // Property 136: transaction support type
        setProperty(136, new Variant(2, Character.valueOf(txnMode)));
    }

    //--------------------------------------------------------------------------------------------------------
    //-------------- Internal Connection Property Setters--------------------------------------------- ------
    //-----------------Parses Ignore Transactions and Claim Transaction Properties-------------------------

    /**
     * Read settings for ignoring transactions.
     */
    private void readIgnoreTransactionsSettings(ConnSettingRequestMap io_connSettings) {
        LogUtilities.logFunctionEntrance(getConnectionLog());

        // Get and process IgnoreTransactions.

        Variant connValueVariant = io_connSettings
                .getProperty("IgnoreTransactions");

        if (null != connValueVariant) {
            try {
                int connValueInt = connValueVariant.getInt();

                if (0 == connValueInt) {
                    m_ignoreTransactions = false;
                } else if (1 == connValueInt) {
                    m_ignoreTransactions = true;
                } else {
                    if (null != this.getWarningListener()) {

                        this.getWarningListener().postWarning(
                                new Warning(
                                        WarningCode.GENERAL_WARNING,
                                        105,
                                        CommonJDBCMessageKey.CONN_BAD_PROPERTY
                                                .name(),
                                        new String[]{
                                                "IgnoreTransactions",
                                                connValueVariant.getString(), "0 or 1"}));
                    }
                }
            } catch (Exception ex) {
                LogUtilities.logWarning(ex, getConnectionLog());

                if (null != this.getWarningListener()) {

                    this.getWarningListener().postWarning(
                            new Warning(
                                    WarningCode.GENERAL_WARNING,
                                    105,
                                    CommonJDBCMessageKey.CONN_BAD_PROPERTY
                                            .name(),
                                    new String[]{
                                            "IgnoreTransactions",
                                            connValueVariant.getString(),
                                            "Integers: 0 or 1"}));
                }
            }
        }

        if (m_ignoreTransactions) {
            // Get and process ClaimTransactionSupportWhenIgnoreTransactionsEnabled.

            connValueVariant = io_connSettings
                    .getProperty("ClaimTransactionSupportWhenIgnoreTransactionsEnabled");

            if (null != connValueVariant) {
                try {
                    int connValueInt = connValueVariant.getInt();

                    if (0 == connValueInt) {
                        m_claimTransactionSupportWhenIgnoreTransactionsEnabled = false;
                    } else if (1 == connValueInt) {
                        m_claimTransactionSupportWhenIgnoreTransactionsEnabled = true;
                    } else {
                        if (null != this.getWarningListener()) {

                            this.getWarningListener().postWarning(
                                    new Warning(
                                            WarningCode.GENERAL_WARNING,
                                            105,
                                            CommonJDBCMessageKey.CONN_BAD_PROPERTY
                                                    .name(),
                                            new String[]{
                                                    "ClaimTransactionSupportWhenIgnoreTransactionsEnabled",
                                                    connValueVariant
                                                            .getString(),
                                                    "0 or 1"}));
                        }
                    }
                } catch (Exception ex) {
                    LogUtilities.logWarning(ex, getConnectionLog());

                    if (null != this.getWarningListener()) {

                        this.getWarningListener().postWarning(
                                new Warning(
                                        WarningCode.GENERAL_WARNING,
                                        105,
                                        CommonJDBCMessageKey.CONN_BAD_PROPERTY
                                                .name(),
                                        new String[]{
                                                "ClaimTransactionSupportWhenIgnoreTransactionsEnabled",
                                                connValueVariant.getString(),
                                                "Integers: 0 or 1"}));
                    }
                }
            }
        }
    }
}
