package com.pelmelin.core;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelmelin.core.repositories.FragmentClassRepository;
import com.pelmelin.core.repositories.InstructionsRepository;
import com.pelmelin.core.repositories.LoggingRepository;
import com.pelmelin.core.repositories.NFCInfoRepository;
import com.pelmelin.core.repositories.ReadIDDataRepository;
import com.pelmelin.core.repositories.ResourcesRepository;
import com.pelmelin.core.repositories.SessionRepository;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Service locator providing access to the repositories
 */

@Keep
public final class ServiceLocator {

    /**
     * Holds one application context and one ReadIDDataRepository shared by every repository it
     * creates. The other repositories are built on first access and cached for the life of the
     * container.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private static final class ServiceContainer {
        private final Context applicationContext;
        private final ReadIDDataRepository readIDDataRepository;

        public ServiceContainer(Context applicationContext, ReadIDDataRepository readIDDataRepository) {
            this.applicationContext = applicationContext;
            this.readIDDataRepository = readIDDataRepository;
        }

        public final Context getContext() {
            return applicationContext;
        }

        // Created on first use, so constructing the container does no repository work.
        private final Lazy<InstructionsRepository> instructionsRepository = LazyKt.lazy(new InstructionsRepositoryProvider());

        public final InstructionsRepository getInstructionsRepository() {
            return instructionsRepository.getValue();
        }

        private final Lazy<LoggingRepository> loggingRepository = LazyKt.lazy(new LoggingRepositoryProvider());

        public final LoggingRepository getLoggingRepository() {
            return loggingRepository.getValue();
        }

        private final Lazy<NFCInfoRepository> nfcInfoRepository = LazyKt.lazy(new NFCInfoRepositoryProvider());

        public final NFCInfoRepository getNFCInfoRepository() {
            return nfcInfoRepository.getValue();
        }

        public final ReadIDDataRepository getReadIDDataRepository() {
            return readIDDataRepository;
        }

        private final Lazy<SessionRepository> sessionRepository = LazyKt.lazy(new SessionRepositoryProvider());

        public final SessionRepository getSessionRepository() {
            return sessionRepository.getValue();
        }

        private final Lazy<ResourcesRepository> resourcesRepository = LazyKt.lazy(new ResourcesRepositoryProvider());

        public final ResourcesRepository getResourcesRepository() {
            return resourcesRepository.getValue();
        }

        final class InstructionsRepositoryProvider extends Lambda<InstructionsRepository> implements Function0<InstructionsRepository> {
            InstructionsRepositoryProvider() {
                super(0);
            }

            @Override
            public final InstructionsRepository invoke() {
                return new InstructionsRepository(getContext());
            }
        }

        final class LoggingRepositoryProvider extends Lambda<LoggingRepository> implements Function0<LoggingRepository> {
            LoggingRepositoryProvider() {
                super(0);
            }

            @Override
            public final LoggingRepository invoke() {
                // Shares the container's single ReadIDDataRepository with the NFC info and session
                // repositories.
                return new LoggingRepository(getContext(), getReadIDDataRepository());
            }
        }

        final class NFCInfoRepositoryProvider extends Lambda<NFCInfoRepository> implements Function0<NFCInfoRepository> {
            NFCInfoRepositoryProvider() {
                super(0);
            }

            @Override
            public final NFCInfoRepository invoke() {
                return new NFCInfoRepository(getContext(), getReadIDDataRepository());
            }
        }

        final class ResourcesRepositoryProvider extends Lambda<ResourcesRepository> implements Function0<ResourcesRepository> {
            ResourcesRepositoryProvider() {
                super(0);
            }

            @Override
            public final ResourcesRepository invoke() {
                return new ResourcesRepository(getContext());
            }
        }

        final class SessionRepositoryProvider extends Lambda<SessionRepository> implements Function0<SessionRepository> {
            SessionRepositoryProvider() {
                super(0);
            }

            @Override
            public final SessionRepository invoke() {
                // Uses the container's cached NFCInfoRepository, so both see the same instance.
                return new SessionRepository(getContext(), getNFCInfoRepository(), getReadIDDataRepository());
            }
        }
    }

    /**
     * Null until init runs and again after destroy. While null, every getter except
     * getFragmentClassRepository throws IllegalStateException.
     */
    private static ServiceContainer container;

    /**
     * Global instance of this service locator.
     */
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * Initialises the service locator for providing instances of services.
     *
     * @param context is used for obtaining the application context.
     * @param force   indicates if the internal state must be discarded and re-initialised.
     */
    public final void init$ui_core_release(final Context context, final boolean force) {
        // Without force, a second call keeps the existing container and its cached repositories.
        // With force, all of them are discarded and rebuilt on next access.
        if (force || container == null) {
            // Only the application context is kept, so an Activity passed in is not retained.
            Context applicationContext = context.getApplicationContext();
            final ReadIDDataRepository readIDDataRepository = new ReadIDDataRepository();
            container = new ServiceContainer(applicationContext, readIDDataRepository);
        }
    }

    /**
     * Clears the service container.
     */
    public final void destroy$ui_core_release() {
        // Repository getters fail from here on until init runs again.
        container = null;
    }

    /**
     * Used for getting the repository used for providing a class name to an associated fragment.
     */
    public final FragmentClassRepository getFragmentClassRepository() {
        // Needs no container, so this works before init and returns a new instance on every call.
        return new FragmentClassRepository();
    }

    /**
     * Used for getting the repository used for providing the instructions associated with a fragment type.
     */
    public final InstructionsRepository getInstructionsRepository() {
        return requireContainer().getInstructionsRepository();
    }

    /**
     * Used for getting the repository used for providing access to logging services.
     */
    public final LoggingRepository getLoggingRepository() {
        return requireContainer().getLoggingRepository();
    }

    /**
     * Used for getting the repository used for providing access to NFC information.
     */
    public final NFCInfoRepository getNFCInfoRepository() {
        return requireContainer().getNFCInfoRepository();
    }

    /**
     * Used for getting the repository used for accessing ReadID data.
     */
    public final ReadIDDataRepository getReadIDDataRepository() {
        return requireContainer().getReadIDDataRepository();
    }


    /**
     * Used for getting the repository used for accessing Resources
     */
    public final ResourcesRepository getResourcesRepository() {
        return requireContainer().getResourcesRepository();
    }

    /**
     * Used for getting the session repository.
     */
    public final SessionRepository getSessionRepository() {
        return requireContainer().getSessionRepository();
    }

    /**
     * Returns the service container. This fail-fast approach ensures initialization was called before
     * attempting to get a service.
     */
    private final ServiceContainer requireContainer() {
        // Read once into a local so a destroy between the check and the return cannot yield null.
        final ServiceContainer container = ServiceLocator.container;
        if (container != null) {
            return container;
        } else {
            throw new IllegalStateException("Service locator not initialized".toString());
        }
    }

    /**
     * Prevent instantiation
     */
    private ServiceLocator() { }
}
