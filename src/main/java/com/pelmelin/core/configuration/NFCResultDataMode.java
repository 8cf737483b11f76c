package com.pelmelin.core.configuration;

import androidx.annotation.Keep;

/**
 * How much chip data the NFC result screen lists (ReadIdResultViewModel).
 */
@Keep
public enum NFCResultDataMode {
    ALL,
    SIMPLE
}
