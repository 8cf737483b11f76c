/*
 * Event for the end of the VIZ animation. It holds a result string and an optional method string,
 * such as VALUE_ANIMATION_METHOD_AUTO or VALUE_ANIMATION_METHOD_BUTTON.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class VIZAnimationFinished extends ReadIDEvent
{
    public final static String NAME = "viz_animation_finished";

    public VIZAnimationFinished(final String result)
    {
        this(result, null);
    }

    public VIZAnimationFinished(final String result, @Nullable final String method)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);

        // With a null method the key is never written, so getMethod returns null.
        if (method != null)
        {
            addAttribute(KEY_METHOD, method);
        }
    }

    public String getMethod()
    {
        return getAttribute(KEY_METHOD);
    }

    public String getResult()
    {
        return getAttribute(KEY_RESULT);
    }
}
