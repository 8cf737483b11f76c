/*
 * Answers three asynchronous questions: where the phone's NFC antenna sits, where the document's
 * chip sits, and whether the document has a usable chip. Each public query first checks by class
 * name that NFCLocationManager is present and that its inputs are non-null. If not, it logs why
 * and passes a default straight to the callback; otherwise it asks the manager and converts the
 * library's enum into this package's enum inside a static lambda. Unmapped library values fall
 * back to the same defaults, so callers always receive a value through their callback. The class
 * holds no state and is reached through the INSTANCE singleton.
 */
package com.pelmelin.core.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.results.DeviceNFCLocation;
import com.pelmelin.core.results.DocumentNFCLocation;
import com.pelmelin.core.results.NFCChipSupport;

import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.nfclocation.DocNFCLocation;
import nl.galtatia.nfclocation.NFCLocationManager;

import kotlin.text.StringsKt;

@Keep
public final class ChipUtils {

    /**
     * Tag for every warning logged by the fallback paths.
     */
    private static final String TAG = "ChipUtils";

    /**
     * Stateless singleton; the static callback lambdas reach the conversion methods through it.
     */
    public static final ChipUtils INSTANCE = new ChipUtils();

    private ChipUtils() {

    }

    /**
     * Maps the library's device location to this package's enum name for name. FRONT_TOP_LEFT is
     * handled by the outer switch and the back positions by the inner one. Any other value becomes
     * the default BACK_TOP_MIDDLE.
     */
    private final DeviceNFCLocation convertDeviceNFCLocation(nl.galtatia.nfclocation.DeviceNFCLocation deviceNFCLocation) {

        DeviceNFCLocation converted;
        switch (deviceNFCLocation) {
            case FRONT_TOP_LEFT:
                converted = DeviceNFCLocation.FRONT_TOP_LEFT;
                break;
            default:
                switch (deviceNFCLocation) {
                    case BACK_TOP_LEFT:
                        converted = DeviceNFCLocation.BACK_TOP_LEFT;
                        break;
                    case BACK_TOP_MIDDLE:
                        converted = DeviceNFCLocation.BACK_TOP_MIDDLE;
                        break;
                    case BACK_TOP_RIGHT:
                        converted = DeviceNFCLocation.BACK_TOP_RIGHT;
                        break;
                    case BACK_ABOVE_MIDDLE_LEFT:
                        converted = DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT;
                        break;
                    case BACK_ABOVE_MIDDLE:
                        converted = DeviceNFCLocation.BACK_ABOVE_MIDDLE;
                        break;
                    case BACK_ABOVE_MIDDLE_RIGHT:
                        converted = DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT;
                        break;
                    case BACK_MIDDLE_LEFT:
                        converted = DeviceNFCLocation.BACK_MIDDLE_LEFT;
                        break;
                    case BACK_MIDDLE:
                        converted = DeviceNFCLocation.BACK_MIDDLE;
                        break;
                    case BACK_MIDDLE_RIGHT:
                        converted = DeviceNFCLocation.BACK_MIDDLE_RIGHT;
                        break;
                    case BACK_BOTTOM_LEFT:
                        converted = DeviceNFCLocation.BACK_BOTTOM_LEFT;
                        break;
                    case BACK_BOTTOM_MIDDLE:
                        converted = DeviceNFCLocation.BACK_BOTTOM_MIDDLE;
                        break;
                    case BACK_BOTTOM_RIGHT:
                        converted = DeviceNFCLocation.BACK_BOTTOM_RIGHT;
                        break;
                    default:
                        // Library values with no counterpart here use the same default as the
                        // no-lookup path.
                        converted = getDefaultDeviceNFCLocation();
                        break;
                }
        }
        return converted;
    }

