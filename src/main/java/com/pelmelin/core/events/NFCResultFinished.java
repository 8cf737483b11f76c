package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Stores the result unchecked, so a null result still creates the key.
 */
@Keep
public class NFCResultFinished extends ReadIDEvent
{
    public final static String NAME = "nfc_result_finished";

    public NFCResultFinished(final String result)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);
    }
}
