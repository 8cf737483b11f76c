/*
 * Looks up where the NFC chip sits on a phone and in an identity document, and whether a document
 * has a chip, through DeviceInfoDB and DocumentInfoDB. Every public lookup checks that callback is
 * non-null and passes its query to a database method with a lambda. That lambda replaces a null
 * answer with a fallback value and posts the result through handler. The callback therefore runs
 * as a posted message on the handler's looper, never inline. The Context constructor binds that
 * looper to the main thread, while the second constructor lets the databases and handler be
 * supplied from outside.
 */
package nl.galtatia.nfclocation;

import app.db.DeviceInfoDB;
import app.db.DocumentInfoDB;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.ReadIDSession;

import kotlin.text.StringsKt;

@Keep
public final class NFCLocationManager {
    public static final Companion Companion = new Companion(null);
    /**
     * Fallbacks used when a lookup yields null or cannot be run: chip support becomes UNKNOWN, the
     * device position BACK_TOP_MIDDLE and the document position PASSPORT_FRONT_MIDDLE.
     */
    public static final NFCChipSupport DEFAULT_CHIP_SUPPORT = NFCChipSupport.UNKNOWN;
    public static final DeviceNFCLocation DEFAULT_DEVICE_CHIP_LOCATION = DeviceNFCLocation.BACK_TOP_MIDDLE;
    public static final DocNFCLocation DEFAULT_DOCUMENT_CHIP_LOCATION = DocNFCLocation.PASSPORT_FRONT_MIDDLE;
    private final DeviceInfoDB deviceDB;
    private final DocumentInfoDB documentDB;
    private final Handler handler;

    /**
     * Receives the result of one lookup; each path through a lookup method ends in one
     * invokeCallback call.
     */
    public interface ResultCallback<T> {
        void onResult(T t);
    }

    @Keep
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Posting rather than calling directly makes the callback run on the handler's looper,
     * whichever thread the database lambda is invoked on.
     */
    private final <T> void invokeCallback(ResultCallback<T> callback, T value) {
        this.handler.post(()  ->  {
            callback.onResult(value);
        });
    }

    /**
     * manufacturer and model are passed to the device database without a null check; a null answer
     * becomes DEFAULT_DEVICE_CHIP_LOCATION.
     */
    public final void getDeviceNFCLocation(String manufacturer, String model, ResultCallback<DeviceNFCLocation> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.deviceDB.lookupDeviceLocation(manufacturer, model, location -> {
            DeviceNFCLocation device_chip_location;
            if (location != null) {
                device_chip_location = location;
            } else {
                device_chip_location = DEFAULT_DEVICE_CHIP_LOCATION;
            }
            invokeCallback(callback, device_chip_location);
        });
    }

    /**
     * Looks the document up by its holder details; when the database reports null,
     * DEFAULT_CHIP_SUPPORT (UNKNOWN) is delivered instead.
     */
    public final void getDocNFCChipSupport(String countryCode, String docType, String docNumber, String dateOfBirth, ResultCallback<NFCChipSupport> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.documentDB.getChipSupportByDetails(countryCode, docType, docNumber, dateOfBirth, chipSupport -> {
            NFCChipSupport doc_chip_support;
            if (chipSupport != null) {
                doc_chip_support = chipSupport;
            } else {
                doc_chip_support = DEFAULT_CHIP_SUPPORT;
            }
            invokeCallback(callback, doc_chip_support);
        });
    }

    /**
     * Same detail-based lookup, here for the chip position, with DEFAULT_DOCUMENT_CHIP_LOCATION as
     * the fallback.
     */
    public final void getDocNFCLocation(String countryCode, String docType, String docNumber, String dateOfBirth, ResultCallback<DocNFCLocation> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.documentDB.getDocLocationByDetails(countryCode, docType, docNumber, dateOfBirth, location -> {
            DocNFCLocation doc_chip_location;
            if (location != null) {
                doc_chip_location = location;
            } else {
                doc_chip_location = DEFAULT_DOCUMENT_CHIP_LOCATION;
            }
            invokeCallback(callback, doc_chip_location);
        });
    }

    /**
     * Overload keyed by a chip index given as text, instead of by holder details.
     */
    public final void getDocNFCChipSupport(String countryCode, String docType, String chipIndex, ResultCallback<NFCChipSupport> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        // toIntOrNull yields null for text that is not a decimal int. So "3" queries index 3,
        // while "3a", "" or a null chipIndex skip the database and deliver DEFAULT_CHIP_SUPPORT.
        Integer j = (chipIndex != null) ? StringsKt.toIntOrNull(chipIndex) : null;
        if (j != null) {
            this.documentDB.getChipSupport(countryCode, docType, j, chipSupport -> {
                NFCChipSupport doc_chip_support;
                if (chipSupport != null) {
                    doc_chip_support = chipSupport;
                } else {
                    doc_chip_support = DEFAULT_CHIP_SUPPORT;
                }
                invokeCallback(callback, doc_chip_support);
            });
        } else {
            // Still posted through handler, so callers see the same threading as on the database
            // path.
            invokeCallback(callback, DEFAULT_CHIP_SUPPORT);
        }
    }

    /**
     * Index-based position lookup; unlike the detail-based overload, both a null answer and an
     * unparsable index fall back to DocNFCLocation.EDL rather than DEFAULT_DOCUMENT_CHIP_LOCATION.
     */
    public final void getDocNFCLocation(String countryCode, String docType, String chipIndex, ResultCallback<DocNFCLocation> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");

        Integer j = (chipIndex != null) ? StringsKt.toIntOrNull(chipIndex) : null;
        if (j != null) {
            this.documentDB.getDocLocation(countryCode, docType, j, location -> {
                DocNFCLocation doc_chip_location;
                if (location != null) {
                    doc_chip_location = location;
                } else {
                    doc_chip_location = DocNFCLocation.EDL;
                }
                invokeCallback(callback, doc_chip_location);
            });
        } else {
            invokeCallback(callback, DocNFCLocation.EDL);
        }
    }

    /**
     * Builds both databases from the same context and session and binds handler to the main
     * looper, so every callback runs on the main thread.
     */
    public NFCLocationManager(Context context, ReadIDSession session) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(session, "readIDSession");

        this.deviceDB = new DeviceInfoDB(context, session);
        this.documentDB = new DocumentInfoDB(context, session);
        this.handler = new Handler(Looper.getMainLooper());
    }


    /**
     * Takes ready-made collaborators; callbacks run on whatever looper mainThreadHandler is bound
     * to.
     */
    public NFCLocationManager(DeviceInfoDB deviceDB, DocumentInfoDB documentDB, Handler mainThreadHandler) {

        Intrinsics.checkNotNullParameter(deviceDB, "deviceDB");

        Intrinsics.checkNotNullParameter(documentDB, "documentDB");

        Intrinsics.checkNotNullParameter(mainThreadHandler, "handler");

        this.deviceDB = deviceDB;
        this.documentDB = documentDB;
        this.handler = mainThreadHandler;
    }

}
