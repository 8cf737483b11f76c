package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * Whether the chip reader may send extended length APDUs; DISABLED is passed on, anything else becomes AUTO (MrtdReadRequestFactory).
 */
@Keep
public enum ExtendedLengthAPDUPreference {
    AUTO,
    DISABLED
}
