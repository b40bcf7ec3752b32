/*
 * Answers the driver's capability questions for Spark and Databricks servers, mostly with fixed
 * values, so only a few answers depend on the server version, the settings or the authentication
 * mechanism. Every version-dependent answer goes through isAtLeast, which counts AUTO as the
 * newest version, so a server whose version was not set gets the newest behaviour: DML support and
 * the shifted GetTables column indexes. parseServerVersion turns the configured text into a
 * SparkJDBCServerVersion, and isServerVersionSet tells AUTO apart from an explicit version. Char
 * and varchar support follows a connection setting, while HTTP transport and sending the UID in
 * OpenSession depend on the authentication mechanism.
 */
package com.nortevik.client.spark.core;

import com.nortevik.client.hivecommon.AbstractServerVersionUtils;
import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.BrandingPreferences;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.IServerVersion;
import com.nortevik.client.jdbc.common.OAuthFlow;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.util.Locale;

/**
 * What Spark and Databricks servers support, by server version ({@link SparkJDBCServerVersion}; AUTO means a
 * current server). The client asks for the highest Spark protocol version in OpenSession.
 */
public class SparkJDBCServerVersionUtils extends AbstractServerVersionUtils
{
    /**
     * Parses "AUTO", a version name such as "S_3_1", or a version number such as "3.1".
     *
     * @throws IllegalArgumentException if the version is not known.
     */
    @Override
    public IServerVersion parseServerVersion(String serverVersion, ILogger log)
    {
        LogUtilities.logFunctionEntrance(log, serverVersion);
        // Trimming and upper-casing with Locale.ROOT lets " auto ", "s_3_1" and "3.1" all match,
        // whatever the default locale is; a null serverVersion throws NullPointerException here.
        String name = serverVersion.trim().toUpperCase(Locale.ROOT);
        // AUTO is checked first because it has no "S_" form for the enum lookup below.
        if (IServerVersion.AUTO_DETECT.equals(name))
        {
            return SparkJDBCServerVersion.AUTO;
        }
        // Example: "3.1" becomes "S_3_1", and "S_3_0" is used unchanged; valueOf throws
        // IllegalArgumentException when no constant has the resulting name.
        return SparkJDBCServerVersion.valueOf(name.startsWith("S_") ? name : "S_" + name.replace('.', '_'));
    }

