package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Carries only the name and creation timestamp set by the base class.
 */
@Keep
public class NFCAnimationStarted extends ReadIDEvent
{
    public final static String NAME = "nfc_animation_started";

    public NFCAnimationStarted()
    {
        super(NAME);
    }
}
