/*
 * Collects the data needed to read a document, then builds an MRTDReadRequest asynchronously. The
 * data comes from the MRZ (ICAO passport fields or EU driving-licence fields) plus read options
 * set through chained with-methods. build first needs one of the two MRZ setters to have run. It
 * resolves the access key, either the one given or one stored for the session in NfcStateStore.
 * Next it looks up document info in a DocumentInfoDB, which uses the local database when one was
 * loaded. In the lookup's callback it builds the MRTDConfiguration and the request and passes them
 * to ResultCallback. Most setters change state, and the last call wins.
 */
package nl.galtatia.nfcjmrtd;

import app.db.DocumentInfo2;
import app.db.DocumentInfoDB;
import app.db.LocalDocumentDB;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.galtatia.cert.CertUtil;
import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.jmrtd.AccessKeySpec;

import common.SuccessHandler;

import app.allavo.analytics.ReadConfigBuilder;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

import app.nfc.NfcStateStore;

import org.jmrtd.Util;

@Keep
public final class MRTDReadRequestBuilder {
   private static final String TAG = "MRTDReadRequestBuilder";
   /**
    * Carries no members; the single static instance is all it provides.
    */
   public static final Companion Companion = new Companion();

   private final Context context;
   /**
    * Only the two MRZ setters assign this, and build throws IllegalStateException while it is
    * still null.
    */
   private DocumentType documentType;
   /**
    * The ICAO setter fills the two dates and clears eDLVersion, and the eDL setter does the
    * reverse, so only the last chosen type's fields are non-null.
    */
   private String documentCode;
   private String issuingCountryCode;
   private String dateOfBirth;
   private String dateOfExpiry;
   private String eDLVersion;
   private AccessControlOption accessControlOption;
   /**
    * Null means no FID list was given, and it reaches the configuration builder unchanged.
    */
   private ArrayList<Short> allowedFIDs;
   private ExtendedLengthAPDUPreference extendedLengthAPDUPreference;
   private Collection<? extends TrustedCertStore> trustedCertStores;
   private String cscaKeyStoreType;
   private LocalDocumentDB localDocumentDB;
   private boolean debugEnabled;
   /**
    * Boxed and null until their setters run, and passed to ReadConfigBuilder as they are.
    */
   private Boolean isAAEnabled;
   private Boolean isEaccaEnabled;
   private InternalConfiguration internalConfiguration;

   public MRTDReadRequestBuilder(Context context) {
      this.context = context;
      // Defaults are automatic access control, extended-length APDUs disabled, and no trusted
      // certificate stores.
      this.accessControlOption = AccessControlOption.AUTO;
      this.extendedLengthAPDUPreference = ExtendedLengthAPDUPreference.DISABLED;
      this.trustedCertStores = CollectionsKt.emptyList();
   }

   private final MRTDConfiguration buildMRTDConfiguration(ReadIDSession readIDSession, AccessKeySpec accessKeySpec, DocumentInfo2 documentInfo) {
      // The looked-up document info goes in as the settings source and may be null when the lookup
      // found nothing or was skipped.
      return (new ReadConfigBuilder()).setDocumentType(this.documentType).setReadIDSession(readIDSession).setAccessKey(accessKeySpec).setAllowedFids(this.allowedFIDs).setExtendedLengthPreference(this.extendedLengthAPDUPreference).setAccessControlOption(this.accessControlOption).setSettingsSource(documentInfo).setAaEnabled(this.isAAEnabled).setEaccaEnabled(this.isEaccaEnabled).setDebugMode(this.debugEnabled).setInternalConfiguration(this.internalConfiguration).build();
   }

   private final MRTDReadRequest createReadRequest(ReadIDSession readIDSession, AccessKeySpec accessKeySpec, DocumentInfo2 documentInfo) {
      // The option, APDU preference, cert stores and key store type go onto the request directly
      // as well as into the configuration.
      return new MRTDReadRequest(readIDSession, accessKeySpec, this.accessControlOption, this.extendedLengthAPDUPreference, this.buildMRTDConfiguration(readIDSession, accessKeySpec, documentInfo), this.trustedCertStores, this.cscaKeyStoreType);
   }

