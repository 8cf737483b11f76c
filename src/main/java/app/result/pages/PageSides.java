/*
 * Classifies a page type as front or back, which VizFlowPolicy.shouldShowConfirmation uses to
 * choose which capture result to inspect.
 */
package app.result.pages;

import com.pelmelin.core.configuration.PageType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class PageSides {
    /**
     * The five back cases listed return false; the front pages and both visa types count as front;
     * any other value throws NoWhenBranchMatchedException.
     */
    public static final boolean isFrontPage(PageType pageType) {
        Intrinsics.checkNotNullParameter(pageType, "<this>");
        switch (pageType) {
            case PASSPORT_DATA_PAGE_BACK:
            case IDENTITY_CARD_TD1_BACK:
            case IDENTITY_CARD_TD2_BACK:
            case CNIS_BACK:
            case DRIVING_LICENCE_BACK:
                return false;
            case PASSPORT_DATA_PAGE_FRONT:
            case IDENTITY_CARD_TD1_FRONT:
            case IDENTITY_CARD_TD2_FRONT:
            case CNIS_FRONT:
            case EU_DRIVING_LICENCE_FRONT:
            case DRIVING_LICENCE_FRONT:
            case MACHINE_READABLE_VISA_TYPE_A:
            case MACHINE_READABLE_VISA_TYPE_B:
                return true;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
