/*
 * Runs the checks of a wrapped AuthenticationHandler on an executor and blocks until they finish.
 * verifyDocument reads the security infos from data group 14 and takes the data group numbers the
 * SOD holds hashes for. It has ActiveAuthVerifier record what is present, then starts AA, CA,
 * signature and hash tasks according to the access flags and the recorder. Each task calls this
 * class's own check methods, which forward to the delegate, and all tasks write into the same
 * VerificationRecorder. The four task fields are shared state: the start methods set them, and
 * cancel and awaitVerificationTasks read them.
 */
package app.passport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.protocol.PACECAMResult;

/**
 * Verifier that decorates another verifier, running the delegated checks as asynchronous tasks.
 *
 * @see AuthenticationHandler
 */
public class AsyncVerifier implements AuthenticationHandler {
    /**
     * Plain java.util.logging logger; every message from this class is logged at WARNING.
     */
    private static final Logger LOGGER = Logger.getLogger("nl.galtatia");
    /**
     * Static, so every instance built without its own executor shares this pool. A cached pool
     * makes threads on demand and reuses idle ones, so tasks started together run at the same time
     * instead of queuing.
     */
    private static final Executor cachedExecutor = Executors.newCachedThreadPool();
    /**
     * Receives every check; this class adds only the threading around it.
     */
    private final AuthenticationHandler delegate;
    private final Executor executor;
    private final ActiveAuthVerifier activeAuthVerifier;
    /**
     * Holds the most recently started task of each kind, or null if none was started yet; a later
     * start call replaces the earlier reference.
     */
    private FutureTask<Boolean> aaTask;
    private FutureTask<Boolean> caTask;
    private FutureTask<Void> dscsTask;
    private FutureTask<Void> hashTask;

    /**
     * Passing a null executor makes the private constructor fall back to the shared cached pool.
     */
    public AsyncVerifier(final AuthenticationHandler delegate) {
        this(delegate, null);
    }

    /**
     * Keeps only the numbers that are both in validNumbers and keys of allData, in ascending key
     * order since the result is a TreeMap; the byte arrays are the same references, not copies.
     * Example: allData keys {1, 2, 14} and validNumbers [1, 3, 14] give {1, 14}, with 3 skipped
     * because it has no bytes. A duplicate number just writes the same entry twice.
     */
    private static Map<Integer, byte[]> filterByNumbers(final Map<Integer, byte[]> allData, final Collection<Integer> validNumbers) {
        final Map<Integer, byte[]> filteredData = new TreeMap<>();

        for (final Integer number : validNumbers) {
            final byte[] dgBytes = allData.get(number);

            if (dgBytes == null) {
                continue;
            }

            filteredData.put(number, dgBytes);
        }

        return filteredData;
    }

    /**
     * Only tasks that exist and are still running are cancelled; cancel(true) also interrupts the
     * thread running them. A cancelled task makes its later get throw CancellationException, which
     * awaitVerificationTasks logs and passes over.
     */
    @Override
    public void cancel() {
        if (aaTask != null && !aaTask.isDone() && !aaTask.isCancelled()) {
            aaTask.cancel(true);
        }

        if (caTask != null && !caTask.isDone() && !caTask.isCancelled()) {
            caTask.cancel(true);
        }

        if (dscsTask != null && !dscsTask.isDone() && !dscsTask.isCancelled()) {
            dscsTask.cancel(true);
        }

        if (hashTask != null && !hashTask.isDone() && !hashTask.isCancelled()) {
            hashTask.cancel(true);
        }
    }