    @Override
    public boolean supportsV3Protocol(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsV6Protocol(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsV8Protocol(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public IServerVersion getHighestServerVersion()
    {
        // AUTO is not returned here; isAtLeast treats AUTO on its own.
        return SparkJDBCServerVersion.S_3_1;
    }

    @Override
    public TProtocolVersion getHighestClientProtocol()
    {
        return TProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V3;
    }

    @Override
    public AuthMech resolveDefaultAuthMech(HiveJDBCSettings settings)
    {
        // The default mechanism comes from BrandingPreferences and is the same for every settings
        // object.
        return BrandingPreferences.defaultAuthMech;
    }

    @Override
    public boolean isServerVersionSet(IServerVersion serverVersion)
    {
        // Any value other than AUTO counts as set, including null.
        return SparkJDBCServerVersion.AUTO != serverVersion;
    }

    @Override
    public boolean supportPushdownCatalogFilter(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsComplexTypesInResults()
    {
        return true;
    }

    @Override
    public int getTableNameColIndex(IServerVersion serverVersion)
    {
        // From S_2_0 on, and for AUTO, the table name is at index 1 of the result row; older
        // versions, and versions that are not SparkJDBCServerVersion, give 0.
        return isAtLeast(serverVersion, SparkJDBCServerVersion.S_2_0) ? 1 : 0;
    }

    @Override
    public int getIsTemporaryColIndex(IServerVersion serverVersion)
    {
        // The temporary flag is always the column after the table name: 2 with the newer layout
        // and 1 with the older one.
        return isAtLeast(serverVersion, SparkJDBCServerVersion.S_2_0) ? 2 : 1;
    }

    @Override
    public String supportsBackTickedAliases(IServerVersion serverVersion, String originalQuery)
    {
        // Queries are returned as given because back-ticked aliases need no rewriting here.
        return originalQuery;
    }

    @Override
    public boolean supportsDescribeTable(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsGetColumnsAPI(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsGetColumnsAPINullability(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsAliasingInScalarFun(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean hasIssueWithNullTypeMetadata(IServerVersion serverVersion)
    {
        return false;
    }

    @Override
    public boolean hasIssueWithNullTypeData(IServerVersion serverVersion)
    {
        return false;
    }

    @Override
    public boolean supportsAsynchronousOperations(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsTypeChar(HiveJDBCSettings settings)
    {
        // Boolean.TRUE.equals makes an unset (null) setting mean false.
        return Boolean.TRUE.equals(settings.m_reportCharAndVarcharSupportForSpark);
    }

    @Override
    public boolean supportsTypeVarchar(HiveJDBCSettings settings)
    {
        return Boolean.TRUE.equals(settings.m_reportCharAndVarcharSupportForSpark);
    }

    @Override
    public boolean reportsTypeChar(HiveJDBCSettings settings)
    {
        // The char type is reported even when supportsTypeChar is false because the setting is
        // off.
        return true;
    }

    @Override
    public boolean reportsTypeVarchar(HiveJDBCSettings settings)
    {
        return true;
    }

    @Override
    public boolean supportsCharLength(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsVarcharLength(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsDecimalPrecisionAndScale(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public OAuthFlow getDefaultOAuthFlow()
    {
        return OAuthFlow.TOKEN_PASSTHROUGH;
    }

    @Override
    public boolean supportsHttp(AuthMech authMech)
    {
        // HTTP is refused only for these three mechanisms; every other value, null included,
        // allows it.
        return AuthMech.SASL_PLAIN_UID != authMech && AuthMech.SASL_PLAIN_UIDPWD_SSL != authMech
            && AuthMech.NOAUTH_SSL != authMech;
    }

    @Override
    public boolean supportsAuthMech(AuthMech authMech)
    {
        return true;
    }

    @Override
    public boolean sendUidViaOpenSessionReq(AuthMech authMech)
    {
        // The UID travels in the OpenSession request only when there is no authentication.
        return AuthMech.NOAUTH == authMech;
    }

    @Override
    public boolean supportsTypeTimestamp(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportSTypeReal(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsTypeDate(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsTypeDecimal(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsTypeBinary(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsNestedDataTypes(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsUnionDataTypes(IServerVersion serverVersion)
    {
        return false;
    }

    @Override
    public boolean supportsDMLstatement(IServerVersion serverVersion)
    {
        // DML counts as supported from S_3_0 on, and for AUTO.
        return isAtLeast(serverVersion, SparkJDBCServerVersion.S_3_0);
    }

    @Override
    public boolean hqlSupportsDefaultOuterJoin(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean hqlSupportsDefaultOrderBy(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportI16BufferForSmallInt(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsGetTablesAPI(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsGetSchemasAPI(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean needsInsertOptimization(IServerVersion serverVersion)
    {
        return false;
    }

    @Override
    public boolean needsColumnTypeCastForInsert(IServerVersion serverVersion)
    {
        return false;
    }

    @Override
    public boolean preservesAliasCase(HiveJDBCSettings settings)
    {
        return true;
    }

    @Override
    public boolean supportsQueryCommentHints(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean isDisableLimitZeroForSimpleQuery()
    {
        return false;
    }

    @Override
    public boolean supportsTimeOnlyTimestamp(IServerVersion serverVersion)
    {
        return false;
    }

    @Override
    public boolean supportsDateOnlyTimestamp(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsNewLineCharacter(IServerVersion serverVersion)
    {
        return true;
    }

    @Override
    public boolean supportsTypeVoid(HiveJDBCSettings settings)
    {
        return true;
    }

    @Override
    public boolean shouldMapUnknownTypeToVarchar(HiveJDBCSettings settings)
    {
        return true;
    }

    /**
     * @return true if the version is AUTO (a current server) or at least the given one.
     */
    private static boolean isAtLeast(IServerVersion serverVersion, SparkJDBCServerVersion minimum)
    {
        // AUTO always passes. Other Spark versions are compared with enum compareTo, which follows
        // declaration order, so the result relies on the constants being declared from oldest to
        // newest. Null, or a version of another IServerVersion type, fails.
        return SparkJDBCServerVersion.AUTO == serverVersion
            || (serverVersion instanceof SparkJDBCServerVersion
                && ((SparkJDBCServerVersion) serverVersion).compareTo(minimum) >= 0);
    }
}
