/*
 * Event giving why a second VIZ capture happens. The reason string, usually a
 * VALUE_VIZ_SECOND_CAPTURE_REASON_ constant, is always written.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZSecondCaptureReason extends ReadIDEvent
{
    public final static String NAME = "viz_second_capture_reason";

    public VIZSecondCaptureReason(final String reason)
    {
        super(NAME);

        addAttribute(KEY_REASON, reason);
    }

    public String getReason()
    {
        return getAttribute(KEY_REASON);
    }
}
