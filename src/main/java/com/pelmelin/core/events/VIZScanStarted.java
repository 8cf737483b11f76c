/*
 * Event with only a name and timestamp, marking the start of a VIZ scan.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZScanStarted extends ReadIDEvent
{
    public final static String NAME = "viz_scan_started";

    public VIZScanStarted()
    {
        super(NAME);
    }
}
