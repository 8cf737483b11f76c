package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Which chip access control to use; mapped one to one onto MRTDReadRequestBuilder.AccessControlOption (MrtdReadRequestFactory).
 */
@Keep
public enum AccessControlOption {
    AUTO,
    BAC_PREFERRED,
    PACE_PREFERRED,
    BAC_ONLY,
    PACE_ONLY
}
