package nl.galtatia.cert;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/** Builds trusted certificate stores. */
public final class CertUtil {

    private CertUtil() {
    }

    public static TrustedCertStore createTrustedCertStore(String name, KeyStore keyStore) throws GeneralSecurityException {
        if (keyStore == null) {
            throw new GeneralSecurityException("No key store for " + name);
        }
        keyStore.size(); // throws KeyStoreException when the store is not loaded
        return new TrustedCertStore(name, keyStore);
    }
}
