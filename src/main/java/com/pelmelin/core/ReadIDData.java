/*
 * Holds the state of one document-reading session in static fields shared across the process: the
 * active flow, document info, NFC access key, allowed document types, stored results, the failure
 * and a stack of saved ReadIDSession snapshots. Calls depend on order: setFlow should come before
 * setReadIDSession and resetData, since both read values from the current flow (opaque ID,
 * document info, access key, document types). saveReadIDSessionState pushes snapshots and
 * restoreReadIDSessionState pops them or rewinds to the oldest. Results are kept at most one per
 * exact class.
 */
package com.pelmelin.core;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.DocumentInfo;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.configuration.NFCAccessKey;
import com.pelmelin.core.configuration.PageType;
import com.pelmelin.core.flows.base.DocumentTypeFlowInterface;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface;
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface;
import com.pelmelin.core.results.BaseResult;
import com.pelmelin.core.results.Failure;
import com.pelmelin.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.ReadIDSession.ReadIDSessionState;

/**
 * Data class to be used to store the data that is needed during the session
 */

@Keep
public final class ReadIDData {

    /**
     * Log tag used by resetData.
     */
    private static final String TAG = "ReadIDData";

    /**
     * Keys of internal settings; each is paired with a default of matching type among the
     * constants below.
     */
    public static final String INTERNAL_SETTING_BOOLEAN_AA_ENABLED = "boolean_setting_aa_enabled";
    public static final String INTERNAL_SETTING_BOOLEAN_EAC_CA_ENABLED = "boolean_setting_eac_ca_enabled";
    public static final String INTERNAL_SETTING_INTEGER_MINIMUM_ISO_DEP_TIMEOUT = "integer_setting_minimum_iso_dep_timeout";
    public static final String INTERNAL_SETTING_INTEGER_EXTENDED_LENGTH_MAX_BUFFER_BLOCK_SIZE = "integer_setting_extended_length_max_buffer_block_size";

    public static final boolean INTERNAL_SETTING_DEFAULT_AA_ENABLED = true;
    public static final boolean INTERNAL_SETTING_DEFAULT_EAC_CA_ENABLED = true;
    public static final int INTERNAL_SETTING_DEFAULT_MINIMUM_ISO_DEP_TIMEOUT = 30000;
    public static final int INTERNAL_SETTING_DEFAULT_EXTENDED_LENGTH_MAX_BUFFER_BLOCK_SIZE = 0;

    private static DocumentInfo documentInfo;
    private static Flow flow;
    /**
     * Starts with PASSPORT so getInternalDocumentType has an element before any reset; if
     * setInternalDocumentTypes later gets only nulls or an empty list, the list becomes empty and
     * getInternalDocumentType throws IndexOutOfBoundsException.
     */
    private static final List<InternalDocumentType> internalDocumentTypes = new ArrayList<InternalDocumentType>(Collections.singleton(InternalDocumentType.PASSPORT));
    private static NFCAccessKey nfcAccessKey;
    private static PageType lastPageType;
    private static ReadIDSession readIDSession;
    /**
     * Snapshot stack; index 0 is the oldest entry and is the one kept when rewinding to the
     * initial state.
     */
    private static final List<ReadIDSessionState> readIDSessionStates = new ArrayList<>();

    private static boolean manualInputUsed;
    private static boolean shouldPreventRemoveDocumentDialog;
    private static boolean qrCodeRequired;
    private static boolean fallbackRequired;

    /**
     * Holds at most one entry per concrete class, because setResult replaces any entry of the same
     * exact class.
     */
    private static final List<BaseResult> results = new ArrayList<>();
    private static Failure failure;

    public static void clearReadIDSessionStates() {
        readIDSessionStates.clear();
    }

    public static DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public static Failure getFailure() {
        return failure;
    }

    public static Flow getFlow() {
        return flow;
    }

    public static InternalDocumentType getInternalDocumentType() {
        // The first entry is treated as the primary type.
        return internalDocumentTypes.get(0);
    }

    public static List<InternalDocumentType> getInternalDocumentTypes() {
        // Returns the live list, so changes made by the caller alter the session state directly.
        return internalDocumentTypes;
    }

    public static PageType getLastPageType() {
        return lastPageType;
    }

