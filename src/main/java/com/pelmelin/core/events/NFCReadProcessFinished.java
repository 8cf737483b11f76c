/*
 * Event marking the end of the NFC read process. It holds a result string and an optional reason,
 * such as one of the VALUE_NFC_REASON_ constants.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class NFCReadProcessFinished extends ReadIDEvent
{
    public final static String NAME = "nfc_read_process_finished";

    public NFCReadProcessFinished(final String result)
    {
        this(result, null);
    }

    public NFCReadProcessFinished(final String result, @Nullable final String reason)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);

        // With a null reason no key is stored, so getReason returns null rather than an empty
        // string.
        if (reason != null)
        {
            addAttribute(KEY_REASON, reason);
        }
    }

    public String getReason()
    {
        return getAttribute(KEY_REASON);
    }

    public String getResult()
    {
        return getAttribute(KEY_RESULT);
    }
}