   // Reports null when the document type is unknown or the eDL version is not a number.
   private final void getDocumentMetadata(DocumentInfoDB documentInfoDB, SuccessHandler<DocumentInfo2> resultHandler) {
      DocumentType documentType = this.documentType;
      // ICAO documents are looked up by number, country, birth date and expiry date.
      if (documentType == DocumentType.ICAO_MRTD) {
         documentInfoDB.lookupLocationByDetails(this.documentCode, this.issuingCountryCode, this.dateOfBirth, this.dateOfExpiry, resultHandler);
      } else if (documentType == DocumentType.EU_EDL) {
         try {
            // A null eDLVersion is passed as version 0, while "2" becomes 2.
            documentInfoDB.lookupLocation(this.documentCode, this.issuingCountryCode, this.eDLVersion != null ? Integer.parseInt(this.eDLVersion) : 0, resultHandler);
         } catch (NumberFormatException e) {
            resultHandler.onSuccess(null);
         }
      } else {
         resultHandler.onSuccess(null);
      }
   }

    private final AccessKeySpec resolveAccessKey(ReadIDSession readIDSession, AccessKeySpec accessKeySpec) {
        // A given key is first recorded against the session in NfcStateStore; only when none is
        // given is the stored key for that session used.
        if (accessKeySpec != null) {
        NfcStateStore.recordAccessKey(accessKeySpec, readIDSession);
        return accessKeySpec;
        } else {
            AccessKeySpec storedAccessKey = NfcStateStore.accessKeyOf(readIDSession);
        if (storedAccessKey == null) {
        // build calls this before any lookup, so a missing key fails right away in the caller's
        // thread, not through the callback.
        throw new IllegalArgumentException("No access-key was set");
        } else {
        return storedAccessKey;
        }
        }
        }

   public final void build(ReadIDSession readIDSession, ResultCallback resultCallback) {
      // Passes no key, so this only succeeds when a key is already stored for the session.
      this.build(readIDSession, null, resultCallback);
   }

   public final MRTDReadRequestBuilder withAllowedFID(short fid) {
      // The list is made lazily, so appending after withAllowedFIDs(null) starts a fresh list of
      // one.
      if (this.allowedFIDs == null) {
         this.allowedFIDs = new ArrayList<>();
      }

      ArrayList<Short> fids = this.allowedFIDs;
      if (fids != null) {
         fids.add(fid);
      }

      return this;
   }

   public final MRTDReadRequestBuilder withAllowedFIDs(List<Short> allowedFIDs) {
      ArrayList<Short> fids;
      if (allowedFIDs == null) {
         fids = null;
      } else {
         // Copies the caller's list so later changes to it do not reach the builder; a null list
         // clears any earlier FIDs.
         fids = new ArrayList<>(allowedFIDs);
      }

      this.allowedFIDs = fids;
      return this;
   }

   public final MRTDReadRequestBuilder withCSCAKeyStoreFromRawResource(int id) {
      // Try-with-resources closes the raw resource stream whether loading succeeds or not.
      try (InputStream stream = this.context.getResources().openRawResource(id)) {
         KeyStore keyStore = KeyStore.getInstance("BKS", Util.getBouncyCastleProvider());
         char[] password = "".toCharArray();
         keyStore.load(stream, password);
         try {
            // Replaces any earlier stores with a single-element set under the alias csca.
            this.trustedCertStores = SetsKt.setOf(CertUtil.createTrustedCertStore("csca", keyStore));
         } catch (GeneralSecurityException e) {
            // Only the wrapping failed here, so the stores keep their earlier value while the key
            // store type below is still recorded.
            Log.w(TAG, "Could not set keystore as trusted certificate store", e);
         }
         this.cscaKeyStoreType = keyStore.getType();
      } catch (Exception e) {
         // Any failure to open or load the store lands here, so both the stores and the type keep
         // their earlier values and the chain continues.
         Log.w(TAG, "Exception during CSCA keystore loading, continuing with null keystore.", e);
      }
      return this;
   }

