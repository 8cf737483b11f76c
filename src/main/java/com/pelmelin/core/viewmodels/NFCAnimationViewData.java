/*
 * Extends AnimationViewData with a document type and with device and document NFC location values.
 * All of them are fixed at construction and exposed through final getters.
 */
package com.pelmelin.core.viewmodels;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.results.DeviceNFCLocation;
import com.pelmelin.core.results.DocumentNFCLocation;

@Keep
public final class NFCAnimationViewData extends AnimationViewData {
    private final DeviceNFCLocation deviceNFCLocation;
    private final DocumentNFCLocation docNFCLocation;
    private final InternalDocumentType internalDocumentType;

    /**
     * Arguments are stored as given, with no null checks, so every getter may return null. The
     * parameter order (type, device, document) differs from the order the fields are declared in.
     */
    public NFCAnimationViewData(UIResources uiResources,
                                InternalDocumentType internalDocumentType,
                                DeviceNFCLocation deviceNFCLocation,
                                DocumentNFCLocation documentNFCLocation) {
        super(uiResources);
        this.internalDocumentType = internalDocumentType;
        this.deviceNFCLocation = deviceNFCLocation;
        this.docNFCLocation = documentNFCLocation;
    }

    public final DeviceNFCLocation getDeviceNFCLocation() {
        return deviceNFCLocation;
    }

    public final DocumentNFCLocation getDocNFCLocation() {
        return docNFCLocation;
    }

    public final InternalDocumentType getInternalDocumentType() {
        return internalDocumentType;
    }
}
