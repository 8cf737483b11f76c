/*
 * Event with only a name and timestamp, recording a tap on manual capture.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZManualCaptureClicked extends ReadIDEvent
{
    public final static String NAME = "viz_manual_capture_clicked";

    public VIZManualCaptureClicked()
    {
        super(NAME);
    }
}
