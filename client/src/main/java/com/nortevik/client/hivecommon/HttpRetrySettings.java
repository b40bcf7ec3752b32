/*
 * Decides whether a failed HTTP call should be retried and, when it should, blocks the calling
 * thread for the retry interval before returning true. A settings object is seeded from an
 * HttpRetryType's defaults. shouldRetry first filters by RPC name, statement prefix and
 * status-code ranges through shouldRetryWithHttpCode, then enforces a cumulative wait budget and a
 * retry count held in two counters. Those counters persist across calls until reset is called, so
 * one instance tracks one sequence of attempts. An exceeded limit ends the sequence with a
 * TTransportException rather than false.
 */
package com.nortevik.client.hivecommon;

import com.nortevik.client.hivecommon.dataengine.HiveJDBCQueryAnalyserUtils;
import com.nortevik.client.hivecommon.exceptions.TEHttpRetryException;
import com.nortevik.client.jdbc.utils.ParseQueryUtils;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;

import java.util.ArrayList;

public class HttpRetrySettings {
    public static final int DEFAULT_UNSET_RETRY_AFTER_VAL = -1;
    public boolean m_enableRetry = true;
    public boolean m_overrideRetryAfterTime = false;

    /**
     * Seconds, compared against the total of intervals already slept; 0 or below skips that check.
     */
    public int m_timeout = -1;
    public int m_timeoutCounter = 0;
    /**
     * Compared against m_retryTimeCounter, which counts retries, not seconds; 0 or below skips
     * that check.
     */
    public int m_maxRetryTime = -1;
    public int m_retryTimeCounter = 0;

    public int m_minRetryInterval;
    public int m_retryInterval;
    public boolean m_increaseRetryIntervalAfterEachRetry;

    public WholeNumberIntervalList m_codeRanges;

    public ArrayList<String> m_nonRetryApiList;
    public ArrayList<String> m_nonRetryQueryList;

    public HttpRetryType m_httpRetryType;

    /**
     * The lists and code ranges are references to the type's default objects, so a change made
     * through either one is seen by both.
     */
    public HttpRetrySettings(HttpRetryType httpRetryType) {
        m_httpRetryType = httpRetryType;
        m_maxRetryTime = httpRetryType.m_defaultMaxRetryTime;
        m_minRetryInterval = httpRetryType.m_defaultMinRetryInterval;
        m_timeout = httpRetryType.m_defaultTimeout;
        m_overrideRetryAfterTime = httpRetryType.m_defaultOverrideRetryAfterTime;
        m_increaseRetryIntervalAfterEachRetry = httpRetryType.m_defaultIncreaseRetryIntervalAfterEachRetry;
        m_codeRanges = httpRetryType.m_defaultCodeRanges;
        m_nonRetryApiList = httpRetryType.m_defaultNonRetryApiList;
        m_nonRetryQueryList = httpRetryType.m_defaultNonRetryQueryList;
    }

    /**
     * Starts a new retry sequence; without it, counters from earlier sequences still count against
     * the limits.
     */
    public void reset() {
        m_timeoutCounter = 0;
        m_retryTimeCounter = 0;
    }

