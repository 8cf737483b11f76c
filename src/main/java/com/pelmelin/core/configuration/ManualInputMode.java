package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Which access data the user may type in by hand: none, the MRZ data (BAC), the CAN, or both.
 */
@Keep
public enum ManualInputMode {
    NONE,
    MRZ_ONLY,
    CAN_ONLY,
    ALL
}