    /**
     * Maps the library's document chip location to this package's enum. PASSPORT_FRONT_MIDDLE is
     * not copied directly but goes through the code-based default. For example, that value with
     * document code "ID" yields IDENTITY_CARD_MIDDLE, not a passport position.
     */
    private final DocumentNFCLocation convertDocNFCLocation(DocNFCLocation docNFCLocation, DocumentInfo documentInfo) {

        DocumentNFCLocation documentNFCLocation;
        switch (docNFCLocation) {
            case PASSPORT_FRONT_MIDDLE:
                documentNFCLocation = getDefaultDocumentNFCLocation(documentInfo);
                break;
            case PASSPORT_FRONT_LOW:
                documentNFCLocation = DocumentNFCLocation.PASSPORT_FRONT_LOW;
                break;
            case PASSPORT_INNER_BACK_MIDDLE:
                documentNFCLocation = DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE;
                break;
            // Card and driving-licence results both map to the centre position of their document
            // type.
            case ID_CARD:
                documentNFCLocation = DocumentNFCLocation.IDENTITY_CARD_MIDDLE;
                break;
            case EDL:
                documentNFCLocation = DocumentNFCLocation.EU_DRIVING_LICENCE_MIDDLE;
                break;
            default:
                // Unlisted values are resolved from the document code, the same as
                // PASSPORT_FRONT_MIDDLE.
                documentNFCLocation = getDefaultDocumentNFCLocation(documentInfo);
                break;
        }
        return documentNFCLocation;
    }


    /**
     * The three definite answers are copied directly; any other library value goes to a local rule
     * based on document code and country. documentInfo is dereferenced here without a null check,
     * which holds because both public callers return early when it is null.
     */
    private final NFCChipSupport convertNFCChipSupport(nl.galtatia.mrtd.model.NFCChipSupport support, DocumentInfo documentInfo) {
        NFCChipSupport chipSupport;
        switch (support) {
            case SUPPORTED:
                chipSupport = NFCChipSupport.SUPPORTED;
                break;
            case UNSUPPORTED:
                chipSupport = NFCChipSupport.UNSUPPORTED;
                break;
            case NO_NFC_CHIP:
                chipSupport = NFCChipSupport.NO_NFC_CHIP;
                break;
            default:
                String documentCode = documentInfo.getDocumentCode();
                String issuingCountry = documentInfo.getIssuingCountry();
                // Case-sensitive rules: code "ID" or "D1" issued by "FRA" counts as having no
                // chip, and so does any code starting with uppercase "V" from any country.
                // Example: "VX"/"DEU" gives NO_NFC_CHIP, "vx" gives UNKNOWN, and "ID"/"DEU" gives
                // UNKNOWN.
                if ((Intrinsics.areEqual("ID", documentCode) && Intrinsics.areEqual("FRA", issuingCountry)) || (Intrinsics.areEqual("D1", documentCode) && Intrinsics.areEqual("FRA", issuingCountry)) || (documentCode != null && StringsKt.startsWith(documentCode, "V", false))) {
                    chipSupport = NFCChipSupport.NO_NFC_CHIP;
                } else {
                    chipSupport = getDefaultNFCChipSupport();
                }
                break;
        }
        return chipSupport;
    }

    /**
     * Fixed device fallback, used when no lookup is possible or the library answer is unmapped.
     */
    public final DeviceNFCLocation getDefaultDeviceNFCLocation() {
        return DeviceNFCLocation.BACK_TOP_MIDDLE;
    }