    public static NFCAccessKey getNFCAccessKey() {
        return nfcAccessKey;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseResult> T getResult(Class<T> type) {
        // Search for the right result
        for (BaseResult fr : results) {
            // isInstance also matches subclasses, unlike the exact class match in setResult and
            // removeResult, so the earliest stored match wins; for example
            // getResult(BaseResult.class) returns whichever result was stored first.
            if (type.isInstance(fr)) {
                return type.cast(fr);
            }
        }
        // Null when no stored result is an instance of the type.
        return null;
    }

    public static ReadIDSession getReadIDSession() {
        return readIDSession;
    }

    public static String getVersionName() {
        return "4.88.1";
    }

    public static boolean isFallbackRequired() {
        return fallbackRequired;
    }

    public static boolean isManualInputUsed() {
        return manualInputUsed;
    }

    public static boolean isQRCodeRequired() {
        return qrCodeRequired;
    }

    /**
     * When non-null it takes priority over the flow-derived types in resetInternalDocumentTypes,
     * and resetData keeps it unless clearSelectedInternalDocumentTypes is true.
     */
    private static List<InternalDocumentType> selectedInternalDocumentTypes;

    /**
     * The selection is cleared before resetInternalDocumentTypes runs so a cleared selection falls
     * back to the flow; with clearFailure false the failure stays readable after the reset.
     */
    public static void resetData(boolean clearFailure, boolean clearSelectedInternalDocumentTypes) {
        LogUtils.i(TAG, "Clear data");
        if (clearSelectedInternalDocumentTypes) {
            selectedInternalDocumentTypes = null;
        }
        lastPageType = null;

        // NFC-only flows carry their own document info and access key, so a reset reloads them
        // from the flow instead of dropping them.
        if (flow instanceof NFCOnlyFlowInterface) {
            documentInfo = ((NFCOnlyFlowInterface) flow).getDocumentInfo();
            nfcAccessKey = ((NFCOnlyFlowInterface) flow).getNFCAccessKey();
        } else {
            documentInfo = null;
            nfcAccessKey = null;
        }
        // Runs after nfcAccessKey is reloaded, so an NFC-only flow is resolved against its own key.
        resetInternalDocumentTypes();

        // Rewinds the session to its first snapshot and discards all later ones.
        restoreReadIDSessionState(true);
        manualInputUsed = false;
        shouldPreventRemoveDocumentDialog = false;
        qrCodeRequired = false;
        fallbackRequired = false;
        results.clear();
        if (clearFailure) {
            failure = null;
        }
    }

    /**
     * Priority is the explicit selection, then the kind of flow; with no selection and a null flow
     * the list is left unchanged.
     */
    public static void resetInternalDocumentTypes() {
        if (selectedInternalDocumentTypes != null) {
            // Copies into the existing list, so the stored list never becomes the same object as
            // the selection.
            setInternalDocumentTypes(selectedInternalDocumentTypes);
        } else if (flow != null) {
            if (flow instanceof DocumentTypeFlowInterface) {
                setInternalDocumentTypes(InternalDocumentType.fromDocumentTypes(((DocumentTypeFlowInterface) flow).getAllowedDocumentTypes()));
            } else if (flow instanceof VIZOnlyOnePageFlowInterface) {
                setInternalDocumentTypes(InternalDocumentType.fromPageTypes(((VIZOnlyOnePageFlowInterface) flow).getAllowedPageTypes()));
            } else if (flow instanceof NFCOnlyFlowInterface) {
                // For NFC-only flows the single type comes from the access key, so the key must be
                // set before this runs.
                if (nfcAccessKey != null) {
                    setInternalDocumentType(InternalDocumentType.fromDocumentType(nfcAccessKey.getDocumentType()));
                } else {
                    throw new IllegalStateException("NFC access key is not set!");
                }
            } else {
                // Any flow implementing none of the three interfaces is rejected.
                throw new IllegalStateException("Unexpected flow: " + flow.getClass().getSimpleName());
            }
        }
    }

    /**
     * Example with states [s0, s1, s2]: false pops s2, restores s1 and leaves [s0, s1]; true
     * restores s0 and leaves [s0], also when s0 is the only state. With a single state, false
     * empties the list and nothing is restored.
     */
    public static void restoreReadIDSessionState(boolean initialState) {
        // Pop the last read ID session state; a rewind to the initial state keeps index 0
        if (!initialState && !readIDSessionStates.isEmpty()) {
            // Discards the latest snapshot so the one before it becomes the restore target.
            readIDSessionStates.remove(readIDSessionStates.size() - 1);
        }

        // Get the read ID session state
        if (!readIDSessionStates.isEmpty()) {
            // Get the ReadIDSessionState
            ReadIDSessionState readIDSessionState = readIDSessionStates.get(initialState ? 0 : readIDSessionStates.size()-1);

            // Restore the state
            if (readIDSession != null && readIDSessionState != null) {
                // Without a session nothing is restored, but the stack is still trimmed below.
                readIDSession.restoreState(readIDSessionState);
            }

            // Clear all except initial state
            if (initialState && readIDSessionState != null) {
                // Collapses the stack to just the restored initial snapshot.
                readIDSessionStates.clear();
                readIDSessionStates.add(readIDSessionState);
            }
        }
    }

    public static void removeResult(Class<? extends BaseResult> type) {
        // Exact class match, as in setResult, which keeps at most one entry per class.
        for (BaseResult fr : ReadIDData.results) {
            // Exact class match, so an instance of a subclass of type is not removed.
            if (fr.getClass() == type) {
                ReadIDData.results.remove(fr);
                // Stopping right after the removal keeps the for-each from advancing over a
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * No-op while no session is set.
     */
    public static void saveReadIDSessionState() {
        if (readIDSession != null) {
            readIDSessionStates.add(readIDSession.saveState());
        }
    }

    public static void setDocumentInfo(DocumentInfo documentInfo) {
        ReadIDData.documentInfo = documentInfo;
    }

    public static void setFailure(Failure failure) {
        ReadIDData.failure = failure;
    }

    public static void setFallbackRequired(boolean fallbackRequired) {
        ReadIDData.fallbackRequired = fallbackRequired;
    }

    public static void setFlow(Flow flow) {
        ReadIDData.flow = flow;
    }

    public static void setInternalDocumentType(InternalDocumentType internalDocumentType) {
        internalDocumentTypes.clear();
        // Unlike setInternalDocumentTypes, the argument is added without a null check.
        internalDocumentTypes.add(internalDocumentType);
    }

    public static void setInternalDocumentTypes(List<InternalDocumentType> internalDocumentTypes) {
        ReadIDData.internalDocumentTypes.clear();
        // Null entries are skipped; an empty or all-null input leaves the list empty.
        for (InternalDocumentType internalDocumentType : internalDocumentTypes) {
            if (internalDocumentType != null) {
                ReadIDData.internalDocumentTypes.add(internalDocumentType);
            }
        }
    }

    public static void setLastPageType(PageType lastPageType) {
        ReadIDData.lastPageType = lastPageType;
    }

    public static void setManualInputUsed(boolean manualInputUsed) {
        ReadIDData.manualInputUsed = manualInputUsed;
    }

    public static void setNFCAccessKey(NFCAccessKey nfcAccessKey) {
        ReadIDData.nfcAccessKey = nfcAccessKey;
    }

    /**
     * A null session drops all snapshots; a non-null one gets the flow's opaque ID before the
     * first snapshot is taken. The snapshot is appended without clearing older ones, so index 0 is
     * only this snapshot when the stack was cleared first, as createIntent does.
     */
    public static void setReadIDSession(ReadIDSession readIDSession) {
        ReadIDData.readIDSession = readIDSession;
        if (readIDSession == null) {
            clearReadIDSessionStates();
        } else if (flow != null && flow.getOpaqueID() != null) {
            ReadIDData.readIDSession.setOpaqueId(flow.getOpaqueID());
        }
        saveReadIDSessionState();
    }

    /**
     * Replaces the stored result of the same exact class and appends the new one at the end; the
     * break stops iteration after the removal to avoid ConcurrentModificationException.
     */
    public static <T extends BaseResult> void setResult(T result) {
        for (BaseResult fr : ReadIDData.results) {
            if (fr.getClass() == result.getClass()) {
                ReadIDData.results.remove(fr);
                break;
            }
        }
        ReadIDData.results.add(result);
    }

    public static void setQRCodeRequired(boolean qrCodeRequired) {
        ReadIDData.qrCodeRequired = qrCodeRequired;
    }

    public static void setSelectedInternalDocumentTypes(List<InternalDocumentType> internalDocumentTypes) {
        if (internalDocumentTypes != null) {
            // Copies into a new list with nulls dropped, so later changes to the caller's list do
            // not affect the selection; an empty list gives an empty selection, which then empties
            // the stored types on reset.
            ReadIDData.selectedInternalDocumentTypes = new ArrayList<>();
            for (InternalDocumentType internalDocumentType : internalDocumentTypes) {
                if (internalDocumentType != null) {
                    ReadIDData.selectedInternalDocumentTypes.add(internalDocumentType);
                }
            }
        } else {
            // Null removes the override so resetInternalDocumentTypes derives types from the flow
            // again.
            ReadIDData.selectedInternalDocumentTypes = null;
        }
    }

    public static void setShouldPreventRemoveDocumentDialog(boolean shouldPreventRemoveDocumentDialog) {
        ReadIDData.shouldPreventRemoveDocumentDialog = shouldPreventRemoveDocumentDialog;
    }

    public static boolean shouldPreventRemoveDocumentDialog() {
        return shouldPreventRemoveDocumentDialog;
    }

    /**
     * Prevent instantiation
     */
    private ReadIDData() {}
}
