/*
 * Receives callbacks during a document read: the access control attempt and its outcome, progress,
 * the detected document type, files and data groups as they are read, the verification outcome,
 * the final result and timing figures. Most result callbacks also carry a RecordInfo for the read
 * they belong to.
 */
package app.passport;

import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.AccessControlType;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

public interface ReaderListener {

    /**
     * Announces the access control method and key spec about to be used; onAccessControlResult
     * later reports the same pair with its status.
     */
    void onAccessControl(
            final AccessControlType accessControlType,
            final KeySpec keySpec
    );

    void onVerificationResult(
            final VerificationStatus verificationStatus,
            final RecordInfo recordInfo
    );

    void onProgress(
            final int percentage
    );

    /**
     * Delivers the whole outcome in one call: document type, all data groups by number, access
     * control status and verification status.
     */
    void onDocumentRead(
            final DocumentType documentType,
            final Map<Integer, EncodedValue<Object>> dataGroups,
            final AccessControlStatus accessControlStatus,
            final VerificationStatus verificationStatus,
            final RecordInfo recordInfo
    );

    void onAccessControlResult(
            final AccessControlType accessControlType,
            final KeySpec keySpec,
            final AccessControlStatus accessControlStatus,
            final RecordInfo recordInfo
    );

    void onFileRead(
            final int datagGroup,
            final Object object,
            final byte[] file,
            final RecordInfo recordInfo
    );

    void onDataGroupsRead(
            final Map<Integer, EncodedValue<Object>> dataGroups,
            final RecordInfo recordInfo
    );

    void onReadingStarted();

    void onDocumentType(
            final DocumentType documentType
    );

    /**
     * Carries the data group numbers with a map of their lengths keyed by number, together with
     * raw bytes and both status values.
     */
    void onDataRead(
            final List<Integer> dataGroups,
            final Map<Integer, Integer> dataGroupLengthMap,
            final int id,
            final byte[] bytes,
            final Object object,
            final byte[] arrayBuffer,
            final Object accessProtocol,
            final AccessControlStatus accessControlStatus,
            final VerificationStatus verificationStatus,
            final RecordInfo recordInfo
    );

    /**
     * Reports five timing marks in one call, running from scan start through reading to scan stop
     * and recognition finish.
     */
    void onTimingUpdate(
            final int scanStart,
            final int readingStart,
            final int readingComplete,
            final int scanStop,
            final int recognizeFinish
    );
}
