package com.nortevik.client.spark.jdbc;

import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HiveExecutionContext;

import java.util.ArrayList;

public class DownloadableExecutionContext extends HiveExecutionContext {
    public int m_numConsecutiveResultFileDownloadRetries = 0;
    public ArrayList<ResultFileDownloadHandler> m_resultFileDownloadHandlers;
    public long m_downloadedResultFilesSize;
    // by default, we don't need to retry the file download
    public boolean m_downloadNeedRetry = false;


    public DownloadableExecutionContext(HiveJDBCSettings in_settings) {
        super(in_settings);
        m_resultFileDownloadHandlers = new ArrayList<>();
    }
}
