package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Marks the start of the chip verification; the method is "remote" or "local"
 * (VALUE_VERIFICATION_METHOD_*).
 */
@Keep
public class NFCVerificationProcessStarted extends ReadIDEvent
{
    public final static String NAME = "nfc_verification_process_started";

    public NFCVerificationProcessStarted(final String method)
    {
        super(NAME);

        addAttribute(KEY_METHOD, method);
    }
}
