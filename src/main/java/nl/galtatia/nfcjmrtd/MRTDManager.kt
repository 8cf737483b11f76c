package nl.galtatia.nfcjmrtd

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.widget.TextView
import androidx.annotation.Keep
import org.jmrtd.BACKey
import app.edl.BapKeySpec
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.max
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession
import org.jmrtd.AccessKeySpec
import app.passport.BlindedCAParameters
import app.passport.CAChallengeCallback
import common.AsyncBase
import app.allavo.analytics.ConcurrentReadingTask
import app.allavo.analytics.ConfigConstants
import app.allavo.analytics.MrtdAnalyticsLogger
import app.nfc.ImageDecoder
import app.nfc.SystemTimer

/**
 * A facade to make JMRTD easier to use.
 */
@Keep
object MRTDManager {
    private const val TAG = "MRTDManager"

    // Add a Readid decoder for this instance. This method is called for each scan, but we must make sure to
    // avoid multiple addition of the same decoder (i.e., on each scan).
    private val decoderLock = Any()

    // This flag is only toggled once!
    private var decodersInitialized = false

    // Hash of the last access key and the time reading with it started
    private var lastAccessKeyHash: Long = 0
    /**
     * Start time of the first read with the current key; later reads with the same key keep it.
     * Null until the first read starts.
     */
    private var lastStartTime: SystemTimer.Timestamp? = null

    // We keep track of the last session ID to reuse the EAC-CA callback within a session.
    private var sessionID: String? = null

    // When EAC is used we keep track of the most recent CA callback implementation so we can ensure
    // it is valid for the current session.
    private var eacCACallback: CAChallengeCallback? = null

    /**
     * Image.addDecoder runs at most once per process however many scans start; the lock makes
     * concurrent first calls register a single decoder.
     */
    private fun checkAndInitDecoders() {
        synchronized(decoderLock) {
            if (!decodersInitialized) {
                Image.addDecoder(ImageDecoder.instance)
                decodersInitialized = true
            }
        }
    }

