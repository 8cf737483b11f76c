package nl.galtatia.cert;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A named store of trusted CSCA certificates, backed by a key store. */
public class TrustedCertStore {
    private final String name;
    private final KeyStore keyStore;

    TrustedCertStore(String name, KeyStore keyStore) {
        this.name = name;
        this.keyStore = keyStore;
    }

    public String getName() {
        return name;
    }

    /** The X.509 certificates of the store. */
    public List<X509Certificate> getCertificates() throws KeyStoreException {
        List<X509Certificate> certificates = new ArrayList<>();
        for (String alias : Collections.list(keyStore.aliases())) {
            Certificate certificate = keyStore.getCertificate(alias);
            if (certificate instanceof X509Certificate) {
                certificates.add((X509Certificate) certificate);
            }
        }
        return certificates;
    }
}
