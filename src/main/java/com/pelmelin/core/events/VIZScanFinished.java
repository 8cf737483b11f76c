/*
 * Event ending a VIZ scan. It always stores a result string and, when given, the document and page
 * types converted by the base-class mappers. The one-argument constructor passes null for both
 * types, leaving those keys unset.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;

@Keep
public class VIZScanFinished extends ReadIDEvent
{
    public final static String NAME = "viz_scan_finished";

    public VIZScanFinished(final String result)
    {
        this(result, null, null);
    }

    public VIZScanFinished(
            final String result,
            @Nullable final InternalDocumentType documentType,
            @Nullable final PageType pageType)
    {
        super(NAME);

        addAttribute(KEY_RESULT, result);

        // Null types add no key, so getDocumentType and getPageType return null instead of
        // passport defaults.
        if (documentType != null)
        {
            addAttribute(KEY_DOCUMENT_TYPE, internalDocumentTypeToString(documentType));
        }

        if (pageType != null)
        {
            addAttribute(KEY_PAGE_TYPE, pageTypeToString(pageType));
        }
    }

    /**
     * Returns the coarse string, for example identity_card_back for a TD2 back page via
     * getPageType.
     */
    public String getDocumentType()
    {
        return getAttribute(KEY_DOCUMENT_TYPE);
    }

    public String getPageType()
    {
        return getAttribute(KEY_PAGE_TYPE);
    }

    public String getResult()
    {
        return getAttribute(KEY_RESULT);
    }
}
