package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Carries only the name and creation timestamp set by the base class.
 */
@Keep
public class NFCTagFound extends ReadIDEvent
{
    public final static String NAME = "nfc_tag_found";

    public NFCTagFound()
    {
        super(NAME);
    }
}
