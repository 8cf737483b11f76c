/*
 * Holds one document group: its group id, the string resource used as its label, and the distinct
 * document types collected into it in insertion order. DocumentGrouper creates these and fills
 * them through addType.
 */
package app.result.pages;

import com.pelmelin.core.configuration.InternalDocumentType;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class DocumentGroup {
    private final int groupId;
    private final int resourceId;
    private final List<InternalDocumentType> types = new ArrayList();

    public DocumentGroup(int groupId, int resourceId) {
        this.groupId = groupId;
        this.resourceId = resourceId;
    }

    /**
     * Skips types already present, so the overlapping grouping rules leave each type in a group
     * once.
     */
    public final void addType(InternalDocumentType internalDocumentType) {
        Intrinsics.checkNotNullParameter(internalDocumentType, "internalDocumentType");
        if (!this.types.contains(internalDocumentType)) {
            this.types.add(internalDocumentType);
        }
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final List<InternalDocumentType> getTypes() {
        return this.types;
    }

    public final int getResourceId() {
        return this.resourceId;
    }
}
