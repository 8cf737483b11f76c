/*
 * Puts a Bouncy Castle provider at the front of the provider search order while a caller needs it,
 * and restores the previous order afterwards. acquire() returns a token holding the provider's
 * former position, and release() must receive that same token. If reflective lookup of the JDK's
 * internal provider-list classes succeeds at class load, each acquire installs a modified list for
 * the calling thread only. Otherwise the global Security list is reordered, and it is restored
 * once every outstanding token is released. The class is itself a provider named JMRTD that maps
 * CertificateFactory.CVC to its implementation class.
 */
package app.passport;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Security provider offering the CVC certificate factory, with helpers that
 * put Bouncy Castle on top of the security provider list.
 */
public final class JmrtdSecurityProvider extends Provider {
    private static final Logger logger = Logger.getLogger("nl.galtatia.reader");
    private static final Provider bcProvider = new BouncyCastleProvider();
    private static final Provider instance = new JmrtdSecurityProvider();

    /**
     * State for the global fallback: ids of unreleased acquires (newest first), their recorded
     * positions, releases deferred until the last one, and counts of acquires and releases.
     */
    private static int nextId = 0;
    private static final Map<Integer, ProviderSlot> registry = new HashMap<>();
    private static final Deque<Integer> idStack = new ArrayDeque<>();
    private static final Set<Integer> pendingIds = new HashSet<>();
    private static int pendingCount = 0;
    private static int releaseCount = 0;

    private static Method getProviderListMethod;
    private static Method beginThreadMethod;
    private static Method endThreadMethod;
    private static Method providersMethod;
    private static Method insertAtMethod;
    private static Method removeMethod;
    private static boolean threadLocalSupported;

    static {
        // Allow unsafe ASN.1 integers in Bouncy Castle, then try to determine
        // if system supports thread local security provider lists
        try {
            // Lets Bouncy Castle accept ASN.1 integers that it would otherwise reject. It is set
            // at class load, before this class hands out the provider.
            System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");
            // If any lookup fails, the catch leaves threadLocalSupported false and the global
            // fallback is used.
            Class<?> providers = Class.forName("sun.security.jca.Providers");
            Class<?> providerList = Class.forName("sun.security.jca.ProviderList");
            getProviderListMethod = providers.getDeclaredMethod("getProviderList");
            beginThreadMethod = providers.getDeclaredMethod("beginThreadProviderList", providerList);
            endThreadMethod = providers.getDeclaredMethod("endThreadProviderList", providerList);
            providersMethod = providerList.getDeclaredMethod("providers");
            insertAtMethod = providerList.getDeclaredMethod("insertAt", new Class[] { providerList, Provider.class, int.class });
            removeMethod = providerList.getDeclaredMethod("remove", new Class[] { providerList, String.class });
            threadLocalSupported = false;
            if (getProviderListMethod != null && beginThreadMethod != null && endThreadMethod != null && providersMethod != null && insertAtMethod != null && removeMethod != null) {
                logger.info("System supports ThreadLocal security providers");
                threadLocalSupported = true;
            }
        } catch (Throwable t) { 
            logger.info("No ThreadLocal security Provider support found, falling back to global state manipulation");
        }        
    }

    private static class ProviderSlot {
        private int position;

