package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Implemented by the host to receive every ReadIDEvent the SDK screens send (set with
 * Flow.setReadIDTracker).
 */
@Keep
public interface ReadIDTracker
{
    void trackEvent(ReadIDEvent event);
}