    public boolean shouldRetry(String rpcName, String sql, TEHttpRetryException e) throws TTransportException {
        if (!m_enableRetry) {
            return false;
        }

        if (!shouldRetryWithHttpCode(rpcName, sql, e.errorCode)) {
            return false;
        }

        // Retrying happens only if at least one limit is non-negative; with both negative the
        // method returns false even after the filters pass.
        if (m_timeout >= 0 || m_maxRetryTime >= 0) {
            // Limits are checked before sleeping, so the total wait can overshoot: with timeout 10
            // and a 6-second interval, calls sleep to 6 and then 12 seconds, and the third call
            // throws.
            if (m_timeout > 0 && m_timeoutCounter >= m_timeout) {
                throw new TTransportException(
                        m_httpRetryType.m_httpRetryTypeKey + " timeout of " + m_timeout + " seconds has been hit. " +
                                "Configure these values with " + m_httpRetryType.m_httpRetryTypeKey + " and " + m_httpRetryType.m_httpRetryTypeKey + HttpRetryType.TIMEOUT_KEY + ". " +
                                "Error from server: " + e.getMessage());
            }

            if (m_maxRetryTime > 0 && m_retryTimeCounter >= m_maxRetryTime) {
                throw new TTransportException(
                        m_httpRetryType.m_httpRetryTypeKey + " max retry time of " + m_maxRetryTime + " has been hit. " +
                                "Configure these values with " + m_httpRetryType.m_httpRetryTypeKey + " and " + m_httpRetryType.m_httpRetryTypeKey + HttpRetryType.MAX_RETRY_TIME_KEY + ". " +
                                "Error from server: " + e.getMessage());
            }

            int retryInterval = m_minRetryInterval;

            if (m_overrideRetryAfterTime) {
                if (m_increaseRetryIntervalAfterEachRetry) {
                    // Grows linearly: with a 5-second minimum, the first, second and third retries
                    // wait 5, 10 and 15 seconds.
                    retryInterval = m_minRetryInterval * (m_retryTimeCounter + 1);
                }
            } else {
                // When the server's Retry-After value must be honoured, its absence ends the
                // sequence with an exception instead of falling back to the minimum interval.
                if (DEFAULT_UNSET_RETRY_AFTER_VAL == e.retryAfterTime) {
                    throw new TTransportException("HTTP retry after response received with no Retry-After header, error: " + e.getMessage());
                }
                retryInterval = e.retryAfterTime;
            }

            try {
                // Intervals are held in seconds, while sleep takes milliseconds.
                Thread.sleep(retryInterval * 1000);
            } catch (InterruptedException e2) {
                // Restores the interrupt flag, which catching the exception cleared, so callers
                // can still see the interruption.
                Thread.currentThread().interrupt();
                throw new TTransportException("Thread interrupted while waiting for retry: " + e2.getMessage()
                        + "\nEarlier response from server: " + e.getMessage());
            }

            // Adds the seconds slept for the timeout check; the next line adds one retry for the
            // max retry check.
            m_timeoutCounter += retryInterval;
            m_retryTimeCounter++;

            // Reset the consumed Retry-After value so it won't be reused by later attempts.
            e.retryAfterTime = DEFAULT_UNSET_RETRY_AFTER_VAL;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has no side effects. It returns false for listed RPCs and for ExecuteStatement SQL that
     * starts with a non-retry prefix; otherwise it returns whether the status code lies in
     * m_codeRanges, which must be non-null. rpcName must be non-null because equals is called on
     * it.
     */
    public boolean shouldRetryWithHttpCode(String rpcName, String sql, int errorCode) {
        // check rpc name in non-retry rpc name list
        if (null != m_nonRetryApiList) {
            if (m_nonRetryApiList.contains(rpcName)) {
                return false;
            }
        }

        // we need to check query in non-retry query list when it is ExecuteStatement
        if (rpcName.equals("ExecuteStatement")) {
            if (null != m_nonRetryQueryList && null != sql) {
                // Comments are stripped first so that a leading comment does not hide the
                // statement's keyword.
                sql = ParseQueryUtils.parseCommentsOnSingleQuery(sql.trim());

                // Put all sql in uppercase to compare with nonRetryList.
                String parsedSql = sql.toUpperCase();

                // Removes the CTE part of the sql if exists as the actual sql might begin after that.
                if (parsedSql.startsWith("WITH")) {
                    parsedSql = HiveJDBCQueryAnalyserUtils.removeWithExpression(parsedSql);
                }

                // Skip leading "(" and whitespace, needed for sql like "(SHOW TABLES) UNION (SHOW TABLES)".
                int startIndex = 0;
                for (int i = 0; i < parsedSql.length(); i++) {
                    final char c = parsedSql.charAt(i);
                    if (('(' != c) && (!Character.isWhitespace(c))) {
                        break;
                    }
                    startIndex++;
                }

                // check prefix of query match with nonRetryQueryList or not
                for (String nonRetryQuery: m_nonRetryQueryList) {
                    // nonRetryQuery list is part of driver config so it should be non-null for putting check on it.
                    nonRetryQuery = nonRetryQuery.toUpperCase();
                    // A plain prefix test at startIndex: for "(show tables) union (show tables)"
                    // startIndex is 1, so a listed "show" matches.
                    if (parsedSql.startsWith(nonRetryQuery, startIndex)) {
                        return false;
                    }
                }
            }
        }

        // check error code in code ranges
        return m_codeRanges.IsNumberInIntervals(errorCode);
    }
}