    /**
     * Disables the foreground dispatcher for processing some types of NFC events.
     *
     * @param activity the activity.
     */
    @JvmStatic
    fun disableForegroundDispatcher(activity: Activity?) {
        // A finishing or destroyed activity is skipped silently; missing NFC hardware is only
        // logged.
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            // Activity was already destroyed or finished?
            return
        }
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity.applicationContext)
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity)
        } else {
            Log.e(TAG, "Unable to disable foreground dispatcher!")
        }
    }

    /**
     * Enables the foreground dispatcher for processing some extra NFC events.
     *
     * @param activity the activity.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    @JvmStatic
    fun enableForegroundDispatcher(activity: Activity?) {
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            // Activity was already destroyed or finished?
            return
        }
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity.applicationContext)
        if (nfcAdapter != null) {
            // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is passed
            // there and older versions get 0.
            val flags = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_IMMUTABLE else 0
            // The intent targets the activity's own class, so tags come back to this activity;
            // null filters and tech lists accept every tag.
            val pendingIntent = PendingIntent.getActivity(activity, 0, Intent(activity, activity.javaClass), flags)
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null)
        } else {
            Log.e(TAG, "Unable to enable foreground dispatcher!")
        }
    }

    /**
     * A null or unparsable date means not expired. The date parses to midnight in the default time
     * zone, so expiry starts at the beginning of that day.
     */
    private fun isExpired(): Boolean {
        val configExpiryDate = ConfigConstants.config
        if (configExpiryDate != null) {
            try {
                val expireDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(configExpiryDate)
                if (System.currentTimeMillis() > expireDate.time) {
                    return true
                }
            } catch (e: ParseException) {
                // If we can't parse the release expire date, we don't force a secondary expiry date.
            }
        }
        return false
    }

    /**
     * Performs reading of the travel/ID document.
     *
     * @param hostingActivity the activity.
     * @param mrtdReadRequest the MRTD reading request.
     * @param callback        the progress callback.
     */
    @JvmStatic
    fun readDocument(hostingActivity: Activity, mrtdReadRequest: MRTDReadRequest, callback: MRTDProgressCallback): AsyncBase {
        // Reading is set up synchronously, so a missing NFC adapter throws from this call; the
        // returned task cancels reader mode or the running read.
        var documentReadTask: DocumentReadTask? = DocumentReadTask(hostingActivity, callback)
        documentReadTask!!.start(mrtdReadRequest)
        return documentReadTask
    }

    @Suppress("DEPRECATION")
    private fun readDocumentInternal(activity: Activity, request: MRTDReadRequest, progressCallback: MRTDProgressCallback): ReaderCallbackHandler {
        val applicationContext: Context = activity.applicationContext
        val analyticsLogger = MrtdAnalyticsLogger(applicationContext, request.`getReadIDSession$library_release`())
        analyticsLogger.logReadStart(request, getCoreVersionName(), getVersionName())

        checkAndInitDecoders()

        val readIDSession: ReadIDSession = request.`getReadIDSession$library_release`()
        val accessKey: AccessKeySpec = request.`getAccessKeySpec$library_release`()
        // Restart the timer whenever a different access key is used.
        if (lastAccessKeyHash.toLong() != accessKey.hashCode().toLong()) {
            lastAccessKeyHash = accessKey.hashCode().toLong()
            lastStartTime = SystemTimer.now()
        }

        val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(applicationContext)
        if (nfcAdapter == null) {
            Log.e(TAG, "ERROR: enableReaderMode called but no NFC nfcAdapter present")
            throw UnsupportedOperationException("no NFC nfcAdapter present")
        }

        val options = Bundle()
        // Presence-check delay in milliseconds, taken from the request.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, request.`getNfcReaderModePresenceCheckDelay$library_release`())
        val callback = ReaderCallbackHandler(nfcAdapter, activity, request, progressCallback, readIDSession, analyticsLogger)
        // Only NFC-A and NFC-B are polled and the NDEF check is skipped, so the tag is handed
        // straight to the callback.
        nfcAdapter.enableReaderMode(activity, callback, NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, options)
        return callback
    }

    private fun getCoreVersionName(): String {
        return "4.88.1"
    }

    private fun getVersionName(): String {
        return "4.88.1"
    }

    /**
     * Checks whether a NFC tag has been discovered.
     *
     * @param intent The incoming intent.
     * @return true, if NFC tag discovered; else, false.
     */
    @JvmStatic
    fun isNFCTagDiscovered(intent: Intent?): Boolean {
        return (intent != null) && (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action)
    }

    /**
     * Creates a Basic Access Control key.
     *
     * @param documentNumber the document number.
     * @param dateOfBirth    the date of birth.
     * @param dateOfExpiry   the date of expiry.
     * @return a Basic Access Control key.
     */
    @JvmStatic
    fun newBACKey(documentNumber: String, dateOfBirth: String, dateOfExpiry: String): AccessKeySpec {
        return BACKey(documentNumber, dateOfBirth, dateOfExpiry)
    }

    /**
     * Creates a Basic Application Proof key.
     *
     * @param sai the SAI string.
     * @return a Basic Application Proof key.
     */
    @JvmStatic
    fun newBAPKey(sai: String): AccessKeySpec {
        return BapKeySpec(sai)
    }

    /**
     * Provides the IsoDep technology of a tag.
     */
    object IsoDepProvider {
        @JvmStatic
        fun getIsoDep(tag: Tag): IsoDep {
            return IsoDep.get(tag)
        }
    }

    /**
     * Task that manages the passport reading process.
     */
    private class DocumentReadTask (
        activity: Activity,
        private val progressCallback: MRTDProgressCallback
    ) : AsyncBase {
        /**
         * Held weakly so a pending task does not keep a closed activity alive.
         */
        private val activityRef: WeakReference<Activity> = WeakReference(activity)
        private var readerCallback: ReaderCallbackHandler? = null

        /**
         * With the activity already gone, readerCallback stays null and cancel does nothing.
         */
        fun start(request: MRTDReadRequest) {
            val activity = activityRef.get()
            if (activity == null) {
                // The activity is gone, so there is nothing to read with.
                return
            }
            readerCallback = readDocumentInternal(activity, request, progressCallback)
        }

        /**
         * Cancels the passport reading task.
         */
        @Synchronized
        override fun cancel() {
            if (readerCallback != null) {
                readerCallback!!.cancel()
            }
        }
    }

    /**
     * Reader mode callback that starts reading when a tag is discovered.
     */
    private class ReaderCallbackHandler(
        private val nfcAdapter: NfcAdapter, activity: Activity, private val readRequest: MRTDReadRequest,
        private val progressCallback: MRTDProgressCallback, private val readIDSession: ReadIDSession,
        private val analyticsLogger: MrtdAnalyticsLogger
    ) : NfcAdapter.ReaderCallback, AsyncBase {
        private val activityRef: WeakReference<Activity> = WeakReference(activity)
        private var readTask: AsyncBase? = null
        private var started = false

        /**
         * Returns null, starting no read, when the configured expiry date has passed.
         */
        @Synchronized
        private fun startReading(
            context: Context, analyticsLogger: MrtdAnalyticsLogger, readRequest: MRTDReadRequest,
            tag: Tag, progressCallback: MRTDProgressCallback, readIDSession: ReadIDSession, callback: Runnable
        ): AsyncBase? {
            analyticsLogger.logTagTechnologies(tag)
            if (isExpired()) {
                postExpiredDialog(context)
                return null
            }

            val nfcSession = readIDSession.nfcSession
            val aaChallenge = createAaChallenge(nfcSession, readRequest.`isAAEnabled$library_release`())

            // Reset the EAC-CA callback when the session changes.
            val currentSessionID = readIDSession.sessionId
            // The CA callback is reused across taps within one session and dropped when the
            // session id changes.
            if (MRTDManager.sessionID == null || !MRTDManager.sessionID.equals(currentSessionID)) {
                MRTDManager.eacCACallback = null
                MRTDManager.sessionID = currentSessionID
            }
            // Creates a callback only when none exists, so after a reset it binds to the new
            // session's provider.
            setupEacCa(nfcSession, readRequest.`isEACCAEnabled$library_release`())

            // Errors from the client callback are logged so they cannot stop the read.
            try {
                progressCallback.onTagFound(readIDSession, tag)
            } catch (ex: Exception) {
                Log.w(TAG, "Exception during onTagFound", ex)
            }

            // Use at least 2000 ms and at least the requested minimal IsoDep timeout.
            val isoDep = IsoDepProvider.getIsoDep(tag)
            // If the tag reports 1000 ms and the request asks for 5000, originalTimeout is 2000
            // and timeout 5000; with a request of 1500 both are 2000.
            val originalTimeout = max(isoDep.getTimeout(), 2000)
            val timeout = max(readRequest.`getNfcMinimalIsoDepTimeout$library_release`(), originalTimeout)
            isoDep.setTimeout(timeout)

            analyticsLogger.logDeviceInfo(isoDep)

            val startTime = lastStartTime
            // readDocumentInternal sets lastStartTime before enabling reader mode, so it is
            // non-null here; otherwise require throws IllegalArgumentException.
            require(startTime != null)
            val readingTask = ConcurrentReadingTask(
                readIDSession, readRequest, startTime, analyticsLogger, eacCACallback,
                progressCallback, aaChallenge, callback, isoDep, timeout, originalTimeout
            )
            readingTask.start()
            return readingTask
        }

        private fun setupEacCa(session: NFCSession, useEacCa: Boolean) {
            if (useEacCa && (session is ChipAuthenticationChallengeProvider) && (eacCACallback == null)) {
                val provider = session as ChipAuthenticationChallengeProvider
                eacCACallback = EacCaCallback(provider)
            }
        }

        private class EacCaCallback(private val provider: ChipAuthenticationChallengeProvider): CAChallengeCallback {
            override fun requestChallenge(dg14Contents: ByteArray) {
                try {
                    provider.requestCAChallenge(dg14Contents)
                } catch (e: Throwable) {
                    Log.e(TAG, "Unexpected exception during request for blinded EAC-CA parameters", e)
                }
            }

            /**
             * Returns null on a null response or any throwable, and reading then goes on without
             * EAC-CA.
             */
            override fun getCAChallenge(dg14Contents: ByteArray): BlindedCAParameters? {
                var result: BlindedCAParameters? = null
                try {
                    val response = provider.getCAChallenge(dg14Contents)
                    if (response == null) {
                        Log.w(TAG, "Received empty response for BlindedCAParameters. Not performing EAC-CA")
                    } else {
                        Log.i(TAG, "Received valid response for BlindedCAParameters. Performing EAC-CA")
                        result = BlindedCAParameters(response.getKeyId(), response.getOid(), response.getEphemeralPublicKey(), response.getChallenge())
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "Unexpected exception during request for blinded EAC-CA parameters", e)
                }
                return result
            }
        }

        private fun postExpiredDialog(context: Context) {
            // Reader callbacks do not run on the main thread, and the dialog must be built there.
            Handler(Looper.getMainLooper()).post {
                val s = SpannableString("Your ReadID license has expired. Please contact licensing@vendor.example to extend your license.")
                Linkify.addLinks(s, Linkify.EMAIL_ADDRESSES)

                val builder = AlertDialog.Builder(context)
                builder.setTitle("ReadID")
                builder.setMessage(s)
                builder.setPositiveButton("OK", null)
                val dialog = builder.show()
                // Linkify alone does not make the address tappable in a dialog; LinkMovementMethod
                // does.
                val message = dialog.findViewById<TextView>(android.R.id.message)
                message?.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        /**
         * Null when AA is off; a server challenge takes priority, otherwise 8 bytes come from
         * SecureRandom.
         */
        private fun createAaChallenge(session: NFCSession, aaEnabled: Boolean): ByteArray? {
            var aaChallenge: ByteArray? = null
            if (aaEnabled) {
                if (session is ActiveAuthenticationChallengeProvider) {
                    val aaProvider = session as ActiveAuthenticationChallengeProvider?
                    aaChallenge = aaProvider!!.aaChallenge
                    Log.i(TAG, "Using server-generated AA challenge")
                } else {
                    val random = SecureRandom()
                    aaChallenge = ByteArray(8)
                    random.nextBytes(aaChallenge)
                    Log.i(TAG, "Using locally generated AA challenge")
                }
            }
            return aaChallenge
        }

        /**
         * Reader mode is disabled only while no tag has been seen; after that only the running
         * read task is cancelled.
         */
        @Synchronized
        override fun cancel() {
            val activity = activityRef.get()
            if (!started && (activity != null) && !activity.isDestroyed && !activity.isFinishing) {
                nfcAdapter.disableReaderMode(activity)
            }
            if (readTask != null) {
                readTask!!.cancel()
            }
        }

        /**
         * {@inheritDoc}
         *
         * The callback method for when a tag is discovered by using this applications NFC Reader Mode.
         *
         */
        @Synchronized
        override fun onTagDiscovered(tag: Tag) {
            val activity = activityRef.get()
            if (activity == null) {
                return
            }
            // A tag seen again while a read runs replaces that read; the old one is stopped
            // first so two reads never share the IsoDep.
            readTask?.cancel()
            // The runnable handed to the reading task disables foreground dispatch for this
            // activity and only logs runtime errors from it.
            readTask = startReading(activity, analyticsLogger, readRequest, tag, progressCallback, readIDSession) {
                try {
                    nfcAdapter.disableReaderMode(activity)
                } catch (ex: RuntimeException) {
                    Log.w(TAG, "Error while disabling reader mode", ex)
                }
            }
            // Set even when startReading returned null, so a later cancel leaves reader mode
            // alone.
            started = true
        }
    }
}
