package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Marks the end of the chip verification with its result and method ("remote" or "local").
 */
@Keep
public class NFCVerificationProcessFinished extends ReadIDEvent
{
    public final static String NAME = "nfc_verification_process_finished";

    public NFCVerificationProcessFinished(final String result, final String method)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);
        addAttribute(KEY_METHOD, method);
    }
}
