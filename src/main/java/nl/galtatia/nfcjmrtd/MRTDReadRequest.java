/*
 * Holds everything needed to start one document read. This covers the session, the access key, the
 * access-control and extended-length choices, trusted certificate stores and the CSCA key store
 * type, plus an MRTDConfiguration. Instances are normally made by MRTDReadRequestBuilder, inside
 * its metadata lookup callback. The document type, allowed FIDs, NFC timing values and every
 * enabled flag are not stored here: each getter asks the configuration again on every call. The
 * read options therefore have two sources, the fields set by the constructor and the configuration
 * built from the same builder values.
 */
package nl.galtatia.nfcjmrtd;

import androidx.annotation.Keep;

import java.util.Collection;
import java.util.List;

import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.ReadIDSession;

import org.jmrtd.AccessKeySpec;


@Keep
public final class MRTDReadRequest {
   /**
    * The builder passes this same session into the configuration as well, so both sources refer to
    * one session.
    */
   private final ReadIDSession readIDSession;
   /**
    * Never null when made by the builder, because its key lookup throws before a request is built
    * when no key is found.
    */
   private final AccessKeySpec accessKeySpec;
   /**
    * The builder also passes this option and the APDU preference below into the configuration, and
    * these getters return the copies held here.
    */
   private final MRTDReadRequestBuilder.AccessControlOption accessControlOption;
   private final MRTDReadRequestBuilder.ExtendedLengthAPDUPreference extendedLengthAPDUPreference;
   private final MRTDConfiguration mrtdConfiguration;
   /**
    * Empty when the builder had no CSCA setup, and a single store after a CSCA key store loaded
    * from a raw resource.
    */
   private final Collection<TrustedCertStore> trustedCertStores;
   /**
    * Null unless a key store was loaded from a raw resource, in which case it holds that store's
    * type string.
    */
   private final String cscaKeyStoreType;

   public MRTDReadRequest(ReadIDSession readIDSession, AccessKeySpec accessKeySpec, MRTDReadRequestBuilder.AccessControlOption accessControlOption, MRTDReadRequestBuilder.ExtendedLengthAPDUPreference extendedLengthAPDUPreference, MRTDConfiguration mrtdConfiguration, Collection<? extends TrustedCertStore> trustedCertStores, String cscaKeyStoreType) {
      this.readIDSession = readIDSession;
      this.accessKeySpec = accessKeySpec;
      this.accessControlOption = accessControlOption;
      this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
      this.mrtdConfiguration = mrtdConfiguration;
      // The cast only narrows the element type, so this keeps the caller's collection object
      // instead of copying it.
      this.trustedCertStores = (Collection<TrustedCertStore>) trustedCertStores;
      this.cscaKeyStoreType = cscaKeyStoreType;
   }

   public final MRTDReadRequestBuilder.AccessControlOption getAccessControlOption$library_release() {
      return this.accessControlOption;
   }

   public final AccessKeySpec getAccessKeySpec$library_release() {
      return this.accessKeySpec;
   }

   /**
    * Reads through to the configuration on each call rather than caching, as do the other
    * configuration-backed getters below.
    */
   public final List<Short> getAllowedFIDs$library_release() {
      return this.mrtdConfiguration.getAllowedFIDs();
   }

   public final String getCscaKeyStoreType$library_release() {
      return this.cscaKeyStoreType;
   }

   public final DocumentType getDocumentType$library_release() {
      return this.mrtdConfiguration.getDocumentType();
   }

   public final MRTDReadRequestBuilder.ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference$library_release() {
      return this.extendedLengthAPDUPreference;
   }

   public final int getExtendedLengthMaxBufferBlockSize$library_release() {
      // The configuration value is narrowed to a primitive int here, and the two NFC timing
      // getters below do the same.
      return (int) (this.mrtdConfiguration.getExtendedLengthMaxBufferBlockSize());
   }

   public final int getNfcMinimalIsoDepTimeout$library_release() {
      return (int) (this.mrtdConfiguration.getNFCMinimalIsoDepTimeout());
   }

   public final int getNfcReaderModePresenceCheckDelay$library_release() {
      return (int) (this.mrtdConfiguration.getNFCReaderModePresenceCheckDelay());
   }

   public final ReadIDSession getReadIDSession$library_release() {
      return this.readIDSession;
   }

   public final Collection<TrustedCertStore> getTrustedCertStores$library_release() {
      return this.trustedCertStores;
   }

   public final boolean isAAEnabled$library_release() {
      // Each enabled flag comes back as a primitive boolean from the configuration, which merges
      // the builder's choices with the looked-up document settings.
      return (boolean) (this.mrtdConfiguration.getAAEnabled());
   }

   public final boolean isBACByDefaultEnabled$library_release() {
      return (boolean) (this.mrtdConfiguration.getBACByDefaultEnabled());
   }

   public final boolean isDSCSEnabled$library_release() {
      return (boolean) (this.mrtdConfiguration.getDSCSEnabled());
   }

   public final boolean isDebugModeEnabled$library_release() {
      return (boolean) (this.mrtdConfiguration.getDebugModeEnabled());
   }

   public final boolean isEACCAEnabled$library_release() {
      return (boolean) (this.mrtdConfiguration.getEACCAEnabled());
   }

   public final boolean isExtendedLengthAPDUEnabled$library_release() {
      return (boolean) (this.mrtdConfiguration.getExtendedLengthAPDUEnabled());
   }

   public final boolean isPACEEnabled$library_release() {
      return (boolean) (this.mrtdConfiguration.getPACEEnabled());
   }
}