        public ProviderSlot(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    private JmrtdSecurityProvider() {
        super("JMRTD", 0.1, "JMRTD Security Provider");
        put("CertificateFactory.CVC", "org.jmrtd.cert.CVCertificateFactorySpi");
    }

    /**
     * Each global-mode acquire gets a new id, pushed to the front of idStack, and records the
     * position that installProviderGlobally reports.
     */
    private synchronized static int registerProvider() {
        pendingCount++;
        ++nextId;
        idStack.addFirst(nextId);
        registry.put(nextId, new ProviderSlot(installProviderGlobally()));
        return nextId;
    }

    /**
     * Releases are counted rather than matched by id: until releases catch up with acquires, the
     * id is parked in pendingIds. The final release walks the stack newest to oldest, restoring
     * each recorded position, then clears all state. For example, after acquiring 1 and 2,
     * releasing 1 parks it, and releasing 2 restores slot 2 and then slot 1.
     */
    private synchronized static void unregisterProvider(int id) {
        releaseCount++;
        if (pendingCount > releaseCount) {
            pendingIds.add(id);
            return;
        }

        for (Integer pendingId : idStack) {
            if (pendingId != id && !pendingIds.contains(pendingId)) {
                continue;
            }

            ProviderSlot slot = registry.get(pendingId);
            if (slot == null)
                continue;

            restoreProviderPosition(slot.getPosition());
        }

        pendingIds.clear();
        idStack.clear();
        registry.clear();
        pendingCount = 0;
        releaseCount = 0;
    }

    /**
     * Matches by class name rather than instance. It returns 0 when the provider is already at
     * index 0 and nothing moved, or i+1, the 1-based position it was moved from (found at index 3,
     * moved to the top, returns 4). It returns -1 when the provider was absent and has now been
     * added at the top.
     */
    private synchronized static int installProviderGlobally() {
        Provider standardProvider = getProvider();
        Provider[] providers = Security.getProviders();
        for (int i = 0; i < providers.length; i++) {
            Provider securityProvider = providers[i];
            if (standardProvider.getClass().getCanonicalName().equals(securityProvider.getClass().getCanonicalName())) {
                if (i == 0) {
                    return 0;
                }
                Security.removeProvider(securityProvider.getName());
                Security.insertProviderAt(standardProvider, 1);
                return i + 1;
            }
        }
        Security.insertProviderAt(standardProvider, 1);
        return -1;
    }

    /**
     * Undoes installProviderGlobally: 0 leaves the list alone, a positive value reinserts the
     * provider at that 1-based position, and -1 moves it to the end of the list.
     */
    private synchronized static void restoreProviderPosition(int position) {
        Provider provider = getProvider();
        if (position == 0) {
            // Top position
        } else if (position < 0) {
            Security.removeProvider(provider.getName());
            Security.addProvider(provider);
        } else if (position > 0) {
            Security.removeProvider(provider.getName());
            Security.insertProviderAt(provider, position);
        }
    }
    
    /**
     * Both modes return an Integer position code to be passed unchanged to release.
     */
    public synchronized static Object acquire() {
        if (threadLocalSupported) {
            return acquireThreadLocal();
        } else {
            return registerProvider();
        }
    }

    /**
     * The remove and insertAt calls build new lists from the default one, and
     * beginThreadProviderList makes the result current for this thread only. It returns the same
     * codes as installProviderGlobally, and also -1 after logging any reflective failure.
     */
    private synchronized static int acquireThreadLocal() {
        Provider standardProvider = JmrtdSecurityProvider.getProvider();
        try {
            Object defaultProviderList = getProviderListMethod.invoke(null);
            List providers = (List)providersMethod.invoke(defaultProviderList);
            for (int i = 0; i < providers.size(); i++) {
                Provider securityProvider = (Provider)providers.get(i);
                if (standardProvider.getClass().getCanonicalName().equals(securityProvider.getClass().getCanonicalName())) {
                    if (i == 0) {
                        return 0;
                    }
                    Object threadProviderList2 = removeMethod.invoke(null, defaultProviderList, standardProvider.getName());
                    Object threadProviderList3 = insertAtMethod.invoke(null, threadProviderList2, standardProvider, 0);
                    beginThreadMethod.invoke(null, threadProviderList3);
                    return i + 1;
                }
            }
            Object threadProviderList = insertAtMethod.invoke(null, defaultProviderList, standardProvider, 0);
            beginThreadMethod.invoke(null, threadProviderList);
            return -1;
        } catch (Throwable t1) {
            logger.severe("Failed to set BC on top of the provider list");
            return -1;
        }
    }

    private synchronized static void releaseThreadLocal(int position) {
        // Position 0 means no thread list was begun, so there is nothing to end.
        if (position == 0) {
            return;
        }
        try {
            endThreadMethod.invoke(null, new Object[] { null });
        } catch (Throwable t1) {
            logger.severe("Failed to remove BC from top of the provider list");
        }
    }

    /**
     * The token must be the Integer returned by acquire, since it is cast back here.
     */
    public synchronized static void release(Object object) {
        if (threadLocalSupported) {
            releaseThreadLocal(((Integer)object).intValue());
        } else {
            unregisterProvider(((Integer)object).intValue());
        }
    }

    /**
     * Returns the single BouncyCastleProvider created at class load, which is the instance both
     * modes move.
     */
    public static Provider getProvider() {
        return bcProvider;
    }
}
