/*
 * Pairs a private key with its certificate chain. The chain array is copied on the way in and on
 * the way out, so callers cannot change the stored array.
 */
package app.passport;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public class SigningCredentials {

    private PrivateKey privateKey;
    private Certificate[] chain;

    public SigningCredentials(PrivateKey key, Certificate[] chain) {
        this.privateKey = key;
        // A null chain is rejected. The key is stored without any check and can be null.
        if (chain != null) {
            this.chain = new Certificate[chain.length];
            System.arraycopy(chain, 0, this.chain, 0, chain.length);
        } else {
            throw new IllegalArgumentException("Chain cannot be null");
        }
    }

    public Certificate[] getChain() {
        Certificate[] result = new Certificate[chain.length];
        System.arraycopy(chain, 0, result, 0, chain.length);
        return result;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
