/*
 * Event with only a name and timestamp, recording that camera permission was granted.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZCameraPermissionGranted extends ReadIDEvent
{
    public final static String NAME = "viz_camera_permission_granted";

    public VIZCameraPermissionGranted()
    {
        super(NAME);
    }
}
