/*
 * Event with only a name and timestamp, marking the start of the VIZ result step.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZResultStarted extends ReadIDEvent
{
    public final static String NAME = "viz_result_started";

    public VIZResultStarted()
    {
        super(NAME);
    }
}
