/*
 * Holds the chip-reading settings shared by the NFC flow types: access-control choice, skip
 * threshold, APDU length preference, display switches, a result-screen configuration and trusted
 * certificate stores. Setters store a value and return this for chaining, and getters hand it back
 * unchanged. Certificate stores are built reflectively from a master list and its signature. The
 * add methods append one store per call, the set methods clear the list first, and the getter
 * exposes only a read-only view.
 */
package com.pelmelin.nfc.flows.base;

import androidx.annotation.Keep;

import com.pelmelin.core.configuration.AccessControlOption;
import com.pelmelin.core.configuration.ExtendedLengthAPDUPreference;
import com.pelmelin.core.configuration.NFCResultScreenConfiguration;
import com.pelmelin.core.flows.base.Flow;
import com.pelmelin.core.flows.base.NFCFlowInterface;
import com.pelmelin.core.utils.ReflectionUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@Keep
public abstract class NFCFlow extends Flow implements NFCFlowInterface {

    /**
     * Defaults apply until a setter replaces them; no setter validates its argument, so null enums
     * or negative counts are kept as given.
     */
    private AccessControlOption accessControlOption = AccessControlOption.AUTO;
    /**
     * Defaults to 2 attempts and is read back through allowSkipReadingAfterAttempts rather than a
     * get-prefixed getter.
     */
    private int allowSkipReadingAfterAttempts = 2;
    private ExtendedLengthAPDUPreference extendedLengthAPDUPreference = ExtendedLengthAPDUPreference.DISABLED;
    /**
     * Final and returned as the same instance by its getter, so callers adjust it in place rather
     * than replacing it.
     */
    private final NFCResultScreenConfiguration nfcResultScreenConfiguration = new NFCResultScreenConfiguration();
    private boolean shouldReadImages = true;
    private boolean shouldShowInstructionCarousel = true;
    private boolean shouldShowNFCResult = true;
    /**
     * Typed as Object because the store class is only known through reflection at run time.
     */
    private final Collection<Object> trustedCertStores = new ArrayList<>();

    @Override
    public NFCFlow setAccessControlOption(AccessControlOption accessControlOption) {
        this.accessControlOption = accessControlOption;

        return this;
    }

    @Override
    public NFCFlow setAllowSkipReadingAfterAttempts(int allowSkipReadingAfterAttempts) {
        this.allowSkipReadingAfterAttempts = allowSkipReadingAfterAttempts;

        return this;
    }

    @Override
    public NFCFlow setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;

        return this;
    }

    @Override
    public NFCFlow setShouldReadImages(boolean shouldReadImages) {
        this.shouldReadImages = shouldReadImages;

        return this;
    }

    @Override
    public NFCFlow setShouldShowInstructionCarousel(boolean shouldShowInstructionCarousel) {
        this.shouldShowInstructionCarousel = shouldShowInstructionCarousel;

        return this;
    }

    @Override
    public NFCFlow setShouldShowNFCResult(boolean shouldShowNFCResult) {
        this.shouldShowNFCResult = shouldShowNFCResult;

        return this;
    }

    @Override
    public NFCFlow addCSCAMasterList(final InputStream masterList, final InputStream masterListSignature) throws SignatureException {
        // Uses the fixed master name csca, the same one the two-argument setCSCAMasterList passes.
        return this.addCSCAMasterList("csca", masterList, masterListSignature);
    }

    @Override
    public NFCFlow setCSCAMasterList(final InputStream masterList, final InputStream masterListSignature) throws SignatureException {
        return setCSCAMasterList("csca", masterList, masterListSignature);
    }

    @Override
    public NFCFlow addCSCAMasterList(final String masterName, final InputStream masterList, final InputStream masterListSignature) throws SignatureException {
        // The certificate classes come from an optional dependency, so they are resolved reflectively
        final Class getTrustedCertStoreFromMasterList = ReflectionUtils.getClassByName("nl.galtatia.cert.TrustedCertStore", true);

        // A null class from the lookup skips straight to the IllegalStateException below.
        if (getTrustedCertStoreFromMasterList != null) {
            try {
                // Calls the static factory with the name and both streams; a non-null store it
                // returns is appended, so repeated calls accumulate one store per master list.
                final Object trustedCertStore = ReflectionUtils.invokeStaticMethod(
                        "nl.galtatia.cert.CertUtil",
                        "getTrustedCertStoreFromMasterList",
                        getTrustedCertStoreFromMasterList,
                        new Class[]{String.class, InputStream.class, InputStream.class},
                        new Object[]{masterName, masterList, masterListSignature},
                        true);

                if (trustedCertStore != null) {
                    this.trustedCertStores.add(trustedCertStore);

                    return this;
                }
            } catch (final InvocationTargetException exception) {
                // Unwraps the factory's own failure: a SignatureException or any unchecked
                // exception is rethrown as is, while any other checked cause falls through to the
                // IllegalStateException.
                Throwable cause = exception.getCause();

                if (cause instanceof SignatureException) {
                    throw (SignatureException) cause;
                } else if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
            }
        }

        // Reached when the class lookup yields null, the factory returns null, or the failure
        // cause is a checked exception other than SignatureException.
        throw new IllegalStateException("Unable to set CSCA master list! Add dependency: com.pelmelin:readid-ui-nfc");
    }

    @Override
    public NFCFlow setCSCAMasterList(final String masterName, final InputStream masterList, final InputStream masterListSignature) throws SignatureException {
        // The list is cleared before the add, so if the add throws, the list is left empty rather
        // than holding the previous stores; for example, with two stores added and then a master
        // list with a bad signature, none remain.
        this.trustedCertStores.clear();

        return addCSCAMasterList(masterName, masterList, masterListSignature);
    }

    @Override
    public int allowSkipReadingAfterAttempts() {
        return this.allowSkipReadingAfterAttempts;
    }

    @Override
    public AccessControlOption getAccessControlOption() {
        return this.accessControlOption;
    }

    @Override
    public ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference() {
        return this.extendedLengthAPDUPreference;
    }

    @Override
    public NFCResultScreenConfiguration getNFCResultScreenConfiguration() {
        return this.nfcResultScreenConfiguration;
    }

    @Override
    public Collection<Object> getTrustedCertStores() {
        // A read-only view over the live list, so later adds and clears show through it while
        // callers cannot modify it.
        return Collections.unmodifiableCollection(this.trustedCertStores);
    }

    @Override
    public boolean shouldReadImages() {
        return this.shouldReadImages;
    }

    @Override
    public boolean shouldShowInstructionCarousel() {
        return this.shouldShowInstructionCarousel;
    }

    @Override
    public boolean shouldShowNFCResult() {
        return this.shouldShowNFCResult;
    }
}
