package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Carries only the name and creation timestamp set by the base class.
 */
@Keep
public class DocumentSelectionStarted extends ReadIDEvent
{
    public final static String NAME = "document_selection_started";

    public DocumentSelectionStarted()
    {
        super(NAME);
    }
}
