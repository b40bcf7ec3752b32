package com.nortevik.client.hivecommon.telemetry;

/**
 * A Unity Catalog volume staging operation (PUT, GET or REMOVE) and its volume path.
 */
class DriverVolumeOperation {
    public String volume_operation_type;
    public String volume_path;

    DriverVolumeOperation(String volumeOperationType, String volumePath) {
        volume_operation_type = volumeOperationType;
        volume_path = volumePath;
    }
}
