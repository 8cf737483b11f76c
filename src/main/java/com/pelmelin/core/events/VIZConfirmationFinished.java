/*
 * Event ending VIZ confirmation. The result key is always written, even when the passed string is
 * null.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZConfirmationFinished extends ReadIDEvent
{
    public final static String NAME = "viz_confirmation_finished";

    public VIZConfirmationFinished(final String result)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);
    }

    public String getResult()
    {
        return getAttribute(KEY_RESULT);
    }
}
