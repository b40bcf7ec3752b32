package com.nortevik.client.hivecommon.telemetry;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch posted to the telemetry endpoint: the events as JSON strings and the time of the upload.
 */
class TelemetryLogObject {
    public List<String> protoLogs = new ArrayList<String>();
    public long uploadTime;
}
