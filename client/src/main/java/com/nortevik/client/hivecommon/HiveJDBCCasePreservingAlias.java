package com.nortevik.client.hivecommon;

/**
 * Enum class to house Case Preserving Alias Case names.
 */
public enum HiveJDBCCasePreservingAlias
{
    /**
     * Ordinals follow declaration order, so reordering changes each constant's ordinal().
     */
    LOWERCASE,
    PRESERVE_CASE,
    SERVER_DETERMINED
}
