/*
 * Final result of a VIZ scan, extending BaseResult with the session it receives. It adds the
 * parsed MRZ data, front and back capture results, the NFC access key, document info, NFC chip
 * support, and the NFC locations on the document and the device. Every field is final and returned
 * unchanged by its getter.
 */
package com.pelmelin.mrz.results;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.NFCAccessKey;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.DeviceNFCLocation;
import com.pelmelin.core.results.DocumentNFCLocation;
import com.pelmelin.core.results.NFCChipSupport;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.engine.mrz.MRZData;

@Keep
public class VIZResult extends BaseResult {

    // MRZ data
    private final MRZData mrzData;

    // Result
    private final CaptureResult frontCaptureResult;
    private final CaptureResult backCaptureResult;

    // NFC
    private final NFCAccessKey nfcAccessKey;

    // Document info
    private final DocumentInfo documentInfo;

    // NFC info
    private final NFCChipSupport nfcChipSupport;
    private final DocumentNFCLocation documentNFCLocation;
    private final DeviceNFCLocation deviceNFCLocation;

    /**
     * Package-private, so code outside this package cannot call it; among the shown code, that
     * code builds results through VIZResultFactory. The session goes to BaseResult and everything
     * else is stored here without checks.
     */
    VIZResult(
            ReadIDSession session,
            MRZData mrzData,
            CaptureResult frontCaptureResult,
            CaptureResult backCaptureResult,
            NFCAccessKey nfcAccessKey,
            DocumentInfo documentInfo,
            NFCChipSupport nfcChipSupport,
            DocumentNFCLocation documentNFCLocation,
            DeviceNFCLocation deviceNFCLocation
    ) {
        super(session);
        this.mrzData = mrzData;
        this.frontCaptureResult = frontCaptureResult;
        this.backCaptureResult = backCaptureResult;
        this.nfcAccessKey = nfcAccessKey;
        this.documentInfo = documentInfo;
        this.nfcChipSupport = nfcChipSupport;
        this.documentNFCLocation = documentNFCLocation;
        this.deviceNFCLocation = deviceNFCLocation;
    }

    /**
     * No field is checked for null, so the back capture result may be null and callers should
     * check it before use.
     */
    public CaptureResult getBackCaptureResult() {
        return backCaptureResult;
    }

    public DeviceNFCLocation getDeviceNFCLocation() {
        return deviceNFCLocation;
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public DocumentNFCLocation getDocumentNFCLocation() {
        return documentNFCLocation;
    }

    public CaptureResult getFrontCaptureResult() {
        return frontCaptureResult;
    }

    public MRZData getMRZData() {
        return mrzData;
    }

    public NFCAccessKey getNFCAccessKey() {
        return nfcAccessKey;
    }

    public NFCChipSupport getNFCChipSupport() {
        return nfcChipSupport;
    }

}
