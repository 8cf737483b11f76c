package com.pelmelin.core.exceptions;

import androidx.annotation.Keep;

/**
 * An exception that is thrown when the device does not have NFC capability
 */
@Keep
public class NFCNotSupportedException extends RuntimeException {
    /**
     * Takes no arguments, so every instance carries the same fixed message.
     */
    public NFCNotSupportedException() {
        super("The device does not have NFC capability");
    }
}