    /**
     * Blocks the caller until every task started here has ended, so the returned status includes
     * all their results.
     */
    @Override
    public VerificationStatus verifyDocument(final DocumentType documentType, final AccessFlags accessFlags,
                                             final Object com, final Map<Integer, byte[]> dataGroupData,
                                             final SODFile sod, final ActiveAuthenticationResult aaResult, final CAResult caResult) {
        final VerificationRecorder result = new VerificationRecorder();
        // Stays empty when DG14 is absent or fails to parse; the failure is only logged, and the
        // steps below then see no security infos.
        final List<SecurityInfo> dg14Keys = new ArrayList<>();
        final byte[] dg14Bytes = dataGroupData.get(14);

        if (dg14Bytes != null) {
            try {
                final DG14File dg14 = new DG14File(new ByteArrayInputStream(dg14Bytes));
                dg14Keys.addAll(dg14.getSecurityInfos());
            } catch (final IOException e) {
                LOGGER.log(Level.WARNING, "Could not create data group 14", e);
            }
        }

        // Only the keys are used: the data group numbers the SOD covers. The map stays empty when
        // sod is null, so presence checks and hash filtering then see no covered groups.
        final Map<Integer, byte[]> filteredDataMap = new TreeMap<>();

        if (sod != null) {
            final Map<Integer, byte[]> sodHashes = sod.getDataGroupHashes();
            filteredDataMap.putAll(sodHashes);
        }

        // Runs before the start decisions below, which ask the same recorder whether AA and CA
        // should be checked.
        activeAuthVerifier.verifyPresence(documentType, filteredDataMap.keySet(), dataGroupData.keySet(), dg14Keys, result);

        if (accessFlags.isActiveAuthenticationEnabled() && result.shouldVerifyActiveAuthentication()) {
            // The AA result is rebuilt around a config derived from the document type, data groups
            // and DG14 infos, keeping the card's challenge and response; a null aaResult is passed
            // on as null.
            final AAConfig aaConfig = activeAuthVerifier.createAaConfig(documentType, dataGroupData, dg14Keys);
            startAaVerification(documentType, (aaResult != null) ? new ActiveAuthenticationResult(aaConfig, aaResult.getChallenge(), aaResult.getResponse()) : null, result);
        }

        if (accessFlags.isChipAuthenticationEnabled() && result.shouldVerifyChipAuthentication()) {
            // Passes the raw DG14 bytes, which are null when DG14 was not read.
            startCaVerification(documentType, caResult, dataGroupData.get(14), result);
        }

        // Finally, it's time to verify signatures and hashes.
        if (accessFlags.isPassiveAuthenticationEnabled()) {
            // Passing the SOD's numbers as the filter means the hash task only stores groups that
            // the SOD lists.
            startDscsAndHashVerification(sod, dataGroupData, filteredDataMap.keySet(), result);
        }

        // Wait for all started verification tasks before reporting the status.
        awaitVerificationTasks();
        // Safe to read only now, because the tasks write into result from other threads until
        // awaited.
        return result.getStatus();
    }

    /**
     * Runs the AA check asynchronously; the returned Future is the same object kept in aaTask, so
     * callers may wait on it directly.
     */
    public Future<Boolean> startAaVerification(final DocumentType documentType,
                                               final ActiveAuthenticationResult aaResult, final VerificationRecorder result) {
        aaTask = new FutureTask<>(new AaTask(documentType, aaResult, result));
        executor.execute(aaTask);
        return aaTask;
    }

    /**
     * Same pattern as the AA start, for the chip authentication check on caTask.
     */
    public Future<Boolean> startCaVerification(final DocumentType documentType, final CAResult caResult, final byte[] dg14Bytes,
                                               final VerificationRecorder result) {
        caTask = new FutureTask<>(new CaTask(documentType, caResult, dg14Bytes, result));
        executor.execute(caTask);
        return caTask;
    }

    /**
     * Starts two independent tasks that may run in parallel, but returns only the signature task;
     * the hash task is waited on only through awaitVerificationTasks.
     */
    public FutureTask<Void> startDscsAndHashVerification(final SODFile sod, final Map<Integer, byte[]> dataGroupData,
                                                         final Collection<Integer> validNumbers, final VerificationRecorder result) {
        dscsTask = new FutureTask<>(new SignatureTask(sod, result));
        executor.execute(dscsTask);
        hashTask = new FutureTask<>(new HashTask(sod, dataGroupData, validNumbers, result));
        executor.execute(hashTask);
        return dscsTask;
    }

    /**
     * Waits on the tasks one after another in the order AA, CA, signature, hash. Task failures
     * arrive as ExecutionException and cancellation as CancellationException; both are logged and
     * swallowed so the remaining tasks are still awaited. After an interrupt the flag is set
     * again, so a later get on a task not yet done throws at once and is logged the same way.
     * Tasks from an earlier call are already done, and their get returns immediately.
     */
    public void awaitVerificationTasks() {
        if (aaTask != null) {
            try {
                aaTask.get();
            } catch (final InterruptedException e) {
                LOGGER.log(Level.WARNING, "AA verification interrupted", e);
                Thread.currentThread().interrupt();
            } catch (final Exception e) {
                LOGGER.log(Level.WARNING, "Exception during AA verification task", e);
            }
        }

        if (caTask != null) {
            try {
                caTask.get();
            } catch (final InterruptedException e) {
                LOGGER.log(Level.WARNING, "EAC-CA verification interrupted", e);
                Thread.currentThread().interrupt();
            } catch (final Exception e) {
                LOGGER.log(Level.WARNING, "Exception during EAC-CA verification task", e);
            }
        }

        if (dscsTask != null) {
            try {
                dscsTask.get();
            } catch (final InterruptedException e) {
                LOGGER.log(Level.WARNING, "DSCS verification interrupted", e);
                Thread.currentThread().interrupt();
            } catch (final Exception e) {
                LOGGER.log(Level.WARNING, "Exception during DSCS verification task", e);
            }
        }

        if (hashTask != null) {
            try {
                hashTask.get();
            } catch (final InterruptedException e) {
                LOGGER.log(Level.WARNING, "HT verification interrupted", e);
                Thread.currentThread().interrupt();
            } catch (final Exception e) {
                LOGGER.log(Level.WARNING, "Exception during HT verification task", e);
            }
        }
    }

