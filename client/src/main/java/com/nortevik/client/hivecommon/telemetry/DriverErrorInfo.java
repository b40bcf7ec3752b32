package com.nortevik.client.hivecommon.telemetry;

/**
 * The driver's error code and message of a failed operation.
 */
class DriverErrorInfo {
    public String error_name;
    public String error_message;

    DriverErrorInfo(String errorName, String errorMessage) {
        error_name = errorName;
        error_message = errorMessage;
    }
}
