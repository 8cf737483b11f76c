/*
 * Event with only a name and timestamp, marking the start of VIZ confirmation.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZConfirmationStarted extends ReadIDEvent
{
    public final static String NAME = "viz_confirmation_started";

    public VIZConfirmationStarted()
    {
        super(NAME);
    }
}
