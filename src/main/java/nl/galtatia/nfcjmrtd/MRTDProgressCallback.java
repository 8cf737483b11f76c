/*
 * Listener for the stages of reading an identity document over NFC. Its start and finished calls
 * cover finding the tag, access control, the LDS as a whole, each data group by number,
 * verification and the whole document. Every call carries the ReadIDSession, so one listener can
 * follow several reads. The finished calls hand back the raw bytes, together with a ReadingState.
 * @Keep stops code shrinking from removing or renaming these methods.
 */
package nl.galtatia.nfcjmrtd;

import android.nfc.Tag;

import androidx.annotation.Keep;

import java.security.spec.KeySpec;
import java.util.Map;

import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VerificationStatus;

import app.passport.ReadingState;

@Keep
public interface MRTDProgressCallback {
   void onAccessControlFinished(ReadIDSession session, KeySpec keySpec, AccessControlStatus accessControlStatus, ReadingState state);

   void onAccessControlStart(ReadIDSession session, KeySpec keySpec);

   void onDGFinished(ReadIDSession session, int dgNumber, byte[] dgBytes, ReadingState state);

   /**
    * current and total report progress on one data group, and blockOffset and blockLength describe
    * the block just read.
    */
   void onDGProgress(ReadIDSession session, int dgNumber, int current, int total, int blockOffset, int blockLength);

   void onDGStart(ReadIDSession session, int dgNumber);

   void onDocumentFinished(ReadIDSession session, byte[] documentBytes, Map<Integer, byte[]> dataGroups, ReadingState state);

   void onDocumentStart(ReadIDSession session, DocumentType documentType);

   void onLDSFinished(ReadIDSession session, byte[] ldsBytes, Map<Integer, byte[]> dataGroups, ReadingState state);

   /**
    * Receives the COM and SOD both as raw bytes and as objects typed only as Object, along with
    * the file lengths keyed by number.
    */
   void onLDSStart(ReadIDSession session, Map<Integer, Integer> fileLengths, int fileCount, byte[] comBytes, Object comFile, byte[] sodBytes, Object sodFile, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus);

   void onTagFound(ReadIDSession session, Tag tag);

   void onVerificationFinished(ReadIDSession session, ReadingState state);

   void onVerificationStart(ReadIDSession session);
}
