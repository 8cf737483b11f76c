/*
 * Event with only a name and timestamp, marking the start of manual input.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZManualInputStarted extends ReadIDEvent
{
    public final static String NAME = "viz_manual_input_started";

    public VIZManualInputStarted()
    {
        super(NAME);
    }
}
