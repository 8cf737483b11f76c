package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Carries only the name and creation timestamp set by the base class.
 */
@Keep
public class NFCReadProcessStarted extends ReadIDEvent
{
    public final static String NAME = "nfc_read_process_started";

    public NFCReadProcessStarted()
    {
        super(NAME);
    }
}
