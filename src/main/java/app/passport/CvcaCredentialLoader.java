/*
 * Finds CVCA signing credentials by scanning key stores in list order and, in each store, aliases
 * in enumeration order, taking the first entry holding a private key along with its certificate
 * chain. A null result means nothing matched.
 */
package app.passport;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

final class CvcaCredentialLoader {
    private static final Logger logger = Logger.getLogger("nl.galtatia.mrtd");

    CvcaCredentialLoader() {
    }

    public static SigningCredentials loadFromKeyStores(org.jmrtd.cert.CVCPrincipal cvcaCertificate, List<KeyStore> keyStores) throws GeneralSecurityException {
        SigningCredentials cvcaCredentials = null;
        Iterator<KeyStore> it = keyStores.iterator();
        // The loop body is empty: the condition loads from the next store and stops once one
        // returns credentials; an empty list returns null.
        while (it.hasNext() && (cvcaCredentials = loadFirstKeyCredentials(cvcaCertificate, it.next())) == null) {
        }
        return cvcaCredentials;
    }

    public static SigningCredentials loadFirstKeyCredentials(org.jmrtd.cert.CVCPrincipal cvcaCertificate, KeyStore ks) throws GeneralSecurityException {
        SigningCredentials signingCredentials;
        List<String> aliases = Collections.list(ks.aliases());
        logger.info("CVCA store has " + aliases.size() + " aliases");
        for (String alias : aliases) {
            // Certificate-only entries are skipped. Keys are read with an empty password, and a
            // GeneralSecurityException from getKey ends the whole search.
            if (!ks.isKeyEntry(alias)) {
                logger.warning("Skipping non-key entry \"" + alias + "\" in CVCA store");
            } else {
                // The acquired token is released in finally, whether the entry is used, skipped or
                // throws.
                Object token = JmrtdSecurityProvider.acquire();
                try {
                    Key key = ks.getKey(alias, "".toCharArray());
                    if (!(key instanceof PrivateKey)) {
                        logger.warning("Skipping non-private key \"" + alias + "\" in CVCA store");
                    } else {
                        PrivateKey cvcaPrivateKey = (PrivateKey) key;
                        Certificate[] cvcaCertificates = ks.getCertificateChain(alias);
                        signingCredentials = new SigningCredentials(cvcaPrivateKey, cvcaCertificates);
                        return signingCredentials;
                    }
                } finally {
                    JmrtdSecurityProvider.release(token);
                }
            }
        }
        logger.warning("No EAC credentials");
        signingCredentials = null;
        return signingCredentials;
    }
}
