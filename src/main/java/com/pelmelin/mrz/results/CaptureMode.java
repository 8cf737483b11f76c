package com.pelmelin.mrz.results;

import androidx.annotation.Keep;

/**
 * How a page was captured: automatically, automatically after lowering the quality requirements, or by the manual capture button.
 */
@Keep
public enum CaptureMode {
    AUTOMATIC,
    AUTOMATIC_DEGRADED,
    MANUAL
}
