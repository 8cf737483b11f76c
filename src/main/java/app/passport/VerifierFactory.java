/*
 * Produces AuthenticationHandler instances, preferring a verifier class found by reflection when
 * this class loads. It falls back to NoOpVerifier when that class or its factory method is
 * missing, or the call fails. ensureWrapped makes sure a handler ends up inside an AsyncVerifier.
 */
package app.passport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.cert.TrustedCertStore;

public class VerifierFactory {
    private static final Logger logger = Logger.getLogger("nl.galtatia.mrtd");
    private static Class<? extends AuthenticationHandler> verifierClass;
    private static Constructor<? extends AuthenticationHandler> verifierConstructor;
    private static Method verifierFactoryMethod;

    static {
        try {
            verifierClass = Class.forName("nl.galtatia.mrtd.verifier.MRTDVerifierImpl").asSubclass(AuthenticationHandler.class);
        } catch (ClassNotFoundException e) {
            logger.log(Level.FINE, "Cannot create verifier class", e);
        } catch (Exception e2) {
            logger.log(Level.WARNING, "Cannot create verifier class", e2);
        }
        try {
            if (verifierClass != null) {
                verifierConstructor = verifierClass.getConstructor(new Class[]{Collection.class, ExceptionLogger.class});
            }
        } catch (NoSuchMethodException e3) {
            logger.log(Level.WARNING, "Cannot create verifier constructor", e3);
        } catch (Exception e4) {
            logger.log(Level.WARNING, "Cannot create verifier constructor", e4);
        }
        try {
            if (verifierClass != null) {
                // getMethod finds only a public method taking exactly (Collection,
                // ExceptionLogger).
                verifierFactoryMethod = verifierClass.getMethod("getVerifierFromTrustedCertStores", new Class[]{Collection.class, ExceptionLogger.class});
            }
        } catch (NoSuchMethodException e5) {
            logger.log(Level.WARNING, "Cannot create verifier factory method", e5);
        } catch (Exception e6) {
            logger.log(Level.WARNING, "Cannot create verifier factory method", e6);
        }
    }

    /**
     * Null becomes an AsyncVerifier around a NoOpVerifier. An existing AsyncVerifier is returned
     * unchanged, so it is never wrapped twice.
     */
    public static AuthenticationHandler ensureWrapped(AuthenticationHandler handler) {
        if (handler == null) {
            return new AsyncVerifier(new NoOpVerifier());
        }
        if (handler instanceof AsyncVerifier) {
            return (AsyncVerifier) handler;
        }
        return new AsyncVerifier(handler);
    }

    public AuthenticationHandler createVerifier(Collection<TrustedCertStore> trustedCertStores, ExceptionLogger glareResult) {
        try {
            if (verifierFactoryMethod == null) {
                logger.log(Level.FINE, "Could not find concrete verifier class. Falling back to default verifier");
                return new NoOpVerifier();
            }
            // Invoked with a null receiver, so the method must be static. Exceptions from inside
            // it arrive as InvocationTargetException and are caught below, giving NoOpVerifier.
            return (AuthenticationHandler) verifierFactoryMethod.invoke(null, new Object[]{trustedCertStores, glareResult});
        } catch (ClassCastException cce) {
            logger.log(Level.WARNING, "Constructed verifier not of expected type, falling back to default verifier", cce);
            return new NoOpVerifier();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception constructing verifier", e);
            return new NoOpVerifier();
        }
    }
}