    /**
     * Chooses the chip position from the first letter of the document code, ignoring case. D is
     * checked first and gives driving licence; A, C, I, T and X give identity card; anything else
     * gives passport front. A null documentInfo or a null code gives passport front. Examples:
     * "d1" gives EU_DRIVING_LICENCE_MIDDLE, "IR" gives IDENTITY_CARD_MIDDLE, and "P" gives
     * PASSPORT_FRONT_MIDDLE.
     */
    public final DocumentNFCLocation getDefaultDocumentNFCLocation(DocumentInfo documentInfo) {

        DocumentNFCLocation documentNFCLocation;
        String code = "";
        if (documentInfo == null) {
            return DocumentNFCLocation.PASSPORT_FRONT_MIDDLE;
        }
        String documentCode = documentInfo.getDocumentCode();
        if (documentCode != null) {
            code = documentCode;
        }
        if (StringsKt.startsWith(code, "D", true)) {
            documentNFCLocation = DocumentNFCLocation.EU_DRIVING_LICENCE_MIDDLE;
        } else if (StringsKt.startsWith(code, "A", true) || StringsKt.startsWith(code, "C", true) || StringsKt.startsWith(code, "I", true) || StringsKt.startsWith(code, "T", true) || StringsKt.startsWith(code, "X", true)) {
            documentNFCLocation = DocumentNFCLocation.IDENTITY_CARD_MIDDLE;
        } else {
            documentNFCLocation = DocumentNFCLocation.PASSPORT_FRONT_MIDDLE;
        }
        return documentNFCLocation;
    }

    /**
     * UNKNOWN is returned when chip support cannot be looked up or the library answer is unmapped.
     */
    public final NFCChipSupport getDefaultNFCChipSupport() {
        return NFCChipSupport.UNKNOWN;
    }

    /**
     * Only the callback must be non-null; a null context or session leads to the default location
     * rather than an exception. In the fallback path the callback runs before this method returns.
     */
    public final void getDeviceNFCLocation(Context context, ReadIDSession readIDSession, final DeviceNFCLocationResultCallback deviceNFCLocationResultCallback) {

        boolean hasNfcLocation;
        Intrinsics.checkNotNullParameter(deviceNFCLocationResultCallback, "deviceNFCLocationResultCallback");
        // Looking the manager class up by name lets this code run without the optional NFC
        // location dependency on the classpath.
        if (ReflectionUtils.getClassByName("nl.galtatia.nfclocation.NFCLocationManager", false) != null) {
            hasNfcLocation = true;
        } else {
            hasNfcLocation = false;
        }
        if (!hasNfcLocation || context == null || readIDSession == null) {
            DeviceNFCLocation defaultDeviceNFCLocation = getDefaultDeviceNFCLocation();
            // The logged reason is the first failing check, in the same order as the condition
            // above.
            if (!hasNfcLocation) {
                LogUtils.w(TAG, "Returning default (DocumentNFCLocation." + defaultDeviceNFCLocation + "), because ReadID-UI NFC dependency is missing!");
            } else if (context == null) {
                LogUtils.w(TAG, "Returning default (DocumentNFCLocation." + defaultDeviceNFCLocation + "), because context is null!");
            } else {
                LogUtils.w(TAG, "Returning default (DocumentNFCLocation." + defaultDeviceNFCLocation + "), because readIDSession is null!");
            }
            deviceNFCLocationResultCallback.onResult(defaultDeviceNFCLocation);
            return;
        }
        // The device is identified to the manager by Build.MANUFACTURER and Build.MODEL; the
        // library's answer is converted before it reaches the caller.
        new NFCLocationManager(context, readIDSession).getDeviceNFCLocation(Build.MANUFACTURER, Build.MODEL,
                deviceNFCLocation -> getDeviceNFCLocation$lambda$4(deviceNFCLocationResultCallback, deviceNFCLocation));
    }

