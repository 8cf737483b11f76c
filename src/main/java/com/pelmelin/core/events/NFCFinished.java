package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Stores the result unchecked, so a null result still creates the key.
 */
@Keep
public class NFCFinished extends ReadIDEvent
{
    public final static String NAME = "nfc_finished";

    public NFCFinished(final String result)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);
    }
}
