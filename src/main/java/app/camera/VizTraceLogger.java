/*
 * Forwards capture diagnostics for one session to a remote logger. Errors are logged at SEVERE
 * level, and traces and page captures are routed by page type: front, back or custom. Version
 * names are stored in the session's Lib record, which is created and attached on first use and
 * then logged. send delegates to the remote logger's send.
 */
package app.camera;

import android.content.Context;

import java.util.logging.Level;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import document.trace.TraceRecorder;
import nl.galtatia.logging.VizImageType;
import nl.galtatia.logging.android.RemoteLogger;
import nl.galtatia.mrtd.model.Lib;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.ocr.vizcapture.api.PageType;

public final class VizTraceLogger {

    private final ReadIDSession session;
    private final RemoteLogger remoteLogger;

    public VizTraceLogger(ReadIDSession readIDSession, RemoteLogger remoteLogger) {
        Intrinsics.checkNotNullParameter(readIDSession, "readIDSession");
        Intrinsics.checkNotNullParameter(remoteLogger, "remoteLogger");
        this.session = readIDSession;
        this.remoteLogger = remoteLogger;
    }

    /**
     * Builds the remote logger from the context and the same session.
     */
    public VizTraceLogger(Context context, ReadIDSession readIDSession) {
        this(readIDSession, RemoteLogger.Companion.create(context, readIDSession));
    }

    /**
     * Stores a new Lib on the session when none exists, so later calls update that same object.
     */
    private Lib getOrCreateLib() {
        Lib lib = session.getLib();
        if (lib == null) {
            lib = new Lib();
            session.setLib(lib);
        }
        return lib;
    }

    public void logError(Throwable error) {
        Intrinsics.checkNotNullParameter(error, "error");
        remoteLogger.log(Level.SEVERE, error);
    }

    private VizImageType toLogPageType(PageType pageType) {
        switch (pageType) {
            case FRONT: return VizImageType.FRONT;
            case BACK: return VizImageType.BACK;
            case CUSTOM: return VizImageType.CUSTOM;
            // Any PageType value other than the three mapped here throws.
            default: throw new NoWhenBranchMatchedException();
        }
    }

    public void logTrace(PageType pageType, TraceRecorder vizTraceLog) {
        Intrinsics.checkNotNullParameter(pageType, "pageType");
        Intrinsics.checkNotNullParameter(vizTraceLog, "vizTraceLog");
        // buildLogData is called on every log, so what is logged is the recorder's state at that
        // moment.
        remoteLogger.log(toLogPageType(pageType), vizTraceLog.buildLogData());
    }

    public void logVersions(String coreVersionName, String ocrVersionName) {
        Intrinsics.checkNotNullParameter(coreVersionName, "coreVersionName");
        Intrinsics.checkNotNullParameter(ocrVersionName, "ocrVersionName");
        Lib lib = getOrCreateLib();
        lib.setCoreVersion(coreVersionName);
        lib.setOCRVersion(ocrVersionName);
        // Logs the whole Lib, including any fields set on it elsewhere.
        remoteLogger.log(lib);
    }

    public void logPage(PageType pageType, VIZCapture vizCapture, VIZImage vizImage) {
        Intrinsics.checkNotNullParameter(pageType, "pageType");
        Intrinsics.checkNotNullParameter(vizCapture, "vizCapture");
        Intrinsics.checkNotNullParameter(vizImage, "vizImage");
        switch (pageType) {
            case FRONT:
                remoteLogger.logFront(vizCapture, vizImage);
                return;
            case BACK:
                remoteLogger.logBack(vizCapture, vizImage);
                return;
            case CUSTOM:
                remoteLogger.logCustom(vizCapture, vizImage);
                return;
            // Other page types are ignored here without error, unlike toLogPageType, which throws
            // for them.
            default:
        }
    }

    public void send() {
        remoteLogger.send();
    }
}
