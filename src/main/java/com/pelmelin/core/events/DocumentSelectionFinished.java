package com.pelmelin.core.events;

import androidx.annotation.Keep;

/**
 * Stores the result unchecked, so a null result still creates the key.
 */
@Keep
public class DocumentSelectionFinished extends ReadIDEvent
{
    public final static String NAME = "document_selection_finished";

    public DocumentSelectionFinished(final String result)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);
    }
}
