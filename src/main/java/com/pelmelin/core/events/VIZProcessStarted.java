/*
 * Event with only a name and timestamp, marking the start of the VIZ process.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZProcessStarted extends ReadIDEvent
{
    public final static String NAME = "viz_process_started";

    public VIZProcessStarted()
    {
        super(NAME);
    }
}
