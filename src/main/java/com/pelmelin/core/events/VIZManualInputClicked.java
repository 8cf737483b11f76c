/*
 * Event with only a name and timestamp, recording a tap on manual input.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZManualInputClicked extends ReadIDEvent
{
    public final static String NAME = "viz_manual_input_clicked";

    public VIZManualInputClicked()
    {
        super(NAME);
    }
}
