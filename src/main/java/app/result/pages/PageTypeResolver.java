/*
 * Works out which page types a VIZ flow should offer for the allowed document types.
 * allowedPageTypes either filters the pages that a one-page flow declares, or maps each allowed
 * document type through the private front or back table. The front table is used when no page has
 * been captured yet, and the back table once one has. firstPageType takes the head of the
 * resulting list.
 */
package app.result.pages;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.VIZFlowInterface;
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PageTypeResolver {
    public static final PageTypeResolver instance = new PageTypeResolver();

    private PageTypeResolver() {
    }

    /**
     * First-pass page for each document type. For TD1 cards this is the TD1 back page, and the two
     * visas map to the visa page types of the same name.
     */
    private final PageType frontPageType(InternalDocumentType internalDocumentType) {
        switch (internalDocumentType) {
            case PASSPORT:
                return PageType.PASSPORT_DATA_PAGE_FRONT;
            case IDENTITY_CARD_TD1:
                return PageType.IDENTITY_CARD_TD1_BACK;
            case IDENTITY_CARD_TD2:
                return PageType.IDENTITY_CARD_TD2_FRONT;
            case CNIS:
                return PageType.CNIS_FRONT;
            case EU_DRIVING_LICENCE:
                return PageType.EU_DRIVING_LICENCE_FRONT;
            case DRIVING_LICENCE:
                return PageType.DRIVING_LICENCE_FRONT;
            case MACHINE_READABLE_VISA_TYPE_A:
                return PageType.MACHINE_READABLE_VISA_TYPE_A;
            case MACHINE_READABLE_VISA_TYPE_B:
                return PageType.MACHINE_READABLE_VISA_TYPE_B;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Never sees an empty list, because allowedPageTypes throws instead of returning one. Its flow
     * checks and exceptions are those of allowedPageTypes.
     */
    public final PageType firstPageType(Flow flow, List<? extends InternalDocumentType> list, PageType pageType) {
        Intrinsics.checkNotNullParameter(list, "allowedInternalDocumentTypes");
        return (PageType) CollectionsKt.first(allowedPageTypes(flow, list, pageType));
    }

    /**
     * Rejects any flow that is not a VIZFlowInterface, null included, with IllegalStateException.
     * It also throws when no page type survives, for example when the given page's document type
     * is not among the allowed types.
     */
    public static final List<PageType> allowedPageTypes(Flow flow, List<? extends InternalDocumentType> list, PageType pageType) {
        Intrinsics.checkNotNullParameter(list, "allowedInternalDocumentTypes");
        if (flow instanceof VIZFlowInterface) {
            ArrayList arrayList = new ArrayList();
            if (flow instanceof VIZOnlyOnePageFlowInterface) {
                // Keeps the flow's own order; a page is kept when the document type that
                // fromPageType derives from it is allowed.
                for (PageType allowedPageType : ((VIZOnlyOnePageFlowInterface) flow).getAllowedPageTypes()) {
                    InternalDocumentType.Companion companion = InternalDocumentType.Companion;
                    Intrinsics.checkNotNullExpressionValue(allowedPageType, "allowedPageType");
                    if (list.contains(companion.fromPageType(allowedPageType))) {
                        arrayList.add(allowedPageType);
                    }
                }
            } else {
                // The first allowed document type's page always comes first
                InternalDocumentType firstType = list.get(0);
                // In this branch an empty allowed list fails at get(0), before the loop runs.
                for (InternalDocumentType documentType : list) {
                    // With no captured page, every type contributes its front-table page.
                    // Otherwise only types matching the captured page's document type contribute
                    // their back-table page. Example: allowed [PASSPORT, CNIS] with pageType null
                    // gives [PASSPORT_DATA_PAGE_FRONT, CNIS_FRONT]; if the captured page's type is
                    // CNIS, the result is only CNIS_BACK.
                    PageType pageTypeToAdd = pageType == null ? instance.frontPageType(documentType) : documentType == InternalDocumentType.Companion.fromPageType(pageType) ? instance.backPageType(documentType) : null;
                    if (pageTypeToAdd != null) {
                        if (documentType == firstType) {
                            arrayList.add(0, pageTypeToAdd);
                        } else {
                            arrayList.add(pageTypeToAdd);
                        }
                    }
                }
            }
            List<PageType> result = CollectionsKt.toList(arrayList);
            if (!result.isEmpty()) {
                return result;
            }
            throw new IllegalStateException("Allowed page types should not be empty!".toString());
        }
        throw new IllegalStateException("Flow needs to be an instance of VIZFlowInterface!".toString());
    }

    /**
     * Second-pass page: the EU and national licences share DRIVING_LICENCE_BACK, and TD1 gives the
     * TD1 front page. The two visa types have no entry here and throw IllegalStateException.
     */
    private final PageType backPageType(InternalDocumentType internalDocumentType) {
        switch (internalDocumentType) {
            case PASSPORT:
                return PageType.PASSPORT_DATA_PAGE_BACK;
            case IDENTITY_CARD_TD1:
                return PageType.IDENTITY_CARD_TD1_FRONT;
            case IDENTITY_CARD_TD2:
                return PageType.IDENTITY_CARD_TD2_BACK;
            case CNIS:
                return PageType.CNIS_BACK;
            case EU_DRIVING_LICENCE:
                return PageType.DRIVING_LICENCE_BACK;
            case DRIVING_LICENCE:
                return PageType.DRIVING_LICENCE_BACK;
            default:
                throw new IllegalStateException(("Unexpected InternalDocumentType: " + internalDocumentType).toString());
        }
    }
}
