package com.nortevik.client.hivecommon.telemetry;

/**
 * The telemetry of one session, as HS2Client holds it and hands it to the OAuth client wrapper.
 * No telemetry is collected or sent yet: the telemetry issue joins this class to TelemetryTask (the sending
 * thread) and gives it the members the session code then calls.
 */
public class TelemetryManager {
}
