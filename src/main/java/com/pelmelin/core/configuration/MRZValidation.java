package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * How strictly a one-page VIZ flow checks the MRZ it reads.
 */
@Keep
public enum MRZValidation {
    ACCESS_CONTROL
}