    /**
     * Same pattern as the device query, but documentInfo is also required. The fallback location
     * is still derived from documentInfo, which gives passport front when documentInfo is null.
     */
    public final void getDocumentNFCLocation(Context context, ReadIDSession readIDSession, final DocumentInfo documentInfo, final DocumentNFCLocationResultCallback documentNFCLocationResultCallback) {

        boolean hasNfcLocation;
        Intrinsics.checkNotNullParameter(documentNFCLocationResultCallback, "documentNFCLocationResultCallback");
        if (ReflectionUtils.getClassByName("nl.galtatia.nfclocation.NFCLocationManager", false) != null) {
            hasNfcLocation = true;
        } else {
            hasNfcLocation = false;
        }
        if (!hasNfcLocation || context == null || readIDSession == null || documentInfo == null) {
            DocumentNFCLocation defaultDocumentNFCLocation = getDefaultDocumentNFCLocation(documentInfo);
            if (!hasNfcLocation) {
                LogUtils.w(TAG, "Returning default (DocumentNFCLocation." + defaultDocumentNFCLocation + "), because ReadID-UI NFC dependency is missing!");
            } else if (context == null) {
                LogUtils.w(TAG, "Returning default (DocumentNFCLocation." + defaultDocumentNFCLocation + "), because context is null!");
            } else if (readIDSession == null) {
                LogUtils.w(TAG, "Returning default (DocumentNFCLocation." + defaultDocumentNFCLocation + "), because readIDSession is null!");
            } else {
                LogUtils.w(TAG, "Returning default (DocumentNFCLocation." + defaultDocumentNFCLocation + "), because documentInfo is null!");
            }
            documentNFCLocationResultCallback.onResult(defaultDocumentNFCLocation);
            return;
        }
        NFCLocationManager manager = new NFCLocationManager(context, readIDSession);
        // An EDL version selects the lookup by code, country and that version; without one, the
        // lookup uses code, country, date of birth and date of expiry.
        if (documentInfo.getEDLVersion() != null) {
            manager.getDocNFCLocation(documentInfo.getDocumentCode(), documentInfo.getIssuingCountry(), documentInfo.getEDLVersion(),
                    docNFCLocation -> getDocumentNFCLocation$lambda$2(documentNFCLocationResultCallback, documentInfo, docNFCLocation));
        } else {
            new NFCLocationManager(context, readIDSession).getDocNFCLocation(documentInfo.getDocumentCode(), documentInfo.getIssuingCountry(), documentInfo.getDateOfBirth(), documentInfo.getDateOfExpiry(),
                    docNFCLocation -> getDocumentNFCLocation$lambda$3(documentNFCLocationResultCallback, documentInfo, docNFCLocation));
        }
    }

    /**
     * Same guard-then-query pattern as the location methods, with UNKNOWN as the fallback and the
     * local code-and-country rule applied to unmapped answers.
     */
    public final void getNFCChipSupport(Context context, ReadIDSession readIDSession, final DocumentInfo documentInfo, final ResultCallback resultCallback) {
        boolean hasNfcLocation;
        Intrinsics.checkNotNullParameter(resultCallback, "resultCallback");
        if (ReflectionUtils.getClassByName("nl.galtatia.nfclocation.NFCLocationManager", false) != null) {
            hasNfcLocation = true;
        } else {
            hasNfcLocation = false;
        }
        if (!hasNfcLocation || context == null || readIDSession == null || documentInfo == null) {
            NFCChipSupport defaultNFCChipSupport = getDefaultNFCChipSupport();
            if (!hasNfcLocation) {
                LogUtils.w(TAG, "Returning NFCChipSupport." + defaultNFCChipSupport + ", because ReadID-UI NFC dependency is missing!");
            } else if (context == null) {
                LogUtils.w(TAG, "Returning NFCChipSupport." + defaultNFCChipSupport + ", because context is null!");
            } else if (readIDSession == null) {
                LogUtils.w(TAG, "Returning NFCChipSupport." + defaultNFCChipSupport + ", because readIDSession is null!");
            } else {
                LogUtils.w(TAG, "Returning NFCChipSupport." + defaultNFCChipSupport + ", because documentInfo is null!");
            }
            resultCallback.onResult(defaultNFCChipSupport);
            return;
        }
        final NFCLocationManager manager = new NFCLocationManager(context, readIDSession);
        // The EDL-version branch must return after starting its lookup so the date-based lookup
        // below does not also start and invoke the callback a second time.
        if (documentInfo.getEDLVersion() != null) {
            manager.getDocNFCChipSupport(documentInfo.getDocumentCode(), documentInfo.getIssuingCountry(), documentInfo.getEDLVersion(),
                    nfcChipSupport -> getNFCChipSupport$lambda$0(resultCallback, documentInfo, nfcChipSupport));
            return;
        }
        manager.getDocNFCChipSupport(documentInfo.getDocumentCode(), documentInfo.getIssuingCountry(), documentInfo.getDateOfBirth(), documentInfo.getDateOfExpiry(),
                nfcChipSupport -> getNFCChipSupport$lambda$1(resultCallback, documentInfo, nfcChipSupport));
    }

