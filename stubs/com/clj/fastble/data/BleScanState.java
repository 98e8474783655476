/*
 * Stand-in for the FastBle library (not served here): whether a scan is running.
 */
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
