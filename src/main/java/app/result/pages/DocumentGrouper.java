/*
 * Sorts a list of allowed document types into labelled groups, one per group id, created in the
 * order their first type appears. groupDocumentTypes maps each type to a group id with
 * groupForType. addToGroup then finds or creates that group in a shared result list and adds the
 * type, with extra rules for driving licences, CNIS and TD1 identity cards. A group's label comes
 * from resourceForGroup when the group is created.
 */
package app.result.pages;

import com.pelmelin.core.configuration.InternalDocumentType;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import resources.GroupTypes;
import resources.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DocumentGrouper {
    public static final DocumentGrouper instance = new DocumentGrouper();

    /**
     * Maps a group id to its label string resource; any id other than the five known groups yields
     * 0.
     */
    private final int resourceForGroup(int groupId) {
        if (groupId == GroupTypes.PASSPORT) {
            return Strings.passport_group_label;
        }
        if (groupId == GroupTypes.ID_CARD) {
            return Strings.id_card_group_label;
        }
        if (groupId == GroupTypes.CNIS) {
            return Strings.cnis_group_label;
        }
        if (groupId == GroupTypes.DRIVING_LICENCE) {
            return Strings.driving_licence_group_label;
        }
        return groupId == GroupTypes.VISA ? Strings.visa_group_label : 0;
    }

    private DocumentGrouper() {
    }

    /**
     * A type without a case here throws NoWhenBranchMatchedException instead of returning a group.
     */
    private final int groupForType(InternalDocumentType internalDocumentType) {
        switch (internalDocumentType) {
            case PASSPORT:
                return GroupTypes.PASSPORT;
            case IDENTITY_CARD_TD1:
            case IDENTITY_CARD_TD2:
                return GroupTypes.ID_CARD;
            case CNIS:
                return GroupTypes.CNIS;
            case EU_DRIVING_LICENCE:
            case DRIVING_LICENCE:
                return GroupTypes.DRIVING_LICENCE;
            case MACHINE_READABLE_VISA_TYPE_A:
            case MACHINE_READABLE_VISA_TYPE_B:
                return GroupTypes.VISA;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Builds a fresh list on each call, so an empty input gives an empty result. Types whose group
     * id is 0 are skipped.
     */
    public static final List<DocumentGroup> groupDocumentTypes(List<? extends InternalDocumentType> list) {
        Intrinsics.checkNotNullParameter(list, "allowedInternalDocumentTypes");
        List<DocumentGroup> arrayList = new ArrayList<>();
        for (InternalDocumentType internalDocumentType : list) {
            DocumentGrouper documentGrouper = instance;
            int groupForType = documentGrouper.groupForType(internalDocumentType);
            if (groupForType != 0) {
                documentGrouper.addToGroup(arrayList, groupForType, internalDocumentType, list);
            }
        }
        return arrayList;
    }

    /**
     * Mutates list in place: the group may be created here, and a TD1 type can also land in an
     * existing CNIS group. Worked order: for [TD1, CNIS], TD1 creates the ID card group; CNIS then
     * creates its group, finds TD1 in the ID card group and adds TD1 before CNIS, giving [TD1,
     * CNIS]. For [CNIS, TD1], the CNIS group gets TD1 when TD1 arrives, giving [CNIS, TD1].
     */
    private final void addToGroup(List<DocumentGroup> list, int groupId, InternalDocumentType internalDocumentType, List<? extends InternalDocumentType> allowedTypes) {
        DocumentGroup orCreateGroup = getOrCreateGroup(list, groupId);
        // Driving licence groups take EU licences along; CNIS and TD1 cards share groups both ways
        if (internalDocumentType == InternalDocumentType.DRIVING_LICENCE) {
            // The EU licence joins only when it is itself allowed; if it is processed later in its
            // own right, addType drops the duplicate.
            InternalDocumentType euDrivingLicence = InternalDocumentType.EU_DRIVING_LICENCE;
            if (allowedTypes.contains(euDrivingLicence)) {
                orCreateGroup.addType(euDrivingLicence);
            }
        } else if (internalDocumentType == InternalDocumentType.CNIS) {
            if (hasTd1InGroup(list)) {
                orCreateGroup.addType(InternalDocumentType.IDENTITY_CARD_TD1);
            }
        } else if (internalDocumentType == InternalDocumentType.IDENTITY_CARD_TD1) {
            DocumentGroup findGroup = findGroup(list, GroupTypes.CNIS);
            if (findGroup != null) {
                findGroup.addType(internalDocumentType);
            }
        }
        // Added last, so a type pulled in above, such as the EU licence, sits ahead of the current
        // type within its group.
        orCreateGroup.addType(internalDocumentType);
    }

    private final DocumentGroup getOrCreateGroup(List<DocumentGroup> list, int groupId) {
        DocumentGroup findGroup = findGroup(list, groupId);
        if (findGroup != null) {
            return findGroup;
        }
        DocumentGroup documentGroup = new DocumentGroup(groupId, resourceForGroup(groupId));
        list.add(documentGroup);
        return documentGroup;
    }

    /**
     * Linear scan that returns the first group with a matching id, or null. Ids stay unique
     * because groups are only added to the list through getOrCreateGroup.
     */
    private final DocumentGroup findGroup(List<DocumentGroup> list, int groupId) {
        Object found;
        Iterator<DocumentGroup> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                found = null;
                break;
            }
            found = it.next();
            if (((DocumentGroup) found).getGroupId() == groupId) {
                break;
            }
        }
        return (DocumentGroup) found;
    }

    /**
     * True only when an ID card group already holds a TD1 type; TD1 in any other group does not
     * count.
     */
    private final boolean hasTd1InGroup(List<DocumentGroup> list) {
        Object found = null;
        Iterator<DocumentGroup> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            DocumentGroup documentGroup = (DocumentGroup) next;
            if (documentGroup.getGroupId() == GroupTypes.ID_CARD && documentGroup.getTypes().contains(InternalDocumentType.IDENTITY_CARD_TD1)) {
                found = next;
                break;
            }
        }
        if (found == null) {
            return false;
        }
        return true;
    }
}