    /**
     * Rejects a null answer from the manager, then converts it and passes it on.
     */
    private static final void getDeviceNFCLocation$lambda$4(DeviceNFCLocationResultCallback $deviceNFCLocationResultCallback, final nl.galtatia.nfclocation.DeviceNFCLocation deviceNFCLocation) {
        Intrinsics.checkNotNullParameter($deviceNFCLocationResultCallback, "$deviceNFCLocationResultCallback");
        Intrinsics.checkNotNullParameter(deviceNFCLocation, "deviceNFCLocation");
        $deviceNFCLocationResultCallback.onResult(INSTANCE.convertDeviceNFCLocation(deviceNFCLocation));
    }

    /**
     * Converts with documentInfo captured from the call, so PASSPORT_FRONT_MIDDLE and unmapped
     * answers fall back by document code.
     */
    private static final void getDocumentNFCLocation$lambda$2(DocumentNFCLocationResultCallback $documentNFCLocationResultCallback, DocumentInfo documentInfo, DocNFCLocation docNFCLocation) {
        Intrinsics.checkNotNullParameter($documentNFCLocationResultCallback, "$documentNFCLocationResultCallback");
        Intrinsics.checkNotNullParameter(docNFCLocation, "docNFCLocation");
        $documentNFCLocationResultCallback.onResult(INSTANCE.convertDocNFCLocation(docNFCLocation, documentInfo));
    }

    /**
     * Date-based branch; the conversion is the same as in the EDL-version branch.
     */
    private static final void getDocumentNFCLocation$lambda$3(DocumentNFCLocationResultCallback $documentNFCLocationResultCallback, DocumentInfo documentInfo, DocNFCLocation docNFCLocation) {
        Intrinsics.checkNotNullParameter($documentNFCLocationResultCallback, "$documentNFCLocationResultCallback");
        Intrinsics.checkNotNullParameter(docNFCLocation, "docNFCLocation");
        $documentNFCLocationResultCallback.onResult(INSTANCE.convertDocNFCLocation(docNFCLocation, documentInfo));
    }

    /**
     * documentInfo is captured non-null, which the local code-and-country rule in the conversion
     * requires.
     */
    private static final void getNFCChipSupport$lambda$0(ResultCallback $resultCallback, DocumentInfo documentInfo, nl.galtatia.mrtd.model.NFCChipSupport nfcChipSupport) {
        Intrinsics.checkNotNullParameter($resultCallback, "$resultCallback");
        Intrinsics.checkNotNullParameter(nfcChipSupport, "nfcChipSupport");
        $resultCallback.onResult(INSTANCE.convertNFCChipSupport(nfcChipSupport, documentInfo));
    }

    /**
     * Date-based counterpart of the EDL-version chip-support callback.
     */
    private static final void getNFCChipSupport$lambda$1(ResultCallback $resultCallback, DocumentInfo documentInfo, nl.galtatia.mrtd.model.NFCChipSupport nfcChipSupport) {
        Intrinsics.checkNotNullParameter($resultCallback, "$resultCallback");
        Intrinsics.checkNotNullParameter(nfcChipSupport, "nfcChipSupport");
        $resultCallback.onResult(INSTANCE.convertNFCChipSupport(nfcChipSupport, documentInfo));
    }

    @Keep
    public interface DeviceNFCLocationResultCallback {
        void onResult(DeviceNFCLocation deviceNFCLocation);
    }

    @Keep
    public interface DocumentNFCLocationResultCallback {
        void onResult(DocumentNFCLocation documentNFCLocation);
    }

    @Keep
    public interface ResultCallback {
        void onResult(NFCChipSupport nfcChipSupport);
    }
}
