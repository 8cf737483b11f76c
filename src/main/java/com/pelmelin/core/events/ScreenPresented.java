/*
 * Event recording that a screen was shown. It stores the screen string and, when supplied, the
 * document type and page type in their coarse string forms. The shorter constructors delegate to
 * the three-argument one, passing null for the missing types.
 */
package com.pelmelin.core.events;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;

@Keep
public class ScreenPresented extends ReadIDEvent
{
    public final static String NAME = "screen_presented";

    public ScreenPresented(final String screen)
    {
        this(screen, null, null);
    }

    public ScreenPresented(
            final String screen,
            @Nullable final InternalDocumentType documentType)
    {
        this(screen, documentType, null);
    }

    public ScreenPresented(
            final String screen,
            @Nullable final InternalDocumentType documentType,
            @Nullable final PageType pageType)
    {
        super(NAME);

        addAttribute(KEY_SCREEN, screen);

        // A null type is skipped entirely, so its getter returns null rather than a fallback such
        // as passport.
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
     * Returns the converted string, for example identity_card for a CNIS document, not the enum
     * name.
     */
    public String getDocumentType()
    {
        return getAttribute(KEY_DOCUMENT_TYPE);
    }

    public String getPageType()
    {
        return getAttribute(KEY_PAGE_TYPE);
    }

    public String getScreen()
    {
        return getAttribute(KEY_SCREEN);
    }
}
