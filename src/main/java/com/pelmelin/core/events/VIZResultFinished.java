/*
 * Event ending the VIZ result step. Its single result attribute is written even when null.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;

@Keep
public class VIZResultFinished extends ReadIDEvent
{
    public final static String NAME = "viz_result_finished";

    public VIZResultFinished(final String result)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);
    }

    public String getResult()
    {
        return getAttribute(KEY_RESULT);
    }
}