    /**
     * A null executor selects the shared cached pool, so this.executor is never null.
     */
    private AsyncVerifier(final AuthenticationHandler delegate, Executor executor) {
        this.delegate = delegate;

        if (executor == null) {
            this.executor = cachedExecutor;
        } else {
            this.executor = executor;
        }

        activeAuthVerifier = new ActiveAuthVerifier();
    }

    /**
     * The six overrides here forward unchanged to the delegate. The task classes call them through
     * the enclosing instance, so a subclass that overrides them changes what the tasks run.
     */
    @Override
    public void beginAuthentication(final SODFile sod, final VerificationRecorder result) {
        delegate.beginAuthentication(sod, result);
    }

    @Override
    public boolean checkChipAuthentication(final DocumentType documentType, final CAResult caResult, final byte[] dg14Bytes, final VerificationRecorder result) {
        return delegate.checkChipAuthentication(documentType, caResult, dg14Bytes, result);
    }

    @Override
    public boolean checkActiveAuthentication(final DocumentType documentType, final ActiveAuthenticationResult aaResult, final VerificationRecorder result) {
        return delegate.checkActiveAuthentication(documentType, aaResult, result);
    }

    @Override
    public void beginPaceAuthentication(final SODFile sod, final VerificationRecorder result) {
        delegate.beginPaceAuthentication(sod, result);
    }

    @Override
    public boolean selectApplication(final CardSecurityFile cardSecurityFile, final PACECAMResult paceKeyReference, final VerificationRecorder result) {
        return delegate.selectApplication(cardSecurityFile, paceKeyReference, result);
    }

    @Override
    public void storeFiles(final Map<Integer, byte[]> dataGroups, final SODFile sod, final VerificationRecorder result) {
        delegate.storeFiles(dataGroups, sod, result);
    }

    /**
     * Calls beginAuthentication and then beginPaceAuthentication, in that order and on the same
     * thread, with the same SOD; sod may be null when none was read.
     */
    private class SignatureTask implements Callable<Void> {
        private final SODFile sod;
        private final VerificationRecorder result;

        SignatureTask(final SODFile sod, final VerificationRecorder result) {
            this.sod = sod;
            this.result = result;
        }

        @Override
        public Void call() {
            beginAuthentication(sod, result);
            beginPaceAuthentication(sod, result);
            return null;
        }
    }

    /**
     * Narrows the data groups to the given numbers before storeFiles. Example: groups {1, 2, 3}
     * with SOD numbers [1, 2] pass only {1, 2} on, so groups the SOD does not list never reach the
     * delegate.
     */
    private class HashTask implements Callable<Void> {
        private final SODFile sod;
        private final Map<Integer, byte[]> dataGroups;
        private final Collection<Integer> numbers;
        private final VerificationRecorder result;

        HashTask(final SODFile sod, final Map<Integer, byte[]> dataGroups, final Collection<Integer> numbers, final VerificationRecorder result) {
            this.sod = sod;
            this.dataGroups = dataGroups;
            this.numbers = numbers;
            this.result = result;
        }

        @Override
        public Void call() {
            final Map<Integer, byte[]> filteredDataGroups = AsyncVerifier.filterByNumbers(dataGroups, numbers);
            storeFiles(filteredDataGroups, sod, result);
            return null;
        }
    }

    /**
     * The delegate's boolean becomes the future's value; verifyDocument does not read it and
     * relies on the recorder instead.
     */
    private class CaTask implements Callable<Boolean> {
        private final DocumentType documentType;
        private final CAResult caResult;
        private final byte[] data;
        private final VerificationRecorder result;

        CaTask(final DocumentType documentType, final CAResult caResult, final byte[] data, final VerificationRecorder result) {
            this.documentType = documentType;
            this.caResult = caResult;
            this.data = data;
            this.result = result;
        }

        @Override
        public Boolean call() {
            return checkChipAuthentication(documentType, caResult, data, result);
        }
    }

    /**
     * Returns the delegate's AA outcome as the future's value; the outcome also goes into the
     * shared recorder the delegate receives.
     */
    private class AaTask implements Callable<Boolean> {
        private final DocumentType documentType;
        private final ActiveAuthenticationResult aaResult;
        private final VerificationRecorder result;

        AaTask(final DocumentType documentType, final ActiveAuthenticationResult aaResult, final VerificationRecorder result) {
            this.documentType = documentType;
            this.aaResult = aaResult;
            this.result = result;
        }

        @Override
        public Boolean call() {
            return checkActiveAuthentication(documentType, aaResult, result);
        }
    }
}
