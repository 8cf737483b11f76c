package com.pelmelin.core.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.ExtendedLengthAPDUPreference;
import com.pelmelin.core.configuration.NFCResultScreenConfiguration;

import java.io.InputStream;
import java.security.SignatureException;
import java.util.Collection;

/**
 * Interface for configuring the app status for using the NFC technology
 */
@Keep
public interface NFCFlowInterface {
    /**
     * Sets a list of trusted certificates in order to authenticate the chip of the document.
     *
     * @param truststoreID ID of the trust store source.
     * @param cscaStore    input stream containing a list of CSCA certificates.
     * @param signerStore  input stream containing the CSCA master list signer certificate.
     * @return The current instance of the flow
     * @throws SignatureException if the signature of the trust store cannot be validated.
     */
    NFCFlowInterface setCSCAMasterList(String truststoreID, InputStream cscaStore, InputStream signerStore)
            throws SignatureException;

    /**
     * Adds a list of trusted certificates in order to authenticate the chip of the document.
     *
     * @param truststoreID ID of the trust store source.
     * @param cscaStore    input stream containing a list of CSCA certificates.
     * @param signerStore  input stream containing the CSCA master list signer certificate.
     * @return The current instance of the flow
     * @throws SignatureException if the signature of the trust store cannot be validated.
     */
    NFCFlowInterface addCSCAMasterList(String truststoreID, InputStream cscaStore, InputStream signerStore)
            throws SignatureException;

    /**
     * Adds a list of trusted certificates in order to authenticate the chip of the document.
     *
     * @param cscaStore   input stream containing a list of CSCA certificates.
     * @param signerStore input stream containing the CSCA master list signer certificate.
     * @return The current instance of the flow
     * @throws SignatureException if the signature of the trust store cannot be validated.
     */
    NFCFlowInterface addCSCAMasterList(InputStream cscaStore, InputStream signerStore) throws SignatureException;

    /**
     * Sets a list of trusted certificates in order to authenticate the chip of the document.
     *
     * @param cscaStore   input stream containing a list of CSCA certificates.
     * @param signerStore input stream containing the CSCA master list signer certificate.
     * @return The current instance of the flow
     * @throws SignatureException if the signature of the trust store cannot be validated.
     */
    NFCFlowInterface setCSCAMasterList(InputStream cscaStore, InputStream signerStore)
            throws SignatureException;

    /**
     * Set the desired extended length APDU usage setting. This setting determines whether the SDK will send
     * APDU messages (commands) with an extended length size of not.
     *
     * @param shouldUseExtendedLengthAPDUPreference The desired preference for for the library to send extended length APDU messages
     * @return The current instance of the flow
     */
    NFCFlowInterface setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference shouldUseExtendedLengthAPDUPreference);

    /**
     * Sets the number of failed NFC reading attempts that must be reached before being able to
     * skip NFC reading.
     *
     * @param allowSkipReadingAfterAttempts The desired amount of failed nfc attempts to before
     *                                      allowing skip nfc reading functionality.
     * @return The current instance of the flow
     */
    NFCFlowInterface setAllowSkipReadingAfterAttempts(int allowSkipReadingAfterAttempts);

    /**
     * Sets whether or not to read images (face image and finger image [if present]).
     *
     * @param shouldReadImages Whether or not to read images
     * @return The current instance of the flow
     */
    NFCFlowInterface setShouldReadImages(boolean shouldReadImages);

    /**
     * Sets whether or not to show instruction carousel before conducting NFC reading
     *
     * @param shouldShowInstructionCarousel Whether or not to show the instruction carousel
     * @return The current instance of the flow
     */
    NFCFlowInterface setShouldShowInstructionCarousel(boolean shouldShowInstructionCarousel);

    /**
     * Sets whether or not to show NFC result after reading NFC
     *
     * @param shouldShowNFCResult Whether or not to show the NFC result
     * @return The current instance of the flow
     */
    NFCFlowInterface setShouldShowNFCResult(boolean shouldShowNFCResult);

    /**
     * Sets the access control option to use when reading the chip.
     *
     * @param accessControlOption Desired Access Control Option
     * @return The current instance of the flow
     */
    NFCFlowInterface setAccessControlOption(AccessControlOption accessControlOption);

    /**
     * @return The trusted certificate stores
     */
    Collection<Object> getTrustedCertStores();

    /**
     * @return The extended length APDU preference specified
     */
    ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference();

    /**
     * @return The number of failed NFC tag reading attempts that must be reached before allowing skip nfc reading.
     */
    int allowSkipReadingAfterAttempts();

    /**
     *
     * @return The access control option specified
     */
    AccessControlOption getAccessControlOption();

    /**
     * @return Returns whether or not to read images (face image and finger image [if available])
     */
    boolean shouldReadImages();

    /**
     * @return Returns whether or not to show instruction carousel before conducting NFC reading
     */
    boolean shouldShowInstructionCarousel();

    /**
     * @return Whether or not to show NFC result after reading NFC
     */
    boolean shouldShowNFCResult();

    /**
     * @return The NFCResultScreenConfiguration of the flow
     */
    NFCResultScreenConfiguration getNFCResultScreenConfiguration();
}
