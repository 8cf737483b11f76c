/*
 * Defines a JCA security provider named ReadID-NFC, version 0.1, whose only registered service
 * maps the BKS CertStore type to a class named by string, so CertStore lookups for BKS through
 * this provider load that class. The keySet, values, entrySet and size overrides each route
 * through a public base method that returns the Provider result unchanged.
 */
package app.nfc;

import java.security.Provider;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Security provider that registers a BKS key store backed certificate store.
 */
public final class ReadIDProvider extends Provider {
    public ReadIDProvider() {
        super("ReadID-NFC", 0.1d, "ReadID-NFC Security Provider");
        put("CertStore.BKS", "nl.galtatia.cert.KeyStoreCertStoreSpi");
    }

    public Set<Object> baseKeySet() {
        return super.keySet();
    }

    public Collection<Object> baseValues() {
        return super.values();
    }

    public Set<Map.Entry<Object, Object>> baseEntrySet() {
        return super.entrySet();
    }

    public int baseSize() {
        return super.size();
    }

    @Override
    public final Set<Object> keySet() {
        return baseKeySet();
    }

    @Override
    public final Collection<Object> values() {
        return baseValues();
    }

    @Override
    public final Set<Map.Entry<Object, Object>> entrySet() {
        return baseEntrySet();
    }

    @Override
    public final int size() {
        return baseSize();
    }
}
