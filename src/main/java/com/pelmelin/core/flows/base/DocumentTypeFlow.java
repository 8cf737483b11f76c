/*
 * Holds which document types a flow accepts and whether a personal number is required, through
 * setters that return the same instance for chaining. The varargs setter wraps its arguments in a
 * list and hands them to the list setter, which validates them and then replaces the stored types.
 */
package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentType;

import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

@Keep
public final class DocumentTypeFlow implements DocumentTypeFlowInterface {
    /**
     * Starts as passport only, so a flow that never calls a setter still allows one type.
     */
    private final List<DocumentType> allowedDocumentTypes = CollectionsKt.mutableListOf(new DocumentType[]{DocumentType.PASSPORT});
    private boolean shouldRequirePersonalNumber;

    @Override
    public DocumentTypeFlow setShouldRequirePersonalNumber(boolean shouldRequirePersonalNumber) {
        this.shouldRequirePersonalNumber = shouldRequirePersonalNumber;
        return this;
    }

    @Override
    public DocumentTypeFlow setAllowedDocumentTypes(DocumentType... allowedDocumentTypes) {
        Intrinsics.checkNotNullParameter(allowedDocumentTypes, "allowedDocumentTypes");
        return setAllowedDocumentTypes(CollectionsKt.listOf(allowedDocumentTypes));
    }

    @Override
    public DocumentTypeFlow setAllowedDocumentTypes(List<DocumentType> allowedDocumentTypes) {
        Intrinsics.checkNotNullParameter(allowedDocumentTypes, "allowedDocumentTypes");

        // Both checks throw before clear(), so a rejected call keeps the previous types.
        if (CollectionsKt.contains(allowedDocumentTypes, null)) {
            throw new IllegalArgumentException("Allowed document types cannot contain null values!");
        }
        if (allowedDocumentTypes.isEmpty()) {
            throw new IllegalArgumentException("Allowed document types cannot be empty!");
        }
        this.allowedDocumentTypes.clear();
        // distinct keeps first occurrences in order, so [PASSPORT, PASSPORT] is stored as
        // [PASSPORT].
        this.allowedDocumentTypes.addAll(CollectionsKt.distinct(allowedDocumentTypes));
        return this;
    }

    @Override
    public List<DocumentType> getAllowedDocumentTypes() {
        // A read-only view of the live list, so it shows later setter changes.
        List<DocumentType> list = Collections.unmodifiableList(allowedDocumentTypes);
        Intrinsics.checkNotNullExpressionValue(list, "unmodifiableList(allowedDocumentTypes)");
        return list;
    }

    @Override
    public boolean shouldRequirePersonalNumber() {
        return shouldRequirePersonalNumber;
    }
}
