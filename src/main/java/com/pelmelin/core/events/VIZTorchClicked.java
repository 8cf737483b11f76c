/*
 * Event with only a name and timestamp, recording a tap on the torch button.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZTorchClicked extends ReadIDEvent
{
    public final static String NAME = "viz_torch_clicked";

    public VIZTorchClicked()
    {
        super(NAME);
    }
}
