/*
 * Event with only a name and timestamp, marking the start of the VIZ animation.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZAnimationStarted extends ReadIDEvent
{
    public final static String NAME = "viz_animation_started";

    public VIZAnimationStarted()
    {
        super(NAME);
    }
}
