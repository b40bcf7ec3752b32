package com.nortevik.client.hivecommon;

/**
 * This class stores various parameters to be used while downloading a cloud fetched result
 */
public class DownloadableResultSettings
{
  /*
    Value -1 indicates that the max bytes per file param is not set.
   */
  public static int MAX_BYTES_PER_FILE_IS_NOT_SET = -1;

  // A flag to indicate if cloud fetch results should be downloaded from cloud storage.
  public boolean m_isEnableQueryResultDownload = false;

  // A flag is which controls whether all errors downloading cloud fetch results are retriable
  public boolean m_isConsiderAllResultFileDownloadErrorsRetriable = true;

  // A flag to control if HTTPS is required for query result downloads from Cloud Storage
  public boolean m_isSslRequiredForQueryResultDownload = true;

  // Max number of bytes that can be contained in a cloud fetch result file.
  public int m_maxBytesPerFile;

  // Max number of consecutive errors to retry while downloading a cloud fetch result.
  public int m_maxConsecutiveResultFileDownloadRetries;

  // Time to wait before retrying a failed cloud fetch result download
  public int m_downloadRetryWaitTime;
 
  /*
    If query result downloads are requested to be parallelized, this value controls the maximum number of download threads to utilize
   */
  public int m_maxDownloadThreads;

  // The amount of time to wait for download of one cloud fetch result file.
  public int m_downloadTimeout;
 
  /*
    Buffer time applied to the link expiry time of a query result file.
   */
  public int m_resultFileLinkExpiryBuffer;

  /*
    A list of HTTP codes to retry when they are returned during fetch results
   */
  public WholeNumberIntervalList m_retriableHttpCodeForDownloadableResult;
}
