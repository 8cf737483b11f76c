package com.pelmelin.core.configuration;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

/**
 * Represents all document types which can be scanned by our SDK.
 */
@Keep
public enum InternalDocumentType {

    /**
     * Passport.
     */
    PASSPORT,
    /**
     * ID card (TD1 size).
     */
    IDENTITY_CARD_TD1,
    /**
     * ID card (TD2 size).
     */
    IDENTITY_CARD_TD2,
    /**
     * French CNIS document.
     */
    CNIS,
    /**
     * EU Driving Licence.
     */
    EU_DRIVING_LICENCE,
    /**
     * Driving Licence.
     */
    DRIVING_LICENCE,
    /**
     * Machine readable visa type A.
     */
    MACHINE_READABLE_VISA_TYPE_A,
    /**
     * Machine readable visa type B.
     */
    MACHINE_READABLE_VISA_TYPE_B;

    /**
     * Static singleton holding the conversion logic; the enum's static methods delegate to it.
     */
    public static final Companion Companion = new Companion();

    /**
     * Converts a DocumentType to InternalDocumentType.
     *
     * @param documentType The DocumentType to convert.
     * @return The corresponding InternalDocumentType.
     */
    @NonNull
    public static InternalDocumentType fromDocumentType(@NonNull DocumentType documentType) {
        return Companion.fromDocumentType(documentType);
    }

    /**
     * Converts a PageType to InternalDocumentType (static form for Kotlin callers).
     */
    @NonNull
    public static InternalDocumentType fromPageType(@NonNull PageType pageType) {
        return Companion.fromPageType(pageType);
    }

    /**
     * Constructs from a List of DocumentType.
     *
     * @param documentTypes The List of DocumentType to construct.
     * @return A List of InternalDocumentType.
     */
    @NonNull
    public static List<InternalDocumentType> fromDocumentTypes(@NonNull List<? extends DocumentType> documentTypes) {
        return Companion.fromDocumentTypes(documentTypes);
    }

    /**
     * Constructs from a List of PageType.
     *
     * @param pageTypes The List of PageType to construct.
     * @return A List of InternalDocumentType.
     */
    @NonNull
    public static List<InternalDocumentType> fromPageTypes(@NonNull List<? extends PageType> pageTypes) {
        return Companion.fromPageTypes(pageTypes);
    }

    /**
     * Converts the InternalDocumentType to DocumentType.
     */
    @NonNull
    public DocumentType toDocumentType() {
        // Round trip with fromDocumentType holds for the six shared values; the two visa types
        // have no DocumentType and throw.
        switch (this) {
            case PASSPORT:
                return DocumentType.PASSPORT;
            case IDENTITY_CARD_TD1:
                return DocumentType.IDENTITY_CARD_TD1;
            case IDENTITY_CARD_TD2:
                return DocumentType.IDENTITY_CARD_TD2;
            case CNIS:
                return DocumentType.CNIS;
            case EU_DRIVING_LICENCE:
                return DocumentType.EU_DRIVING_LICENCE;
            case DRIVING_LICENCE:
                return DocumentType.DRIVING_LICENCE;
            case MACHINE_READABLE_VISA_TYPE_A:
            case MACHINE_READABLE_VISA_TYPE_B:
                throw new IllegalArgumentException("Unexpected InternalDocumentType: " + this);
            default:
                // Reached only if a constant is added without a case here.
                throw new NoWhenBranchMatchedException();
        }
    }

    @Keep
    public static final class Companion {
        /**
         * Private, so the static Companion field stays the only instance.
         */
        private Companion() {
        }

        /**
         * Converts the PageType to InternalDocumentType.
         *
         * @param pageType The PageType to convert.
         * @return The corresponding InternalDocumentType.
         */
        @NonNull
        public InternalDocumentType fromPageType(@NonNull PageType pageType) {
            // Front and back pages of one document map to the same type; EU_DRIVING_LICENCE maps
            // from its front page only. A PageType not listed throws NoWhenBranchMatchedException.
            switch (pageType) {
                case PASSPORT_DATA_PAGE_FRONT:
                case PASSPORT_DATA_PAGE_BACK:
                    return PASSPORT;
                case IDENTITY_CARD_TD1_FRONT:
                case IDENTITY_CARD_TD1_BACK:
                    return IDENTITY_CARD_TD1;
                case IDENTITY_CARD_TD2_FRONT:
                case IDENTITY_CARD_TD2_BACK:
                    return IDENTITY_CARD_TD2;
                case CNIS_FRONT:
                case CNIS_BACK:
                    return CNIS;
                case EU_DRIVING_LICENCE_FRONT:
                    return EU_DRIVING_LICENCE;
                case DRIVING_LICENCE_FRONT:
                case DRIVING_LICENCE_BACK:
                    return DRIVING_LICENCE;
                case MACHINE_READABLE_VISA_TYPE_A:
                    return MACHINE_READABLE_VISA_TYPE_A;
                case MACHINE_READABLE_VISA_TYPE_B:
                    return MACHINE_READABLE_VISA_TYPE_B;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        /**
         * Converts a DocumentType to InternalDocumentType.
         *
         * @param documentType The DocumentType to convert.
         * @return The corresponding InternalDocumentType.
         */
        @NonNull
        public InternalDocumentType fromDocumentType(@NonNull DocumentType documentType) {
            // No DocumentType maps to either visa type, so visa values arise only from
            // fromPageType.
            switch (documentType) {
                case PASSPORT:
                    return PASSPORT;
                case IDENTITY_CARD_TD1:
                    return IDENTITY_CARD_TD1;
                case IDENTITY_CARD_TD2:
                    return IDENTITY_CARD_TD2;
                case CNIS:
                    return CNIS;
                case EU_DRIVING_LICENCE:
                    return EU_DRIVING_LICENCE;
                case DRIVING_LICENCE:
                    return DRIVING_LICENCE;
                // Any DocumentType without a case here throws NoWhenBranchMatchedException rather
                // than returning a default.
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        /**
         * Constructs from a List of DocumentType.
         *
         * @param documentTypes The List of DocumentType to construct.
         * @return A List of InternalDocumentType.
         */
        @NonNull
        public List<InternalDocumentType> fromDocumentTypes(@NonNull List<? extends DocumentType> documentTypes) {
            // collectionSizeOrDefault returns the list size for any Collection, so the fallback of
            // 10 only sizes non-collection iterables. Order and duplicates are kept; an empty list
            // gives an empty result.
            List<InternalDocumentType> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(documentTypes, 10));
            for (DocumentType it : documentTypes) {
                // One unmapped element throws and aborts the whole conversion; no partial list is
                // returned.
                result.add(fromDocumentType(it));
            }
            return result;
        }

        /**
         * Constructs from a List of PageType.
         *
         * @param pageTypes The List of PageType to construct.
         * @return A List of InternalDocumentType.
         */
        @NonNull
        public List<InternalDocumentType> fromPageTypes(@NonNull List<? extends PageType> pageTypes) {
            // Pages map one to one, so the front and back of one document yield that type twice;
            // there is no deduplication. An empty list gives an empty result.
            List<InternalDocumentType> result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pageTypes, 10));
            for (PageType it : pageTypes) {
                result.add(fromPageType(it));
            }
            return result;
        }
    }
}