   public final MRTDReadRequestBuilder withEDLMRZData(String documentCode, String issuingCountryCode, String eDLVersion) {
      // Selecting the eDL type clears both ICAO dates.
      this.documentType = DocumentType.EU_EDL;
      this.documentCode = documentCode;
      this.issuingCountryCode = issuingCountryCode;
      this.dateOfBirth = null;
      this.dateOfExpiry = null;
      this.eDLVersion = eDLVersion;
      return this;
   }

   public final MRTDReadRequestBuilder withICAOMRZData(String documentCode, String issuingCountryCode, String dateOfBirth, String dateOfExpiry) {
      // Selecting the ICAO type clears eDLVersion.
      this.documentType = DocumentType.ICAO_MRTD;
      this.documentCode = documentCode;
      this.issuingCountryCode = issuingCountryCode;
      this.dateOfBirth = dateOfBirth;
      this.dateOfExpiry = dateOfExpiry;
      this.eDLVersion = null;
      return this;
   }

   public final void build(ReadIDSession readIDSession, AccessKeySpec accessKeySpec, ResultCallback resultCallback) {
      if (this.documentType == null) {
         throw new IllegalStateException("Document type has not been configured".toString());
      } else {
         AccessKeySpec accessKeyToUse = this.resolveAccessKey(readIDSession, accessKeySpec);
         DocumentInfoDB documentInfoDB;
         // Uses the database loaded by withMetadataDBFromRawResource when one was loaded,
         // otherwise a DocumentInfoDB built from just the context and session.
         if (this.localDocumentDB == null) {
            documentInfoDB = new DocumentInfoDB(this.context, readIDSession);
         } else {
            LocalDocumentDB localDocumentDB = this.localDocumentDB;
            documentInfoDB = new DocumentInfoDB(this.context, localDocumentDB, readIDSession);
         }

         // The request is built inside the lookup callback, so resultCallback runs wherever the
         // lookup reports its result.
         getDocumentMetadata(documentInfoDB, info -> resultCallback.onResult(createReadRequest(readIDSession, accessKeyToUse, info)));
      }
   }

   public final MRTDReadRequestBuilder withAAEnabled(boolean isAAEnabled) {
      this.isAAEnabled = isAAEnabled;
      return this;
   }

   public final MRTDReadRequestBuilder withAccessControlOption(AccessControlOption accessControlOption) {
      this.accessControlOption = accessControlOption;
      return this;
   }

   public final MRTDReadRequestBuilder withCSCAFromTrustedCertStores(Collection<? extends TrustedCertStore> trustedCertStores) {
      // Does not reset cscaKeyStoreType, so a type from an earlier raw-resource load stays on the
      // request.
      this.trustedCertStores = trustedCertStores;
      return this;
   }

   public final MRTDReadRequestBuilder withDebugEnabled(boolean debugEnabled) {
      this.debugEnabled = debugEnabled;
      return this;
   }

   public final MRTDReadRequestBuilder withEACCAEnabled(boolean isEAccAEnabled) {
      this.isEaccaEnabled = isEAccAEnabled;
      return this;
   }

   public final MRTDReadRequestBuilder withExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
      this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
      return this;
   }

   public final MRTDReadRequestBuilder withInternalConfiguration(InternalConfiguration internalConfiguration) {
      this.internalConfiguration = internalConfiguration;
      return this;
   }

   public final MRTDReadRequestBuilder withMetadataDBFromRawResource$library_release(InputStream inputStream) throws IOException {
      // The stream is read when the LocalDocumentDB is built; if that throws, the database set
      // earlier stays in place.
      this.localDocumentDB = new LocalDocumentDB(inputStream, "", null);
      return this;
   }

   @Keep
   public static enum ExtendedLengthAPDUPreference {
      /**
       * The builder starts at DISABLED until withExtendedLengthAPDUPreference changes it.
       */
      AUTO,
      DISABLED
   }

   @Keep
   public static enum AccessControlOption {
      /**
       * AUTO is the builder's default access-control option.
       */
      AUTO,
      BAC_PREFERRED,
      PACE_PREFERRED,
      BAC_ONLY,
      PACE_ONLY
   }

   public static final class Companion {
      private Companion() {
      }
   }

   @Keep
   public interface ResultCallback {
      /**
       * Receives the finished request from build, once the document info lookup has reported.
       */
      void onResult(MRTDReadRequest request);
   }
}
