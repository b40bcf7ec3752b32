package com.nortevik.client.hivecommon.telemetry;

/**
 * The context of a telemetry event: the client's.
 */
class FrontendLogContext {
    public ClientContext client_context;
}
