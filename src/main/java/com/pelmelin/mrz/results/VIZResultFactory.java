/*
 * Public entry point for building VIZResult objects, whose constructor is package-private, passing
 * every argument straight through.
 */
package com.pelmelin.mrz.results;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.NFCAccessKey;
import com.pelmelin.core.results.DeviceNFCLocation;
import com.pelmelin.core.results.DocumentNFCLocation;
import com.pelmelin.core.results.NFCChipSupport;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.ocr.engine.mrz.MRZData;

public final class VIZResultFactory {
    /**
     * Eagerly created single instance. The private constructor stops any other instance from being
     * made.
     */
    public static final VIZResultFactory INSTANCE = new VIZResultFactory();

    private VIZResultFactory() {
    }

    public final VIZResult createVIZResult(ReadIDSession session, MRZData mrzData,
                                           CaptureResult captureResult, CaptureResult captureResult2, NFCAccessKey nfcAccessKey, DocumentInfo documentInfo, NFCChipSupport nfcChipSupport, DocumentNFCLocation documentNFCLocation, DeviceNFCLocation deviceNFCLocation) {
        // captureResult becomes the front capture and captureResult2 the back, matching
        // VIZResult's parameter order, so swapping them mixes up the two sides.
        return new VIZResult(session, mrzData, captureResult, captureResult2, nfcAccessKey, documentInfo, nfcChipSupport, documentNFCLocation, deviceNFCLocation);
    }
}
